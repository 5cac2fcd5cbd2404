/*
 * Tests of the guide's jobs: registration, teams and itinerary, team details, the alarm, emergency
 * and daily reports, tourists' comments and sign-in, all run against the backend's seeded store. A
 * typical step clicks a view, takes the Intent the activity started, and checks its target and
 * extras. It then opens the target from that same Intent, so data passes between screens as it
 * does in the app. Where a job writes to the backend, the test reads the result back through
 * another screen, such as the mine tab, the message pages or a new log-in. The one test that
 * inserts teams directly removes them in a finally block.
 */
package com.branezo.tourist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.ui.CodeActivity;
import com.branezo.tourist.ui.LoginActivity;
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.ui.Zxing.CameraSignActivity;
import com.branezo.tourist.ui.guide.Activity_GuideEmergency;
import com.branezo.tourist.ui.guide.Activity_GuideMainReport;
import com.branezo.tourist.ui.guide.Activity_GuideMineEmergency;
import com.branezo.tourist.ui.guide.Activity_GuideReport;
import com.branezo.tourist.ui.guide.Activity_InputLocation;
import com.branezo.tourist.ui.guide.Activity_guideComplained;
import com.branezo.tourist.ui.guide.ChangePassWordActivity;
import com.branezo.tourist.ui.guide.CommentsAndComplaintsActivity;
import com.branezo.tourist.ui.guide.CommentsDetailsActivity;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.PreviewActivity;
import com.branezo.tourist.ui.guide.RegisterActivity;
import com.branezo.tourist.ui.guide.RouteDetailsActivity;
import com.branezo.tourist.ui.guide.TeamDetailsActivity;
import com.branezo.tourist.view.ContentDialog;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.view.PullToRefresh.PullDownView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Guide jobs G1-G8 (shared/JOBS.md): register, teams and itinerary, alarm, emergency, daily report, comments, sign-in. */
public class GuideJobsTest extends GuideTestBase {

