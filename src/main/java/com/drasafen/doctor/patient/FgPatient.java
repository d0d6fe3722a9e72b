/*
 * Shows the doctor's patients in an expandable list, one group of patients per row header, with a
 * swipe menu on each patient row. Each onResume starts PatientListTask, and its reply comes back
 * through onDataReceived into handleJson. handleJson calls parseGroups to rebuild groupInfos and
 * patientArrays, two lists kept in step by index, plus the flat patientBeans list, then refreshes
 * the adapter. A swipe-menu tap stores the group and patient ids and opens a confirm dialog.
 * Confirming runs PatientDeleteTask, and its reply makes handleJson fetch the list again. Child
 * taps, the title button and the search bar open other screens, passing this data as extras.
 */
package com.drasafen.doctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.expandablelistview.BaseSwipeAdapter;
import com.expandablelistview.SwipeMenuCreator;
import com.expandablelistview.SwipeMenuExpandableListView;
import com.drasafen.doctor.BaseFragment;
import com.drasafen.doctor.R;
import com.drasafen.doctor.bean.GroupInfo;
import com.drasafen.doctor.bean.PatientBean;
import com.drasafen.doctor.net.UserSession;
import com.drasafen.doctor.data.HttpHelper;
import com.drasafen.doctor.request.PatientDeleteTask;
import com.drasafen.doctor.request.PatientListTask;
import com.drasafen.doctor.view.LoadingDialog2;
import com.drasafen.doctor.view.RefreshableView;
import com.swipemenulistview.ContentViewWrapper;
import com.swipemenulistview.SwipeMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FgPatient extends BaseFragment implements View.OnClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, SwipeMenuExpandableListView.OnMenuItemClickListener {

    private SwipeMenuExpandableListView patientList;
    private PatientGroupAdapter adapter;

    /**
     * Holds one GroupInfo per group, in display order. Index i here and index i in patientArrays
     * describe the same group.
     */
    private ArrayList groupInfos;
    /**
     * Holds the raw JSONArray of patients for each group, index-matched to groupInfos.
     */
    private ArrayList patientArrays;
    String doctorId;
    String hospitalId;
    private TextView titleRightView;
    private LinearLayout mainLayout;
    private RelativeLayout actionBarLayout;
    /**
     * Holds the latest "li" array from a list reply; parseGroups reads it.
     */
    private JSONArray groupsJson;

    /**
     * Holds every patient from all groups in one flat list, in display order; it is handed to the
     * search screen.
     */
    private ArrayList patientBeans;
    private RelativeLayout searchLayout;

    private LoadingDialog2 deleteDialog;
    /**
     * Both selected ids are set by onMenuItemClick and read when the dialog's confirm button is
     * pressed.
     */
    private String selectedGroupId;
    private String selectedPatientId;
    private RefreshableView refreshableView;

    SwipeMenuCreator menuCreator = new DeleteMenuCreator(this);

    private void initViews(View view) {
        patientList = (SwipeMenuExpandableListView) view.findViewById(R.id.elv_patient);
        titleRightView = (TextView) getActivity().findViewById(R.id.tv_title_right);
        mainLayout = (LinearLayout) view.findViewById(R.id.ll_main_layout);
        searchLayout = (RelativeLayout) view.findViewById(R.id.rl_search_layout);
        refreshableView = (RefreshableView) view.findViewById(R.id.refreshable_view);

        // actionBarLayout is inflated with no parent, so it is not attached to any view here.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        actionBarLayout = (RelativeLayout) inflater.inflate(R.layout.diy_actionbar, null);
    }

    private void initData() {
        // optString gives an empty string when the session info lacks the key.
        doctorId = UserSession.getUserInfo(getActivity()).optString("dr_id");
        hospitalId = UserSession.getUserInfo(getActivity()).optString("hsp_id");
        groupInfos = new ArrayList();
        patientArrays = new ArrayList();
        patientBeans = new ArrayList();
        adapter = new PatientGroupAdapter();
        // groupInfos is still empty here, so the adapter reports no groups until the first list
        // reply arrives.
        patientList.setAdapter(adapter);
        patientList.setMenuCreator(menuCreator);
        // The dialog is created only once per fragment instance, even if onCreateView runs again.
        if (deleteDialog == null) {
            deleteDialog = LoadingDialog2.create(getActivity());
        }
    }

    private void initListeners() {
        patientList.setOnChildClickListener(this);
        patientList.setOnGroupClickListener(this);
        titleRightView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        patientList.setOnMenuItemClickListener(this);
        // These buttons are static fields of LoadingDialog2; their clicks reach onClick, which
        // tells them apart by view id.
        LoadingDialog2.cancelButton.setOnClickListener(this);
        LoadingDialog2.confirmButton.setOnClickListener(this);
        refreshableView.setOnRefreshListener(new RefreshListener(this), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the list each time the fragment resumes, for example when returning from
        // PatientInfo or PatientGroupManage.
        new PatientListTask(this).execute(doctorId, hospitalId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.patient, null);
        // initViews must run first because initData uses patientList, and initListeners needs both
        // the views and the dialog made in initData.
        initViews(view);
        initData();
        initListeners();
        return view;
    }

    /**
     * Needs groupsJson to be set. Groups [A, 未分组, B] come out as 未分组, A, B, and both parallel
     * lists get the same order because each pass appends to them together.
     */
    private void parseGroups() {
        patientArrays.clear();
        groupInfos.clear();
        // 先放入“未分组”，再按原顺序放入其余分组
        int ungroupedIndex = -1;
        for (int i = 0; i < groupsJson.length(); i++) {
            String name = groupsJson.optJSONObject(i).optString("group_name");
            String id = groupsJson.optJSONObject(i).optString("group_id");
            if ("未分组".equals(name)) {
                this.patientArrays.add(groupsJson.optJSONObject(i).optJSONArray("patients"));
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setName(name);
                groupInfo.setGroupId(id);
                this.groupInfos.add(groupInfo);
                // Only the last matching index is kept; if no group has that name, ungroupedIndex
                // stays -1, so the second pass keeps every group.
                ungroupedIndex = i;
            }
        }

        for (int i = 0; i < groupsJson.length(); i++) {
            String name = groupsJson.optJSONObject(i).optString("group_name");
            String id = groupsJson.optJSONObject(i).optString("group_id");
            // Every group except the one at ungroupedIndex is appended here, so "未分组" is never listed
            // twice.
            if (ungroupedIndex != i) {
                this.patientArrays.add(groupsJson.optJSONObject(i).optJSONArray("patients"));
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setName(name);
                groupInfo.setGroupId(id);
                this.groupInfos.add(groupInfo);
            }
        }

        // Patients are flattened in group display order: two in 未分组 and three in A give five
        // beans, with the 未分组 pair first.
        patientBeans.clear();
        for (int j = 0; j < patientArrays.size(); j++) {
            JSONArray patients = (JSONArray) patientArrays.get(j);
            for (int i = 0; i < patients.length(); i++) {
                JSONObject patientObject = patients.optJSONObject(i);
                PatientBean patientBean = new PatientBean();
                patientBean.setPtPhone(patientObject.optString("pt_phone"));
                patientBean.setPtImAccount(patientObject.optString("pt_im_account"));
                patientBean.setPtId(patientObject.optString("pt_id"));
                patientBean.setPtAge(patientObject.optString("pt_age"));
                patientBean.setPtName(patientObject.optString("pt_name"));
                patientBean.setPtSex(patientObject.optString("pt_sex"));
                // optInt gives 0 when "ph_stauts" is missing.
                patientBean.setPtStatus(patientObject.optInt("ph_stauts"));
                patientBean.setPtIdNo(patientObject.optString("pt_idno"));
                // The bean takes its group fields from the patient object itself, not from the
                // group it was listed under.
                patientBean.setGroupId(patientObject.optString("group_id"));
                patientBean.setGroupName(patientObject.optString("group_name"));
                patientBeans.add(patientBean);
            }
        }
    }

    private class PatientGroupAdapter extends BaseSwipeAdapter {

        /**
         * After handleJson this points at the same list as patientArrays. Child counts and child
         * rows read it, while group headers read the fragment's lists directly.
         */
        private ArrayList groupPatients;

        public void setGroupPatients(ArrayList groupPatients) {
            this.groupPatients = groupPatients;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean isGroupSelectable(int groupPosition) {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public ContentViewWrapper getGroupViewWrapper(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            boolean converted;
            if (convertView == null) {
                // converted is false for a freshly inflated view and true when a recycled one
                // is reused.
                converted = false;
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.group_item, null);
                convertView.setTag(new GroupViewHolder(convertView));
            } else {
                converted = true;
            }

            // The holder's constructor stores itself as the tag, so a recycled view without a tag
            // gets one here as well.
            GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new GroupViewHolder(convertView);
            }

            if (isExpanded) {
                holder.groupIcon.setBackgroundResource(R.drawable.ic_arrow_down);
            } else {
                holder.groupIcon.setBackgroundResource(R.drawable.ic_arrow_right);
            }

            holder.groupName.setText(((GroupInfo) groupInfos.get(groupPosition)).getName());
            // Shows the size of the group's patient array plus the unit string, so three patients
            // shows "3" followed by unit_person.
            holder.memberCount.setText(((JSONArray) patientArrays.get(groupPosition)).length()
                    + getResources().getString(R.string.unit_person));
            return new ContentViewWrapper(convertView, converted);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are all 0, which is consistent with hasStableIds returning false.
            return 0;
        }

        @Override
        public int getGroupCount() {
            return groupInfos.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the group's name string, not its GroupInfo.
            return ((GroupInfo) groupInfos.get(groupPosition)).getName();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return ((JSONArray) groupPatients.get(groupPosition)).length();
        }

        @Override
        public ContentViewWrapper getChildViewWrapper(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {

            boolean converted = true;
            if (convertView == null) {
                converted = false;
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_my_patient, null);
                convertView.setTag(new PatientViewHolder(convertView));
            }

            PatientViewHolder holder = (PatientViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new PatientViewHolder(convertView);
            }
            // Row text comes straight from the group's JSON. The positions must fall inside
            // groupPatients, which matches patientArrays in size.
            JSONObject json = ((JSONArray) groupPatients.get(groupPosition)).optJSONObject(childPosition);
            String name = json.optString("pt_name");
            String age = json.optString("pt_age");
            String sex = json.optString("pt_sex");
            int status = json.optInt("ph_stauts");

            holder.nameView.setText(name);
            holder.sexAndAgeView.setText(sex + " " + age + getString(R.string.unit_age));
            // A status of 0, which is also what a missing key gives, shows the orange "初诊" badge;
            // any other value shows the green "复诊" badge.
            if (status == 0) {
                holder.statusView.setText("初诊");
                holder.statusView.setBackgroundResource(R.drawable.shape_cornor_orange_f5);
            } else {
                holder.statusView.setText("复诊");
                holder.statusView.setBackgroundResource(R.drawable.shape_cornor_green_0c);
            }
            return new ContentViewWrapper(convertView, converted);
        }

        @Override
        public boolean isChildEnabled(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ((JSONArray) groupPatients.get(groupPosition)).optJSONObject(childPosition);
        }

        class PatientViewHolder {
            TextView nameView;
            TextView sexAndAgeView;
            TextView statusView;

            public PatientViewHolder(View convertView) {
                this.nameView = (TextView) convertView.findViewById(R.id.tv_username);
                this.sexAndAgeView = (TextView) convertView.findViewById(R.id.tv_sex_and_age);
                this.statusView = (TextView) convertView.findViewById(R.id.tv_statue);
                // Storing itself as the tag lets a recycled row reuse these lookups instead of
                // calling findViewById again.
                convertView.setTag(this);
            }
        }

        class GroupViewHolder {
            ImageView groupIcon;
            TextView groupName;
            TextView memberCount;

            public GroupViewHolder(View convertView) {
                this.groupName = (TextView) convertView.findViewById(R.id.tv_group);
                this.memberCount = (TextView) convertView.findViewById(R.id.tv_group_member_number);
                this.groupIcon = (ImageView) convertView.findViewById(R.id.iv_group_icon);
                convertView.setTag(this);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Uses the same indices as the adapter, because patientArrays and groupPatients are one
        // list after a reply.
        JSONObject json = ((JSONArray) patientArrays.get(groupPosition)).optJSONObject(childPosition);
        String name = json.optString("pt_name");
        String sex = json.optString("pt_sex");
        String age = json.optString("pt_age");
        String phone = json.optString("pt_phone");
        String pt_id = json.optString("pt_id");
        String pt_idno = json.optString("pt_idno");
        int ph_stauts = json.optInt("ph_stauts");

        String group_id = ((GroupInfo) groupInfos.get(groupPosition)).getGroupId();
        Intent intent = new Intent(getActivity(), PatientInfo.class);
        intent.putExtra("group_name", ((GroupInfo) groupInfos.get(groupPosition)).getName());
        intent.putExtra("child", childPosition);
        intent.putExtra("name", name);
        intent.putExtra("sex", sex);
        intent.putExtra("age", age);
        intent.putExtra("phone", phone);
        intent.putExtra("pt_id", pt_id);
        intent.putExtra("group_id", group_id);
        intent.putExtra("pt_idno", pt_idno);
        intent.putExtra("ph_stauts", ph_stauts);
        // Passes the whole group list along with this patient's fields.
        intent.putExtra("groupInfos", groupInfos);
        startActivity(intent);
        // Returning false leaves the list's default child-click handling in place.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title_right:
            Intent groupManageIntent = new Intent(getActivity(), PatientGroupManage.class);
            groupManageIntent.putExtra("groupInfos", groupInfos);
            startActivity(groupManageIntent);
            break;
        case R.id.rl_search_layout:
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("patient_list", patientBeans);
            intent.putExtra("groupInfos", groupInfos);
            startActivity(intent);
            break;
        case R.id.tv_cancel_delete_patient:
            deleteDialog.dismiss();
            break;
        case R.id.tv_confirm_delete_patient:
            // Sends the ids saved by the last menu tap. The dialog stays open until a successful
            // delete reply dismisses it in handleJson.
            new PatientDeleteTask(this).execute(selectedGroupId, selectedPatientId);
            break;
        default:
            break;
        }
    }

    @Override
    public void onDataReceived(Object response) {
        handleJson((JSONObject) response);
    }

    @Override
    public void onLoadStarted() {
    }

    public void handleJson(JSONObject json) {
        super.onDataReceived(json);
        // The refresh indicator is stopped on every reply, whether it succeeded or failed.
        refreshableView.onRefreshComplete();
        // Reads the result code from HttpHelper rather than from json; only "0" takes the success
        // branch, and any other code shows the server message.
        if ("0".equals(HttpHelper.getResultCode())) {
            JSONObject data = json.optJSONObject("data");
            String type = json.optString("type");
            if ("doctor.patient.list".equals(type)) {
                groupsJson = data.optJSONArray("li"); // 分组的Json信息
                parseGroups();
                adapter.setGroupPatients(patientArrays);
                adapter.notifyDataSetChanged();
                // Opens the first group, which parseGroups places as 未分组 whenever that group
                // exists.
                patientList.expandGroup(0);
            }
            if ("doctor.patient.delete".equals(type)) {
                deleteDialog.dismiss();
                showToast("删除成功");
                // The reload's reply comes back through this same method and takes the list
                // branch.
                new PatientListTask(this).execute(doctorId, hospitalId);
            }
        } else {
            showToast(HttpHelper.getResultMessage());
        }
    }

    @Override
    public boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index) {
        // The menu index is not read, so any menu item leads to the delete dialog.
        selectedGroupId = ((GroupInfo) groupInfos.get(groupPosition)).getGroupId();
        JSONArray patients = (JSONArray) patientArrays.get(groupPosition);
        JSONObject patient = patients.optJSONObject(childPosition);
        selectedPatientId = patient.optString("pt_id");
        deleteDialog.show();
        return false;
    }
}
