/*
 * Feeds a list of reminder notices, one map of strings per row. setDataList swaps in a single
 * placeholder row when it is given an empty list, and getView then draws a no-data view. Otherwise
 * getView fills a cached ViewHolder with the notice time, number and item name, a coloured message
 * and a state marker. It also builds a thumbnail grid from the comma-separated "images" value, and
 * tapping a thumbnail opens PictureActivity with that row's images and the tapped index.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.fragment.FragmentMsg;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.view.MyGridView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提醒告知
 **/
public class FragmentMsgReportAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept from the constructor; rows come only from dataList.
     */
    private ArrayList<String> data;
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

    /**
     * Tracks whether dataList holds real notices or only the placeholder map added by setDataList.
     */
    private boolean isData = false;

    public FragmentMsgReportAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    public ArrayList<HashMap<String, String>> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<HashMap<String, String>> dataList) {
        // An empty list gets one empty map, in the caller's own list, so getCount returns 1 and
        // getView draws the placeholder.
        if (dataList.size() == 0) {
            dataList.add(new HashMap<String, String>());
            isData = false;
        } else {
            isData = true;
        }
        // Stored by reference; callers still need notifyDataSetChanged to refresh the list.
        this.dataList = dataList;
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (!isData) {//无数据
            // Inflated on every call without a tag, so a recycled placeholder is never mistaken
            // for a data row below.
            view = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
            RelativeLayout relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
            // The height is the stored no-data height minus the message tab title height and a
            // further 50 pixels.
            relativelayout_nodata.setLayoutParams(new AbsListView.LayoutParams(GuideMainActivity.noDataItemW, GuideMainActivity.noDataItemH - FragmentMsg.tab_title_h - 50));
        } else {
            ViewHolder viewHolder = null;
            // A view without a ViewHolder tag, whether new or a recycled placeholder, is inflated
            // from the report item layout.
            if (view == null || view.getTag() == null) {//第一次初始化
                viewHolder = new ViewHolder();
                //获得View
                view = LayoutInflater.from(context).inflate(R.layout.fragment_guidemsg_report_item_layout, null);
                viewHolder.img = (ImageView) view.findViewById(R.id.img);
                viewHolder.title = (TextView) view.findViewById(R.id.msg_enforce_item_title);
                viewHolder.state = (TextView) view.findViewById(R.id.msg_enforce_item_state);
                viewHolder.gridView = (MyGridView) view.findViewById(R.id.myGridView);
                viewHolder.time = (TextView) view.findViewById(R.id.msg_enforce_item_name);
                viewHolder.msg = (TextView) view.findViewById(R.id.msg_enforce_item_msg);

                viewHolder.left_state = (TextView) view.findViewById(R.id.textview_left_type);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            //对ItemView设值编辑
            viewHolder.title.setText(dataList.get(i).get("time"));
            // For example, strokeNumber "12" and itemName "Tour" yield "ID：12 Tour".
            viewHolder.time.setText("ID：" + dataList.get(i).get("strokeNumber") + " " + dataList.get(i).get("itemName"));
            // Content that Utils.isnotNull rejects becomes an empty string before
            // StringUtils.setTextColor combines it with the matter type into the message text.
            viewHolder.msg.setText(StringUtils.setTextColor(dataList.get(i).get("mattersType"), (Utils.isnotNull(dataList.get(i).get("content")) ? dataList.get(i).get("content") : "")));

            // Selected for any matter type other than 正常. The type must be present, since equals
            // is called on it.
            viewHolder.left_state.setSelected(!dataList.get(i).get("mattersType").equals("正常"));
            // Reset on every bind, because a recycled row may carry a grid hidden by a row without
            // images.
            viewHolder.gridView.setVisibility(View.VISIBLE);

            //处理图片信息
            final ArrayList<String> imagesCreate = new ArrayList<String>();
            // Comma-separated URLs fill a multi-cell grid, one URL fills one cell, and an empty
            // value hides the grid; for example, "x,y,z" gives three cells and a three-item click
            // list. The list is built per row and captured by the listener below, so each grid
            // opens its own row's images.
            if (dataList.get(i).get("images").contains(",")) {
                picture(viewHolder.gridView, dataList.get(i).get("images").split(","));

                String[] strs = dataList.get(i).get("images").split(",");
                for (String str : strs) {
                    imagesCreate.add(str);
                }
            } else {
                if (dataList.get(i).get("images").equals("")) {
                    viewHolder.gridView.setVisibility(View.GONE);
                } else {
                    picture(viewHolder.gridView, new String[]{dataList.get(i).get("images")});
                    imagesCreate.add(dataList.get(i).get("images"));
                }
            }
            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Passes the tapped cell's index and the row's URL list to PictureActivity.
                    Intent intent = new Intent(context, PictureActivity.class);
                    intent.putExtra("position", i);
                    intent.putStringArrayListExtra("imgList", imagesCreate);
                    context.startActivity(intent);
                }
            });
        }
        return view;
    }

    /**
     * Caches the child views of each row view so that rebinding skips findViewById.
     */
    class ViewHolder {
        ImageView img;
        TextView title, state, time, msg, left_state;
        MyGridView gridView;
    }

    //加载图片
    private void picture(MyGridView gridView, String[] imgList) {
        // Wraps each URL in a map under "Image", which SimpleAdapter binds to the rounded image
        // view of rounded_imageview_layout.
        ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < imgList.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Image", imgList[i]);
            imageList.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(context, imageList, R.layout.rounded_imageview_layout, new String[]{"Image"}, new int[]{R.id.rounded_item_image});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {

                // Only a RoundedImageView paired with a String value is handled here; returning
                // false hands any other pairing back to SimpleAdapter's default binding.
                if ((view instanceof RoundedImageView) & (data instanceof String)) {
                    RoundedImageView iv = (RoundedImageView) view;
                    String url = (String) data;
                    // One icon covers the loading, empty-URI and failure states, and loaded images
                    // are cached in memory and on disk.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnFail(R.mipmap.fail_icon)
                            .showImageForEmptyUri(R.mipmap.fail_icon)
                            .showImageOnLoading(R.mipmap.fail_icon)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();//构建完成
                    // If displayImage throws, the failure icon is shown in place of the image.
                    try {
                        ImageLoader.getInstance().displayImage(url, iv, options);
                    } catch (Exception e) {
                        iv.setImageResource(R.mipmap.fail_icon);
                    }
                    return true;
                } else
                    return false;
            }
        });
        // A new adapter replaces the grid's previous one on each bind.
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    //加载图片
    private void picture(MyGridView gridView, ArrayList<String> imgList) {
        // List-taking variant of the loader above.
        ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < imgList.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Image", imgList.get(i));
            imageList.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(context, imageList, R.layout.rounded_imageview_layout, new String[]{"Image"}, new int[]{R.id.rounded_item_image});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {

                if ((view instanceof RoundedImageView) & (data instanceof String)) {
                    RoundedImageView iv = (RoundedImageView) view;
                    String url = (String) data;
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnFail(R.mipmap.fail_icon)
                            .showImageForEmptyUri(R.mipmap.fail_icon)
                            .showImageOnLoading(R.mipmap.fail_icon)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();//构建完成
                    // There is no try here, so an exception from displayImage propagates to the
                    // caller.
                    ImageLoader.getInstance().displayImage(url, iv, options);
                    return true;
                } else
                    return false;
            }
        });
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
