/*
 * Tests of the company side of the app under Robolectric, driven the way a user would drive it:
 * log-in and map location, route lists, messages, evaluations, the company card, the account
 * screen, and their error paths. Each test first gets a company session, either by going through
 * LoginActivity or by writing the same preferences directly through signIn. It then opens each
 * screen with the intent the previous screen sent, waits for the asynchronous replies, and asserts
 * on shown text, list rows and which child a ViewAnimator displays. The SharedPreferences values
 * and the MyApplication fields are the state shared between screens, so the session must exist
 * before any company screen is opened. The private helpers at the end wrap gestures such as
 * typing, tapping, searching and paging.
 */
package com.branezo.tourist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branezo.tourist.AppTestBase;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.LoginActivity;
import com.branezo.tourist.ui.SplashActivity;
import com.branezo.tourist.ui.company.Activity_CompanyLocation;
import com.branezo.tourist.ui.company.CompanyChangePassWordActivity;
import com.branezo.tourist.ui.company.CompanyMainActivity;
import com.branezo.tourist.ui.company.CompanyMsgActivity;
import com.branezo.tourist.ui.company.CompanyReceiveActivity;
import com.branezo.tourist.ui.company.CompanyRouteDetailActivity;
import com.branezo.tourist.ui.company.EvaluateActivity;
import com.branezo.tourist.ui.company.TouristEvaluateActivity;
import com.branezo.tourist.ui.company.fragment.FragmentEvaluate;
import com.branezo.tourist.ui.company.fragment.FragmentMine;
import com.branezo.tourist.ui.company.fragment.FragmentMsg;
import com.branezo.tourist.ui.company.fragment.FragmentRoute;
import com.branezo.tourist.ui.company.fragment.route.FragmentAlready;
import com.branezo.tourist.ui.company.fragment.route.FragmentNow;
import com.branezo.tourist.ui.company.fragment.route.FragmentWill;
import com.branezo.tourist.ui.guide.ChangePassWordActivity;
import com.branezo.tourist.ui.guide.MyCodeActivity;
import com.branezo.tourist.ui.guide.TeamDetailsActivity;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.StringUtils;
import com.branezo.tourist.view.PullToRefresh.PullDownView;
import com.fenvalio.android.maps.GeoPoint;
import com.fenvalio.android.maps.MapView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/**
 * Company jobs C1-C7 (issue 19): the company side as LoginActivity (LoginType 1) reaches it, against the backend
 * stand-in. Accounts: lvxing01 (travel, read only), jingqu02 (scenery, location changed), jiudian02 (hotel,
 * password changed).
 */
public class CompanyJobsTest extends AppTestBase {

