/*
 * Shows an item's ratings and its list of comments inside a CommentsAndComplaintsActivity, which
 * must be the host because getActivity() is cast to it for the item id and type. onCreateView
 * inflates the layout and calls init, which finds the rating widgets and attaches an empty
 * CommentsAdapter. Each onResume calls setData. setData requests the appraisal list and, in the
 * response callback, fills both rating bars and their labels from the top-level scores. It then
 * turns each comment in "list" into a string map and hands the whole list to the adapter.
 */
package com.branezo.tourist.ui.guide.fragment.comments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.CommentsAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.guide.CommentsAndComplaintsActivity;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class FragmentComments extends BaseFragment implements AdapterView.OnItemClickListener {
	private View view;
	private RatingBar comments_all_ratingBar;
	private RatingBar comments_router_ratingBar;
	private TextView comments_all_rating;
	private TextView comments_router_rating;
	private ListView comments_listView;
	private CommentsAdapter adapter;
	/**
	 * Raw score strings from the last response: sum drives the overall bar and label, guide the
	 * route bar and label.
	 */
	private String sum;
	private String guide;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frame_comments, container, false);
		init();
		return view;
	}

	/**
	 * Must run after view is inflated, because every lookup goes through view and the callback in
	 * setData writes to these widgets.
	 */
	private void init() {
		comments_all_ratingBar = (RatingBar) view
				.findViewById(R.id.comments_all_ratingBar);
		comments_router_ratingBar = (RatingBar) view
				.findViewById(R.id.comments_router_ratingBar);
		comments_all_rating = (TextView) view
				.findViewById(R.id.comments_all_rating);
		comments_router_rating = (TextView) view
				.findViewById(R.id.comments_router_rating);
		comments_listView = (ListView) view
				.findViewById(R.id.comments_listView);
		// Starts empty; setData supplies the rows once a response arrives.
		adapter = new CommentsAdapter(getActivity());
		comments_listView.setAdapter(adapter);
		comments_listView.setOnItemClickListener(this);
	}

	/**
	 * Every call sends a new request and fully replaces the adapter's rows, so repeated resumes
	 * reload rather than append.
	 */
	public void setData() {
		WebserviceImpl impl = new WebserviceImpl();
		impl.appraiseList(
				((CommentsAndComplaintsActivity) getActivity()).getItemId(),
				((CommentsAndComplaintsActivity) getActivity()).getType(),
				new WebService.HttpResponseListener() {

					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResult(String result) {
						JSONObject object = JSONObject.parseObject(result);
						guide = object.getString("guide");
						sum = object.getString("sum");
						// Float.valueOf parses the string, so a sum of "4.5" sets the bar to 4.5
						// and the label to "4.5分"; a sum of "4" gives "4.0分" because the float is
						// printed back as text.
						comments_all_ratingBar.setRating(Float.valueOf(sum));
						comments_router_ratingBar.setRating(Float
								.valueOf(guide));
						comments_all_rating.setText(Float.valueOf(sum) + "分");
						comments_router_rating.setText(Float.valueOf(guide)
								+ "分");
						JSONArray array = JSONArray.parseArray(object
								.getString("list"));
						List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.size(); i++) {
							JSONObject comment = JSONObject.parseObject(array
									.get(i).toString());
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", comment.getString("name"));
							// The score is round-tripped through Float, so the map holds a float
							// string, e.g. "3" is stored as "3.0".
							map.put("score",
									Float.valueOf(comment.getString("score"))
											+ "");
							map.put("scoreId", comment.getString("scoreId"));
							// itemId comes from the host activity and type from the top-level
							// response object, so every row in one load carries the same two
							// values.
							map.put("itemId", ((CommentsAndComplaintsActivity) getActivity()).getItemId());
							map.put("type", object.getString("type"));
							dataList.add(map);
						}
						// The adapter receives a brand-new list each time, and
						// notifyDataSetChanged makes the ListView redraw with it.
						adapter.setDataList(dataList);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes scores and comments every time the fragment comes back to the
		// foreground.
		setData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

	}
}
