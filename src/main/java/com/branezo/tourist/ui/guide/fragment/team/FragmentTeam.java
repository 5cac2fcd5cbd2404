/*
 * Shows the details of one team trip as a tab inside TeamDetailsActivity. When the view is created
 * it takes three ids from the host activity, binds the views, then requests the trip detail and
 * fills the views from the JSON reply. Plain fields go into fixed text views, and the departure
 * and return vehicle lists are joined into comma-separated strings. The local reception, team,
 * guide and bus arrays each inflate one child row per element into their own container. Guide rows
 * open a guide detail screen by ID card number, and bus rows open a bus detail screen with bus and
 * driver fields.
 */
package com.branezo.tourist.ui.guide.fragment.team;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.enforce.ActivityTeamGuideDetail;
import com.branezo.tourist.ui.guide.ActivityTeamBusDetail;
import com.branezo.tourist.ui.guide.TeamDetailsActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import okhttp3.Call;

public class FragmentTeam extends BaseFragment {


    /**
     * The ids are copied from the host activity in init and passed unchanged to guideItemDetail in
     * setData.
     */
    private String managerId;
    private String itemId;
    private String type;
    private View view;
    //团队信息
    private LinearLayout layout_team;
    //当地接待
    private LinearLayout layout_localtravel;
    //导游信息
    private LinearLayout layout_guide;
    //用车信息
    private LinearLayout layout_car;


    private TextView trip_num_value;
    private TextView line_value;
    private TextView team_people_num_value;
    private TextView route_date_value;
    private TextView depart_time_value;
    private TextView return_time_value;
    private TextView depart_car_num_value;
    private TextView return_car_num_value;
    private TextView depart_city_value;
    private TextView remark_value;
    private TextView line_detail_value;
    private TextView tv_guide;
    /**
     * The host activity is cast in onCreateView, so this fragment can only be shown inside a
     * TeamDetailsActivity; any other host throws ClassCastException.
     */
    private TeamDetailsActivity activity;

