/*
 * Shows rows that each hold a grid of rounded images loaded from a list of image URLs, and opens
 * PictureActivity when an image is tapped. getView hands the whole URL list to picture. picture
 * wraps each URL in a one-key map and builds a SimpleAdapter whose ViewBinder loads each image
 * through ImageLoader. Tapping a grid cell sends the cell's index and the full URL list, so the
 * viewer can start at that image.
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
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.view.MyGridView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentCodeEnforceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> data;

    public FragmentCodeEnforceAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the list reference rather than appending, then triggers a rebind of every visible
     * row.
     */
    public void addMore(ArrayList<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.data.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return 0L;
    }

    @Override // android.widget.Adapter
    public View getView(final int position, View convertView, ViewGroup parent) {
        EnforceHolder holder;
        if (convertView == null) {
            holder = new EnforceHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.frame_team_enforce_item_layout_route, null);
            holder.name = (TextView) convertView.findViewById(R.id.team_enforce_item_title);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.team_myGridView);
            holder.details = (TextView) convertView.findViewById(R.id.enforce_item_way);
            convertView.setTag(holder);
        } else {
            holder = (EnforceHolder) convertView.getTag();
        }
        // A fresh SimpleAdapter is built on each bind, so a recycled row's grid always shows the
        // current list.
        picture(holder.gridView, this.data);
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(FragmentCodeEnforceAdapter.this.context, PictureActivity.class);
                intent.putExtra("position", pos);
                intent.putStringArrayListExtra("imgList", FragmentCodeEnforceAdapter.this.data);
                FragmentCodeEnforceAdapter.this.context.startActivity(intent);
            }
        });
        return convertView;
    }

    private void picture(MyGridView gridView, ArrayList<String> imgList) {
        ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("Image", imgList.get(i));
            imageList.add(map);
        }
        // The key "Image" links each map entry to the rounded_item_image view in
        // rounded_imageview_layout.
        SimpleAdapter adapter = new SimpleAdapter(this.context, imageList, R.layout.rounded_imageview_layout, new String[]{"Image"}, new int[]{R.id.rounded_item_image});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override // android.widget.SimpleAdapter.ViewBinder
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                boolean result = false;
                if ((view instanceof RoundedImageView) && (data instanceof String)) {
                    RoundedImageView img = (RoundedImageView) view;
                    String url = (String) data;
                    // The fail icon stands in while loading, on failure and for an empty URI;
                    // images are cached both in memory and on disk.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.fail_icon).showImageForEmptyUri(R.mipmap.fail_icon).showImageOnLoading(R.mipmap.fail_icon).cacheInMemory(true).cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(url, img, options);
                    result = true;
                }
                return result;
            }
        });
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    class EnforceHolder {
        TextView details;
        MyGridView gridView;
        TextView name;

        EnforceHolder() {
        }
    }
}
