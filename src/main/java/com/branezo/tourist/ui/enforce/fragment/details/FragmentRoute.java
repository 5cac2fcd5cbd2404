/*
 * Fetches one route's day-by-day itinerary for the item and type held by the host
 * `CodeDetailsActivity`, shows its header fields and lists its stops in a `ListView`.
 * `onCreateView` inflates the layout, `init` reads `itemId` and `type` from the host, binds the
 * views and creates the adapter, and `setData` starts the request. The response is delivered to
 * `parseData`, which fills the header and flattens every day's category lists into one ordered
 * list of `RouteDetailsInfo` rows for `RouteDetailsAdapter`. `init` must run before `setData`,
 * because the request needs `itemId` and `type` and the parse needs the views and the adapter.
 */
package com.branezo.tourist.ui.enforce.fragment.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.RouteDetailsAdapter;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.model.RouteDetailsInfo;
import com.branezo.tourist.ui.enforce.CodeDetailsActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.util.dialog.ShowToast;

import java.util.ArrayList;

import okhttp3.Call;

public class FragmentRoute extends BaseFragment {

    /**
     * Inflated root view; every `findViewById` in `init` searches inside it, so it is assigned
     * before `init` runs.
     */
    private View view;
    private TextView route_name, receive_state, route_time, route_day, team_state;
    private ImageView route_warn;
    /**
     * Copied from the host activity in `init`; both are sent with the request and `type` is also
     * handed to the adapter.
     */
    private String itemId, type;
    private ListView listView;
    /**
     * Created once by `setAdapter`; `parseData` later replaces its whole data list rather than
     * making a new adapter.
     */
    private RouteDetailsAdapter adapter;


    /**
     * `init` comes before `setData` so the request has its ids and the callback finds bound views
     * and an adapter. The data arrives later, through the listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_code_details_route_layout, container, false);
        init();
        setData();

        return view;
    }

    /**
     * The host must be a `CodeDetailsActivity`; any other host makes these casts throw
     * `ClassCastException`. `setAdapter` is called last because it needs both `listView` and
     * `type`.
     */
    private void init() {
        itemId = ((CodeDetailsActivity) getActivity()).getItemId();
        type = ((CodeDetailsActivity) getActivity()).getType();
        route_name = (TextView) view.findViewById(R.id.code_details_route_name);
        route_warn = (ImageView) view.findViewById(R.id.code_details_route_warn);
        receive_state = (TextView) view.findViewById(R.id.code_details_route_receive_state);
        route_time = (TextView) view.findViewById(R.id.code_details_route_time);
        route_day = (TextView) view.findViewById(R.id.code_details_route_day);
        team_state = (TextView) view.findViewById(R.id.code_details_route_team_state);

        listView = (ListView) view.findViewById(R.id.code_details_route_listView);
        setAdapter();
    }


