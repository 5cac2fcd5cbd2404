/*
 * Binds a list of itinerary entries to ListView rows, choosing each row's icon, texts, colours and
 * backgrounds from the entry's type code and its arrive/leave sign codes. Rows are inflated once
 * and reused through a ViewHolder stored as the view tag. Remarks longer than defaultLength are
 * not written in getView; a task posted to the ListView finds the visible row again and renders a
 * truncated or full remark with a clickable toggle label. Expansion state lives in isExpand, one
 * flag per entry, which setData resets to collapsed and the toggle handlers flip.
 */
package com.branezo.tourist.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.model.RouteDetailsInfo;
import com.branezo.tourist.model.RouteDetailsState;
import com.branezo.tourist.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 行程详情适配器
 */
public class FragmentRouteDetailsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing list; setData replaces this reference with the caller's list, or a new empty one for
     * null, so row count and contents follow whatever that list holds.
     */
    ArrayList<RouteDetailsInfo> dataList = new ArrayList<RouteDetailsInfo>();

    /**
     * Parallel to dataList: index i is true when entry i's long remark is shown in full. Sized by
     * setData; upDate and the click handlers read and write it by position, so it needs an element
     * for every row whose remark exceeds defaultLength.
     */
    private List<Boolean> isExpand = new ArrayList<>();

    private ListView mListView;
    /**
     * Supplies, for each pair of arrive/leave sign codes, the map with startColor, endColor and
     * bitmapColor keys that getView reads for types 1, 2 and 3.
     */
    RouteDetailsState state;
    /**
     * Both the length threshold and the cut point: a 150-character remark shows its first 100
     * characters plus the expand label, while a remark of exactly 100 characters is shown whole
     * with no toggle.
     */
    private int defaultLength = 100;

    /**
     * Keeps the ListView so rows can later be posted to and looked up by position; the static
     * setRouteDetailsState call runs on each construction, before any row is bound.
     */
    public FragmentRouteDetailsAdapter(Context context, ListView mListView){
        this.context = context;
        this.mListView = mListView;
        state = new RouteDetailsState();
        RouteDetailsState.setRouteDetailsState();
    }

    public ArrayList<RouteDetailsInfo> getData() {
        return dataList;
    }

    /**
     * Clears the previous list in place before swapping references, then adds one false to
     * isExpand per new entry, so every entry starts collapsed; null data yields an empty adapter.
     */
    public void setData(ArrayList<RouteDetailsInfo> data) {
        dataList.clear();
        isExpand.clear();
        for (int i = 0; data != null && i < data.size(); i++) {
            isExpand.add(i, false);
        }
        this.dataList = data != null ? data : new ArrayList<RouteDetailsInfo>();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * The entry's getType() and getRemark() must be non-null, since both are dereferenced
     * directly.
     */
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.details_scenic_item_layout, null);
            viewHolder.line = convertView.findViewById(R.id.route_detail_item_line);
            viewHolder.content_ll = (LinearLayout) convertView.findViewById(R.id.content_ll);
            viewHolder.img = (TextView) convertView.findViewById(R.id.route_detail_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.route_detail_item_address);
            viewHolder.titleTime_ll = (LinearLayout) convertView.findViewById(R.id.route_detail_item_titleTime_ll);
            viewHolder.titleTime = (TextView) convertView.findViewById(R.id.route_detail_item_titleTime);
            viewHolder.comeAndGoTime = (LinearLayout) convertView.findViewById(R.id.all);
            viewHolder.startTime = (TextView) convertView.findViewById(R.id.route_detail_item_startTime);
            viewHolder.endTime = (TextView) convertView.findViewById(R.id.route_detail_item_endTime);
            viewHolder.onTime_came = (TextView) convertView.findViewById(R.id.route_detail_item_onTime_came);
            viewHolder.onTime_go = (TextView) convertView.findViewById(R.id.route_detail_item_onTime_go);
            viewHolder.content = (TextView) convertView.findViewById(R.id.route_detail_item_content);
            viewHolder.noLineSpan = new NoLineSpan(context);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Resets visibilities another branch may have changed on a recycled row: non-city type 0
        // rows hide img, and bitmapColor 1 or 2 hides onTime_go.
        viewHolder.img.setVisibility(View.VISIBLE);
        viewHolder.onTime_go.setVisibility(View.VISIBLE);
        // Type 0 is a heading row; the city variant shows the day badge with its day text, and the
        // date line replaces the arrive/leave times.
        if (dataList.get(i).getType().equals("0") && dataList.get(i).getIsCity()) {
            viewHolder.img.setBackgroundResource(R.mipmap.details_item_day);
            viewHolder.img.setText(dataList.get(i).getDay());
            viewHolder.title.setText(dataList.get(i).getName());
            viewHolder.titleTime.setText(dataList.get(i).getDate());
            viewHolder.titleTime_ll.setVisibility(View.VISIBLE);
            viewHolder.comeAndGoTime.setVisibility(View.GONE);
        } else if (dataList.get(i).getType().equals("0") && !dataList.get(i).getIsCity()) {
            viewHolder.img.setBackgroundResource(R.mipmap.details_item_day);
            viewHolder.img.setText("");
            viewHolder.img.setVisibility(View.INVISIBLE);
            viewHolder.title.setText(dataList.get(i).getName());
            viewHolder.titleTime.setText(dataList.get(i).getDate());
            viewHolder.titleTime_ll.setVisibility(View.VISIBLE);
            viewHolder.comeAndGoTime.setVisibility(View.GONE);
        } else if (dataList.get(i).getType().equals("1")) {//景点
            // Types 1, 2 and 3 share this layout and differ only in icon set. The map must hold
            // startColor, endColor and bitmapColor, because a missing key unboxes null and throws.
            HashMap<String, Integer> setState = state.getRouteDetailsState(dataList.get(i).getSignArriveType(), dataList.get(i).getSignLeaveType());
            viewHolder.titleTime_ll.setVisibility(View.GONE);
            viewHolder.comeAndGoTime.setVisibility(View.VISIBLE);
            viewHolder.startTime.setText(dataList.get(i).getDepartDate());
            viewHolder.startTime.setTextColor(setState.get("startColor"));
            viewHolder.endTime.setText(dataList.get(i).getReturnDate());
            viewHolder.endTime.setTextColor(setState.get("endColor"));
            viewHolder.title.setText(dataList.get(i).getName());
            viewHolder.onTime_came.setText(dataList.get(i).getSignArriveValue());
            viewHolder.onTime_go.setText(dataList.get(i).getSignLeaveValue());
            viewHolder.onTime_came.setTextColor(setState.get("startColor"));
            viewHolder.onTime_go.setTextColor(setState.get("endColor"));
            viewHolder.img.setText("");
            // bitmapColor 0 keeps the leave label visible; 1 and 2 hide it but keep its space.
            if (setState.get("bitmapColor") == 0) {
                viewHolder.img.setBackgroundResource(R.mipmap.scenic_warn);
            } else if (setState.get("bitmapColor") == 1) {
                viewHolder.img.setBackgroundResource(R.mipmap.scenic_yes);
                viewHolder.onTime_go.setVisibility(View.INVISIBLE);
            } else if (setState.get("bitmapColor") == 2) {
                viewHolder.img.setBackgroundResource(R.mipmap.scenic_no);
                viewHolder.onTime_go.setVisibility(View.INVISIBLE);
            }

            // Arrive and leave labels each take their background from their own sign code: 0, 1
            // and 2 pick the black, blue and red drawables; any other code sets no background.
            if (dataList.get(i).getSignArriveType().equals("0")) {
                viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_black_bg);
            } else if (dataList.get(i).getSignArriveType().equals("1")) {
                viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_blue_bg);
            } else if (dataList.get(i).getSignArriveType().equals("2")) {
                viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_red_bg);
            }
            if (dataList.get(i).getSignLeaveType().equals("0")) {
                viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_black_bg);
            } else if (dataList.get(i).getSignLeaveType().equals("1")) {
                viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_blue_bg);
            } else if (dataList.get(i).getSignLeaveType().equals("2")) {
                viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_red_bg);
            }
        } else if (dataList.get(i).getType().equals("2")) {//酒店
            // Same steps as the type 1 branch, with the hotel icon set.
            HashMap<String, Integer> setState = state.getRouteDetailsState(dataList.get(i).getSignArriveType(), dataList.get(i).getSignLeaveType());
            viewHolder.titleTime_ll.setVisibility(View.GONE);
            viewHolder.comeAndGoTime.setVisibility(View.VISIBLE);
            viewHolder.startTime.setText(dataList.get(i).getDepartDate());
            viewHolder.startTime.setTextColor(setState.get("startColor"));
            viewHolder.endTime.setText(dataList.get(i).getReturnDate());
            viewHolder.endTime.setTextColor(setState.get("endColor"));
            viewHolder.title.setText(dataList.get(i).getName());
            viewHolder.onTime_came.setText(dataList.get(i).getSignArriveValue());
            viewHolder.onTime_go.setText(dataList.get(i).getSignLeaveValue());
            viewHolder.onTime_came.setTextColor(setState.get("startColor"));
            viewHolder.onTime_go.setTextColor(setState.get("endColor"));
            viewHolder.img.setText("");
            if (setState.get("bitmapColor") == 0) {
                viewHolder.img.setBackgroundResource(R.mipmap.hotel_warn);
            } else if (setState.get("bitmapColor") == 1) {
                viewHolder.onTime_go.setVisibility(View.INVISIBLE);
                viewHolder.img.setBackgroundResource(R.mipmap.hotel_yes);
            } else if (setState.get("bitmapColor") == 2) {
                viewHolder.onTime_go.setVisibility(View.INVISIBLE);
                viewHolder.img.setBackgroundResource(R.mipmap.hotel_no);
            }

            if (dataList.get(i).getSignArriveType().equals("0")) {
                viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_black_bg);
            } else if (dataList.get(i).getSignArriveType().equals("1")) {
                viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_blue_bg);
            } else if (dataList.get(i).getSignArriveType().equals("2")) {
                viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_red_bg);
            }
            if (dataList.get(i).getSignLeaveType().equals("0")) {
                viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_black_bg);
            } else if (dataList.get(i).getSignLeaveType().equals("1")) {
                viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_blue_bg);
            } else if (dataList.get(i).getSignLeaveType().equals("2")) {
                viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_red_bg);
            }

        } else if (dataList.get(i).getType().equals("3")) {//购物
            // Same steps again, with the shopping icon set.
            HashMap<String, Integer> setState = state.getRouteDetailsState(dataList.get(i).getSignArriveType(), dataList.get(i).getSignLeaveType());
            viewHolder.titleTime_ll.setVisibility(View.GONE);
            viewHolder.comeAndGoTime.setVisibility(View.VISIBLE);
            viewHolder.startTime.setText(dataList.get(i).getDepartDate());
            viewHolder.startTime.setTextColor(setState.get("startColor"));
            viewHolder.endTime.setText(dataList.get(i).getReturnDate());
            viewHolder.endTime.setTextColor(setState.get("endColor"));
            viewHolder.title.setText(dataList.get(i).getName());
            viewHolder.onTime_came.setText(dataList.get(i).getSignArriveValue());
            viewHolder.onTime_go.setText(dataList.get(i).getSignLeaveValue());
            viewHolder.onTime_came.setTextColor(setState.get("startColor"));
            viewHolder.onTime_go.setTextColor(setState.get("endColor"));
            viewHolder.img.setText("");
            if (setState.get("bitmapColor") == 0) {
                viewHolder.img.setBackgroundResource(R.mipmap.shopping_warn);
            } else if (setState.get("bitmapColor") == 1) {
                viewHolder.onTime_go.setVisibility(View.INVISIBLE);
                viewHolder.img.setBackgroundResource(R.mipmap.shopping_yes);
            } else if (setState.get("bitmapColor") == 2) {
                viewHolder.onTime_go.setVisibility(View.INVISIBLE);
                viewHolder.img.setBackgroundResource(R.mipmap.shopping_no);
            }
            if (dataList.get(i).getSignArriveType().equals("0")) {
                viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_black_bg);
            } else if (dataList.get(i).getSignArriveType().equals("1")) {
                viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_blue_bg);
            } else if (dataList.get(i).getSignArriveType().equals("2")) {
                viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_red_bg);
            }
            if (dataList.get(i).getSignLeaveType().equals("0")) {
                viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_black_bg);
            } else if (dataList.get(i).getSignLeaveType().equals("1")) {
                viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_blue_bg);
            } else if (dataList.get(i).getSignLeaveType().equals("2")) {
                viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_red_bg);
            }
        } else if (dataList.get(i).getType().equals("4") || dataList.get(i).getType().equals("5") || dataList.get(i).getType().equals("6")) {//用餐
            viewHolder.img.setBackgroundResource(R.mipmap.repast_yes);
            viewHolder.title.setText(dataList.get(i).getName());
            viewHolder.titleTime_ll.setVisibility(View.GONE);
            viewHolder.comeAndGoTime.setVisibility(View.GONE);
            viewHolder.img.setText("");
        } else if (dataList.get(i).getType().equals("7")) {
            viewHolder.img.setBackgroundResource(R.mipmap.shopping_yes);
            viewHolder.title.setText(dataList.get(i).getName());
            viewHolder.titleTime_ll.setVisibility(View.GONE);
            viewHolder.comeAndGoTime.setVisibility(View.GONE);
            viewHolder.img.setText("");
        }

        // Long remarks are rendered after layout, because at this point the row may not yet be
        // attached to the ListView; the posted upDate finds it by position and applies the
        // truncated or expanded text according to isExpand. Short remarks are set directly, with
        // no toggle.
        if (dataList.get(i).getRemark().length() > defaultLength) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    upDate(i);
                }
            });
        } else {
            viewHolder.content.setText(dataList.get(i).getRemark());
        }

        return convertView;
    }

    /**
     * Views of one inflated row, found once and cached as the row's tag; noLineSpan is created per
     * row and reused by every toggle on that row.
     */
    class ViewHolder {
        TextView startTime;// 开始时间
        TextView endTime;// 结束时间
        TextView title;
        TextView content;
        TextView img;
        View line;
        LinearLayout content_ll;
        LinearLayout titleTime_ll;
        TextView titleTime;
        LinearLayout comeAndGoTime;
        TextView onTime_came;
        TextView onTime_go;
        NoLineSpan noLineSpan;
    }

    /**
     * Keeps the first defaultLength characters and appends the expand label. It is only reached
     * for remarks longer than defaultLength, so substring cannot overrun. toString keeps just the
     * label's characters; its on-screen colour comes from NoLineSpan.
     */
    private String splitString(String string) {
        String contentStart = string.substring(0, defaultLength);
        StringBuilder sb = new StringBuilder();
        sb.append(contentStart).append(setText("展开"));
        return sb.toString();
    }

    /**
     * Wraps the label in brackets inside a coloured font tag; a two-character label in brackets is
     * four characters, which is why the spans cover s.length() - 4 to the end.
     */
    private Spanned setText(String str){
        String color = "#40E0D0";
        return Html.fromHtml("<font color=" + color + "> [" + str + "]" + "</font>");
    }

    /**
     * Shows the collapsed form: the truncated remark plus the expand label, with a ClickableSpan
     * and NoLineSpan over the label. A click marks entry i expanded and calls setFold, which
     * installs the opposite label, so the two methods alternate on each click without rebinding
     * the row.
     */
    private void setLaunch(final ViewHolder viewHolder, final int i, final TextView v, final NoLineSpan noLineSpan){
        final CharSequence s = splitString(dataList.get(i).getRemark());
        SpannableString spannableString = new SpannableString(s);
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                isExpand.set(i, true);
                LogUtil.i("daqisoft-->zb", "position" + i);
                setFold(viewHolder, i, v, noLineSpan);
            }
        };
        spannableString.setSpan(click, s.length() - 4, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(noLineSpan, s.length() - 4, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        v.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass touches on to the ClickableSpan.
        v.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Shows the full remark followed by the collapse label; its click sets entry i back to
     * collapsed and hands control to setLaunch.
     */
    private void setFold(final ViewHolder viewHolder, final int i, final TextView v, final NoLineSpan noLineSpan) {
        StringBuilder sb = new StringBuilder();
        sb.append(dataList.get(i).getRemark()).append(setText("收起"));

        final CharSequence s = sb.toString();
        SpannableString spannableString = new SpannableString(s);
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                isExpand.set(i, false);
                LogUtil.i("daqisoft-->zb", "position" + i);
                setLaunch(viewHolder, i, v, noLineSpan);
            }
        };
        spannableString.setSpan(click, s.length() - 4, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(noLineSpan, s.length() - 4, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        v.setText(spannableString);
        v.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Maps the adapter position to a ListView child: with first visible position 3, position 5 is
     * child 2. Rows outside the visible range are skipped; getView posts this again when such a
     * row is bound on scrolling into view.
     */
    private void upDate(int position) {
        int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if (position < first || position > last) {
            //如果不在当前可见区域，则不去管它
            return;
        }

        View view = mListView.getChildAt(position - first);
        // Only rows carrying this adapter's ViewHolder tag are changed.
        if (view.getTag() instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            LogUtil.i("position == " + position + "    isExpand ==  " + String.valueOf(isExpand.get(position)));
            if (!isExpand.get(position)) {
                setLaunch(viewHolder, position, viewHolder.content, viewHolder.noLineSpan);
            } else {
                setFold(viewHolder, position, viewHolder.content, viewHolder.noLineSpan);
            }
        }
    }


    /**
     * Its updateDrawState turns underlining off and sets the colour to turquoise_green; it is
     * placed over the same range as the toggle's ClickableSpan.
     */
    class NoLineSpan extends UnderlineSpan {
        private Context context;

        public NoLineSpan(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(context.getResources().getColor(R.color.turquoise_green));
        }

    }

    /**
     * 将竖线高度设为内容区域的高度
     * @param viewHolder
     */
    private void countLineHeight(final ViewHolder viewHolder){
        // Posted so that content_ll has been laid out and getHeight returns its measured size; the
        // cast requires the line's layout params to be FrameLayout ones.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.line.getLayoutParams();
                params.height = viewHolder.content_ll.getHeight();
                viewHolder.line.setLayoutParams(params);
            }
        });
    }
}
