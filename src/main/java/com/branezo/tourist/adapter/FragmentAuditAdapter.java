/*
 * Shows audit messages as list rows, each message a map of string fields. Each row has eight text
 * fields: time, name, item id, travel, schedule, departure city, head count and type. Any field
 * that Utils.isnotNull rejects is shown as a fixed fallback text instead. The list passed to the
 * constructor or setData is used directly, and getItem and getItemId return the map and its
 * position.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentAuditAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor always overwrites this initial empty list; a null list passed there or to
     * setData makes getCount throw.
     */
    private List<HashMap<String, String>> mList = new ArrayList();
    private LayoutInflater inflater;

    public FragmentAuditAdapter(Context context, List<HashMap<String, String>> data) {
        this.mContext = context;
        this.mList = data;
        this.inflater = LayoutInflater.from(this.mContext);
    }

    public List<HashMap<String, String>> getData() {
        return this.mList;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do so for the list to redraw.
     */
    public void setData(List<HashMap<String, String>> data) {
        this.mList = data;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.mList.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.mList.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the ViewHolder constructor then resolves all eight
            // TextViews once for this row.
            convertView = this.inflater.inflate(R.layout.item_manager_message_audit, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // time and name are prefixed with an empty string first, so a missing key reaches
        // Utils.isnotNull as the text "null" rather than a null reference; the other fields pass
        // the raw value.
        holder.time.setText(Utils.isnotNull("" + this.mList.get(position).get("time")) ? "" + this.mList.get(position).get("time") : "未知");
        holder.name.setText(Utils.isnotNull("" + this.mList.get(position).get("name")) ? "" + this.mList.get(position).get("name") : "未知");
        holder.itemId.setText(Utils.isnotNull(this.mList.get(position).get("itemId")) ? this.mList.get(position).get("itemId") : "未知");
        holder.travel.setText(Utils.isnotNull(this.mList.get(position).get("travel")) ? this.mList.get(position).get("travel") : "未知");
        holder.schedule.setText(Utils.isnotNull(this.mList.get(position).get("schedule")) ? this.mList.get(position).get("schedule") : "未知");
        holder.cityName.setText(Utils.isnotNull(this.mList.get(position).get("departureCityName")) ? this.mList.get(position).get("departureCityName") : "未知");
        // The head-count suffix is added only when a value exists, so "3" becomes "3人"; otherwise
        // only the fallback text shows.
        holder.people.setText(Utils.isnotNull(this.mList.get(position).get("people")) ? this.mList.get(position).get("people") + "人" : "未知");
        holder.type.setText(Utils.isnotNull(this.mList.get(position).get("type")) ? this.mList.get(position).get("type") : "未知");
        return convertView;
    }

    public class ViewHolder {
        private TextView cityName;
        private TextView itemId;
        private TextView name;
        private TextView people;
        private TextView schedule;
        private TextView time;
        private TextView travel;
        private TextView type;

        public ViewHolder(View view) {
            this.time = (TextView) view.findViewById(R.id.message_audit_time);
            this.name = (TextView) view.findViewById(R.id.message_audit_name);
            this.itemId = (TextView) view.findViewById(R.id.message_audit_id);
            this.travel = (TextView) view.findViewById(R.id.message_audit_travel);
            this.schedule = (TextView) view.findViewById(R.id.message_audit_schedule);
            this.cityName = (TextView) view.findViewById(R.id.message_audit_departureCityName);
            this.people = (TextView) view.findViewById(R.id.message_audit_people);
            this.type = (TextView) view.findViewById(R.id.message_audit_type);
        }
    }
}
