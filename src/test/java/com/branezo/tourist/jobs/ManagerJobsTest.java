/*
 * Robolectric tests that drive the management screens as a user would: log-in, the team lists with
 * search, filter and paging, the statistics pages, the message lists, push taps, and the account,
 * password and log-out flows, with their error paths. Most tests begin with signIn, which writes
 * the saved session straight into SharedPreferences, and then open ManagerMainActivity. The
 * RecordingWebView shadow, registered through @Config, records every URL a WebView loads, so
 * pageData and getData can read back the JSON the app hands its statistics pages. State shared
 * across tests (server tables, ManagerMainActivity's static period, JPushReceiver.change) is put
 * back in finally blocks or reset before use.
 */
package com.branezo.tourist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.AppTestBase;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.jpush.JPushReceiver;
import com.branezo.tourist.ui.CodeActivity;
import com.branezo.tourist.ui.LoginActivity;
import com.branezo.tourist.ui.SplashActivity;
import com.branezo.tourist.ui.guide.ChangePassWordActivity;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.ui.manager.ManagerRouteDetailsActivity;
import com.branezo.tourist.ui.manager.choose.ChooseMainActivity;
import com.branezo.tourist.ui.manager.choose.calendar.CaldroidActivity;
import com.branezo.tourist.ui.manager.fragment.FragmentManage;
import com.branezo.tourist.ui.manager.fragment.FragmentMessage;
import com.branezo.tourist.ui.manager.fragment.FragmentMine;
import com.branezo.tourist.ui.manager.fragment.FragmentRoute;
import com.branezo.tourist.ui.manager.fragment.message.FragmentAudit;
import com.branezo.tourist.ui.manager.fragment.message.FragmentDeal;
import com.branezo.tourist.ui.manager.fragment.route.FragmentAlready;
import com.branezo.tourist.ui.manager.fragment.route.FragmentNow;
import com.branezo.tourist.ui.manager.fragment.route.FragmentWill;
import com.branezo.tourist.ui.manager.fragment.statistical.FragmentCustomer;
import com.branezo.tourist.ui.manager.fragment.statistical.FragmentDestination;
import com.branezo.tourist.ui.manager.fragment.statistical.FragmentTeam;
import com.branezo.tourist.ui.manager.fragment.statistical.setting.SetupStatisticsActivity;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.view.caldroid.CaldroidFragment;
import com.branezo.tourist.view.selectcity.Activity_SelectCity;
import com.branezo.tourist.view.selectcity.SortModel;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Management jobs M1-M4 (issue 19): ManagerMainActivity as LoginActivity (LoginType 3) opens it, against the backend
 * stand-in. Accounts: guanli01 (read only), guanli02 (password changed).
 */
@org.robolectric.annotation.Config(shadows = ManagerJobsTest.RecordingWebView.class)
public class ManagerJobsTest extends AppTestBase {

