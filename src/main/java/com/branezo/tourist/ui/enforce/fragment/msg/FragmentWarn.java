/*
 * Shows a paged, pull-to-refresh timeline of the records returned by alarmMessage for the current
 * manager, each with an item name, a place name and separate arrival and leave sign-in panels with
 * photos. onCreateView binds the views and asks for page 1 through setData. onRefresh resets page
 * to 1, onMore advances it, and a tap on the no-data panel repeats the current request. Each reply
 * is flattened into string maps in the shared dataList, which MyAdapter reads by position. getView
 * marks the first row with a yellow point and shows each sign-in panel only for a state that is
 * set and not 0. After a short delay it also stretches the timeline line to the row's height.
 */
package com.branezo.tourist.ui.enforce.fragment.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FragmentWarn extends BaseFragment implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private View view;
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    private MyAdapter adapter;
    private TextView num;
    private String managerId;

    /**
     * One map per record with the keys name, itemName, arriveDate, arriveState, arriveImg,
     * leaveDate, leaveState and leaveImg; the page 1 reply replaces the contents, and later pages
     * append.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    /**
     * 1-based page number; onMore raises it, onRefresh resets it, and onError steps a failed later
     * page back.
     */
    private int page;
    /**
     * Page size, set to 10 in init and sent with every request.
     */
    private int rows;

    private ViewAnimator viewAnimator;
    private RelativeLayout relativelayout_nodata;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_enforec_msg_warn_layout, container, false);
        // init must run first, because initPullToRefresh and setData use the views and the
        // managerId that it sets.
        init();
        initPullToRefresh();
        setData();
        return view;
    }

    private void init() {
        page = 1;
        rows = 10;

        viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
        relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);

        // managerId is read once here, so every request made from this view uses the same manager.
        managerId = ((MyApplication) getActivity().getApplication()).getManagerId();
        num = (TextView) view.findViewById(R.id.enforce_msg_num);
        pullDownView = (PullDownView) view.findViewById(R.id.enforce_msg_refresh);
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        refreshListView.setOnItemClickListener(this);
        adapter = new MyAdapter(getActivity());
        refreshListView.setAdapter(adapter);
    }

    private void initPullToRefresh() {
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
    }

    /**
     * Shows child 0 of the animator, then asks alarmMessage for the current page; the listener
     * handles the reply later and reads page as it stands then.
     */
    public void setData() {
        viewAnimator.setDisplayedChild(0);
        WebserviceImpl webserviceImpl = new WebserviceImpl();
        webserviceImpl.alarmMessage(managerId, "", page + "", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                // The list is cleared only when the page 1 reply arrives, so the old rows stay
                // visible until then.
                if (page == 1) {
                    dataList.clear();
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                // Unlike the list, the count label is set on every reply, including one with no
                // rows.
                num.setText("告警记录:" + jsonObject.getString("total") + "条");
                JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("list"));
                if (Utils.isnotNull(jsonArray) && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject json = JSONObject.parseObject(jsonArray.get(i).toString());
                        HashMap<String, String> signMap = new HashMap<String, String>();
                        signMap.put("name", json.getString("name"));
                        signMap.put("itemName", json.getString("itemName"));
                        signMap.put("arriveDate", json.getString("arriveDate"));
                        signMap.put("arriveState", json.getString("arriveState"));
                        // A missing image is stored as an empty string, so the map never holds
                        // null for the images, and ImageLoader shows its empty-URI image.
                        signMap.put("arriveImg", json.getString("arriveImg") == null ? "" : json.getString("arriveImg"));
                        signMap.put("leaveDate", json.getString("leaveDate"));
                        signMap.put("leaveState", json.getString("leaveState"));
                        signMap.put("leaveImg", json.getString("leaveImg") == null ? "" : json.getString("leaveImg"));
                        dataList.add(signMap);
                    }
                    //数据全部加载完毕，则不显示更多，否则显示更多
                    adapter.notifyDataSetChanged();
                    // Example: total 12 with 10 rows per page leaves 10 < 12 after page 1, so the
                    // footer shows; page 2 brings the count to 12 and hides it.
                    if (Integer.valueOf(jsonObject.getString("total")) <= dataList.size()) {
                        pullDownView.setHideFooter();
                    } else {
                        pullDownView.setShowFooter();
                    }
                    // Page 1 comes from the first load or from onRefresh, so the refresh is
                    // closed; any later page came from onMore.
                    if (page == 1)
                        pullDownView.RefreshComplete();
                    else
                        pullDownView.notifyDidMore();
                } else {
                    // An empty or missing list is handed to setNoDataChangeUI with the current
                    // page; for page 1, dataList has already been cleared.
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (page == 1)
                    pullDownView.RefreshComplete();
                else
                    pullDownView.notifyDidMore();
                // Undoes onMore's increment: if page 2 fails, page returns to 1 and the next
                // onMore asks for 2 again.
                if (page > 1)
                    page--;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onMore() {
        // Advances to the next page before requesting it; onError rolls this back on failure.
        page++;
        setData();
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1, so the reply clears dataList before it adds rows.
        page = 1;
        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_nodata:
                // Retries the request with the page value unchanged.
                setData();
                break;
        }
    }

    /**
     * Adapter over the outer dataList; the count follows the list size, and getView reads each
     * row's map by position.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Inflates and looks up the child views only for a new row; a recycled view carries
            // its ViewHolder in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.frame_enforce_msg_warn_item_layou, null);
                holder.ll = (LinearLayout) view.findViewById(R.id.ll);
                holder.line = view.findViewById(R.id.enforce_item_line);
                holder.point = (ImageView) view.findViewById(R.id.enforce_item_point);
                holder.time = (TextView) view.findViewById(R.id.enforce_msg_warn_item_time);
                holder.address = (TextView) view.findViewById(R.id.enforce_msg_warn_item_address);
                holder.state = (TextView) view.findViewById(R.id.enforce_msg_warn_item_state);
                holder.state_leave = (TextView) view.findViewById(R.id.enforce_msg_warn_item_state_leave);
                holder.arrive_ll = (LinearLayout) view.findViewById(R.id.enforce_msg_warn_item_arrive_ll);
                holder.arrive_sign = (TextView) view.findViewById(R.id.enforce_msg_warn_item_arrive_sign);
                holder.arrive_iv = (RoundedImageView) view.findViewById(R.id.enforce_msg_warn_item_arrive_iv);
                holder.leave_ll = (LinearLayout) view.findViewById(R.id.enforce_msg_warn_item_leave_ll);
                holder.leave_sign = (TextView) view.findViewById(R.id.enforce_msg_warn_item_leave_sign);
                holder.leave_iv = (RoundedImageView) view.findViewById(R.id.enforce_msg_warn_item_leave_iv);
                holder.name = (TextView) view.findViewById(R.id.enforce_msg_warn_item_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Only the first row gets the yellow point; every other row is set to gray explicitly,
            // so a recycled first row loses its yellow.
            if (position == 0) {
                holder.point.setImageResource(R.mipmap.point_yellow);
            } else {
                holder.point.setImageResource(R.mipmap.point_gray);
            }

            // The time column shows the arrival date, the same value that appears in the arrival
            // panel.
            holder.time.setText(dataList.get(position).get("arriveDate"));

            // stretch the timeline line to the item's height once it has been laid out
            final ViewHolder holderCopy = holder;
            // holderCopy is final so that the Runnable can use it; the 100 ms delay lets the row
            // be laid out first, since getHeight returns 0 before layout. Each getView call posts
            // a new Handler and Runnable.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holderCopy.line.getLayoutParams();
                    // Sets the line to the full height of ll, so it spans the whole row whatever
                    // content the row has.
                    params.height = holderCopy.ll.getHeight();
                    holderCopy.line.setLayoutParams(params);
                    LogUtil.i("height" + holderCopy.ll.getHeight());
                }
            }, 100);

            // fail_icon is shown while loading, on failure and for an empty URI; no memory or disk
            // caching is turned on here.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.mipmap.fail_icon)
                    .showImageForEmptyUri(R.mipmap.fail_icon)
                    .showImageOnLoading(R.mipmap.fail_icon)
                    .build();
            // The arrival panel shows only when arriveState is non-null, not empty and not 0, so
            // for example "0" hides it; StringUtils.checkSignState supplies the state label from
            // the raw value.
            if (dataList.get(position).get("arriveState") != null && !dataList.get(position).get("arriveState").equals("0") && !dataList.get(position).get("arriveState").equals("")) {
                holder.arrive_ll.setVisibility(View.VISIBLE);
                holder.state.setText(StringUtils.checkSignState(dataList.get(position).get("arriveState")));
                holder.arrive_sign.setText("抵达签到:" + dataList.get(position).get("arriveDate"));

                ImageLoader.getInstance().displayImage(dataList.get(position).get("arriveImg"), holder.arrive_iv, options);

                // Tapping the photo opens PictureActivity with a one-item list holding this row's
                // arrival image, plus the row position.
                holder.arrive_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> imgList = new ArrayList<String>();
                        imgList.add(dataList.get(position).get("arriveImg"));

                        Intent intent = new Intent(context, PictureActivity.class);
                        intent.putExtra("position", position);
                        intent.putStringArrayListExtra("imgList", imgList);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Hiding the panel in this branch matters for a recycled row that showed it
                // before.
                holder.arrive_ll.setVisibility(View.GONE);
            }
            // The leave panel follows the same rules as the arrival panel, using the leave fields.
            if (dataList.get(position).get("leaveState") != null && !dataList.get(position).get("leaveState").equals("0") && !dataList.get(position).get("leaveState").equals("")) {
                holder.leave_ll.setVisibility(View.VISIBLE);
                holder.state_leave.setText(StringUtils.checkSignState(dataList.get(position).get("leaveState")));
                holder.leave_sign.setText("离开签到" + dataList.get(position).get("leaveDate"));

                ImageLoader.getInstance().displayImage(dataList.get(position).get("leaveImg"), holder.leave_iv, options);

                // Opens PictureActivity with a one-item list holding this row's leave image, plus
                // the row position.
                holder.leave_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> imgList = new ArrayList<String>();
                        imgList.add(dataList.get(position).get("leaveImg"));

                        Intent intent = new Intent(context, PictureActivity.class);
                        intent.putExtra("position", position);
                        intent.putStringArrayListExtra("imgList", imgList);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Hiding the panel here clears the leave panel that a recycled row may still show.
                holder.leave_ll.setVisibility(View.GONE);
            }

            // address shows the record's name and name shows itemName, matching the keys filled in
            // onResult.
            holder.address.setText(dataList.get(position).get("name"));
            holder.name.setText(dataList.get(position).get("itemName"));
            return view;
        }

        /**
         * Holds one inflated row's views; ll and line drive the timeline height, and the arrive_
         * and leave_ fields hold the two sign-in panels.
         */
        class ViewHolder {
            LinearLayout ll;
            View line;
            ImageView point;
            TextView time;
            TextView address;
            TextView state;
            TextView state_leave;
            TextView name;

            LinearLayout arrive_ll;
            TextView arrive_sign;
            RoundedImageView arrive_iv;

            LinearLayout leave_ll;
            TextView leave_sign;
            RoundedImageView leave_iv;
        }
    }
}
