package com.branezo.tourist.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.branezo.tourist.AppTestBase;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.ui.LoginActivity;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.MineMsgActivity;
import com.branezo.tourist.ui.guide.RouteDetailsActivity;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.view.PullToRefresh.PullDownView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** The ways into the guide's screens that the guide job tests share: log in, a saved session, typing, list rows. */
@Config(qualifiers = "h2400dp")
public abstract class GuideTestBase extends AppTestBase {

    /** Logs in through LoginActivity(LoginType 2) as a user does and returns the screen it opens. */
    static Intent logIn(String user, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", 2));
        type(login, R.id.login_name_ed, user);
        type(login, R.id.login_password_ed, password);
        login.findViewById(R.id.login_login).performClick();
        // The log-in finishes only after the server replies. started then gives the intent it
        // launched.
        waitFor(login::isFinishing);
        return started(login);
    }

    /** The session LoginActivity saves for a guide, then the guide's main screen. */
    static GuideMainActivity signedIn(String managerId) {
        // Uses the keys and values the guide log-in saves; the password is always "123456" here.
        SharedPreferencesUtil.setParameter("guide_managerId", managerId);
        SharedPreferencesUtil.setParameter("GuidePassword", "123456");
        SharedPreferencesUtil.setParameter("LoginType", 2);
        ((MyApplication) RuntimeEnvironment.getApplication()).setManagerId(managerId);
        return open(GuideMainActivity.class, null);
    }

    /** Taps a bottom tab of the main screen and lets its fragment come up. */
    static void tab(Activity main, int tabId) {
        main.findViewById(tabId).performClick();
        // Idles the main looper so the fragment transaction started by the tap runs before the
        // caller looks for the fragment.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void p1() {
        MyApplication.propertiesmap.put("projectType", "1");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The view of one page of a ViewPager, once the page exists. */
    static View pageView(ViewPager pager, int page) {
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        // The page's fragment may not have a view yet, so this waits until it does.
        waitFor(() -> f.getView() != null);
        return f.getView();
    }

    /** The list (inside a PullDownView) of one page of a ViewPager. */
    static ListView pageList(ViewPager pager, int page, int pullDownId) {
        return ((PullDownView) pageView(pager, page).findViewById(pullDownId)).getListView();
    }

    /** Waits until the list holds `rows` rows (besides header and footer) and lays them out; returns what it shows. */
    static String rows(ListView list, int rows) {
        // Header and footer views count in the adapter, so they are taken off. A list with one
        // header and one footer and 5 data rows reports 7.
        int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
        waitFor(() -> list.getAdapter().getCount() - extra == rows
                && list.getChildCount() >= Math.min(rows, 3) + list.getHeaderViewsCount());
        return texts(list);
    }

    /** Another screen comes on top of this one and the user comes back from it (pause, stop, then start, resume). */
    static void leaveAndComeBack(Activity screen) {
        // The calls follow the platform's order; onRestart comes only between stop and start. The
        // final idle runs work that onResume posted.
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(screen);
        in.callActivityOnStop(screen);
        in.callActivityOnRestart(screen);
        in.callActivityOnStart(screen);
        in.callActivityOnResume(screen);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown row that contains the text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int pos = list.getFirstVisiblePosition() + i;
            // The child index counts from the first shown row, so the adapter position is
            // firstVisible + i. Positions inside the headers are skipped, so header text never
            // counts as a row.
            if (pos >= list.getHeaderViewsCount() && texts(row).contains(text)) {
                list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
                return;
            }
        }
        throw new AssertionError("no row shows " + text + ":\n" + texts(list));
    }

    /** A small PNG photo on the device. */
    static String photo(String name) {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A file of the same name in the cache directory is overwritten. Any write failure ends
        // the test through the exception below.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return f.getAbsolutePath();
    }

    /** Opens a team's itinerary from the route tab's page as the guide taps it. */
    static RouteDetailsActivity openRoute(GuideMainActivity main, int tabId, int page, String team) {
        main.findViewById(tabId).performClick();
        ListView list = pageList(main.findViewById(R.id.route_viewPage), page, R.id.now_pullDownView);
        // tapRow fails at once when no shown row matches, so this first waits for the team's row.
        waitFor(() -> texts(list).contains(team));
        tapRow(list, team);
        RouteDetailsActivity route = open(RouteDetailsActivity.class, started(main));
        // The details are filled in after a reply, so this waits for the team's name.
        waitFor(() -> ((TextView) route.findViewById(R.id.details_name)).getText().toString().equals(team));
        return route;
    }

    /** Taps a cell of a grid by its text. */
    static void tapCell(GridView grid, String text) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(text)) {
                // The child index is passed as both position and id. This matches the adapter only
                // while the grid shows its first cell at the top.
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + text);
    }

    /** Taps the add cell, picks 相册 in the popup, and gives the screen the selector's result. */
    static void pickPhotos(Activity screen, int gridId, String... paths) {
        GridView grid = screen.findViewById(gridId);
        waitFor(() -> grid.getChildCount() > 0);
        // The last cell is the add cell. The tap hands its index as the position and 0 as the id.
        grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), grid.getChildCount() - 1, 0);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.choice_popup_window_second).performClick();
        ShadowActivity.IntentForResult toSelector = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertOpens(MultiImageSelectorActivity.class, toSelector.intent);
        // The selector never runs; its result is handed straight to the screen.
        // putStringArrayListExtra takes a java.util.ArrayList, which Arrays.asList does not
        // return, so the paths are copied into one.
        Shadows.shadowOf(screen).receiveResult(toSelector.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(paths))));
        // Uses >= because the grid may also count the add cell. Two paths can give a count of 3.
        waitFor(() -> grid.getAdapter().getCount() >= paths.length);
    }

    /** 我的 tab -> head -> MineMsgActivity -> the item, returning the screen it opens. */
    static Activity openFromMine(GuideMainActivity main, int itemId, Class<? extends Activity> screen) {
        tab(main, R.id.tab_mine_rl);
        TextView name = main.findViewById(R.id.mine_name);
        // A filled-in name shows the tab has loaded before the head is tapped.
        waitFor(() -> name.getText().length() > 0);
        main.findViewById(R.id.rl_mine_head).performClick();
        Intent toMine = started(main);
        assertOpens(MineMsgActivity.class, toMine);
        MineMsgActivity msg = open(MineMsgActivity.class, toMine);
        msg.findViewById(itemId).performClick();
        Intent to = started(msg);
        assertOpens(screen, to);
        return open(screen, to);
    }

    /** 我的 tab -> an item of the card, returning the screen it opens. */
    static Activity openFromMainMine(GuideMainActivity main, int itemId, Class<? extends Activity> screen) {
        tab(main, R.id.tab_mine_rl);
        main.findViewById(itemId).performClick();
        Intent to = started(main);
        assertOpens(screen, to);
        return open(screen, to);
    }
}
