/*
 * Lets the manager choose between all statistics and a date range, then broadcasts the choice.
 * onCreate registers with EventBus, builds the view and calls reSet to preload the range held in
 * ManagerMainActivity's static fields; onDestroy unregisters. Tapping the date row opens
 * CaldroidActivity for a result that fills startDate and endDate, while the radio group either
 * clears the dates or makes the row clickable again. Confirming sets result code 2 with both dates
 * and posts a BaseBean tagged "setdata" before finishing.
 */
package com.branezo.tourist.ui.manager.fragment.statistical.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.base.BaseBean;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.ui.manager.choose.calendar.CaldroidActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.dialog.ShowToast;

import org.simple.eventbus.EventBus;

/** 统计设置
 */
public class SetupStatisticsActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageView set_data_return_back;
    private RadioGroup radioGroup;
    private Intent intent;
    private RadioButton setting_rbtn_choose, setting_rbtn_all;
    private RadioGroup setting_radiogroup;
    private LinearLayout setting_time_ll;
    private TextView setting_time_of_arrival;
    private TextView setting_time_leave;
    private Button setting_btn_sure, setting_btn_cancel;
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult.
     */
    public static final int SETTINGTIME = 2;
    private String startDate = "";
    private String endDate = "";
    /**
     * Set by onCheckedChanged: 0 for a chosen range, 1 for all data.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the layout is set and is balanced by the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_setup_statistics);
        initView();
        // reSet must follow initView because it writes to the radio button and text views that
        // initView looks up.
        reSet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void initView() {
        set_data_return_back = (ImageView) findViewById(R.id.set_data_return_back);
        set_data_return_back.setOnClickListener(this);
        setting_btn_cancel = (Button) findViewById(R.id.setting_btn_cancel);
        setting_btn_cancel.setOnClickListener(this);
        setting_btn_sure = (Button) findViewById(R.id.setting_btn_sure);
        setting_btn_sure.setOnClickListener(this);
        setting_time_of_arrival = (TextView) findViewById(R.id.setting_time_of_arrival);
        setting_time_leave = (TextView) findViewById(R.id.setting_time_leave);
        setting_time_ll = (LinearLayout) findViewById(R.id.setting_time_ll);
        setting_time_ll.setOnClickListener(this);
        setting_rbtn_choose = (RadioButton) findViewById(R.id.setting_rbtn_choose);
        setting_rbtn_all = (RadioButton) findViewById(R.id.setting_rbtn_all);
        setting_radiogroup = (RadioGroup) findViewById(R.id.setting_radiogroup);
        setting_radiogroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_data_return_back:
                finish();
                break;
            case R.id.setting_time_ll:
                intent = new Intent(this, CaldroidActivity.class);
                startActivityForResult(intent, SETTINGTIME);
                break;
            case R.id.setting_btn_sure:
                // setResult runs before either branch, so even when the toast path keeps the
                // screen open, result code 2 with the current dates is already set.
                intent = new Intent();
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                setResult(2, intent);
                // With "all" checked the event is posted without checking the dates; selecting
                // that button clears both dates, so they are then empty. If neither button is
                // checked, nothing is posted and the screen stays open.
                if (setting_rbtn_all.isChecked()) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setIndex(1);
                    baseBean.setStartDate(startDate);
                    baseBean.setEndDate(endDate);
                    EventBus.getDefault().post(baseBean, "setdata");
                    finish();
                } else if (setting_rbtn_choose.isChecked()) {
                    // One usable date is enough to post and finish; only when both fail
                    // Utils.isnotNull does the toast appear and the screen stay open.
                    if (Utils.isnotNull(startDate) || Utils.isnotNull(endDate)) {
                        BaseBean baseBean = new BaseBean();
                        baseBean.setIndex(1);
                        baseBean.setStartDate(startDate);
                        baseBean.setEndDate(endDate);
                        EventBus.getDefault().post(baseBean, "setdata");
                        finish();
                    } else {
                        ShowToast.showText(SetupStatisticsActivity.this, "请选择固定年份数据");
                    }

                }
                break;
            case R.id.setting_btn_cancel:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result from the calendar that carries code 552140 is taken; any other result,
        // such as a cancelled calendar, leaves the dates and labels unchanged.
        if (requestCode == SETTINGTIME && resultCode == 552140) {
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            LogUtil.e(startDate + "---" + endDate);
            setting_time_of_arrival.setText(startDate);
            setting_time_leave.setText(endDate);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtil.e("checkedId----->" + checkedId);
        switch (checkedId) {
            case R.id.setting_rbtn_choose:
                type = 0;
                // Only makes the date row clickable again; the stored dates are left as they are.
                setting_time_ll.setClickable(true);
                break;
            case R.id.setting_rbtn_all:
                type = 1;
                // Clearing both dates here means a later confirm under "all" sends an empty range,
                // and the labels fall back to placeholder text.
                startDate = "";
                endDate = "";
                setting_time_of_arrival.setText("起始日期");
                setting_time_leave.setText("结束日期");
                // Turning off clicks keeps the calendar from opening while "all" is selected.
                setting_time_ll.setClickable(false);
                //操作全部数据
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onActivityResult, so if neither date passes Utils.isnotNull, for
        // example after leaving the calendar without a pick, the labels return to placeholders.
        if (!Utils.isnotNull(startDate) && !Utils.isnotNull(endDate)) {
            setting_time_of_arrival.setText("起始日期");
            setting_time_leave.setText("结束日期");
        }
    }

    //之前没点击确定按钮的时候不走
    public void reSet() {
        // Seeds the dates from ManagerMainActivity's static fields; the "choose" button is checked
        // and the labels are filled only when both dates pass Utils.isnotNull.
        startDate = ManagerMainActivity.startDate;
        endDate = ManagerMainActivity.endDate;
        if (Utils.isnotNull(startDate) && Utils.isnotNull(endDate)) {
            setting_rbtn_choose.setChecked(true);
            setting_time_of_arrival.setText(startDate);
            setting_time_leave.setText(endDate);
        }
    }
}
