/*
 * Shows one patient's details from the starting intent and offers five actions: delete, change
 * group, show or hide the info section, open the medical case history and start a chat. onCreate
 * finds the views, fills them from the extras and wires the clicks. Delete shows a confirm dialog
 * and sends a PatientDeleteTask with the current group and patient ids; its success response
 * closes the screen. Group change starts PatientGroupChange with request code 0 and the group
 * list. onActivityResult then stores the returned group so later actions use it.
 */
package com.drasafen.doctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.bean.GroupInfo;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.data.ServerMessages;
import com.drasafen.doctor.request.PatientDeleteTask;
import com.drasafen.doctor.view.LoadingDialog2;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONObject;

public class PatientInfo extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context             context;
    private String              name;
    private String              sex;
    private String              age;
    private String              phone;
    /**
     * Current group id. It is updated from the group change result, so a later delete or group
     * change uses the new group.
     */
    private String              groupId;
    private String              patientId;
    private String              groupName;
    private String              idNo;
    /**
     * Group list from the intent, passed on unchanged to the group change screen.
     */
    private ArrayList<GroupInfo> groups;

    private CheckBox            showInfoCheck;
    private LinearLayout        infoLayout;
    private LinearLayout        noInfoLayout;
    private RelativeLayout      groupNameLayout;
    private RelativeLayout      patientInfoLayout;
    private RelativeLayout      infoBar; 
    private EditText            infoEdit;
    private TextView            ageView;
    private TextView            sexView;
    private TextView            idView;
    private TextView            phoneView;
    private TextView            hiddenInfoView;
    private TextView            contactButton;
    private TextView            groupNameView;
    private TextView            nameView;
    private ImageView           changeGroupButton;
    private ImageView           editCaseButton;
    /**
     * A non-zero value shows the contact button; a missing extra counts as 0.
     */
    private int                 phoneStatus    = 0;
    private boolean             loaded         = false;
    private final int           defaultState   = 0;
    private LoadingDialog2      deleteDialog   = null;
    /**
     * Flipped by each tap on the info bar; starts false.
     */
    private Boolean             infoVisible    = false;
    

    /**
     * Keeps the checkbox and the info layout in step: checked shows the layout, and unchecked
     * removes it with GONE.
     */
    private void updateInfoVisibility(Boolean infoVisibility) {
        if(infoVisibility) {
        
            showInfoCheck.setChecked(true);
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            showInfoCheck.setChecked(false);
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * init views.
     */
    private void initViews() {

        patientInfoLayout = (RelativeLayout) findViewById(R.id.rl_patientinfo);
        infoEdit = (EditText) findViewById(R.id.et_patientinfo);
        noInfoLayout = (LinearLayout) findViewById(R.id.ll_noinfo);
        nameView = (TextView) findViewById(R.id.tv_patientname);
        ageView = (TextView) findViewById(R.id.tv_patientage);
        sexView = (TextView) findViewById(R.id.tv_patientsex);
        idView = (TextView) findViewById(R.id.tv_paitentid);
        phoneView = (TextView) findViewById(R.id.tv_patientphone);
        hiddenInfoView = (TextView) findViewById(R.id.et_patientinfo);
        contactButton = (TextView) findViewById(R.id.tv_contact_patient);
        showInfoCheck = (CheckBox) findViewById(R.id.cb_show_info);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info_layout);
        changeGroupButton = (ImageView) findViewById(R.id.iv_group_change);
        editCaseButton = (ImageView) findViewById(R.id.iv_edit_medical_case);
        groupNameLayout = (RelativeLayout) findViewById(R.id.rl_group_name);
        infoBar = (RelativeLayout) findViewById(R.id.rl_patient_info_bar);
    }

    private void initData() {
        
        context = this;
        groups = new ArrayList<>();
        // rightText and titleText come from BaseActivity. Here the right text becomes the delete
        // action.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.title_delete);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        sex = intent.getStringExtra("sex");
        age = intent.getStringExtra("age");
        phone = intent.getStringExtra("phone");
        groupName = intent.getStringExtra("group_name");
        groupId = intent.getStringExtra("group_id");
        patientId = intent.getStringExtra("pt_id");
        idNo = intent.getStringExtra("pt_idno");
        // The key "ph_stauts" is read exactly as spelled, so the caller must put the extra under
        // the same key.
        phoneStatus = intent.getIntExtra("ph_stauts", 0);
        // Replaces the empty list made above with the caller's list.
        groups = (ArrayList<GroupInfo>) intent.getSerializableExtra("groupInfos");

        nameView.setText(name);
        sexView.setText(sex);
        // The age unit string is appended, for example "35" followed by the unit.
        ageView.setText(age + getString(R.string.unit_age));
        phoneView.setText(phone);
        groupNameView.setText(groupName);
        idView.setText(idNo);
        // Applies the checkbox's starting state to the info layout.
        updateInfoVisibility(showInfoCheck.isChecked());
        if (deleteDialog == null) {
            // Created once. Its confirm and cancel buttons are wired in bindListeners.
            deleteDialog = LoadingDialog2.create(context);
        }

        // whether to display contact button.
        if (phoneStatus == 0) {
            contactButton.setVisibility(View.GONE);
        } else {
            contactButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after initData has created the delete dialog. The dialog's buttons are reached through
     * static fields of LoadingDialog2.
     */
    private void bindListeners() {

        changeGroupButton.setOnClickListener(this);
        groupNameLayout.setOnClickListener(this);
        patientInfoLayout.setOnClickListener(this);
        rightText.setOnClickListener(this);
        contactButton.setOnClickListener(this);
        LoadingDialog2.confirmButton.setOnClickListener(this);
        LoadingDialog2.cancelButton.setOnClickListener(this);
        infoBar.setOnClickListener(this);
    }

    /**
     * 启动聊天界面.
     */
    private void startChat() {
        // Hyphens are removed from the patient id to form the chat target, so "ab-12" becomes
        // "ab12".
        String patientIdStr = this.patientId.replace("-", "");
        String title = getResources().getString(R.string.title_consult);
        // Opens a one-to-one chat through the RongIM kit, with a title taken from resources.
        RongIM.getInstance().startPrivateChat(context, patientIdStr, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patientinfo_new);
        titleText.setText(R.string.paitent_info);
        // initViews must run first because initData writes into the views it finds, and
        // bindListeners needs the dialog that initData creates.
        initViews();
        initData();
        bindListeners();

    }

    @Override
    public void onDataReceived(Object object) {
        handleResponse((JSONObject)object);
    }

    public void handleResponse(JSONObject res) {
        // Base handling runs first. Success means a result code of "0" read from HttpHelper.
        super.onDataReceived(res);
        if ("0".equals(HttpHelper.getResultCode())) {
            JSONObject data = res.optJSONObject("data");
            String type = res.optString("type");
            // Only the delete response is handled. On success the dialog closes, a toast shows and
            // the screen finishes.
            if ("doctor.patient.delete".equals(type)) {
                this.deleteDialog.dismiss();
                showToast("删除成功");
                finish();
            }
        } else {
            // Any failure shows the server's message and keeps the screen open.
            ServerMessages.showCodeMessage(context, HttpHelper.getResultMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the group change screen started from onClick. It returns the new
        // group's name and id.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    groupNameView.setText(data.getStringExtra("new_group_name"));
                    // Stored so that a later delete or group change uses the new group.
                    groupId = data.getStringExtra("new_group_id");
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
            case R.id.tv_title_right:
                // The right title text opens the delete confirm dialog.
                deleteDialog.show();
                break;
            case R.id.tv_cancel_delete_patient:
                deleteDialog.dismiss();
                break;
            case R.id.tv_confirm_delete_patient:
                // Sends the current group id and patient id. The response comes back with type
                // "doctor.patient.delete".
                new PatientDeleteTask(this).execute(this.groupId, this.patientId);
                break;
            // show/hide patient row info.
            case R.id.rl_patient_info_bar:
                infoVisible = !infoVisible;
                updateInfoVisibility(infoVisible);
                break;

            case R.id.iv_group_change:
            case R.id.rl_group_name:
                Intent groupIntent = new Intent(context, PatientGroupChange.class);
                groupIntent.putExtra("groupInfos", this.groups);
                groupIntent.putExtra("old_group_id", this.groupId);
                groupIntent.putExtra("pt_id", this.patientId);
                // onActivityResult matches request code 0 to read the new group.
                startActivityForResult(groupIntent, 0);
                break;
                
            case R.id.rl_patientinfo:
                // Opens the case history with no extras.
                startActivity(new Intent(this, MedicalCaseHistory.class));
                break;

            case R.id.tv_contact_patient:
                startChat();
                break;

            default:
                break;
        }
    }

}