    /**
     * Registration happens in two steps on one screen. The id card lookup reveals reg_register_ll,
     * and then the user name and password are sent. The taken name daoyou01 is refused with the
     * backend's message and the form stays visible. daoyou06 succeeds, after which the screen
     * finishes and starts GuideMainActivity.
     */
    @Test
    public void g1_registerAGuideThenLogInWithTheNewAccount() {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", 2));
        login.findViewById(R.id.login_register).performClick();
        Intent toRegister = started(login);
        assertOpens(RegisterActivity.class, toRegister);

        RegisterActivity reg = open(RegisterActivity.class, toRegister);
        type(reg, R.id.reg_id_number_et, "510181199006150026"); // 孙悦, licensed, no account yet
        reg.findViewById(R.id.reg_sure).performClick();
        waitFor(() -> reg.findViewById(R.id.reg_register_ll).getVisibility() == View.VISIBLE);
        assertEquals("注册第一步完成", toast());
        // the second step's refusals: empty fields, a taken user name (the backend's msg)
        reg.findViewById(R.id.reg_sure).performClick();
        assertEquals("请输入完整信息", toast());
        type(reg, R.id.reg_name_et, "daoyou01");
        type(reg, R.id.reg_password_et, "654321");
        reg.findViewById(R.id.reg_sure).performClick();
        waitFor(() -> "用户名已存在".equals(toast()));
        assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_register_ll).getVisibility());

        type(reg, R.id.reg_name_et, "daoyou06");
        reg.findViewById(R.id.reg_sure).performClick();
        waitFor(() -> reg.findViewById(R.id.reg_register_yes).getVisibility() == View.VISIBLE);
        assertEquals("注册第二步完成", toast());
        // The screen is checked as finishing only after the main looper's clock is moved on by one
        // second.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(reg.isFinishing());
        Intent toGuideMain = started(reg);
        assertOpens(GuideMainActivity.class, toGuideMain);
        // the new guide's session is saved where SplashActivity resumes it
        assertEquals(((MyApplication) reg.getApplication()).getManagerId(), SharedPreferencesUtil.getStringData("guide_managerId"));
        // right away the new guide changes the password
        Activity change = openFromMine(open(GuideMainActivity.class, toGuideMain), R.id.my_password, ChangePassWordActivity.class);
        changePassword(change, "654321", "765432", "765432");
        waitFor(() -> "密码修改成功".equals(toast()));

        // read back: the new account logs in with it and its card shows the registered guide
        Intent toMain = logIn("daoyou06", "765432");
        assertOpens(GuideMainActivity.class, toMain);
        GuideMainActivity main = open(GuideMainActivity.class, toMain);
        tab(main, R.id.tab_mine_rl);
        TextView name = main.findViewById(R.id.mine_name);
        waitFor(() -> name.getText().toString().equals("孙悦"));
        assertEquals("D-5101-008806", ((TextView) main.findViewById(R.id.mine_tourID)).getText().toString());
    }

    /**
     * An empty id is refused with a toast before any request. Each of the two ids then brings up a
     * ContentDialog saying the holder is not a guide, and the certificate step stays visible.
     */
    @Test
    public void g1_registerRefusesEmptyIdAndIdsThatCannotRegister() {
        // The screen is opened with no Intent extras; registering needs none.
        RegisterActivity reg = open(RegisterActivity.class, null);
        reg.findViewById(R.id.reg_sure).performClick();
        assertEquals("请输入身份证号", toast());
        // not a licensed guide; daoyou01's id card (already registered)
        for (String idCard : Arrays.asList("510181199901010000", "510181199001100021")) {
            type(reg, R.id.reg_id_number_et, idCard);
            reg.findViewById(R.id.reg_sure).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ContentDialog && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("经查证您不是导游"));
            // Dismissing the dialog makes the next waitFor require a new dialog that is showing,
            // not the one from the previous pass.
            ShadowDialog.getLatestDialog().dismiss();
            assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_certificate_ll).getVisibility());
        }
    }

    /**
     * Logs in through logIn rather than signedIn and checks the now, upcoming and past pages. It
     * then searches the now page and opens the found team's itinerary. The route Intent must carry
     * itemId 1003, type entry and state 0, and the route screen shows that state as 正在出团.
     */
    @Test
    public void g2_myTeamsNowUpcomingPastSearchAndOpenItinerary() {
        GuideMainActivity main = open(GuideMainActivity.class, logIn("daoyou01", "123456"));
        ViewPager pager = main.findViewById(R.id.route_viewPage);
        String now = rows(pageList(pager, 0, R.id.now_pullDownView), 2);
        assertTrue(now, now.contains("都江堰-青城山三日游") && now.contains("川西文化四日游（入境）") && now.contains("行程中"));

        main.findViewById(R.id.route_will_tours).performClick();
        String will = rows(pageList(pager, 1, R.id.now_pullDownView), 2);
        // The seeded upcoming team's date range begins two days from today and carries 未出发, while
        // no row on this page may show 行程中.
        assertTrue(will, will.contains(LocalDate.now().plusDays(2) + "至") && will.contains("未出发") && !will.contains("行程中"));

        main.findViewById(R.id.route_already_tours).performClick();
        String past = rows(pageList(pager, 2, R.id.now_pullDownView), 3);
        assertTrue(past, past.contains("都江堰深度四日游") && past.contains("都江堰水利工程两日游") && past.contains("已结束"));

        main.findViewById(R.id.route_now_tours).performClick();
        EditText search = main.findViewById(R.id.main_search_et);
        search.setText("川西");
        // Replies are let settle after the text changes and before the search is sent with
        // IME_ACTION_SEND, the editor action the search box is sent with.
        waitForReplies();
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ListView nowList = pageList(pager, 0, R.id.now_pullDownView);
        String found = rows(nowList, 1);
        assertTrue(found, found.contains("川西文化四日游（入境）"));

        tapRow(nowList, "川西文化四日游（入境）");
        Intent toRoute = started(main);
        assertOpens(RouteDetailsActivity.class, toRoute);
        assertEquals("1003", toRoute.getStringExtra("itemId"));
        assertEquals("entry", toRoute.getStringExtra("type"));
        assertEquals(0, toRoute.getIntExtra("state", -1));
        RouteDetailsActivity route = open(RouteDetailsActivity.class, toRoute);
        TextView day = route.findViewById(R.id.details_day);
        waitFor(() -> day.getText().toString().equals("共4天"));
        assertEquals("川西文化四日游（入境）", ((TextView) route.findViewById(R.id.details_name)).getText().toString());
        assertEquals("正在出团", ((TextView) route.findViewById(R.id.details_team_state)).getText().toString());
        String stops = texts(route.findViewById(R.id.details_listView));
        assertTrue(stops, stops.contains("青城山景区") && stops.contains("都江堰灌县古城客栈"));
    }

    /**
     * A search that matches no team switches the now page's ViewAnimator to child 1, the no-data
     * view.
     */
    @Test
    public void g2_searchWithoutMatchShowsNoData() {
        GuideMainActivity main = signedIn("g1");
        ViewPager pager = main.findViewById(R.id.route_viewPage);
        // Waiting for the two seeded rows lets the first load finish before the search is sent.
        rows(pageList(pager, 0, R.id.now_pullDownView), 2);
        EditText search = main.findViewById(R.id.main_search_et);
        search.setText("九寨沟");
        waitForReplies();
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ViewAnimator state = pageView(pager, 0).findViewById(R.id.ViewAnimator);
        waitFor(() -> state.getDisplayedChild() == 1);
    }

    /**
     * Gives g6 13 past and 13 upcoming teams. Of each kind, 11 are named 青城山 and 2 (i = 1, 2) are
     * not. With pages of 10 a list shows 10 then 13 rows, and a 青城山 search shows 10 then 11. The
     * test checks that coming back resets to page 1, and that a search's more-tap and a refresh
     * keep the search.
     */
    @Test
    public void g2_laterPagesSearchAndComingBackKeepTheLists() {
        // a guide with 13 past and 13 upcoming teams, the two newest of each not 青城山: two pages each
        List<JSONObject> teams = new ArrayList<JSONObject>();
        for (int i = 1; i <= 13; i++) {
            // Past teams depart 21 to 33 days ago, and upcoming teams depart 39 down to 27 days
            // ahead, as i goes from 1 to 13.
            teams.add(team("9p" + i, (i <= 2 ? "熊猫往期团" : "青城山往期团") + i, LocalDate.now().minusDays(20 + i)));
            teams.add(team("9u" + i, (i <= 2 ? "熊猫待出团" : "青城山待出团") + i, LocalDate.now().plusDays(40 - i)));
        }
        server.store.table("teams").addAll(teams);
        try {
            GuideMainActivity main = signedIn("g6");
            ViewPager pager = main.findViewById(R.id.route_viewPage);
            EditText search = main.findViewById(R.id.main_search_et);

            // past: the second page, then back from another screen the list starts again from page 1
            main.findViewById(R.id.route_already_tours).performClick();
            ListView past = pageList(pager, 2, R.id.now_pullDownView);
            rows(past, 10);
            tapMore(past);
            rows(past, 13);
            // After leaving and coming back, the past page must hold only the first page again;
            // the rows are printed in the message if the count is wrong.
            leaveAndComeBack(main);
            waitForReplies();
            assertEquals(rows(past).toString(), 10, rows(past).size());
            // a search's next page keeps the search
            search.setText("青城山");
            waitForReplies();
            searchThenMore(search, past);

            // upcoming: a search after the second page starts from page 1; its next page and a refresh keep the search
            main.findViewById(R.id.route_will_tours).performClick();
            ListView upcoming = pageList(pager, 1, R.id.now_pullDownView);
            rows(upcoming, 10);
            tapMore(upcoming);
            rows(upcoming, 13);
            // The search is sent while the upcoming list already holds page 2, so it must restart
            // from page 1 (10 rows), not append.
            searchThenMore(search, upcoming);
            ((PullDownView) pageView(pager, 1).findViewById(R.id.now_pullDownView)).autoRefresh();
            waitForReplies();
            assertRows(upcoming, 10, "青城山");
        } finally {
            server.store.table("teams").removeAll(teams);
        }
    }

    /** Sends the search (青城山), then asks for its next page: 10 rows, then 11, each of the search. */
    private static void searchThenMore(EditText search, ListView list) {
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForReplies();
        assertRows(list, 10, "青城山");
        tapMore(list);
        waitForReplies();
        assertRows(list, 11, "青城山");
    }

    /** Waits for the list to hold n rows, then checks that each row shows the text. */
    private static void assertRows(ListView list, int n, String text) {
        rows(list, n);
        for (String row : rows(list)) {
            assertTrue(row, row.contains(text));
        }
    }

    /**
     * Builds a team row for g6 alone: an internal two-day team whose itemNo is DJY plus the
     * itemId. Only departureDate, written as an ISO date, decides whether it counts as past or
     * upcoming.
     */
    private static JSONObject team(String itemId, String name, LocalDate departure) {
        JSONObject t = new JSONObject();
        t.put("itemId", itemId);
        t.put("itemNo", "DJY" + itemId);
        t.put("name", name);
        t.put("type", "internal");
        t.put("travelId", "t1");
        t.put("guideIds", new JSONArray(Arrays.<Object>asList("g6")));
        t.put("departureDate", departure.toString());
        t.put("days", 2);
        return t;
    }

    /**
     * From the itinerary of team 1001, opens team details, which show transport and guide first
     * and the tourists after a tab click. It also opens the team QR screen, which gets the team
     * name and the day count as the string 3. A non-null drawable is the only check on the QR
     * image.
     */
    @Test
    public void g3_teamDetailsAndTeamQrFromTheItinerary() {
        RouteDetailsActivity route = openRoute(signedIn("g1"), R.id.route_now_tours, 0, "都江堰-青城山三日游");
        route.findViewById(R.id.details_team).performClick();
        Intent toTeam = started(route);
        assertOpens(TeamDetailsActivity.class, toTeam);
        assertEquals("1001", toTeam.getStringExtra("itemId"));
        TeamDetailsActivity team = open(TeamDetailsActivity.class, toTeam);
        View page = team.findViewById(R.id.team_details_viewPage);
        waitFor(() -> texts(page).contains("川A19519"));
        String shown = texts(page);
        assertTrue(shown, shown.contains("成都东站-都江堰C6398") && shown.contains("张伟") && shown.contains("(共3天)"));
        // The tourist page fills in after its own reply, so the test waits for the 共计8名游客 line
        // before reading a tourist's name.
        team.findViewById(R.id.team_details_tourist).performClick();
        waitFor(() -> texts(page).contains("共计8名游客"));
        assertTrue(texts(page).contains("吴涛"));

        // The route screen is still used after team details were opened from it; its details_code
        // entry starts CodeActivity.
        route.findViewById(R.id.details_code).performClick();
        Intent toCode = started(route);
        assertOpens(CodeActivity.class, toCode);
        assertEquals("都江堰-青城山三日游", toCode.getStringExtra("itemName"));
        assertEquals("3", toCode.getStringExtra("days"));
        CodeActivity code = open(CodeActivity.class, toCode);
        assertEquals("扫描二维码，查看行程单！", ((TextView) code.findViewById(R.id.code_describe_tv)).getText().toString());
        assertNotNull(((ImageView) code.findViewById(R.id.image_zxing)).getDrawable());
    }

    /**
     * On a past team's warnings tab, warn_record holds a heading and then the abnormal arrivals.
     * Child 2 is the older arrival. Its photo opens PictureActivity with a one-image list at
     * position 0.
     */
    @Test
    public void g3_aWarningsPhotoOpensThatPhoto() {
        RouteDetailsActivity route = openRoute(signedIn("g1"), R.id.route_already_tours, 2, "都江堰深度四日游");
        route.findViewById(R.id.details_team).performClick();
        TeamDetailsActivity team = open(TeamDetailsActivity.class, started(route));
        team.findViewById(R.id.team_details_enforce).performClick();
        ViewGroup warnings = team.findViewById(R.id.warn_record);
        waitFor(() -> warnings.getChildCount() >= 3); // 告警记录 and two abnormal arrivals
        assertTrue(texts(warnings.getChildAt(2)).contains("都江堰景区")); // the older one, second
        warnings.getChildAt(2).findViewById(R.id.msg_sign_item_arrive_iv).performClick();
        Intent toPicture = started(team);
        assertOpens(PictureActivity.class, toPicture);
        assertEquals(1, toPicture.getStringArrayListExtra("imgList").size());
        assertEquals(0, toPicture.getIntExtra("position", -1));
    }

    /**
     * g3 raises the alarm from the route screen of a team in progress. The police icon hides once
     * the alarm is accepted. The alarm must then be listed in the history reached by
     * my_complained, with the team's name, its itemId 1004 and today's date.
     */
    @Test
    public void g4_oneTapAlarmThenItShowsInMyImpersonationHistory() {
        GuideMainActivity main = signedIn("g3");
        RouteDetailsActivity route = openRoute(main, R.id.route_now_tours, 0, "青城山问道两日游");
        View police = route.findViewById(R.id.image_police);
        assertEquals(View.VISIBLE, police.getVisibility());
        police.performClick();
        waitFor(() -> police.getVisibility() == View.GONE);
        assertEquals("报警成功，执法人员已收到", toast());

        Activity history = openFromMine(main, R.id.my_complained, Activity_guideComplained.class);
        String rows = rows(((PullDownView)
                history.findViewById(R.id.now_pullDownView)).getListView(), 1);
        assertTrue(rows, rows.contains("青城山问道两日游") && rows.contains("1004") && rows.contains(LocalDate.now().toString()));
    }

    /**
     * Reports an emergency from team 1006: two types, a description, a place entered on
     * Activity_InputLocation, and two photos. The contact name and phone come pre-filled for g5.
     * The report is then read back on the P1 my-emergencies screen after signing in again, with
     * the types joined by a comma, and its details show the place and both photos.
     */
    @Test
    public void g5_reportAnEmergencyWithPhotosAndPlaceThenItIsListed() {
        GuideMainActivity main = signedIn("g5");
        RouteDetailsActivity route = openRoute(main, R.id.route_now_tours, 0, "都江堰深度五日游");
        route.findViewById(R.id.image_emergency).performClick();
        Intent toEmergency = started(route);
        assertOpens(Activity_GuideEmergency.class, toEmergency);
        assertEquals("1006", toEmergency.getStringExtra("itemId"));
        assertEquals("g5", toEmergency.getStringExtra("managerId"));
        Activity_GuideEmergency emergency = open(Activity_GuideEmergency.class, toEmergency);
        GridView types = emergency.findViewById(R.id.emergency_grid_event);
        waitFor(() -> types.getChildCount() == 6);
        assertEquals("赵磊", ((TextView) emergency.findViewById(R.id.event_people_value)).getText().toString());
        assertEquals("13881000005", ((EditText) emergency.findViewById(R.id.event_phone_value_et)).getText().toString());
        tapCell(types, "游客走失");
        tapCell(types, "治安事件");
        type(emergency, R.id.exception_et, "两名游客在古城夜市与商户发生争执后走散");

        emergency.findViewById(R.id.relativelayout_location).performClick();
        // getNextStartedActivityForResult keeps the Intent that was started for a result, so the
        // place screen's result can be routed back to it.
        ShadowActivity.IntentForResult toPlace = Shadows.shadowOf(emergency).getNextStartedActivityForResult();
        assertOpens(Activity_InputLocation.class, toPlace.intent);
        Activity_InputLocation place = open(Activity_InputLocation.class, toPlace.intent);
        type(place, R.id.input_location_et, "灌县古城南街");
        place.findViewById(R.id.input_location_ok).performClick();
        assertTrue(place.isFinishing());
        // The place screen's result code and Intent are handed back to the emergency screen, which
        // then shows the entered place.
        Shadows.shadowOf(emergency).receiveResult(toPlace.intent, Shadows.shadowOf(place).getResultCode(),
                Shadows.shadowOf(place).getResultIntent());
        assertEquals("灌县古城南街", ((TextView) emergency.findViewById(R.id.event_place_value)).getText().toString());

        pickPhotos(emergency, R.id.exception_gridView, photo("e1.png"), photo("e2.png"));
        // Two photos make the grid adapter count 3, the photos plus one add cell.
        assertEquals(3, ((GridView) emergency.findViewById(R.id.exception_gridView)).getAdapter().getCount());
        emergency.findViewById(R.id.button_emergency_update).performClick();
        waitFor(emergency::isFinishing);
        assertEquals("应急事件已上报，等待管理部门处理", toast());

        // read back: my emergencies (a P1 screen) list it as 未处理 with its types, and its details show place and photos
        p1();
        Activity mine = openFromMainMine(signedIn("g5"), R.id.guide_emergency, Activity_GuideMineEmergency.class);
        ListView all = pageList(mine.findViewById(R.id.route_viewPage), 0, R.id.now_pullDownView);
        String rows = rows(all, 2);
        assertTrue(rows, rows.contains("两名游客在古城夜市与商户发生争执后走散") && rows.contains("游客走失,治安事件")
                && rows.contains("未处理"));
        tapRow(all, "两名游客在古城夜市");
        Activity details = open(com.branezo.tourist.ui.guide.Activity_GuideEmergencyDetails.class, started(mine));
        TextView address = details.findViewById(R.id.msg_enforce_emergency_place_value);
        waitFor(() -> address.getText().toString().equals("灌县古城南街"));
        GridView pics = details.findViewById(R.id.myGridView);
        // The details grid counts only the two uploaded photos.
        assertEquals(2, pics.getAdapter().getCount());
    }

    /**
     * Submitting with fields missing must name them in the order type, details, place, phone. The
     * place screen refuses an empty place and stays open. The place is then set by calling
     * onActivityResult on the emergency screen directly with request code 203 and a location
     * extra.
     */
    @Test
    public void g5_emergencyAsksForEachMissingField() {
        Activity_GuideEmergency emergency = open(Activity_GuideEmergency.class, new Intent()
                .putExtra("itemId", "1006").putExtra("type", "internal").putExtra("managerId", "g5"));
        GridView types = emergency.findViewById(R.id.emergency_grid_event);
        waitFor(() -> types.getChildCount() == 6);
        View submit = emergency.findViewById(R.id.button_emergency_update);
        submit.performClick();
        assertEquals("请选择应急事件类型", toast());
        tapCell(types, "游客受伤");
        submit.performClick();
        assertEquals("请填写事件详情", toast());
        type(emergency, R.id.exception_et, "游客摔伤");
        submit.performClick();
        assertEquals("请设置事发地点", toast());

        emergency.findViewById(R.id.relativelayout_location).performClick();
        Activity_InputLocation place = open(Activity_InputLocation.class, started(emergency));
        place.findViewById(R.id.input_location_ok).performClick();
        assertEquals("请输入事发地点", toast());
        assertFalse(place.isFinishing());
        Shadows.shadowOf(emergency).callOnActivityResult(203, Activity.RESULT_OK, new Intent().putExtra("location", "景区南门"));
        // The phone field comes pre-filled for g5, so it is emptied to reach the last check.
        type(emergency, R.id.event_phone_value_et, "");
        submit.performClick();
        assertEquals("请设置联系电话", toast());
        assertFalse(emergency.isFinishing());
    }

    /**
     * Sends a 不正常 daily report with photos from team 1005 and finds it in the P1 my-reports list,
     * marked selected, with five pictures. The photo grid counts go 5, 4, 5: four photos plus the
     * add cell, three plus the add cell after a long press, then five photos, the most it takes,
     * with no add cell left.
     */
    @Test
    public void g6_dailyReportWithPhotosThenItIsInMyReports() {
        p1();
        GuideMainActivity main = signedIn("g4");
        RouteDetailsActivity route = openRoute(main, R.id.route_now_tours, 0, "都江堰水利工程一日游");
        route.findViewById(R.id.details_report).performClick();
        Intent toReport = started(route);
        assertOpens(Activity_GuideReport.class, toReport);
        assertEquals("1005", toReport.getStringExtra("itemId"));
        Activity_GuideReport report = open(Activity_GuideReport.class, toReport);
        assertEquals("都江堰水利工程一日游", ((TextView) report.findViewById(R.id.details_name)).getText().toString());
        assertEquals("共1天", ((TextView) report.findViewById(R.id.details_day)).getText().toString());

        pickPhotos(report, R.id.exception_gridView, photo("r1.png"), photo("r2.png"), photo("r3.png"), photo("r4.png"));
        // a long press takes a photo out and leaves one 添加 cell; then five photos, the most it takes
        GridView grid = report.findViewById(R.id.exception_gridView);
        // The long-click listener is invoked directly on the first cell to remove that photo.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        assertEquals(4, grid.getAdapter().getCount());
        pickPhotos(report, R.id.exception_gridView, photo("r5.png"), photo("r6.png"));
        assertEquals(5, grid.getAdapter().getCount());
        report.findViewById(R.id.report_notnormal).performClick();
        // turned down once (no text), then sent: the photos are uploaded again and sent once
        report.findViewById(R.id.button_report_update).performClick();
        waitFor(() -> "请填写上报内容".equals(toast()));
        type(report, R.id.exception_et, "午餐餐厅临时停业，已改至景区内团餐");
        report.findViewById(R.id.button_report_update).performClick();
        waitFor(report::isFinishing);
        assertEquals("日情上报成功", toast());

        Activity mine = openFromMainMine(signedIn("g4"), R.id.guide_report, Activity_GuideMainReport.class);
        ListView reports = ((PullDownView) mine.findViewById(R.id.pullDown)).getListView();
        String rows = rows(reports, 1);
        assertTrue(rows, rows.contains("午餐餐厅临时停业") && rows.contains("DJY251005 都江堰水利工程一日游"));
        // The new report is read at list child 1, as in the seeded reports test.
        View row = reports.getChildAt(1);
        assertTrue("marked 不正常", row.findViewById(R.id.textview_left_type).isSelected());
        assertEquals(5, ((GridView) row.findViewById(R.id.myGridView)).getAdapter().getCount());
    }

    /**
     * Opened with the extras the route screen would send; an empty report is refused and the
     * screen stays open.
     */
    @Test
    public void g6_dailyReportWithoutContentIsRefused() {
        p1();
        Activity_GuideReport report = open(Activity_GuideReport.class, new Intent().putExtra("itemId", "1005")
                .putExtra("type", "internal").putExtra("managerId", "g4").putExtra("name", "都江堰水利工程一日游"));
        report.findViewById(R.id.button_report_update).performClick();
        waitFor(() -> "请填写上报内容".equals(toast()));
        assertFalse(report.isFinishing());
    }

    /**
     * For a past team, the comments page lists three reviews and the 4.0 overall rating. Opening
     * one review sends its scoreId and the team's type, and its detail screen shows the route,
     * rating, guide and days. The complaints page lists the team's single complaint.
     */
    @Test
    public void g7_touristsCommentsAndComplaintsOnATeam() {
        RouteDetailsActivity route = openRoute(signedIn("g1"), R.id.route_already_tours, 2, "都江堰深度四日游");
        route.findViewById(R.id.details_complain).performClick();
        Intent toComments = started(route);
        assertOpens(CommentsAndComplaintsActivity.class, toComments);
        CommentsAndComplaintsActivity cc = open(CommentsAndComplaintsActivity.class, toComments);
        ViewPager pager = cc.findViewById(R.id.cc_viewPager);
        ListView comments = pageView(pager, 0).findViewById(R.id.comments_listView);
        waitFor(() -> comments.getChildCount() == 3);
        String shown = texts(comments);
        assertTrue(shown, shown.contains("王杰") && shown.contains("朱艳") && shown.contains("何勇") && shown.contains("4.3分"));
        assertEquals("4.0分", ((TextView) cc.findViewById(R.id.comments_all_rating)).getText().toString());

        // The list's children are searched for the row with the reviewer's name, and that row's
        // relativelayout_item is clicked.
        for (int i = 0; i < comments.getChildCount(); i++) {
            if (texts(comments.getChildAt(i)).contains("王杰")) {
                comments.getChildAt(i).findViewById(R.id.relativelayout_item).performClick();
            }
        }
        Intent toDetail = started(cc);
        assertOpens(CommentsDetailsActivity.class, toDetail);
        assertEquals("a1013-1", toDetail.getStringExtra("scoreId"));
        assertEquals("internal", toDetail.getStringExtra("type")); // issue 20 #3: the reply's "type" is the team's
        CommentsDetailsActivity detail = open(CommentsDetailsActivity.class, toDetail);
        TextView way = detail.findViewById(R.id.comments_details_way);
        waitFor(() -> way.getText().toString().equals("都江堰深度四日游"));
        assertEquals("王杰的评价详情", ((TextView) detail.findViewById(R.id.header_title)).getText().toString());
        assertEquals("4.3分", ((TextView) detail.findViewById(R.id.comments_details_rank)).getText().toString());
        assertEquals("张伟", ((TextView) detail.findViewById(R.id.comments_details_tour_name)).getText().toString());
        assertEquals("共4天", ((TextView) detail.findViewById(R.id.comments_details_all_day)).getText().toString());

        cc.findViewById(R.id.cc_complaints_tv).performClick();
        ListView complaints = pageView(pager, 1).findViewById(R.id.complaint_listView);
        waitFor(() -> texts(complaints).contains("共计1条投诉意见"));
        assertTrue(texts(complaints).contains("车辆空调损坏未及时更换"));
    }

    /**
     * Signs g2 in at a stop of team 1002. The sign tab is the fragment tagged FragmentEvaluate,
     * and tapping a stop starts CameraSignActivity with itemId and tripId. The preview then
     * submits the photo and finishes with result code 202. The sign-in must then appear on the
     * message sign page with today's date.
     */
    @Test
    public void g8_signInAtAStopWithAPhotoThenItIsInMySignIns() {
        GuideMainActivity main = signedIn("g2");
        tab(main, R.id.tab_sign_rl);
        View signTab = main.getSupportFragmentManager().findFragmentByTag("FragmentEvaluate").getView();
        ListView stops = ((PullDownView) signTab.findViewById(R.id.now_pullDownView)).getListView();
        String shown = rows(stops, 2);
        assertTrue(shown, shown.contains("都江堰景区") && shown.contains("都江堰青城山居酒店") && shown.contains("可以签到"));
        tapRow(stops, "都江堰青城山居酒店");
        Intent toCamera = started(main);
        assertOpens(CameraSignActivity.class, toCamera);
        assertEquals("1002", toCamera.getStringExtra("itemId"));
        assertEquals("1002-1-2", toCamera.getStringExtra("tripId"));

        // no camera here: the preview CameraSignActivity opens after the shot, with its extras and the photo
        PreviewActivity preview = open(PreviewActivity.class, new Intent().putExtras(toCamera).putExtra("image", photo("s1.png")));
        preview.findViewById(R.id.preview_submit).performClick();
        waitFor(preview::isFinishing);
        assertEquals("签到成功", toast());
        assertEquals(202, Shadows.shadowOf(preview).getResultCode());

        tab(main, R.id.tab_msg_rl);
        main.findViewById(R.id.msg_sign_tv).performClick();
        ListView signs = pageList(main.findViewById(R.id.msg_viewPager), 2, R.id.msg_sign_pullToRefresh);
        waitFor(() -> texts(signs).contains("都江堰青城山居酒店"));
        String mine = texts(signs);
        assertTrue(mine, mine.contains("抵达签到:" + LocalDate.now()) && mine.contains("熊猫基地-都江堰两日游"));
    }

    /**
     * g6 has no team in progress, so the sign tab shows its message as child 1 of va_sign_list. A
     * preview whose image path does not exist fails to send: the network error toast shows, submit
     * stays enabled for another try, and the screen stays open.
     */
    @Test
    public void g8_noTeamOnTheRoadAndAPhotoThatCannotBeSent() {
        GuideMainActivity main = signedIn("g6");
        tab(main, R.id.tab_sign_rl);
        TextView none = main.findViewById(R.id.tv_sign_list);
        waitFor(() -> none.getText().toString().equals("当前没有进行中的行程，无需签到"));
        assertEquals(1, ((ViewAnimator) main.findViewById(R.id.va_sign_list)).getDisplayedChild());

        PreviewActivity preview = open(PreviewActivity.class, new Intent().putExtra("itemId", "1002")
                .putExtra("type", "internal").putExtra("tripId", "1002-1-2").putExtra("image", "/nonexistent/shot.jpg"));
        View submit = preview.findViewById(R.id.preview_submit);
        submit.performClick();
        waitFor(() -> "网络连接错误".equals(toast()));
        assertTrue(submit.isEnabled());
        assertFalse(preview.isFinishing());
    }
}
