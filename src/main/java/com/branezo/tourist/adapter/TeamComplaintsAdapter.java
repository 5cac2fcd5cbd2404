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

/**
 * 团队的投诉记录：投诉内容 remark，投诉人/时间 name（没有时用 date）
 */
public class TeamComplaintsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> dataList;

    public TeamComplaintsAdapter(Context context, ArrayList<HashMap<String, String>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public void addMore(ArrayList<HashMap<String, String>> newDataList) {
        this.dataList = newDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.complaint_item_layout, parent, false);
            holder = new ViewHolder();
            holder.msg = (TextView) convertView.findViewById(R.id.complaint_item_msg);
            holder.time = (TextView) convertView.findViewById(R.id.complaint_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String> row = dataList.get(position);
        holder.msg.setText(row.get("remark"));
        holder.time.setText(row.get("name") != null ? row.get("name") : row.get("date"));
        return convertView;
    }

    static class ViewHolder {
        TextView msg;
        TextView time;
    }
}
