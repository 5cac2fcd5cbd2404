/*
 * Lists the tourists of one team item. init binds the ListView, attaches a footer showing the
 * tourist count and installs MyAdapter over dataList. setData fetches the list through
 * WebserviceImpl.touristList using the item id and type from the host TeamDetailsActivity, refills
 * dataList, writes the reported total into the footer and then refreshes the list. MyAdapter reads
 * dataList directly, so the response callback and the adapter share that one collection.
 */
package com.branezo.tourist.ui.manager.fragment.team;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.guide.TeamDetailsActivity;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class FragmentTourist extends BaseFragment {
	private View view;
	private TeamDetailsActivity activity;
	private String managerId;
	private String itemId;
	private String type;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Each map holds the name, sex and phone strings of one tourist; getView reads it by position.
	 */
	private List<HashMap<String, String>> dataList = new ArrayList<>();
	private View footerView;
	private TextView footText;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//加载xml文件
		view = inflater.inflate(R.layout.frame_team_tourist_layout, container, false);
		activity = (TeamDetailsActivity) getActivity();
		init();
		setData();
		return view;
	}

	private void init() {
		managerId = activity.getManagerId();
		itemId = activity.getItemId();
		type = activity.getType();
		listView = (ListView) view.findViewById(R.id.tourist_listView);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.pulldown_footer, null);
		footText = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
		footText.setTextColor(getActivity().getResources().getColor(R.color.darkgrey));
		listView.addFooterView(footerView);
		// The footer shows a count of zero until the first reply arrives.
		footText.setText("共计" + "0" + "名游客");
		setAdapter();
	}

	public void setData() {
		WebserviceImpl impl = new WebserviceImpl();
		impl.touristList(itemId, type, new WebService.HttpResponseListener() {
			@Override
			public void onResult(String result) {
				// Cleared first so a repeated reply replaces the rows instead of appending to
				// them.
				dataList.clear();
				JSONObject jsonObject = JSONObject.parseObject(result);
				// The count comes from the server's total field, not from dataList.size(), so it
				// can differ from the number of rows shown.
				footText.setText("共计" + jsonObject.getString("total") + "名游客");
				JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("list"));
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject tourist = JSONObject.parseObject(jsonArray.get(i).toString());
					HashMap<String, String> hashMap = new HashMap<>();
					hashMap.put("name", tourist.getString("name"));
					hashMap.put("sex", tourist.getString("sex"));
					hashMap.put("phone", tourist.getString("phone"));
					dataList.add(hashMap);
				}
				// init already created the adapter, so this call takes the notifyDataSetChanged
				// branch.
				setAdapter();
			}

			@Override
			public void onError(Call call, Exception e) {

			}
		});
	}

	//设置适配器
	private void setAdapter() {
		// The adapter is created and attached once; later calls only notify it that dataList
		// changed.
		if (adapter == null) {
			adapter = new MyAdapter(getActivity());
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}


	public class MyAdapter extends BaseAdapter {

		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		/**
		 * getItem and getItemId return placeholders, and getView reads dataList itself instead of
		 * going through them.
		 */
		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// Rows are inflated and their three labels looked up only when no recycled view is
			// passed in; the ViewHolder kept in the tag spares the lookups on reuse.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.frame_tourist_item_layout,null);

				viewHolder.name=(TextView)convertView.findViewById(R.id.tourist_item_name);

				viewHolder.sex=(TextView)convertView.findViewById(R.id.tourist_item_sex);

				viewHolder.phone=(TextView)convertView.findViewById(R.id.tourist_item_phone);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			viewHolder.name.setText(dataList.get(i).get("name"));
			viewHolder.sex.setText(dataList.get(i).get("sex"));
			viewHolder.phone.setText(dataList.get(i).get("phone"));
			return convertView;
		}
		class ViewHolder{
			TextView name;
			TextView sex;
			TextView phone;
			TextView photo;
		}
	}
}
