/*
 * Backs a complaint list with one row per string in the data list. getView inflates the complaint
 * row layout and caches its five TextViews in a ViewHolder stored as the view tag.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branezo.tourist.R;

import java.util.ArrayList;

public class FragmentCodeComplaintsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> data;

    public FragmentCodeComplaintsAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the list reference instead of appending, so callers must pass the full list;
     * notifyDataSetChanged then makes the list view rebind from it.
     */
    public void addMore(ArrayList<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        // A null list from the constructor or addMore makes this throw.
        return this.data.size();
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // Returns the string at that position; an index outside 0 to size-1 throws
        // IndexOutOfBoundsException.
        return this.data.get(position);
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.frame_enforce_code_complaint_item_layout, null);
            holder.title = (TextView) convertView.findViewById(R.id.code_enforce_complaint_item_content);
            holder.time = (TextView) convertView.findViewById(R.id.code_enforce_complaint_item_time);
            holder.name = (TextView) convertView.findViewById(R.id.code_enforce_complaint_item_name);
            holder.id = (TextView) convertView.findViewById(R.id.code_enforce_complaint_item_id);
            holder.phone = (TextView) convertView.findViewById(R.id.code_enforce_complaint_item_phone);
            convertView.setTag(holder);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }

    /**
     * Holds the view lookups made once per inflated row so that recycled views can reuse them.
     */
    class ViewHolder {
        TextView id;
        TextView name;
        TextView phone;
        TextView time;
        TextView title;

        ViewHolder() {
        }
    }
}