    // C1: log in as a scenery company, pick a point on the map, confirm it, and read it back in the account screen
    @Test
    public void c1_confirmCompanyLocationOnTheMap() {
        // The spinner's second popup item selects the scenery type. The test checks both the
        // spinner label and, after log-in, the company_type preference that the log-in saves.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", 1));
        chooseCompanyType(login, R.id.spiner_pop_window_two);
        assertEquals("景区", text(login, R.id.text_spiner));
        // logIn returns the intent the log-in started. For this account that intent leads to the
        // location screen, not straight to the main screen.
        Intent next = logIn(login, "jingqu02", "123456");
        assertEquals(Activity_CompanyLocation.class.getName(), next.getComponent().getClassName());
        assertEquals("scenery", SharedPreferencesUtil.getStringData("company_type"));

        final Activity_CompanyLocation location = open(Activity_CompanyLocation.class, next);
        // The location fields are filled after the screen opens, so the test waits before
        // comparing. The point field is asserted in N…,S… form, while the descriptive text is only
        // required to contain the N…,E… form.
        waitFor(() -> text(location, R.id.current_location_point).length() > 0);
        assertEquals("N30.907600,S103.570100", text(location, R.id.current_location_point));
        waitFor(() -> text(location, R.id.current_location_text).contains("N30.907600,E103.570100"));

        MapView map = (MapView) location.findViewById(R.id.mapview);
        waitFor(() -> map.getWidth() > 0);
        // Pick a pixel 40 to the right of and 30 above the map centre. It is converted through the
        // map's own projection before the tap, so the expected coordinates come from the same
        // mapping the screen uses.
        int x = map.getWidth() / 2 + 40;
        int y = map.getHeight() / 2 - 30;
        GeoPoint picked = map.getProjection().fromPixels(x, y);
        tap(map, x, y);
        // E6 values are integer millionths of a degree, so dividing by 1e6 gives degrees. For
        // example, 30907600 becomes 30.9076.
        double lat = picked.getLatitudeE6() / 1e6;
        double lon = picked.getLongitudeE6() / 1e6;
        // Moving up raises latitude and moving right raises longitude, so both values must exceed
        // the starting point 30.9076, 103.5701.
        assertTrue(lat > 30.9076 && lon > 103.5701);
        // Locale.US keeps the decimal point a dot whatever the default locale is. %.6f pads to six
        // decimals, the same form the screen shows.
        assertEquals(String.format(Locale.US, "N%.6f,S%.6f", lat, lon), text(location, R.id.current_location_point));

        location.findViewById(R.id.sure_mylocation).performClick();
        Intent main = next(location);
        assertEquals(CompanyMainActivity.class.getName(), main.getComponent().getClassName());
        // Confirming a location opens the main screen and also finishes the location screen.
        assertTrue(location.isFinishing());

        CompanyMsgActivity account = openAccount(open(CompanyMainActivity.class, main));
        waitFor(() -> text(account, R.id.company_mine_location).length() > 0);
        // Plain concatenation uses Double.toString, which drops the padding. So the account screen
        // is expected to show, for example, 30.9081 rather than 30.908100.
        assertEquals("N" + lat + ",S" + lon, text(account, R.id.company_mine_location));
        assertEquals("青城山景区", text(account, R.id.company_name));
    }

    // C2: received teams now / upcoming / past, a search, and one team's itinerary
    @Test
    public void c2_receivedTeamsSearchAndOpenOne() {
        // openMain stores a travel-type session and opens the main screen. FragmentRoute is read
        // at once, so the route tab must be the one first attached.
        CompanyMainActivity main = openMain("t1", "travel");
        FragmentRoute route = fragment(main, FragmentRoute.class);
        ListView now = list(child(route, FragmentNow.class), R.id.now_pullDownView);
        // The rows arrive asynchronously, hence the lower bound rather than an exact count. The
        // joined row text is also passed as the assertion message.
        waitFor(() -> rows(now).size() >= 4);
        String all = rows(now).toString();
        assertTrue(all, all.contains("都江堰-青城山三日游") && all.contains("川西文化四日游（入境）")
                && all.contains("都江堰深度五日游") && all.contains("行程中"));

        // The search box belongs to the main activity, yet it filters the route list shown in the
        // fragment below it.
        EditText search = (EditText) main.findViewById(R.id.main_search_et);
        search.setText("川西");
        // Waiting for outstanding replies first keeps the screen's own initial load from landing
        // after the search and overwriting its result.
        waitForReplies();
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> rows(now).size() == 1);
        assertTrue(rows(now).get(0).contains("川西文化四日游（入境）"));

        // Switching to the upcoming tab loads that tab's own list. Its rows must show the
        // not-yet-started state.
        route.getView().findViewById(R.id.route_will_tours).performClick();
        ListView will = list(child(route, FragmentWill.class), R.id.now_pullDownView);
        waitFor(() -> rows(will).size() >= 3);
        assertTrue(rows(will).toString(), rows(will).toString().contains("青城后山避暑三日游")
                && rows(will).toString().contains("未出发"));

        route.getView().findViewById(R.id.route_already_tours).performClick();
        // The past-tours fragment may not exist right after the click, so child is polled until it
        // returns a fragment.
        waitFor(() -> child(route, FragmentAlready.class) != null);
        ListView past = list(child(route, FragmentAlready.class), R.id.now_pullDownView);
        waitFor(() -> rows(past).size() >= 4);
        assertTrue(rows(past).toString(), rows(past).toString().contains("都江堰深度四日游")
                && rows(past).toString().contains("已结束"));
        // After narrowing to one past team, a pull-down refresh must keep the keyword: the count
        // stays at 1 rather than returning to the full list.
        search(search, "深度");
        waitFor(() -> rows(past).size() == 1);
        pullDown(past);
        waitForReplies();
        assertEquals(1, rows(past).size());

