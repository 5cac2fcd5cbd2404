/*
 * Shows one row per image URL, loading the URL at that position into a rounded image through
 * ImageLoader. Tapping the image opens PictureActivity with the row's position and the full URL
 * list, so the viewer starts at the tapped image. Rows are recycled through a ViewHolder kept as
 * the view tag.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.PictureActivity;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FragmentCodeWarnAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> data;

    public FragmentCodeWarnAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the list reference rather than appending, so callers must pass the complete list.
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
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row inflates the layout and looks up its views; recycled rows reuse the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.frame_team_warn_item_layout, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.team_warn_item_title);
            viewHolder.arrive_iv = (RoundedImageView) convertView.findViewById(R.id.msg_team_warn_arrive_iv);
            viewHolder.msg = (TextView) convertView.findViewById(R.id.team_warn_item_msg);
            viewHolder.address = (TextView) convertView.findViewById(R.id.team_warn_item_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // These options do not enable memory or disk caching, so the ImageLoader defaults apply;
        // the fail icon covers loading, failure and empty URIs.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.fail_icon).showImageForEmptyUri(R.mipmap.fail_icon).showImageOnLoading(R.mipmap.fail_icon).build();
        ImageLoader.getInstance().displayImage(this.data.get(i), viewHolder.arrive_iv, options);
        // The listener is replaced on every bind so that a recycled row reports its current
        // position i, not the one it was first created for.
        viewHolder.arrive_iv.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(FragmentCodeWarnAdapter.this.context, PictureActivity.class);
                intent.putExtra("position", i);
                intent.putStringArrayListExtra("imgList", FragmentCodeWarnAdapter.this.data);
                FragmentCodeWarnAdapter.this.context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView address;
        RoundedImageView arrive_iv;
        TextView msg;
        TextView title;

        ViewHolder() {
        }
    }
}
