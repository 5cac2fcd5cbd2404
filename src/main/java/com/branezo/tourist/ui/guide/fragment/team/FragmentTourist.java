/*
 * Lists the tourists of one trip in a tab of TeamDetailsActivity. init takes the trip ids from the
 * host, adds a footer count starting at 0, and attaches the adapter. setData then requests the
 * tourist list and refills dataList with name, sex and phone maps. It sets the footer from the
 * server's total and refreshes the adapter. The adapter reads dataList directly, so both the
 * fragment and the adapter work on that one list.
 */
package com.branezo.tourist.ui.guide.fragment.team;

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

    private String managerId;
    private String itemId;
    private String type;
    private ListView listView;
    private View footerView;
    private View view;
    private MyAdapter adapter;
    /**
     * This list object is never replaced, only cleared and refilled, so the adapter, which reads
     * it on every call, always sees current data.
     */
    private List<HashMap<String, String>> dataList = new ArrayList<>();
    private TeamDetailsActivity activity;
    private TextView footText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // The footer is added before setAdapter is called, which older ListView versions require.
        listView.addFooterView(footerView);
        footText.setText("共计" + 0 + "名游客");
        setAdapter();
    }

    public void setData() {
        WebserviceImpl impl = new WebserviceImpl();
        // Only itemId and type are sent; managerId is read in init but not used by this request.
        impl.touristList(itemId, type, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {

                // Clearing first makes each reply replace the rows instead of adding to them.
                dataList.clear();
                JSONObject jsonObject = JSONObject.parseObject(result);
                // The count comes from the server's total field, not from the number of entries
                // parsed below, so the two can differ.
                footText.setText("共计" + jsonObject.getString("total") + "名游客");
                JSONArray array = JSONArray.parseArray(jsonObject.getString("list"));
                for (int i = 0; i < array.size(); i++) {
                    JSONObject object = JSONObject.parseObject(array.get(i).toString());
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", object.getString("name"));
                    map.put("sex", object.getString("sex"));
                    map.put("phone", object.getString("phone"));

                    dataList.add(map);
                }
                // The adapter already exists from init, so this call only triggers
                // notifyDataSetChanged.
                setAdapter();
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }


    /**
     * Creates and attaches the adapter on the first call; every later call just asks the list to
     * redraw from dataList.
     */
    private void setAdapter() {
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

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // A recycled row already carries its ViewHolder as a tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.frame_tourist_item_layout, null);
                holder.name = (TextView)view.findViewById(R.id.tourist_item_name);
                holder.sex = (TextView)view.findViewById(R.id.tourist_item_sex);
                holder.phone= (TextView)view.findViewById(R.id.tourist_item_phone);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.name.setText(dataList.get(i).get("name"));
            holder.sex.setText(dataList.get(i).get("sex"));
            holder.phone.setText(dataList.get(i).get("phone"));

            return view;
        }

        class ViewHolder{
            TextView name,sex,photo,phone;

        }
    }
}
