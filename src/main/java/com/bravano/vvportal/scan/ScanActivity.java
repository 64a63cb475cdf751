package com.bravano.vvportal.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zjupress.aHsBsV1.R;

/**
 * The scan screen. The camera is a device this build has no driver for, so this stand-in shows
 * the link it was given (EXTRA_LINK of its intent, or typed into its field) and hands it back as
 * its result, as a camera that read that code would: RESULT_OK with EXTRA_LINK, or
 * RESULT_CANCELED.
 */
public class ScanActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_LINK = "scan_link";

    private EditText linkInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        linkInput = (EditText) findViewById(R.id.et_scan_link);
        String given = getIntent().getStringExtra(EXTRA_LINK);
        if (given != null) linkInput.setText(given);
        findViewById(R.id.btn_scan_use).setOnClickListener(this);
        findViewById(R.id.btn_scan_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String link = linkInput.getText().toString().trim();
        if (v.getId() == R.id.btn_scan_use && !TextUtils.isEmpty(link)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_LINK, link));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