    int dayCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.frame_team_team_layout, container, false);
        activity = (TeamDetailsActivity) getActivity();
        // init must come before setData, because the request uses the ids init copies and the
        // reply callback writes into the views init binds.
        init();
        setData();
        return view;
    }

    /**
     * This only forwards to the superclass, so becoming visible does not reload anything; the data
     * is fetched once, from onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    private void init() {
        managerId = activity.getManagerId();
        itemId = activity.getItemId();
        type = activity.getType();

        layout_team = (LinearLayout) view.findViewById(R.id.layout_team);
        layout_localtravel = (LinearLayout) view.findViewById(R.id.layout_localtravel);
        layout_guide = (LinearLayout) view.findViewById(R.id.layout_guide);
        layout_car = (LinearLayout) view.findViewById(R.id.layout_car);


        trip_num_value = (TextView) view.findViewById(R.id.trip_num_value);
        line_value = (TextView) view.findViewById(R.id.line_value);
        team_people_num_value = (TextView) view.findViewById(R.id.team_people_num_value);
        route_date_value = (TextView) view.findViewById(R.id.route_date_value);
        depart_time_value = (TextView) view.findViewById(R.id.depart_time_value);
        return_time_value = (TextView) view.findViewById(R.id.return_time_value);
        depart_car_num_value = (TextView) view.findViewById(R.id.depart_car_num_value);
        return_car_num_value = (TextView) view.findViewById(R.id.return_car_num_value);
        depart_city_value = (TextView) view.findViewById(R.id.depart_city_value);
        remark_value = (TextView) view.findViewById(R.id.remark_value);
        line_detail_value = (TextView) view.findViewById(R.id.line_detail_value);
        tv_guide = (TextView) view.findViewById(R.id.tv_guide);

    }


    public void setData() {
        WebserviceImpl impl = new WebserviceImpl();
        // The reply arrives through the listener: onResult fills the views, and onError does
        // nothing, so a failed request leaves the layout's default text and visibility.
        impl.guideItemDetail(managerId, itemId, type, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                LogUtil.e("线路详情--->" + result);
                JSONObject jsonObject = JSONObject.parseObject(result);
                trip_num_value.setText(jsonObject.getString("itemId"));
                line_value.setText(jsonObject.getString("name"));
                team_people_num_value.setText(jsonObject.getString("peopleNum"));
                // Joins the dates and day count into one string, for example departureDate A,
                // returnDate B and days 3 give "A-B(共3天)".
                route_date_value.setText(jsonObject.getString("departureDate") + "-" + jsonObject.getString("returnDate")  + "(" + "共" +jsonObject.getString("days") + "天" + ")");
                depart_time_value.setText(jsonObject.getString("receiveDate"));
                return_time_value.setText(jsonObject.getString("sendDate"));

                // The trip text is shown only when Utils.isnotNull accepts it; otherwise the
                // placeholder 暂无 is shown.
                if (Utils.isnotNull(jsonObject.getString("trip"))) {

                    // Html.fromHtml turns the trip HTML into styled text, and toString drops the
                    // styling so only the plain trimmed words are shown.
                    String trip = Html.fromHtml(jsonObject.getString("trip") + "").toString().trim();
                    line_detail_value.setText(trip);
                    // Text that wraps onto several lines is left-aligned, while a single line is
                    // right-aligned.
                    if ( line_detail_value.getLineCount() > 1) {

                        line_detail_value.setGravity(Gravity.LEFT);
                    } else {

                        line_detail_value.setGravity(Gravity.RIGHT);
                    }


                } else {
                    line_detail_value.setText("暂无");
                }




                // Both strings start empty, so a missing vehicle list shows as blank text rather
                // than a placeholder.
                String goListValue = "";
                String retListValue = "";
                final JSONArray goList = JSONArray.parseArray(jsonObject.getString("goList"));
                // The null check sits in the loop condition, so a missing goList skips the loop
                // entirely.
                for (int i = 0; goList != null && i < goList.size() ; i++) {

                    // Each element is parsed again from its string form; departure is read through
                    // StringUtils.getString and number directly, then the two are joined with no
                    // space.
                    goListValue = goListValue + StringUtils.getString(JSONObject.parseObject(goList.get(i).toString()), "departure")
                            + JSONObject.parseObject(goList.get(i).toString()).getString("number");

                    // Adds a comma between entries but not after the last, so entries {departure
                    // X, number 1} and {departure Y, number 2} give "X1,Y2".
                    if (i != goList.size() - 1) {

                        goListValue = goListValue + ",";
                    }
                }
                depart_car_num_value.setText(goListValue);




                // Built the same way as the departure string, but from retList with the "return"
                // key in place of "departure".
                final JSONArray retList = JSONArray.parseArray(jsonObject.getString("retList"));
                for (int i = 0; retList != null && i < retList.size(); i++) {

                    retListValue = retListValue + StringUtils.getString(JSONObject.parseObject(retList.get(i).toString()), "return")
                            + JSONObject.parseObject(retList.get(i).toString()).getString("number");

                    if (i != retList.size() - 1) {

                        retListValue = retListValue + ",";
                    }
                }
                return_car_num_value.setText(retListValue);




                depart_city_value.setText(jsonObject.getString("departureCity"));
                remark_value.setText(jsonObject.getString("remark"));





                // 当地接待人员

                final JSONArray entryList = JSONArray.parseArray(jsonObject.getString("entryList"));
                // Each reception entry adds one name-only row. Rows are appended and never
                // removed, so every call to setData adds another full set of rows.
                for (int i = 0; entryList != null && i < entryList.size(); i++) {

                    final View view_layout_team = getActivity().getLayoutInflater().inflate(R.layout.team_detail_child, null);
                    TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
                    tv_name.setText(JSONObject.parseObject(entryList.get(i).toString()).getString("name"));

                    layout_localtravel.addView(view_layout_team);
                }




                // 团队信息
                final JSONArray traList = JSONArray.parseArray(jsonObject.getString("traList"));


                // Team entries fill layout_team the same way, with one name-only row per element.
                for (int i = 0; traList != null && i < traList.size(); i++) {


                    final View view_layout_team = getActivity().getLayoutInflater().inflate(R.layout.team_detail_child, null);
                    TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
                    tv_name.setText(JSONObject.parseObject(traList.get(i).toString()).getString("name"));


                    layout_team.addView(view_layout_team);
                }




                // 导游信息，没有导游时改为显示领队信息
                JSONArray guideList = JSONArray.parseArray(jsonObject.getString("guideList"));
                // Leader information takes the place of guide information only when guideList is
                // absent. An empty but present guideList is not null, so the guide section stays
                // visible with no rows.
                if (guideList == null) {
                    guideList = JSONArray.parseArray(jsonObject.getString("leaderList"));
                    tv_guide.setText("领队信息");
                }
                // The section is hidden only when neither a guide list nor a leader list was sent.
                if (guideList == null) {
                    layout_guide.setVisibility(View.GONE);
                }
                else {

                    layout_guide.setVisibility(View.VISIBLE);
                    for (int i = 0; i < guideList.size(); i++) {
                        final View view_layout_team = getActivity().getLayoutInflater().inflate(R.layout.team_detail_child, null);
                        TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);
                        tv_name.setText(JSONObject.parseObject(guideList.get(i).toString()).getString("name"));

                        TextView team_child_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);
                        // Guide and bus rows show the value text, but the reception and team rows
                        // never set it.
                        team_child_value.setVisibility(View.VISIBLE);


                        // Each row captures its own idCard in a final local, so a click opens the
                        // detail screen for that row's person.
                        final String idCard = JSONObject.parseObject(guideList.get(i).toString()).getString("idCard");

                        layout_guide.addView(view_layout_team);

                        // The whole guide row reacts to clicks, unlike bus rows, where only the
                        // value text does.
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



                // 用车信息
                JSONArray busList = JSONArray.parseArray(jsonObject.getString("busList"));
                // A missing busList hides the vehicle section; a present but empty list leaves it
                // visible with no rows.
                if (busList == null) {

                    layout_car.setVisibility(View.GONE);
                }
                else {

                    layout_car.setVisibility(View.VISIBLE);
                    for (int i = 0; i < busList.size(); i++) {
                        final View view_layout_team = getActivity().getLayoutInflater().inflate(R.layout.team_detail_child, null);
                        TextView tv_name = (TextView) view_layout_team.findViewById(R.id.team_child_name);


                        TextView team_child_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);
                        team_child_value.setVisibility(View.VISIBLE);


                        // The four fields are read into final locals so the click listener below
                        // can pass them on to the bus detail screen.
                        final String  busNum   =   JSONObject.parseObject(busList.get(i).toString()).getString("busNum");
                        final String  busCompany   = JSONObject.parseObject(busList.get(i).toString()).getString("busCompany");
                        final String   driverPhone  =     JSONObject.parseObject(busList.get(i).toString()).getString("driverPhone");
                        final String   driverName   = JSONObject.parseObject(busList.get(i).toString()).getString("driverName");


                        tv_name.setText(JSONObject.parseObject(busList.get(i).toString()).getString("busNum"));


                        // This finds the same view as team_child_value above, so only that text,
                        // not the whole row, opens the bus detail screen.
                        TextView tv_value = (TextView) view_layout_team.findViewById(R.id.team_child_value);


                        tv_value.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(getActivity(), ActivityTeamBusDetail.class);
                                intent.putExtra("busNum", busNum);
                                intent.putExtra("busCompany", busCompany);
                                intent.putExtra("driverPhone",  driverPhone);
                                intent.putExtra("driverName", driverName);

                                goToOther(intent);
                            }
                        });




                        layout_car.addView(view_layout_team);

                    }
                }






            }

            @Override
            public void onError(Call call, Exception e) {


            }
        });
    }


}
