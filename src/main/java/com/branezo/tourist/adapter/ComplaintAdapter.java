/*
 * Binds a list of string maps to complaint rows, showing each map's remark and date values, with
 * rows recycled through a ViewHolder kept in the view's tag.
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
import java.util.HashMap;
import java.util.List;

/**
 * 游客投诉列表：投诉内容 remark，时间 date
 */
public class ComplaintAdapter extends BaseAdapter {
    private Context context;
    private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

    public ComplaintAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<HashMap<String, String>> dataList) {
        // Keeps the caller's list itself and does not refresh the view, so callers call
        // notifyDataSetChanged; the list must not be null, since getCount calls size() on it.
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row: inflate one and cache its two TextViews in the
        // tag, so reused rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.complaint_item_layout, parent, false);
            holder = new ViewHolder();
            holder.msg = (TextView) convertView.findViewById(R.id.complaint_item_msg);
            holder.time = (TextView) convertView.findViewById(R.id.complaint_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A map without the key gives null, which TextView shows as empty text.
        holder.msg.setText(dataList.get(position).get("remark"));
        holder.time.setText(dataList.get(position).get("date"));
        return convertView;
    }

    static class ViewHolder {
        TextView msg;
        TextView time;
    }
}
