/*
 * Lets the doctor add and delete patient groups in a list built from the "groupInfos" extra.
 * onCreate prepares an edit dialog, finds the views, copies the group list into the adapter and
 * wires the buttons, including those of the add and delete dialogs. Adding sends a GroupAddTask
 * after a duplicate-name check, and the add response appends the group. Deleting starts from a
 * row's delete icon, whose tag holds the row position. Confirming sends a GroupDeleteTask, and the
 * delete response removes the row at that stored position. The "type" field tells the responses
 * apart.
 */
package com.drasafen.doctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.EditDialog;
import com.drasafen.doctor.R;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.bean.GroupInfo;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.data.ServerMessages;
import com.drasafen.doctor.request.GroupAddTask;
import com.drasafen.doctor.request.GroupDeleteTask;
import com.drasafen.doctor.view.AddGroupDialog;
import com.drasafen.doctor.view.DeleteGroupDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class PatientGroupManage extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context             context;
    private boolean             dataLoaded     = false;
    private String              doctorId;

    private ListView            groupListView;
    private GroupListAdapter    groupAdapter;
    private ArrayList<GroupInfo> groups;
    private EditDialog          alertDialog;
    private ImageView           addGroupButton;
    private RelativeLayout      addGroupLayout;

    private AddGroupDialog      addGroupDialog = null;
    private DeleteGroupDialog   deleteGroupDialog = null;
    private String              newGroupId;
    /**
     * Trimmed name from the add dialog, kept until the add response builds the new GroupInfo from
     * it.
     */
    private String              newGroupName;
    /**
     * Position of the row whose delete icon was tapped last. The delete response removes this
     * index, so it must stay the same between confirm and response.
     */
    private int                 selectedIndex = -1;
    
    
    
    /**
     * 分组是否已添加过.
     */
    private Boolean containsGroup(String groupName) {
        for(int i = 0; i < this.groups.size(); i++){
            if(groupName.equals(this.groups.get(i).getName().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * initialize views.
     */
    private void initViews() {
        
        groupListView = (ListView) findViewById(R.id.lv_patinet_list);
        addGroupButton = (ImageView) findViewById(R.id.iv_add_new_group);
        // The add row here has a different id from the one on the group change screen; onClick
        // handles this id.
        addGroupLayout = (RelativeLayout)findViewById(R.id.rl_group_add);
    }
    
    private void initData() {
            context = this;
            doctorId = UserSession.getUserInfo(context).optString("dr_id");
            if (addGroupDialog == null) {
                addGroupDialog = AddGroupDialog.create(context);
            }
            if (deleteGroupDialog == null) {
                deleteGroupDialog = DeleteGroupDialog.create(context);
            }
            Intent intent = getIntent();
            groups = new ArrayList<>();
            groups.clear();
            // addAll throws if the "groupInfos" extra is missing, so the starting screen must
            // always supply the list.
            groups.addAll((ArrayList<GroupInfo>) intent.getSerializableExtra("groupInfos"));
            dataLoaded = false;
            groupAdapter = new GroupListAdapter();
            // setGroups stores the size as the count, so notifyDataSetChanged alone would not pick
            // up a new size.
            groupAdapter.setGroups(groups);
            groupAdapter.notifyDataSetChanged();
            groupListView.setAdapter(groupAdapter);
        }

    /**
     * Runs after initData has created the add and delete dialogs. Their buttons are reached
     * through static fields of the dialog classes.
     */
    private void bindListeners() {

        rightText.setOnClickListener(this);
        groupListView.setOnItemClickListener(this);
        addGroupButton.setOnClickListener(this);
        addGroupLayout.setOnClickListener(this);
        AddGroupDialog.btnSure.setOnClickListener(this);
        AddGroupDialog.btnCancel.setOnClickListener(this);
        DeleteGroupDialog.confirmButton.setOnClickListener(this);
        DeleteGroupDialog.cancelButton.setOnClickListener(this);
    }

    /**
     * 分组管理对话框.
     */
    private void initAlertDialog() {
        // The dialog is created only if absent. Its cancel button is handled in onClick, which
        // dismisses it.
        if (alertDialog == null) {
            alertDialog = EditDialog.createDialog(this);
        }
        EditDialog.cancelButton.setOnClickListener(this);
        EditDialog.commitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_patient_group_manage);
        titleText.setText(R.string.title_group_manage);
        // The edit dialog is set up first. initData must run before bindListeners, which wires the
        // dialogs that initData creates.
        initAlertDialog();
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
            
            // add new group
            if("add".equals(type)) {
                 addGroupDialog.dismiss();
                 // The server's group_id becomes the new group's id.
                 newGroupId = data.optString("group_id");
                 GroupInfo group = new GroupInfo();
                 group.setName(newGroupName);
                 group.setGroupId(newGroupId);
                 // If the name is already listed, only a toast is shown and the list stays
                 // unchanged.
                 if(!containsGroup(newGroupName)){
                     groups.add(group);
                     // Passing the same list again refreshes the cached count, for example from 4
                     // to 5, before the redraw.
                     groupAdapter.setGroups(groups);
                     groupAdapter.notifyDataSetChanged();
                     Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                 } else {
                     Toast.makeText(context, "已存在该分组", Toast.LENGTH_SHORT).show();
                 }
            }
            if("doctor.groups.delete".equals(type)) {
                this.deleteGroupDialog.dismiss();
                // Removes by position. With rows 0 to 3 and selectedIndex 2, the third group is
                // removed and later rows shift up by one.
                groups.remove(selectedIndex);
                // Resets the cached count so the removed row is no longer drawn.
                groupAdapter.setGroups(groups);
                groupAdapter.notifyDataSetChanged();
                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
            }
        } else {
            // A failure shows the server's message, and the list and dialogs stay as they are.
            ServerMessages.showCodeMessage(context, HttpHelper.getResultMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                // getView set this tag to the row position, so this records which group the dialog
                // is about.
                selectedIndex = (Integer)v.getTag();
                deleteGroupDialog.show();
                break;
        
                // delete dialog.
            case R.id.tv_confirm_delete_group: {
                // Reads the group recorded when its delete icon was tapped.
                String groupId = this.groups.get(selectedIndex).getGroupId();
                new GroupDeleteTask(this).execute(groupId, this.doctorId);
                break;
            }
            case R.id.tv_cancel_delete_patient:
                deleteGroupDialog.dismiss();
                break;
            
            // add new group dialog.
            case R.id.btn_confirm_add_group:
                // The add dialog stays open until the add response dismisses it.
                newGroupName = AddGroupDialog.etContent.getText().toString().trim();
                // A name already listed is not sent, so the server makes no second group.
                if (containsGroup(newGroupName)) {
                    Toast.makeText(context, "已存在该分组", Toast.LENGTH_SHORT).show();
                    break;
                }
                new GroupAddTask(this).execute(doctorId, newGroupName);
                break;
            case R.id.btn_cancle_add_group:
                addGroupDialog.dismiss();
                break;
                
            case R.id.iv_add_new_group:
            // The icon and the add row both open the add dialog.
            case R.id.rl_group_add:
                addGroupDialog.show();
                break;
    
            case R.id.alert_button_cancel:
                alertDialog.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    /**
     * Draws each group's name with a delete icon. setGroups caches the count, so it must run again
     * after the list changes.
     */
    private class GroupListAdapter extends BaseAdapter {

        private ArrayList groups;
        private int       count;

        public void setGroups(ArrayList groups) {
            this.groups = groups;
            if(groups == null) {
                count = 0;
            } else {
                count = groups.size();
            }
        }
        
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns the name, not the GroupInfo.
            return ((GroupInfo)this.groups.get(position)).getName();
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; the delete flow uses the position tag instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_group_info, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.cannotDeleteLabel = (TextView) convertView.findViewById(R.id.tv_can_not_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            String name = ((GroupInfo)this.groups.get(position)).getName();
            // The group with exactly this name gets no delete icon, so it cannot be removed from
            // this screen.
            if("未分组".equals(name)) {
                holder.deleteIcon.setVisibility(View.GONE);
            } else {
                holder.deleteIcon.setVisibility(View.VISIBLE);
            }
            // The label shows only on the first row. Both branches set visibility because rows are
            // recycled.
            if(position == 0){
                holder.cannotDeleteLabel.setVisibility(View.VISIBLE);
            } else {
                holder.cannotDeleteLabel.setVisibility(View.GONE);
            }
            holder.nameView.setText(name);
            // The activity handles the icon click. The tag is refreshed on every bind, so a
            // recycled row carries its current position.
            holder.deleteIcon.setOnClickListener(PatientGroupManage.this);
            holder.deleteIcon.setTag(position);
            
            return convertView;
        }

        private  class ViewHolder {

            private TextView     nameView;
            private TextView     cannotDeleteLabel;
            private ImageView    deleteIcon;

        }

    }
}
