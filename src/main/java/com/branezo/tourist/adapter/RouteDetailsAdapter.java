/*
 * Binds itinerary rows (RouteDetailsInfo) into a ListView, picking the icon, the visible sections
 * and the status colours from each row's type string and from the arrive and leave sign types that
 * RouteDetailsState turns into colours and an icon code. Remarks longer than defaultLength are
 * shown folded with a clickable [展开] or [收起] label. The fold is applied after layout by posting
 * upDate to the ListView, which finds the row's live view and rewrites its content TextView.
 * isExpand keeps one flag per row, reset by setDataList and flipped by the label click handlers,
 * so a row that is bound again comes back in the state the user left it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branezo.tourist.R;
import com.branezo.tourist.model.RouteDetailsInfo;
import com.branezo.tourist.model.RouteDetailsState;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 行程详情页面Adapter
 */
public class RouteDetailsAdapter extends BaseAdapter{
	/**
	 * Rows in display order; getCount and every position-based lookup read this list, and isExpand
	 * is index-aligned with it.
	 */
	private List<RouteDetailsInfo> dataList = new ArrayList<RouteDetailsInfo>();
	private Context context;
	
	/**
	 * Built and initialised once in the constructor; getView asks it for a map with startColor,
	 * endColor and bitmapColor for each timed row.
	 */
	RouteDetailsState state;
	private int defaultLength = 100;//默认显示字符串长度
	private ListView mListView;
	private List<String> data = new ArrayList<String>();
	/**
	 * One fold flag per row, false meaning folded; upDate reads it, and the click spans in
	 * setLaunch and setFold write it.
	 */
	private List<Boolean> isExpand = new ArrayList<Boolean>();
	/**
	 * Only the values "internal" and "entry" keep the arrival and departure block visible; any
	 * other value, null included, hides it after the type branches run.
	 */
	private String type;		//用于区分显示酒店、购物数据是否显示
	
	public List<RouteDetailsInfo> getDataList() {
		return dataList;
	}

	/**
	 * Resets every row to folded by filling isExpand with one false per new row, then swaps in the
	 * caller's list by reference, so later changes to that list show up here. It does not ask the
	 * ListView to redraw.
	 */
	public void setDataList(List<RouteDetailsInfo> dataList) {
		this.dataList.clear();
		isExpand.clear();
		for(int i = 0; i < dataList.size(); i++){
			isExpand.add(i, false);
		}
		this.dataList = dataList;
	}
	
