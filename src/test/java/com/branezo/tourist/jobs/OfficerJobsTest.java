/*
 * Runs the officer side of the app end to end under Robolectric, one test per job, by tapping real
 * views, reading their text and following the intents each screen starts. Most tests enter through
 * officer(), which stores a login session in shared preferences and lets the splash screen open
 * the main screen. next() checks the class of each started activity before the test opens it.
 * Asynchronous loads are awaited on visible text, while settle() and page() make up for the layout
 * and scrolling that nothing drives here. The class runs on a screen 2400dp tall so list views lay
 * out more rows as children, which the tests reach through getChildAt.
 */
package com.branezo.tourist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.branezo.tourist.AppTestBase;
import com.branezo.tourist.Config;
import com.branezo.tourist.R;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.EnforceNewAddActivity;
import com.branezo.tourist.ui.LoginActivity;
import com.branezo.tourist.ui.PictureActivity;
import com.branezo.tourist.ui.SplashActivity;
import com.branezo.tourist.ui.company.CompanyRouteDetailActivity;
import com.branezo.tourist.ui.enforce.ActivityTeamGuideDetail;
import com.branezo.tourist.ui.enforce.CodeDetailsActivity;
import com.branezo.tourist.ui.enforce.ContractDetailsActivity;
import com.branezo.tourist.ui.enforce.EnforceMainActivity;
import com.branezo.tourist.ui.enforce.EnforceMsgActivity;
import com.branezo.tourist.ui.enforce.EnforceThreeActivity;
import com.branezo.tourist.ui.enforce.ExceptionActivity;
import com.branezo.tourist.ui.enforce.ScSearchActivity;
import com.branezo.tourist.ui.guide.PreviewActivity;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.view.PullToRefresh.PullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

/** Officer jobs E1-E9 (shared/JOBS.md), through the app's own screens against the backend stand-in. */
@org.robolectric.annotation.Config(qualifiers = "h2400dp")
public class OfficerJobsTest extends AppTestBase {

