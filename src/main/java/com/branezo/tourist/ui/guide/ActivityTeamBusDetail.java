/*
 * Shows a read-only detail page for one bus. onCreate inflates the layout, initView looks up the
 * four value views and wires the back button, and setData then copies four strings from the
 * launching intent's extras into those views. setData must run after initView, because it writes
 * into the fields that initView fills.
 */
package com.branezo.tourist.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;

public class ActivityTeamBusDetail extends BaseActivity {
    private TextView car_num_value;
    private TextView car_people_name_value;
    private TextView car_people_phone_value;
    private TextView cars_name_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teambusdetail);
        initView();
        setData();
    }

    private void initView() {
        // The back arrow only finishes this activity and adds no result, so control returns to
        // whichever screen launched it.
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("车队详情");
        car_num_value = (TextView) findViewById(R.id.car_num_value);
        car_people_name_value = (TextView) findViewById(R.id.car_people_name_value);
        car_people_phone_value = (TextView) findViewById(R.id.car_people_phone_value);
        cars_name_value = (TextView) findViewById(R.id.cars_name_value);
    }

    private String busNum;
    private String busCompany;
    private String driverPhone;
    private String driverName;

    /**
     * Each value comes from the extras bundle by key. A key the caller did not put returns null
     * from getString, and setText shows null as empty text.
     */
    private void setData() {
        busNum=getIntent().getExtras().getString("busNum");
        busCompany=getIntent().getExtras().getString("busCompany");
        driverPhone=getIntent().getExtras().getString("driverPhone");
        driverName=getIntent().getExtras().getString("driverName");

        car_num_value.setText(busNum);
        car_people_name_value.setText(driverName);
        car_people_phone_value.setText(driverPhone);
        cars_name_value.setText(busCompany);
    }
}
