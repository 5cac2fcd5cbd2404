/*
 * Shows a company's tourist reviews: a header with name, overall score and address, above a paged
 * pull-to-refresh list that a search keyword can filter. setData sends the keyword, page and rows
 * to the web service, and its callback fills the header, appends entries to dataList and asks the
 * inner adapter to redraw, since the adapter reads dataList directly. The page field is shared
 * state: search, onResume and onRefresh reset it to 1, onMore increments it, and a failed later
 * page steps it back. init runs in onCreate before onResume, so the adapter and views exist before
 * the first callback uses them.
 */
package com.branezo.tourist.ui.company;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.branezo.tourist.view.PullToRefresh.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class EvaluateActivity extends BaseActivity implements PullDownView.OnPullDownListener, View.OnClickListener{
    private TextView evaluate_title, evaluate_rank, evaluate_address;
    private RatingBar ratingBar;
    private PullDownView pullDownView;
    private ScrollOverListView listView;
    private FragmentEvaluateAdapter adapter;
    /**
     * Backing rows for the list, read directly by the inner adapter; each map holds touristName,
     * touristScore, time and remark as strings.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<>();
    private String managerId, type;
    /**
     * page is the 1-based page number sent to the server; rows is the page size, set to 10 in
     * onResume.
     */
    private int  page, rows;
    private EditText main_search_et;
    private RelativeLayout relativelayout_nodata;
    private ViewAnimator viewAnimator;
    /**
     * Last submitted search text, reused by refresh, load-more and retry so paging stays within
     * the same filter; empty until a search is sent.
     */
    private String keywords = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        init();
    }
    private void init(){
        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator1);
        main_search_et = (EditText) findViewById(R.id.frame_company_searchz1);

        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText("游客评价");
        ImageView imgBack = (ImageView) findViewById(R.id.header_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relativelayout_nodata = (RelativeLayout) findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);
        // Both values come from the application object and are sent with every request.
        managerId = ((MyApplication)getApplication()).getManagerId();
        type = ((MyApplication)getApplication()).getType();
        evaluate_title = (TextView) findViewById(R.id.evaluate_title1);
        ratingBar = (RatingBar) findViewById(R.id.evaluate_ratingBar1);
        evaluate_rank = (TextView) findViewById(R.id.evaluate_rank1);
        evaluate_address = (TextView) findViewById(R.id.evaluate_address1);
        pullDownView = (PullDownView) findViewById(R.id.evaluate_listView1);
        listView = (ScrollOverListView) pullDownView.getListView();
        main_search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag=false;
                // Accepts either the IME send action or an Enter key event; the event can be null
                // for IME actions, hence the null check before reading its key code.
                if (actionId==EditorInfo.IME_ACTION_SEND||(event!=null&&event.getKeyCode()== KeyEvent.KEYCODE_ENTER)) {
                    flag=true;
                    // A new search starts from page 1 so the callback replaces the old rows
                    // instead of appending.
                    page = 1;
                    keywords = main_search_et.getText().toString();
                    setData(keywords);
                }
                return flag;
            }
        });
        setAdapter();
        initPullToRefresh();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears and reloads every time the activity returns to the foreground, keeping the
        // current keyword, so the list always restarts at page 1 with 10 rows.
        dataList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        rows = 10;
        setData(keywords);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    public void setData(String name){
        WebserviceImpl webservice = new WebserviceImpl();
        webservice.aboutMyappraise(name, type, managerId, page+"", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String string) {
                LogUtil.e(string);
                // Only page 1 replaces the list; later pages append to what is already loaded.
                if(page==1){
                    dataList.clear();
                }
                JSONObject jsonObject = JSONObject.parseObject(string);
                evaluate_title.setText(jsonObject.getString("name"));
                String totalScore = jsonObject.getString("totalScore");
                // A "NaN" score from the server is shown as 0 instead of NaN on the bar and label.
                String score = totalScore.equals("NaN")?"0":totalScore;
                ratingBar.setRating(Float.valueOf(score));
                ratingBar.isIndicator();
                // The label shows the parsed float, so a score of "4" appears as "4.0分".
                evaluate_rank.setText(Float.valueOf(score) + "分");
                evaluate_address.setText(jsonObject.getString("address"));
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                // An empty or missing list shows the no-data child on page 1; on a later page it
                // only ends the load-more indicator and keeps the rows already shown.
                if (!Utils.isnotNull(array) || array.size() <=0 ){
                    if (page == 1){
                        viewAnimator.setDisplayedChild(1);
                        pullDownView.RefreshComplete();
                    }else{
                        pullDownView.notifyDidMore();
                    }
                }else{
                    viewAnimator.setDisplayedChild(0);
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = JSONObject.parseObject(array.get(i).toString());
                        HashMap<String, String> dataMap = new HashMap<>();
                        dataMap.put("touristName", object.getString("touristName"));
                        // The same NaN-to-0 mapping as the header, because getView parses this
                        // value with Float.valueOf.
                        dataMap.put("touristScore", object.getString("touristScore").equals("NaN")?"0":object.getString("touristScore"));
                        dataMap.put("time", object.getString("time"));
                        dataMap.put("remark", object.getString("remark"));
                        dataList.add(dataMap);
                    }
                    adapter.notifyDataSetChanged();
                    // Hides the footer once the loaded count reaches the server's total, e.g.
                    // total 23 with 10 rows: after page 3 dataList holds 23 entries and the footer
                    // hides.
                    if(Integer.valueOf(jsonObject.getString("total")) <= dataList.size()){
                        pullDownView.setHideFooter();
                    }else{
                        pullDownView.setShowFooter();
                    }
                    // Ends whichever indicator started the request: refresh for page 1, load-more
                    // otherwise.
                    if (page == 1){
                        pullDownView.RefreshComplete();
                    }else{
                        pullDownView.notifyDidMore();
                    }
                }
            }

            @Override
            public void onError(Call request, Exception e) {
                // On page 1 the no-data view is shown, which can be tapped to retry; on a later
                // page the decrement lets the next onMore request the same page again.
                setErrorHttpChangeUI(page, pullDownView);
                if (page == 1){
                    viewAnimator.setDisplayedChild(1);
                }else{
                    page--;
                }
            }
        });
    }
    /**
     * Creates and attaches the adapter only once; later calls just redraw it.
     */
    private void setAdapter(){
        if(adapter == null){
            adapter = new FragmentEvaluateAdapter(this);
            listView.setAdapter(adapter);
        }else {
            adapter.upDate();
        }
    }

    // ***************下拉列表部分*****************
    // 初始化参数
    private void initPullToRefresh() {
        // 支持自动加载更多
        // 设置监听器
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
        // Advances to the next page; the callback appends its rows to dataList.
        page++;
        setData(keywords);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_nodata:
                // Retries the request with the current page and keyword when the no-data view is
                // tapped.
                setData(keywords);
                break;
            default:
                break;
        }
    }

    /**
     * Draws dataList from the outer activity, so getCount follows whatever setData has loaded.
     */
    public class FragmentEvaluateAdapter extends BaseAdapter{

        private Context context;
        public FragmentEvaluateAdapter(Context context){
            this.context = context;
        }
        public void upDate(){
            notifyDataSetChanged();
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
            ViewHolder holder ;
            // Inflates the row and caches its child views in a ViewHolder only when there is no
            // recycled view; recycled rows reuse the holder stored in their tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.frame_company_evaluate_item_layout, null);
                holder.name = (TextView)convertView.findViewById(R.id.evaluate_item_name);
                holder.ratingBar = (RatingBar)convertView.findViewById(R.id.evaluate_item_ratingBar);
                holder.rank = (TextView)convertView.findViewById(R.id.evaluate_item_rank);
                holder.time = (TextView)convertView.findViewById(R.id.evaluate_item_time);
                holder.content = (TextView)convertView.findViewById(R.id.evaluate_item_content);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.name.setText(dataList.get(position).get("touristName"));
            holder.time.setText(dataList.get(position).get("time"));
            holder.content.setText(dataList.get(position).get("remark"));
            holder.rank.setText(dataList.get(position).get("touristScore") + "分");
            // Parses the stored score string; NaN values were already replaced by "0" when the row
            // was built.
            holder.ratingBar.setRating(Float.valueOf(dataList.get(position).get("touristScore")));
            holder.ratingBar.isIndicator();
            return convertView;
        }

        class ViewHolder{
            TextView name;
            RatingBar ratingBar;
            TextView rank;
            TextView time;
            TextView content;
        }
    }
}