    /**
     * Takes the full login path instead of officer(): the officer link must pass a login kind to
     * the login screen, and a good login must land on the main screen, whose record list then
     * loads.
     */
    @Test
    public void e1_logInListMyRecordsAndOpenOne() {
        SplashActivity splash = open(SplashActivity.class, null);
        splash.findViewById(R.id.executor_tv).performClick();
        Intent toLogin = next(splash, LoginActivity.class);
        // Checks the login kind the officer link passes; officer() later stores 3 under the same
        // key for a resumed session.
        assertEquals(0, toLogin.getIntExtra("LoginType", -1));
        LoginActivity login = open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.login_name_ed)).setText("zhifa01");
        ((EditText) login.findViewById(R.id.login_password_ed)).setText("123456");
        login.findViewById(R.id.login_login).performClick();
        EnforceMainActivity main = open(EnforceMainActivity.class, next(login, EnforceMainActivity.class));

        // The count header's text signals that the first load has finished: twenty records for
        // this account.
        waitFor(() -> text(main, R.id.enforce_num).equals("执法记录20条"));
        ListView list = ((PullDownView) main.findViewById(R.id.enforce_refresh)).getListView();
        String rows = texts(list);
        // Rows are matched by content anywhere in the list's text, so the assertion does not
        // depend on the order the records come back in.
        assertTrue(rows, rows.contains("王建国") && rows.contains("导游未佩戴导游证，已责令改正")
                && rows.contains("查验行程单、导游证，符合规定") && rows.contains("川西文化四日游（入境）"));

        // getChildAt counts header views, so the first record sits at index getHeaderViewsCount();
        // with one pull-down header, that is child 1.
        View first = list.getChildAt(list.getHeaderViewsCount());
        // Keeps the route name shown on the row, to check that the details screen opened the same
        // team.
        String team = ((TextView) first.findViewById(R.id.enforce_item_way)).getText().toString();
        first.findViewById(R.id.ll).performClick();
        Intent toDetails = next(main, CodeDetailsActivity.class);
        // The list passes iShowzhifa as "1", and the details screen must then show its enforcement
        // button.
        assertEquals("1", toDetails.getStringExtra("iShowzhifa"));
        CodeDetailsActivity details = open(CodeDetailsActivity.class, toDetails);
        waitFor(() -> text(details, R.id.code_details_route_name).equals(team));
        assertEquals(View.VISIBLE, details.findViewById(R.id.code_details_zhifa).getVisibility());
    }

    /** E1's second page: a try that fails can be made again, and back on the list it starts from its first page. */
    @Test
    public void e1_moreRecordsAfterAFailedTryAndFromPageOneOnReturn() {
        // Built through a controller rather than open() so the test can later pause, stop, restart
        // and resume this screen itself; it reuses the intent of the screen officer() opened, and
        // the session stays in shared preferences.
        ActivityController<EnforceMainActivity> screen = Robolectric.buildActivity(EnforceMainActivity.class, officer("o1").getIntent()).setup();
        EnforceMainActivity main = screen.get();
        waitFor(() -> text(main, R.id.enforce_num).equals("执法记录20条"));
        // Waiting for the count text is not enough: any replies still pending must land before the
        // rows are counted.
        waitForReplies();
        ListView list = ((PullDownView) main.findViewById(R.id.enforce_refresh)).getListView();
        // A first page holds ten rows, half of the twenty records.
        assertEquals(10, rows(list).size());
        // getView on the last adapter position returns the footer of the headed list; holding this
        // same view lets the test click it and later read its label.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Inside offline() this load-more attempt fails, and the footer must fall back to its idle
        // label so that a second tap is possible.
        offline(() -> {
            footer.findViewById(R.id.pull_down_view_footer_content).performClick();
            waitForReplies();
        });
        assertEquals("加载更多", text(footer, R.id.pull_down_view_footer_text));
        footer.findViewById(R.id.pull_down_view_footer_content).performClick();
        // The retry appends the second page: ten plus ten rows.
        waitFor(() -> rows(list).size() == 20);
        // A set of the row texts keeps twenty entries only if no row repeats, so neither the
        // failed attempt nor the retry duplicated page one.
        assertEquals(20, new java.util.HashSet<String>(rows(list)).size());

        // a record opened and closed again: the list shows its first page, once
        screen.pause().stop();
        // Stopping and restarting stands for coming back from a record; after resume the list must
        // hold ten rows again, so the reload replaces the pages rather than appending to them.
        screen.restart().resume();
        waitForReplies();
        assertEquals(10, rows(list).size());
    }

    /** E2's other half, a team by its number, opens E3's screen: see e3. */
    @Test
    public void e2_searchGuideByKeyThenTheTeamHeLeads() {
        // The search screen starts on the team-number kind, as the first label shows, before any
        // kind is picked.
        ScSearchActivity search = search(officer("o1"));
        assertEquals("团号", text(search, R.id.tv_1));
        String kinds = chooseKind(search, 1);
        // The kinds come from the dict officer() waits for; besides licence number, they include
        // ID card and phone number.
        assertTrue(kinds, kinds.contains("身份证号") && kinds.contains("手机号码"));
        assertEquals("导游证号", text(search, R.id.tv_1));
        ((EditText) search.findViewById(R.id.enforce_rt_search)).setText("D-5101-008801");
        search.findViewById(R.id.tv_search).performClick();
        // A guide search opens the guide card with type 1, and passes the dict key and the typed
        // value as extras.
        Intent toGuide = next(search, ActivityTeamGuideDetail.class);
        assertEquals(1, toGuide.getIntExtra("type", 0));
        assertEquals("guideNo", toGuide.getStringExtra("key"));
        assertEquals("D-5101-008801", toGuide.getStringExtra("value"));

        ActivityTeamGuideDetail guide = open(ActivityTeamGuideDetail.class, toGuide);
        waitFor(() -> text(guide, R.id.mine_name).equals("张伟"));
        assertEquals("510181199001100021", text(guide, R.id.mine_ID));
        // The card's header button offers the guide's team; it opens team details on the pager's
        // second page, index 1.
        assertEquals("查看团队", text(guide, R.id.header_guide));
        guide.findViewById(R.id.header_guide).performClick();
        Intent toTeam = next(guide, CodeDetailsActivity.class);
        assertEquals(1, toTeam.getIntExtra("index", 0));
        CodeDetailsActivity details = open(CodeDetailsActivity.class, toTeam);
        assertEquals(1, ((ViewPager) details.findViewById(R.id.code_details_viewPager)).getCurrentItem());
        // The team page's trip number must equal the itemId the card passed, which links the guide
        // to the team it leads.
        waitFor(() -> text(details, R.id.trip_num_value).equals(toTeam.getStringExtra("itemId")));
    }

    @Test
    public void e2e3_searchTeamByNumberThenInspectRouteTeamTouristsRecordsContracts() {
        // A team-number search goes straight to details; its extras mark an internal team with
        // status "1" and state 1, and the enforcement button is shown.
        ScSearchActivity search = search(officer("o1"));
        ((EditText) search.findViewById(R.id.enforce_rt_search)).setText("DJY251001");
        search.findViewById(R.id.tv_search).performClick();
        Intent toTeam = next(search, CodeDetailsActivity.class);
        assertEquals("1001", toTeam.getStringExtra("itemId"));
        assertEquals("internal", toTeam.getStringExtra("type"));
        assertEquals("1", toTeam.getStringExtra("status"));
        assertEquals(1, toTeam.getIntExtra("state", 0));
        CodeDetailsActivity details = open(CodeDetailsActivity.class, toTeam);
        assertEquals(View.VISIBLE, details.findViewById(R.id.code_details_zhifa).getVisibility());
        ViewPager pager = details.findViewById(R.id.code_details_viewPager);

        // The route page loads first; its name, its count of three days and two of its stops are
        // checked before any tab is switched.
        waitFor(() -> text(details, R.id.code_details_route_name).equals("都江堰-青城山三日游"));
        assertEquals("共3天", text(details, R.id.code_details_route_day));
        String route = texts(details.findViewById(R.id.code_details_route_listView));
        assertTrue(route, route.contains("青城山") && route.contains("李冰文化展览馆"));

        // Each tab tap scrolls the pager; settle() lets the scroll finish, and page() then finds
        // the child now at the current offset.
        details.findViewById(R.id.code_details_team).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1001", text(details, R.id.trip_num_value));
        String team = texts(page(pager));
        // The team tab is checked only for three values seeded for this team.
        assertTrue(team, team.contains("张伟") && team.contains("川A19519") && team.contains("C6398"));

        details.findViewById(R.id.code_details_tourist).performClick();
        settle();
        String tourists = texts(page(pager));
        // The tourist tab's total reads eight tourists.
        assertTrue(tourists, tourists.contains("共计8名游客") && tourists.contains("吴涛") && tourists.contains("13700006452"));

        details.findViewById(R.id.code_details_enforce).performClick();
        settle();
        String records = texts(page(pager));
        // The records tab prefixes each result with its kind in brackets, as in the normal-check
        // record matched here.
        assertTrue(records, records.contains("执法记录") && records.contains("【正常】查验行程单、导游证，符合规定")
                && records.contains("导游强制游客购物") && records.contains("酒店房间与合同约定不符"));

        details.findViewById(R.id.code_details_contract).performClick();
        settle();
        // The contract tab holds its own pull-down list, and rows are read from that list rather
        // than from the pager page.
        ListView contracts = ((PullDownView) page(pager).findViewById(R.id.contract_refresh)).getListView();
        String rows = texts(contracts);
        assertTrue(rows, rows.contains("合同编号：HT100101") && rows.contains("合同编号：HT100102"));
        // The first contract row after the header opens contract details with id c1001-1, the
        // first of team 1001's two contracts.
        contracts.getChildAt(contracts.getHeaderViewsCount()).findViewById(R.id.contract_item_ll).performClick();
        Intent toContract = next(details, ContractDetailsActivity.class);
        assertEquals("c1001-1", toContract.getStringExtra("id"));
        ContractDetailsActivity contract = open(ContractDetailsActivity.class, toContract);
        // Contract details fill a layout asynchronously, so the contract number is awaited before
        // the amount of 1580 is checked.
        waitFor(() -> texts(contract.findViewById(R.id.contract_details_ll)).contains("合同编号：HT100101"));
        assertTrue(texts(contract.findViewById(R.id.contract_details_ll)).contains("合同金额：1580"));
    }

    @Test
    public void e4_addTeamOnTheSpotAndRecordPassOrException() {
        // o2 starts at six records; the two added here, one passed and one with an exception,
        // bring it to eight further down.
        EnforceMainActivity main = officer("o2");
        waitFor(() -> text(main, R.id.enforce_num).equals("执法记录6条"));
        // The location is set before either add screen opens, and the exception form later shows
        // it as its address.
        gpsAt(103.62, 30.99);

        main.findViewById(R.id.enforce_zhifa).performClick();
        Intent toAdd = next(main, EnforceNewAddActivity.class);
        EnforceNewAddActivity pass = open(EnforceNewAddActivity.class, toAdd);
        fillTeam(pass, "E4-PASS-01", "都江堰夜游一日游", "1");
        // Confirming saves the team as passed; the screen finishes and the toast reports that the
        // check passed.
        pass.findViewById(R.id.ac_enforce_newadd_tv_sure).performClick();
        waitFor(pass::isFinishing);
        assertEquals("检查通过", ShadowToast.getTextOfLatestToast());

        // The same intent opens a fresh add screen for the second team.
        EnforceNewAddActivity fault = open(EnforceNewAddActivity.class, toAdd);
        fillTeam(fault, "E4-FAULT-01", "青城山夜游一日游", "1");
        // The report button opens the exception form with skipType NewAddEnforce and the new
        // team's tourId, which must not be empty.
        fault.findViewById(R.id.ac_enforce_newadd_tv_tianbao).performClick();
        Intent toException = next(fault, ExceptionActivity.class);
        assertEquals("NewAddEnforce", toException.getStringExtra("skipType"));
        assertTrue(toException.getStringExtra("tourId").length() > 0);
        ExceptionActivity exception = open(ExceptionActivity.class, toException);
        // The address is formatted with five decimals: longitude 103.62 becomes 103.62000 and
        // latitude 30.99 becomes 30.99000.
        waitFor(() -> text(exception, R.id.exception_address).equals("东经103.62000,北纬30.99000"));
        ((EditText) exception.findViewById(R.id.exception_remark)).setText("游客人数与行程单不符");
        GuideTestBase.pickPhotos(exception, R.id.exception_gridView, GuideTestBase.photo("x1.png"), GuideTestBase.photo("x2.png"));
        // Two picked photos give three grid cells, one more than the photos.
        assertEquals(3, ((GridView) exception.findViewById(R.id.exception_gridView)).getAdapter().getCount());
        exception.findViewById(R.id.exception_submit).performClick();
        waitFor(exception::isFinishing);
        assertEquals("异常已记录", ShadowToast.getTextOfLatestToast());
        // The form ends with RESULT_OK, which Robolectric does not pass back by itself, so it is
        // handed to the add screen by hand; that screen must then finish too.
        assertEquals(Activity.RESULT_OK, shadowOf(exception).getResultCode());
        shadowOf(fault).receiveResult(toException, Activity.RESULT_OK, null);
        assertTrue(fault.isFinishing());

        EnforceMainActivity again = officer("o2");
        waitFor(() -> text(again, R.id.enforce_num).equals("执法记录8条"));
        ListView list = ((PullDownView) again.findViewById(R.id.enforce_refresh)).getListView();
        String rows = texts(list);
        assertTrue(rows, rows.contains("都江堰夜游一日游") && rows.contains("检查通过")
                && rows.contains("青城山夜游一日游") && rows.contains("游客人数与行程单不符")
                && rows.contains("东经103.62000,北纬30.99000"));
        // the exception's two photos were uploaded and are shown with its record; a tap opens that photo
        View record = null;
        // Scans the laid-out rows and keeps the last one whose text holds the exception remark.
        for (int i = 0; i < list.getChildCount(); i++) {
            record = texts(list.getChildAt(i)).contains("游客人数与行程单不符") ? list.getChildAt(i) : record;
        }
        GridView photos = record.findViewById(R.id.enforce_item_myGridView);
        assertEquals(View.VISIBLE, photos.getVisibility());
        // Both uploaded photos appear in the record's own grid.
        assertEquals(2, photos.getAdapter().getCount());
        // Tapping the second photo, at position 1, opens the picture viewer at that position with
        // both URLs.
        photos.performItemClick(null, 1, 1);
        Intent toPicture = next(again, PictureActivity.class);
        assertEquals(1, toPicture.getIntExtra("position", -1));
        java.util.List<String> urls = toPicture.getStringArrayListExtra("imgList");
        assertEquals(2, urls.size());
        // With a base ending in /tdgl/, each URL must start with the same prefix ending in
        // /files/, and the two photos must have different URLs.
        assertTrue(urls.toString(), urls.get(0).startsWith(Config.BASEURL.replace("/tdgl/", "/files/")) && !urls.get(0).equals(urls.get(1)));
        open(PictureActivity.class, toPicture);
        // and in the team's records tab
        record.findViewById(R.id.ll).performClick();
        // Opening the record leads to its team, whose records tab must show the same remark with
        // the same two photos.
        CodeDetailsActivity details = open(CodeDetailsActivity.class, next(again, CodeDetailsActivity.class));
        details.findViewById(R.id.code_details_enforce).performClick();
        settle();
        View tab = page(details.findViewById(R.id.code_details_viewPager));
        waitFor(() -> texts(tab).contains("游客人数与行程单不符"));
        assertEquals(2, ((GridView) tab.findViewById(R.id.team_myGridView)).getAdapter().getCount());
        // the team's guide, added with it, is no guide the backend knows: his card says so and closes
        details.findViewById(R.id.code_details_team).performClick();
        settle();
        ViewGroup guides = page(details.findViewById(R.id.code_details_viewPager)).findViewById(R.id.layout_guide);
        waitFor(() -> texts(guides).contains("黄晓"));
        // The added guide is the last child of the guide layout; the backend has no such licence,
        // so his card closes with a toast saying so.
        guides.getChildAt(guides.getChildCount() - 1).performClick();
        ActivityTeamGuideDetail guide = open(ActivityTeamGuideDetail.class, next(details, ActivityTeamGuideDetail.class));
        waitFor(guide::isFinishing);
        assertEquals("没有这个导游", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void e5_photoSignInOnPatrol() throws Exception {
        EnforceMainActivity main = officer("o3");
        main.findViewById(R.id.enforce_tab_sign_rl).performClick();
        waitFor(() -> main.findViewById(R.id.sign_multi_stateView) != null);
        // no camera under Robolectric: the fragment says so; PreviewActivity gets the shot as the fragment would pass it
        assertTrue(texts(main.findViewById(R.id.sign_multi_stateView)).contains("未检测到相机"));
        // The preview opens directly with the extras that toPreview builds, so the sign-in runs
        // without a camera.
        PreviewActivity preview = open(PreviewActivity.class, toPreview(main, photo()));
        // The location is set after the preview opens but before submitting, so it is present when
        // the sign-in is sent.
        gpsAt(103.6452, 30.9981);
        preview.findViewById(R.id.preview_submit).performClick();
        waitFor(preview::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

        EnforceMainActivity again = officer("o3");
        again.findViewById(R.id.enforce_tab_msg_rl).performClick();
        waitFor(() -> again.findViewById(R.id.enforce_msg_viewPage) != null);
        ViewPager pager = again.findViewById(R.id.enforce_msg_viewPage);
        // Sign-ins sit on the first message page; the reopened main screen loads them again and
        // counts one.
        waitFor(() -> texts(page(pager)).contains("签到记录:1条"));
        String signs = texts(page(pager));
        // The same location appears twice: raw on two lines as 103.6452 and 30.9981, and formatted
        // with five decimals as 103.64520 and 30.99810.
        assertTrue(signs, signs.contains("周涛") && signs.contains("103.6452\n30.9981") && signs.contains("东经103.64520,北纬30.99810"));
    }

    @Test
    public void e6_messagesSignInsWarningsComplaintsReports() {
        // Each message kind is one tab of a single pager; after every tab tap, the page's count
        // label is awaited before its text is read.
        EnforceMainActivity main = officer("o1");
        main.findViewById(R.id.enforce_tab_msg_rl).performClick();
        waitFor(() -> main.findViewById(R.id.enforce_msg_viewPage) != null);
        ViewPager pager = main.findViewById(R.id.enforce_msg_viewPage);
        waitFor(() -> texts(page(pager)).contains("签到记录:6条"));
        String signs = texts(page(pager));
        assertTrue(signs, signs.contains("都江堰茶叶特产购物中心") && signs.contains("大熊猫基地停车场") && signs.contains("王建国"));

        main.findViewById(R.id.enforce_msg_warn).performClick();
        waitFor(() -> texts(page(pager)).contains("告警记录:"));
        String warnings = texts(page(pager));
        assertTrue(warnings, warnings.contains("都江堰灌县古城客栈") && warnings.contains("都江堰深度五日游"));

        main.findViewById(R.id.enforce_msg_complaint).performClick();
        waitFor(() -> texts(page(pager)).contains("投诉记录:"));
        String complaints = texts(page(pager));
        assertTrue(complaints, complaints.contains("导游强制游客购物") && complaints.contains("导游服务态度差"));

        main.findViewById(R.id.enforce_msg_police).performClick();
        waitFor(() -> texts(page(pager)).contains("导游举报记录:"));
        String reports = texts(page(pager));
        assertTrue(reports, reports.contains("发现有人冒充本团导游接待游客") && reports.contains("DJY251012"));
    }

    @Test
    public void e7_myCounters() {
        // The profile tab's counters for o1 are exact, except the warn count, which is checked
        // only as a lower bound.
        EnforceMainActivity main = officer("o1");
        main.findViewById(R.id.enforce_tab_mine_rl).performClick();
        // The tab's views exist only after its fragment is added, so the check tests for null
        // first.
        waitFor(() -> main.findViewById(R.id.enforce_mine_name) != null && text(main, R.id.enforce_mine_name).equals("王建国"));
        assertEquals("性别:男", text(main, R.id.enforce_mine_sex));
        assertEquals("都江堰市文化体育和旅游局执法大队", text(main, R.id.enforce_mine_company));
        assertEquals("12", text(main, R.id.enforce_mine_team_num));
        assertEquals("5", text(main, R.id.enforce_mine_complaint_num));
        // guides' sign-ins in other tests may add warned teams to the seed's five
        assertTrue(Integer.parseInt(text(main, R.id.enforce_mine_warn_num)) >= 5);
        assertEquals("51018100101", text(main, R.id.enforce_mine_number));
        assertEquals("510181198003150011", text(main, R.id.enforce_mine_ID));
        assertEquals("13880010001", text(main, R.id.enforce_mine_phone));
    }

    @Test
    public void e8_teamsIEnforcedNowAndPastOpenOne() {
        // The team counter opens the three-tab screen on tab 0, the current teams.
        EnforceMainActivity main = officer("o1");
        main.findViewById(R.id.enforce_tab_mine_rl).performClick();
        waitFor(() -> main.findViewById(R.id.enforce_mine_team_num_ll) != null);
        main.findViewById(R.id.enforce_mine_team_num_ll).performClick();
        Intent toThree = next(main, EnforceThreeActivity.class);
        assertEquals(0, toThree.getIntExtra("which", -1));
        EnforceThreeActivity three = open(EnforceThreeActivity.class, toThree);
        assertEquals("执法团队数", text(three, R.id.header_title));
        ViewPager pager = three.findViewById(R.id.three_viewPage);
        waitFor(() -> texts(page(pager)).contains("青城山问道两日游"));
        String now = texts(page(pager));
        // Presence and absence are both checked, so a team listed under both current and past
        // would fail.
        assertTrue(now, now.contains("都江堰深度五日游") && !now.contains("都江堰深度四日游"));

        three.findViewById(R.id.three_already_tours).performClick();
        waitFor(() -> texts(page(pager)).contains("都江堰深度四日游"));
        String past = texts(page(pager));
        assertTrue(past, past.contains("青城山问道三日游") && !past.contains("都江堰深度五日游"));
        // The list is read from the past page after the switch, and its first row after the
        // headers is clicked.
        ListView list = ((PullDownView) page(pager).findViewById(R.id.now_pullDownView)).getListView();
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        Intent toRoute = next(three, CompanyRouteDetailActivity.class);
        // A past team opens route details with state 2 and source 1, and the screen labels it a
        // past departure.
        assertEquals(2, toRoute.getIntExtra("state", -1));
        assertEquals(1, toRoute.getIntExtra("source", 0));
        CompanyRouteDetailActivity route = open(CompanyRouteDetailActivity.class, toRoute);
        waitFor(() -> text(route, R.id.details_name).length() > 0);
        // The route name must be one listed on the past page, and the day count must read as a
        // whole number of days.
        assertTrue(past.contains(text(route, R.id.details_name)));
        assertEquals("历史出团", text(route, R.id.details_team_state));
        assertTrue(text(route, R.id.details_day).matches("共\\d+天"));
    }

    /** The profile's QR, password and logout links are K7, K4 and K5 (CommonJobsTest); here the way there and what it shows. */
    @Test
    public void e9_myProfileFromMyCard() {
        // The card at the top of the profile tab opens the personal info screen; its account,
        // phone and organisation are checked once the name has loaded.
        EnforceMainActivity main = officer("o1");
        main.findViewById(R.id.enforce_tab_mine_rl).performClick();
        waitFor(() -> main.findViewById(R.id.fg_top_ll) != null);
        main.findViewById(R.id.fg_top_ll).performClick();
        EnforceMsgActivity me = open(EnforceMsgActivity.class, next(main, EnforceMsgActivity.class));
        assertEquals("个人信息", text(me, R.id.header_title));
        waitFor(() -> text(me, R.id.enforce_name).equals("王建国"));
        assertEquals("zhifa01", text(me, R.id.enforce_account));
        assertEquals("13880010001", text(me, R.id.enforce_phone));
        assertEquals("都江堰市文化体育和旅游局执法大队", text(me, R.id.enforce_organization));
    }

    @Test
    public void errors_emptyFieldsAreRefused() {
        // The add screen refuses an empty team number at once; the search screen likewise refuses
        // an empty keyword.
        EnforceMainActivity main = officer("o2");
        main.findViewById(R.id.enforce_zhifa).performClick();
        EnforceNewAddActivity add = open(EnforceNewAddActivity.class, next(main, EnforceNewAddActivity.class));
        add.findViewById(R.id.ac_enforce_newadd_tv_sure).performClick();
        assertEquals("团号不能为空", ShadowToast.getTextOfLatestToast());

        ScSearchActivity search = search(main);
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入关键字！！！", ShadowToast.getTextOfLatestToast());

        // an exception on a team found by number; the GPS gets no fix, so the place is left to the officer
        ((EditText) search.findViewById(R.id.enforce_rt_search)).setText("DJY251005");
        // A team reached by number, whose details screen opens the exception form straight from
        // the enforcement button.
        search.findViewById(R.id.tv_search).performClick();
        CodeDetailsActivity details = open(CodeDetailsActivity.class, next(search, CodeDetailsActivity.class));
        details.findViewById(R.id.code_details_zhifa).performClick();
        ExceptionActivity exception = open(ExceptionActivity.class, next(details, ExceptionActivity.class));
        // The form checks the remark first and then the place, so filling the remark moves the
        // refusal on to the empty place.
        exception.findViewById(R.id.exception_submit).performClick();
        assertEquals("异常情况不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) exception.findViewById(R.id.exception_remark)).setText("导游未佩戴导游证");
        exception.findViewById(R.id.exception_submit).performClick();
        assertEquals("执法地点不能为空", ShadowToast.getTextOfLatestToast());
        // After 21 seconds of main-looper time the address field is still empty, and its hint asks
        // for the place to be typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals("请输入执法地点", ((EditText) exception.findViewById(R.id.exception_address)).getHint().toString());
    }

    @Test
    public void errors_backendRefusalsAreShown() {
        // The backend answers each search here, but with no match, and each refusal is awaited as
        // a toast.
        EnforceMainActivity main = officer("o2");
        ScSearchActivity search = search(main);
        ((EditText) search.findViewById(R.id.enforce_rt_search)).setText("DJY000000");
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> "未查询到该团号".equals(ShadowToast.getTextOfLatestToast()));

        // Switches to the guide licence kind before an unknown licence is searched.
        chooseKind(search, 1);
        ((EditText) search.findViewById(R.id.enforce_rt_search)).setText("D-0000-000000");
        search.findViewById(R.id.tv_search).performClick();
        waitFor(() -> "未查询到该导游".equals(ShadowToast.getTextOfLatestToast()));

        // a licensed guide with no team on the road
        ((EditText) search.findViewById(R.id.enforce_rt_search)).setText("D-5101-008806");
        search.findViewById(R.id.tv_search).performClick();
        ActivityTeamGuideDetail guide = open(ActivityTeamGuideDetail.class, next(search, ActivityTeamGuideDetail.class));
        waitFor(() -> text(guide, R.id.mine_name).equals("孙悦"));
        guide.findViewById(R.id.header_guide).performClick();
        // The guide exists but leads no running team, so the card's team button only shows a
        // toast.
        waitFor(() -> "没有行程中的团队".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.enforce_zhifa).performClick();
        EnforceNewAddActivity add = open(EnforceNewAddActivity.class, next(main, EnforceNewAddActivity.class));
        // With days set to 0 the save is refused; the screen stays open and its progress dialog is
        // dismissed, so the officer can correct the form.
        fillTeam(add, "E4-REFUSED-01", "都江堰一日游", "0");
        add.findViewById(R.id.ac_enforce_newadd_tv_sure).performClick();
        waitFor(() -> "保存信息出错！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!add.isFinishing() && !add.progressDialog.isShowing());
    }

    @Test
    public void errors_backendUnreachable() throws Exception {
        // The screens tested against the dead backend are opened while it still answers: the
        // search, the team's contract list and an exception form.
        EnforceMainActivity main = officer("o3");
        ScSearchActivity search = search(main);
        ((EditText) search.findViewById(R.id.enforce_rt_search)).setText("DJY251003");
        search.findViewById(R.id.tv_search).performClick();
        Intent toDetails = next(search, CodeDetailsActivity.class);
        // the team's contracts, and an exception form for it, opened while the backend answers
        CodeDetailsActivity team = open(CodeDetailsActivity.class, toDetails);
        team.findViewById(R.id.code_details_contract).performClick();
        settle();
        ListView contracts = ((PullDownView) page(team.findViewById(R.id.code_details_viewPager)).findViewById(R.id.contract_refresh)).getListView();
        waitFor(() -> texts(contracts).contains("合同编号"));
        team.findViewById(R.id.code_details_zhifa).performClick();
        ExceptionActivity exception = open(ExceptionActivity.class, next(team, ExceptionActivity.class));

        // the app's backend addresses now lead nowhere
        String base = Config.BASEURL, root = WebService.webHttpRoot, searchUrl = Constant.NEWTOURSEARCH;
        // closedPort() gives a local port with no listener, so requests to this address find
        // nothing to connect to.
        String dead = "http://127.0.0.1:" + closedPort() + "/tdgl/";
        // Three static fields hold backend addresses, and each is switched, including the search
        // URL already built from the old root.
        Config.BASEURL = dead;
        WebService.webHttpRoot = dead;
        Constant.NEWTOURSEARCH = dead + "rest/law?method=tour.detail";
        try {
            search.findViewById(R.id.tv_search).performClick();
            waitFor(() -> "团号搜索错误！".equals(ShadowToast.getTextOfLatestToast()));

            // Opening the same team again fails its first request, and the details screen closes
            // with a request error toast.
            CodeDetailsActivity details = open(CodeDetailsActivity.class, toDetails);
            waitFor(details::isFinishing);
            assertEquals("请求错误！", ShadowToast.getTextOfLatestToast());

            PreviewActivity preview = open(PreviewActivity.class, toPreview(main, photo()));
            preview.findViewById(R.id.preview_submit).performClick();
            waitFor(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
            // A failed sign-in leaves the preview open with its submit button enabled, so it can
            // be tried again.
            assertTrue(preview.findViewById(R.id.preview_submit).isEnabled() && !preview.isFinishing());

            // Position 0 of the headed list is the pull-down header; its label shows refreshing
            // during the pull and returns to the pull-down label once the failed reply is handled.
            View header = contracts.getAdapter().getView(0, null, contracts);
            pullDown(contracts);
            assertEquals("正在刷新...", text(header, R.id.pull_down_view_header_text));
            waitForReplies();
            assertEquals("下拉刷新", text(header, R.id.pull_down_view_header_text));

            // the photos can't be uploaded: the exception is not sent without them
            ((EditText) exception.findViewById(R.id.exception_remark)).setText("导游未随团");
            ((EditText) exception.findViewById(R.id.exception_address)).setText("青城山前山门");
            GuideTestBase.pickPhotos(exception, R.id.exception_gridView, GuideTestBase.photo("x3.png"));
            exception.findViewById(R.id.exception_submit).performClick();
            waitFor(() -> "照片上传失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
            // The form stays open with its dialog dismissed, and the exception is not sent.
            assertTrue(!exception.isFinishing() && !exception.progressDialog.isShowing());
        } finally {
            // Restored in finally, so later tests in the same JVM get the real addresses even if
            // an assertion above fails.
            Config.BASEURL = base;
            WebService.webHttpRoot = root;
            Constant.NEWTOURSEARCH = searchUrl;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** EnforceMainActivity as the splash resumes a session saved the way LoginActivity saves it. */
    private static EnforceMainActivity officer(String managerId) {
        // The splash opens first, the session is written next, and only then is the officer link
        // tapped; the main screen follows directly, with no login screen in between.
        SplashActivity splash = open(SplashActivity.class, null);
        SharedPreferencesUtil.setParameter("police_managerId", managerId);
        SharedPreferencesUtil.setParameter("PolicePassword", "123456");
        // A manager id, a password and LoginType 3 make up the saved form of an officer session.
        SharedPreferencesUtil.setParameter("LoginType", 3);
        splash.findViewById(R.id.executor_tv).performClick();
        EnforceMainActivity main = open(EnforceMainActivity.class, next(splash, EnforceMainActivity.class));
        // the splash keeps the search kinds (dict) for ScSearchActivity
        waitFor(() -> SharedPreferencesUtil.getStringData(Constant.ENFORCELISTSTR).length() > 0);
        return main;
    }

    /**
     * The search link on the main screen starts the search screen, which is returned already
     * opened.
     */
    private static ScSearchActivity search(EnforceMainActivity main) {
        main.findViewById(R.id.enforce_main_searchz_tv).performClick();
        return open(ScSearchActivity.class, next(main, ScSearchActivity.class));
    }

    /** A team the backend does not know yet, led by a guide it does not know (so no seeded guide gains a team). */
    private static void fillTeam(Activity add, String number, String line, String days) {
        ((EditText) add.findViewById(R.id.et_tuan)).setText(number);
        ((EditText) add.findViewById(R.id.et_xianlu)).setText(line);
        ((EditText) add.findViewById(R.id.et_day)).setText(days);
        ((EditText) add.findViewById(R.id.et_people)).setText("12");
        ((EditText) add.findViewById(R.id.et_lxs)).setText("成都青年旅行社");
        ((EditText) add.findViewById(R.id.et_daoyou)).setText("黄晓");
        ((EditText) add.findViewById(R.id.et_daoid)).setText("D-5101-009901");
    }

    /** The device's GPS knows where it is. */
    private static void gpsAt(double longitude, double latitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions and enables the GPS provider before the location is
        // simulated, so that neither a permission check nor a disabled provider turns requests
        // away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Takes longitude first, unlike the usual latitude-first order, and stamps the location
        // with the current time.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(longitude);
        here.setLatitude(latitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    /** The photo FragmentEnforceSign would have taken: a small JPEG file. */
    private static File photo() throws Exception {
        // Uses a fixed name in the app's cache dir, so each call overwrites the same file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "patrol.jpg");
        // An 8 by 8 bitmap compressed as JPEG at quality 90 gives a small valid image;
        // try-with-resources closes the stream before the file is returned.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** PreviewActivity with the extras FragmentEnforceSign gives it after a shot (an officer's patrol: no team, no stop). */
    private static Intent toPreview(Activity from, File photo) {
        // The shot travels by absolute path in the image extra.
        return new Intent(from, PreviewActivity.class).putExtra("itemId", "").putExtra("type", "")
                .putExtra("tripId", "").putExtra("image", photo.getAbsolutePath());
    }

    /**
     * Binding port 0 lets the OS pick a free port; try-with-resources closes the socket before the
     * number is returned, so nothing listens there.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Opens the search kinds (from the dict the splash kept) and picks one; returns the kinds listed. */
    private static String chooseKind(ScSearchActivity search, int row) {
        // The kinds appear in a popup window, and the list is that window's content view, found as
        // the latest popup.
        search.findViewById(R.id.ll_toptop).performClick();
        ListView kinds = (ListView) shadowOf(search.getApplication()).getLatestPopupWindow().getContentView();
        // Settling lets the popup list lay out its rows before their text is read and one is
        // clicked.
        settle();
        String listed = texts(kinds);
        // row indexes the list's laid-out children, so row 1 is the second kind listed.
        kinds.getChildAt(row).findViewById(R.id.ll_top).performClick();
        return listed;
    }

    /** Waits for the next activity the given one starts and checks its class. */
    private static Intent next(Activity from, Class<?> expected) {
        // next(from) yields the intent that from started, and assertOpens checks that it targets
        // the expected class.
        Intent to = next(from);
        assertOpens(expected, to);
        return to;
    }

    /** Lets page scrolls and animations finish. */
    private static void settle() {
        // Advances the main looper two seconds so that queued scroll and animation steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The page a ViewPager shows (once scrolled to its current item; nothing draws here to run the scroll). */
    private static View page(ViewPager pager) {
        // Pages lie side by side, each one pager width wide, so the shown page's left edge is
        // currentItem times width: in a 1080-pixel pager, item 2 starts at 2160.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // Fails when no child sits at that offset, for example when that page was never created.
        throw new AssertionError("no page shown");
    }
}