	/**
	 * The ListView is kept so that fold updates can be posted to it and matched to the row views
	 * it is showing at the time.
	 */
	public RouteDetailsAdapter(Context context,ListView mListView, String type) {
		super();
		this.context = context;
		this.mListView = mListView;
		this.state = new RouteDetailsState();
		// Must run before getView, because the colour and icon lookups go through this state
		// object.
		this.state.setRouteDetailsState();
		this.type = type;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Fills a row by its type: "0" is a day or city heading, "1" to "3" are stops with arrive and
	 * leave status, "4" to "6" use the meal icon and "7" the shopping icon. Afterwards it handles
	 * remark folding and the placeholder text. getType and getRemark are called directly, so both
	 * must be non-null.
	 */
	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// A fresh row is inflated once and its views are cached in a ViewHolder set as the tag. A
		// recycled row reuses that holder, so each branch below must set every view it depends on.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.details_scenic_item_layout, null);
			// This separator is hidden once at inflation and never shown again by this adapter.
			view.findViewById(R.id.item_scenic_view_line).setVisibility(View.GONE);
			viewHolder.line = view.findViewById(R.id.route_detail_item_line);
			viewHolder.content_ll = (LinearLayout) view.findViewById(R.id.content_ll);
			viewHolder.img = (TextView) view.findViewById(R.id.route_detail_img);
			viewHolder.title = (TextView) view.findViewById(R.id.route_detail_item_address);
			viewHolder.imageview_date = (ImageView) view.findViewById(R.id.imageview_date);
			viewHolder.titleTime_ll = (LinearLayout) view.findViewById(R.id.route_detail_item_titleTime_ll);
			viewHolder.titleTime = (TextView) view.findViewById(R.id.route_detail_item_titleTime);
			viewHolder.comeAndGoTime = (LinearLayout) view.findViewById(R.id.all);
			viewHolder.startTime = (TextView) view.findViewById(R.id.route_detail_item_startTime);
			viewHolder.endTime = (TextView) view.findViewById(R.id.route_detail_item_endTime);
			viewHolder.onTime_came = (TextView) view.findViewById(R.id.route_detail_item_onTime_came);
			viewHolder.onTime_go = (TextView) view.findViewById(R.id.route_detail_item_onTime_go);
			viewHolder.content = (TextView) view.findViewById(R.id.route_detail_item_content);
			// Each holder gets its own NoLineSpan, which setLaunch and setFold reuse whenever they
			// rebuild this row's text.
			viewHolder.noLineSpan = new NoLineSpan(context);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)view.getTag();
		}
		
		
		// A city heading shows the day badge with its day text. The non-city heading below keeps
		// the badge INVISIBLE rather than GONE, so its title lines up with the city rows.
		if (dataList.get(i).getType().equals("0") && dataList.get(i).getIsCity()) {
			viewHolder.img.setBackgroundResource(R.mipmap.details_item_day);
			viewHolder.img.setText(dataList.get(i).getDay());
			viewHolder.img.setVisibility(View.VISIBLE);
			viewHolder.title.setText(dataList.get(i).getName());
			viewHolder.titleTime.setText(dataList.get(i).getDate());
			viewHolder.titleTime_ll.setVisibility(View.VISIBLE);
			viewHolder.comeAndGoTime.setVisibility(View.GONE);
			
		}else if (dataList.get(i).getType().equals("0") && !dataList.get(i).getIsCity()) {
			viewHolder.img.setBackgroundResource(R.mipmap.details_item_day);
			viewHolder.img.setText("");
			viewHolder.img.setVisibility(View.INVISIBLE);
			viewHolder.title.setText(dataList.get(i).getName());
			viewHolder.titleTime.setText(dataList.get(i).getDate());
			viewHolder.titleTime_ll.setVisibility(View.VISIBLE);
			viewHolder.comeAndGoTime.setVisibility(View.GONE);
			
		}else if (dataList.get(i).getType().equals("1")) {
			viewHolder.img.setVisibility(View.VISIBLE);
			// The returned map is read by key for both time colours and for the icon code below,
			// so all three keys must be present, or unboxing the missing value throws.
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
			// The icon code picks the scenic icon variant: 1 gives the yes icon, 2 gives the no
			// icon, and 0, 3 and 4 give the warn icon. Each code also sets whether the leave
			// status shows.
			if (setState.get("bitmapColor") == 0) {
				viewHolder.img.setBackgroundResource(R.mipmap.scenic_warn);
				viewHolder.onTime_go.setVisibility(View.VISIBLE);
			}else if (setState.get("bitmapColor") == 1) {
				viewHolder.img.setBackgroundResource(R.mipmap.scenic_yes);
				viewHolder.onTime_go.setVisibility(View.INVISIBLE);
			}else if (setState.get("bitmapColor") == 2) {
				viewHolder.img.setBackgroundResource(R.mipmap.scenic_no);
				viewHolder.onTime_go.setVisibility(View.INVISIBLE);
			}else if (setState.get("bitmapColor") == 3) {
				viewHolder.img.setBackgroundResource(R.mipmap.scenic_warn);
				viewHolder.onTime_go.setVisibility(View.INVISIBLE);
			}else if (setState.get("bitmapColor") == 4) {
				viewHolder.img.setBackgroundResource(R.mipmap.scenic_warn);
				viewHolder.onTime_go.setVisibility(View.VISIBLE);
			}
			
			// Sign type "0", "1" or "2" picks a black, blue or red pill behind the arrival status.
			// Any other value leaves the background from the last binding.
			if (dataList.get(i).getSignArriveType().equals("0")) {
				viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_black_bg);
			}else if (dataList.get(i).getSignArriveType().equals("1")) {
				viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_blue_bg);
			}else if (dataList.get(i).getSignArriveType().equals("2")) {
				viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_red_bg);
			}
			
			if (dataList.get(i).getSignLeaveType().equals("0")) {
				viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_black_bg);
			}else if (dataList.get(i).getSignLeaveType().equals("1")) {
				viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_blue_bg);
			}else if (dataList.get(i).getSignLeaveType().equals("2")) {
				viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_red_bg);
			}
			
		}else if (dataList.get(i).getType().equals("2")) {
			viewHolder.img.setVisibility(View.VISIBLE);
			HashMap<String, Integer> setState = state.getRouteDetailsState(dataList.get(i).getSignArriveType(), dataList.get(i).getSignLeaveType());
			viewHolder.titleTime_ll.setVisibility(View.GONE);
			viewHolder.comeAndGoTime.setVisibility(View.VISIBLE);
			// Unlike type "1", hotel rows fall back to "无" when a date is missing, as judged by
			// Utils.isnotNull.
			viewHolder.startTime.setText(Utils.isnotNull(dataList.get(i).getDepartDate())?dataList.get(i).getDepartDate():"无");
			viewHolder.startTime.setTextColor(setState.get("startColor"));
			viewHolder.endTime.setText(Utils.isnotNull(dataList.get(i).getReturnDate())?dataList.get(i).getReturnDate():"无");
			viewHolder.endTime.setTextColor(setState.get("endColor"));
			viewHolder.title.setText(dataList.get(i).getName());
			viewHolder.onTime_came.setText(dataList.get(i).getSignArriveValue());
			viewHolder.onTime_go.setText(dataList.get(i).getSignLeaveValue());
			viewHolder.onTime_came.setTextColor(setState.get("startColor"));
			viewHolder.onTime_go.setTextColor(setState.get("endColor"));
			viewHolder.img.setText("");
			if (setState.get("bitmapColor") == 0) {
				viewHolder.img.setBackgroundResource(R.mipmap.hotel_warn);
				viewHolder.onTime_go.setVisibility(View.VISIBLE);
			}else if (setState.get("bitmapColor") == 1) {
				viewHolder.onTime_go.setVisibility(View.INVISIBLE);
				viewHolder.img.setBackgroundResource(R.mipmap.hotel_yes);
			}else if (setState.get("bitmapColor") == 2) {
				viewHolder.onTime_go.setVisibility(View.INVISIBLE);
				viewHolder.img.setBackgroundResource(R.mipmap.hotel_no);
			}else if (setState.get("bitmapColor") == 3) {
				viewHolder.img.setBackgroundResource(R.mipmap.hotel_warn);
				viewHolder.onTime_go.setVisibility(View.INVISIBLE);
			}else if (setState.get("bitmapColor") == 4) {
				viewHolder.img.setBackgroundResource(R.mipmap.hotel_warn);
				viewHolder.onTime_go.setVisibility(View.VISIBLE);
			}
			
			if (dataList.get(i).getSignArriveType().equals("0")) {
				viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_black_bg);
			}else if (dataList.get(i).getSignArriveType().equals("1")) {
				viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_blue_bg);
			}else if (dataList.get(i).getSignArriveType().equals("2")) {
				viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_red_bg);
			}
			
			if (dataList.get(i).getSignLeaveType().equals("0")) {
				viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_black_bg);
			}else if (dataList.get(i).getSignLeaveType().equals("1")) {
				viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_blue_bg);
			}else if (dataList.get(i).getSignLeaveType().equals("2")) {
				viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_red_bg);
			}
		}else if (dataList.get(i).getType().equals("3")) {
			viewHolder.img.setVisibility(View.VISIBLE);
			HashMap<String, Integer> setState = state.getRouteDetailsState(dataList.get(i).getSignArriveType(), dataList.get(i).getSignLeaveType());
			viewHolder.titleTime_ll.setVisibility(View.GONE);
			viewHolder.comeAndGoTime.setVisibility(View.VISIBLE);
			// Shopping rows apply the "无" fallback to the dates and also to the name and both
			// status texts.
			viewHolder.startTime.setText( Utils.isnotNull(dataList.get(i).getDepartDate())?dataList.get(i).getDepartDate():"无");
			viewHolder.startTime.setTextColor(setState.get("startColor"));
			viewHolder.endTime.setText(Utils.isnotNull(dataList.get(i).getReturnDate())?dataList.get(i).getReturnDate():"无");
			viewHolder.endTime.setTextColor(setState.get("endColor"));
			viewHolder.title.setText( Utils.isnotNull(dataList.get(i).getName())?dataList.get(i).getName():"无");
			viewHolder.onTime_came.setText(Utils.isnotNull(dataList.get(i).getSignArriveValue())?dataList.get(i).getSignArriveValue():"无");
			viewHolder.onTime_go.setText(Utils.isnotNull(dataList.get(i).getSignLeaveValue())?dataList.get(i).getSignLeaveValue():"无");
			viewHolder.onTime_came.setTextColor(setState.get("startColor"));
			viewHolder.onTime_go.setTextColor(setState.get("endColor"));
			viewHolder.img.setText("");
			if (setState.get("bitmapColor") == 0) {
				viewHolder.img.setBackgroundResource(R.mipmap.shopping_warn);
				viewHolder.onTime_go.setVisibility(View.VISIBLE);
			}else if (setState.get("bitmapColor") == 1) {
				viewHolder.onTime_go.setVisibility(View.INVISIBLE);
				viewHolder.img.setBackgroundResource(R.mipmap.shopping_yes);
			}else if (setState.get("bitmapColor") == 2) {
				viewHolder.onTime_go.setVisibility(View.INVISIBLE);
				viewHolder.img.setBackgroundResource(R.mipmap.shopping_no);
			}else if (setState.get("bitmapColor") == 3) {
				viewHolder.img.setBackgroundResource(R.mipmap.shopping_warn);
				viewHolder.onTime_go.setVisibility(View.INVISIBLE);
			}else if (setState.get("bitmapColor") == 4) {
				viewHolder.img.setBackgroundResource(R.mipmap.shopping_warn);
				viewHolder.onTime_go.setVisibility(View.VISIBLE);
			}
			
			if (dataList.get(i).getSignArriveType().equals("0")) {
				viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_black_bg);
			}else if (dataList.get(i).getSignArriveType().equals("1")) {
				viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_blue_bg);
			}else if (dataList.get(i).getSignArriveType().equals("2")) {
				viewHolder.onTime_came.setBackgroundResource(R.drawable.state_text_red_bg);
			}
			
			if (dataList.get(i).getSignLeaveType().equals("0")) {
				viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_black_bg);
			}else if (dataList.get(i).getSignLeaveType().equals("1")) {
				viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_blue_bg);
			}else if (dataList.get(i).getSignLeaveType().equals("2")) {
				viewHolder.onTime_go.setBackgroundResource(R.drawable.state_text_red_bg);
			}
			
		}else if (dataList.get(i).getType().equals("4") || dataList.get(i).getType().equals("5") || dataList.get(i).getType().equals("6")) {
			
			// Meal-type rows show only an icon and a title; both time blocks are hidden, so no
			// status lookup is done for them.
			viewHolder.img.setVisibility(View.VISIBLE);
			viewHolder.img.setBackgroundResource(R.mipmap.repast_yes);
			viewHolder.title.setText( Utils.isnotNull(dataList.get(i).getName())?dataList.get(i).getName():"无");
			viewHolder.titleTime_ll.setVisibility(View.GONE);
			viewHolder.comeAndGoTime.setVisibility(View.GONE);
			viewHolder.img.setText("");
			
		}else if (dataList.get(i).getType().equals("7")) {
			
			// Type "7" shares the shopping success icon but, unlike the meal rows, sets its name
			// without a "无" fallback.
			viewHolder.img.setVisibility(View.VISIBLE);
			viewHolder.img.setBackgroundResource(R.mipmap.shopping_yes);
			viewHolder.title.setText(dataList.get(i).getName());
			viewHolder.titleTime_ll.setVisibility(View.GONE);
			viewHolder.comeAndGoTime.setVisibility(View.GONE);
			viewHolder.img.setText("");
		}

		/** 关于remark显示折叠处理 */
		if (dataList.get(i).getRemark().length() > defaultLength) {
			// The fold needs the row's live view and its holder, which upDate looks up through the
			// ListView, so the work is posted until after layout. Example: a 150-character remark
			// with defaultLength 100 is posted here, while a 100-character remark is set directly
			// below.
			mListView.post(new Runnable(){
				public void run() {
					upDate(i);
				}
			});
		}else{
			// A short remark is shown as plain text. Setting it also replaces any folded text a
			// recycled view still held.
			viewHolder.content.setText(dataList.get(i).getRemark());
		}
		
		viewHolder.onTime_go.setVisibility(View.VISIBLE);	//默认离开情况为可见状态
		// This check runs after the type branches on purpose, so for any other screen type it
		// hides the block that types "1" to "3" have just made visible.
		if ("internal".equals(type) || "entry".equals(type)) {
			//internal、entry类型显示酒店、购物数据
		}else {
			//其他类型不显示酒店、购物数据
			viewHolder.comeAndGoTime.setVisibility(View.GONE);
		}
		// A blank remark is shown as "无". A fresh row with a long remark is also still blank at
		// this point, until the posted upDate replaces its text.
		if (viewHolder.content.getText().equals("")) {
			viewHolder.content.setText("无");
		}
		
		return view;
	}
    /**
     * Keeps the first defaultLength characters and appends the expand label. The remark must be
     * longer than defaultLength, or substring throws. Joining with a String turns the Spanned
     * label into plain text, so the label colour comes from NoLineSpan.
     */
    private String splitString(String str){
    	return str.substring(0,defaultLength)+setText("展开");
    }
    
    /**
     * Wraps the label in brackets inside a font tag and parses it as HTML; both callers then treat
     * the last four characters, the bracketed label, as the link.
     */
    private Spanned setText(String str){
    	return Html.fromHtml("<font color=#40E0D0>"+ " ["+str+"]"+"</font>");
    }
    
    /** 设置折叠 */
    private void setLaunch(final ViewHolder viewHolder, final int i,TextView v,NoLineSpan noLineSpan){
    	// Example: a 150-character remark becomes its first 100 characters plus "[展开]", and the
    	// spans below cover the final 4 characters.
    	CharSequence spanable = splitString(dataList.get(i).getRemark());
    	SpannableString strs = new SpannableString(spanable);
    	// The click handler saves the expanded state before redrawing the same TextView in full,
    	// so a later upDate for this row keeps it expanded.
    	strs.setSpan(new ClickableSpan(){
			@Override
			public void onClick(View widget) {
				isExpand.set(i, true);
				LogUtil.i("daqisoft-->zb","position"+i);
				setFold(viewHolder, i, v,noLineSpan);
			}
		}, spanable.length()-4, spanable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	// The shared NoLineSpan sits on the same range as the link, so the label is drawn in
    	// turquoise green with no underline.
    	strs.setSpan(noLineSpan,spanable.length()-4, spanable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	v.setText(strs);
    	// Without LinkMovementMethod the TextView would not send touches to the ClickableSpan, and
    	// the label could not be clicked.
    	v.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /** 设置展开 */
    private void setFold(final ViewHolder viewHolder, final int i,TextView v,NoLineSpan noLineSpan){
    	// Shows the whole remark followed by the collapse label; its click handler sets the flag
    	// back to false and calls setLaunch on the same view, so the two methods hand the row back
    	// and forth.
    	CharSequence span = dataList.get(i).getRemark()+setText("收起");
    	SpannableString str = new SpannableString(span);
    	str.setSpan(new ClickableSpan(){
    		@Override
    		public void onClick(View widget) {
    			isExpand.set(i, false);
    			LogUtil.i("daqisoft-->zb","position"+i);
    			setLaunch(viewHolder, i, v, noLineSpan);
    		}
		}, span.length()-4, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	str.setSpan(noLineSpan,span.length()-4, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	
    	v.setText(str);
    	v.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * Runs later from the posted task, so the row may have scrolled away by then. It acts only
     * when position i is between the first and last visible positions.
     */
    private void upDate(int i){
    	int first = mListView.getFirstVisiblePosition();
        int last = mListView.getLastVisiblePosition();
        if (i >= first && i <= last) {
            // ListView children are indexed from the first visible position. Example: first = 3
            // and i = 5 gives child 2.
            View view = mListView.getChildAt(i - first);
            // The tag check guards against a child view that holds no ViewHolder before the cast.
            if(view.getTag() instanceof ViewHolder){
            	ViewHolder viewHolder = (ViewHolder) view.getTag();
            	LogUtil.i("position == "+i+"    isExpand ==  "+String.valueOf(isExpand.get(i)));
            	// Chooses the folded or expanded text from the stored flag, which is false unless
            	// the user has tapped the label since the last setDataList.
            	if(!isExpand.get(i)){
            		setLaunch(viewHolder,i, viewHolder.content, viewHolder.noLineSpan);
            	}else{
            		setFold(viewHolder, i,viewHolder.content,viewHolder.noLineSpan);
            	}
            }
        }
    }
	
    /**
     * Sizes the timeline line to the height of the content block once layout has run, which is why
     * the read is posted. The cast requires the line's parent to be a FrameLayout.
     */
    private void countLineHeight(final ViewHolder viewHolder){
    	mListView.post(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.line.getLayoutParams();
				layoutParams.height = viewHolder.content_ll.getHeight();
				viewHolder.line.setLayoutParams(layoutParams);
				
			}
		});
    }
	/**
	 * Caches a row's views so that a recycled row needs no new findViewById calls; it is stored as
	 * the row view's tag.
	 */
	class ViewHolder{
		View line;
		LinearLayout content_ll;
		LinearLayout titleTime_ll;
		LinearLayout comeAndGoTime;
		TextView img;
		TextView title;
		TextView titleTime;
		TextView startTime;
		TextView endTime;
		TextView onTime_came;
		TextView onTime_go;
		TextView content;
		ImageView imageview_date;
		NoLineSpan noLineSpan;//去掉textview下划线并设置指定颜色用
	}
	
	/** 去掉textview的下划线并设置指定字体颜色 */
	class NoLineSpan extends UnderlineSpan{
		private Context context;
		public NoLineSpan(Context context){
			super();
			this.context = context;
		}
		/**
		 * Runs when the span is drawn. It turns off the underline the link would otherwise get and
		 * sets the text colour from the turquoise_green resource.
		 */
		@Override
		public void updateDrawState(TextPaint tp) {
			tp.setUnderlineText(false);
			tp.setColor(context.getResources().getColor(R.color.turquoise_green));
		}
	}
	
}
