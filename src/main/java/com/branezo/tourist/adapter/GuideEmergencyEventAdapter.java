/*
 * Shows a list of event type labels, styling each as selected (blue frame and text) or not (black)
 * from a parallel list of flags with the same positions.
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
import java.util.List;

/**
 * 应急事件类型（可多选）：选中的用蓝框蓝字
 */
public class GuideEmergencyEventAdapter extends BaseAdapter {
    private Context context;
    private List<Boolean> states = new ArrayList<Boolean>();
    private List<String> texts = new ArrayList<String>();

    public GuideEmergencyEventAdapter(Context context) {
        this.context = context;
    }

    /**
     * texts sets the row count and states[i] is the flag for texts[i]; both lists are kept by
     * reference, so a toggled flag shows only after notifyDataSetChanged.
     */
    public void setData(List<Boolean> states, List<String> texts) {
        this.states = states;
        this.texts = texts;
    }

    @Override
    public int getCount() {
        return texts.size();
    }

    @Override
    public Object getItem(int position) {
        return texts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.guide_emergency_event_adapter_item, parent, false);
        }
        // No holder here, so the TextView is looked up on every bind, recycled or not.
        TextView text = (TextView) convertView.findViewById(R.id.guide_emergency_event_adapter_item_text);
        text.setText(texts.get(position));
        // Positions past the end of states count as unselected, e.g. 3 texts with 2 flags leave
        // row 2 black.
        boolean selected = position < states.size() && states.get(position);
        text.setBackgroundResource(selected ? R.drawable.state_text_blue_bg : R.drawable.state_text_black_bg);
        text.setTextColor(context.getResources().getColor(selected ? R.color.dodgerblue : R.color.black));
        return convertView;
    }
}
