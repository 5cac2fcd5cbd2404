package com.branezo.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.branezo.tourist.view.PullToRefresh.PullDownView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.BindException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tdgl.BackendServer;

/**
 * Base of the job tests: the app (MyApplication from the manifest) under Robolectric, talking over HTTP to the
 * backend stand-in, started once per JVM on the address surefire gives the app (system property tourist.baseurl).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so the server is started once per JVM and shared by every test class.
     */
    public static BackendServer server;

    @Before
    public void startBackend() {
        // the saved session lives in the SharedPreferences of this test's application
        SharedPreferencesUtil.share = null;
        Constant.context = RuntimeEnvironment.getApplication();
        if (server != null) {
            return;
        }
        try {
            server = BackendServer.start(URI.create(System.getProperty("tourist.baseurl")).getPort());
        } catch (BindException e) {
            // already serving, started from another Robolectric sandbox
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds (replies come on okhttp's threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Replies are posted to the main looper, so it must be run on every pass or the
                // condition would never change.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for the app");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app has no request under way and has handled the replies, as a user waits for a screen. */
    public static void waitForReplies() {
        // A count of zero means the calls are done, but their callbacks may still be queued. The
        // idle below runs them.
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens an activity as the app would start it with this intent (null: no extras). */
    public static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The texts of the visible TextViews under a view, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** The activity that the given one started last (null if none), as an Intent. */
    public static Intent started(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Waits for the activity to start another one, and returns its intent. */
    public static Intent next(Activity from) {
        // Peeks first so the intent is still queued when started removes it.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return started(from);
    }

    /** Checks that the intent was sent and opens this screen. */
    public static void assertOpens(Class<?> screen, Intent intent) {
        assertTrue("nothing started", intent != null);
        // Compares class names only; extras are not checked.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Runs the steps with the backend unreachable (a closed port), as with no network. */
    public static void offline(Runnable steps) {
        // Port 1 has no listener, so requests fail at once. finally restores the address even when
        // steps throw.
        String url = Config.BASEURL;
        Config.BASEURL = "http://127.0.0.1:1/tdgl/";
        try {
            steps.run();
        } finally {
            Config.BASEURL = url;
        }
    }

    /** Types the text into a field of the activity. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text a TextView of the activity shows. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text a TextView under the view shows. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Which child a ViewAnimator under the view shows. */
    public static int shown(View root, int animatorId) {
        return ((ViewAnimator) root.findViewById(animatorId)).getDisplayedChild();
    }

    /** The activity's fragment of this type once it has its view (null before). */
    public static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        return first(a.getSupportFragmentManager().getFragments(), type);
    }

    /** The fragment's child fragment of this type once it has its view (null before). */
    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        return first(parent.getChildFragmentManager().getFragments(), type);
    }

    /**
     * Fragments without a view are skipped, so the result is null until the fragment's view has
     * been created.
     */
    private static <T extends Fragment> T first(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The list inside a PullDownView of the fragment. */
    public static ListView list(Fragment f, int pullDownViewId) {
        return ((PullDownView) f.getView().findViewById(pullDownViewId)).getListView();
    }

    /** Taps 加载更多 under the list (a list inside a PullDownView), as a user asks for the next page. */
    public static void tapMore(ListView list) {
        // The first footer row sits at count minus footers: with 1 header, 10 rows and 1 footer,
        // count is 12 and the footer is at 11.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount(), null, list)
                .findViewById(R.id.pull_down_view_footer_content);
        assertTrue("no more to load", more.getVisibility() == View.VISIBLE);
        more.performClick();
    }

    /** Pulls the list down from its top well past its header and lets go, as to refresh it. */
    public static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        // Events are 50 ms apart: down at y 10, a small move to 60, a long drag to 1500, then
        // release there.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, e[0], 10, e[1], 0));
        }
    }

    /** The texts of each data row of a list (header and footer views left out), as its adapter shows them. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return rows;
        }
        // Rows are built fresh from the adapter, so they do not depend on what is on screen. Each
        // row's lines are joined with spaces.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)).trim().replace('\n', ' '));
        }
        return rows;
    }

    /** Taps data row i (counted without the header). */
    public static void clickRow(ListView list, int i) {
        // Example: with 1 header, i 0 is adapter position 1.
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Fills in ChangePassWordActivity's old, new and repeated password and taps 确定. */
    public static void changePassword(Activity change, String old, String password, String again) {
        type(change, R.id.old_password, old);
        type(change, R.id.new_password, password);
        type(change, R.id.re_new_password, again);
        change.findViewById(R.id.sure).performClick();
    }
}
