/*
 * Binds a list of emergency-event records, each a string map, to list rows. Every row shows type,
 * time, item ID and name, content, phone, a handled or unhandled state and an image grid, and
 * handled events also get a nested list of handling results. Rows come from dataList and result
 * lists come from infoList at the same position, so the two lists must stay matched by index.
 * Image URLs from a row's comma-separated "images" value fill a grid of rounded thumbnails loaded
 * by Universal Image Loader. Tapping a thumbnail opens PictureActivity with the full URL list and
 * the tapped position.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.model.EmergencyResultInfo;
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.view.MyGridView;
import com.branezo.tourist.view.MyListView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentEmergencyEventAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 and the list draws nothing until data is set.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
    /**
     * Set by the one-argument setDataList: true when the passed list has at least one entry.
     */
    private boolean isData = false;

    private ArrayList<String> data;
    /**
     * Indexed in parallel with dataList: entry i holds the handling results shown under row i when
     * that row's state is not "0".
     */
    private ArrayList<EmergencyResultInfo> infoList = new ArrayList<>();

    public FragmentEmergencyEventAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    public ArrayList<HashMap<String, String>> getDataList() {
        return dataList;
    }

    /**
     * dataList must be non-null because its size is read first; the list is kept as passed, and
     * infoList is left unchanged.
     */
    public void setDataList(ArrayList<HashMap<String, String>> dataList) {
        if (dataList.size() == 0) {
            isData = false;
        } else {
            isData = true;
        }
        this.dataList = dataList;
    }

    /**
     * Replaces both lists together, so position i of dataList stays matched with position i of
     * infoList; isData is not touched here.
     */
    public void setDataList(ArrayList<HashMap<String, String>> dataList, ArrayList<EmergencyResultInfo> infoList) {
        this.infoList = infoList;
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
        // The row position doubles as its ID, so an ID follows the position rather than the
        // record.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only when no recycled row is passed in. A
        // recycled row reuses the ViewHolder from its tag, so each value below is set on every
        // bind to replace the previous row's content.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.fragment_emergency_event_item, null);
            viewHolder.img = (ImageView) view.findViewById(R.id.img);
            viewHolder.title = (TextView) view.findViewById(R.id.msg_enforce_item_title);
            viewHolder.state = (TextView) view.findViewById(R.id.msg_enforce_item_state);
            viewHolder.gridView = (MyGridView) view.findViewById(R.id.myGridView);
            viewHolder.time = (TextView) view.findViewById(R.id.msg_enforce_item_name);
            viewHolder.textview_emergency_state = (TextView) view.findViewById(R.id.textview_emergency_state);
            viewHolder.textview_warn_state = (TextView) view.findViewById(R.id.textview_warn_state);
            viewHolder.msg_enforce_item_name_value = (TextView) view.findViewById(R.id.msg_enforce_item_name_value);
            viewHolder.listView = (MyListView) view.findViewById(R.id.myListview);
            viewHolder.msg_enforce_item_msg_value = (TextView) view.findViewById(R.id.msg_enforce_item_msg_value);
            viewHolder.msg_enforce_phone_msg_value = (TextView) view.findViewById(R.id.msg_enforce_phone_msg_value);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Any state other than exactly "0" counts as handled, and the result list is shown only in
        // that case.
        if (dataList.get(i).get("state").equals("0")) {
            viewHolder.textview_emergency_state.setSelected(true);
            viewHolder.textview_emergency_state.setText("未处理");
            viewHolder.textview_warn_state.setSelected(false);
            viewHolder.listView.setVisibility(View.GONE);
        } else {
            viewHolder.textview_warn_state.setSelected(true);
            viewHolder.textview_emergency_state.setSelected(false);
            viewHolder.textview_emergency_state.setText("已处理");
            viewHolder.listView.setVisibility(View.VISIBLE);
            // A new inner adapter is built for each handled row and bound to position i, so state
            // "1" at position 3 lists the results in infoList.get(3).
            MyAdapter adapter = new MyAdapter();
            adapter.setResultData(infoList.get(i).getData(), i);
            viewHolder.listView.setAdapter(adapter);
        }

        viewHolder.msg_enforce_item_name_value.setText(dataList.get(i).get("emergencyType"));
        viewHolder.title.setText(dataList.get(i).get("time"));
        // Example: itemNo "12" and itemName "Gate" show as "ID12 Gate".
        viewHolder.state.setText("ID" + dataList.get(i).get("itemNo") + " " + dataList.get(i).get("itemName"));
        viewHolder.msg_enforce_item_msg_value.setText(dataList.get(i).get("content"));
        viewHolder.msg_enforce_phone_msg_value.setText(dataList.get(i).get("phone"));
        // Collects the same URLs the grid shows, in the same order, so a tapped cell position
        // indexes straight into this list inside PictureActivity; it is final so the click
        // listener can capture it.
        final ArrayList<String> imagesCreate = new ArrayList<>();
        // A value containing a comma is split into several URLs, so "a.jpg,b.jpg" gives two cells.
        // An empty value hides the grid, and any other value is one URL. String.split drops
        // trailing empty strings, so "a.jpg," gives one cell.
        if (dataList.get(i).get("images").contains(",")) {
            picture(viewHolder.gridView, dataList.get(i).get("images").split(","));
            String[] strs = dataList.get(i).get("images").split(",");
            for (String str : strs) {
                imagesCreate.add(str);
            }
            viewHolder.gridView.setVisibility(View.VISIBLE);
        } else if (dataList.get(i).get("images").equals("")) {
            viewHolder.gridView.setVisibility(View.GONE);
        } else {
            String[] strs = {dataList.get(i).get("images")};
            picture(viewHolder.gridView, strs);
            imagesCreate.add(dataList.get(i).get("images"));
            viewHolder.gridView.setVisibility(View.VISIBLE);
        }
        // The listener is set again on every bind, so a recycled grid opens the current row's
        // images; the listener's own i is the tapped cell, not the row position.
        viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(context, PictureActivity.class);
                intent.putExtra("position", i);
                intent.putStringArrayListExtra("imgList", imagesCreate);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Same binding as the array overload below, but takes a list of URLs and has no fallback when
     * displayImage throws.
     */
    private void picture(MyGridView gridView, ArrayList<String> imgList) {
        final ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < imgList.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Image", imgList.get(i));
            imageList.add(map);
        }
        // Each map holds one URL under "Image", and SimpleAdapter hands that value to the view
        // binder for the rounded_item_image view of each cell.
        SimpleAdapter pictureAdapter = new SimpleAdapter(context,
                imageList, R.layout.rounded_imageview_layout,
                new String[]{"Image"}, new int[]{R.id.rounded_item_image});
        pictureAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {
                { // 如果ListView每一项的视图对象是画图的ImageView
                    // Returning false for any other view or value lets SimpleAdapter apply its
                    // default binding; returning true marks the view as handled by the image
                    // loader.
                    if ((view instanceof RoundedImageView)
                            && (data instanceof String)) {
                        // The fail icon is shown while loading, on error and for an empty URL.
                        // Results are cached in memory and on disk, so a cell shown again can be
                        // served from cache.
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnFail(R.mipmap.fail_icon) // 当加载失败时的图片
                                .showImageForEmptyUri(R.mipmap.fail_icon) // 当图片为空时显示的图片
                                .showImageOnLoading(R.mipmap.fail_icon) // 当加载时的图片
                                .cacheInMemory(true) // 缓存到内存中。
                                .cacheOnDisk(true) // 缓存到磁盘中。
                                .build();

                        RoundedImageView img = (RoundedImageView) view; // 画图的ImageView
                        String url = (String) data;

                        ImageLoader.getInstance().displayImage(url, img, options);
                    } else {
                        return false;
                    }

                    return true;
                }
            }
        });
        gridView.setAdapter(pictureAdapter);
        pictureAdapter.notifyDataSetChanged();
    }

    private void picture(MyGridView gridView, String[] imgList) {
        final ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < imgList.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("Image", imgList[i]);
            imageList.add(map);
        }
        SimpleAdapter pictureAdapter = new SimpleAdapter(context,
                imageList, R.layout.rounded_imageview_layout,
                new String[]{"Image"}, new int[]{R.id.rounded_item_image});
        pictureAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data,
                                        String textRepresentation) {

                { // 如果ListView每一项的视图对象是画图的ImageView
                    if ((view instanceof RoundedImageView)
                            && (data instanceof String)) {
                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                .showImageOnFail(R.mipmap.fail_icon) // 当加载失败时的图片
                                .showImageForEmptyUri(R.mipmap.fail_icon) // 当图片为空时显示的图片
                                .showImageOnLoading(R.mipmap.fail_icon) // 当加载时的图片
                                .cacheInMemory(true) // 缓存到内存中。
                                .cacheOnDisk(true) // 缓存到磁盘中。
                                .build();

                        RoundedImageView img = (RoundedImageView) view; // 画图的ImageView
                        String url = (String) data;

                        // If displayImage throws, the cell shows the fail icon and the rest of the
                        // grid still binds.
                        try {
                            ImageLoader.getInstance().displayImage(url, img, options);
                        } catch (Exception e) {
                            img.setImageResource(R.mipmap.fail_icon);
                        }
                    } else {
                        return false;
                    }

                    return true;
                }
            }
        });
        gridView.setAdapter(pictureAdapter);
        pictureAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the child views found once per inflated row, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        ImageView img;
        TextView title;
        TextView state;
        TextView time;
        MyGridView gridView;
        TextView textview_warn_state;
        TextView textview_emergency_state;
        RelativeLayout layout_result;
        RelativeLayout layout_time;
        TextView msg_enforce_result_msg_value;
        TextView msg_enforce_rusulttime_msg_value;
        TextView msg_enforce_item_name_value;
        MyListView listView;
        TextView msg_enforce_item_msg_value;
        TextView msg_enforce_phone_msg_value;
    }

    /**
     * Lists the handling results of one handled event. The row count comes from the list given to
     * setResultData, while each row reads "result" and "handleTime" from infoList at the stored
     * index; getView passes that same entry's data, so count and content agree.
     */
    class MyAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> resultData;
        private int index;

        /**
         * Must be called before the adapter is attached, because getCount reads resultData.
         */
        public void setResultData(ArrayList<HashMap<String, String>> data, int index) {
            this.resultData = data;
            this.index = index;
        }

        @Override
        public int getCount() {
            return resultData.size();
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
            // Inflates a fresh row view on each call; the view passed in is not reused.
            View v = LayoutInflater.from(context).inflate(R.layout.gudie_emergency_result_item, null);
            TextView msg_enforce_result_msg_value = (TextView) v.findViewById(R.id.msg_enforce_result_msg_value);
            TextView msg_enforce_rusulttime_msg_value = (TextView) v.findViewById(R.id.msg_enforce_rusulttime_msg_value);
            msg_enforce_result_msg_value.setText(infoList.get(index).getData().get(i).get("result"));
            msg_enforce_rusulttime_msg_value.setText(infoList.get(index).getData().get(i).get("handleTime"));
            return v;
        }
    }
}
