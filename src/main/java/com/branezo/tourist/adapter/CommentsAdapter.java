/*
 * Binds comment-summary rows to a list, each row a map with a name and a score, and opens
 * CommentsDetailsActivity when a row's layout is tapped. The tap passes the row's itemId, scoreId,
 * type and name as intent extras. Row views are recycled through a ViewHolder stored as the view
 * tag, so getView inflates only when the list has no spare row.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.guide.CommentsDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentsAdapter extends BaseAdapter {
    private Context context;
    /**
     * setDataList replaces this by reference without calling notifyDataSetChanged, so callers must
     * notify the adapter themselves after swapping or changing the list.
     */
    private List<HashMap<String, String>> dataList = new ArrayList();

    class ViewHolder {
        RelativeLayout layout;
        TextView name;
        TextView rank;
        RatingBar ratingBar;

        ViewHolder() {
        }
    }

    public CommentsAdapter(Context context) {
        this.context = context;
    }

    public List<HashMap<String, String>> getDataList() {
        return this.dataList;
    }

    public void setDataList(List<HashMap<String, String>> dataList) {
        this.dataList = dataList;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.dataList.size();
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
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.comments_item_layout, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.comments_item_name);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.comments_item_ratingBar);
            viewHolder.rank = (TextView) convertView.findViewById(R.id.comments_item_rating);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.relativelayout_item);
            convertView.setTag(viewHolder);
        } else {
            // Recycled rows already carry their ViewHolder, so the findViewById lookups are
            // skipped.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(this.dataList.get(i).get("name"));
        // parseFloat throws on a null or non-numeric score, and the catch then shows zero stars;
        // for example "4.5" gives 4.5 stars and "abc" gives 0.
        try {
            viewHolder.ratingBar.setRating(Float.parseFloat(this.dataList.get(i).get("score")));
        } catch (Exception e) {
            viewHolder.ratingBar.setRating(0.0f);
        }
        viewHolder.rank.setText(this.dataList.get(i).get("score") + "分");
        // A new listener is set on every bind so that a recycled row opens the entry at its
        // current position. dataList is read at click time, so the click uses whichever list is
        // set then.
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                Intent intent = new Intent(CommentsAdapter.this.context, CommentsDetailsActivity.class);
                intent.putExtra("itemId", CommentsAdapter.this.dataList.get(i).get("itemId"));
                intent.putExtra("scoreId", CommentsAdapter.this.dataList.get(i).get("scoreId"));
                intent.putExtra("type", CommentsAdapter.this.dataList.get(i).get("type"));
                intent.putExtra("name", CommentsAdapter.this.dataList.get(i).get("name"));
                CommentsAdapter.this.context.startActivity(intent);
            }
        });
        return convertView;
    }
}
