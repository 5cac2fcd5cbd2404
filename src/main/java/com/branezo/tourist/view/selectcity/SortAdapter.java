/*
 * Shows a list of SortModel items in the given order and puts a letter header above an item only
 * when it is the first of its section. A section is the upper-cased first character of the item's
 * sort letters. getPositionForSection scans from the start for the first match. Headers form
 * proper groups only when items with the same first letter are adjacent.
 */
package com.branezo.tourist.view.selectcity;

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
 * 按首字母分组的地区列表，每组第一项上方显示字母
 */
public class SortAdapter extends BaseAdapter {
    private Context context;
    private List<SortModel> list;

    public SortAdapter(Context context, List<SortModel> list) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount and getView never see null.
        this.list = list != null ? list : new ArrayList<SortModel>();
    }

    /** 过滤后刷新列表 */
    public void updateListView(List<SortModel> list) {
        this.list = list != null ? list : new ArrayList<SortModel>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_adapter_item, parent, false);
            holder = new ViewHolder();
            holder.letter = (TextView) convertView.findViewById(R.id.sort_adapter_item_letter);
            holder.title = (TextView) convertView.findViewById(R.id.sort_adapter_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SortModel model = list.get(position);
        int section = getSectionForPosition(position);
        // A row shows the header only if it is the first row with its section, e.g. sort letters
        // "b", "B", "c" give headers on rows 0 and 2.
        if (position == getPositionForSection(section)) {
            holder.letter.setVisibility(View.VISIBLE);
            // The header shows the whole sort letters upper-cased, or "#" when they are null.
            holder.letter.setText(model.getSortLetters() == null ? "#" : model.getSortLetters().toUpperCase());
        } else {
            holder.letter.setVisibility(View.GONE);
        }
        holder.title.setText(model.getName());
        return convertView;
    }

    /** 第position项的首字母（大写），没有时为'#' */
    public int getSectionForPosition(int position) {
        String letters = list.get(position).getSortLetters();
        if (letters == null || letters.isEmpty()) {
            // Sections are char codes returned as int, so '#' and 'A' compare directly with ints
            // passed to getPositionForSection.
            return '#';
        }
        return Character.toUpperCase(letters.charAt(0));
    }

    /** 首字母为section的第一项的位置，没有时为-1 */
    public int getPositionForSection(int section) {
        // Upper-casing lets a lower-case section find the same items.
        int upper = Character.toUpperCase(section);
        // This is a linear scan from the start, so each call can cost the full list length, and
        // getView calls it for every row.
        for (int i = 0; i < list.size(); i++) {
            if (getSectionForPosition(i) == upper) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView letter;
        TextView title;
    }
}
