/*
 * Shows a paged, pull-to-refresh list of sign-in records for the current manager, each with a
 * time, coordinates, a name, an address and an optional photo. onCreateView binds the views, wires
 * the pull listener and asks for page 1 through setData. onRefresh resets page to 1, onMore
 * advances it, and a tap on the no-data panel repeats the current request. Each reply fills the
 * shared dataList, which MyAdapter reads by position. The reply handler reads the page field as it
 * stands when the reply arrives.
 */
package com.branezo.tourist.ui.enforce.fragment.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FragmentSignEnforce extends BaseFragment implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private View view;
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    private MyAdapter adapter;
    private TextView num;
    private String managerId;

    /**
     * One map per record with the keys time, lawAddress, name, location and img; the page 1 reply
     * replaces the contents, and later pages append.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    /**
     * 1-based page number sent to the server; onMore raises it, onRefresh resets it, and onError
     * steps a failed later page back.
     */
    private int page;
    /**
     * Page size, set to 10 in init and sent with every request.
     */
    private int rows;

    private ViewAnimator viewAnimator;
    private RelativeLayout relativelayout_nodata;
    private TextView enforce_msg_num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_enforec_msg_warn_layout, container, false);
        // init must run first, because initPullToRefresh and setData use pullDownView,
        // viewAnimator and managerId, which it sets.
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
        enforce_msg_num = (TextView) view.findViewById(R.id.enforce_msg_num);
        num = (TextView) view.findViewById(R.id.enforce_msg_num);
        pullDownView = (PullDownView) view.findViewById(R.id.enforce_msg_refresh);
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        refreshListView.setOnItemClickListener(this);
        adapter = new MyAdapter(getActivity());
        refreshListView.setAdapter(adapter);
    }

    /**
     * Shows child 0 of the animator, then requests the current page with rows items; the reply is
     * applied later in the listener.
     */
    public void setData() {
        viewAnimator.setDisplayedChild(0);
        WebserviceImpl webserviceImpl = new WebserviceImpl();
        webserviceImpl.signMessage(managerId, page + "", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("签到----》" + result);
                // The list is cleared only when the page 1 reply arrives, so the old rows stay on
                // screen until then.
                if (page == 1) {
                    dataList.clear();
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("list"));
                if (Utils.isnotNull(jsonArray) && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject json = JSONObject.parseObject(jsonArray.get(i).toString());
                        HashMap<String, String> signMap = new HashMap<String, String>();
                        signMap.put("time", json.getString("signDate"));
                        // The lawAddress key holds longitude and latitude on two lines, and the
                        // server's lawAddress goes under location; getView uses this same mapping.
                        signMap.put("lawAddress", json.getString("longitude") + "\n" + json.getString("latitude"));
                        signMap.put("name", json.getString("name"));
                        signMap.put("location", json.getString("lawAddress"));
                        signMap.put("img", json.getString("image"));
                        dataList.add(signMap);
                    }
                    // The count label is only updated when the reply has rows.
                    enforce_msg_num.setText("签到记录:" + jsonObject.getString("total") + "条");
                    //数据全部加载完毕，则不显示更多，否则显示更多
                    adapter.notifyDataSetChanged();
                    // Example: total 25 with 10 rows per page gives 10 and then 20 rows after
                    // pages 1 and 2, so the footer stays; page 3 brings 25, and 25 <= 25 hides it.
                    if (Integer.valueOf(jsonObject.getString("total")) <= dataList.size()) {
                        pullDownView.setHideFooter();
                    } else {
                        pullDownView.setShowFooter();
                    }
                    // Page 1 comes from the first load or from onRefresh, so the refresh state is
                    // closed; any later page came from onMore.
                    if (page == 1) {
                        pullDownView.RefreshComplete();
                    } else
                        pullDownView.notifyDidMore();
                } else {
                    // An empty or missing list is handed to setNoDataChangeUI with the current
                    // page; for page 1, dataList has already been cleared.
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (page == 1) {
                    pullDownView.RefreshComplete();
                } else
                    pullDownView.notifyDidMore();
                // Undoes onMore's increment so that the same page is asked for again: if page 3
                // fails, page drops to 2 and the next onMore requests 3.
                if (page > 1)
                    page--;
            }
        });

    }

    private void initPullToRefresh() {
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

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
                view = LayoutInflater.from(context).inflate(R.layout.fragment_sign_enforce, null);
                holder.time = (TextView) view.findViewById(R.id.enforce_item_system);
                holder.address = (TextView) view.findViewById(R.id.enforce_item_address);
                holder.location = (TextView) view.findViewById(R.id.enforce_item_people);
                holder.name = (TextView) view.findViewById(R.id.enforce_item_way);
                holder.img = (ImageView) view.findViewById(R.id.enforce_item_img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Both branches set the visibility, because a recycled row may still show the previous
            // row's image.
            if (Utils.isnotNull(dataList.get(position).get("img"))) {
                holder.img.setVisibility(View.VISIBLE);
                // The image is cached in memory and on disk, and fail_icon is shown while loading,
                // on failure and for an empty URI.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.mipmap.fail_icon)
                        .showImageForEmptyUri(R.mipmap.fail_icon)
                        .showImageOnLoading(R.mipmap.fail_icon)//设置图片在下载期间显示的图片
                        .cacheInMemory(true)
                        .cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(dataList.get(position).get("img"), holder.img, options);

                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> imgList = new ArrayList<String>();
                        // Opens PictureActivity with a one-item list holding this row's image URL,
                        // plus the row position; position is final so the listener keeps the row
                        // it was bound to.
                        imgList.add(dataList.get(position).get("img"));

                        Intent intent = new Intent(getActivity(), PictureActivity.class);
                        intent.putExtra("position", position);
                        intent.putStringArrayListExtra("imgList", imgList);
                        getActivity().startActivity(intent);
                    }
                });
            } else {
                holder.img.setVisibility(View.GONE);
            }

            holder.time.setText(dataList.get(position).get("time"));
            holder.location.setText(dataList.get(position).get("lawAddress"));
            holder.name.setText(dataList.get(position).get("name"));
            holder.address.setText(dataList.get(position).get("location"));
            return view;
        }

        class ViewHolder {
            TextView time;
            TextView address;
            TextView location;
            TextView name;
            ImageView img;
        }
    }

    @Override
    public void onMore() {
        // Advances to the next page before requesting it; onError rolls this back if the request
        // fails.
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
}
