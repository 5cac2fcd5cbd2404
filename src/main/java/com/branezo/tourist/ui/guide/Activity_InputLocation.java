/*
 * A screen with one text field for the place where something happened. Confirming trims the input
 * and rejects a blank value with a toast. Otherwise it returns the text as the "location" extra
 * with RESULT_OK and closes. The back button closes the screen without setting a result.
 */
package com.branezo.tourist.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.dialog.ShowToast;

/**
 * 输入事发地点，确定后返回 "location"
 */
public class Activity_InputLocation extends BaseActivity {
    private EditText location_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_location);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("事发地点");
        location_et = (EditText) findViewById(R.id.input_location_et);
        findViewById(R.id.input_location_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means spaces-only input reaches the check as an empty string.
                String location = location_et.getText().toString().trim();
                if (!Utils.isnotNull(location)) {
                    ShowToast.showText(Activity_InputLocation.this, "请输入事发地点");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("location", location);
                // The result is set before exit so it is in place when the screen closes.
                setResult(RESULT_OK, data);
                exit();
            }
        });
    }
}
