/*
 * Feeds a ListView with route status rows built from a list of ModerInfo records, or with one
 * full-size placeholder row when there are none. setData picks the mode by setting isData, and
 * getView reads that flag on every call to choose between the placeholder layout and the row
 * layout. The constructor's type chooses one of three binding styles, all showing name, state,
 * content and time and switching between blue and red styling on isWarn. Until setData is called,
 * isData stays false, so every position renders the placeholder even if the list has records.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.model.ModerInfo;
import com.branezo.tourist.ui.company.CompanyMainActivity;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.ui.manager.fragment.FragmentRoute;

import java.util.List;

public class ManagerFragmentNowAdapter extends BaseAdapter {

    private Context context;
    private List<ModerInfo> data;
    /**
     * False makes getView draw the placeholder layout for each position; only setData changes it.
     */
    private boolean isData=false;
    /**
     * Selects the binding in getView: 0, 1 and 2 are handled, and any other value leaves row
     * contents as inflated or recycled.
     */
    private int type;

    public ManagerFragmentNowAdapter(Context context, List<ModerInfo> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
    }

    public List<ModerInfo> getData() {
        return data;
    }

    /**
     * An empty list is changed in place: one ModerInfo flagged as no-data is appended, so getCount
     * returns 1 and exactly one placeholder row is shown. The caller's list object itself is kept,
     * so later changes to it show up here; size() is called before anything else, so a null list
     * throws.
     */
    public void setData(List<ModerInfo> data) {
        if(data.size()==0){
            data.add(new ModerInfo().setIsNoData(true));
            isData=false;
        }else{
            isData=true;
        }
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the position, not the record, when the
        // data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if(!isData){//没有数据
            // This branch ignores the recycled view and inflates a new placeholder on every call.
            try {
                // Throws on purpose so the catch falls back to the company screen sizes
                if(ManagerMainActivity.noDataItemW==0){
                    Float.valueOf("a");
                }
                // Inflating with a null parent drops the layout root's own size, which is why
                // explicit AbsListView params are set next. The height subtracts the tab title
                // height and 50 more pixels: with noDataItemH 1200 and tab_title_h 150, the row is
                // 1000 high.
                view = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
                RelativeLayout relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
                relativelayout_nodata.setLayoutParams(new AbsListView.LayoutParams(ManagerMainActivity.noDataItemW, ManagerMainActivity.noDataItemH-FragmentRoute.tab_title_h-50));
            } catch (Exception e) {
                try {
                    // Same sizing taken from the company screens' values; any failure here is
                    // swallowed, so the view can be returned without these params.
                    view = LayoutInflater.from(context).inflate(R.layout.layout_nodata, null);
                    RelativeLayout relativelayout_nodata = (RelativeLayout) view.findViewById(R.id.relativelayout_nodata);
                    relativelayout_nodata.setLayoutParams(new AbsListView.LayoutParams(CompanyMainActivity.noDataItemW, CompanyMainActivity.noDataItemH-com.branezo.tourist.ui.company.fragment.FragmentRoute.tab_title_h-50));
                } catch (Exception e1) {}
            }
        }else{//有数据
            // Placeholder views built above carry no tag, so when one is recycled into a data row
            // this yields null and a fresh row layout is inflated instead.
            ViewHolder viewHolder = view == null ? null : (ViewHolder) view.getTag();
            if(viewHolder==null){
                // The holder caches the six child lookups, so findViewById runs only when a row is
                // first inflated, not on each rebind.
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.route_now_item_layout, null);
                viewHolder.route_item_title = (TextView) view.findViewById(R.id.route_item_title);
                viewHolder.route_item_state = (TextView) view.findViewById(R.id.route_item_state);
                viewHolder.route_item_warn = (ImageView) view.findViewById(R.id.route_item_warn);
                viewHolder.route_item_content = (TextView) view.findViewById(R.id.route_item_content);
                viewHolder.route_item_time = (TextView) view.findViewById(R.id.route_item_time);
                viewHolder.route_item_iv = (ImageView) view.findViewById(R.id.route_item_iv);
                view.setTag(viewHolder);
            }
            // Cases 0 and 1 differ only in how the round icon is set: case 0 sets it as the image
            // source, cases 1 and 2 set it as the background.
            switch (type) {
                case 0:
                    viewHolder.route_item_title.setText(data.get(i).getName());
                    // Each branch sets every styled property, since a recycled row may still carry
                    // the other state's colours, icon and warning marker.
                    if (!data.get(i).isWarn()) {
                        viewHolder.route_item_state.setText(data.get(i).getState());
                        viewHolder.route_item_state.setTextColor(context.getResources().getColor(R.color.dodgerblue));
                        viewHolder.route_item_state.setBackgroundResource(R.drawable.state_text_rblue_bg);
                        viewHolder.route_item_iv.setImageResource(R.mipmap.route_item_blue);
                        viewHolder.route_item_warn.setVisibility(View.GONE);
                        viewHolder.route_item_title.setTextColor(context.getResources().getColor(R.color.darkgrey));
                    } else {
                        viewHolder.route_item_state.setText(data.get(i).getState());
                        viewHolder.route_item_state.setTextColor(context.getResources().getColor(R.color.lightRed));
                        viewHolder.route_item_state.setBackgroundResource(R.drawable.state_text_red_bg);
                        viewHolder.route_item_iv.setImageResource(R.mipmap.route_item_red);
                        viewHolder.route_item_warn.setVisibility(View.VISIBLE);
                        viewHolder.route_item_title.setTextColor(context.getResources().getColor(R.color.lightRed));
                    }
                    viewHolder.route_item_content.setText(data.get(i).getContent());
                    // Concatenating with the empty string turns the time into text, so a numeric
                    // value is shown as digits rather than taken as a string resource id.
                    viewHolder.route_item_time.setText("" + data.get(i).getTime());
                    break;
                case 1:
                    viewHolder.route_item_title.setText(data.get(i).getName());
                    if (!data.get(i).isWarn()) {
                        viewHolder.route_item_state.setText(data.get(i).getState());
                        viewHolder.route_item_state.setTextColor(context.getResources().getColor(R.color.dodgerblue));
                        viewHolder.route_item_state.setBackgroundResource(R.drawable.state_text_rblue_bg);
                        viewHolder.route_item_iv.setBackgroundResource(R.mipmap.route_item_blue);
                        viewHolder.route_item_warn.setVisibility(View.GONE);
                        viewHolder.route_item_title.setTextColor(context.getResources().getColor(R.color.darkgrey));
                    } else {
                        viewHolder.route_item_state.setText(data.get(i).getState());
                        viewHolder.route_item_state.setTextColor(context.getResources().getColor(R.color.lightRed));
                        viewHolder.route_item_state.setBackgroundResource(R.drawable.state_text_red_bg);
                        viewHolder.route_item_iv.setBackgroundResource(R.mipmap.route_item_red);
                        viewHolder.route_item_warn.setVisibility(View.VISIBLE);
                        viewHolder.route_item_title.setTextColor(context.getResources().getColor(R.color.lightRed));
                    }
                    viewHolder.route_item_content.setText(data.get(i).getContent());
                    viewHolder.route_item_time.setText("" + data.get(i).getTime());
                    break;
                case 2:
                    viewHolder.route_item_title.setText(data.get(i).getName());
                    // Here the state text is set once before the branch; the styling that follows
                    // matches case 1.
                    viewHolder.route_item_state.setText(data.get(i).getState());
                    if (!data.get(i).isWarn()) {
                        viewHolder.route_item_state.setTextColor(context.getResources().getColor(R.color.dodgerblue));
                        viewHolder.route_item_state.setBackgroundResource(R.drawable.state_text_rblue_bg);
                        viewHolder.route_item_iv.setBackgroundResource(R.mipmap.route_item_blue);
                        viewHolder.route_item_warn.setVisibility(View.GONE);
                        viewHolder.route_item_title.setTextColor(context.getResources().getColor(R.color.darkgrey));
                    } else {
                        viewHolder.route_item_state.setTextColor(context.getResources().getColor(R.color.lightRed));
                        viewHolder.route_item_state.setBackgroundResource(R.drawable.state_text_red_bg);
                        viewHolder.route_item_iv.setBackgroundResource(R.mipmap.route_item_red);
                        viewHolder.route_item_warn.setVisibility(View.VISIBLE);
                        viewHolder.route_item_title.setTextColor(context.getResources().getColor(R.color.lightRed));
                    }
                    viewHolder.route_item_content.setText(data.get(i).getContent());
                    viewHolder.route_item_time.setText("" + data.get(i).getTime());
                    break;
                // A recycled row keeps whatever text and colours it showed before, and a newly
                // inflated one shows the layout's defaults.
                default:
                    break;
            }
        }
        return view;
    }
    /**
     * Holds the six child views of one data row and is stored as that row's tag so later getView
     * calls can reuse them.
     */
    class ViewHolder{
        TextView route_item_title;
        TextView route_item_state;
        ImageView route_item_warn;
        TextView route_item_content;
        TextView route_item_time;
        ImageView route_item_iv;
    }
}
