/*
 * Lets the user pick either a single start date or a start-to-end range on a calendar fragment,
 * then hands the choice back to the caller through setResult and finish. onCreate builds the
 * fragment, pre-highlights any startDate/endDate passed in the Intent, and installs a listener
 * whose onSelectDate updates mStartDate and mEndDate. setDates paints the selection and records
 * the painted cells in preDates, so the next tap can clear them first. The fragment later sends a
 * message to the Handler, which checks selectState and packs the result.
 */
package com.branezo.tourist.ui.manager.choose.calendar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.branezo.tourist.R;
import com.branezo.tourist.util.DateUtil;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.dialog.ShowToast;
import com.branezo.tourist.view.caldroid.CaldroidFragment;
import com.branezo.tourist.view.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class CaldroidActivity extends FragmentActivity {
    private CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;
    
    //日期间插控件的出发key
    public static int TICKET =0,HOTEL=1,EMERGENCY=2;
    
    /**
     * Both are null before any tap, only the start is set after one tap, and both are set once a
     * second tap falls on or after the start.
     */
    private Date mStartDate=null,mEndDate=null;
    /**
     * Holds every cell setDates styled, so onSelectDate can reset exactly those cells to white and
     * black before painting a new selection.
     */
    private ArrayList<Date> preDates = new ArrayList<Date>();
    
    private int selectState = 0;
    
    /**
     * Only a message whose "msg" entry equals the fixed value checked below returns a result; any
     * other message is ignored.
     */
    private Handler handler=new Handler(){
    	 @Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		Bundle data=msg.getData();
    		if(("" + data.get("msg")).trim().equals("32156520")){
    			// Single-date modes finish as soon as a start exists; EMERGENCY sends DateUtil's
    			// Chinese year-month-day form, TICKET the plain year-month-day form.
    			if(Utils.isnotNull(DateUtil.convertDateToString(mStartDate)) 
    					&& (selectState == TICKET || selectState == EMERGENCY)) {
                    Intent intent = getIntent();
                    if(selectState == EMERGENCY) {
                    	intent.putExtra("startDate", DateUtil.convertDateToStringChineseYMD(mStartDate));
                    } else {
                    	intent.putExtra("startDate", DateUtil.convertDateToStringOnlyYMD(mStartDate));
                    }
                    setResult(552140, intent);
                    finish();
                }
    			else if(Utils.isnotNull(DateUtil.convertDateToString(mStartDate)) && 
						Utils.isnotNull(DateUtil.convertDateToString(mEndDate))){
					// If daysBetween throws, dayNum is sent as 0 while both dates are still
					// returned.
					int chaday=0;
					try {
						chaday=DateUtil.daysBetween(mStartDate,mEndDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					Intent intent=getIntent();
					intent.putExtra("startDate", DateUtil.date2Str("yyyy-MM-dd",mStartDate));
					intent.putExtra("endDate", DateUtil.date2Str("yyyy-MM-dd",mEndDate));
					intent.putExtra("dayNum", ""+chaday);
					setResult(552140, intent);
					finish();
				}else{
					// Reached when no start is chosen, or a range mode has no end yet; the
					// activity stays open.
					ShowToast.showText(CaldroidActivity.this, "请选择日期");
				}
    		}
    	}
    };
    //(mStartDate,mEndDate)
    private void setDates(Date fDate,Date eDate){
    	// Today's cell is reset before the selection is painted, so a selection that covers today
    	// keeps its selection style.
    	setTodayStyle();
    	if(fDate!=null &&eDate==null ){
    		preDates.add(fDate);
    		if (caldroidFragment != null) {
    			caldroidFragment.setBackgroundResourceForDate(R.mipmap.cal_arrived, fDate);
    			caldroidFragment.setTextColorForDate(android.R.color.white,fDate);
			}
    	}else if(fDate!=null &&eDate!=null){
    		// Whole days by integer division: an end three days after the start gives 3, so i runs
    		// 0..3 and styles four cells, with arrival on the first, leave on the last and two
    		// plain middle days. An end equal to the start gives 0 and one arrival cell.
    		long daterange = eDate.getTime()-fDate.getTime();
    		long day = daterange/(1000*60*60*24);
    		for(int i=0;i<=day;i++){
    			Calendar cal  = Calendar.getInstance();
    			cal.setTime(fDate);
    			cal.add(Calendar.DAY_OF_MONTH ,i);
    			Date data = cal.getTime();
    			preDates.add(data);
    			if (caldroidFragment != null) {
    				if(i==0){
    					caldroidFragment.setBackgroundResourceForDate(R.mipmap.cal_arrived, data);
    					caldroidFragment.setTextColorForDate(android.R.color.white,data);
    				}else if(i==day){
    					caldroidFragment.setBackgroundResourceForDate(R.mipmap.cal_leave, data);
    					caldroidFragment.setTextColorForDate(android.R.color.white,data);
    				}else{
    					caldroidFragment.setBackgroundResourceForDate(R.color.white, data);
        				caldroidFragment.setTextColorForDate(android.R.color.black,data);
    				}
    			}
			}
    	}
    	LogUtil.e("开始时间--->" + fDate + "结束时间---->" + eDate);
    	LogUtil.e("mStartDate=" + DateUtil.date2Str("yyyy-MM-dd",fDate)+ "---mEndDate" + DateUtil.date2Str("yyyy-MM-dd",eDate));
    	// Applies the backgrounds and text colours set above to the visible grid.
    	caldroidFragment.refreshView();
    }
    private void setTodayStyle(){
    	Calendar cal  = Calendar.getInstance();
		// Adding zero days leaves the calendar at the current moment, so this styles today's cell.
		cal.add(Calendar.DAY_OF_MONTH ,0);
		Date data = cal.getTime();
		if (caldroidFragment != null) {
			caldroidFragment.setBackgroundResourceForDate(R.color.white, data);
			caldroidFragment.setTextColorForDate(R.color.black,data);
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caldroid_activity_main);
        // 1 equals HOTEL, so the handler takes the range branch and needs both dates.
        selectState=1;
        // Setup caldroid fragment
        caldroidFragment = new CaldroidFragment();
        
        // Attached before the fragment is committed, so its messages reach the result logic above.
        caldroidFragment.setHandler(handler);

        // Setup arguments
        if (savedInstanceState != null) {
            // Uses the same key that onSaveInstanceState writes.
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
             // Calendar.MONTH is zero-based; adding 1 gives 1 to 12.
             args.putInt("month", cal.get(Calendar.MONTH) + 1);
             args.putInt("year", cal.get(Calendar.YEAR));
             args.putBoolean("enableSwipe", true);
             args.putBoolean("sixWeeksInCalendar", false);
            caldroidFragment.setArguments(args);
        } 
        Intent intent = getIntent();
        //初始化界面上的内容
        if(Utils.isnotNull(intent.getStringExtra("startDate")) && Utils
				.isnotNull(intent.getStringExtra("endDate"))){
			try {
				mStartDate = DateUtil.str2Date("yyyy-MM-dd", intent.getStringExtra("startDate"));
				mEndDate = DateUtil.str2Date("yyyy-MM-dd", intent.getStringExtra("endDate"));
				LogUtil.e("mStartDate=" + mStartDate + "---mEndDate" + mEndDate);
				setDates(mStartDate, mEndDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			setTodayStyle();
		}
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();			
        
        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {
            @SuppressLint("SimpleDateFormat")
			@Override
            public void onSelectDate(Date date, View view) {
                // Clears the previous highlight before the selection changes.
                int size = preDates.size();
            	for(int i=0;i<size;i++){
            		if(caldroidFragment != null){
            			caldroidFragment.setBackgroundResourceForDate(R.color.white, preDates.get(i));
            			caldroidFragment.setTextColorForDate(R.color.black,preDates.get(i));
            		}
            	}
            	preDates = new ArrayList<Date>();
            	// 已经选择完开始、结束时间，再单击日历，取消结束时间的选择
            	if(mStartDate!=null && mEndDate!=null){
            		mStartDate =date;
            		mEndDate = null;
            		setDates(date, null);
            	}
            	// 已经选择开始时间，要选择结束时间
            	else if(mStartDate!=null){
            		
            		// The check is strict, so tapping the start day again makes mEndDate equal to
            		// it, giving a one-day range.
            		if(isFristBig(mStartDate,date)){
            			// mStartDate  设置为第二个值，mEndDate 不变
            			mStartDate = date;
            			setDates(date, null);
					}else {
						// mEndDate 设置为第二个值
                        mEndDate = date;
                        setDates(mStartDate, date);
					}
            		
            	}
            	//还没选择开始时间，则设置开始时间
            	else{
            		mStartDate = date;
            		setDates(date, null);
            	}
            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

			@Override
			public void onCaldroidViewCreated() {
                if (caldroidFragment.getLeftArrowButton() != null) {
                }
			}

        };

        // Setup Caldroid
        caldroidFragment.setCaldroidListener(listener);	
		}
    
    /**
     * Today is today's string re-parsed with the yyyy-MM-dd pattern; returns true only when date
     * is strictly earlier than it.
     */
    private boolean isTodayBefore(Date date){
		String tt = DateUtil.convertDateToString(new Date());
		SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd");
		Date today = null;
		try {
			today = sim.parse(tt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if( (today.getTime() - date.getTime())>0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Same today value as isTodayBefore; returns true only when date is strictly later than it.
	 */
	private boolean isTodayAfter(Date date){
		String tt = DateUtil.convertDateToString(new Date());
		SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd");
		Date today = null;
		try {
			today = sim.parse(tt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if( (today.getTime() - date.getTime())<0){
			return true;
		}else{
			return false;
		}
	}
    
	/**
	 * True only when fdate is strictly later than edate; equal dates return false.
	 */
	private boolean isFristBig(Date fdate,Date edate){
		if((fdate.getTime() - edate.getTime())>0){
			return true;
		}else {
			return false;
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }

        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState,
                    "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
 
    
    @Override
	public void onBackPressed() {

        // Returns the dates in convertDateToString's form, not the yyyy-MM-dd form the handler
        // uses, under the same result code. A missing end date is passed through that converter as
        // it stands.
        Intent intent = getIntent();
        intent.putExtra("startDate", DateUtil.convertDateToString(mStartDate));
        intent.putExtra("endDate", DateUtil.convertDateToString(mEndDate));
        setResult(552140, intent);
        finish();
		super.onBackPressed();
	}
	

}