        // indexOf finds the row by whole name, so a team whose name only starts the same way is
        // not picked.
        int row = indexOf(past, "都江堰深度四日游");
        clickRow(past, row);
        Intent detail = next(main);
        assertEquals(CompanyRouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A past team is opened with its itemId and state 2. The detail screen then labels it as a
        // historical tour and shows the four-day length.
        assertEquals("1013", detail.getStringExtra("itemId"));
        assertEquals(2, detail.getIntExtra("state", -1));
        CompanyRouteDetailActivity team = open(CompanyRouteDetailActivity.class, detail);
        waitFor(() -> text(team, R.id.details_name).length() > 0);
        assertEquals("都江堰深度四日游", text(team, R.id.details_name));
        assertEquals("历史出团", text(team, R.id.details_team_state));
        assertEquals("共4天", text(team, R.id.details_day));
        ListView itinerary = (ListView) team.findViewById(R.id.details_listView);
        // The itinerary must have more than four rows for the four-day tour, and must mention the
        // mountain stop.
        assertTrue(rows(itinerary).toString(), rows(itinerary).size() > 4 && rows(itinerary).toString().contains("青城山"));

        // The team button forwards the same itemId to the team details screen.
        team.findViewById(R.id.details_team).performClick();
        Intent teamDetails = next(team);
        assertEquals(TeamDetailsActivity.class.getName(), teamDetails.getComponent().getClassName());
        assertEquals("1013", teamDetails.getStringExtra("itemId"));
    }

    // C3: the company's messages, and a search in them
    @Test
    public void c3_messages() {
        CompanyMainActivity main = openMain("t1", "travel");
        // Tapping the messages tab attaches FragmentMsg, and the shared title changes to the
        // messages label.
        main.findViewById(R.id.tab_msg_rl).performClick();
        waitFor(() -> fragment(main, FragmentMsg.class) != null);
        FragmentMsg msg = fragment(main, FragmentMsg.class);
        ListView list = list(msg, R.id.msg_route_pullToRefresh);
        // The wait needs more than two rows and a first row other than the one named, so the
        // ordering the next assertion reads is in place.
        waitFor(() -> rows(list).size() > 2 && !rows(list).get(0).contains("九寨沟"));
        assertEquals("消息", text(main, R.id.textview_title));
        assertTrue(rows(list).get(0), rows(list).get(0).contains("都江堰-青城山三日游") && rows(list).get(0).contains("行程变更"));

        EditText search = (EditText) msg.getView().findViewById(R.id.frame_msg_searchz);
        search.setText("川西");
        waitForReplies();
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Both matches concern the same team, so each of the two rows must carry its name.
        waitFor(() -> rows(list).size() == 2);
        assertTrue(rows(list).toString(), rows(list).get(0).contains("川西文化四日游（入境）")
                && rows(list).get(1).contains("川西文化四日游（入境）"));
        // A refresh after the search must keep both filtered rows and not reload the unfiltered
        // list.
        pullDown(list);
        waitForReplies();
        assertEquals(2, rows(list).size());
    }

