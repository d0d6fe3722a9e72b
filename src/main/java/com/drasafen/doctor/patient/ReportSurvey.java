/*
 * Shows a lab report as a list. Each row gives a test name, its value, and its reference range
 * joined to its unit. onCreate sets the layout, title and back icon, fills the adapter from
 * PatientDataSource.getLabResults(), then finds the list, attaches the adapter and adds header and
 * footer views. The adapter keeps the JSONArray and reads one object per row when the row is
 * drawn.
 */
package com.drasafen.doctor.patient;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;
import com.drasafen.doctor.data.PatientDataSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportSurvey extends BaseActivity {
    ListView         surveyList;
    SurveyItemAdapter surveyAdapter;
    
    TextView deptTitleView;
    TextView surveyTimeView;
    TextView mrnView;
    TextView genderView;
    TextView surveyDeptView;
    TextView surveyDrView;
    TextView clinicalDiagView;
    TextView surveyTargetView;

    private Map flagLabels;
    private Map flagColors;

    /**
     * Creates the adapter and gives it the lab result array. This must run before initViews, which
     * attaches the adapter to the list.
     */
    private void loadData()  {
        surveyAdapter = new SurveyItemAdapter();
        JSONArray items = PatientDataSource.getLabResults();
        surveyAdapter.setData(items);
    }

    private void initViews() {

        surveyList = (ListView) findViewById(R.id.lv_survey);
        surveyList.setAdapter(surveyAdapter);

        View header = View.inflate(this, R.layout.lv_header_survey, null);
        View footer = View.inflate(this, R.layout.lv_footer_survey, null);
        surveyList.addHeaderView(header);
        surveyList.addFooterView(footer);

        deptTitleView = (TextView) findViewById(R.id.tv_title_dept);
        surveyTimeView = (TextView) findViewById(R.id.tv_survey_time);
        mrnView = (TextView) findViewById(R.id.tv_mrn);
        genderView = (TextView) findViewById(R.id.tv_gender);
        surveyDeptView = (TextView) findViewById(R.id.tv_survey_dept);
        surveyDrView = (TextView) findViewById(R.id.tv_survey_dr);
        clinicalDiagView = (TextView) findViewById(R.id.tv_clinical_diag);
        surveyTargetView = (TextView) findViewById(R.id.tv_survey_target);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_survey);
        titleText.setText("报告单");
        backButton.setImageResource(R.drawable.actionbar_back);
        this.flagLabels = new HashMap<String, String>();
        this.flagColors = new HashMap<String, Integer>();
        this.flagLabels.put("0", " ");
        this.flagLabels.put("1", "H");
        this.flagLabels.put("-1", "L");
        this.flagColors.put("0", Color.GRAY);
        this.flagColors.put("1", Color.RED);
        this.flagColors.put("-1", Color.BLUE);
        loadData();
        initViews();
    }

    private class SurveyItemAdapter extends BaseAdapter {

        private JSONArray data;
        private int count;

        public JSONObject getObject(int position){
            return null;
        }

        /**
         * A null array gives a count of 0 and an empty list. The count is cached until setData is
         * called again.
         */
        public void setData(JSONArray data) {
            this.data = data;

            if(data == null) {
                this.count = 0;
            } else {
                count = data.length();
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getObject(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is passed in, but the text views are
            // looked up again on each bind.
            if (convertView == null) {
                convertView = View.inflate(ReportSurvey.this, R.layout.report_survey_item, null);
            }

            TextView projectNameView = (TextView) convertView.findViewById(R.id.tv_project_name);
            TextView resultView = (TextView) convertView.findViewById(R.id.tv_result);
            TextView refIntervalView = (TextView) convertView.findViewById(R.id.tv_ref_interval);
             // position counts only data rows, because ListView places the header and footer
             // around this adapter's rows.
             JSONObject labItem = data.optJSONObject(position);
            projectNameView.setText(labItem.optString("lab_name"));
            resultView.setText(labItem.optString("lab_value"));
            // Range and unit are joined with no space, so "3.5-5.5" and "mmol/L" give
            // "3.5-5.5mmol/L". A missing key gives an empty string.
            refIntervalView.setText(labItem.optString("lab_rvalue") + labItem.optString("lab_unit"));

            return convertView;
        }
    }
}
