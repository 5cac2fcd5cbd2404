/*
 * Fetches one team item's details with `lawItemDetail` for the host's `itemId` and `type`, and
 * renders them into a fixed form plus four containers of repeated child rows. `onCreateView`
 * caches the host, `init` reads the ids and binds the views, and `setData` sends the request,
 * whose success callback does all rendering on the views bound in `init`. The global
 * `Config.isSearch` flag decides whether the go-time row is shown and which timestamp fills the
 * return-time row. Guide rows and bus value views open detail activities with values captured from
 * their list entries; request errors are ignored.
 */
package com.branezo.tourist.ui.enforce.fragment.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.Config;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.enforce.ActivityTeamGuideDetail;
import com.branezo.tourist.ui.enforce.CodeDetailsActivity;
import com.branezo.tourist.ui.guide.ActivityTeamBusDetail;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import okhttp3.Call;

public class FragmentTeam extends BaseFragment {
    private View view;
    private LinearLayout layout_team, layout_localtravel, layout_guide, layout_car;
    private TextView line_detail_value, trip_num_value, line_value, team_people_num_value,
            route_date_value, depart_time_value, return_time_value, depart_car_num_value, return_car_num_value,
            depart_city_value, remark_value, return_time_name;
    /**
     * Cached in `onCreateView` before `init`, which reads `itemId` and `type` from it. The cast
     * requires a `CodeDetailsActivity` host.
     */
    private CodeDetailsActivity activity;

    /**
     * `itemId` and `type` are copied from the host in `init` and are the arguments of the detail
     * request.
     */
    private String itemId, type, managerId;
    private RelativeLayout rlGotime;
    private TextView tv_guide;

    /**
     * `activity` is assigned first because `init` depends on it, and `init` precedes `setData` so
     * that the callback writes into bound views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_team_team_layout, container, false);
        activity = (CodeDetailsActivity) getActivity();
        init();
        setData();
        return view;
    }

    /**
     * Only delegates to the superclass. Loading happens once, from `onCreateView`, not on
     * visibility changes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


    }

    /**
     * The cast needs the application object to be `MyApplication`.
     */
    private void init() {
        managerId = ((MyApplication) getActivity().getApplication()).getManagerId();

        itemId = activity.getItemId();
        type = activity.getType();

        layout_team = (LinearLayout) view.findViewById(R.id.layout_team);
        layout_localtravel = (LinearLayout) view.findViewById(R.id.layout_localtravel);
        layout_guide = (LinearLayout) view.findViewById(R.id.layout_guide);
        layout_car = (LinearLayout) view.findViewById(R.id.layout_car);
        rlGotime = (RelativeLayout) view.findViewById(R.id.rl_gotime);

        trip_num_value = (TextView) view.findViewById(R.id.trip_num_value);
        line_value = (TextView) view.findViewById(R.id.line_value);
        team_people_num_value = (TextView) view.findViewById(R.id.team_people_num_value);
        route_date_value = (TextView) view.findViewById(R.id.route_date_value);
        depart_time_value = (TextView) view.findViewById(R.id.depart_time_value);
        return_time_value = (TextView) view.findViewById(R.id.return_time_value);
        depart_car_num_value = (TextView) view.findViewById(R.id.depart_car_num_value);
        return_car_num_value = (TextView) view.findViewById(R.id.return_car_num_value);
        depart_city_value = (TextView) view.findViewById(R.id.depart_city_value);
        return_time_name = (TextView) view.findViewById(R.id.return_time_name);
        remark_value = (TextView) view.findViewById(R.id.remark_value);
        line_detail_value = (TextView) view.findViewById(R.id.line_detail_value);
        tv_guide = (TextView) view.findViewById(R.id.tv_guide);
    }

