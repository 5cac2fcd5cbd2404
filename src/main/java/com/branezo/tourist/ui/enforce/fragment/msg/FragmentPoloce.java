/*
 * Lists guide report records for the logged-in manager in pages of ten, with pull-down refresh and
 * automatic loading of further pages. The call order in onCreateView matters: init sets page, rows
 * and the views, initPullToRefresh hooks this fragment to the PullDownView, and only then does
 * setData send the first request. page ties the parts together: onRefresh sets it to 1, onMore
 * increments it, a failed later page decrements it, and setData checks it to choose between
 * clearing and appending and between RefreshComplete and notifyDidMore. Each map in dataList holds
 * one report's time, remark, strokeNumber, tripDate, days and itemName.
 */
package com.branezo.tourist.ui.enforce.fragment.msg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 检查信息 里面的 导游举报信息
 */
public class FragmentPoloce extends BaseFragment implements AdapterView.OnItemClickListener, PullDownView.OnPullDownListener, View.OnClickListener {
    private View view;
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    private MyAdapter adapter;
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
    private TextView enforce_num;
    private String managerId;
    /**
     * One-based page number sent with every request; onMore raises it and onRefresh sets it back
     * to 1.
     */
    private int page;
    /**
     * Rows per page, fixed at 10 in init and sent with every request.
     */
    private int rows;
    private ViewAnimator viewAnimator;
    private RelativeLayout relativelayout_nodata;//没数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The soft keyboard starts hidden, and the window pans instead of resizing when it
        // appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        view = inflater.inflate(R.layout.frame_enforce_enforce_layout, container, false);
        init();
        initPullToRefresh();
        setData();
        return view;
    }

    private void init() {
        page = 1;
        rows = 10;
        viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
        relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);//没有数据view
        // A tap on the no-data view runs setData again through onClick.
        relativelayout_nodata.setOnClickListener(this);
        managerId = ((MyApplication) getActivity().getApplication()).getManagerId();
        pullDownView = (PullDownView) view.findViewById(R.id.enforce_refresh);
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        enforce_num = (TextView) view.findViewById(R.id.enforce_num);
        refreshListView.setOnItemClickListener(this);
        adapter = new MyAdapter(getActivity());
        refreshListView.setAdapter(adapter);
    }

    private void initPullToRefresh() {
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);//刷新加载设置pull监听
    }

    public void setData() {
        // Every request, including a retry from the no-data view, first sets the ViewAnimator to
        // its first child.
        viewAnimator.setDisplayedChild(0);
        /**
         * 请求数据的方法
         * */
        WebserviceImpl webservice = new WebserviceImpl();
        // page and rows are sent as decimal strings, e.g. "3" and "10" for the third page.
        webservice.guideComplainMessage(managerId, "", page + "", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                if (page == 1) {
                    //第一页时清空，保证下拉刷新后不会有重复数据
                    dataList.clear();
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                // The header shows the server total, not the number of rows loaded so far.
                enforce_num.setText("导游举报记录:" + jsonObject.getString("total") + "条");
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                // When the list is null or empty, setNoDataChangeUI gets the current page and the
                // footer and completion calls below are skipped.
                if (Utils.isnotNull(array) && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = JSONObject.parseObject(array.get(i).toString());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("time", object.getString("time"));
                        map.put("remark", object.getString("remark"));
                        map.put("strokeNumber", object.getString("strokeNumber"));
                        map.put("tripDate", object.getString("tripDate"));
                        map.put("days", object.getString("days"));
                        map.put("itemName", object.getString("itemName"));
                        dataList.add(map);
                    }
                    adapter.notifyDataSetChanged();
                    // The footer stays visible while the server total exceeds the loaded rows;
                    // with a total of 12 it shows after page 1 (10 rows) and hides once page 2
                    // adds the last 2.
                    if (Integer.valueOf(jsonObject.getString("total")) <= dataList.size()) {
                        pullDownView.setHideFooter();
                    } else {
                        pullDownView.setShowFooter();
                    }
                    // A page 1 answer finishes a refresh and any later page finishes a load-more,
                    // matching onRefresh and onMore.
                    if (page == 1) {
                        pullDownView.RefreshComplete();
                    } else {
                        pullDownView.notifyDidMore();
                    }
                } else {
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                /**
                 * 停止加载的方法合集
                 * */
                if (page == 1) {
                    pullDownView.RefreshComplete();
                } else {
                    pullDownView.notifyDidMore();
                    // Stepping page back makes the next onMore ask for the failed page again; a
                    // failed page 2 returns page to 1, and the next onMore requests 2.
                    page--;
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Adapter over the outer dataList, one row per guide report, read by position in getView.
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // This row layout uses the same view ids as the complaint item, so the ViewHolder
                // fields are looked up by those ids.
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_guide_police, null);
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
            // Only the first row gets the yellow point; all other positions are set to gray, which
            // also resets a recycled row that showed yellow.
            if (position == 0) {
                holder.point.setImageResource(R.mipmap.point_yellow);
            } else {
                holder.point.setImageResource(R.mipmap.point_gray);
            }
            //内部类引用的变量必须为final
            final ViewHolder itemHolder = holder;
            //延时100，确保view已生成
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The ll height is read after the delay because it is 0 before layout; the
                    // line view is then given that height.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemHolder.line.getLayoutParams();
                    params.height = itemHolder.ll.getHeight();
                    itemHolder.line.setLayoutParams(params);
                    LogUtil.i("height" + itemHolder.ll.getHeight());
                }
            }, 100);
            holder.time.setText(dataList.get(position).get("time"));//举报时间
            holder.content.setText(dataList.get(position).get("remark"));//举报内容
            holder.name.setText(dataList.get(position).get("itemName"));//项目名称（项目名)
            holder.id.setText(dataList.get(position).get("strokeNumber"));//行程号
            // With days "3" this text ends in 共3天 after the trip date.
            holder.phone.setText(dataList.get(position).get("tripDate")+"共"+dataList.get(position).get("days")+"天");// 行程时间+"共"+行程天数+"天"

            return convertView;
        }

        class ViewHolder {
            ImageView point;
            TextView time;
            TextView content;
            TextView name;
            TextView id;
            TextView phone;
            TextView team;
            View line;
            LinearLayout ll;
        }
    }

    @Override
    public void onMore() {
        page++;
        setData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_nodata:
                setData();
                break;

            default:
                break;
        }
    }
}
