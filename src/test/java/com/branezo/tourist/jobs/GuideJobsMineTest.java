/*
 * Tests of the guide's message pages, personal card, daily reports, emergencies and account
 * screens, run against a backend whose seeded rows live in server.store. A test signs in a seeded
 * guide, moves through tabs, pager pages and started Intents, and reads the text of list rows and
 * views to check what the backend data produced. Tests that add rows to the store, or add a guide
 * to a team, undo it in a finally block so later tests see the seed as it was. Most tests call
 * p1() first because the screens they visit exist only in that project type.
 */
package com.branezo.tourist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.R;
import com.branezo.tourist.ui.SplashActivity;
import com.branezo.tourist.ui.guide.Activity_GuideEmergencyDetails;
import com.branezo.tourist.ui.guide.Activity_GuideMainReport;
import com.branezo.tourist.ui.guide.Activity_GuideMineEmergency;
import com.branezo.tourist.ui.guide.Activity_appraiseTeam;
import com.branezo.tourist.ui.guide.Activity_guideComplained;
import com.branezo.tourist.ui.guide.Activity_guideEnforce;
import com.branezo.tourist.ui.guide.ChangePassWordActivity;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.MineMsgActivity;
import com.branezo.tourist.ui.guide.MyCodeActivity;
import com.branezo.tourist.ui.guide.ProblemTeamActivity;
import com.branezo.tourist.ui.guide.RouteDetailsActivity;
import com.branezo.tourist.ui.guide.ThreeActivity;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.view.PullToRefresh.PullDownView;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import tdgl.Store;

/** Guide jobs G9-G13 (shared/JOBS.md): messages, my card, my daily reports and emergencies, my account. */
public class GuideJobsMineTest extends GuideTestBase {

    /**
     * Walks the five message pages in order, clicking each page's header before reading it. The
     * pull view id differs by page: route and complaints share msg_route_pullToRefresh, while
     * enforcement points and reports share pullDown. That is why pageList takes both a page index
     * and an id. The row counts passed to rows are the seeded amounts for g1, and the sign-in page
     * shows only its first page of 10.
     */
    @Test
    public void g9_messagesRouteComplaintsSignInsEnforcementReports() {
        p1(); // the reports tab is shown in projectType 1
        GuideMainActivity main = signedIn("g1");
        tab(main, R.id.tab_msg_rl);
        ViewPager pager = main.findViewById(R.id.msg_viewPager);
        String route = rows(pageList(pager, 0, R.id.msg_route_pullToRefresh), 6);
        assertTrue(route, route.contains("都江堰-青城山三日游") && route.contains("新增行程") && route.contains("行程取消"));

        main.findViewById(R.id.msg_complaint_tv).performClick();
        String complaints = rows(pageList(pager, 1, R.id.msg_route_pullToRefresh), 5);
        assertTrue(complaints, complaints.contains("导游强制游客购物") && complaints.contains("行程中擅自增加自费项目"));

        main.findViewById(R.id.msg_sign_tv).performClick();
        String signs = rows(pageList(pager, 2, R.id.msg_sign_pullToRefresh), 10); // first page of 29
        assertTrue(signs, signs.contains("青城山景区") && signs.contains("都江堰-青城山三日游") && signs.contains("抵达签到:"));

        main.findViewById(R.id.msg_enforce_tv).performClick();
        String points = rows(pageList(pager, 3, R.id.pullDown), 1);
        assertTrue(points, points.contains("导游未佩戴导游证，已责令改正") && points.contains("川西文化四日游（入境）"));

        main.findViewById(R.id.msg_report_tv).performClick();
        String reports = rows(pageList(pager, 4, R.id.pullDown), 2);
        assertTrue(reports, reports.contains("全天行程按计划进行，游客情绪良好") && reports.contains("酒店入住延误一小时，已与酒店协调"));
    }

