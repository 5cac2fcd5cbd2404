/*
 * Shows a paged, pull-to-refresh list of records fetched from the server for the manager id stored
 * in the application. onCreate wires the views, configures the PullDownView and requests page 1
 * through setData. Each response either replaces the shared dataList (page 1) or appends to it,
 * then tells MyAdapter to redraw. onRefresh and onMore only move the page counter before calling
 * setData, and the callbacks end the matching refresh or load-more state.
 */
package com.branezo.tourist.ui.guide;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 被投诉列表
 */
public class Activity_guideComplained extends BaseActivity implements PullDownView.OnPullDownListener {

    private ListView listView;
    private PullDownView pullDownView;
    private MyAdapter adapter;
    private View footView;
    private TextView footText;
    /**
     * page is the 1-based page number sent with each request, and rows is the page size; both are
     * sent as strings.
     */
    private int page,rows;
    /**
     * Read once in init from MyApplication and sent with every request, so a manager change is
     * only picked up when the activity is recreated.
     */
    private String managerId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initPullToRefresh because it assigns pullDownView, and setData
        // comes last so the first request has page and rows set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_receive);
        init();
        initPullToRefresh();
        setData();
    }

    private void initPullToRefresh() {
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
        // The footer starts hidden so loading more is not offered until a response shows that rows
        // remain on the server.
        pullDownView.setHideFooter();
        pullDownView.setShowHeader();
    }
    private void init() {
        page = 1;
        rows = 10;
        managerId = ((MyApplication) getApplication()).getManagerId();
        pullDownView = (PullDownView) findViewById(R.id.now_pullDownView);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("冒用身份历史记录");

        listView = pullDownView.getListView();
        // The footer is added before setAdapter, because ListView on older platform versions
        // rejects footers added after an adapter is set.
        footView = LayoutInflater.from(this).inflate(R.layout.list_foot_layout, null);
        listView.addFooterView(footView);
        footText = (TextView) footView.findViewById(R.id.list_foot_title);
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Shared by the network callback, which fills it, and MyAdapter, which reads it directly for
     * its count and rows.
     */
    ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

    public void setData() {
        WebserviceImpl webservice = new WebserviceImpl();
        // The listener runs once per request; on success it parses the JSON body, and on failure
        // it only resets the pull state.
        webservice.reportList(managerId,page+"",rows+"", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                // Page 1 comes from the first load or a pull-down refresh, so the old rows are
                // dropped; later pages are appended.
                if(page==1){
                    dataList.clear();
                }
                JSONObject jo = JSONObject.parseObject(result);
                JSONArray array=JSONArray.parseArray(jo.getString("list"));
                // The null check covers a response without a "list" field, which then adds no rows
                // instead of throwing.
                for(int i=0;array!=null&&i<array.size();i++){
                    JSONObject object=JSONObject.parseObject(array.get(i).toString());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("itemName",object.getString("itemName"));
                    map.put("itemId",object.getString("itemId"));
                    map.put("days",object.getString("days"));
                    map.put("itemDate",object.getString("itemDate"));
                    map.put("reportDate",object.getString("reportDate"));
                    map.put("state",object.getString("state"));
                    dataList.add(map);
                }
                adapter.notifyDataSetChanged();

                // getIntValue yields 0 when "total" is missing, which hides the footer. With total
                // 23 and rows 10, after page 2 the list holds 20, so the footer shows; after page
                // 3 it holds 23 and hides.
                if (jo.getIntValue("total") <= dataList.size()) {
                    pullDownView.setHideFooter();
                } else {
                    pullDownView.setShowFooter();
                }
                // Page 1 ends the header refresh, and any later page ends the load-more state.
                if (page == 1) {
                    pullDownView.RefreshComplete();
                } else {
                    pullDownView.notifyDidMore();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (page == 1) {
                   pullDownView.RefreshComplete();
                } else {
                    pullDownView.notifyDidMore();
                    // Undoes the increment made in onMore, so the next load-more asks for the same
                    // page again.
                    page--;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        setData();
    }

    @Override
    public void onMore() {
        page++;
        setData();
    }


    /**
     * Adapts dataList to rows of activity_guidecomplained; the row count is always the current
     * list size.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_guidecomplained, null);
                holder.point = (ImageView) convertView.findViewById(R.id.enforce_msg_complaint_item_point);
                holder.time = (TextView) convertView.findViewById(R.id.enforce_msg_complaint_item_time);
                holder.content = (TextView) convertView.findViewById(R.id.enforce_msg_complaint_item_content);
                holder.name = (TextView) convertView.findViewById(R.id.enforce_msg_complaint_item_name);
                holder.id = (TextView) convertView.findViewById(R.id.enforce_msg_complaint_item_id);
                holder.phone = (TextView) convertView.findViewById(R.id.enforce_msg_complaint_item_phone);
                holder.team = (TextView) convertView.findViewById(R.id.enforce_msg_complaint_item_team);
                holder.line = convertView.findViewById(R.id.enforce_msg_complaint_item_line);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder itemHolder = holder;
            Handler handler = new Handler();
            // Runs after a 100 ms delay because the row's ll has no measured height while getView
            // is still running; the delay lets layout happen before line is stretched to match it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemHolder.line.getLayoutParams();
                    params.height = itemHolder.ll.getHeight();
                    itemHolder.line.setLayoutParams(params);
                    LogUtil.i("height" + itemHolder.ll.getHeight());
                }
            }, 100);

            // The row's content, id, phone and team views show itemName, itemId, itemDate and
            // reportDate.
            holder.content.setText(dataList.get(position).get("itemName"));
            holder.id.setText(dataList.get(position).get("itemId"));
            holder.phone.setText(dataList.get(position).get("itemDate"));
            holder.team.setText(dataList.get(position).get("reportDate"));

            return convertView;
        }

        class ViewHolder {
            ImageView point;
            TextView time;
            TextView content, name, id, phone, team;
            View line;
            LinearLayout ll;
        }

    }
}
