/*
 * Shows a paged, searchable list of tourist evaluations for the manager and type stored in
 * MyApplication, under a header with the name, overall score and address. onCreateView inflates
 * the layout, and init wires the views, the search box, the adapter and pull-to-refresh. onResume
 * clears the list and reloads page 1 with 10 rows. setData sends page, rows and keywords through
 * WebserviceImpl, and its callback fills dataList, which the inner adapter reads directly, then
 * tells PullDownView whether a refresh or a load-more has finished. onRefresh, onMore, the search
 * box and the no-data tap all change the shared page and keywords before calling setData.
 */
package com.branezo.tourist.ui.company.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FragmentEvaluate extends Fragment implements PullDownView.OnPullDownListener, View.OnClickListener {
    private PullDownView pullDownView;
    private ScrollOverListView listView;
    private FragmentEvaluateAdapter adapter;
    private View view;
    /**
     * Parsed evaluation rows keyed touristName, touristScore, time and remark. The inner adapter
     * reads this list by position, so each change here is followed by notifyDataSetChanged.
     */
    private ArrayList<HashMap<String,String>> dataList = new ArrayList<>();

    /**
     * 1-based page number sent to the server. Search, refresh and onResume reset it to 1, onMore
     * increments it, and a failed load-more decrements it again.
     */
    private int page;
    /**
     * Page size, set to 10 in onResume before the first request.
     */
    private int rows;
    private EditText main_search_et;
    private TextView evaluate_title,evaluate_rank,evaluate_address;//名称，等级，地址
    private RatingBar ratingBar;//评分
    private String managerId,type;//企业/景区id，标志（旅游社/景区）
    private String keywords = "";//搜索关键字

    private ViewAnimator viewAnimator;
    private RelativeLayout relativelayout_nodata;//除了第一屏以外的第二屏容器（暂无数据时显示）

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frame_company_evaluate_layout, container, false);
        init();
        return view;
    }

    private void init() {
        viewAnimator = (ViewAnimator) view.findViewById(R.id.viewAnimator);
        main_search_et = (EditText) view.findViewById(R.id.frame_company_searchz);
        //除了第一屏以外的第二屏容器（暂无数据时显示）
        relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
        //点击事件
        relativelayout_nodata.setOnClickListener(this);
        // managerId and type are read from the application object, so init needs the fragment to
        // be attached to its activity.
        managerId = ((MyApplication)getActivity().getApplication()).getManagerId();
        type= ((MyApplication)getActivity().getApplication()).getType();
        evaluate_title= (TextView) view.findViewById(R.id.evaluate_title);//名称
        ratingBar = (RatingBar) view.findViewById(R.id.evaluate_ratingBar);//评分
        evaluate_rank= (TextView) view.findViewById(R.id.evaluate_rank);//等级
        evaluate_address= (TextView) view.findViewById(R.id.evaluate_address);//地址

        pullDownView = (PullDownView) view.findViewById(R.id.evaluate_listView);
        listView = (ScrollOverListView) pullDownView.getListView();

        main_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSol = false;
                // Reacts to the keyboard send action or an Enter key event; event is null for
                // plain IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A new search starts from page 1 so the callback replaces the old results
                    // instead of appending to them.
                    page = 1;
                    keywords = main_search_et.getText().toString();
                    setData(keywords);
                    isSol = true;
                }
                // Returning true consumes the action; any other action is left to the default
                // handling.
                return isSol;
            }
        });

        // The adapter has to exist before onResume calls adapter.notifyDataSetChanged.
        setAdapter();
        initPullToRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        //数据清空和初始化
        dataList.clear();
        adapter.notifyDataSetChanged();
        page=1;rows=10;
        setData(keywords);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    //获取数据
    public void setData(String keywords) {
        WebserviceImpl impl = new WebserviceImpl();
        // Page and rows are sent as strings. The callback reads the page field when the response
        // arrives, not the value it had when the request was sent.
        impl.aboutMyappraise(keywords,type,managerId,page+"",rows+"", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
               //初始化UI 数据解析
                LogUtil.e(result);

                // Page 1 replaces the list; any later page appends to it.
                if (page == 1) {
                    dataList.clear();
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                evaluate_title.setText(jsonObject.getString("name"));//名称

                String rank="";
                rank = jsonObject.getString("totalScore");
                // A "NaN" score from the server becomes "0", so the bar and the text show 0
                // instead of NaN.
                if(rank.equals("NaN")){
                    rank="0";
                }
                ratingBar.setRating(Float.valueOf(rank));
                ratingBar.isIndicator();
                // Float concatenation prints one decimal at least, e.g. "4" becomes "4.0分" and "0"
                // becomes "0.0分".
                evaluate_rank.setText(Float.valueOf(rank)+"分");//评分
                evaluate_address.setText(jsonObject.getString("address"));//地址
                // The list field is parsed from its string form, and each element is parsed again
                // into a JSONObject below.
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                // A non-empty page shows the list child (0) and appends its rows.
                if (Utils.isnotNull(array)&&array.size()>0) {
                    viewAnimator.setDisplayedChild(0);
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = JSONObject.parseObject(array.get(i).toString());
                        HashMap<String,String> hashMap = new HashMap<>();
                        hashMap.put("touristName", object.getString("touristName"));
                        String touristScore="";
                        touristScore=object.getString("touristScore");
                        // Same NaN-to-"0" mapping per row, because the adapter passes this string
                        // to Float.valueOf for the star bar.
                        if(touristScore.equals("NaN")){
                            touristScore="0";
                        }
                        hashMap.put("touristScore", touristScore);
                        hashMap.put("time",object.getString("time"));
                        hashMap.put("remark",object.getString("remark"));
                        dataList.add(hashMap);
                    }
                    adapter.notifyDataSetChanged();

                    // Keeps the load-more footer while the server total is larger than the rows
                    // held, e.g. total 23 with 20 rows shows it, and 23 rows hide it.
                    if (Integer.valueOf(jsonObject.getString("total")) <= dataList.size()) {
                        pullDownView.setHideFooter();
                    } else {
                        pullDownView.setShowFooter();
                    }
                    // A page-1 result ends a refresh; any other page ends a load-more.
                    if (page == 1) {
                        pullDownView.RefreshComplete();
                    } else {
                        pullDownView.notifyDidMore();
                    }
                } else if (page == 1) {
                    // An empty first page switches to the no-data child (1), whose tap reloads.
                    viewAnimator.setDisplayedChild(1);
                    pullDownView.RefreshComplete();
                } else {
                    // An empty later page leaves page advanced and only ends the load-more.
                    pullDownView.notifyDidMore();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (page == 1) {
                    // A failed first page also shows the no-data child.
                    viewAnimator.setDisplayedChild(1);
                    pullDownView.RefreshComplete();
                } else {
                    // Stepping page back makes the next onMore request the same page again.
                    page--;
                    pullDownView.notifyDidMore();
                }
            }
        });
    }
    private void setAdapter() {
        // Creates and attaches the adapter once; later calls only refresh it.
        if (adapter == null) {
            adapter = new FragmentEvaluateAdapter(getActivity());
            listView.setAdapter(adapter);
        } else {
            adapter.upDate();
        }
    }

    private void initPullToRefresh() {
        // Turns on automatic load-more and routes pull events to onRefresh and onMore.
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
    }

    @Override
    public void onRefresh() {
        page = 1;
        setData(keywords);
    }

    @Override
    public void onMore() {
        page++;
        setData(keywords);
    }
    /**
     * Adapter over the outer dataList. It keeps no list of its own, so its count and rows always
     * follow the fragment's current data.
     */
    public class FragmentEvaluateAdapter extends BaseAdapter {
        private Context context;

        public FragmentEvaluateAdapter(Context context) {
            this.context = context;
        }
        public void upDate() {
            notifyDataSetChanged();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Only a new row view is inflated and its child views cached in a ViewHolder tag; a
            // recycled view reuses that tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.frame_company_evaluate_item_layout, null);
                holder.name = (TextView) view.findViewById(R.id.evaluate_item_name);
                holder.ratingBar = (RatingBar) view.findViewById(R.id.evaluate_item_ratingBar);
                holder.rank = (TextView) view.findViewById(R.id.evaluate_item_rank);
                holder.time = (TextView) view.findViewById(R.id.evaluate_item_time);
                holder.content= (TextView) view.findViewById(R.id.evaluate_item_content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.name.setText(dataList.get(i).get("touristName"));
            holder.time.setText(dataList.get(i).get("time"));
            holder.content.setText(dataList.get(i).get("remark"));
            holder.rank.setText(dataList.get(i).get("touristScore")+"分");
            // setData has already turned a "NaN" touristScore into "0" before it reaches this
            // parse.
            holder.ratingBar.setRating(Float.valueOf(dataList.get(i).get("touristScore")));
            holder.ratingBar.isIndicator();//是否开启滑动选择评分
            return view;
        }
        class ViewHolder {
            TextView  name,time,rank,content;
            RatingBar ratingBar;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //暂无数据时点击重新加载
            case R.id.relativelayout_nodata:
                // Reloads with the current page and keywords.
                setData(keywords);
                break;
        }
    }
}