    /**
     * Guide g6 has no data, so each list starts with the 暂无数据 placeholder. For each page the test
     * adds one backend row and pulls down, then checks that the new text replaces the placeholder.
     * The arrays are parallel by index: page, header, pull view id, store change and expected
     * text.
     */
    @Test
    public void g9_emptyMessagesThenNewOnesOnPullDown() {
        p1();
        GuideMainActivity main = signedIn("g6"); // no teams yet: every message list shows 暂无数据
        tab(main, R.id.tab_msg_rl);
        ViewPager pager = main.findViewById(R.id.msg_viewPager);
        Store st = server.store;
        // The JSON literals use fastjson's lenient single-quoted syntax, and their times are
        // stamped with Store.now().
        JSONObject message = JSON.parseObject("{role:'guide',toId:'g6',name:'都江堰-青城山三日游',op:'新增行程',time:'" + Store.now() + "'}");
        JSONObject sign = JSON.parseObject("{guideId:'g6',itemId:'1016',tripId:'1016-1-1',infoName:'青城山景区',arriveDate:'" + Store.now() + "',arriveState:'正常'}");
        JSONObject report = JSON.parseObject("{guideId:'g6',itemId:'1016',mattersType:'正常',content:'游客已全部送达',images:'',time:'" + Store.now() + "'}");
        // a list shows 暂无数据, the backend gains its row (a message, a sign-in, team 1016 with its deducted points, a daily
        // report), and a pull down shows it
        int[] pages = {0, 2, 3, 4};
        int[] tabs = {R.id.msg_route_tv, R.id.msg_sign_tv, R.id.msg_enforce_tv, R.id.msg_report_tv};
        int[] pulls = {R.id.msg_route_pullToRefresh, R.id.msg_sign_pullToRefresh, R.id.pullDown, R.id.pullDown};
        // The enforcement step adds no point row of its own. Adding g6 to team 1016's guideIds
        // makes that team's existing deducted points show, so the text expected at index 2 is a
        // seeded point reason.
        Runnable[] gains = {() -> st.table("messages").add(message), () -> st.table("signs").add(sign),
                () -> st.team("1016").getJSONArray("guideIds").add("g6"), () -> st.table("matters").add(report)};
        String[] shown = {"新增行程", "抵达签到:", "实际游客人数与行程单不符", "游客已全部送达"};
        try {
            for (int i = 0; i < pages.length; i++) {
                main.findViewById(tabs[i]).performClick();
                ListView list = pageList(pager, pages[i], pulls[i]);
                // On an empty page the placeholder is the single row that rows(list, 1) reads.
                assertTrue(rows(list, 1).contains("暂无数据"));
                gains[i].run();
                ((PullDownView) pageView(pager, pages[i]).findViewById(pulls[i])).autoRefresh();
                // The text is copied into a local because the loop index i is not effectively
                // final and cannot be captured by the lambda.
                String text = shown[i];
                waitFor(() -> texts(list).contains(text));
                assertFalse(texts(list).contains("暂无数据"));
            }
        } finally {
            st.team("1016").getJSONArray("guideIds").remove("g6");
            st.table("messages").remove(message);
            st.table("signs").remove(sign);
            st.table("matters").remove(report);
        }
    }