    // C4: tourists' evaluations of the company, on the evaluation tab and from the company card
    @Test
    public void c4_evaluationsOfTheCompany() {
        CompanyMainActivity main = openMain("t1", "travel");
        main.findViewById(R.id.tab_evaluate_rl).performClick();
        waitFor(() -> fragment(main, FragmentEvaluate.class) != null);
        View tab = fragment(main, FragmentEvaluate.class).getView();
        ListView list = list(fragment(main, FragmentEvaluate.class), R.id.evaluate_listView);
        // The header fields and the list fill from replies, so the test waits for at least two
        // rows. The rank text only has to end with the score unit.
        waitFor(() -> rows(list).size() > 1);
        assertEquals("都江堰青城国际旅行社", ((TextView) tab.findViewById(R.id.evaluate_title)).getText().toString());
        assertEquals("都江堰市幸福大道88号", ((TextView) tab.findViewById(R.id.evaluate_address)).getText().toString());
        assertTrue(((TextView) tab.findViewById(R.id.evaluate_rank)).getText().toString().endsWith("分"));
        String all = rows(list).toString();
        assertTrue(all, all.contains("行程安排合理") && all.contains("4.3分"));

        main.findViewById(R.id.tab_mine_rl).performClick();
        waitFor(() -> fragment(main, FragmentMine.class) != null);
        fragment(main, FragmentMine.class).getView().findViewById(R.id.company_mine_evaluate_ll).performClick();
        Intent next = next(main);
        assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());
        EvaluateActivity evaluations = open(EvaluateActivity.class, next);
        ListView rows = list(evaluations, R.id.evaluate_listView1);
        waitFor(() -> rows(rows).size() > 1);
        assertEquals("都江堰青城国际旅行社", text(evaluations, R.id.evaluate_title1));
        // The standalone evaluation screen must show the same rows in the same order as the tab.
        // Comparing the two toString results checks order as well as content.
        assertEquals(all, rows(rows).toString());
    }

    // C4: a search after a second page of evaluations starts again from the first, and holds on refresh and return
    @Test
    public void c4_searchAfterMorePagesHoldsOnRefresh() {
        // This test uses a scenery session, so the evaluation rows come from that company.
        CompanyMainActivity main = openMain("s1", "scenery");
        FragmentEvaluate tab = tab(main, R.id.tab_evaluate_rl, FragmentEvaluate.class);
        ListView list = list(tab, R.id.evaluate_listView);
        // searchOnSecondPage loads 10 rows, then 15, then searches for 4 matches and refreshes.
        searchOnSecondPage(list, (EditText) tab.getView().findViewById(R.id.frame_company_searchz), "行程安排合理", 4);
        // Child 0 of the ViewAnimator is the list. The error tests below expect child 1 when there
        // are no rows.
        assertEquals(0, shown(tab.getView(), R.id.viewAnimator));
        // Leaving the evaluation tab and coming back reloads it. The keyword must still apply,
        // giving the same 4 rows, one of them by the named reviewer.
        tab(main, R.id.tab_mine_rl, FragmentMine.class);
        tab(main, R.id.tab_evaluate_rl, FragmentEvaluate.class);
        waitForReplies();
        assertEquals(4, rows(list).size());
        assertTrue(rows(list).toString(), rows(list).toString().contains("赵霞"));

        // A null intent is enough here, because the session written by openMain is still in the
        // preferences.
        EvaluateActivity evaluations = open(EvaluateActivity.class, null);
        ListView all = list(evaluations, R.id.evaluate_listView1);
        searchOnSecondPage(all, (EditText) evaluations.findViewById(R.id.frame_company_searchz1), "行程安排合理", 4);
        // After the same paging and search, the standalone screen must list exactly the rows the
        // tab shows.
        assertEquals(rows(list), rows(all));
    }

    // C5: the company card, then all received teams, and one opened
    @Test
    public void c5_companyCardAndAllReceivedTeams() {
        CompanyMainActivity main = openMain("t1", "travel");
        main.findViewById(R.id.tab_mine_rl).performClick();
        waitFor(() -> fragment(main, FragmentMine.class) != null);
        View card = fragment(main, FragmentMine.class).getView();
        waitFor(() -> text(card, R.id.company_mine_name).length() > 0);
        assertEquals("我的", text(main, R.id.textview_title));
        assertEquals("都江堰青城国际旅行社", text(card, R.id.company_mine_name));
        assertEquals("都江堰市幸福大道88号", text(card, R.id.company_mine_address));
        // The card reports 11 received teams. With 10 rows per page, the received-teams list shows
        // 10 at first and 11 after one more page, as the next test checks.
        assertEquals("11", text(card, R.id.company_mine_team_num));
        assertEquals("AAA", text(card, R.id.company_mine_hotel));
        assertEquals("915101800000000001", text(card, R.id.company_mine_organization));
        assertEquals("孙浩", text(card, R.id.company_mine_director));
        assertEquals("13890020001", text(card, R.id.company_mine_linkMan_phone));

        card.findViewById(R.id.company_mine_team_num_ll).performClick();
        Intent next = next(main);
        assertEquals(CompanyReceiveActivity.class.getName(), next.getComponent().getClassName());
        CompanyReceiveActivity received = open(CompanyReceiveActivity.class, next);
        ListView list = list(received, R.id.now_pullDownView);
        // The first page holds exactly 10 rows.
        waitFor(() -> rows(list).size() == 10);
        String all = rows(list).toString();
        assertTrue(all, all.contains("青城后山避暑三日游") && all.contains("都江堰-青城山三日游"));

        clickRow(list, 0);
        Intent detail = next(received);
        assertEquals(CompanyRouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        CompanyRouteDetailActivity team = open(CompanyRouteDetailActivity.class, detail);
        waitFor(() -> text(team, R.id.details_name).length() > 0);
        // The opened team's name must appear in the first row, which ties the detail screen to the
        // row that was clicked.
        assertTrue(rows(list).get(0).contains(text(team, R.id.details_name)));
    }

    // C5: the row under the list is no team; a page that fails with no network is asked for again
    @Test
    @Config(qualifiers = "h2400dp")
    public void c5_allReceivedTeamsFooterAndNoNetwork() {
        // The tall h2400dp screen lets all 10 rows and the footer fit at once. The footer is then
        // the last child view once the last position is visible.
        signIn("t1", "travel", "123456");
        CompanyReceiveActivity received = open(CompanyReceiveActivity.class, null);
        ListView list = list(received, R.id.now_pullDownView);
        waitFor(() -> rows(list).size() == 10);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        View foot = list.getChildAt(list.getChildCount() - 1);
        // Tapping the footer's centre must not open a team. Idling the main looper for one second
        // lets any delayed click handling run before the check.
        tap(list, foot.getWidth() / 2, foot.getTop() + foot.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(started(received));

        // With the network off, asking for more fails. The list stays shown, as child 0, and keeps
        // its 10 rows instead of switching to the empty or error view.
        offline(() -> {
            tapMore(list);
            waitForReplies();
        });
        assertEquals(0, shown(received.findViewById(android.R.id.content), R.id.ViewAnimator));
        assertEquals(10, rows(list).size());
        // The same request made again once back online loads the eleventh team.
        tapMore(list);
        waitFor(() -> rows(list).size() == 11);
        assertTrue(rows(list).toString(), rows(list).toString().contains("都江堰-青城山三日游"));
    }

    // C6: account screen (info, QR, password, logout); the new password is read back by logging in with it
    @Test
    public void c6_accountPasswordAndLogout() {
        // The hotel session is written directly with the password 123456, which the change below
        // uses as the old password.
        signIn("h2", "hotel", "123456");
        CompanyMsgActivity account = openAccount(open(CompanyMainActivity.class, null));
        waitFor(() -> text(account, R.id.company_name).length() > 0);
        assertEquals("都江堰灌县古城客栈", text(account, R.id.company_name));
        assertEquals("jiudian02", text(account, R.id.company_account));
        assertEquals("吴刚", text(account, R.id.company_linkMan));
        assertEquals("13890020007", text(account, R.id.company_phone));
        // The account screen shows the saved location with four decimals, in the N…,S… form.
        assertEquals("N30.9986,S103.6121", text(account, R.id.company_mine_location));

        account.findViewById(R.id.company_code_ll).performClick();
        assertEquals(MyCodeActivity.class.getName(), next(account).getComponent().getClassName());

        account.findViewById(R.id.company_password).performClick();
        Intent next = next(account);
        assertEquals(ChangePassWordActivity.class.getName(), next.getComponent().getClassName());
        // The password screen is opened with TYPE_COMPANY, so it changes the company password
        // rather than a guide's.
        assertEquals(ChangePassWordActivity.TYPE_COMPANY, next.getIntExtra("type", -1));
        ChangePassWordActivity change = open(ChangePassWordActivity.class, next);
        changePassword(change, "123456", "654321", "654321");
        waitFor(change::isFinishing);
        // After a successful change, the saved password is the SHA-256 of the new one, not the
        // plain text.
        assertEquals(StringUtils.sha256("654321"), SharedPreferencesUtil.getStringData("CompanyPassword"));

        account.findViewById(R.id.textview_exit).performClick();
        assertEquals(SplashActivity.class.getName(), next(account).getComponent().getClassName());
        // Logging out opens the splash screen, finishes the account screen and blanks the manager
        // id to an empty string.
        assertEquals("", SharedPreferencesUtil.getStringData("company_managerId"));
        assertTrue(account.isFinishing());

        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", 1));
        chooseCompanyType(login, R.id.spiner_pop_window_three);
        assertEquals("酒店", text(login, R.id.text_spiner));
        // Logging in with the new password, with the third spinner item (hotel) chosen, reaches
        // the location screen and saves h2 as the manager id again. This shows the server accepted
        // the change.
        assertEquals(Activity_CompanyLocation.class.getName(), logIn(login, "jiudian02", "654321").getComponent().getClassName());
        assertEquals("h2", SharedPreferencesUtil.getStringData("company_managerId"));
    }

    // C7 (no launcher): teams tourists evaluated, past tab, one opened
    @Test
    public void c7_touristEvaluatedTeams() {
        signIn("t1", "travel", "123456");
        TouristEvaluateActivity evaluated = open(TouristEvaluateActivity.class, null);
        assertEquals("游客评价数", text(evaluated, R.id.header_title));
        evaluated.findViewById(R.id.three_already_tours).performClick();
        // The fully qualified name is needed because the route package's FragmentAlready is
        // already imported under the short name.
        waitFor(() -> fragment(evaluated, com.branezo.tourist.ui.company.fragment.evaluate.FragmentAlready.class) != null);
        ListView past = list(fragment(evaluated, com.branezo.tourist.ui.company.fragment.evaluate.FragmentAlready.class),
                R.id.now_pullDownView);
        waitFor(() -> rows(past).size() >= 4);
        String all = rows(past).toString();
        assertTrue(all, all.contains("都江堰深度四日游") && all.contains("都江堰水利工程两日游"));

        clickRow(past, indexOf(past, "都江堰水利工程两日游"));
        Intent detail = next(evaluated);
        assertEquals(CompanyRouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The past tab of the tourist-evaluated list opens its team with itemId 1015 and state 2,
        // as the route past tab does.
        assertEquals("1015", detail.getStringExtra("itemId"));
        assertEquals(2, detail.getIntExtra("state", -1));
    }

    // C1 and C6 error paths: refused or incomplete log-in, no network, skipping the map, bad password input
    @Test
    public void companyErrors_loginLocationAndPassword() {
        // No type is chosen, so the default type is sent. A scenery account is then refused, and
        // nothing is stored or opened.
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", 1));
        type(login, R.id.login_name_ed, "jingqu01");
        type(login, R.id.login_password_ed, "123456");
        login.findViewById(R.id.login_login).performClick();   // travel chosen: jingqu01 is a scenery account
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(login));
        assertEquals("", SharedPreferencesUtil.getStringData("company_managerId"));
        assertFalse(login.isFinishing());

        // The same click without a network gives the connection-error toast instead of the
        // refusal.
        offline(() -> {
            login.findViewById(R.id.login_login).performClick();
            waitFor(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
        });

        // The session is written directly here, because the refused log-in above stored none.
        signIn("s1", "scenery", "123456");
        Activity_CompanyLocation location = open(Activity_CompanyLocation.class, null);
        waitFor(() -> text(location, R.id.current_location_point).length() > 0);
        // Confirming without a network shows the verification error and opens nothing.
        offline(() -> {
            location.findViewById(R.id.sure_mylocation).performClick();
            waitFor(() -> "验证错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertNull(started(location));
        // The skip button in the header opens the main screen without confirming a location.
        location.findViewById(R.id.header_jump).performClick();
        assertEquals(CompanyMainActivity.class.getName(), next(location).getComponent().getClassName());
        // A one-element array lets the lambda store the opened activity, because a local captured
        // by a lambda must be effectively final.
        Activity_CompanyLocation[] unread = new Activity_CompanyLocation[1];
        offline(() -> {
            unread[0] = open(Activity_CompanyLocation.class, null);
            waitFor(() -> text(unread[0], R.id.current_location_text).contains("获取地址失败"));
        });
        // When the address could not be read, confirming starts nothing, even after all replies
        // are handled.
        unread[0].findViewById(R.id.sure_mylocation).performClick();   // no location read: nothing to confirm
        waitForReplies();
        assertNull(started(unread[0]));

        Intent intent = new Intent().putExtra("type", ChangePassWordActivity.TYPE_COMPANY);
        ChangePassWordActivity change = open(ChangePassWordActivity.class, intent);
        // These three checks are local. A mismatched confirmation, a 4-character password (the
        // allowed length is 6 to 18) and an old password that differs from the saved one (123456,
        // from signIn) each give their own toast.
        changePassword(change, "123456", "654321", "654322");
        assertEquals("请确认密码是否一致", ShadowToast.getTextOfLatestToast());
        changePassword(change, "123456", "6543", "6543");
        assertEquals("密码长度为6-18位", ShadowToast.getTextOfLatestToast());
        changePassword(change, "111111", "654321", "654321");
        assertEquals("请检查原密码是否正确", ShadowToast.getTextOfLatestToast());
        // The older password screen gets the same intent, and it refuses the wrong old password
        // only after the server answers.
        CompanyChangePassWordActivity older = open(CompanyChangePassWordActivity.class, intent);
        changePassword(older, "111111", "654321", "654321");   // the older screen asks the server at once
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(older.isFinishing());
        // With correct input but no network, the change fails with the system error and the screen
        // stays open.
        offline(() -> {
            changePassword(change, "123456", "654321", "654321");
            waitFor(() -> "系统验证错误".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(change.isFinishing());
        // The saved password is set to match the wrong old password, so the local check passes and
        // the server's answer decides. The screen then finishes and the saved value stays
        // unchanged.
        SharedPreferencesUtil.setParameter("CompanyPassword", "111111");   // saved password out of step with the server
        changePassword(change, "111111", "654321", "654321");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.isFinishing());
        assertEquals("111111", SharedPreferencesUtil.getStringData("CompanyPassword"));
    }

    // C2-C5, C7 error paths: no rows, and no network
    @Test
    public void companyErrors_emptyListsAndNoNetwork() {
        // A search with no matching team switches the now-tab's ViewAnimator to child 1, the view
        // shown when there are no rows.
        CompanyMainActivity main = openMain("t1", "travel");
        FragmentRoute route = fragment(main, FragmentRoute.class);
        View now = child(route, FragmentNow.class).getView();
        waitFor(() -> rows(list(child(route, FragmentNow.class), R.id.now_pullDownView)).size() > 0);
        EditText search = (EditText) main.findViewById(R.id.main_search_et);
        search.setText("没有这个团");
        waitForReplies();
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> shown(now, R.id.ViewAnimator) == 1);

        // Each screen opened without a network ends on child 1 of its own animator. The ids differ
        // in case and suffix between the layouts.
        offline(() -> {
            CompanyReceiveActivity received = open(CompanyReceiveActivity.class, null);
            waitFor(() -> shown(received.findViewById(android.R.id.content), R.id.ViewAnimator) == 1);
            TouristEvaluateActivity evaluated = open(TouristEvaluateActivity.class, null);
            View evaluatedNow = fragment(evaluated, com.branezo.tourist.ui.company.fragment.evaluate.FragmentNow.class).getView();
            waitFor(() -> shown(evaluatedNow, R.id.ViewAnimator) == 1);
            EvaluateActivity evaluations = open(EvaluateActivity.class, null);
            waitFor(() -> shown(evaluations.findViewById(android.R.id.content), R.id.viewAnimator1) == 1);
        });

        // A search with no matching evaluation shows the no-rows child of the evaluation tab's
        // animator.
        main.findViewById(R.id.tab_evaluate_rl).performClick();
        waitFor(() -> fragment(main, FragmentEvaluate.class) != null);
        View evaluate = fragment(main, FragmentEvaluate.class).getView();
        waitFor(() -> rows(list(fragment(main, FragmentEvaluate.class), R.id.evaluate_listView)).size() > 0);
        EditText evaluateSearch = (EditText) evaluate.findViewById(R.id.frame_company_searchz);
        evaluateSearch.setText("没有这条评价");
        waitForReplies();
        evaluateSearch.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> shown(evaluate, R.id.viewAnimator) == 1);
    }

    // ---- how a user reaches and works the screens ----

    /** Saves the session as LoginActivity saves a company log-in. */
    private static void signIn(String managerId, String type, String password) {
        // Constant.context is set before the preference writes that follow. The manager id and the
        // type go to both the preferences and the application object, so screens reading either
        // source see the same session.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Constant.context = app;
        SharedPreferencesUtil.setParameter("company_managerId", managerId);
        SharedPreferencesUtil.setParameter("company_type", type);
        SharedPreferencesUtil.setParameter("CompanyPassword", password);
        // LoginType 4 is stored together with the company fields, as part of the session
        // LoginActivity saves.
        SharedPreferencesUtil.setParameter("LoginType", 4);
        app.setManagerId(managerId);
        app.setType(type);
    }

    /**
     * Opens the main screen under a session whose password is always 123456.
     */
    private static CompanyMainActivity openMain(String managerId, String type) {
        signIn(managerId, type, "123456");
        return open(CompanyMainActivity.class, null);
    }

    /** Mine tab, then its header: the account screen, opened with the intent the header sends. */
    private static CompanyMsgActivity openAccount(CompanyMainActivity main) {
        main.findViewById(R.id.tab_mine_rl).performClick();
        waitFor(() -> fragment(main, FragmentMine.class) != null);
        // The account screen is opened with the exact intent the header sent, so any extras it
        // carries reach the screen.
        fragment(main, FragmentMine.class).getView().findViewById(R.id.fg_mine_ll).performClick();
        Intent next = next(main);
        assertEquals(CompanyMsgActivity.class.getName(), next.getComponent().getClassName());
        return open(CompanyMsgActivity.class, next);
    }

    /**
     * Clicking the spinner label shows a popup window. The latest popup Robolectric recorded holds
     * the type items, and item selects one of them by view id.
     */
    private static void chooseCompanyType(LoginActivity login, int item) {
        login.findViewById(R.id.text_spiner).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /** Types the account, taps 登录 and returns the screen the log-in opens. */
    private static Intent logIn(LoginActivity login, String user, String password) {
        type(login, R.id.login_name_ed, user);
        type(login, R.id.login_password_ed, password);
        login.findViewById(R.id.login_login).performClick();
        return next(login);
    }

    /** Types a keyword into a search field and sends it, once the screen's own loads are done. */
    private static void search(EditText field, String keyword) {
        field.setText(keyword);
        waitForReplies();
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** Taps a tab of the main screen and returns its fragment once it has its view. */
    private static <T extends Fragment> T tab(CompanyMainActivity main, int tabId, Class<T> type) {
        main.findViewById(tabId).performClick();
        waitFor(() -> fragment(main, type) != null);
        return fragment(main, type);
    }

    /** Loads the second page of 15 rows, searches, and pulls the list down to refresh: the rows found stay. */
    private static void searchOnSecondPage(ListView list, EditText field, String keyword, int found) {
        // The list holds 10 rows, then 15 after one more page, that is 10 plus 5. Only after that
        // does the search run, so the search must start again from its first page.
        waitFor(() -> rows(list).size() == 10);
        tapMore(list);
        waitFor(() -> rows(list).size() == 15);
        search(field, keyword);
        waitFor(() -> rows(list).size() == found);
        pullDown(list);
        waitForReplies();
        assertEquals(found, rows(list).size());
    }

    private static void tap(View v, int x, int y) {
        // Both events share one down time, and the up event is stamped 50 ms later at the same
        // point, which makes a single tap. The coordinates are relative to the view that receives
        // the events.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Takes the id of a PullDownView and returns the ListView inside it. This version is for
     * activities; the fragment form used above is inherited.
     */
    private static ListView list(Activity a, int pullDownViewId) {
        return ((PullDownView) a.findViewById(pullDownViewId)).getListView();
    }

    /**
     * Matches name as a whole space-separated token: at the row start followed by a space, between
     * spaces, or as the whole row. For example, a name that merely begins a longer name is not
     * matched.
     */
    private static int indexOf(ListView list, String name) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(name + " ") || rows.get(i).contains(" " + name + " ") || rows.get(i).equals(name)) {
                return i;
            }
        }
        // If no row matches, the test fails with the rows listed, so a wrong index is never
        // clicked.
        throw new AssertionError(name + " not in " + rows);
    }
}
