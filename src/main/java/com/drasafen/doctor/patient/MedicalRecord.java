/*
 * Lists three fixed record names in a ListView, and tapping any of them opens ReportSurvey.
 * onCreate fills recordNames before initViews attaches RecordAdapter, which reads the names by
 * position.
 */
package com.drasafen.doctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class MedicalRecord extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * recordNames holds the row labels in display order; RecordAdapter reads it by position.
     */
    private ListView recordList;
    private List recordNames;
    private RecordAdapter recordAdapter;

    private void initExtras() {
    }

    private void initViews() {
        recordList = (ListView) findViewById(R.id.lv_report);
        recordAdapter = new RecordAdapter();
        recordList.setAdapter(recordAdapter);
        recordList.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The patientinfo layout must contain the lv_report list that initViews looks up.
        setContentView(R.layout.patientinfo);
        titleText.setText("病人病历");
        // 添加病历名
        recordNames = new ArrayList();
        recordNames.add("血常规");
        recordNames.add("血样采集检验");
        recordNames.add("X光检验");
        initViews();
        initExtras();
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count is fixed at 3 to match the three names added in onCreate; a fourth name
            // would stay hidden unless this changes too.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return recordNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                convertView = inflater.inflate(R.layout.reportlist, null);
            }
            TextView recordName = (TextView) convertView.findViewById(R.id.tv_check);
            recordName.setText((CharSequence) recordNames.get(position));
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The tapped position is not used, so every row opens the same screen with no extras.
        startActivity(new Intent(this, ReportSurvey.class));
    }
}
