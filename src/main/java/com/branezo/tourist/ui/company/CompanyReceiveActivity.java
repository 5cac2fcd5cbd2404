/*
 * Shows a paged list of items fetched with businessItemList for the application's manager id and
 * type, with pull-to-refresh and load-more, and opens the route detail screen when a row is
 * tapped. onCreate binds the views in init, configures the pull view, then loads page 1 through
 * setData. onRefresh resets page to 1 and onMore increments it before calling setData again. The
 * shared page field decides whether a response replaces or extends data and whether the pull view
 * finishes a refresh or a load-more. MyAdapter draws straight from data and colours warned rows
 * red.
 */
package com.branezo.tourist.ui.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;

import java.util.ArrayList;

import okhttp3.Call;

public class CompanyReceiveActivity extends BaseActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private PullDownView pullDownView;
    private ListView listView;
    private TextView footText;
    private View footView;
    /**
     * Shared between the setData callback and MyAdapter. It is cleared only when a page-1 response
     * arrives, so load-more pages accumulate here in arrival order.
     */
    ArrayList<ModerInfo> data = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * One-based page number sent with each request; rows is the page size, set to 10 in init.
     */
    private int page;
    private int rows;

    private String managerId;
    private String type;

    private RelativeLayout relativelayout_nodata;
    private ViewAnimator viewAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_receive);

        this.init();

        initPullToRefresh();

        this.setData();
    }

    private void initPullToRefresh() {
        // Footer starts hidden and is shown by setData only after a response reports more rows in
        // total than are loaded.
        pullDownView.enableAutoFetchMore(true, 2);
        // 设置监听器
        pullDownView.setOnPullDownListener(this);
        pullDownView.setHideFooter();
        pullDownView.setShowHeader();
    }

    private void init() {
        page = 1;
        rows = 10;

        // Child 0 is shown whenever a response has rows; child 1 is shown when a page-1 request
        // fails.
        viewAnimator = ((ViewAnimator) this.findViewById(R.id.ViewAnimator));
        relativelayout_nodata = (RelativeLayout) findViewById(R.id.relativelayout_nodata);
        // Tapping the no-data view retries setData with the current page value.
        relativelayout_nodata.setOnClickListener(this);

        MyApplication myApplication = (MyApplication) getApplication();
        managerId = myApplication.getManagerId();
        type = myApplication.getType();

        pullDownView = (PullDownView) findViewById(R.id.now_pullDownView);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompanyReceiveActivity.this.exit();
            }
        });

        ((TextView) findViewById(R.id.header_title)).setText("接待团队、人次、天数");

        listView = pullDownView.getListView();

        footView = LayoutInflater.from(this).inflate(R.layout.list_foot_layout, null);
        // The footer is added as not selectable, so tapping it does not reach onItemClick.
        listView.addFooterView(footView, null, false);

        footText = (TextView) footView.findViewById(R.id.list_foot_title);

        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 通过界面取数据
     */
    public void setData() {
        WebserviceImpl webservice = new WebserviceImpl();
        // The first two arguments are sent empty; page and rows go as strings, e.g. "1" and "10"
        // on the first load.
        webservice.businessItemList("", "", type, managerId, page + "", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("接团人数---->" + result);
                // Clearing inside the callback rather than in onRefresh keeps the old rows visible
                // until the new first page has arrived.
                if (page == 1) {
                    data.clear();
                }

                JSONObject jsonObject = JSONObject.parseObject(result);

                JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("list"));

                if (Utils.isnotNull(jsonArray) && jsonArray.size() > 0) {

                    viewAnimator.setDisplayedChild(0);

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = JSONObject.parseObject(jsonArray.get(i).toString());
                        ModerInfo moderInfo = new ModerInfo();
                        moderInfo.setName(object.getString("name"));
                        moderInfo.setContent(object.getString("remark"));
                        moderInfo.setItemId(object.getString("itemId"));
                        moderInfo.setState(object.getString("state"));
                        moderInfo.setType(object.getString("type"));
                        moderInfo.setStateType(object.getString("status"));
                        // Any abnormal value other than "0" counts as a warning, including a
                        // missing key.
                        moderInfo.setIsWarn(!"0".equals(object.getString("abnormal")));
                        // Reception flag is always false for rows built here.
                        moderInfo.setIsReception(false);
                        moderInfo.setTime(object.getString("date"));
                        data.add(moderInfo);
                    }

                    adapter.notifyDataSetChanged();

                    // Total is compared with everything loaded so far: with total 25, after page 2
                    // data holds 20 rows and the footer is shown; after page 3 it holds 25 and the
                    // footer is hidden.
                    if (Integer.valueOf(jsonObject.getString("total")) <= data.size()) {
                        pullDownView.setHideFooter();
                    } else {
                        pullDownView.setShowFooter();
                    }
                    // Ends whichever gesture started this request, using page to tell a refresh
                    // from a load-more.
                    if (page == 1) {
                        pullDownView.RefreshComplete();
                    } else {
                        pullDownView.notifyDidMore();
                    }
                } else {
                    // An empty or missing list is handed to setNoDataChangeUI together with the
                    // current page, adapter and views.
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                // On a page-1 failure child 1 is shown and the refresh ends. On a later page the
                // counter is stepped back, so if page 3 fails page returns to 2 and the next
                // onMore asks for page 3 again.
                if (page == 1) {
                    viewAnimator.setDisplayedChild(1);
                    pullDownView.RefreshComplete();
                } else {
                    page -= 1;
                    pullDownView.notifyDidMore();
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
        // Increments before the request; the error path in setData undoes this on failure.
        page += 1;
        setData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_nodata:
                setData();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, CompanyRouteDetailActivity.class);
        // The tapped position is reduced by one before indexing data, so position 1 opens data[0].
        intent.putExtra("itemId", data.get(i - 1).getItemId());
        intent.putExtra("type", data.get(i - 1).getType());
        intent.putExtra("source", 1);
        intent.putExtra("isWarn", data.get(i - 1).isWarn());
        // Passes the history state so the detail screen labels the team accordingly.
        intent.putExtra("state", CompanyRouteDetailActivity.ROUTEALREADY);
        goToOtherClass(intent);
    }

    /**
     * Reads the outer activity's data list directly; getItem returns null, so callers must index
     * data themselves.
     */
    public class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row inflates the layout and caches its child views in a ViewHolder tag; a
            // recycled row reuses the cached views.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.route_now_item_layout, null);
                viewHolder.route_item_title = (TextView) view.findViewById(R.id.route_item_title);
                viewHolder.route_item_state = (TextView) view.findViewById(R.id.route_item_state);
                viewHolder.route_item_warn = (ImageView) view.findViewById(R.id.route_item_warn);
                viewHolder.route_item_content = (TextView) view.findViewById(R.id.route_item_content);
                viewHolder.route_item_time = (TextView) view.findViewById(R.id.route_item_time);
                viewHolder.route_item_iv = (ImageView) view.findViewById(R.id.route_item_iv);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.route_item_title.setText(data.get(i).getName());
            viewHolder.route_item_state.setText(data.get(i).getState());

            // Both branches set every styled property, since a recycled row otherwise keeps the
            // previous row's colours and warn icon.
            if (!data.get(i).isWarn()) {
                viewHolder.route_item_state.setTextColor(context.getResources().getColor(R.color.dodgerblue));
                viewHolder.route_item_state.setBackgroundResource(R.drawable.state_text_rblue_bg);
                viewHolder.route_item_iv.setBackgroundResource(R.mipmap.route_item_blue);
                viewHolder.route_item_warn.setVisibility(View.GONE);
                viewHolder.route_item_title.setTextColor(context.getResources().getColor(R.color.darkgrey));
            } else {
                viewHolder.route_item_state.setTextColor(context.getResources().getColor(R.color.lightRed));
                viewHolder.route_item_state.setBackgroundResource(R.drawable.state_text_red_bg);
                viewHolder.route_item_iv.setBackgroundResource(R.mipmap.route_item_red);
                viewHolder.route_item_warn.setVisibility(View.VISIBLE);
                viewHolder.route_item_title.setTextColor(context.getResources().getColor(R.color.lightRed));
            }

            viewHolder.route_item_content.setText(data.get(i).getContent());
            // Concatenating with an empty string turns the time value into a String before
            // setText.
            viewHolder.route_item_time.setText(data.get(i).getTime() + "");
            return view;
        }

        class ViewHolder {
            TextView route_item_title;
            TextView route_item_state;
            ImageView route_item_warn;
            TextView route_item_content;
            ImageView route_item_iv;
            TextView route_item_time;

        }
    }


}
