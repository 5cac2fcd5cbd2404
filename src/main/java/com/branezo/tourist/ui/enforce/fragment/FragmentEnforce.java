/*
 * Shows a paged list of enforcement records for the manager id held by the application object, and
 * lets the user search by tour number, scan, or start a new record. setData requests the current
 * page and merges the reply into dataList, which MyAdapter reads directly to draw timeline rows.
 * The paging state is shared by several callbacks: onRefresh and onResume set page to 1, onMore
 * increments it, and a failed request steps it back. isFirst is set false after the tour search
 * opens one detail screen, and onResume sets it true again.
 */
package com.branezo.tourist.ui.enforce.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.Config;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.CaptureActivity;
import com.branezo.tourist.ui.EnforceNewAddActivity;
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.ui.enforce.CodeDetailsActivity;
import com.branezo.tourist.ui.enforce.ScSearchActivity;
import com.branezo.tourist.util.CommonUtils;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.ToastUtils;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.MyGridView;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FragmentEnforce extends BaseFragment implements
        AdapterView.OnItemClickListener, PullDownView.OnPullDownListener, View.OnClickListener {
    private LinearLayout mLinearLayout;
    private EditText main_search_et;
    private TextView mTvSearch;
    private View view;
    private TextView enforce_addnew;
    private PullDownView pullDownView;
    private ScrollOverListView refreshListView;
    private ImageView enforce_main_scan_iv;
    /**
     * 1-based page number sent with each request as a string; a page-1 reply replaces the list and
     * any later page appends to it.
     */
    private int page;
    /**
     * Page size sent with each request, set to 10 in init and never changed.
     */
    private int rows;
    private TextView enforce_num;
    private String managerId;
    /**
     * One map per loaded record with string values under the keys written in setData's onResult;
     * it is cleared only when a page-1 reply arrives, so rows stay on screen while a refresh is in
     * flight.
     */
    ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    private MyAdapter adapter;
    private ViewAnimator viewAnimator;
    private RelativeLayout relativelayout_nodata;
    //防止重复打开详情页
    private boolean isFirst=true;

    /**
     * init must run before initPullToRefresh and setData, because both use pullDownView,
     * viewAnimator, managerId and the adapter that init sets up; the fragment then requests page 1
     * with an empty condition.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //弹出输入法时平移页面，进入时隐藏输入法
        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |  WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        view = inflater.inflate(R.layout.frame_enforce_enforce_layout, container, false);
        init();
        initPullToRefresh();
        setData("");

        return view;
    }

    /**
     * Coming back from any opened screen reloads page 1 and allows the tour search to open a
     * detail screen again.
     */
    @Override
    public void onResume() {
        super.onResume();
        isFirst=true;
        page = 1;
        setData("");
    }

    /**
     * Binds the views, sets the paging defaults and attaches the adapter, then wires the search UI
     * in one of two modes chosen by Config.isSearch.
     */
    private void init() {
        page = 1;
        rows = 10;
        viewAnimator = (ViewAnimator) view.findViewById(R.id.ViewAnimator);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.frame_enforce_ll);
        mLinearLayout.setVisibility(View.VISIBLE);
        //没有数据时显示的图片
        relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);
        main_search_et = (EditText) view.findViewById(R.id.enforce_main_searchz);
        mTvSearch = (TextView) view.findViewById(R.id.enforce_main_searchz_tv);
        // Read once here and reused by every setData request for the life of this view.
        managerId = ((MyApplication) getActivity().getApplication()).getManagerId();
        pullDownView = (PullDownView) view.findViewById(R.id.enforce_refresh);
        refreshListView = (ScrollOverListView) pullDownView.getListView();
        enforce_num = (TextView) view.findViewById(R.id.enforce_num);
        refreshListView.setOnItemClickListener(this);
        adapter = new MyAdapter(getActivity());
        refreshListView.setAdapter(adapter);
        enforce_main_scan_iv = (ImageView) view.findViewById(R.id.fm_enforce_scan_iv);

        enforce_addnew = (TextView) view.findViewById(R.id.enforce_zhifa);
        // The button for adding a new record is shown only when this build flag is set.
        if (Config.ISSHOWNEWENFORCE) {
            enforce_addnew.setVisibility(View.VISIBLE);
        } else {
            enforce_addnew.setVisibility(View.GONE);

        }
        enforce_main_scan_iv.setOnClickListener(this);
        enforce_addnew.setOnClickListener(this);
        // In search mode the editable field is hidden and the text opens ScSearchActivity;
        // otherwise the field searches by tour number when the keyboard's send action or Enter is
        // used.
        if (Config.isSearch) {
            mTvSearch.setVisibility(View.VISIBLE);
            main_search_et.setVisibility(View.GONE);
            mTvSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CommonUtils.hideWindow(getActivity());
                    Intent i = new Intent(getActivity(), ScSearchActivity.class);
                    goToOther(i);
                }
            });

        } else {
            mTvSearch.setVisibility(View.GONE);
            main_search_et.setVisibility(View.VISIBLE);
            main_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                        /*判断是否是发送键或回车键*/
                    if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        // The raw field text is sent as is, empty text included.
                        openTourByItemNo(main_search_et.getText().toString());
                        /*隐藏软键盘*/
                        CommonUtils.hideWindow(getActivity());
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /* 按团号搜索并打开详情
  *
  */
    private void openTourByItemNo(String itemNo) {
        // Posts the tour number and, on status "success" with a type that StringUtils.isSign
        // accepts, opens CodeDetailsActivity with itemId and type. Any other status shows the
        // server's message, and a rejected type shows a toast. If the reply is not JSON or has no
        // status, the thrown exception is caught and only printed, so the user sees nothing.
        OkHttpUtils.post().url(Constant.NEWTOURSEARCH).addParams("itemNo", itemNo)
                .build().execute(new StringCallback() {

            @Override
            public void onError(Call arg0, Exception arg1) {
                ToastUtils.showLongToast("团号搜索错误！");
            }

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject result = JSONObject.parseObject(response);
                    if (result.getString("status").equals("success")) {
                        final String type = result.getString("itemType");
                        final String item = result.getString("itemId");
                        if (StringUtils.isSign(type)) {
                            // The flag stays false until onResume, so only one detail screen is
                            // opened per visit even if the search is sent repeatedly.
                            if (isFirst) {
                                isFirst=false;
                                Bundle bundle = new Bundle();
                                Intent i = new Intent(getActivity(), CodeDetailsActivity.class);
                                bundle.putString("itemId", item);
                                bundle.putString("type", type);
                                i.putExtras(bundle);
                                getActivity().startActivity(i);


                            }

                        } else {
                            ToastUtils.showLongToast("无法识别的二维码！");
                        }

                    } else {
                        ToastUtils.showLongToast(result.getString("message"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    /**
     * Draws each dataList entry as a timeline row with text fields, an optional image grid and a
     * coloured dot. getItem and getItemId return fixed placeholders, so row data is read from
     * dataList by position.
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

        /**
         * Holds the child views of one row; it is stored as the tag of the row view so a recycled
         * row skips the findViewById calls.
         */
        class ViewHolder {
            ImageView point;
            TextView time;
            TextView content;
            MyGridView gridView;
            TextView system;
            TextView people;
            TextView address;
            TextView way;
            View line;
            LinearLayout ll;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.frame_enforce_enforce_item_layout, null);
                holder.point = (ImageView) convertView.findViewById(R.id.enforce_item_point);
                holder.time = (TextView) convertView.findViewById(R.id.enforce_item_time);
                holder.content = (TextView) convertView.findViewById(R.id.enforce_item_content);
                holder.gridView = (MyGridView) convertView.findViewById(R.id.enforce_item_myGridView);
                holder.system = (TextView) convertView.findViewById(R.id.enforce_item_system);
                holder.people = (TextView) convertView.findViewById(R.id.enforce_item_people);
                holder.address = (TextView) convertView.findViewById(R.id.enforce_item_address);
                holder.way = (TextView) convertView.findViewById(R.id.enforce_item_way);
                holder.line = convertView.findViewById(R.id.enforce_item_line);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.time.setText(dataList.get(position).get("time"));
            holder.content.setText(dataList.get(position).get("remark"));
            holder.system.setText(dataList.get(position).get("agency"));
            holder.people.setText(dataList.get(position).get("name"));
            holder.address.setText(dataList.get(position).get("lawAddress"));
            holder.way.setText(dataList.get(position).get("itemName"));
            // A recycled row may have had its grid hidden for an earlier record, so the grid is
            // made visible again before the image check below.
            holder.gridView.setVisibility(View.VISIBLE);

            final String itemId = dataList.get(position).get("itemId");
            final String itemType = dataList.get(position).get("itemType");
            // Tapping a row opens the detail screen only in search mode. There the extra
            // "iShowzhifa" is set to "1", unlike the tour-search path, which does not set it.
            if (Config.isSearch) {
                holder.ll.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramAnonymousView) {
                        Bundle bundle = new Bundle();
                        Intent i = new Intent(getActivity(), CodeDetailsActivity.class);
                        bundle.putString("itemId", itemId);
                        bundle.putString("type", itemType);
                        bundle.putString("iShowzhifa", "1");
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                });


            }
            // imgCard holds comma-separated image addresses, for example "a.jpg,b.jpg" gives two
            // entries. An empty string still gives one empty entry, because String.split returns
            // [""], and picture() relies on that.
            final ArrayList<String> image = new ArrayList<String>();
            String[] sourceStrArray = dataList.get(position).get("imgCard").split(",");
            for (int j = 0; j < sourceStrArray.length; j++) {
                image.add(sourceStrArray[j]);
            }
            picture(holder.gridView, image);
            // This inner position is the index of the tapped image within the row's grid, not the
            // row's index; PictureActivity gets it together with the row's full image list.
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    Intent i = new Intent(getActivity(), PictureActivity.class);
                    i.putExtra("position", position);
                    i.putStringArrayListExtra("imgList", image);
                    getActivity().startActivity(i);
                }
            });
            // setData stores "" for a missing imgCard, so this check covers records with no images
            // and never sees null.
            if (dataList.get(position).get("imgCard").equals("")) {
                holder.gridView.setVisibility(View.GONE);
            }
            // Only the first row gets the yellow dot, marking the newest entry at the top of the
            // timeline.
            if (position == 0) {
                holder.point.setImageResource(R.mipmap.point_yellow);
            } else {
                holder.point.setImageResource(R.mipmap.point_gray);
            }
            //控制竖线的高度
            final ViewHolder holder1 = holder;
            // The height of the row's content is known only after layout, so after 100 ms the
            // vertical line is stretched to the measured height of ll. Each call to getView posts
            // a new delayed task.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder1.line.getLayoutParams();
                    params.height = holder1.ll.getHeight();
                    holder1.line.setLayoutParams(params);
                }
            }, 100);

            return convertView;
        }

        /**
         * Wraps each address in a one-key map for SimpleAdapter. The custom ViewBinder then loads
         * the address into the RoundedImageView through ImageLoader, caching it in memory and on
         * disk, and shows fail_icon while loading, on failure, or for an empty address. Returning
         * true stops SimpleAdapter's default binding; returning false leaves other views to that
         * default binding.
         */
        private void picture(MyGridView gridView, ArrayList<String> image) {
            // An empty first entry means the record has no images; the grid is left as it was, and
            // the caller hides it.
            if (image.get(0).equals("")) {

            } else {
                ArrayList<HashMap<String, String>> mData = new ArrayList<HashMap<String, String>>();

                for (int i = 0; i < image.size(); i++) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("Image", image.get(i));
                    mData.add(data);
                }

                SimpleAdapter sAdapter = new SimpleAdapter(context, mData,
                        R.layout.rounded_imageview_layout,
                        new String[]{"Image"},
                        new int[]{R.id.rounded_item_image});

                sAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View view, Object data,
                                                String textRepresentation) {
                        if ((view instanceof RoundedImageView)
                                && (data instanceof String)) {
                            RoundedImageView iv = (RoundedImageView) view;
                            String uri = (String) data;
                            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                    .showImageOnFail(R.mipmap.fail_icon)
                                    .showImageForEmptyUri(R.mipmap.fail_icon)
                                    .showImageOnLoading(R.mipmap.fail_icon)
                                    .cacheInMemory(true).cacheOnDisk(true)
                                    .build();
                            try {
                                ImageLoader.getInstance().displayImage(uri, iv,
                                        options);
                            } catch (Exception e) {
                                iv.setImageResource(R.mipmap.fail_icon);
                            }
                            return true;
                        } else
                            return false;
                    }
                });
                gridView.setAdapter(sAdapter);
                sAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the first child of the ViewAnimator and requests the current page for managerId. On a
     * reply it updates the count text, turns each record into a map, refreshes the adapter, and
     * ends the pull-to-refresh or load-more. An empty list is handed to the base-class no-data
     * handler. Every call in this fragment passes an empty condition.
     */
    public void setData(String r_condition) {
        viewAnimator.setDisplayedChild(0);
        WebserviceImpl webservice = new WebserviceImpl();
        webservice.enforceLaw(managerId, r_condition, page + "", rows + "", new WebService.HttpResponseListener() {

            @Override
            public void onResult(String response) {
                LogUtil.e("执法人员---执法---》" + response);
                // The list is cleared when the reply arrives, not when the request is sent, so the
                // old rows remain visible until fresh data replaces them.
                if (page == 1) {
                    dataList.clear();
                }
                JSONObject obj = JSONObject.parseObject(response);
                enforce_num.setText("执法记录" + obj.getString("total") + "条");
                JSONArray list = JSONArray.parseArray(obj.getString("list"));
                if (Utils.isnotNull(list) && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject record = JSONObject.parseObject(list.get(i).toString());
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("time", record.getString("time"));
                        data.put("remark", record.getString("remark"));
                        // Normalised to "" so the adapter's split and equals calls always receive
                        // a string.
                        data.put("imgCard", record.getString("imgCard") == null ? "" : record.getString("imgCard"));
                        data.put("agency", record.getString("agency"));
                        data.put("name", record.getString("name"));
                        data.put("lawAddress", record.getString("lawAddress"));
                        data.put("itemName", record.getString("itemName"));
                        //点击打开执法详情时用到的参数
                        data.put("itemId", record.getString("itemId"));
                        data.put("itemType", record.getString("itemType"));
                        dataList.add(data);
                    }
                    adapter.notifyDataSetChanged();
                    // Hides the load-more footer once every record has been loaded; for example,
                    // with total 25 and rows 10, the footer shows after pages 1 and 2 (20 loaded)
                    // and hides after page 3 (25 loaded).
                    if (Integer.valueOf(obj.getString("total")) <= dataList.size()) {
                        pullDownView.setHideFooter();
                    } else {
                        pullDownView.setShowFooter();
                    }
                    // A page-1 reply ends a pull-down refresh; any later page ends a load-more.
                    if (page == 1) {
                        pullDownView.RefreshComplete();
                    } else {
                        pullDownView.notifyDidMore();
                    }
                } else {
                    // Reached when the page has no records; the base-class helper receives the
                    // current page to choose how to update the list and the animator.
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
                }
            }

            @Override
            public void onError(Call arg0, Exception arg1) {
                LogUtil.e("请求错误");
                // Stepping back means the next onMore asks for the failed page again; for example,
                // if page 3 fails, page becomes 2 and the next onMore requests 3. Page 1 is never
                // decremented.
                setErrorHttpChangeUI(page, pullDownView);
                if (page > 1) {
                    page--;
                }
            }
        });
    }

    private void initPullToRefresh() {
        // Registers this fragment for onRefresh and onMore; auto-fetch lets PullDownView call
        // onMore without a manual pull.
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
    }

    /**
     * Left empty; row taps are handled by the listener that MyAdapter sets on each row's layout.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Advances to the next page before the request; setData's error path undoes this if the
     * request fails.
     */
    @Override
    public void onMore() {
        page += 1;
        setData("");
    }

    @Override
    public void onRefresh() {
        page = 1;
        setData("");
    }

    /**
     * Scan opens CaptureActivity and the new-record button opens EnforceNewAddActivity with an
     * empty bundle. Tapping the no-data area requests the current page again without resetting
     * page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fm_enforce_scan_iv:
                goToOther(CaptureActivity.class);
                break;
            case R.id.enforce_zhifa:
                Bundle bundle = new Bundle();
                Intent i = new Intent(getActivity(), EnforceNewAddActivity.class);
                i.putExtras(bundle);
                startActivity(i);
                break;
            case R.id.relativelayout_nodata:
                setData("");
                break;
        }
    }

}
