/*
 * Shows the tourists of one item in a list whose footer carries a count taken from the server.
 * onCreateView runs init before setData, because setData needs the item id, type and footer text
 * view that init reads from the host activity. The request callback rebuilds the shared dataList
 * from the response and then calls setAdapter, and MyAdapter reads that list through getCount and
 * getView.
 */
package com.branezo.tourist.ui.enforce.fragment.details;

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
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseFragment;
import com.branezo.tourist.ui.enforce.CodeDetailsActivity;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 项目的游客列表
 */
public class FragmentTourist extends BaseFragment {
    private View view;
    private ListView listView;
    private MyAdapter adapter;
    private CodeDetailsActivity activity;
    private String managerId;
    private String itemId;//项目id
    private String type;
    /**
     * Rows shared with MyAdapter, one map per tourist with the keys name, sex and phone; each
     * setData answer replaces the whole list.
     */
    private List<HashMap<String,String>> dataList=new ArrayList<>();
    private View footerView;
    private TextView footText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frame_team_tourist_layout, container, false);
        // The fragment must be hosted by a CodeDetailsActivity, or this cast throws
        // ClassCastException before init runs.
        activity=(CodeDetailsActivity)getActivity();
        init();
        setData();
        return view;
    }

    private void init() {
        managerId= ((MyApplication)getActivity().getApplication()).getManagerId();
        // The item id and type from the host activity are the two arguments of touristList in
        // setData.
        itemId=activity.getItemId();
        type=activity.getType();
        listView = (ListView)view.findViewById(R.id.tourist_listView);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.pulldown_footer, null);
        footText = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
        footText.setTextColor(getActivity().getResources().getColor(R.color.darkgrey));
        // The footer is added before the adapter is set, since older Android releases only accept
        // addFooterView before setAdapter.
        listView.addFooterView(footerView);
        // The count shows zero until the first answer replaces it with the server total.
        footText.setText("共计0名游客");
        // The first call creates and attaches the adapter while dataList is still empty.
        setAdapter();
    }

    /**
     * Fetches the tourist list for itemId and type; each answer clears dataList before filling it,
     * so repeated calls never duplicate rows.
     */
    public void setData() {
        WebserviceImpl webservice=new WebserviceImpl();
        webservice.touristList(itemId, type, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                dataList.clear();
                JSONObject jsonObject=JSONObject.parseObject(result);
                // The count comes from the response's total field, not from the number of entries
                // in list.
                footText.setText("共计"+jsonObject.getString("total")+"名游客");
                JSONArray array=JSONArray.parseArray(jsonObject.getString("list"));
                for(int i=0;i<array.size();i++){
                    // Each array element is turned back into a JSONObject from its string form
                    // before its three fields are read.
                    JSONObject object=JSONObject.parseObject(array.get(i).toString());
                    HashMap<String,String> map=new HashMap<>();
                    map.put("name", object.getString("name"));
                    map.put("sex", object.getString("sex"));
                    map.put("phone",object.getString("phone"));
                    dataList.add(map);
                }
                setAdapter();
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * Creates and attaches the adapter only once; every later call only tells the existing adapter
     * that dataList changed.
     */
    private void setAdapter() {
        if (adapter==null) {
            adapter = new MyAdapter(getActivity());
            listView.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adapter over the outer dataList; changes to that list appear on screen once setAdapter
     * notifies it.
     */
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
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            if (convertView==null) {
                holder=new ViewHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.frame_tourist_item_layout,null);
                holder.name=(TextView)convertView.findViewById(R.id.tourist_item_name);
                holder.sex=(TextView)convertView.findViewById(R.id.tourist_item_sex);
                holder.phone=(TextView)convertView.findViewById(R.id.tourist_item_phone);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            holder.name.setText(dataList.get(position).get("name"));
            holder.sex.setText(dataList.get(position).get("sex"));
            holder.phone.setText(dataList.get(position).get("phone"));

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
