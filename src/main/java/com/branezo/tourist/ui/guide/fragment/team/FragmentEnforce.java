/*
 * Shows three stacked record sections for one team: law-enforcement, alarm and complaint records.
 * Each section is a LinearLayout that gets a header view, then one inflated row per record from a
 * web request, with no list adapter involved. setData first asks each endpoint for page 1 with 2
 * rows as a preview. When the reported total is above 2, a "view all N" footer is appended;
 * clicking it asks for page 0 with 0 rows, and the response handler treats that as a full reload.
 * init must run before initListView, and both before setData, because the callbacks use itemId,
 * type and the header and footer views those two methods set up.
 */
package com.branezo.tourist.ui.guide.fragment.team;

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
import com.branezo.tourist.util.Utils;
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

    private View view;
    private LinearLayout enforce;
    private LinearLayout warn;
    private LinearLayout complaints;
    private TeamEnforceAdapter enforceAdapter;
    private TeamWarnAdapter warnAdapter;
    private TeamComplaintsAdapter complaintsAdapter;
    private TeamDetailsActivity activity;
    private ArrayList<String> shortData = new ArrayList<>();
    private ArrayList<String> longData = new ArrayList<>();
    /**
     * Each section owns one header and one footer, inflated once and reused: the header is
     * re-added after a full reload clears the section, and the footer is added only when more
     * records exist than the preview shows.
     */
    private View enforce_foot;
    private TextView enforce_foot_tv;
    private View enforce_head;
    private TextView enforce_head_tv;

    private View warn_foot;
    private TextView warn_foot_tv;
    private View warn_head;
    private TextView warn_head_tv;

    private View complaints_foot;
    private TextView complaints_foot_tv;
    private View complaints_head;
    private TextView complaints_head_tv;

    private String managerId;//领队ID
    /**
     * Copied from the host activity in init and sent with every one of the three requests.
     */
    private String itemId;
    private String type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.frame_team_enforce_layout, container, false);
        // The cast assumes the fragment is hosted by TeamDetailsActivity; any other host throws
        // ClassCastException here.
        activity = (TeamDetailsActivity) getActivity();
        // The order matters: setData's callbacks read the ids from init and the header and footer
        // views from initListView.
        init();
        initListView();
        setData();
        return view;
    }



    /**
     * Only defers to the superclass, so loading does not depend on visibility; the data is
     * requested once in onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void init() {
        // The ids are read once; if the activity's values change later, this fragment keeps
        // sending the old ones.
        managerId = activity.getManagerId();
        itemId=activity.getItemId();
        type=activity.getType();

        enforce = (LinearLayout) view.findViewById(R.id.enforce_record);
        warn = (LinearLayout) view.findViewById(R.id.warn_record);
        complaints = (LinearLayout) view.findViewById(R.id.complaints_record);
    }

    //初始化列表的头部和脚部
    private void initListView() {
        // Inflated with a null parent, so layout_ attributes on the root of these layouts are not
        // applied until the view is added to a section.
        enforce_head = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_layout, null);
        warn_head = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_layout, null);
        complaints_head = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_layout, null);

        enforce_foot = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
        warn_foot = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);
        complaints_foot = LayoutInflater.from(getActivity()).inflate(R.layout.list_foot_layout, null);

        // Only the headers are attached now; each footer is attached later by its response
        // handler, and only when the total exceeds the preview size.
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


    /**
     * 获取执法记录列表
     *
     * @param page 页码
     * @param rows 行数
     */
    public void setLawDetailData(int page, int rows) {
        // page and rows are sent as strings: 1 and 2 for the preview from setData, 0 and 0 for the
        // full list requested from the footer.
        final WebserviceImpl webservice = new WebserviceImpl();
        webservice.lawDetail(itemId, type, page + "", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("result---->执法---->" + result);
                ArrayList<GuideTeamEnforceInfo> list = new ArrayList<>();
                // The response must be a JSON object with a "list" array and a numeric "total";
                // both are read below without checks.
                JSONObject jsonObject = JSONObject.parseObject(result);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                // Each element is turned back into text and parsed again to get a JSONObject for
                // the field reads.
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = JSONObject.parseObject(array.get(i).toString());
                    GuideTeamEnforceInfo info = new GuideTeamEnforceInfo();
                    // The record's remark becomes the row title; the detail line is built from the
                    // four fields below.
                    info.setName(object.getString("remark"));
                    String lawAddress;
                    // Each of the four fields is replaced by an empty string when Utils.isnotNull
                    // rejects it, so the word "null" never ends up in the concatenated detail
                    // text.
                    if (Utils.isnotNull(object.getString("lawAddress"))) {
                        lawAddress = object.getString("lawAddress");
                    } else {
                        lawAddress = "";
                    }
                    String lawDepart;
                    if (Utils.isnotNull(object.getString("lawDepart"))) {
                        lawDepart = object.getString("lawDepart");
                    } else {
                        lawDepart = "";
                    }
                    String lawUser;
                    if (Utils.isnotNull(object.getString("lawUser"))) {
                        lawUser = object.getString("lawUser");
                    } else {
                        lawUser = "";
                    }
                    String addTime;
                    if (Utils.isnotNull(object.getString("addTime"))) {
                        addTime = object.getString("addTime");
                    } else {
                        addTime = "";
                    }
                    // The parts are joined with no separators, in the order department, user,
                    // time, address; for example "D", "U", "10:00" and "A" give "DU10:00A".
                    info.setRemark(lawDepart + lawUser + addTime + lawAddress);
                    ArrayList<String> image = new ArrayList<>();
                    // A missing imgCard still produces a one-element list holding null;
                    // setEnforceAdapter checks for that null first element to hide the image grid.
                    if (object.getString("imgCard") == null) {
                        image.add(object.getString("imgCard"));
                        info.setImage(image);
                    } else {
                        // A comma-separated value becomes one entry per URL, so "a.jpg,b.jpg"
                        // gives two grid images; a value without a comma stays as a single entry.
                        if (object.getString("imgCard").contains(",")) {
                            String[] images = object.getString("imgCard").split(",");
                            for (int j = 0; j < images.length; j++) {
                                image.add(images[j]);
                            }
                            info.setImage(image);
                        } else {
                            image.add(object.getString("imgCard"));
                            info.setImage(image);
                        }
                    }
                    list.add(info);
                }
                // Page 0 with 0 rows is the expand-all request: clearing the section removes the
                // preview rows, and re-adding the header keeps it above the full list appended
                // next.
                if (page == 0 && rows == 0) {
                    enforce.removeAllViews();
                    enforce.addView(enforce_head);
                }
                // Rows are appended after whatever the section already holds, which is why the
                // full reload clears the section first.
                setEnforceAdapter(list);
                // The footer appears only on the preview page and only when the total exceeds 2; a
                // total of "5" gives the text "查看全部5条执法记录". A missing or non-numeric total makes
                // Integer.valueOf throw.
                if (Integer.valueOf(jsonObject.getString("total")) > 2 && page == 1) {
                    enforce_foot_tv.setText("查看全部" + jsonObject.getString("total") + "条执法记录");
                    enforce.addView(enforce_foot);
                    enforce_foot_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The footer is removed as soon as it is clicked, so it cannot fire a
                            // second full request while the first is pending.
                            setLawDetailData(0, 0);
                            enforce.removeView(enforce_foot);
                        }
                    });
                }
            }

            // A failed request changes nothing, so the section keeps whatever it showed before, at
            // first only the header.
            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * 获取告警列表
     *
     * @param page 页码
     * @param rows 行数
     */
    public void setAlarmListData(int page, int rows) {
        // Follows the same preview, footer and full-reload flow as setLawDetailData, but each row
        // is a map instead of a GuideTeamEnforceInfo.
        final WebserviceImpl webservice = new WebserviceImpl();
        webservice.alarmList(itemId, type, page + "", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("result--->告警---->" + result);
                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                JSONObject jsonObject = JSONObject.parseObject(result);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = JSONObject.parseObject(array.get(i).toString());
                    // The keys are the ones setWarnAdapter reads. Only the two image URLs default
                    // to an empty string; the states, dates and names may stay null.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", object.getString("infoName"));
                    map.put("id", object.getString("id"));
                    map.put("itemName", object.getString("itemName"));
                    map.put("arriveDate", object.getString("arriveDate"));
                    map.put("arriveState", object.getString("arriveState"));
                    map.put("arriveImg", object.getString("arriveImg") == null ? "" : object.getString("arriveImg"));
                    map.put("leaveDate", object.getString("leaveDate"));
                    map.put("leaveState", object.getString("leaveState"));
                    map.put("leaveImg", object.getString("leaveImg") == null ? "" : object.getString("leaveImg"));
                    list.add(map);
                }
                // The full reload clears the alarm section and restores its header before the
                // complete list is appended.
                if (page == 0 && rows == 0) {
                    warn.removeAllViews();
                    warn.addView(warn_head);
                }
                setWarnAdapter(list);
                // For example, a total of "3" on page 1 adds the footer "查看全部3条告警记录".
                if (Integer.valueOf(jsonObject.getString("total")) > 2 && page == 1) {
                    warn_foot_tv.setText("查看全部" + jsonObject.getString("total") + "条告警记录");
                    warn.addView(warn_foot);
                    warn_foot_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The footer is removed right away, and the page-0 response then
                            // rebuilds the section from the header down.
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

    /**
     * 获取投诉列表
     *
     * @param page 页码
     * @param rows 行数
     */
    public void setComplainListData(int page, int rows) {
        final WebserviceImpl webservice = new WebserviceImpl();
        webservice.complainList(itemId, type, page + "", rows + "", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                // Complaints reuse GuideTeamEnforceInfo: the record's date goes into name and its
                // remark into remark, and setComplaintsAdapter shows name as the time.
                ArrayList<GuideTeamEnforceInfo> list = new ArrayList<>();
                JSONObject jsonObject = JSONObject.parseObject(result);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = JSONObject.parseObject(array.get(i).toString());
                    GuideTeamEnforceInfo info = new GuideTeamEnforceInfo();
                    info.setName(object.getString("date"));
                    info.setRemark(object.getString("remark"));
                    list.add(info);
                }
                // The full reload clears the complaint section and restores its header before
                // appending every row.
                if (page == 0 && rows == 0) {
                    complaints.removeAllViews();
                    complaints.addView(complaints_head);
                }
                setComplaintsAdapter(list);
                // Same footer rule as the other sections: shown only on page 1 when the total
                // exceeds the 2 preview rows.
                if (Integer.valueOf(jsonObject.getString("total")) > 2 && page == 1) {
                    complaints_foot_tv.setText("查看全部" + jsonObject.getString("total") + "条投诉记录");
                    complaints.addView(complaints_foot);
                    complaints_foot_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
     * Starts the preview request for all three sections. Each callback writes only to its own
     * LinearLayout, so the sections do not depend on the order in which responses arrive.
     */
    public void setData() {
        setLawDetailData(1, 2);
        setAlarmListData(1, 2);
        setComplainListData(1, 2);
    }

    /**
     * 设置adapter
     */
    private void setEnforceAdapter(final ArrayList<GuideTeamEnforceInfo> data) {
        // Despite its name, no adapter is used: one row is inflated per record and appended
        // straight to the enforce section, after the header.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                View viewEnforce = LayoutInflater.from(getActivity()).inflate(R.layout.frame_team_enforce_item_layout_route, null);
                TextView tvTitle = (TextView) viewEnforce.findViewById(R.id.team_enforce_item_title);
                MyGridView gridView = (MyGridView) viewEnforce.findViewById(R.id.team_myGridView);
                TextView tvDetails = (TextView) viewEnforce.findViewById(R.id.team_enforce_item_details);
                tvTitle.setText(data.get(i).getName());
                tvDetails.setText(data.get(i).getRemark());

                // The grid is hidden when the list is empty or its first entry is null, which is
                // how a missing imgCard arrives. A non-null first entry, even an empty string,
                // shows the grid.
                if(data.get(i).getImage()!=null){
                    if(data.get(i).getImage().size()==0){
                        gridView.setVisibility(View.GONE);
                    }else {
                        if(data.get(i).getImage().get(0)==null){
                            gridView.setVisibility(View.GONE);
                        }else {
                            picture(gridView,data.get(i).getImage());
                            // The loop index is copied into a final local so the click listener
                            // can find its own record.
                            final int finalI = i;
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    // An empty first URL makes clicks do nothing. Otherwise
                                    // PictureActivity receives the whole image list plus the
                                    // tapped position, for example position 1 of
                                    // ["a.jpg","b.jpg"].
                                    if (!data.get(finalI).getImage().get(0).equals("")) {
                                        Intent intent = new Intent(getActivity(), PictureActivity.class);
                                        intent.putExtra("position", position);
                                        intent.putStringArrayListExtra("imgList", data.get(finalI).getImage());
                                        getActivity().startActivity(intent);
                                    }
                                }
                            });
                        }
                    }
                }



                enforce.addView(viewEnforce);
            }
        }
    }

    /**
     * 设置adapter
     */
    @SuppressWarnings("ResourceType")
    private void setWarnAdapter(final ArrayList<HashMap<String, String>> dataList) {
        // Builds one sign-in row per alarm map and appends it to the warn section; each row has
        // separate arrive and leave blocks.
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                View viewWarn = LayoutInflater.from(getActivity()).inflate(R.layout.frame_msg_sign_item_layout, null);
                ImageView signItemImg = (ImageView) viewWarn.findViewById(R.id.sign_item_img);
                TextView tvWarmTitle = (TextView) viewWarn.findViewById(R.id.msg_sign_item_title);


                //签到
                LinearLayout arrive_ll = (LinearLayout) viewWarn.findViewById(R.id.msg_sign_item_arrive_ll);
                RoundedImageView arrive_iv = (RoundedImageView) viewWarn.findViewById(R.id.msg_sign_item_arrive_iv);
                TextView arrive_sign = (TextView) viewWarn.findViewById(R.id.msg_sign_item_arrive_sign);

                //签退
                LinearLayout leave_ll = (LinearLayout) viewWarn.findViewById(R.id.msg_sign_item_leave_ll);
                TextView leave_sign = (TextView) viewWarn.findViewById(R.id.msg_sign_item_leave_sign);
                RoundedImageView leave_iv = (RoundedImageView) viewWarn.findViewById(R.id.msg_sign_item_leave_iv);
                TextView name = (TextView) viewWarn.findViewById(R.id.msg_sign_item_name);
                TextView msg_sign_item_state = (TextView) viewWarn.findViewById(R.id.msg_sign_item_state);
                TextView msg_sign_item_state_leave = (TextView) viewWarn.findViewById(R.id.msg_sign_item_state_leave);
                // Unlike the options in picture(), these enable no memory or disk caching, and one
                // set is built for every row.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.mipmap.fail_icon)
                        .showImageForEmptyUri(R.mipmap.fail_icon)
                        .showImageOnLoading(R.mipmap.fail_icon)
                        .build();
                // The arrive block is shown only when arriveState is present and is neither "0"
                // nor empty; otherwise it is hidden.
                if (dataList.get(i).get("arriveState") != null) {
                    if (dataList.get(i).get("arriveState").equals("0") || dataList.get(i).get("arriveState").equals("")) {
                        arrive_ll.setVisibility(View.GONE);
                    } else {
                        arrive_ll.setVisibility(View.VISIBLE);
                        // StringUtils.checkSignState converts the raw state code into the text
                        // shown for it.
                        msg_sign_item_state.setText(StringUtils.checkSignState(dataList.get(i).get("arriveState")));
                        arrive_sign.setText("抵达签到:" + dataList.get(i).get("arriveDate"));
                        // An empty arriveImg, the default set while parsing, makes the image
                        // loader show fail_icon as the empty-URI image.
                        ImageLoader.getInstance().displayImage(dataList.get(i).get("arriveImg"), arrive_iv, options);
                        final int finalI = i;
                        // Tapping the thumbnail opens PictureActivity with a one-image list at
                        // position 0.
                        arrive_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArrayList<String> imageList = new ArrayList<>();
                                imageList.add(dataList.get(finalI).get("arriveImg"));
                                Intent intent = new Intent(getActivity(), PictureActivity.class);
                                intent.putExtra("position", 0);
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
                    }
                } else {
                    arrive_ll.setVisibility(View.GONE);
                }

                // The leave block follows the same visibility rule, using leaveState, leaveDate
                // and leaveImg.
                if (dataList.get(i).get("leaveState") != null) {
                    if (dataList.get(i).get("leaveState").equals("0") || dataList.get(i).get("leaveState").equals("")) {
                        leave_ll.setVisibility(View.GONE);
                    } else {
                        leave_ll.setVisibility(View.VISIBLE);
                        msg_sign_item_state_leave.setText(StringUtils.checkSignState(dataList.get(i).get("leaveState")));
                        leave_sign.setText("离开签到" + dataList.get(i).get("leaveDate"));
                        ImageLoader.getInstance().displayImage(dataList.get(i).get("leaveImg"), leave_iv, options);
                        final int finalI = i;
                        leave_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArrayList<String> imageList = new ArrayList<>();
                                imageList.add(dataList.get(finalI).get("leaveImg"));
                                Intent intent = new Intent(getActivity(), PictureActivity.class);
                                intent.putExtra("position", 0);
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
                    }
                } else {
                    leave_ll.setVisibility(View.GONE);
                }

                // The title and item name are set even when both sign blocks are hidden, so a row
                // always shows at least these two fields.
                tvWarmTitle.setText(dataList.get(i).get("name"));
                name.setText(dataList.get(i).get("itemName"));


                warn.addView(viewWarn);
            }
        }
    }

    /**
     * 设置adapter
     */
    private void setComplaintsAdapter(final ArrayList<GuideTeamEnforceInfo> data) {
        // One complaint row per record: remark is shown as the message and name, which holds the
        // record's date, as the time.
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                View viewComplaint = LayoutInflater.from(getActivity()).inflate(R.layout.complaint_item_layout, null);
                TextView msg = (TextView) viewComplaint.findViewById(R.id.complaint_item_msg);
                TextView time = (TextView) viewComplaint.findViewById(R.id.complaint_item_time);
                msg.setText(data.get(i).getRemark());
                time.setText(data.get(i).getName());

                complaints.addView(viewComplaint);
            }
        }
    }

    /**
     * Wraps each URL in a map under the key "Image" so SimpleAdapter binds it to
     * rounded_item_image in each grid cell.
     */
    private void picture(MyGridView gridView, ArrayList<String> imgList) {
        ArrayList<HashMap<String, String>> imageList = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            HashMap<String, String> map = new HashMap<>();
            String imgUrl = imgList.get(i);
            map.put("Image", imgUrl);
            imageList.add(map);
        }
        final SimpleAdapter adapter = new SimpleAdapter(getActivity(), imageList, R.layout.rounded_imageview_layout,
                new String[]{"Image"}, new int[]{R.id.rounded_item_image});
        // The binder loads URLs through the image loader. Returning true tells SimpleAdapter the
        // view is bound; returning false, for any other view or data type, lets its default
        // binding run.
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if ((view instanceof RoundedImageView) && (data instanceof String)) {
                    RoundedImageView imageView = (RoundedImageView) view;
                    String url = (String) data;
                    // 显示图片的配置
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnFail(R.mipmap.fail_icon)
                            .showImageForEmptyUri(R.mipmap.fail_icon)
                            .showImageOnLoading(R.mipmap.fail_icon)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                    ImageLoader.getInstance().displayImage(url, imageView, options);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // The grid gets a fresh adapter built from this record's list; nothing is shared between
        // rows.
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