    /**
     * Rows are appended to the four containers and never removed here. Each successful response
     * therefore adds its rows after any rows already present.
     */
    public void setData() {
        WebserviceImpl webserviceImpl = new WebserviceImpl();
        webserviceImpl.lawItemDetail(itemId, type, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("result--->" + result);
                // Stops when detached, since the rows below are inflated through `getActivity()`.
                if (getActivity() == null) {
                    return;
                }
                JSONObject jsonObject = JSONObject.parseObject(result);
                // With `isSearch` true, the go-time row is hidden and the return row is relabelled
                // to show "submitDate". Otherwise the row is visible and the return row shows
                // "sendDate".
                if (Config.isSearch) {
                    rlGotime.setVisibility(View.GONE);
                    return_time_name.setText("行程单上报时间");
                    return_time_value.setText(jsonObject.getString("submitDate"));
                } else {
                    rlGotime.setVisibility(View.VISIBLE);
                    return_time_value.setText(jsonObject.getString("sendDate"));
                }
                trip_num_value.setText(jsonObject.getString("itemId"));
                line_value.setText(jsonObject.getString("name"));
                team_people_num_value.setText(jsonObject.getString("peopleNum"));
                // Combines the departure and return dates with a day count. For example, `days`
                // "3" ends the text with "(共3天)".
                route_date_value.setText(jsonObject.getString("departureDate") + "-" + jsonObject.getString("returnDate") + "(共" + jsonObject.getString("days") + "天)");
                depart_time_value.setText(jsonObject.getString("receiveDate"));


                // "trip" may hold HTML. `fromHtml` strips the markup, and the text is trimmed.
                // Multi-line text is left-aligned and single-line text right-aligned; an empty
                // trip shows "暂无".
                if (Utils.isnotNull(jsonObject.getString("trip"))) {
                    String xianlu = Html.fromHtml(jsonObject.getString("trip") + "").toString().trim();
                    line_detail_value.setText(xianlu);
                    if (line_detail_value.getLineCount() > 1) {
                        line_detail_value.setGravity(Gravity.LEFT);
                    } else {
                        line_detail_value.setGravity(Gravity.RIGHT);
                    }
                } else {
                    line_detail_value.setText("暂无");
                }


                String goListValue = "";
                String retListValue = "";
                // Each outbound entry adds its departure and number with no separator, and entries
                // are joined by commas; a missing field adds "". For example,
                // `{departure:"X",number:"1"}` and `{number:"2"}` give "X1,2". No list gives an
                // empty string.
                JSONArray goList_json = JSONArray.parseArray(jsonObject.getString("goList"));
                if (Utils.isnotNull(goList_json)) {
                    for (int i = 0; i < goList_json.size(); i++) {
                        JSONObject js = JSONObject.parseObject(goList_json.get(i).toString());
                        String go, number;
                        if (Utils.isnotNull(js.getString("departure"))) {
                            go = js.getString("departure");
                        } else
                            go = "";
                        if (Utils.isnotNull(js.getString("number"))) {
                            number = js.getString("number");
                        } else
                            number = "";
                        goListValue = goListValue + go + number;
                        if (i != goList_json.size() - 1) {
                            goListValue = goListValue + ",";
                        }
                    }
                }
                depart_car_num_value.setText(goListValue);

                // Return vehicles are built the same way, from the "return" and "number" keys.
                JSONArray retList_json = JSONArray.parseArray(jsonObject.getString("retList"));
                if (Utils.isnotNull(retList_json)) {
                    for (int i = 0; i < retList_json.size(); i++) {
                        JSONObject js = JSONObject.parseObject(retList_json.get(i).toString());
                        String ret;
                        if (Utils.isnotNull(js.getString("return")))
                            ret = js.getString("return");
                        else
                            ret = "";
                        retListValue = retListValue + ret + (Utils.isnotNull(js.getString("number")) ? js.getString("number") : "");
                        if (i != retList_json.size() - 1) {
                            retListValue = retListValue + ",";
                        }
                    }
                }

                return_car_num_value.setText(retListValue);
                depart_city_value.setText(jsonObject.getString("departureCity"));
                remark_value.setText(jsonObject.getString("remark"));


                // Rows for "entryList" go into `layout_localtravel` and rows for "traList" into
                // `layout_team`. Each row is a `team_detail_child` showing only the entry's name.
                JSONArray entryList = JSONArray.parseArray(jsonObject.getString("entryList"));
                JSONObject entry = null;
                if (Utils.isnotNull(entryList)) {
                    for (int i = 0; i < entryList.size(); i++) {
                        View view_layout_team = getActivity().getLayoutInflater().inflate(R.layout.team_detail_child, null);
                        TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
                        entry = JSONObject.parseObject(entryList.get(i).toString());
                        tv_name.setText(entry.getString("name"));
                        layout_localtravel.addView(view_layout_team);
                    }
                }
                JSONArray traList = JSONArray.parseArray(jsonObject.getString("traList"));
                if (Utils.isnotNull(traList)) {
                    for (int i = 0; i < traList.size(); i++) {
                        View view_layout_team = getActivity().getLayoutInflater().inflate(R.layout.team_detail_child, null);
                        TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
                        JSONObject travel = JSONObject.parseObject(traList.get(i).toString());
                        tv_name.setText(travel.getString("name"));
                        layout_team.addView(view_layout_team);
                    }
                }


                //导游信息
                JSONArray guideList = JSONArray.parseArray(jsonObject.getString("guideList"));
                //领队信息
                if (guideList == null) {
                    // When there is no "guideList", "leaderList" is used in its place and the
                    // section heading is changed to read "领队信息".
                    guideList = JSONArray.parseArray(jsonObject.getString("leaderList"));
                    tv_guide.setText("领队信息");
                }

                // With neither list present the whole section is hidden.
                if (guideList == null) {
                    layout_guide.setVisibility(View.GONE);
                } else {
                    layout_guide.setVisibility(View.VISIBLE);
                    // Each person row shows its value view and is clickable as a whole row. A
                    // click opens `ActivityTeamGuideDetail` with that entry's "idCard", which is
                    // captured per iteration as a final local.
                    for (int i = 0; i < guideList.size(); i++) {
                        View view_layout_team = getActivity().getLayoutInflater().inflate(R.layout.team_detail_child, null);
                        TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
                        TextView team_child_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);
                        team_child_value.setVisibility(View.VISIBLE);
                        JSONObject guide = JSONObject.parseObject(guideList.get(i).toString());
                        tv_name.setText(guide.getString("name"));
                        final String idCard = JSONObject.parseObject(guideList.get(i).toString()).getString("idCard");
                        layout_guide.addView(view_layout_team);

                        view_layout_team.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ActivityTeamGuideDetail.class);
                                intent.putExtra("idCard", idCard);
                                goToOther(intent);
                            }
                        });
                    }
                }

                // A missing "busList" hides the vehicle section. Otherwise each bus adds one row
                // titled with its "busNum".
                JSONArray busList = JSONArray.parseArray(jsonObject.getString("busList"));

                if (busList == null) {
                    layout_car.setVisibility(View.GONE);
                } else {
                    layout_car.setVisibility(View.VISIBLE);
                    for (int i = 0; i < busList.size(); i++) {
                        View view_layout_team = getActivity().getLayoutInflater().inflate(R.layout.team_detail_child, null);
                        TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
                        TextView team_child_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);
                        team_child_value.setVisibility(View.VISIBLE);

                        // The four values are copied into finals so that each row's listener keeps
                        // its own bus data. The same element is parsed again for each field.
                        final String busNum = JSONObject.parseObject(busList.get(i).toString()).getString("busNum");
                        final String busCompany = JSONObject.parseObject(busList.get(i).toString()).getString("busCompany");
                        final String driverPhone = JSONObject.parseObject(busList.get(i).toString()).getString("driverPhone");
                        final String driverName = JSONObject.parseObject(busList.get(i).toString()).getString("driverName");
                        tv_name.setText(JSONObject.parseObject(busList.get(i).toString()).getString("busNum"));
                        TextView tv_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);
                        // Only the value view, not the whole row, opens `ActivityTeamBusDetail`
                        // with the number, company, driver phone and driver name.
                        tv_value.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ActivityTeamBusDetail.class);
                                intent.putExtra("busNum", busNum);
                                intent.putExtra("busCompany", busCompany);
                                intent.putExtra("driverPhone", driverPhone);
                                intent.putExtra("driverName", driverName);
                                goToOther(intent);
                            }
                        });

                        layout_car.addView(view_layout_team);
                    }
                }
            }

            // Failures are ignored, and the form stays as inflated with no data.
            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    int dayCount = 0;
}