    /**
     * Reads g1's card on the mine tab, then follows three entries: team count to ThreeActivity,
     * evaluated teams to Activity_appraiseTeam, and warned teams to ProblemTeamActivity. Each
     * screen is opened from the exact Intent main started, so its extras reach it. Row taps are
     * checked through the itemId extra of the RouteDetailsActivity Intent.
     */
    @Test
    public void g10_myCardThenMyTeamsAppraisedTeamsAndProblemTeams() {
        GuideMainActivity main = signedIn("g1");
        tab(main, R.id.tab_mine_rl);
        TextView name = main.findViewById(R.id.mine_name);
        // The card fills in after a reply, so the test waits on the name first and then reads the
        // other card fields without waiting.
        waitFor(() -> name.getText().toString().equals("张伟"));
        assertEquals("性别:男", ((TextView) main.findViewById(R.id.mine_sex)).getText().toString());
        assertEquals("所属公司:都江堰青城国际旅行社", ((TextView) main.findViewById(R.id.mine_company)).getText().toString());
        assertEquals("7", ((TextView) main.findViewById(R.id.mine_team_num)).getText().toString());
        assertEquals("D-5101-008801", ((TextView) main.findViewById(R.id.mine_tourID)).getText().toString());

        main.findViewById(R.id.mine_team_num_ll).performClick();
        Intent toThree = started(main);
        assertOpens(ThreeActivity.class, toThree);
        // ThreeActivity's first pager page is the list of the guide's teams; tapping a team must
        // send its itemId, 1003 here.
        ThreeActivity three = open(ThreeActivity.class, toThree);
        ListView teams = pageList(three.findViewById(R.id.route_viewPage), 0, R.id.now_pullDownView);
        assertTrue(rows(teams, 2).contains("川西文化四日游（入境）"));
        tapRow(teams, "川西文化四日游（入境）");
        Intent toRoute = started(three);
        assertOpens(RouteDetailsActivity.class, toRoute);
        assertEquals("1003", toRoute.getStringExtra("itemId"));

        main.findViewById(R.id.mine_tour_evaluate_ll).performClick();
        Intent toAppraised = started(main);
        assertOpens(Activity_appraiseTeam.class, toAppraised);
        Activity appraised = open(Activity_appraiseTeam.class, toAppraised);
        // Clicking pro_already_tv moves the pager to page 1, the ended teams, which hold three
        // rows for g1.
        appraised.findViewById(R.id.pro_already_tv).performClick();
        String ended = rows(pageList(appraised.findViewById(R.id.pro_viewPager), 1, R.id.now_pullDownView), 3);
        assertTrue(ended, ended.contains("都江堰深度四日游") && ended.contains("都江堰水利工程两日游"));

        main.findViewById(R.id.mine_team_warn_ll).performClick();
        Intent toProblems = started(main);
        assertOpens(ProblemTeamActivity.class, toProblems);
        Activity problems = open(ProblemTeamActivity.class, toProblems);
        // The warned-teams screen lists on page 0 the teams with complaints; tapping one sends
        // itemId 1001 to the route screen.
        ListView withComplaints = pageList(problems.findViewById(R.id.pro_viewPager), 0, R.id.now_pullDownView);
        String now = rows(withComplaints, 2);
        assertTrue(now, now.contains("都江堰-青城山三日游") && now.contains("川西文化四日游（入境）"));
        tapRow(withComplaints, "都江堰-青城山三日游");
        Intent toProblemRoute = started(problems);
        assertOpens(RouteDetailsActivity.class, toProblemRoute);
        assertEquals("1001", toProblemRoute.getStringExtra("itemId"));
    }

    /**
     * g1 has two seeded reports. Their rows are read at list children 1 and 2, so child 0 is not a
     * report row. The selected state of textview_left_type marks a report as 不正常, and the newer,
     * normal report comes first.
     */
    @Test
    public void g11_myDailyReports() {
        p1();
        Activity reports = openFromMainMine(signedIn("g1"), R.id.guide_report, Activity_GuideMainReport.class);
        ListView list = ((PullDownView) reports.findViewById(R.id.pullDown)).getListView();
        String shown = rows(list, 2);
        assertTrue(shown, shown.contains("ID：DJY251001 都江堰-青城山三日游") && shown.contains("全天行程按计划进行，游客情绪良好")
                && shown.contains("ID：DJY251003 川西文化四日游（入境）") && shown.contains("酒店入住延误一小时，已与酒店协调"));
        assertFalse(list.getChildAt(1).findViewById(R.id.textview_left_type).isSelected()); // 正常, newest first
        assertTrue(list.getChildAt(2).findViewById(R.id.textview_left_type).isSelected()); // 不正常
    }

    /**
     * g3 has neither reports nor emergencies. On both screens the no-data view is child 1 of the
     * ViewAnimator, and the test waits for it because the lists load asynchronously. The guide is
     * signed in again for the second screen.
     */
    @Test
    public void g11_g12_noReportsOrEmergenciesShowNoData() {
        p1();
        Activity reports = openFromMainMine(signedIn("g3"), R.id.guide_report, Activity_GuideMainReport.class);
        ViewAnimator state = reports.findViewById(R.id.ViewAnimator);
        waitFor(() -> state.getDisplayedChild() == 1);

        Activity emergencies = openFromMainMine(signedIn("g3"), R.id.guide_emergency, Activity_GuideMineEmergency.class);
        ViewPager pager = emergencies.findViewById(R.id.route_viewPage);
        ViewAnimator all = pageView(pager, 0).findViewById(R.id.ViewAnimator);
        waitFor(() -> all.getDisplayedChild() == 1);
    }

