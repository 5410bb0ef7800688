package com.galmelix.dhealth.mvp.view.activity.ehealth;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galmelix.dhealth.R;

/**
 * Measuring screen of the 血糖仪 found by the device search: shows the device and waits for its
 * readings.
 */
public class BeneCheckBloodSugarActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_measure);
        ((TextView) findViewById(R.id.tv_title)).setText("血糖仪");
        ((TextView) findViewById(R.id.tv_status)).setText(getIntent().getStringExtra("device_address") + " 等待测量数据...");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }
}
