/*
 * Binds sign-in records, each a map of string keys, to list rows that have an arrival section and
 * a leave section. For each section the state key decides whether it is visible. When visible, it
 * shows the state text from StringUtils.checkSignState, a labelled date and an image loaded by
 * URL. Tapping that image opens PictureActivity with a one-element list holding it. The keys read
 * are arriveState, arriveDate, arriveImg, leaveState, leaveDate, leaveImg, name and itemName.
 * addMore replaces the data and refreshes the rows.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.util.StringUtils;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamWarnAdapter extends BaseAdapter {
    /**
     * One map per row; getCount requires it to be non-null.
     */
    private ArrayList<HashMap<String, String>> dataList;
    private Context context;

    public TeamWarnAdapter(Context context, ArrayList<HashMap<String, String>> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * Replaces the list outright instead of appending, then redraws the rows.
     */
    public void addMore(ArrayList<HashMap<String, String>> newDataList) {
        this.dataList = newDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for any position, so row data is read only from dataList inside this
        // adapter.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        // New rows inflate the layout and store their child views in the tag; recycled rows reuse
        // those references.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ViewGroup.inflate(context, R.layout.frame_msg_sign_item_layout, null);
            holder.img = (ImageView) convertView.findViewById(R.id.sign_item_img);

            holder.title = (TextView) convertView.findViewById(R.id.msg_sign_item_title);

            holder.arrive_ll = (LinearLayout) convertView.findViewById(R.id.msg_sign_item_arrive_ll);

            holder.arrive_iv = (RoundedImageView) convertView.findViewById(R.id.msg_sign_item_arrive_iv);
            holder.arrive_sign = (TextView) convertView.findViewById(R.id.msg_sign_item_arrive_sign);

            holder.leave_ll = (LinearLayout) convertView.findViewById(R.id.msg_sign_item_leave_ll);

            holder.leave_sign = (TextView) convertView.findViewById(R.id.msg_sign_item_leave_sign);
            holder.leave_iv = (RoundedImageView) convertView.findViewById(R.id.msg_sign_item_leave_iv);

            holder.name = (TextView) convertView.findViewById(R.id.msg_sign_item_name);
            holder.msg_sign_item_state = (TextView) convertView.findViewById(R.id.msg_sign_item_state);
            holder.msg_sign_item_state_leave = (TextView) convertView.findViewById(R.id.msg_sign_item_state_leave);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        // Built on each getView call; the fail icon doubles as the loading and empty-URL
        // placeholder, and no caching options are set here.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.fail_icon)
                .showImageForEmptyUri(R.mipmap.fail_icon)
                .showImageOnLoading(R.mipmap.fail_icon)
                .build();

        //抵达签到
        if (dataList.get(position).get("arriveState")!=null&&!dataList.get(position).get("arriveState").equals("0")&&!dataList.get(position).get("arriveState").equals("")){
            // Reached only when arriveState is non-null, not "0" and not empty. For example, null,
            // "" or "0" all go to the else branch, which hides the arrival block.
            holder.arrive_ll.setVisibility(View.VISIBLE);
            holder.msg_sign_item_state.setText(StringUtils.checkSignState(dataList.get(position).get("arriveState")));
            // The label is the fixed prefix followed by the raw arriveDate value; a missing key
            // appends "null".
            holder.arrive_sign.setText("抵达签到:" + dataList.get(position).get("arriveDate"));
            ImageLoader.getInstance().displayImage(dataList.get(position).get("arriveImg"), holder.arrive_iv, options);


            // The listener is set on every bind, so a recycled row replaces the previous row's
            // handler with one that captures this position.
            holder.arrive_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> imgList = new ArrayList<String>();
                    // The viewer receives only this row's arrival image, wrapped in a new
                    // one-element list.
                    imgList.add(dataList.get(position).get("arriveImg"));
                    Intent intent = new Intent(context, PictureActivity.class);
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("imgList", imgList);
                    context.startActivity(intent);
                }
            });

            if (dataList.get(position).get("arriveState").equals("0")){
                holder.msg_sign_item_state.setTextColor(context.getResources().getColor(R.color.black));
                holder.arrive_sign.setTextColor(context.getResources().getColor(R.color.black));
            }else {
                holder.msg_sign_item_state.setTextColor(context.getResources().getColor(R.color.red));
                holder.arrive_sign.setTextColor(context.getResources().getColor(R.color.red));
            }

        }else {
            // Hiding here matters because a recycled row may still have this block visible from an
            // earlier record.
            holder.arrive_ll.setVisibility(View.GONE);
        }


        //离开签到
        if (dataList.get(position).get("leaveState")!=null&&!dataList.get(position).get("leaveState").equals("0")&&!dataList.get(position).get("leaveState").equals("")){
            // Same rule as the arrival block: leaveState must be non-null, not "0" and not empty
            // for the leave section to show.
            holder.leave_ll.setVisibility(View.VISIBLE);
            holder.msg_sign_item_state_leave.setText(StringUtils.checkSignState(dataList.get(position).get("leaveState")));

            holder.leave_sign.setText("离开签到" + dataList.get(position).get("leaveDate"));
            // The image loads asynchronously into the RoundedImageView, which shows the fail icon
            // while loading or on error.
            ImageLoader.getInstance().displayImage(dataList.get(position).get("leaveImg"), holder.leave_iv, options);
            holder.leave_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> imgList = new ArrayList<String>();
                    // As for arrival, only the leave image is passed to the viewer.
                    imgList.add(dataList.get(position).get("leaveImg"));
                    Intent intent = new Intent(context, PictureActivity.class);
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("imgList", imgList);
                    context.startActivity(intent);
                }
            });
            if (dataList.get(position).get("leaveState").equals("0")){
                holder.msg_sign_item_state_leave.setTextColor(context.getResources().getColor(R.color.black));
                holder.leave_sign.setTextColor(context.getResources().getColor(R.color.black));
            }else {
                holder.msg_sign_item_state_leave.setTextColor(context.getResources().getColor(R.color.red));
                holder.leave_sign.setTextColor(context.getResources().getColor(R.color.red));
            }
        }else {
            // Resets visibility for recycled rows whose previous record had a leave sign-in.
            holder.leave_ll.setVisibility(View.GONE);
        }


        // The title view takes the "name" key, while the view held in the name field takes
        // "itemName".
        holder.title.setText(dataList.get(position).get("name"));
        holder.name.setText(dataList.get(position).get("itemName"));


        return convertView;
    }

    /**
     * Holds the child views of one row; img is looked up but not used during binding.
     */
    class ViewHolder {
        TextView title, arrive_sign, name,leave_sign,msg_sign_item_state_leave,msg_sign_item_state;
        ImageView img;
        RoundedImageView arrive_iv,leave_iv;
        LinearLayout arrive_ll,leave_ll;
    }
}
