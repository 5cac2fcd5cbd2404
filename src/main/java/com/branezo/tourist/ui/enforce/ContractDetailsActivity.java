/*
 * Loads one electronic contract by its "id" extra through the "contract.detail" request. It shows
 * each field the response contains as a "title：value" text row, in FIELDS order. The hint view
 * shows any error or empty message, and it is hidden only when data is rendered.
 */
package com.branezo.tourist.ui.enforce;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 电子合同详情
 */
public class ContractDetailsActivity extends BaseActivity {
    /** 回复中的字段及其标题；回复里没有的字段不显示 */
    private static final String[][] FIELDS = {
            {"name", "合同名称"},
            {"contractNo", "合同编号"},
            {"itemName", "团队名称"},
            {"travelName", "组团社"},
            {"touristDelegate", "旅游者代表"},
            {"travelSignDelegate", "旅行社代表"},
            {"sealTime", "合同签章时间"},
            {"departureDate", "出发日期"},
            {"returnDate", "返回日期"},
            {"days", "行程天数"},
            {"peoples", "旅游者人数"},
            {"price", "合同金额"},
            {"remark", "备注"},
    };

    /**
     * Rows are appended here one per present field; nothing removes them, so setData is meant to
     * run once per screen.
     */
    private LinearLayout container;
    private TextView hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_details);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("合同详情");
        container = (LinearLayout) findViewById(R.id.contract_details_ll);
        hint = (TextView) findViewById(R.id.contract_details_hint);
        setData(getIntent().getStringExtra("id"));
    }

    private void setData(String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "contract.detail");
        // A missing id is sent as an empty string rather than dropped from the request.
        params.put("id", id == null ? "" : id);
        new WebService(new WebService.HttpResponseListener() {
            @Override
            public void onResult(String response) {
                LogUtil.e("合同详情--->" + response);
                try {
                    // Parse or rendering exceptions replace the hint with a parse-error message; a
                    // request failure shows a different message in onError.
                    showData(JSONObject.parseObject(response));
                } catch (Exception e) {
                    hint.setText("数据解析错误");
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                hint.setText("请求错误！");
            }
        }).post(WebService.webserviceContract, params);
    }

    private void showData(JSONObject json) {
        // A null body or status "error" shows the server's msg when present, otherwise a no-data
        // message.
        if (json == null || "error".equals(json.getString("status"))) {
            hint.setText(json == null || json.getString("msg") == null ? "暂无数据" : json.getString("msg"));
            return;
        }
        hint.setVisibility(View.GONE);
        // 8dp is converted to pixels once for the top and bottom padding of every row.
        int pad = Utils.dip2px(8, this);
        for (String[] field : FIELDS) {
            // getString also turns numbers such as days or price into text. Only a null value,
            // meaning an absent key, skips the row; an empty string still gets a row.
            String value = json.getString(field[0]);
            if (value == null) {
                continue;
            }
            TextView row = new TextView(this);
            row.setPadding(0, pad, 0, pad);
            row.setTextColor(getResources().getColor(R.color.black));
            row.setText(field[1] + "：" + value);
            container.addView(row);
        }
    }
}
