/*
 * Shows the medical case history screen: onCreate sets the layout, puts the history title and an
 * edit label on the inherited title bar, and looks up the case text field.
 */
package com.drasafen.doctor.patient;

import android.os.Bundle;
import android.widget.EditText;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;

public class MedicalCaseHistory extends BaseActivity {

    private EditText caseEditText;

    private void initViews() {
        caseEditText = (EditText) findViewById(R.id.et_medical_case);
    }

    private void initTitles() {
        titleText.setText(R.string.title_medical_case_history);
        rightText.setText(R.string.title_edit);
    }

    private void initListeners() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_case_history);
        setTitle(R.string.title_medical_case_history);
        initViews();
        initTitles();
        initListeners();
    }
}
