/*
 * Shows a team's enforcement, alarm and complaint records in three sections, each a LinearLayout
 * filled by hand with inflated row views rather than a list adapter. onCreateView reads the
 * identifiers from the host TeamDetailsActivity, attaches a titled header to each section, then
 * requests the first page of two rows for all three kinds. Each response callback parses a JSON
 * object with a "list" array and a "total" count, appends one row per record, and adds a "view
 * all" footer when more than two records exist. Tapping that footer re-requests with page and rows
 * both 0, which clears the section and redraws it from the new response.
 */
package com.branezo.tourist.ui.manager.fragment.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.TeamComplaintsAdapter;
import com.branezo.tourist.adapter.TeamEnforceAdapter;
import com.branezo.tourist.adapter.TeamWarnAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.model.GuideTeamEnforceInfo;
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.ui.guide.TeamDetailsActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.view.MyGridView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class FragmentEnforce extends BaseFragment {


	/**
	 * Root of the inflated layout; init and initListView look their containers up inside it, so it
	 * must be set first.
	 */
	private View view;
	private LinearLayout enforce;
	private LinearLayout warn;
	private LinearLayout complaints;
	private TeamComplaintsAdapter complaintsAdapter;
	private TeamEnforceAdapter enforceAdapter;
	private TeamWarnAdapter warnAdapter;
	private TextView enforce_head_tv;
	private TextView enforce_foot_tv;
	private TextView warn_head_tv;
	private TextView warn_foot_tv;
	private TextView complaints_head_tv;
	private TextView complaints_foot_tv;
	private View enforce_head;
	private View warn_head;
	private View complaints_head;
	private View enforce_foot;
	private View warn_foot;
	private View complaints_foot;
	private ArrayList<String> shortData = new ArrayList<String>();
	private ArrayList<String> longData = new ArrayList<String>();
	/**
	 * These three come from the host activity in init; itemId and type are sent with every record
	 * request.
	 */
	private String managerId;
	private String itemId;
	private String type;
	private TeamDetailsActivity activity;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters: init finds the three containers, initListView adds headers to them,
		// and only then does setData start requests whose callbacks append to those containers and
		// use the footer views.
		view = inflater.inflate(R.layout.frame_team_enforce_layout, container, false);
		// The cast throws ClassCastException if this fragment is hosted by any other activity.
		activity = (TeamDetailsActivity) getActivity();
		init();
		initListView();
		setData();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	private void init() {
		this.managerId = activity.getManagerId();
		this.itemId = activity.getItemId();
		this.type = activity.getType();
		enforce = (LinearLayout) view.findViewById(R.id.enforce_record);
		warn = (LinearLayout) view.findViewById(R.id.warn_record);
		complaints = (LinearLayout) view.findViewById(R.id.complaints_record);

	}

	private void initListView() {
		// Headers and footers are inflated with no parent, so they stay detached until addView
		// attaches them.
		enforce_head = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_layout, null);
		warn_head = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_layout, null);
		complaints_head = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_layout, null);

		// Footers are only created here; each callback attaches its footer only when the first
		// page reports more than two records.
		enforce_foot = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
		warn_foot = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
		complaints_foot = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);

		enforce.addView(enforce_head);
		warn.addView(warn_head);
		complaints.addView(complaints_head);

		enforce_head_tv = (TextView) enforce_head.findViewById(R.id.list_head_title);
		enforce_foot_tv = (TextView) enforce_foot.findViewById(R.id.list_foot_title);

		warn_head_tv = (TextView) warn_head.findViewById(R.id.list_head_title);
		warn_foot_tv = (TextView) warn_foot.findViewById(R.id.list_foot_title);

		complaints_head_tv = (TextView) complaints_head.findViewById(R.id.list_head_title);
		complaints_foot_tv = (TextView) complaints_foot.findViewById(R.id.list_foot_title);

		enforce_head_tv.setText("执法记录");
		warn_head_tv.setText("告警记录");
		complaints_head_tv.setText("投诉记录");

	}

	/**********************************************************
	 * ！功		能:执法记录
	 **********************************************************/
	public void setLawDetailData(final int page, final int rows) {
		// page and rows are sent as decimal strings, so setData's (1, 2) is sent as "1" and "2",
		// and the footer's (0, 0) as "0" and "0".
		WebserviceImpl webserviceImpl = new WebserviceImpl();
		webserviceImpl.lawDetail(itemId, type, page + "", rows + "", new WebService.HttpResponseListener() {

			@Override
			public void onResult(String result) {
				LogUtil.e("result---->执法---->" + result);
				ArrayList<GuideTeamEnforceInfo> enforceInfoList = new ArrayList<GuideTeamEnforceInfo>();
				JSONObject itemObject = JSONObject.parseObject(result);
				// Each element of "list" is re-parsed from its string form into a JSONObject
				// before fields are read.
				JSONArray itemArray = JSONArray.parseArray(itemObject.getString("list"));
				for (int i = 0; i < itemArray.size(); i++) {
					JSONObject item = JSONObject.parseObject(itemArray.get(i).toString());
					GuideTeamEnforceInfo enforceInfo = new GuideTeamEnforceInfo();
					enforceInfo.setName(item.getString("remark"));
					// The four fields are joined with no separator, and Java string concatenation
					// renders any absent field as the text "null".
					enforceInfo.setRemark(item.getString("lawDepart") + item.getString("lawUser") + item.getString("addTime")
							+ item.getString("lawAddress"));
					ArrayList<String> image = new ArrayList<>();
					// A missing imgCard still yields a one-element list holding null, which
					// setEnforceAdapter treats as having no images and hides the grid.
					if (item.getString("imgCard") == null) {
						image.add(item.getString("imgCard"));
						enforceInfo.setImage(image);
					} else if (item.getString("imgCard").contains(",")) {
						String[] images = item.getString("imgCard").split(",");
						for (int j = 0; j < images.length; j++) {
							image.add(images[j]);
						}
						enforceInfo.setImage(image);
					} else {
						image.add(item.getString("imgCard"));
						enforceInfo.setImage(image);
					}

					enforceInfoList.add(enforceInfo);
				}
				// Page 0 with rows 0 is the "view all" request: every child of the section is
				// removed, header included, before the full set of rows is added.
				if (page == 0 && rows == 0) {
					enforce.removeAllViews();
				}
				setEnforceAdapter(enforceInfoList);

				// Integer.valueOf throws if "total" is absent or not numeric. With total "5" on
				// page 1, the footer reads 查看全部5条执法记录 and is placed below the two rows just added.
				if (Integer.valueOf(itemObject.getString("total")) > 2 && page == 1) {
					enforce_foot_tv.setText("查看全部" + itemObject.getString("total") + "条执法记录");
					enforce.addView(enforce_foot);
					enforce_foot_tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clickedView) {
							// The reload uses page 0, so its response never adds the footer again;
							// the footer is also detached here right away.
							setLawDetailData(0, 0);
							enforce.removeView(enforce_foot);
						}
					});
				}
			}

			@Override
			public void onError(Call call, Exception e) {
			}

		});
	}

	/**********************************************************
	 * ！功		能:告警记录
	 **********************************************************/
	public void setAlarmListData(final int page, final int rows) {
		WebserviceImpl webserviceImpl = new WebserviceImpl();
		webserviceImpl.alarmList(itemId, type, page + "", rows + "", new WebService.HttpResponseListener() {

			@Override
			public void onResult(String result) {
				LogUtil.e("result--->告警---->" + result);
				// Each alarm becomes a map whose keys are the ones setWarnAdapter reads back for
				// its row views.
				ArrayList<HashMap<String, String>> warnInfoList = new ArrayList<HashMap<String, String>>();
				JSONObject itemObject = JSONObject.parseObject(result);
				JSONArray itemArray = JSONArray.parseArray(itemObject.getString("list"));
				for (int i = 0; i < itemArray.size(); i++) {
					JSONObject item = JSONObject.parseObject(itemArray.get(i).toString());
					HashMap<String, String> warnInfo = new HashMap<String, String>();
					warnInfo.put("name", item.getString("infoName"));
					warnInfo.put("id", item.getString("id"));
					warnInfo.put("itemName", item.getString("itemName"));
					warnInfo.put("arriveDate", item.getString("arriveDate"));
					warnInfo.put("arriveState", item.getString("arriveState"));
					// A missing image URL is stored as an empty string, which the image options in
					// setWarnAdapter map to the placeholder icon.
					warnInfo.put("arriveImg", item.getString("arriveImg") == null ? "" : item.getString("arriveImg"));
					warnInfo.put("leaveDate", item.getString("leaveDate"));
					warnInfo.put("leaveState", item.getString("leaveState"));
					warnInfo.put("leaveImg", item.getString("leaveImg") == null ? "" : item.getString("leaveImg"));
					warnInfoList.add(warnInfo);
				}
				// Same rule as the enforcement section: a (0, 0) request clears the alarm section,
				// header included, before redrawing.
				if (page == 0 && rows == 0) {
					warn.removeAllViews();
				}
				setWarnAdapter(warnInfoList);

				// With total "7" on page 1, the footer reads 查看全部7条告警记录; clicking it reloads all
				// alarms and detaches the footer.
				if (Integer.valueOf(itemObject.getString("total")) > 2 && page == 1) {
					warn_foot_tv.setText("查看全部" + itemObject.getString("total") + "条告警记录");
					warn.addView(warn_foot);
					warn_foot_tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clickedView) {
							setAlarmListData(0, 0);
							warn.removeView(warn_foot);
						}
					});
				}
			}

			@Override
			public void onError(Call call, Exception e) {
			}

		});
	}

	/**********************************************************
	 * ！功		能:投诉记录
	 **********************************************************/
	public void setComplainListData(final int page, final int rows) {

		WebserviceImpl webserviceImpl = new WebserviceImpl();
		webserviceImpl.complainList(itemId, type, page + "", rows + "", new WebService.HttpResponseListener() {

			@Override
			public void onResult(String result) {
				LogUtil.e("result--->投诉--->" + result);
				ArrayList<GuideTeamEnforceInfo> complaintsInfoList = new ArrayList<GuideTeamEnforceInfo>();
				JSONObject itemObject = JSONObject.parseObject(result);
				JSONArray itemArray = JSONArray.parseArray(itemObject.getString("list"));
				for (int i = 0; i < itemArray.size(); i++) {
					JSONObject item = JSONObject.parseObject(itemArray.get(i).toString());
					GuideTeamEnforceInfo compInfo = new GuideTeamEnforceInfo();
					// The date is stored in the name slot and the remark in the remark slot;
					// setComplaintsAdapter reads them back in the same pairing.
					compInfo.setName(item.getString("date"));
					compInfo.setRemark(item.getString("remark"));
					complaintsInfoList.add(compInfo);
				}
				if (page == 0 && rows == 0) {
					complaints.removeAllViews();
				}
				setComplaintsAdapter(complaintsInfoList);

				// The complaints footer follows the same rule as the other sections: only when
				// total exceeds 2 and page is 1.
				if (Integer.valueOf(itemObject.getString("total")) > 2 && page == 1) {
					complaints_foot_tv.setText("查看全部" + itemObject.getString("total") + "条投诉记录");
					complaints.addView(complaints_foot);
					complaints_foot_tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clickedView) {
							setComplainListData(0, 0);
							complaints.removeView(complaints_foot);
						}
					});
				}
			}

			@Override
			public void onError(Call call, Exception e) {
			}

		});
	}

	/**
	 * The three requests run independently, and their responses may arrive in any order; each
	 * callback writes only to its own section.
	 */
	public void setData() {
		setLawDetailData(1, 2);
		setAlarmListData(1, 2);
		setComplainListData(1, 2);
	}

	// 执法记录
	private void setEnforceAdapter(final ArrayList<GuideTeamEnforceInfo> enforceInfos) {
		// One row is inflated per record and appended after whatever the section already holds, so
		// section order follows call order.
		if (enforceInfos != null) {

			for (int i = 0; i < enforceInfos.size(); i++) {
				View viewEnforce = LayoutInflater.from(getActivity()).inflate(R.layout.frame_team_enforce_item_layout_route,
						null);
				TextView tvTitle = (TextView) viewEnforce.findViewById(R.id.team_enforce_item_title);
				MyGridView gridView = (MyGridView) viewEnforce.findViewById(R.id.team_myGridView);
				TextView tvDetails = (TextView) viewEnforce.findViewById(R.id.team_enforce_item_details);

				tvTitle.setText(enforceInfos.get(i).getName());
				tvDetails.setText(enforceInfos.get(i).getRemark());
				// The grid is hidden when the list is empty or its first entry is null. Otherwise
				// picture() binds every URL in the list.
				if (enforceInfos.get(i).getImage() != null) {
					if (enforceInfos.get(i).getImage().size() == 0) {
						gridView.setVisibility(View.GONE);
					} else if (enforceInfos.get(i).getImage().get(0) == null) {
						gridView.setVisibility(View.GONE);
					} else {
						picture(gridView, enforceInfos.get(i).getImage());
						// The loop index is copied into a final local so the click handler opens
						// this record's own image list, starting at the tapped position.
						final int finalI = i;
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
								Intent intent = new Intent(getActivity(), PictureActivity.class);
								intent.putExtra("position", position);
								intent.putStringArrayListExtra("imgList", enforceInfos.get(finalI).getImage());
								getActivity().startActivity(intent);
							}
						});

					}

				}
				enforce.addView(viewEnforce);

			}
		}

	}

	// 告警记录
	private void setWarnAdapter(final ArrayList<HashMap<String, String>> dataList) {
		if (dataList != null) {

			for (int i = 0; i < dataList.size(); i++) {

				// Each alarm row has separate arrival and departure blocks, and each block is
				// shown or hidden on its own state value.
				View viewWarn = LayoutInflater.from(getActivity()).inflate(R.layout.frame_msg_sign_item_layout, null);
				// 导游头像
				ImageView signImage = (ImageView) viewWarn.findViewById(R.id.sign_item_img);
				TextView tvWarmTitle = (TextView) viewWarn.findViewById(R.id.msg_sign_item_title);

				// 签到到达
				LinearLayout arrive_ll = (LinearLayout) viewWarn.findViewById(R.id.msg_sign_item_arrive_ll);
				RoundedImageView arrive_iv = (RoundedImageView) viewWarn.findViewById(R.id.msg_sign_item_arrive_iv);
				TextView arrive_sign = (TextView) viewWarn.findViewById(R.id.msg_sign_item_arrive_sign);
				// 签到离开
				LinearLayout leave_ll = (LinearLayout) viewWarn.findViewById(R.id.msg_sign_item_leave_ll);
				TextView leave_sign = (TextView) viewWarn.findViewById(R.id.msg_sign_item_leave_sign);
				RoundedImageView leave_iv = (RoundedImageView) viewWarn.findViewById(R.id.msg_sign_item_leave_iv);

				TextView name = (TextView) viewWarn.findViewById(R.id.msg_sign_item_name);
				TextView msg_sign_item_state = (TextView) viewWarn.findViewById(R.id.msg_sign_item_state);
				TextView msg_sign_item_state_leave = (TextView) viewWarn.findViewById(R.id.msg_sign_item_state_leave);

				// Built once per row and shared by both sign-in images; the same icon is shown
				// while loading, on failure and for an empty URI.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnFail(R.mipmap.fail_icon)/* 加载失败显示图片 */
						.showImageForEmptyUri(R.mipmap.fail_icon)/* URI为空显示图片 */
						.showImageOnLoading(R.mipmap.fail_icon)/* 加载时图片 */
						.build();

				// The arrival block appears only when arriveState is present and neither "0" nor
				// empty; a record with state "0" shows no arrival block at all.
				if (dataList.get(i).get("arriveState") != null && !dataList.get(i).get("arriveState").equals("0")
						&& !dataList.get(i).get("arriveState").equals("")) {

					arrive_ll.setVisibility(View.VISIBLE);

					// StringUtils.checkSignState turns the state code into the label shown next to
					// the arrival time.
					msg_sign_item_state.setText(StringUtils.checkSignState(dataList.get(i).get("arriveState")));
					arrive_sign.setText("抵达签到:" + dataList.get(i).get("arriveDate"));

					// An empty URL, stored earlier for a missing image, shows the empty-URI icon
					// instead of loading anything.
					ImageLoader.getInstance().displayImage(dataList.get(i).get("arriveImg"), arrive_iv, options);

					final int finalI = i;
					// Tapping the arrival image opens PictureActivity with a one-element list
					// holding only that image.
					arrive_iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clickedView) {
							ArrayList<String> imageList = new ArrayList<String>();
							imageList.add(dataList.get(finalI).get("arriveImg"));
							Intent intent = new Intent(getActivity(), PictureActivity.class);
							intent.putExtra("position", finalI);
							intent.putStringArrayListExtra("imgList", imageList);
							getActivity().startActivity(intent);
						}
					});
					if (dataList.get(i).get("arriveState").equals("0")) {
						msg_sign_item_state.setTextColor(getActivity().getResources().getColor(R.color.black));
						arrive_sign.setTextColor(getActivity().getResources().getColor(R.color.black));

					} else {
						msg_sign_item_state.setTextColor(getActivity().getResources().getColor(R.color.red));
						arrive_sign.setTextColor(getActivity().getResources().getColor(R.color.red));
					}

				} else {
					arrive_ll.setVisibility(View.GONE);
				}

				// The departure block uses the same visibility rule as arrival, applied to
				// leaveState.
				if (dataList.get(i).get("leaveState") != null && !dataList.get(i).get("leaveState").equals("0")
						&& !dataList.get(i).get("leaveState").equals("")) {

					leave_ll.setVisibility(View.VISIBLE);

					msg_sign_item_state_leave.setText(StringUtils.checkSignState(dataList.get(i).get("leaveState")));
					leave_sign.setText("离开签到" + dataList.get(i).get("leaveDate"));
					// Departure images use the same placeholder options as arrival images and load
					// into the departure RoundedImageView.
					ImageLoader.getInstance().displayImage(dataList.get(i).get("leaveImg"), leave_iv, options);

					final int finalI = i;
					leave_iv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clickedView) {
							ArrayList<String> imageList = new ArrayList<String>();
							imageList.add(dataList.get(finalI).get("leaveImg"));
							Intent intent = new Intent(getActivity(), PictureActivity.class);
							intent.putExtra("position", finalI);
							intent.putStringArrayListExtra("imgList", imageList);
							getActivity().startActivity(intent);
						}
					});
					if (dataList.get(i).get("leaveState").equals("0")) {
						msg_sign_item_state_leave.setTextColor(getActivity().getResources().getColor(R.color.black));
						leave_sign.setTextColor(getActivity().getResources().getColor(R.color.black));

					} else {
						msg_sign_item_state_leave.setTextColor(getActivity().getResources().getColor(R.color.red));
						leave_sign.setTextColor(getActivity().getResources().getColor(R.color.red));
					}

				} else {
					leave_ll.setVisibility(View.GONE);
				}
				// The row title comes from infoName and the second label from itemName, both
				// copied into the map by the alarm callback.
				tvWarmTitle.setText(dataList.get(i).get("name"));
				name.setText(dataList.get(i).get("itemName"));
				warn.addView(viewWarn);

			}
		}

	}

	// 投诉记录
	private void setComplaintsAdapter(ArrayList<GuideTeamEnforceInfo> complaintsInfos) {
		// Complaint rows carry no images or click handlers; each record only fills a message and a
		// time text view.
		if (complaintsInfos != null) {

			for (int i = 0; i < complaintsInfos.size(); i++) {
				View viewComplaint = LayoutInflater.from(getActivity()).inflate(R.layout.complaint_item_layout, null);
				TextView msg = (TextView) viewComplaint.findViewById(R.id.complaint_item_msg);
				TextView time = (TextView) viewComplaint.findViewById(R.id.complaint_item_time);
				msg.setText(complaintsInfos.get(i).getRemark());
				time.setText(complaintsInfos.get(i).getName());
				complaints.addView(viewComplaint);
			}

		}
	}

	/************************************************************************
	 * 用SimpleAdapter显示圆形图片，并添加绑定属性
	 ************************************************************************/

	private void picture(MyGridView gridView, ArrayList<String> imgList) {
		// Each URL is wrapped in a map under the key "Image", which the SimpleAdapter below binds
		// to rounded_item_image.
		ArrayList<HashMap<String, String>> imageList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < imgList.size(); i++) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Image", imgList.get(i));
			imageList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), imageList, R.layout.rounded_imageview_layout,
				new String[] { "Image" }, new int[] { R.id.rounded_item_image });

		// The binder loads the URL through ImageLoader into the RoundedImageView; returning true
		// marks the view as handled, and returning false leaves SimpleAdapter's own binding to
		// run.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if ((view instanceof RoundedImageView) & (data instanceof String)) {
					RoundedImageView iv = (RoundedImageView) view;
					String uri = (String) data;
					DisplayImageOptions options;
					// Unlike the alarm rows, these grid images are cached in memory and on disk,
					// so scrolling or redrawing the grid does not refetch them.
					options = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.fail_icon)/* 加载失败显示图片 */
							.showImageForEmptyUri(R.mipmap.fail_icon)/* URI为空显示图片 */
							.showImageOnLoading(R.mipmap.fail_icon).cacheInMemory(true).cacheOnDisk(true)
							.build();
					ImageLoader.getInstance().displayImage(uri, iv, options);
					return true;
				}
				return false;
			}
		});
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
