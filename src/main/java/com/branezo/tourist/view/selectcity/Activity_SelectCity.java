/*
 * Lets the user pick a domestic or foreign region and returns it to the caller. onCreate reads the
 * "type" extra. getData then loads the matching saved history from SharedPreferences and requests
 * the region list from the web service. filledData turns the JSON reply into SortModel rows and
 * side-bar letters, and only then does the handler build the views through initViews, so initViews
 * must not run before SourceDateList is set. Picking a row or a history cell returns the region in
 * the "region" extra under result code 552145 and finishes. Row picks also move the region to the
 * front of the history, which is stored as a comma-joined string capped at 8 entries.
 */
package com.branezo.tourist.view.selectcity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.adapter.RegionGridViewAdapter;
import com.branezo.tourist.base.BaseActivity;
import com.branezo.tourist.util.LogUtil;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.Utils;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;
import com.branezo.tourist.util.dialog.ShowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

public class Activity_SelectCity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ListView sortListView;
    private EditText mClearEditText;
    private ImageView iv_select_back;//返回
    private Button tv_select_delete;//清除历史记录
    private LinearLayout ll_select_history;

    private SideBar sideBar;
    private TextView dialog;//显示选中的字母
    private SortAdapter adapter;
    private CharacterParser characterParser;//汉字转换为拼音要用的
    /**
     * Full parsed region list, set in the web-service callback; filterData builds every filtered
     * view from it.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;
    private RegionGridViewAdapter gridViewAdapter;
    private GridView gv_select;
    /**
     * Last picked region name; both click handlers set it and send it back as the "region" extra.
     */
    private String region = "";
    private int historyType = 0;

    // 类型 1、2、4 为国内地区，3、5 为国外地区；历史记录以英文逗号拼接保存，最多 8 条
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 1 is the only message sent, and it is sent after SourceDateList is filled.
            // Views are built here rather than in onCreate because the list adapter needs that
            // list. The Handler is created along with the activity, so this runs on that thread's
            // looper.
            if (msg.what == 1) {
                initViews();
                // The history grid shows whichever list matches type; an empty or missing list
                // hides the whole history row.
                if (type == 1 || type == 2 || type == 4) {
                    if (Utils.isnotNull(inlandList) && inlandList.size() > 0) {
                        ll_select_history.setVisibility(View.VISIBLE);
                        gridViewAdapter = new RegionGridViewAdapter(Activity_SelectCity.this, inlandList);
                        gv_select.setAdapter(gridViewAdapter);
                    } else {
                        ll_select_history.setVisibility(View.GONE);
                    }
                } else {//国外地区选择显示最近搜索记录
                    if (Utils.isnotNull(abroadList) && abroadList.size() > 0) {
                        ll_select_history.setVisibility(View.VISIBLE);
                        gridViewAdapter = new RegionGridViewAdapter(Activity_SelectCity.this, abroadList);
                        gv_select.setAdapter(gridViewAdapter);
                    } else {
                        ll_select_history.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    /**
     * Overwritten from the "type" intent extra in onCreate; it becomes 0 when the extra is absent,
     * and getData rejects that value with a toast.
     */
    private int type = 1;//默认国内地区
    /**
     * The get* fields hold the raw stored history string; the set* fields accumulate the string
     * written back.
     */
    private String gethistoryInLand = "";
    private String sethistoryInLand = "";
    private String gethistoryAbroad = "";
    private String sethistoryAbroad = "";

    /**
     * In-memory history, newest first; the clear button sets it to null.
     */
    private List<String> inlandList = new ArrayList<>();//国内list
    private List<String> abroadList = new ArrayList<>();//国外list

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcity);
        // getData branches on type, so type must be read first.
        type = getIntent().getIntExtra("type", 0);
        getData();
    }

    private void initViews() {
        characterParser = CharacterParser.getInstance();

        tv_select_delete = (Button) findViewById(R.id.tv_select_delete);
        tv_select_delete.setOnClickListener(Activity_SelectCity.this);
        ll_select_history = (LinearLayout) findViewById(R.id.ll_select_history);


        pinyinComparator = new PinyinComparator();
        iv_select_back = (ImageView) findViewById(R.id.iv_select_back);
        iv_select_back.setOnClickListener(this);
        gv_select = (GridView) findViewById(R.id.gv_select);
        gv_select.setOnItemClickListener(this);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        // The "历史" entry jumps to the top of the list. Any other entry is looked up by its first
        // character, and a result of -1 leaves the scroll position unchanged.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (s.equals("历史")) {
                    sortListView.setSelection(0);
                } else {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        sortListView.setSelection(position);
                    }
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taken from the adapter, which filterData refreshes as the search text changes.
                region = ((SortModel) adapter.getItem(position)).getName();

                if (type == 1 || type == 2 || type == 4) {
                    if (Utils.isnotNull(inlandList)) {
                        // Removes the earlier copy before the region is reinserted at index 0, so
                        // the pick becomes the newest entry. For example, history [A, B, C] with B
                        // picked drops B to give [A, C], then becomes [B, A, C].
                        if (inlandList.contains(region)) {
                            for (int i = 0; i < inlandList.size(); i++) {
                                if (region.equals(inlandList.get(i))) {
                                    inlandList.remove(i);
                                }
                            }
                        }
                    } else {
                        // Recreates the list when it is not usable, such as after the clear button
                        // set it to null.
                        inlandList = new ArrayList<>();
                    }
                    inlandList.add(0, region);
                    setHistoryInLandData();
                } else if (type == 3 || type == 5) {//国外地区
                    if (Utils.isnotNull(abroadList)) {
                        if (abroadList.contains(region)) {
                            for (int i = 0; i < abroadList.size(); i++) {
                                if (region.equals(abroadList.get(i))) {
                                    abroadList.remove(i);
                                }
                            }
                        }
                    } else {
                        abroadList = new ArrayList<>();
                    }
                    abroadList.add(0, region);
                    setHistoryAbroadData();
                }
                Intent intent = new Intent();
                intent.putExtra("region", region);
                // finish() follows immediately, so the caller receives the region only through
                // this result.
                setResult(552145, intent);
                finish();
            }
        });

        // Runs after filledData has already passed the index letters to SideBar.setLetters.
        sideBar.setView();
        adapter = new SortAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);

        mClearEditText = (EditText) findViewById(R.id.filter_edit);
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change refilters the list.
                filterData(s.toString());
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(String json) {
        // Side-bar index entries; "历史" always comes first so the bar can jump to the history row
        // at the top.
        ArrayList<String> list = new ArrayList<>();
        list.add("历史");

        // Expects an object whose "list" array holds groups, each with a "pinyin" key and a
        // "region" array of names. Every name in a group gets that group's pinyin as its sort
        // letter.
        JSONArray groups = JSONArray.parseArray(JSONObject.parseObject(json).getString("list"));
        List<SortModel> mSortList = new ArrayList<>();
        int i;
        for (i = 0; i < groups.size(); i++) {
            JSONObject jsonObject = JSONObject.parseObject(groups.get(i).toString());
            String pingyin = jsonObject.getString("pinyin");
            JSONArray regions = JSONArray.parseArray(jsonObject.getString("region"));
            for (int j = 0; j < regions.size(); j++) {
                String name = regions.get(j).toString();
                SortModel sortModel = new SortModel();
                sortModel.setName(name);
                sortModel.setSortLetters(pingyin);
                mSortList.add(sortModel);
            }
            // Groups with no regions add no index letter. For example, group A with two names and
            // group B with none yield letters [历史, A] and two rows.
            if (regions.size() != 0) {
                list.add(pingyin);
            }
        }
        // Copied into an array because SideBar.setLetters takes one.
        String[] strings = new String[list.size()];
        for (i = 0; i < list.size(); i++) {
            strings[i] = list.get(i);
        }
        SideBar.setLetters(strings);
        return mSortList;

    }


    /**
     * 根据输入框中的值来过滤数据并更新ListView
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<>();

        // An empty query shows the whole list; because that same list object is then sorted,
        // SourceDateList itself gets reordered by pinyinComparator.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A row matches when its name contains the query or when its pinyin from
                // characterParser.getSelling begins with the query. The pinyin test is prefix-only
                // and case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }

    public void getData() {
        WebserviceImpl webservice = new WebserviceImpl();
        // Types 1, 2 and 4 load domestic data, and types 3 and 5 load foreign data. Any other
        // value, including the default 0, shows a toast and closes.
        if (type == 1 || type == 2 || type == 4) {
            getHistoryInLandData();
            webservice.queryInlandRegion(new WebService.HttpResponseListener() {
                @Override
                public void onResult(String result) {
                    SourceDateList = filledData(result);
                    // The message is sent only when filledData returned a usable list; otherwise
                    // initViews never runs.
                    if (Utils.isnotNull(SourceDateList)) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {

                }
            });
        } else if (type == 3 || type == 5) {
            getHistoryAbroadData();
            webservice.queryForeignRegion(new WebService.HttpResponseListener() {
                @Override
                public void onResult(String result) {
                    SourceDateList = filledData(result);
                    if (Utils.isnotNull(SourceDateList)) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {

                }
            });
        } else {
            ShowToast.showText(Activity_SelectCity.this, "操作失误，请稍后重试");
            finish();
        }
    }

    /**
     * 获得国内历史记录
     */
    public void getHistoryInLandData() {
        gethistoryInLand = SharedPreferencesUtil.getStringData("historyinland");
        LogUtil.e("国内历史记录---》" + gethistoryInLand);
        // Splitting on commas drops trailing empty strings, so the stored "A,B," gives [A, B].
        // Only the first 8 pieces are read, and blank ones are skipped.
        if (Utils.isnotNull(gethistoryInLand)) {
            // A fresh list, so a reload does not append to earlier entries.
            inlandList = new ArrayList<>();
            String[] inlands = gethistoryInLand.split(",");
            LogUtil.e("inlands.length" + inlands.length);
            if (inlands.length > 8) {
                for (int i = 0; i < 8; i++) {
                    if (Utils.isnotNull(inlands[i])) {
                        inlandList.add(inlands[i]);
                    }
                }
            } else {
                for (int i = 0; i < inlands.length; i++) {
                    if (Utils.isnotNull(inlands[i])) {
                        inlandList.add(inlands[i]);
                    }
                }
            }
        }

    }

    /**
     * 设置国内历史记录
     */
    public void setHistoryInLandData() {
        LogUtil.e("设置国内历史城市----》" + inlandList.toString());
        // Writes at most the first 8 entries, each followed by a comma, so [A, B] becomes "A,B,",
        // the format getHistoryInLandData splits. It appends to sethistoryInLand, which starts
        // empty and is written once before the activity finishes.
        if (Utils.isnotNull(inlandList)) {
            int num = 0;
            for (int i = 0; i < inlandList.size(); i++) {
                if (num >= 8) {
                    break;
                }
                sethistoryInLand = sethistoryInLand + inlandList.get(i) + ",";
                num++;
            }
        }
        LogUtil.e(sethistoryInLand);
        SharedPreferencesUtil.setParameter("historyinland", sethistoryInLand);
    }

    /**
     * 获得国外历史纪录
     */
    public void getHistoryAbroadData() {
        // Same parsing as the domestic loader, under the key "historyaborad"; entries are appended
        // to abroadList, which starts empty.
        gethistoryAbroad = SharedPreferencesUtil.getStringData("historyaborad");
        LogUtil.e("国外历史记录---》" + gethistoryAbroad);
        if (Utils.isnotNull(gethistoryAbroad)) {
            String[] aboard = gethistoryAbroad.split(",");
            if (aboard.length > 8) {
                for (int i = 0; i < 8; i++) {
                    if (Utils.isnotNull(aboard[i])) {
                        abroadList.add(aboard[i]);
                    }
                }
            } else {
                for (int i = 0; i < aboard.length; i++) {
                    if (Utils.isnotNull(aboard[i])) {
                        abroadList.add(aboard[i]);
                    }
                }
            }
        }
    }

    /**
     * 设置国外历史记录
     */
    public void setHistoryAbroadData() {
        LogUtil.e("设置国外历史城市----》" + abroadList.toString());
        // Same 8-entry comma format as the domestic writer, under the "historyaborad" key.
        if (Utils.isnotNull(abroadList)) {
            int num = 0;
            for (int i = 0; i < abroadList.size(); i++) {
                if (num >= 8) {
                    break;
                }
                sethistoryAbroad = sethistoryAbroad + abroadList.get(i) + ",";
                num++;
            }
        }
        LogUtil.e("设置国外历史城市sfsf----》" + sethistoryAbroad);
        SharedPreferencesUtil.setParameter("historyaborad", sethistoryAbroad);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_select_back:
                finish();

                break;
            case R.id.tv_select_delete:
                // Clearing writes an empty string to the matching key and sets the list to null. A
                // later row pick rebuilds the list through the else branches in the list click
                // listener.
                if (type == 1 || type == 2 || type == 4) {
                    inlandList = null;
                    SharedPreferencesUtil.setParameter("historyinland", "");
                    ll_select_history.setVisibility(View.GONE);
                } else {//国外地区
                    abroadList = null;
                    SharedPreferencesUtil.setParameter("historyaborad", "");
                    ll_select_history.setVisibility(View.GONE);
                }

                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LogUtil.e("GridView点击的" + position);
        if (type == 1 || type == 2 || type == 4) {
            // Grid positions match list indexes because the grid adapter is built from this same
            // list. A grid pick neither reorders nor saves the history.
            region = inlandList.get(position);
        } else if (type == 3 || type == 5) {
            region = abroadList.get(position);
        }
        Intent intent = new Intent();
        intent.putExtra("region", region);
        LogUtil.e("Activity_select---->" + region);
        setResult(552145, intent);
        finish();
    }
}