    /**
     * Each call builds a new `WebserviceImpl` and sends one `lawTourDetail` request. A successful
     * result goes straight to `parseData`; an error is logged and, if the fragment is still
     * attached, the host activity is finished.
     */
    public void setData() {
        WebserviceImpl webserviceImpl = new WebserviceImpl();
        webserviceImpl.lawTourDetail(itemId, type, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                parseData(result);
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("异常--->" + e.toString());
                // After detaching, `getActivity()` is null, so the callback stops here.
                if (getActivity() == null) {
                    return;
                }
                getActivity().finish();
                ShowToast.showText(getActivity(), "请求错误！");
            }
        });
    }


    /**
     * All parsing is inside one try block. Any exception, such as malformed JSON or a missing
     * "list", prints a stack trace and leaves the adapter's old rows. Header fields already set
     * before the failure stay as they were set.
     */
    private void parseData(String result) {
        try {
            LogUtil.e("行程---》" + result);
            ArrayList<RouteDetailsInfo> data = new ArrayList<>();
            JSONObject jsonObject = JSONObject.parseObject(result);
            // Only the exact string "0" counts as normal. A missing field or any other value, for
            // example "1", shows the warning icon and turns the name red.
            boolean isAbnormal = true;
            if ("0".equals(jsonObject.getString("abnormal"))) {
                isAbnormal = false;
            } else {
                isAbnormal = true;
            }
            if (isAbnormal) {
                route_warn.setVisibility(View.VISIBLE);
                route_name.setTextColor(getResources().getColor(R.color.lightRed));
            } else {
                route_warn.setVisibility(View.GONE);
                route_name.setTextColor(getResources().getColor(R.color.dodgerblue));
            }

            // The name is shown here and also passed up to the host through `setItemName`.
            route_name.setText(jsonObject.getString("name"));
            ((CodeDetailsActivity) getActivity()).setItemName(jsonObject.getString("name"));
            receive_state.setText(jsonObject.getString("state"));
            // Builds a days label such as "共3天" when "days" is "3".
            route_day.setText("共" + jsonObject.getString("days") + "天");
            route_time.setText(jsonObject.getString("departureDate") + "-" + jsonObject.getString("returnDate"));
            // "list" holds one object per day, in order. Each element is turned back into text and
            // parsed again as its own object.
            JSONArray jsonArray = JSONArray.parseArray(jsonObject.get("list").toString());
            // `num` always equals `data.size()`, so `add(num, bean)` appends. Rows come out day by
            // day and, within a day, in the order site, scenery, hotel, shopping, breakfast,
            // lunch, dinner, venue.
            int num = 0;
            for (int l = 0; l < jsonArray.size(); l++) {
                // only the first city entry of a day is flagged; later entries of that day reuse the flag
                boolean isDay = true;
                JSONObject day = JSONObject.parseObject(jsonArray.get(l).toString());
                // Site rows have type "0". They alone carry the 1-based day number (`l + 1`; the
                // first day is "1") along with city, time and the remark taken from the "remake"
                // key.
                JSONArray siteList = JSONArray.parseArray(day.getString("siteList"));
                for (int k = 0; k < siteList.size(); k++) {
                    RouteDetailsInfo bean = new RouteDetailsInfo();
                    JSONObject entry = JSONObject.parseObject(siteList.get(k).toString());
                    // The type string records which list the row came from: "0" site, "1" scenery,
                    // "2" hotel, "3" shopping, "4" to "6" the three meals, and "7" venue.
                    bean.setType("0");
                    bean.setIsCity(isDay);
                    bean.setDay((l + 1) + "");
                    bean.setName(entry.getString("city"));
                    bean.setRemark(entry.getString("remake"));
                    bean.setDate(entry.getString("time"));
                    data.add(num, bean);
                    num++;
                    isDay = false;
                }

                // `isDay` is changed only inside the site loop. Rows from this list and the ones
                // after it therefore get `isCity` true only when the day had no site entries;
                // otherwise they get false.
                JSONArray sceneryList = JSONArray.parseArray(day.getString("sceneryList"));
                // Scenery, hotel and shopping rows share one field set: name, arrive and leave
                // sign type and value, depart and return dates, remark and id.
                for (int k = 0; k < sceneryList.size(); k++) {
                    RouteDetailsInfo bean = new RouteDetailsInfo();
                    JSONObject entry = JSONObject.parseObject(sceneryList.get(k).toString());
                    bean.setType("1");
                    bean.setIsCity(isDay);
                    bean.setName(entry.getString("name"));
                    bean.setSignArriveType(entry.getString("signArriveType"));
                    bean.setSignLeaveType(entry.getString("signLeaveType"));
                    bean.setSignArriveValue(entry.getString("signArriveValue"));
                    bean.setSignLeaveValue(entry.getString("signLeaveValue"));
                    bean.setDepartDate(entry.getString("departDate"));
                    bean.setReturnDate(entry.getString("returnDate"));
                    bean.setRemark(entry.getString("remake"));
                    bean.setId(entry.getString("id"));
                    data.add(num, bean);
                    num++;
                }

                JSONArray hotelList = JSONArray.parseArray(day.getString("hotelList"));
                for (int k = 0; k < hotelList.size(); k++) {
                    RouteDetailsInfo bean = new RouteDetailsInfo();
                    JSONObject entry = JSONObject.parseObject(hotelList.get(k).toString());
                    bean.setType("2");
                    bean.setIsCity(isDay);
                    bean.setName(entry.getString("name"));
                    bean.setSignArriveType(entry.getString("signArriveType"));
                    bean.setSignLeaveType(entry.getString("signLeaveType"));
                    bean.setSignArriveValue(entry.getString("signArriveValue"));
                    bean.setSignLeaveValue(entry.getString("signLeaveValue"));
                    bean.setDepartDate(entry.getString("departDate"));
                    bean.setReturnDate(entry.getString("returnDate"));
                    bean.setRemark(entry.getString("remake"));
                    bean.setId(entry.getString("id"));
                    data.add(num, bean);
                    num++;
                }

                JSONArray shoppingList = JSONArray.parseArray(day.getString("shoppingList"));
                for (int k = 0; k < shoppingList.size(); k++) {
                    RouteDetailsInfo bean = new RouteDetailsInfo();
                    JSONObject entry = JSONObject.parseObject(shoppingList.get(k).toString());
                    bean.setType("3");
                    bean.setIsCity(isDay);
                    bean.setName(entry.getString("name"));
                    bean.setSignArriveType(entry.getString("signArriveType"));
                    bean.setSignLeaveType(entry.getString("signLeaveType"));
                    bean.setSignArriveValue(entry.getString("signArriveValue"));
                    bean.setSignLeaveValue(entry.getString("signLeaveValue"));
                    bean.setDepartDate(entry.getString("departDate"));
                    bean.setReturnDate(entry.getString("returnDate"));
                    bean.setRemark(entry.getString("remake"));
                    bean.setId(entry.getString("id"));
                    data.add(num, bean);
                    num++;
                }

                // For the meal rows (breakfast, lunch, dinner), the name is a fixed label for that
                // meal, and the entry's own "name" value goes into the remark.
                JSONArray breakfastList = JSONArray.parseArray(day.getString("breakfastList"));
                for (int k = 0; k < breakfastList.size(); k++) {
                    RouteDetailsInfo bean = new RouteDetailsInfo();
                    JSONObject entry = JSONObject.parseObject(breakfastList.get(k).toString());
                    bean.setType("4");
                    bean.setIsCity(isDay);
                    bean.setName("早餐");
                    bean.setRemark(entry.getString("name"));
                    data.add(num, bean);
                    num++;
                }

                JSONArray lunchList = JSONArray.parseArray(day.getString("lunchList"));
                for (int k = 0; k < lunchList.size(); k++) {
                    RouteDetailsInfo bean = new RouteDetailsInfo();
                    JSONObject entry = JSONObject.parseObject(lunchList.get(k).toString());
                    bean.setType("5");
                    bean.setIsCity(isDay);
                    bean.setName("午餐");
                    bean.setRemark(entry.getString("name"));
                    data.add(num, bean);
                    num++;
                }

                JSONArray dinnerList = JSONArray.parseArray(day.getString("dinnerList"));
                for (int k = 0; k < dinnerList.size(); k++) {
                    RouteDetailsInfo bean = new RouteDetailsInfo();
                    JSONObject entry = JSONObject.parseObject(dinnerList.get(k).toString());
                    bean.setType("6");
                    bean.setIsCity(isDay);
                    bean.setName("晚餐");
                    bean.setRemark(entry.getString("name"));
                    data.add(num, bean);
                    num++;
                }

                // Venue rows keep only a name and the "remake" remark.
                JSONArray venuesList = JSONArray.parseArray(day.getString("venuesList"));
                for (int k = 0; k < venuesList.size(); k++) {
                    RouteDetailsInfo bean = new RouteDetailsInfo();
                    JSONObject entry = JSONObject.parseObject(venuesList.get(k).toString());
                    bean.setType("7");
                    bean.setIsCity(isDay);
                    bean.setName(entry.getString("name"));
                    bean.setRemark(entry.getString("remake"));
                    data.add(num, bean);
                    num++;
                }
            }

            // The new list replaces the adapter's data, and the view is refreshed. This is reached
            // only when the whole response parsed without an exception.
            adapter.setDataList(data);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the adapter lazily, bound to `listView` and the current `type`. Later calls only ask
     * it to redraw. `type` must already be set when this first runs.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new RouteDetailsAdapter(getActivity(), listView,type);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


}
