/*
 * Lets the user tick patients from several groups and confirm. initData pairs four fixed group
 * names with patient arrays from PatientDataSource by index. Unless the "new" extra is true, it
 * drops the group whose index comes in the "id" extra, then builds a matching grid of checked
 * flags. Tapping a child flips its flag and redraws the list. The confirm button shows a toast and
 * closes the screen.
 */
package com.drasafen.doctor.patient;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.data.PatientDataSource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientAdd extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    private ExpandableListView patientList;
    private PatientSelectAdapter listAdapter;
    /**
     * groupNames, patientsJson and selectedStates are parallel by group index;
     * selectedStates.get(i).get(j) is the Boolean for patient j of group i.
     */
    private List groupNames;
    private List patientsJson;
    private List selectedStates;
    /**
     * Index of the group to leave out, taken from the "id" extra with a default of 0.
     */
    private int selectedGroup;
    private boolean isNewMode = false;

    private void initViews() {
        LinearLayout llTitleButton = (LinearLayout) findViewById(R.id.ll_title_button);
        llTitleButton.setVisibility(View.GONE);
        patientList = (ExpandableListView) findViewById(R.id.elv_patient);
        listAdapter = new PatientSelectAdapter();
        patientList.setAdapter(listAdapter);
        patientList.setOnChildClickListener(this);
        // selectedStates is created in initData, so onCreate must call initData before this
        // method.
        listAdapter.setSelectedStates(selectedStates);
    }

    private void initData() {
        groupNames = new ArrayList();
        groupNames.add("未分组");
        groupNames.add("密切关注");
        groupNames.add("经常联系");
        groupNames.add("不经常联系");
        // The names are matched to these arrays purely by position, so the data source's group
        // order must follow the four names above.
        patientsJson = PatientDataSource.getPatientRecordGroups();
        if (!isNewMode) {
            // selectedGroup is an int, so remove deletes by index. An id of 1 drops "密切关注" and its
            // array, and the later groups shift down one, keeping both lists aligned.
            groupNames.remove(selectedGroup);
            patientsJson.remove(selectedGroup);
        }
        selectedStates = new ArrayList();
        // Adds one false per patient: group sizes 2 and 0 give [[false, false], []].
        for (int i = 0; i < patientsJson.size(); i++) {
            List items = new ArrayList();
            for (int j = 0; j < ((JSONArray) patientsJson.get(i)).length(); j++) {
                items.add(false);
            }
            selectedStates.add(items);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient);
        titleText.setText("添加");
        rightText.setText(R.string.confirm);
        rightText.setOnClickListener(this);
        // Both extras must be read before initData, which depends on them.
        selectedGroup = getIntent().getIntExtra("id", 0);
        isNewMode = getIntent().getBooleanExtra("new", false);
        initData();
        initViews();
    }

    private class PatientSelectAdapter extends BaseExpandableListAdapter {

        private List selectedStates;

        public void setSelectedStates(List selectedStates) {
            this.selectedStates = selectedStates;
            // Notifying makes the visible checkboxes redraw from the flags.
            notifyDataSetChanged();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                convertView = inflater.inflate(R.layout.group_item, null);
            }
            // The group row shows only the name and does not use isExpanded.
            TextView groupNameTextView = (TextView) convertView.findViewById(R.id.tv_group);
            groupNameTextView.setText((CharSequence) groupNames.get(groupPosition));
            return convertView;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public int getGroupCount() {
            return groupNames.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames.get(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return ((JSONArray) patientsJson.get(groupPosition)).length();
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                convertView = inflater.inflate(R.layout.list_item_consult_patient, null);
            }
            TextView feedbackView = (TextView) convertView.findViewById(R.id.tv_feedback_time);
            // The row layout is shared with the consult list, so the feedback time and its divider
            // are hidden here and the checkbox is shown.
            feedbackView.setVisibility(View.GONE);
            View line1 = convertView.findViewById(R.id.line1);
            line1.setVisibility(View.GONE);

            TextView nameView = (TextView) convertView.findViewById(R.id.tv_username);
            TextView sexAgeView = (TextView) convertView.findViewById(R.id.tv_sex_and_age);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.rb_choice);
            checkBox.setVisibility(View.VISIBLE);
            // Recycled rows get their check state from the stored flag on every bind.
            checkBox.setChecked((Boolean) ((List) selectedStates.get(groupPosition)).get(childPosition));
            JSONObject patientJson = null;
            try {
                // JSONArray.get throws JSONException for an index out of range; it is caught and
                // printed, and patientJson stays null.
                patientJson = (JSONObject) ((JSONArray) patientsJson.get(groupPosition)).get(childPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            nameView.setText(patientJson.optString("pt_name"));
            // Shows age first, then sex.
            sexAgeView.setText(patientJson.optString("pt_age") + " " + patientJson.optString("pt_sex"));
            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object patientJson = null;
            try {
                patientJson = ((JSONArray) patientsJson.get(groupPosition)).get(childPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return patientJson;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Log.i("test", "onchildclick");
        // The stored Boolean is unboxed for the test, then replaced with its opposite.
        Boolean isSelected = (Boolean) ((List) selectedStates.get(groupPosition)).get(childPosition);
        if (isSelected) {
            ((List) selectedStates.get(groupPosition)).set(childPosition, false);
        } else {
            ((List) selectedStates.get(groupPosition)).set(childPosition, true);
        }
        // Passing the same list back serves only to trigger notifyDataSetChanged.
        listAdapter.setSelectedStates(selectedStates);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title_right: // 确定
            // The toast and finish run without reading the selected flags.
            showToast("添加成功");
            finish();
            break;
        default:
            break;
        }
    }
}
