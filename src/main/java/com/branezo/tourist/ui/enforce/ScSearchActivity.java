/*
 * Lets the user pick a search type from a drop-down list and then search by keyword. The type list
 * comes from a JSON string cached in shared preferences. It is shown in a ListView inside a
 * PopupWindow anchored under mTvTop, and the chosen entry's key is kept in mIdType. Pressing the
 * search text checks the input, then branches on mIdType: the key "itemId" posts the keyword as
 * itemNo to Constant.NEWTOURSEARCH and opens CodeDetailsActivity, while any other key goes through
 * WebserviceImpl.guideSearch and opens ActivityTeamGuideDetail. onCreate runs initView before
 * initListView because initListView writes the first type's name into mTvTop.
 */
package com.branezo.tourist.ui.enforce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.enforce.entity.SearchEnty;
import com.branezo.tourist.util.CommonUtils;
import com.branezo.tourist.util.EmptyUtils;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.ToastUtils;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.util.dialog.ShowToast;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 按选中类型搜索
 */
public class ScSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtSearch;//搜索关键字
    private TextView mTvTop; //选中项
    private PopupWindow popupWindow;
    private List<SearchEnty> mDataList;
    private ListView lv;
    private MyAdapter adapter;

    private String strList = "";
    /**
     * Key of the currently selected search type. It starts as the first cached entry's skey and is
     * replaced when the user taps a popup row; checkData treats an empty value as missing input.
     */
    private String mIdType = "";
    private String mStrEtSearch = "";
    private TextView mTvSearch;

    /**
     * Toggle flag for the header click: true means the next click shows the popup, false means it
     * dismisses it.
     */
    private boolean ifFirst = true;

    /**
     * Builds the type list from cache and creates the ListView that the popup later uses as its
     * content, so it must run before the first header click.
     */
    private void initListView() {
        // 取保存的列表数据
        try {
            strList = SharedPreferencesUtil.getStringData(Constant.ENFORCELISTSTR);
            // The list is created before parsing, so any parse failure caught below still leaves
            // an empty, non-null list for MyAdapter.getCount.
            mDataList = new ArrayList<SearchEnty>();
            JSONObject object = JSONObject.parseObject(strList);
            // The emptiness test comes first so the state field is only read when something was
            // cached; anything other than state "success" leaves the list empty and the type
            // unselected.
            if (EmptyUtils.isNotEmpty(strList) && object.getString("state").equals("success")) {
                JSONArray listArray = object.getJSONArray("list");
                for (int i = 0; i < listArray.size(); i++) {
                    SearchEnty bean = new SearchEnty();
                    JSONObject obj = listArray.getJSONObject(i);
                    bean.setKey(obj.getString("skey"));
                    bean.setName(obj.getString("name"));
                    mDataList.add(bean);
                    // The first entry becomes the default selection, so with entries A and B the
                    // search starts on A's skey and mTvTop shows A's name without the user opening
                    // the popup.
                    if (i == 0) {
                        mIdType = obj.getString("skey");
                        mTvTop.setText(obj.getString("name"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        lv = new ListView(this);
        // The adapter reads mDataList directly, so it is created once and only told to refresh on
        // a later call.
        if (adapter == null) {
            adapter = new MyAdapter();
            lv.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        lv.setDividerHeight(1);
        lv.setVerticalScrollBarEnabled(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_search);
        initView();
        initListView();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.header_title);
        tvTitle.setText("搜索");

        mEtSearch = (EditText) findViewById(R.id.enforce_rt_search);
        mTvTop = (TextView) findViewById(R.id.tv_1);

        mTvSearch = (TextView) findViewById(R.id.tv_search);
        mTvSearch.setOnClickListener(this);

        ImageView ivBack = (ImageView) findViewById(R.id.header_back);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //选择项
        LinearLayout mllTopTop = (LinearLayout) findViewById(R.id.ll_toptop);
        mllTopTop.setOnClickListener(new OnClickListener() {
                                         @Override
                                         public void onClick(View v) {

                                             // A first click (ifFirst true) builds the popup on
                                             // first use, or shows the existing one below mTvTop;
                                             // the second click dismisses it and resets the flag.
                                             if (ifFirst) {
                                                 if (popupWindow == null) {
                                                     popupWindow = new PopupWindow(ScSearchActivity.this); //创建弹窗

                                                     popupWindow.setContentView(lv);  //设置内容

                                                     // The popup width is matched to mTvTop so the
                                                     // drop-down lines up with the field it replaces.
                                                     popupWindow.setWidth(mTvTop.getWidth());  //设置宽度
                                                     popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  //设置高度

                                                     popupWindow.showAsDropDown(mTvTop, 0, 0);
                                                     popupWindow.setOutsideTouchable(true); //可以外部点击，默认为false
                                                 } else if (popupWindow != null && popupWindow.isShowing()) {
                                                     popupWindow.dismiss();
                                                 } else {
                                                     popupWindow.showAsDropDown(mTvTop);

                                                 }
                                                 ifFirst = false;
                                             } else {
                                                 popupWindow.dismiss();
                                                 ifFirst = true;
                                             }
                                         }
                                     }
        );
    }

    @Override
    public void onClick(View v) {
        // Only the search text is registered with this listener; the back button and the header
        // row use their own anonymous listeners.
        switch (v.getId()) {
            case R.id.tv_search:
                // Validation and both network searches start here; CommonUtils.hideWindow then
                // runs whether or not the input passed.
                checkData();
                // 搜索
                CommonUtils.hideWindow(this);
                break;
        }
    }

    /**
     * 数据校验
     */
    private void checkData() {
        mStrEtSearch = mEtSearch.getText().toString().trim();
        // Both a type key and a non-blank keyword are needed; the keyword is trimmed first, so
        // input of only spaces counts as empty and shows the prompt toast.
        if (!(EmptyUtils.isNotEmpty(mIdType) && EmptyUtils.isNotEmpty(mStrEtSearch))) {
            ToastUtils.showLongToast("请输入关键字！！！");
        } else if ("itemId".equals(mIdType)) {
            OkHttpUtils
                    .post()
                    .url(Constant.NEWTOURSEARCH)
                    .addParams("itemNo", mStrEtSearch)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtils.showLongToast("团号搜索错误！");
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                LogUtil.e("测试----" + response);
                                JSONObject object = JSONObject.parseObject(response);
                                // On success the response's itemType is passed on as "type" and
                                // its "type" field as "status", together with the fixed state 1,
                                // to CodeDetailsActivity.
                                if (object.getString("status").equals("success")) {
                                    String type = object.getString("itemType");
                                    String item = object.getString("itemId");
                                    Bundle bundle = new Bundle();
                                    Intent in = new Intent(ScSearchActivity.this, CodeDetailsActivity.class);
                                    bundle.putString("itemId", item);
                                    bundle.putString("type", type);
                                    // If reading the extra fields throws, the error is only logged
                                    // and the detail screen still opens with itemId and type.
                                    try {
                                        bundle.putString("status", object.getString("type"));
                                        bundle.putInt("state", 1);
                                    } catch (Exception e) {
                                        LogUtil.e(e.toString());
                                    }

                                    in.putExtras(bundle);
                                    startActivity(in);
                                } else {
                                    ToastUtils.showLongToast(object.getString("message"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            setData(mIdType, mStrEtSearch);
        }
    }

    //从网络中获取数据
    private void setData(final String key, final String value) {
        // Asks the guide search service whether the key/value pair matches anything; on success it
        // passes the query itself, not the results, to ActivityTeamGuideDetail.
        WebserviceImpl webservice = new WebserviceImpl();
        // An empty key or value makes no request and only logs.
        if (Utils.isnotNull(key) && Utils.isnotNull(value)) {
            webservice.guideSearch(key, value, new WebService.HttpResponseListener() {
                @Override
                public void onResult(String response) {
                    LogUtil.e("导游我的---》" + response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    if (jsonObject.getString("state").equals("success")) {
                        // The detail screen gets type 1 plus the original key and value.
                        Intent intent = new Intent(ScSearchActivity.this, ActivityTeamGuideDetail.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("key",key);
                        intent.putExtra("value",value);
                        startActivity(intent);
                    } else {
                        ShowToast.showText(ScSearchActivity.this,jsonObject.getString("message"));
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    LogUtil.e("导游我的---》" + e.getMessage());
                    ShowToast.showText(ScSearchActivity.this,"查询出错，请稍后再试！");
                }

            });

        } else {
            LogUtil.e("数据为空");
        }


    }


    /**
     * Feeds mDataList into the popup ListView; item ids are just positions.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {

            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated once and reused through the ViewHolder stored in the view's
            // tag.
            if (convertView == null) {
                convertView = View.inflate(ScSearchActivity.this, R.layout.item_spinner, null);
                holder = new ViewHolder();
                holder.tv = (TextView) convertView.findViewById(R.id.textView);
                holder.mll = (LinearLayout) convertView.findViewById(R.id.ll_top);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(mDataList.get(position).getName());

            // The listener is set again on every bind, so a reused row always refers to its
            // current position and not the one it was first built for.
            holder.mll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mTvTop.setText(mDataList.get(position).getName());

                    // Changing the selection only updates the label and mIdType; no search runs
                    // until the search text is pressed.
                    mIdType = mDataList.get(position).getKey();
                    popupWindow.dismiss();

                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        private TextView tv;
        private LinearLayout mll;
    }
}