    /**
     * Checks the 全部 page of g1's emergencies, then the details of the handled one, which is opened
     * with foldId e1. It then checks that the 未处理 page (1) and the 已处理 page (2) each hold only
     * their own kind.
     */
    @Test
    public void g12_myEmergenciesAndTheirHandling() {
        p1();
        Activity mine = openFromMainMine(signedIn("g1"), R.id.guide_emergency, Activity_GuideMineEmergency.class);
        ViewPager pager = mine.findViewById(R.id.route_viewPage);
        ListView all = pageList(pager, 0, R.id.now_pullDownView);
        String shown = rows(all, 2);
        assertTrue(shown, shown.contains("游客走失") && shown.contains("未处理") && shown.contains("游客受伤") && shown.contains("已处理")
                && shown.contains("一名游客在青城山下山台阶处扭伤脚踝"));

        tapRow(all, "扭伤脚踝");
        Intent toDetails = started(mine);
        assertOpens(Activity_GuideEmergencyDetails.class, toDetails);
        assertEquals("e1", toDetails.getStringExtra("foldId"));
        Activity details = open(Activity_GuideEmergencyDetails.class, toDetails);
        TextView place = details.findViewById(R.id.msg_enforce_emergency_place_value);
        waitFor(() -> place.getText().toString().equals("青城山景区天师洞"));
        assertEquals("DJY251003", ((TextView) details.findViewById(R.id.msg_enforce_item_num_value)).getText().toString());
        // texts collects every handling result in the details list, including who handled it.
        String handling = texts(details.findViewById(R.id.myListview));
        assertTrue(handling, handling.contains("景区医务室已处理，游客无大碍，继续行程") && handling.contains("都江堰市文化体育和旅游局"));

        // the 未处理 and 已处理 tabs each list the emergencies they name
        pager.setCurrentItem(1);
        String pending = rows(pageList(pager, 1, R.id.now_pullDownView), 1);
        assertTrue(pending, pending.contains("游客走失") && !pending.contains("扭伤脚踝"));
        pager.setCurrentItem(2);
        String handled = rows(pageList(pager, 2, R.id.now_pullDownView), 1);
        assertTrue(handled, handled.contains("扭伤脚踝") && !handled.contains("游客走失"));
    }

    /**
     * Starts from g6's empty emergency page. One emergency without images is added and shown by
     * tapping the no-data view; a newer one with two image URLs is then added and shown by pulling
     * down. An empty images string must hide the row's photo grid, and a non-empty one must show
     * it.
     */
    @Test
    public void g12_aNewEmergencyWithPhotosShowsThemAfterOneWithout() {
        p1();
        Activity mine = openFromMainMine(signedIn("g6"), R.id.guide_emergency, Activity_GuideMineEmergency.class);
        ViewPager pager = mine.findViewById(R.id.route_viewPage);
        ViewAnimator state = pageView(pager, 0).findViewById(R.id.ViewAnimator);
        waitFor(() -> state.getDisplayedChild() == 1);

        // the backend gains one without photos (shown on a tap of 暂无数据), then a newer one with two (shown on a pull)
        Store st = server.store;
        // The first entry is dated yesterday at 08:00 and the second Store.now(), so the second
        // must list first.
        JSONObject[] added = {
                JSON.parseObject("{infoId:'eg61',guideId:'g6',itemId:'1016',types:'3',content:'游客在景区走散，已找回',images:'',"
                        + "time:'" + LocalDate.now().minusDays(1) + " 08:00',results:[]}"),
                JSON.parseObject("{infoId:'eg62',guideId:'g6',itemId:'1016',types:'2',content:'游客在台阶处摔倒擦伤',"
                        + "images:'http://127.0.0.1/files/a.png,http://127.0.0.1/files/b.png',time:'" + Store.now() + "',results:[]}")};
        try {
            st.table("emergencies").add(added[0]);
            // Tapping relativelayout_nodata is what reloads the empty list here; no pull is used
            // for the first row.
            pageView(pager, 0).findViewById(R.id.relativelayout_nodata).performClick();
            ListView all = pageList(pager, 0, R.id.now_pullDownView);
            assertTrue(rows(all, 1).contains("游客在景区走散"));
            assertEquals(View.GONE, all.getChildAt(1).findViewById(R.id.myGridView).getVisibility());

            st.table("emergencies").add(added[1]);
            ((PullDownView) pageView(pager, 0).findViewById(R.id.now_pullDownView)).autoRefresh();
            String shown = rows(all, 2);
            assertTrue(shown, shown.matches("(?s).*摔倒擦伤.*游客在景区走散.*")); // newest first
            assertEquals(View.VISIBLE, all.getChildAt(1).findViewById(R.id.myGridView).getVisibility());
            assertEquals(View.GONE, all.getChildAt(2).findViewById(R.id.myGridView).getVisibility());
        } finally {
            // Both entries are removed even if the test failed before the second was added,
            // because removeAll ignores elements that are absent.
            st.table("emergencies").removeAll(Arrays.asList(added));
        }
    }