    /** Robolectric's WebView, keeping every URL loaded (the statistics pages load two javascript: URLs in a row). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per shadowed WebView, found again through Shadow.extract in loaded(). It holds
         * URLs in load order and only empties when a test clears it, as m2 does before confirming
         * a period.
         */
        final List<String> loaded = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The URL is recorded and then passed to the superclass, so ShadowWebView's
            // getLastLoadedUrl still tracks the same last entry that this list ends with.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    // M1: all teams now / upcoming / past, a search, the filter (tour type, destination, dates), one team opened
    @Test
    public void m1_allTeamsSearchFilterAndOpenOne() {
        // The LoginType 3 extra makes LoginActivity the management log-in, which the header title
        // checked next confirms.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", 3));
        assertEquals("管理部门", text(login, R.id.header_title));
        type(login, R.id.login_name_ed, "guanli01");
        type(login, R.id.login_password_ed, "123456");
        login.findViewById(R.id.login_login).performClick();
        // Besides the target screen, the session must already be saved by the time the log-in
        // hands on: managerId m1 and region dujiangyan, as signIn writes them for the other tests.
        Intent next = next(login);
        assertEquals(ManagerMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m1", SharedPreferencesUtil.getStringData("manager_managerId"));
        assertEquals("dujiangyan", SharedPreferencesUtil.getStringData("region_tag"));

        // A controller is kept, rather than a plain open, so the test can drive pause, stop,
        // restart and resume itself when other screens cover the main one and hand back results.
        ActivityController<ManagerMainActivity> controller = Robolectric.buildActivity(ManagerMainActivity.class, next).setup();
        ManagerMainActivity main = controller.get();
        FragmentRoute route = fragment(main, FragmentRoute.class);
        ListView now = list(child(route, FragmentNow.class), R.id.now_pullDownView);
        // Rows arrive asynchronously, so the test waits for at least six rather than reading at
        // once.
        waitFor(() -> rows(now).size() >= 6);
        String all = rows(now).toString();
        assertTrue(all, all.contains("熊猫基地-都江堰两日游") && all.contains("川西文化四日游（入境）") && all.contains("行程中"));

        EditText search = (EditText) main.findViewById(R.id.main_search_et);
        search.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.screen_btn_cancel).getVisibility());
        search.setText("川西");
        // Replies still pending from typing are drained before the send action, so the one-row
        // wait below only reflects the search that the send starts.
        waitForReplies();
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> rows(now).size() == 1);
        assertTrue(rows(now).get(0).contains("川西文化四日游（入境）"));
        controller.pause().stop().restart().resume();   // back from another screen: the search still holds
        waitForReplies();
        assertEquals(1, rows(now).size());
        // Cancelling the search must bring the full list of at least six rows back.
        main.findViewById(R.id.screen_btn_cancel).performClick();
        waitFor(() -> rows(now).size() >= 6);

        // The sub-tabs are switched by tapping their buttons in the route fragment's own view, not
        // through the main screen.
        route.getView().findViewById(R.id.route_will_tours).performClick();
        ListView will = list(child(route, FragmentWill.class), R.id.now_pullDownView);
        waitFor(() -> rows(will).size() >= 4);
        assertTrue(rows(will).toString(), rows(will).toString().contains("熊猫基地亲子两日游") && rows(will).toString().contains("未出发"));
        route.getView().findViewById(R.id.route_already_tours).performClick();
        // The past-teams fragment only exists after its tab is tapped, so list() must not be
        // called before it appears.
        waitFor(() -> child(route, FragmentAlready.class) != null);
        ListView past = list(child(route, FragmentAlready.class), R.id.now_pullDownView);
        waitFor(() -> rows(past).size() >= 6);
        assertTrue(rows(past).toString(), rows(past).toString().contains("青城山问道三日游") && rows(past).toString().contains("已结束"));
        // Back to the under-way tab, because the filtered result later lands in the `now` list.
        route.getView().findViewById(R.id.route_now_tours).performClick();

        // filter: 入境入关, destination 青城山, dates today .. today+7
        main.findViewById(R.id.screen_iv).performClick();
        Intent chooseIntent = next(main);
        assertEquals(ChooseMainActivity.class.getName(), chooseIntent.getComponent().getClassName());
        // The main screen is paused and stopped as if the filter screen covered it. It is
        // restarted only after the result has been handed back.
        controller.pause().stop();
        ChooseMainActivity choose = open(ChooseMainActivity.class, chooseIntent);
        // The tour type is picked first. Tapping the destination without one only shows a toast
        // and starts nothing, as managerErrors_loginFilterAndPassword checks.
        choose.findViewById(R.id.entry_the_territory).performClick();
        choose.findViewById(R.id.to_countries_or_city).performClick();
        Intent cityIntent = next(choose);
        assertEquals(Activity_SelectCity.class.getName(), cityIntent.getComponent().getClassName());
        // Type 1 in the intent corresponds to the entry tour type chosen just before.
        assertEquals(1, cityIntent.getIntExtra("type", -1));
        Activity_SelectCity city = open(Activity_SelectCity.class, cityIntent);
        ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 5);
        // Picking a region finishes the picker by itself. Its result code and intent are then
        // handed to the filter screen by returnResult.
        clickItem(cities, "青城山");
        assertTrue(city.isFinishing());
        returnResult(choose, cityIntent, city);
        assertEquals("青城山", text(choose, R.id.to_countries_or_city));

        // Both expected dates come from ymd, in the same yyyy-MM-dd form that the filter screen
        // shows.
        String today = ymd(0);
        String week = ymd(7);
        choose.findViewById(R.id.time_ll).performClick();
        Intent dateIntent = next(choose);
        CaldroidActivity dates = open(CaldroidActivity.class, dateIntent);
        pickDates(dates, 0, 7);
        returnResult(choose, dateIntent, dates);
        assertEquals(today, text(choose, R.id.time_of_arrival));
        assertEquals(week, text(choose, R.id.time_leave));

        choose.findViewById(R.id.choose_sure).performClick();
        assertTrue(choose.isFinishing());
        // The result reaches the main screen before restart and resume, so the resumed screen
        // already holds the new filter when it reloads.
        returnResult(main, chooseIntent, choose);
        controller.restart().resume();
        TextView found = (TextView) child(route, FragmentNow.class).getView().findViewById(R.id.tv_search);
        // Both conditions must hold together: a single row and the visible count label.
        waitFor(() -> rows(now).size() == 1 && found.getVisibility() == View.VISIBLE);
        assertTrue(rows(now).get(0).contains("川西文化四日游（入境）"));
        assertEquals("共搜索到1个行程", found.getText().toString());

        clickRow(now, 0);
        Intent detail = next(main);
        assertEquals(ManagerRouteDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The team's itemId travels in the intent. The details screen loads its data from it.
        assertEquals("1003", detail.getStringExtra("itemId"));
        ManagerRouteDetailsActivity team = open(ManagerRouteDetailsActivity.class, detail);
        waitFor(() -> text(team, R.id.details_name).length() > 0);
        assertEquals("川西文化四日游（入境）", text(team, R.id.details_name));
        assertEquals("正在出团", text(team, R.id.details_team_state));
        assertEquals("行程中", text(team, R.id.details_receive_state));
        assertEquals("共4天", text(team, R.id.details_day));
        assertTrue(rows((ListView) team.findViewById(R.id.details_listView)).size() > 4);
        team.findViewById(R.id.details_code).performClick();
        Intent code = next(team);
        assertEquals(CodeActivity.class.getName(), code.getComponent().getClassName());
        // The default of 0 makes the check fail when the CodeActivity intent carries no manager
        // extra.
        assertEquals(1, code.getIntExtra("manager", 0));

        // the filter screen shows the filter in force; 重置 clears it
        main.findViewById(R.id.screen_iv).performClick();
        // A second trip to the filter reuses the same variables. The filter chosen above must come
        // back pre-filled.
        chooseIntent = next(main);
        controller.pause().stop();
        choose = open(ChooseMainActivity.class, chooseIntent);
        assertTrue(((android.widget.RadioButton) choose.findViewById(R.id.entry_the_territory)).isChecked());
        assertEquals("青城山", text(choose, R.id.to_countries_or_city));
        assertEquals(today, text(choose, R.id.time_of_arrival));
        // After reset and handing back, the list returns to at least six rows and the count label
        // goes back to GONE.
        choose.findViewById(R.id.choose_reset).performClick();
        returnResult(main, chooseIntent, choose);
        controller.restart().resume();
        waitFor(() -> rows(now).size() >= 6 && found.getVisibility() == View.GONE);
        // The controller is taken down in lifecycle order so the activity ends destroyed.
        controller.pause().stop().destroy();
    }

    // M1: the destination picker keeps the latest eight picks, newest first (出境城市旅游 opens it as 国内 does; 出境 keeps its own)
    @Test
    public void m1_destinationHistoryNewestFirst() {
        // signIn only writes preferences. Each cityPicker call opens a fresh filter screen, so the
        // history checked here outlives those activities.
        signIn("m1", "123456");
        // Nine picks against a history of eight: newest first this gives 拉萨 down to 成都, and 北京,
        // the first pick, drops out.
        for (String region : new String[] {"北京", "成都", "重庆", "广州", "桂林", "杭州", "九寨沟", "昆明", "拉萨"}) {
            clickItem(cityPicker(R.id.outside_the_city), region);
        }
        // The history is read through 国内 although the picks were made through 出境城市旅游, because the
        // two share one list.
        assertEquals("[拉萨, 昆明, 九寨沟, 杭州, 桂林, 广州, 重庆, 成都]", history(R.id.to_domestic));
        // Picking 杭州 again moves it to the front instead of adding a second copy, so the count
        // stays at eight.
        clickItem(cityPicker(R.id.to_domestic), "杭州");
        assertEquals("[杭州, 拉萨, 昆明, 九寨沟, 桂林, 广州, 重庆, 成都]", history(R.id.outside_the_city));

        // 出境 keeps its own list. 日本, picked twice, appears once and first, giving [日本, 泰国, 法国].
        for (String region : new String[] {"日本", "法国", "泰国", "日本"}) {
            clickItem(cityPicker(R.id.outside_go_abroad), region);
        }
        assertEquals("[日本, 泰国, 法国]", history(R.id.outside_go_abroad));
    }

    // M1: a next page that failed for want of network is asked for again, not skipped (15 more teams under way: three pages);
    // an empty next page keeps the rows shown
    @Test
    public void m1_aFailedNextPageIsAskedForAgainAndAnEmptyOneKeepsTheRows() {
        // Each added team departed i days ago (1..15) and lasts 20 days, so all 15 are under way
        // today. For example, i = 15 departed 15 days back and still has 5 days to run.
        List<JSONObject> teams = new ArrayList<JSONObject>();
        for (int i = 1; i <= 15; i++) {
            teams.add(JSONObject.parseObject("{itemId:'9n" + i + "',itemNo:'DJY9n" + i + "',name:'在途团" + i + "',type:'internal',"
                    + "travelId:'t1',guideIds:['g6'],departureDate:'" + LocalDate.now().minusDays(i) + "',days:20}"));
        }
        // The rows go straight into the shared server table. The finally removes them so the other
        // tests see the usual data.
        server.store.table("teams").addAll(teams);
        try {
            signIn("m1", "123456");
            ManagerMainActivity main = open(ManagerMainActivity.class, null);
            FragmentNow tab = child(fragment(main, FragmentRoute.class), FragmentNow.class);
            ListView now = list(tab, R.id.now_pullDownView);
            // A page holds ten rows, so the first page stops at exactly ten.
            waitFor(() -> rows(now).size() == 10);
            // With the network down, the request for the next page fails. The rows stay at ten and
            // the animator keeps showing its first child.
            offline(() -> {
                tapMore(now);
                waitForReplies();
            });
            assertEquals(10, rows(now).size());
            assertEquals(0, shown(tab.getView(), R.id.ViewAnimator));
            tapMore(now);
            waitForReplies();
            // Twenty distinct rows prove that the failed page was asked for again. Had the page
            // counter moved on, rows would be missing or repeated.
            assertEquals(rows(now).toString(), 20, new HashSet<String>(rows(now)).size());
            assertEquals(20, rows(now).size());

            // the added teams are gone before the third page is asked for: it comes empty, the rows stay and it ends loading
            server.store.table("teams").removeAll(teams);
            tapMore(now);
            waitForReplies();
            assertEquals(0, shown(tab.getView(), R.id.ViewAnimator));
            HeaderViewListAdapter footer = (HeaderViewListAdapter) now.getAdapter();
            // The footer is the last item of the wrapping HeaderViewListAdapter. Its label back on
            // the idle text shows that loading ended.
            assertEquals("加载更多", text(footer.getView(footer.getCount() - 1, null, now), R.id.pull_down_view_footer_text));
        } finally {
            server.store.table("teams").removeAll(teams);
        }
    }

    // M2: the statistics pages get the stand-in's data; a period set while only the first page was shown
    // reloads that page at once and is used by the other two when they are opened later
    @Test
    public void m2_statisticsAndTheirPeriod() {
        signIn("m1", "123456");
        // A controller is kept so the activity can be destroyed at the end.
        ActivityController<ManagerMainActivity> controller = Robolectric.buildActivity(ManagerMainActivity.class, null).setup();
        ManagerMainActivity main = controller.get();
        main.findViewById(R.id.tab_statistical_rl).performClick();
        waitFor(() -> fragment(main, FragmentManage.class) != null);
        assertEquals("统计", text(main, R.id.textview_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.screen_setting).getVisibility());
        FragmentManage manage = fragment(main, FragmentManage.class);

        WebView customer = child(manage, FragmentCustomer.class).getView().findViewById(R.id.webview_customer);
        // No period has been set yet, so the page must receive setStatDate with an empty string.
        JSONObject data = pageData(customer, "file:///android_asset/web/tourists.html", "");
        assertTrue(data.toJSONString(), data.getIntValue("团队总数") >= 16 && data.containsKey("客源地排行"));

        // settings: 固定时间段, today+5 .. today+12 (teams DJY251008, 1009, 1010: 26 tourists)
        main.findViewById(R.id.screen_setting).performClick();
        Intent setupIntent = next(main);
        assertEquals(SetupStatisticsActivity.class.getName(), setupIntent.getComponent().getClassName());
        SetupStatisticsActivity setup = open(SetupStatisticsActivity.class, setupIntent);
        setup.findViewById(R.id.setting_rbtn_choose).performClick();
        setup.findViewById(R.id.setting_time_ll).performClick();
        Intent dateIntent = next(setup);
        CaldroidActivity dates = open(CaldroidActivity.class, dateIntent);
        pickDates(dates, 5, 12);
        returnResult(setup, dateIntent, dates);
        String start = ymd(5);
        String end = ymd(12);
        assertEquals(start, text(setup, R.id.setting_time_of_arrival));
        assertEquals(end, text(setup, R.id.setting_time_leave));
        // Clearing the recorded URLs before confirming leaves only the reload's URLs. getData then
        // reads the second-to-last of those.
        loaded(customer).clear();
        setup.findViewById(R.id.setting_btn_sure).performClick();
        assertTrue(setup.isFinishing());
        // the period confirmed is kept by the main screen and shown when the settings open again
        returnResult(main, setupIntent, setup);
        // Reopening the settings with the same intent shows the end date. The period lives on in
        // the main screen, in the static startDate and endDate that
        // managerErrors_loginFilterAndPassword resets.
        assertEquals(end, text(open(SetupStatisticsActivity.class, setupIntent), R.id.setting_time_leave));

        String period = start + " 至 " + end;
        // The page already shown is reloaded with the new period at once, without a second
        // onPageFinished. This is why getData is called directly here instead of pageData.
        waitFor(() -> ("javascript:setStatDate('" + period + "')").equals(shadowOf(customer).getLastLoadedUrl()));
        data = getData(customer);
        // Three teams and 26 tourists, matching the period comment above.
        assertEquals(3, data.getIntValue("团队总数"));
        assertEquals(26, data.getIntValue("游客总数"));
        assertEquals("成都", data.getJSONArray("客源地排行").getJSONObject(0).getString("客源地"));
        assertEquals(3, data.getJSONArray("客源地排行").size());

        manage.getView().findViewById(R.id.destination_rank).performClick();
        // The wait ends when the fragment's view holds the same WebView as the static field, so
        // pageData works on the newly created page and not an older one.
        waitFor(() -> child(manage, FragmentDestination.class).getView().findViewById(R.id.webview_customer) == FragmentDestination.webview_customer);
        // This page did not exist when the period was set, yet it must receive the same period.
        data = pageData(FragmentDestination.webview_customer, "file:///android_asset/web/destination.html", period);
        assertEquals(26, data.getIntValue("游客总数"));
        assertEquals("青城山", data.getJSONArray("目的地排行").getJSONObject(2).getString("目的地"));
        assertEquals(18, data.getJSONArray("目的地排行").getJSONObject(2).getIntValue("游客数"));

        manage.getView().findViewById(R.id.team_trip).performClick();
        waitFor(() -> child(manage, FragmentTeam.class) != null
                && child(manage, FragmentTeam.class).getView().findViewById(R.id.webview_customer) == FragmentTeam.webview_customer);
        data = pageData(FragmentTeam.webview_customer, "file:///android_asset/web/team-num.html", period);
        assertEquals(3, data.getJSONArray("团队人数排行").size());
        assertEquals("DJY251010", data.getJSONArray("团队人数排行").getJSONObject(0).getString("团号"));

        // pulled down with no network: the spinner stops and the page says the load failed
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) child(manage, FragmentTeam.class).getView().findViewById(R.id.refresh_web_activity);
        offline(() -> {
            // pullDown dispatches a down event at the top followed by a long move downward, which
            // starts the refresh spinner.
            pullDown(refresh);
            assertTrue(refresh.isRefreshing());
            waitFor(() -> !refresh.isRefreshing());
            assertEquals("数据加载出错，请稍后重试", ShadowToast.getTextOfLatestToast());
        });
        // Destroying the activity releases its fragments and WebViews before the next test.
        controller.pause().stop().destroy();
    }

    // M3: pending audits and pending emergencies; a push for an emergency opens the second page
    @Test
    public void m3_pendingAuditsAndEmergencies() {
        signIn("m1", "123456");
        ManagerMainActivity main = open(ManagerMainActivity.class, null);
        main.findViewById(R.id.tab_msg_rl).performClick();
        waitFor(() -> fragment(main, FragmentMessage.class) != null);
        assertEquals("消息", text(main, R.id.textview_title));
        FragmentMessage message = fragment(main, FragmentMessage.class);
        View audit = child(message, FragmentAudit.class).getView();
        ListView audits = list(child(message, FragmentAudit.class), R.id.message_audit_pullDownView);
        waitFor(() -> rows(audits).size() >= 4);
        // The count label must equal the number of rows loaded, followed by 条.
        assertEquals(rows(audits).size() + "条", text(audit, R.id.message_audit_num));
        String all = rows(audits).toString();
        assertTrue(all, all.contains("熊猫基地亲子两日游") && all.contains("DJY251008") && all.contains("上海")
                && all.contains("8人") && all.contains("成都熊猫假日旅行社"));

        message.getView().findViewById(R.id.waiting_deal_event).performClick();
        View deal = child(message, FragmentDeal.class).getView();
        ListView deals = list(child(message, FragmentDeal.class), R.id.message_deal_pullDownView);
        waitFor(() -> rows(deals).size() >= 2);
        assertEquals(rows(deals).size() + "条", text(deal, R.id.message_deal_num));
        all = rows(deals).toString();
        assertTrue(all, all.contains("都江堰景区南门") && all.contains("都江堰深度五日游") && all.contains("游客走失"));
        // An event at this place exists, but it is not among the pending ones.
        assertFalse(all, all.contains("青城山景区天师洞"));
    }

    // M3: tapping a push opens the management screens on the page of its type (emergency: 2, message: 1)
    @Test
    public void m3_aTappedPushCarriesItsPage() {
        signIn("m1", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // A task list whose top activity is ManagerMainActivity makes the app look as if it were
        // running when the receiver handles the tap.
        RunningTaskInfo task = new RunningTaskInfo();
        task.topActivity = new ComponentName(app, ManagerMainActivity.class);
        ShadowActivityManager tasks = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        tasks.setTasks(Collections.singletonList(task));
        Intent tapped = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        try {
            // An emergency push must route to page 2 through the jpush extra.
            tapped.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"emeragency\"}");
            new JPushReceiver().onReceive(app, tapped);
            Intent toMain = shadowOf(app).getNextStartedActivity();
            assertEquals(2, toMain.getIntExtra("jpush", -1));
            open(ManagerMainActivity.class, toMain);
            // started again later from the launcher (no extras), in the build with push, the app starts as usual
            MyApplication.propertiesmap.put("projectType", "1");
            open(SplashActivity.class, null);
            ManagerMainActivity again = open(ManagerMainActivity.class, null);
            shadowOf(Looper.getMainLooper()).idle();
            // A launcher start carries no jpush extra, so the main screen opens on the route tab
            // rather than on messages.
            assertNull(fragment(again, FragmentMessage.class));   // opens on 行程, not on the push's page
            assertNotNull(fragment(again, FragmentRoute.class));

            // With no recent tasks the app looks closed. A message push must still route, this
            // time to page 1.
            tasks.setTasks(new ArrayList<RunningTaskInfo>());   // the app no longer among the recent tasks
            tapped.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"message\"}");
            new JPushReceiver().onReceive(app, tapped);
            assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("jpush", -1));
        } finally {
            // The receiver leaves a static flag set. Resetting it keeps later tests from starting
            // with it.
            JPushReceiver.change = false;
        }
    }

    // M4: account, password change (read back by logging in with it), logout
    @Test
    public void m4_accountPasswordAndLogout() {
        // The m2 account is used here because this test changes its password on the server.
        signIn("m2", "123456");
        ManagerMainActivity main = open(ManagerMainActivity.class, null);
        main.findViewById(R.id.tab_mine_rl).performClick();
        waitFor(() -> fragment(main, FragmentMine.class) != null);
        View mine = fragment(main, FragmentMine.class).getView();
        waitFor(() -> text(mine, R.id.manager_mine_ID).length() > 0);
        assertEquals("我的", text(main, R.id.textview_title));
        assertEquals("都江堰市旅游质量监督所", text(mine, R.id.manager_mine_company));
        assertEquals("罗佳", text(mine, R.id.manager_mine_name));
        assertEquals("guanli02", text(mine, R.id.manager_mine_ID));
        assertEquals("13880020002", text(mine, R.id.manager_mine_phone));
        assertEquals("guanli02@example.com", text(mine, R.id.manager_mine_email));

        mine.findViewById(R.id.manager_mine_ll_pwd).performClick();
        Intent next = next(main);
        assertEquals(ChangePassWordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ChangePassWordActivity.TYPE_MANAGER, next.getIntExtra("type", -1));
        ChangePassWordActivity change = open(ChangePassWordActivity.class, next);
        changePassword(change, "123456", "654321", "654321");
        waitFor(change::isFinishing);
        // Locally the new password is kept as its SHA-256 hash, not as typed.
        assertEquals(StringUtils.sha256("654321"), SharedPreferencesUtil.getStringData("ManagerPassword"));

        mine.findViewById(R.id.btn_exit_login_manager).performClick();
        // Log-out empties the saved managerId and finishes the main screen.
        assertEquals("", SharedPreferencesUtil.getStringData("manager_managerId"));
        assertTrue(main.isFinishing());

        // Logging in afresh with the new password proves that the server accepted the change.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", 3));
        type(login, R.id.login_name_ed, "guanli02");
        type(login, R.id.login_password_ed, "654321");
        login.findViewById(R.id.login_login).performClick();
        assertEquals(ManagerMainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("m2", SharedPreferencesUtil.getStringData("manager_managerId"));
    }

    // M1 and M4 error paths: refused log-in, no network, filter steps out of order, password refused or unsent
    @Test
    public void managerErrors_loginFilterAndPassword() {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", 3));
        type(login, R.id.login_name_ed, "guanli01");
        type(login, R.id.login_password_ed, "000000");
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused log-in starts no screen and leaves the session empty.
        assertNull(started(login));
        assertEquals("", SharedPreferencesUtil.getStringData("manager_managerId"));
        // Offline, the same tap must end in the network-error toast and still open nothing.
        offline(() -> {
            login.findViewById(R.id.login_login).performClick();
            waitFor(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertNull(started(login));

        signIn("m1", "123456");
        // The filter screen opens directly, with no intent, as cityPicker also does.
        ChooseMainActivity choose = open(ChooseMainActivity.class, null);
        choose.findViewById(R.id.to_countries_or_city).performClick();
        assertEquals("请先选择以上选项", ShadowToast.getTextOfLatestToast());
        assertNull(started(choose));
        choose.findViewById(R.id.time_ll).performClick();
        CaldroidActivity dates = open(CaldroidActivity.class, next(choose));
        // Confirming with no dates picked must keep the calendar open.
        caldroid(dates).getView().findViewById(R.id.caldroid_fragment_confirm).performClick();
        waitFor(() -> "请选择日期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dates.isFinishing());

        ManagerMainActivity.startDate = ManagerMainActivity.endDate = ""; // no period kept by an earlier test
        SetupStatisticsActivity setup = open(SetupStatisticsActivity.class, null);
        setup.findViewById(R.id.setting_rbtn_choose).performClick();
        // A fixed period with no dates must be refused and the settings kept open.
        setup.findViewById(R.id.setting_btn_sure).performClick();
        assertEquals("请选择固定年份数据", ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());

        Intent intent = new Intent().putExtra("type", ChangePassWordActivity.TYPE_MANAGER);
        ChangePassWordActivity change = open(ChangePassWordActivity.class, intent);
        // The toast is checked without waiting, so a wrong old password must be refused before any
        // request is sent.
        changePassword(change, "111111", "654321", "654321");
        assertEquals("请检查原密码是否正确", ShadowToast.getTextOfLatestToast());
        offline(() -> {
            // The right old password gets past the local check. The request then fails for want of
            // network.
            changePassword(change, "123456", "654321", "654321");
            waitFor(() -> "系统验证错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        SharedPreferencesUtil.setParameter("ManagerPassword", "111111");   // saved password out of step with the server
        // The typed password matches the saved one here, so the request is sent. The server
        // refuses it, and the saved password must stay unchanged.
        changePassword(change, "111111", "654321", "654321");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertEquals("111111", SharedPreferencesUtil.getStringData("ManagerPassword"));
    }

    // M1, M3, M4 error paths: no rows, and no network
    @Test
    public void managerErrors_emptyListsAndNoNetwork() {
        signIn("m1", "123456");
        ManagerMainActivity main = open(ManagerMainActivity.class, null);
        FragmentRoute route = fragment(main, FragmentRoute.class);
        View now = child(route, FragmentNow.class).getView();
        waitFor(() -> rows(list(child(route, FragmentNow.class), R.id.now_pullDownView)).size() > 0);
        EditText search = (EditText) main.findViewById(R.id.main_search_et);
        search.performClick();
        search.setText("没有这个团");
        waitForReplies();
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A search with no match switches the animator to its second child instead of showing
        // rows.
        waitFor(() -> shown(now, R.id.ViewAnimator) == 1);

        // With no network, each tab must reach its error state: the lists switch their animators,
        // and the mine tab shows the load-error toast.
        offline(() -> {
            ManagerMainActivity offline = open(ManagerMainActivity.class, null);
            View offlineNow = child(fragment(offline, FragmentRoute.class), FragmentNow.class).getView();
            waitFor(() -> shown(offlineNow, R.id.ViewAnimator) == 1);
            offline.findViewById(R.id.tab_msg_rl).performClick();
            waitFor(() -> fragment(offline, FragmentMessage.class) != null);
            View audit = child(fragment(offline, FragmentMessage.class), FragmentAudit.class).getView();
            waitFor(() -> shown(audit, R.id.ViewAnimator) == 1);
            offline.findViewById(R.id.tab_mine_rl).performClick();
            waitFor(() -> "数据加载出错，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    // ---- how a user reaches and works the screens ----

    /** Saves the session as LoginActivity saves a management log-in. */
    private static void signIn(String managerId, String password) {
        // Besides the preferences, the application gets the managerId, and Constant.context is
        // pointed at it, so screens opened afterwards find the session.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Constant.context = app;
        SharedPreferencesUtil.setParameter("manager_managerId", managerId);
        SharedPreferencesUtil.setParameter("region_tag", "dujiangyan");
        SharedPreferencesUtil.setParameter("ManagerPassword", password);
        SharedPreferencesUtil.setParameter("LoginType", 1);
        app.setManagerId(managerId);
    }

    /** The page finished loading its asset: the data the app then loads into it, as its javascript:getData(...) URL. */
    private static JSONObject pageData(WebView web, String page, String statDate) {
        // The first URL the page loads must be its asset. The data URLs come only after the page
        // has finished.
        assertEquals(page, loaded(web).get(0));
        // Robolectric does not run the page, so its finish is reported by hand. That is what makes
        // the app load its data URLs.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        String period = "javascript:setStatDate('" + statDate + "')";
        waitFor(() -> period.equals(shadowOf(web).getLastLoadedUrl()));
        return getData(web);
    }

    /**
     * Reads the data from the second-to-last URL, which requires setStatDate to be loaded right
     * after getData. For example, [asset, javascript:getData({...}), javascript:setStatDate('')]
     * gives index 3 - 2 = 1.
     */
    private static JSONObject getData(WebView web) {
        List<String> urls = loaded(web);
        String url = urls.get(urls.size() - 2);
        assertTrue(url, url.startsWith("javascript:getData(") && url.endsWith(")"));
        // Dropping the javascript:getData( prefix and the closing parenthesis leaves the JSON
        // object the app passed in.
        return JSONObject.parseObject(url.substring("javascript:getData(".length(), url.length() - 1));
    }

    private static List<String> loaded(WebView web) {
        return ((RecordingWebView) Shadow.extract(web)).loaded;
    }

    private static CaldroidFragment caldroid(CaldroidActivity dates) {
        // The calendar is the fragment hosted in the calendar1 container of the date screen.
        return (CaldroidFragment) dates.getSupportFragmentManager().findFragmentById(R.id.calendar1);
    }

    /** Taps today+from and today+to on the calendar (turning months as needed), then 确定. */
    private static void pickDates(CaldroidActivity dates, int from, int to) {
        CaldroidFragment calendar = caldroid(dates);
        // Each day is looked up as a yyyy-MM-dd string. A day in another month turns the calendar
        // until it shows up.
        for (int days : new int[] {from, to}) {
            String day = ymd(days);
            // The grid is looked up again for each day, since turning the month may give it a new
            // adapter.
            AdapterView<?> grid = (AdapterView<?>) calendar.getView().findViewById(R.id.caldroid_fragment_grid);
            int position = -1;
            while (position < 0) {
                Adapter adapter = grid.getAdapter();
                // No break: when a date occurs twice in the grid, the last match is the one
                // tapped.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (day.equals(format((Date) adapter.getItem(i)))) {
                        position = i;
                    }
                }
                if (position < 0) {
                    // The strings compare in date order because they are zero-padded yyyy-MM-dd.
                    // If the day is later than the first cell, the month turns forward, otherwise
                    // back. For example, today+7 falling in next month means one tap right.
                    boolean later = day.compareTo(format((Date) adapter.getItem(0))) > 0;
                    calendar.getView().findViewById(later ? R.id.caldroid_fragment_right : R.id.caldroid_fragment_left).performClick();
                }
            }
            // The tap is made with a null view, passing the position as both position and id.
            grid.performItemClick(null, position, position);
        }
        calendar.getView().findViewById(R.id.caldroid_fragment_confirm).performClick();
        // Confirming with both days picked must finish the date screen.
        waitFor(dates::isFinishing);
    }

    /** A finger drawn down the page from its top, as to refresh it. */
    private static void pullDown(View page) {
        // Both events share one down time. The move comes 100 ms later and 590 pixels lower, from
        // y 10 to y 600.
        long now = SystemClock.uptimeMillis();
        for (MotionEvent ev : new MotionEvent[] {MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0),
                MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 600, 0)}) {
            page.dispatchTouchEvent(ev);
            // Each event is recycled once it has been dispatched.
            ev.recycle();
        }
    }

    /** Hands a finished screen's result to the screen that started it for that result. */
    private static void returnResult(Activity to, Intent request, Activity from) {
        // The finished screen's code and intent are given to the caller against the request it
        // started, as the system would deliver them.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Opens the filter, taps the tour type and then the destination field: the region list, once loaded. */
    private static ListView cityPicker(int tourType) {
        // A fresh filter screen is opened for each call, with no intent.
        ChooseMainActivity choose = open(ChooseMainActivity.class, null);
        choose.findViewById(tourType).performClick();
        choose.findViewById(R.id.to_countries_or_city).performClick();
        Activity_SelectCity city = open(Activity_SelectCity.class, next(choose));
        ListView cities = (ListView) city.findViewById(R.id.country_lvcountry);
        // Any row at all is enough here, unlike the wait for more than five in m1.
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        return cities;
    }

    /** The recent picks the region list shows above it for this tour type. */
    private static String history(int tourType) {
        // The list's context is the picker activity that holds both the list and the history grid.
        Activity_SelectCity city = (Activity_SelectCity) cityPicker(tourType).getContext();
        assertEquals(View.VISIBLE, city.findViewById(R.id.ll_select_history).getVisibility());
        Adapter recent = ((AdapterView<?>) city.findViewById(R.id.gv_select)).getAdapter();
        List<Object> picks = new ArrayList<Object>();
        for (int i = 0; i < recent.getCount(); i++) {
            picks.add(recent.getItem(i));
        }
        // A List's toString gives the form compared in the tests, such as [日本, 泰国, 法国].
        return picks.toString();
    }

    private static void clickItem(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every row is taken to be a SortModel. The first one whose name matches is tapped.
            if (name.equals(((SortModel) adapter.getItem(i)).getName())) {
                // A row view is built fresh from the adapter, so the tap works even for a row that
                // is not shown.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String ymd(int daysFromToday) {
        Calendar cal = Calendar.getInstance();
        // Adding days to the day-of-month field rolls over months and years. For example, Jan 28
        // plus 7 gives Feb 4.
        cal.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return format(cal.getTime());
    }

    private static String format(Date date) {
        // Locale.US keeps the digits ASCII, so the strings match what the screens show and compare
        // in date order.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
