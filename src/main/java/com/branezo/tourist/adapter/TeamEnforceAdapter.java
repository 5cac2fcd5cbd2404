/*
 * Binds a list of GuideTeamEnforceInfo records to rows that show a title, a remark and a grid of
 * rounded thumbnails. getView reuses row views through EnforceHolder, then either hides the grid
 * or calls picture. picture wraps each image URL in a one-key map for a SimpleAdapter whose
 * ViewBinder loads the URL with Universal Image Loader. Tapping a thumbnail opens PictureActivity
 * with the record's whole image list and the tapped index. addMore swaps in a new list and
 * refreshes the rows.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.model.GuideTeamEnforceInfo;
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.view.MyGridView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamEnforceAdapter extends BaseAdapter {

    /**
     * Backing list read by getCount and getView; it must be non-null, since getCount calls size()
     * on it directly.
     */
    private ArrayList<GuideTeamEnforceInfo> data;

    private Context context;


    public TeamEnforceAdapter(Context context, ArrayList<GuideTeamEnforceInfo> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the whole list with newData rather than appending to it, then redraws every visible
     * row.
     */
    public void addMore(ArrayList<GuideTeamEnforceInfo> newData) {
        this.data = newData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();

    }

    /**
     * Returns null for every position, so rows are reached only through the data list inside this
     * adapter.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new row inflates the layout and caches its three child views in the tag; a recycled
        // row reads them back from the tag instead of calling findViewById again.
        EnforceHolder holder = null;
        if (convertView == null) {
            holder = new EnforceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.frame_team_enforce_item_layout_route, null);
            holder.name = (TextView) convertView.findViewById(R.id.team_enforce_item_title);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.team_myGridView);
            holder.details = (TextView) convertView.findViewById(R.id.team_enforce_item_details);
            convertView.setTag(holder);
        } else {
            holder = (EnforceHolder) convertView.getTag();
        }
        holder.name.setText(data.get(position).getName());
        holder.details.setText(data.get(position).getRemark());

        // The grid shows only if the image list is non-null, non-empty and its first entry is
        // non-null. For example, ["a", null] is shown, but [null, "a"] and [] are hidden.
        if (data.get(position).getImage()!=null){
            if (data.get(position).getImage().size()==0){
                holder.gridView.setVisibility(View.GONE);
            } else if (data.get(position).getImage().get(0) == null) {
                holder.gridView.setVisibility(View.GONE);
            }else {
                holder.gridView.setVisibility(View.VISIBLE);
                picture(holder.gridView,data.get(position).getImage());
                // The listener is set again on every bind, so a recycled grid always opens the
                // images of the row at the captured position.
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int imagePosition, long id) {
                        Intent intent = new Intent(context, PictureActivity.class);
                        //默认选中第position张图片
                        intent.putExtra("position", imagePosition);
                        // The full list is passed, and imagePosition picks which image is selected
                        // first.
                        intent.putStringArrayListExtra("imgList",data.get(position).getImage());
                        context.startActivity(intent);
                    }
                });
            }
        }else {
            holder.gridView.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Builds a fresh SimpleAdapter for the grid on each call, with one map per URL, in the same
     * order as imgList.
     */
    private void picture(MyGridView gridView, ArrayList<String> imgList) {


        ArrayList<HashMap<String, String>> imgPathList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < imgList.size(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            // The "Image" key must match the from-array in the SimpleAdapter below, or no value
            // reaches the image view.
            map.put("Image", imgList.get(i));
            imgPathList.add(map);
        }


        SimpleAdapter sim_adapter = new SimpleAdapter(context, imgPathList, R.layout.rounded_imageview_layout, new String[]{"Image"}, new int[]{R.id.rounded_item_image});
        sim_adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // The binder handles a view only when it is a RoundedImageView and the value is a
                // String URL.
                if ((view instanceof RoundedImageView) & (data instanceof String)) {
                    RoundedImageView iv = (RoundedImageView) view;
                    String url = (String) data;
                    // The fail icon also serves as the loading and empty-URL placeholder, and
                    // loaded bitmaps are cached in memory and on disk.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnFail(R.mipmap.fail_icon)
                            .showImageForEmptyUri(R.mipmap.fail_icon)
                            .showImageOnLoading(R.mipmap.fail_icon)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                    ImageLoader.getInstance().displayImage(url, iv, options);
                    // Returning true tells SimpleAdapter the view is bound; false lets it fall
                    // back to its default binding.
                    return true;
                } else return false;
            }
        });

        gridView.setAdapter(sim_adapter);
        sim_adapter.notifyDataSetChanged();
    }

    /**
     * Caches the child views of one row so that recycled rows skip the lookups.
     */
    class EnforceHolder {
        TextView name, details;
        MyGridView gridView;
    }
}
