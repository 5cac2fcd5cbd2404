package com.branezo.tourist;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.BindException;
import java.net.URI;
import java.util.concurrent.Callable;

import tdgl.BackendServer;

/**
 * Base of the job tests: the app (MyApplication from the manifest) under Robolectric, talking over HTTP to the
 * backend stand-in, started once per JVM on the address surefire gives the app (system property tourist.baseurl).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static BackendServer server;

    @Before
    public void startBackend() {
        // the saved session lives in the SharedPreferences of this test's application
        SharedPreferencesUtil.share = null;
        Constant.c = RuntimeEnvironment.getApplication();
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
}
