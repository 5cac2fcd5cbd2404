/*
 * Shows a paged, pull-to-refresh list of deduction records for the manager id stored in the
 * application, each with its score and any photos. setData requests one page, maps each JSON entry
 * to a GuideTeamEnforceInfo in the shared data list and refreshes MyAdapter; an empty or missing
 * page goes to setNoDataChangeUI from the base class instead. onRefresh and onMore only move the
 * page counter before calling setData, and tapping the no-data layout repeats the request.
 * MyAdapter shows each record's text fields and fills a grid of rounded images from a
 * comma-separated URL string; tapping a grid cell opens PictureActivity with all of that row's
 * URLs.
 */
package com.branezo.tourist.ui.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.model.GuideTeamEnforceInfo;
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.MyGridView;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * 扣分项
 */
public class Activity_guideEnforce extends BaseActivity implements PullDownView.OnPullDownListener,View.OnClickListener {

    private ListView listView;
    private PullDownView pullDownView;
    private MyAdapter adapter;
    /**
     * page is the 1-based page number sent with each request, and rows is the page size; both are
     * sent as strings.
     */
    private int page,rows;
    private String managerId;
    private View footView;
    private TextView footText;
    /**
     * Switched back to its first child at the start of every request and passed to
     * setNoDataChangeUI when a page comes back empty.
     */
    private ViewAnimator viewAnimator;
    /**
     * Clickable so the user can repeat the request from the no-data state.
     */
    private RelativeLayout relativelayout_nodata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run first because it assigns viewAnimator and pullDownView, which
        // initPullToRefresh and setData both use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_receive);
        init();
        initPullToRefresh();
        setData();
    }

    private void initPullToRefresh() {
        pullDownView.enableAutoFetchMore(true, 2);
        pullDownView.setOnPullDownListener(this);
        // The footer starts hidden until a response shows that more rows remain.
        pullDownView.setHideFooter();
        pullDownView.setShowHeader();
    }

    private void init() {
        page = 1;
        rows = 10;
        viewAnimator = (ViewAnimator) findViewById(R.id.ViewAnimator);
        relativelayout_nodata = (RelativeLayout) findViewById(R.id.relativelayout_nodata);
        relativelayout_nodata.setOnClickListener(this);
        managerId = ((MyApplication) getApplication()).getManagerId();
        pullDownView = (PullDownView) findViewById(R.id.now_pullDownView);
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        ((TextView) findViewById(R.id.header_title)).setText("扣分记录");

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
     * Shared by the network callback, which fills it, and MyAdapter, which reads it for its count
     * and rows.
     */
    ArrayList<GuideTeamEnforceInfo> data = new ArrayList<GuideTeamEnforceInfo>();

    public void setData() {
        // Every request, including a retry from the no-data layout, starts on the animator's first
        // child.
        viewAnimator.setDisplayedChild(0);
        WebserviceImpl webservice = new WebserviceImpl();
        webservice.pointList(managerId,page+"",rows+"", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("导游扣分项---->"+result);
                // Page 1 replaces the list, and later pages append to it.
                if (page == 1) {
                    data.clear();
                }
                JSONObject jo = JSONObject.parseObject(result);
                JSONArray array=JSONArray.parseArray(jo.getString("list"));
                // Only a page with at least one entry updates the list and the footer; an empty or
                // missing list is handed to setNoDataChangeUI with the current page.
                if(Utils.isnotNull(array)&&array.size()>0){
                    for(int i=0;i<array.size();i++){
                        JSONObject object=JSONObject.parseObject(array.get(i).toString());
                        GuideTeamEnforceInfo info=new GuideTeamEnforceInfo();
                        info.setName(object.getString("title"));
                        // The remark joins the four law fields with no separator, so "A", "B",
                        // "C", "D" become "ABCD", and a missing field appears as the text null.
                        info.setRemark(object.getString("lawDepart")+object.getString("lawUser")+object.getString("lawDate")+object.getString("lawAddress"));
                        info.setItemName( object.getString("itemName"));
                        info.setItemId(object.getString("itemId"));
                        info.setDays( object.getString("days"));
                        info.setItemDate( object.getString("itemDate"));
                        info.setScore(object.getString("score"));
                        ArrayList<String> imglist = new ArrayList<String>();
                        // A missing images field becomes an empty string, so getImages never
                        // returns null in the adapter, which relies on that to hide the grid.
                        info.setImages(object.getString("images")==null?"":object.getString("images"));
                        data.add(info);
                    }
                    adapter.notifyDataSetChanged();
                    // With total 15 and rows 10, after page 1 the list holds 10, so the footer
                    // shows; after page 2 it holds 15 and hides.
                    if (Integer.valueOf(jo.getString("total")) <= data.size()) {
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
                }else{
                    setNoDataChangeUI(adapter, page, pullDownView, viewAnimator);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.relativelayout_nodata:
                setData();
                break;
        }

    }


    /**
     * Adapts the data list to frame_team_enforce_item_layout rows, each holding text fields and a
     * photo grid.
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
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            EnforceHolder holder;
            if (convertView == null) {
                holder = new EnforceHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.frame_team_enforce_item_layout, null);
                holder.title = (TextView) convertView.findViewById(R.id.team_enforce_item_title);
                holder.gridView = (MyGridView) convertView.findViewById(R.id.team_myGridView);
                holder.details = (TextView) convertView.findViewById(R.id.enforce_item_way);
                holder.name = (TextView) convertView.findViewById(R.id.enforce_item_system);
                holder.itemId=(TextView) convertView.findViewById(R.id.enforce_item_people);
                holder.date = (TextView) convertView.findViewById(R.id.enforce_item_address);
                holder.enforce_item_score=(TextView) convertView.findViewById(R.id.enforce_item_score);
                convertView.setTag(holder);
            } else {
                holder = (EnforceHolder) convertView.getTag();
            }
            holder.title.setText(data.get(position).getName());
            LogUtil.e(data.get(position).getName());
            holder.details.setText(data.get(position).getRemark());
            holder.name.setText(data.get(position).getItemName());
            holder.itemId.setText(data.get(position).getItemId());
            // itemDate and days are joined into one line, so itemDate "X" and days "3" display as
            // "X共3天".
            holder.date.setText(data.get(position).getItemDate()+"共"+data.get(position).getDays()+"天");
            // A score of "5" displays as "扣5分".
            holder.enforce_item_score.setText("扣"+data.get(position).getScore()+"分");
                //获取照片资源
                holder.gridView.setVisibility(View.VISIBLE);
                final ArrayList<String> images = new ArrayList<String>();
                // The images string is treated as comma-separated URLs: "a,b" fills a two-cell
                // grid, "" hides the grid, and any other value is one URL in a one-cell grid.
                if(data.get(position).getImages().contains(",")){
                    picture(holder.gridView, data.get(position).getImages().split(","));
                    String[] strs=data.get(position).getImages().split(",");
                    for (String str : strs) {
                        images.add(str);
                    }
                }else if(data.get(position).getImages().equals("")){
                    holder.gridView.setVisibility(View.GONE);
                }else {
                    picture(holder.gridView, new String[]{data.get(position).getImages()});
                    images.add(data.get(position).getImages());
                }

                // The listener's position is the tapped grid cell, which hides the row position,
                // so PictureActivity opens on that photo and receives the whole URL list of the
                // row.
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(context, PictureActivity.class);
                        intent.putExtra("position", position);
                        intent.putStringArrayListExtra("imgList", images);
                        context.startActivity(intent);
                    }
                });
            return convertView;
        }
        /**
         * Builds one map per URL under the key "Image" so SimpleAdapter binds each entry to
         * rounded_item_image, and the view binder below does the image loading.
         */
        private void picture(MyGridView gridview, ArrayList<String> imgList) {
            ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < imgList.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Image", imgList.get(i));
                itemList.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(context, itemList, R.layout.rounded_imageview_layout, new String[]{"Image"}, new int[]{R.id.rounded_item_image});
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View iv, Object data, String textRepresentation) {
                    // Returning true means the binder loaded the image itself; false leaves
                    // SimpleAdapter's default binding for any other view or value.
                    if ((iv instanceof RoundedImageView) & (data instanceof String)) {
                        RoundedImageView imageView = (RoundedImageView) iv;
                        String url = (String) data;
                        // fail_icon is used while loading, for an empty URI and on failure, and
                        // the images are cached in memory and on disk so scrolling back does not
                        // fetch them again.
                        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.fail_icon).showImageForEmptyUri(R.mipmap.fail_icon).showImageOnLoading(R.mipmap.fail_icon).cacheInMemory(true).cacheOnDisk(true).build();
                        ImageLoader.getInstance().displayImage(url, imageView, options);
                        return true;
                    } else
                        return false;
                }
            });
            gridview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        /**
         * Does the same binding as the list version, taking the array from the split images string
         * and falling back to fail_icon if displayImage throws.
         */
        private void picture(MyGridView gridview, String[] imgList) {
            ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < imgList.length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Image", imgList[i]);
                itemList.add(map);
            }
            SimpleAdapter adapter = new SimpleAdapter(context, itemList, R.layout.rounded_imageview_layout, new String[]{"Image"}, new int[]{R.id.rounded_item_image});
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View iv, Object data, String textRepresentation) {
                    if ((iv instanceof RoundedImageView) & (data instanceof String)) {
                        RoundedImageView imageView = (RoundedImageView) iv;
                        String url = (String) data;
                        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.fail_icon).showImageForEmptyUri(R.mipmap.fail_icon).showImageOnLoading(R.mipmap.fail_icon).cacheInMemory(true).cacheOnDisk(true).build();
                        try {
                            ImageLoader.getInstance().displayImage(url, imageView, options);
                        }catch (Exception e){
                            // A thrown error leaves the cell with the placeholder instead of
                            // ending the bind.
                            imageView.setImageResource(R.mipmap.fail_icon);
                        }
                        return true;
                    } else
                        return false;
                }
            });
            gridview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        /**
         * Holds the row views found once at inflation, so recycled rows skip findViewById.
         */
        class EnforceHolder {
            TextView title,name,details,date,enforce_item_score,itemId;
            MyGridView gridView;
        }

    }
}
