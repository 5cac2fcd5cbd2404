/*
 * Lists the complaints filed for the host activity's item. onCreateView reads the item id and type
 * from CommentsAndComplaintsActivity, builds the list with a footer row, and then calls setData
 * once. setData requests the complaint list, rebuilds the shared dataList from each entry's date
 * and remark, and writes the server's total count into the footer.
 */
package com.branezo.tourist.ui.guide.fragment.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.ComplaintAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.guide.CommentsAndComplaintsActivity;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FragmentComplaints extends BaseFragment{
	private View view;
	private ListView listView;
    //数据
    private int page;
    private int rows;
    private String itemId;
    private String type;
    //footer
    TextView footer;
    private ComplaintAdapter adapter;
    /**
     * The same list instance is passed to the adapter on each load; it is cleared first, so a
     * reload replaces the rows rather than adding to them.
     */
    private ArrayList<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_complaints, container, false);
		itemId = ((CommentsAndComplaintsActivity)getActivity()).getItemId();
		type = ((CommentsAndComplaintsActivity)getActivity()).getType();
		page = 1;
        rows = 10;
		init();
		// Loads only when the view is created, not on resume, so complaints added elsewhere appear
		// only after the view is rebuilt.
		setData();
		return view;
	}
	
	private void init(){
		listView  = (ListView) view.findViewById(R.id.complaint_listView);
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.pulldown_footer, null);
        // The footer is added before setAdapter, which ListView requires on older Android
        // versions.
        listView.addFooterView(footerView);
        footer = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
		adapter = new ComplaintAdapter(getActivity());
		listView.setAdapter(adapter);
	}
	
	public void setData(){
		WebserviceImpl impl = new WebserviceImpl();
		
		impl.complainList(itemId, type, "0", "0", new WebService.HttpResponseListener() {
			
			@Override
			public void onResult(String result) {
				// Clearing before parsing keeps the list from doubling if setData is called again.
				dataList.clear();
				JSONObject object = JSONObject.parseObject(result);
				JSONArray array = JSONArray.parseArray(object.getString("list"));
				for (int i = 0; i < array.size(); i++) {
					JSONObject complaint = JSONObject.parseObject(array.get(i).toString());
					
					HashMap<String,String> map = new HashMap<>();
					map.put("date", complaint.getString("date"));
					map.put("remark", complaint.getString("remark"));
					
					dataList.add(map);
				}
				adapter.setDataList(dataList);
				adapter.notifyDataSetChanged();
				// The total comes straight from the response, e.g. a total of "3" gives
				// "共计3条投诉意见".
				footer.setText("共计"+object.getString("total")+"条投诉意见");
			}
			
			@Override
			public void onError(Call call, Exception e) {
				
			}
		});
		
	}
	
}