    /**
     * Adds 23 handled emergencies for g6, so 全部 and 已处理 each page as 10, 10 and 3. The test checks
     * three things. A failed more-request is asked for again. Pages never repeat rows, since 20
     * distinct rows are required. After leaving the screen and coming back, both lists restart
     * from page 1.
     */
    @Test
    public void g12_backFromAnotherScreenTheListsStartAgainFromPage1() {
        // 23 handled emergencies of a guide: three pages in 全部 and in 已处理
        List<JSONObject> emergencies = new ArrayList<JSONObject>();
        // i from 1 to 23 gives each entry its own infoId and content, so every row text differs,
        // which the HashSet size checks rely on.
        for (int i = 1; i <= 23; i++) {
            JSONObject e = new JSONObject();
            e.put("infoId", "9e" + i);
            e.put("guideId", "g6");
            e.put("itemId", "1001");
            e.put("types", "2");
            e.put("content", "第" + i + "起游客受伤");
            // Entry i is dated i days ago, so a larger i is older and the newest-first order runs
            // 第1 to 第23.
            e.put("time", LocalDate.now().minusDays(i) + " 10:00");
            // A single result marked 已处理 places each entry on the 已处理 page as well as on 全部.
            e.put("results", JSON.parseArray("[{\"result\":\"已处理\",\"handleUser\":\"都江堰市文化体育和旅游局\",\"handleTime\":\""
                    + LocalDate.now().minusDays(i) + " 12:00\"}]"));
            emergencies.add(e);
        }
        // The rows are added before sign-in, so the first load of the screen already sees all 23.
        server.store.table("emergencies").addAll(emergencies);
        try {
            p1();
            Activity mine = openFromMainMine(signedIn("g6"), R.id.guide_emergency, Activity_GuideMineEmergency.class);
            ViewPager pager = mine.findViewById(R.id.route_viewPage);
            ListView all = pageList(pager, 0, R.id.now_pullDownView);
            rows(all, 10);
            // While offline, the more-tap fails and waitForReplies lets that failure settle. The
            // following tapMore must fetch page 2 again and not skip to page 3, which the 20
            // distinct rows prove.
            offline(() -> {
                tapMore(all);   // a page that fails is asked for again on the next tap
                waitForReplies();
            });
            tapMore(all);
            rows(all, 20);
            assertEquals(20, new HashSet<String>(rows(all)).size());
            pager.setCurrentItem(2);
            ListView handled = pageList(pager, 2, R.id.now_pullDownView);
            rows(handled, 10);
            tapMore(handled);
            rows(handled, 20);

            // After coming back both pages must be reloaded to 10 rows, and a more-tap on each
            // must then bring page 2. Twenty distinct rows show the page counter was reset rather
            // than left at page 3.
            leaveAndComeBack(mine);
            waitForReplies();
            assertEquals(10, rows(handled).size());
            tapMore(handled);
            rows(handled, 20);
            assertEquals(20, new HashSet<String>(rows(handled)).size());
            assertEquals(10, rows(all).size());
            tapMore(all);
            rows(all, 20);
            assertEquals(20, new HashSet<String>(rows(all)).size());
        } finally {
            server.store.table("emergencies").removeAll(emergencies);
        }
    }

