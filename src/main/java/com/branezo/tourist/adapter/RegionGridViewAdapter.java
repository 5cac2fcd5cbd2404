/*
 * Fills a grid with region name strings from the list given to the constructor, one TextView per
 * cell.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branezo.tourist.R;

import java.util.List;

/**
 * 选择地区页的历史记录格子
 */
public class RegionGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> regions;

    public RegionGridViewAdapter(Context context, List<String> regions) {
        this.context = context;
        // The list is kept by reference; items added to it show after notifyDataSetChanged.
        this.regions = regions;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not reached for it.
        return regions == null ? 0 : regions.size();
    }

    @Override
    public Object getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing cell is inflated; a recycled cell keeps its view and just gets new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.region_grid_view_adapter_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.region_grid_view_adapter_item_text)).setText(regions.get(position));
        return convertView;
    }
}
