package com.branezo.tourist;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tdgl.BackendServer;

/**
 * The program's start: the backend stand-in on 127.0.0.1, then the app under Robolectric as a launcher opens it
 * (MyApplication, then the manifest's MAIN/LAUNCHER activity), printing the texts that the first screen shows.
 * Run: mvn -B -ntp -q test-compile exec:java (see README).
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        BackendServer backend = BackendServer.start(0);
        // These are set before JUnitCore runs, so the app started under Robolectric in this same
        // JVM can read them.
        System.setProperty("tourist.baseurl", backend.baseUrl);
        System.setProperty("tourist.geoapi", backend.geoUrl);
        System.out.println("backend stand-in: " + backend.baseUrl);
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        backend.stop();
        // The backend is stopped first; exit code 1 reports any failure, whose trace was printed
        // above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void launch() throws Exception {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            // getLaunchIntentForPackage resolves the manifest's launcher activity; if there is
            // none, intent is null and this line throws.
            Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(main, intent).setup().get();
            System.out.println("screen: " + main.getSimpleName());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View v) {
            // Invisible or gone views are skipped along with all their children; empty texts print
            // nothing.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("  " + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    print(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }
}