    /**
     * Opens g5's account screen through the card's head, which sends the guide's idCard extra. It
     * then checks the QR screen, the points list, the complaint-history entry and logout. Logout
     * must clear guide_managerId to an empty string, finish the screen and start SplashActivity.
     */
    @Test
    public void g13_myAccountQrImpersonationHistoryPointsAndLogout() {
        GuideMainActivity main = signedIn("g5");
        tab(main, R.id.tab_mine_rl);
        TextView name = main.findViewById(R.id.mine_name);
        waitFor(() -> name.getText().toString().equals("赵磊"));
        main.findViewById(R.id.rl_mine_head).performClick();
        Intent toMine = started(main);
        assertOpens(MineMsgActivity.class, toMine);
        assertEquals("510181199005140025", toMine.getStringExtra("idCard"));
        MineMsgActivity msg = open(MineMsgActivity.class, toMine);
        TextView account = msg.findViewById(R.id.my_account);
        waitFor(() -> account.getText().toString().equals("daoyou05"));
        assertEquals("赵磊", ((TextView) msg.findViewById(R.id.my_name)).getText().toString());
        assertEquals("13881000005", ((TextView) msg.findViewById(R.id.my_phone)).getText().toString());
        assertEquals("都江堰青城国际旅行社", ((TextView) msg.findViewById(R.id.my_company)).getText().toString());
        assertEquals("2", ((TextView) msg.findViewById(R.id.textview_enforce)).getText().toString());

        msg.findViewById(R.id.my_code_ll).performClick();
        Intent toCode = started(msg);
        assertOpens(MyCodeActivity.class, toCode);
        assertEquals("510181199005140025", toCode.getStringExtra("idCard"));
        // The only check on MyCodeActivity is that its image view ends up with a drawable.
        assertNotNull(((ImageView) open(MyCodeActivity.class, toCode).findViewById(R.id.image_zxing)).getDrawable());

        msg.findViewById(R.id.my_enforce).performClick();
        Intent toPoints = started(msg);
        assertOpens(Activity_guideEnforce.class, toPoints);
        Activity points = open(Activity_guideEnforce.class, toPoints);
        // Each point record shows its reason and the number of points taken, and g5 has two such
        // rows.
        String rows = rows(((PullDownView) points.findViewById(R.id.now_pullDownView)).getListView(), 2);
        assertTrue(rows, rows.contains("擅自变更行程，增加购物点") && rows.contains("扣4分")
                && rows.contains("实际游客人数与行程单不符") && rows.contains("扣3分"));

        msg.findViewById(R.id.my_complained).performClick();
        assertOpens(Activity_guideComplained.class, started(msg));

        msg.findViewById(R.id.textview_exit).performClick();
        assertEquals("", SharedPreferencesUtil.getStringData("guide_managerId"));
        assertTrue(msg.isFinishing());
        assertOpens(SplashActivity.class, started(msg));
    }

    /**
     * Changes g5's password from the seeded 123456 and checks two things: the saved GuidePassword
     * is the sha256 of the new one, and logging in with the new password works. The password is
     * then set back because the store is shared with the other tests that log in as g5.
     */
    @Test
    public void g13_changeMyPasswordThenLogInWithIt() {
        ChangePassWordActivity change = openChangePassword();
        changePassword(change, "123456", "guide05pw", "guide05pw");
        waitFor(change::isFinishing);
        assertEquals(StringUtils.sha256("guide05pw"), SharedPreferencesUtil.getStringData("GuidePassword"));
        assertEquals("密码修改成功", toast());

        assertOpens(GuideMainActivity.class, logIn("daoyou05", "guide05pw"));
        // back to the seed's password for the other tests
        ChangePassWordActivity back = open(ChangePassWordActivity.class, new Intent().putExtra("type", 0));
        changePassword(back, "guide05pw", "123456", "123456");
        waitFor(back::isFinishing);
    }

    /**
     * Each attempt fixes the previous error and breaks only the next rule, so the toasts show the
     * checks fire in this order: empty old password, wrong old password, mismatched confirmation,
     * then a length outside 6 to 18. A three-letter password fails only the length rule, and the
     * screen stays open throughout.
     */
    @Test
    public void g13_changePasswordRefusesEmptyWrongMismatchedAndShort() {
        ChangePassWordActivity change = openChangePassword();
        changePassword(change, "", "abcdefg", "abcdefg");
        assertEquals("旧密码不能为空", toast());
        changePassword(change, "1234567", "abcdefg", "abcdefg");
        assertEquals("请检查原密码是否正确", toast());
        changePassword(change, "123456", "abcdefg", "abcdefh");
        assertEquals("请确认密码是否一致", toast());
        changePassword(change, "123456", "abc", "abc");
        assertEquals("密码长度为6-18位", toast());
        assertFalse(change.isFinishing());
    }

    /**
     * Reaches the change-password screen the way a guide would: g5 signed in, mine tab, head, then
     * my_password. The default of -1 in getIntExtra makes a missing type extra fail the check on
     * 0.
     */
    private static ChangePassWordActivity openChangePassword() {
        GuideMainActivity main = signedIn("g5");
        tab(main, R.id.tab_mine_rl);
        main.findViewById(R.id.rl_mine_head).performClick();
        MineMsgActivity msg = open(MineMsgActivity.class, started(main));
        msg.findViewById(R.id.my_password).performClick();
        Intent toChange = started(msg);
        assertOpens(ChangePassWordActivity.class, toChange);
        assertEquals(0, toChange.getIntExtra("type", -1));
        return open(ChangePassWordActivity.class, toChange);
    }
}
