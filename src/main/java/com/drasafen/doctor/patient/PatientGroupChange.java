/*
 * Lets the doctor move one patient into another group, either by tapping an existing group or by
 * creating a new one. onCreate finds the views, reads the patient id, the current group id and a
 * copy of the group list from the starting intent, then wires the click handlers. A row tap sends
 * a PatientGroupChangeTask. Its success response returns the chosen group's name and id with
 * RESULT_OK and closes the screen. Creating a group first sends a GroupAddTask; the add response
 * appends the group, selects it and then sends the change request for it.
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
import com.drasafen.doctor.R;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.bean.GroupInfo;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.data.ServerMessages;
import com.drasafen.doctor.request.GroupAddTask;
import com.drasafen.doctor.request.GroupDeleteTask;
import com.drasafen.doctor.request.PatientGroupChangeTask;
import com.drasafen.doctor.view.AddGroupDialog;
import com.drasafen.doctor.view.DeleteGroupDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Screen that moves one patient from oldGroupId to another group. The chosen group's name and id
 * go back to the caller with RESULT_OK.
 */
public class PatientGroupChange extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set to this activity in initData and used for toasts, dialogs and row inflation.
     */
    private Context             context;
    /**
     * Read from the session's "dr_id" field and sent with add and delete requests.
     */
    private String              doctorId;
    private String              patientId;
    /**
     * Group the patient is in when the screen opens. Every change request moves the patient from
     * this id, including the one sent after a new group is added.
     */
    private String              oldGroupId;

    private ListView            groupListView;
    private ImageView           addGroupButton;
    private RelativeLayout      addGroupLayout;
    private GroupListAdapter    groupAdapter;
    /**
     * Own copy of the caller's group list, held by the adapter as the same list object. A change
     * to it shows only after setGroups resets the adapter's count.
     */
    private ArrayList<GroupInfo> groups;

    /**
     * Index into groups of the chosen row. It stays -1 until a row is tapped or a group is added,
     * so no tick shows at first. The change response reads the returned name at this index.
     */
    private int                 selectedIndex = -1;
    /**
     * Id sent as the target of the change request; it is set together with selectedIndex.
     */
    private String              selectedGroupId;
    private AddGroupDialog      addGroupDialog = null;
    private DeleteGroupDialog   deleteGroupDialog = null;
    private String              newGroupId;
    /**
     * Trimmed name typed in the add dialog, kept until the add response builds the new GroupInfo
     * from it.
     */
    private String              newGroupName;

    /**
     * initialize views.
     */
    private void initViews() {
        // initViews must run before initData, which attaches the adapter to this list.
        groupListView = (ListView) findViewById(R.id.lv_patinet_list);
        addGroupButton = (ImageView) findViewById(R.id.iv_add_new_group);
        addGroupLayout = (RelativeLayout) findViewById(R.id.rl_add_new_group);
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
            // The extras "pt_id", "old_group_id" and "groupInfos" are put by PatientInfo before it
            // starts this screen.
            Intent intent = getIntent();
            patientId = intent.getStringExtra("pt_id");
            oldGroupId = intent.getStringExtra("old_group_id");
    
            groups = new ArrayList<>();
            groups.clear();
            // The list extra is copied into groups rather than kept. addAll throws a
            // NullPointerException if the "groupInfos" extra is missing, so the caller must always
            // pass it.
            groups.addAll((ArrayList<GroupInfo>) intent.getSerializableExtra("groupInfos"));
            groupAdapter = new GroupListAdapter();
            // setGroups caches the list size as the adapter count, which is why it comes before
            // notifyDataSetChanged.
            groupAdapter.setGroups(groups);
            groupAdapter.notifyDataSetChanged();
            groupListView.setAdapter(groupAdapter);
        }

    /**
     * Runs last in onCreate, after initData has created both dialogs. Their buttons are reached
     * through static fields of the dialog classes.
     */
    private void bindListeners() {

        rightText.setOnClickListener(this);
        groupListView.setOnItemClickListener(this);
        addGroupButton.setOnClickListener(this);
        AddGroupDialog.btnSure.setOnClickListener(this);
        AddGroupDialog.btnCancel.setOnClickListener(this);
        DeleteGroupDialog.confirmButton.setOnClickListener(this);
        addGroupLayout.setOnClickListener(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_patient_group_change);
        titleText.setText(R.string.title_group_change);
        // Order matters: initViews finds the list that initData fills, and bindListeners uses the
        // dialogs that initData creates.
        initViews();
        initData();
        bindListeners();

    }

    @Override
    public void onDataReceived(Object object) {
        // Every network result arrives here as an Object and is cast to JSONObject before
        // dispatch.
        handleResponse((JSONObject)object);
    }

    public void handleResponse(JSONObject res) {
        // BaseActivity's handler runs first. The result code is then read from HttpHelper, not
        // from res, and only "0" takes the success branch.
        super.onDataReceived(res);
        if ("0".equals(HttpHelper.getResultCode())) {
            JSONObject data = res.optJSONObject("data");
            // type names the request that produced the response, so one handler serves both the
            // change request and the add request.
            String type = res.optString("type");
            // The move succeeded, so hand the new group's name and id back to the caller and close.
            // selectedIndex must point at the chosen group by now.
            if ("doctor.groups.patient.change".equals(type)) {
                groupAdapter.notifyDataSetChanged();
                Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // Example: after a tap on row 2, selectedIndex is 2, so the name of groups[2] is
                // returned as "new_group_name".
                intent.putExtra("new_group_name", this.groups.get(this.selectedIndex).getName());
                intent.putExtra("new_group_id", this.selectedGroupId);
                // PatientInfo reads both extras in onActivityResult for request code 0.
                setResult(RESULT_OK, intent);
                finish();
            }
            if ("add".equals(type)) {
                addGroupDialog.dismiss();
                // The server's group_id becomes both the new group's id and the target of the
                // change.
                newGroupId = data.optString("group_id");
                this.selectedGroupId = newGroupId;
                GroupInfo group = new GroupInfo();
                group.setName(this.newGroupName);
                group.setGroupId(this.newGroupId);
                
                // If the name is already listed, only a toast is shown: nothing is appended and no
                // change is sent.
                if(!containsGroup(this.newGroupName)) {
                    this.groups.add(group);
                    groupAdapter.setGroups(this.groups);
                    // The new group is last in the list. With three groups before the add, it gets
                    // index 3 and shows the tick.
                    this.selectedIndex = this.groups.size() - 1;
                    groupAdapter.notifyDataSetChanged();
                    // Sending the change right away moves the patient into the new group; that
                    // response closes the screen.
                    new PatientGroupChangeTask(this).execute(patientId, oldGroupId, selectedGroupId);
                    Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "已存在该分组", Toast.LENGTH_SHORT).show();
                }
                
            }
        } else {
            // Any non-zero code shows the server's message and leaves the screen open.
            ServerMessages.showCodeMessage(context, HttpHelper.getResultMessage());
        }
    }
    
    /**
     * Returns true when some listed name, once trimmed, equals groupName exactly and
     * case-sensitively. Example: a stored " Family " matches "Family", but "family" does not.
     * Callers pass names that are already trimmed.
     */
    private Boolean containsGroup(String groupName) {
        for(int i = 0; i < this.groups.size(); i++){
            if(groupName.equals(this.groups.get(i).getName().trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
            // delete dialog.
            case R.id.tv_confirm_delete_group: {
                // Uses the row last stored in selectedIndex and sends its group id together with
                // the doctor id.
                String groupId = this.groups.get(this.selectedIndex).getGroupId();
                new GroupDeleteTask(this).execute(groupId, this.doctorId);
                break;
            }
            
            // add new group dialog.
            case R.id.btn_confirm_add_group:
                // The dialog stays open here; the add response dismisses it.
                newGroupName = AddGroupDialog.etContent.getText().toString().trim();
                // A name already listed is not sent, so the server makes no second group.
                if (containsGroup(newGroupName)) {
                    Toast.makeText(context, "已存在该分组", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Sends the doctor id and the trimmed name. The response comes back with type
                // "add".
                new GroupAddTask(this).execute(doctorId, newGroupName);
                break;
            case R.id.btn_cancle_add_group:
                addGroupDialog.dismiss();
                break;
                
            // Both the icon and the layout around it open the add dialog.
            case R.id.iv_add_new_group:
            case R.id.rl_add_new_group:
                addGroupDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap moves the patient at once, with no confirm step. The tick is redrawn only when the
        // response arrives, just before the screen closes.
        selectedIndex = position;
        selectedGroupId = this.groups.get(position).getGroupId();
        
        // change the patient group.
        new PatientGroupChangeTask(this).execute(this.patientId, this.oldGroupId, this.selectedGroupId);
    }
    
    /**
     * Shows each group's name, with a tick on the row at selectedIndex. The count is fixed when
     * setGroups is called, so setGroups must run again after the list changes and before
     * notifyDataSetChanged.
     */
    private class GroupListAdapter extends BaseAdapter {

        private ArrayList groups;
        private int       count;

        /**
         * A null list gives a count of 0, so no rows are drawn.
         */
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
            // Returns the group's name rather than the GroupInfo.
            return ((GroupInfo)this.groups.get(position)).getName();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_group_select, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.groupLayout = (RelativeLayout)convertView.findViewById(R.id.rl_group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            String name = ((GroupInfo)this.groups.get(position)).getName();
            // Both branches set visibility because a recycled row may still show the tick from its
            // earlier position.
            if(selectedIndex == position) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }

            holder.nameView.setText(name);
            holder.selectIcon.setTag(position);
            
            return convertView;
        }

        private  class ViewHolder {

            private TextView     nameView;
            private ImageView    selectIcon;
            private RelativeLayout groupLayout;

        }

    }

}
