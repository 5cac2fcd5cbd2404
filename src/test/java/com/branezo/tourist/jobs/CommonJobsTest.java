/*
 * Drives the common jobs through the app's real screens. Each test opens activities with open,
 * taps their views, waits with next or waitFor for the intent, toast or text that a backend reply
 * brings, and checks screens, intents and saved preferences. The session is kept in the
 * preferences of each test's application. The backend's store outlives the tests, so a test that
 * changes an account restores it. Private helpers at the end save an officer session, fill the
 * login form, open an itinerary, read list rows, find a text cell and decode a displayed QR code.
 */
package com.branezo.tourist.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branezo.tourist.AppTestBase;
import com.branezo.tourist.Config;
import com.branezo.tourist.MyApplication;
import com.branezo.tourist.R;
import com.branezo.tourist.constant.Constant;
import com.branezo.tourist.ui.CalendarActivity;
import com.branezo.tourist.ui.CaptureActivity;
import com.branezo.tourist.ui.CodeActivity;
import com.branezo.tourist.ui.LoginActivity;
import com.branezo.tourist.ui.SplashActivity;
import com.branezo.tourist.ui.company.Activity_CompanyLocation;
import com.branezo.tourist.ui.company.CompanyRouteDetailActivity;
import com.branezo.tourist.ui.enforce.ActivityTeamGuideDetail;
import com.branezo.tourist.ui.enforce.CodeDetailsActivity;
import com.branezo.tourist.ui.enforce.EnforceMainActivity;
import com.branezo.tourist.ui.enforce.EnforceMsgActivity;
import com.branezo.tourist.ui.guide.ActivityTeamBusDetail;
import com.branezo.tourist.ui.guide.ChangePassWordActivity;
import com.branezo.tourist.ui.guide.GuideMainActivity;
import com.branezo.tourist.ui.guide.MyCodeActivity;
import com.branezo.tourist.ui.guide.TeamDetailsActivity;
import com.branezo.tourist.ui.login.ForgetPasswordActivity;
import com.branezo.tourist.ui.login.QurePsdActivity;
import com.branezo.tourist.ui.login.ValidateActivity;
import com.branezo.tourist.ui.manager.ManagerMainActivity;
import com.branezo.tourist.util.SharedPreferencesUtil;
import com.branezo.tourist.util.StringUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Calendar;

/** Common jobs K1-K10 (shared/JOBS.md; K11 is off: Config.isUpHead=false), through the app's own screens. */
public class CommonJobsTest extends AppTestBase {

    /**
     * With no saved session, the officer entry leads to LoginActivity with LoginType 0, and the
     * test waits until the app has saved a value under ENFORCELISTSTR. With police_managerId
     * saved, the same tap skips login, opens EnforceMainActivity, finishes the splash and hands
     * the id to MyApplication.
     */
    @Test
    public void k1_officerChoosesRoleThenASavedSessionSkipsTheLogin() {
        SplashActivity splash = open(SplashActivity.class, null);
        String shown = texts(splash.getWindow().getDecorView());
        assertTrue(shown.contains("旅游监管") && shown.contains("执法人员") && !shown.contains("导游领队"));
        splash.findViewById(R.id.executor_tv).performClick();
        Intent toLogin = next(splash);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(0, toLogin.getIntExtra("LoginType", -1));
        waitFor(() -> SharedPreferencesUtil.getStringData(Constant.ENFORCELISTSTR).contains("导游证号"));

        // Faked as a login would save it, and set before the second splash is created.
        SharedPreferencesUtil.setParameter("police_managerId", "o1");
        SplashActivity again = open(SplashActivity.class, null);
        again.findViewById(R.id.executor_tv).performClick();
        assertEquals(EnforceMainActivity.class.getName(), next(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals("o1", ((MyApplication) again.getApplication()).getManagerId());
    }

    @Test
    public void k2_eachRoleLogsInAndItsScreenOpens() {
        // Columns: LoginType, account, screen expected after login, preference key of the id, id
        // the backend returns for that account, and preference key of the saved password.
        Object[][] roles = {
                {0, "zhifa01", EnforceMainActivity.class, "police_managerId", "o1", "PolicePassword"},
                {1, "lvxing01", Activity_CompanyLocation.class, "company_managerId", "t1", "CompanyPassword"},
                {2, "daoyou01", GuideMainActivity.class, "guide_managerId", "g1", "GuidePassword"},
                {3, "guanli01", ManagerMainActivity.class, "manager_managerId", "m1", "ManagerPassword"}};
        for (Object[] r : roles) {
            LoginActivity login = login((Integer) r[0], (String) r[1], "123456");
            assertEquals(((Class<?>) r[2]).getName(), next(login).getComponent().getClassName());
            assertTrue(login.isFinishing());
            assertEquals(r[4], SharedPreferencesUtil.getStringData((String) r[3]));
            // The password is saved as its sha256 hash, not as the typed text, for each of the
            // four roles.
            assertEquals(StringUtils.sha256("123456"), SharedPreferencesUtil.getStringData((String) r[5]));
        }
        assertEquals("travel", SharedPreferencesUtil.getStringData("company_type"));
        assertEquals("dujiangyan", SharedPreferencesUtil.getStringData("region_tag"));
    }

    /**
     * Walks the SMS reset for an officer. The password link opens ForgetPasswordActivity with
     * psdtype law, and the account lookup returns the phone on file. The code is then read back
     * from the backend, and confirming the new password returns to the officer login with a
     * success toast.
     */
    @Test
    public void k3_forgottenPasswordIsResetWithTheSmsCode() {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", 0));
        login.findViewById(R.id.tv_password).performClick();
        Intent toForget = next(login);
        assertEquals("law", toForget.getStringExtra("psdtype"));
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, toForget);
        type(forget, R.id.et_account, "zhifa03");
        forget.findViewById(R.id.tv_down).performClick();
        Intent toValidate = next(forget);
        assertEquals("13880010003", toValidate.getStringExtra("phone"));

        ValidateActivity validate = open(ValidateActivity.class, toValidate);
        assertEquals("你的账号为：zhifa03", text(validate, R.id.tv_account));
        validate.findViewById(R.id.tv_yanz).performClick();
        waitFor(() -> "验证码已发送至13880010003".equals(ShadowToast.getTextOfLatestToast()));
        // Read from the backend store, keyed as type:account, so no real SMS is needed.
        type(validate, R.id.et_yanz, server.store.smsCodes.get("law:zhifa03"));
        validate.findViewById(R.id.tv_validate).performClick();
        QurePsdActivity confirm = open(QurePsdActivity.class, next(validate));

        // the seed password again, so that the account stays as other tests expect it
        type(confirm, R.id.et_newpssd, "123456");
        type(confirm, R.id.et_again_pad, "123456");
        confirm.findViewById(R.id.tv_down).performClick();
        Intent toLogin = next(confirm);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(0, toLogin.getIntExtra("LoginType", -1));
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Uses officer o2 so that the change cannot disturb tests that log in as o1. After the first
     * change, the new hash is the saved PolicePassword, and the second change runs against that
     * saved value.
     */
    @Test
    public void k4_officerChangesPasswordFromProfile() {
        officer("o2");
        EnforceMsgActivity profile = open(EnforceMsgActivity.class, null);
        profile.findViewById(R.id.enforce_password).performClick();
        Intent toChange = next(profile);
        // Type 2 is the value the officer's profile passes; the empty-field test opens the screen
        // with the same extra.
        assertEquals(2, toChange.getIntExtra("type", -1));
        ChangePassWordActivity change = open(ChangePassWordActivity.class, toChange);
        try {
            changePassword(change, "123456", "654321", "654321");
            waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(change.isFinishing());
            assertEquals(StringUtils.sha256("654321"), SharedPreferencesUtil.getStringData("PolicePassword"));
            // the session saved before kept the password in plain text; the one saved now is checked as well
            ChangePassWordActivity back = open(ChangePassWordActivity.class, toChange);
            changePassword(back, "654321", "123456", "123456");
            waitFor(back::isFinishing);
            assertEquals(StringUtils.sha256("123456"), SharedPreferencesUtil.getStringData("PolicePassword"));
        } finally {
            // Runs even when an assertion fails, so o2's backend record gets the seed password
            // back for later tests.
            server.store.find("officers", "id", "o2").put("password", "123456");
        }
    }

    /**
     * Logout finishes the profile and blanks police_managerId to an empty string. The Splash it
     * starts then sends the officer entry to LoginActivity again.
     */
    @Test
    public void k5_logoutForgetsTheSessionAndBackAtSplashLoginIsAsked() {
        officer("o1");
        EnforceMsgActivity profile = open(EnforceMsgActivity.class, null);
        profile.findViewById(R.id.textview_exit).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("", SharedPreferencesUtil.getStringData("police_managerId"));
        SplashActivity splash = open(SplashActivity.class, next(profile));
        splash.findViewById(R.id.executor_tv).performClick();
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /**
     * No camera runs here. A CodeActivity renders the team's QR, qr decodes it, and the text goes
     * to CaptureActivity.onScanned as a scan would. An unrelated URL only shows UNKNOWN_CODE. The
     * team code opens CodeDetailsActivity with itemId and type and closes the scanner.
     */
    @Test
    public void k6_scanningATeamCodeOpensTheTeamForTheOfficer() {
        EnforceMainActivity main = officer("o1");
        main.findViewById(R.id.enforce_main_scan_iv).performClick();
        Intent toScan = next(main);
        assertEquals(CaptureActivity.class.getName(), toScan.getComponent().getClassName());
        CaptureActivity scan = open(CaptureActivity.class, toScan);
        CodeActivity code = open(CodeActivity.class, new Intent()
                .putExtra("itemId", "1003").putExtra("type", "entry").putExtra("itemName", "川西文化四日游（入境）"));
        String scanned = qr(code.findViewById(R.id.image_zxing));

        scan.onScanned("http://example.com/other");
        assertEquals(CaptureActivity.UNKNOWN_CODE, ShadowToast.getTextOfLatestToast());
        scan.onScanned(scanned);
        Intent toTeam = next(scan);
        assertEquals(CodeDetailsActivity.class.getName(), toTeam.getComponent().getClassName());
        assertEquals("1003", toTeam.getStringExtra("itemId"));
        assertEquals("entry", toTeam.getStringExtra("type"));
        assertTrue(scan.isFinishing());
    }

    /**
     * The officer's own QR must begin with the fixed prefix in the assertion; only what follows
     * id= may vary, so the check stops there.
     */
    @Test
    public void k7_officerShowsTheQrOfHisProfile() {
        officer("o1");
        EnforceMsgActivity profile = open(EnforceMsgActivity.class, null);
        profile.findViewById(R.id.enforce_code_ll).performClick();
        MyCodeActivity code = open(MyCodeActivity.class, next(profile));
        assertEquals("我的二维码", text(code, R.id.header_title));
        assertTrue(qr(code.findViewById(R.id.image_zxing))
                .startsWith("http://api.guide-portal.example/forward.do?path=guide_desc&shopid=17&id="));
    }

    /**
     * The itinerary's code button passes itemName to CodeActivity. Its QR first encodes the share
     * link built from itemName, types and id. The evaluate button switches both the caption and
     * the image to the comment link, which ends in itemId and itemType.
     */
    @Test
    public void k8_teamQrSwitchesBetweenItineraryAndEvaluation() {
        officer("o1");
        CompanyRouteDetailActivity route = route("1003", "entry");
        // Waits for the itinerary reply to fill in the name, which the code button's intent is
        // then expected to carry.
        waitFor(() -> text(route, R.id.details_name).equals("川西文化四日游（入境）"));
        route.findViewById(R.id.details_code).performClick();
        Intent toCode = next(route);
        assertEquals("川西文化四日游（入境）", toCode.getStringExtra("itemName"));
        CodeActivity code = open(CodeActivity.class, toCode);
        ImageView image = code.findViewById(R.id.image_zxing);
        assertEquals("扫描二维码，查看行程单！", text(code, R.id.code_describe_tv));
        assertEquals("http://api.wopen.tv/forward.do?shopid=17&apps=tddjy&path=share&itemName=川西文化四日游（入境）"
                + "&types=entry&id=1003", qr(image));
        code.findViewById(R.id.code_evaluate_btn).performClick();
        assertEquals("扫描二维码，进行评价！", text(code, R.id.code_describe_tv));
        // The same ImageView is decoded again, so this reads the bitmap drawn after the tap.
        assertTrue(qr(image).contains("&path=gocomment&") && qr(image).endsWith("&itemId=1003&itemType=entry"));
    }

    /**
     * The first list child is the current month, so the saved month is compared with
     * Calendar.MONTH + 1. Calendar.MONTH is zero-based: in March it is 2, and the saved value is
     * 3. Tapping 10 raises the continue dialog. Closing it with its cancel button keeps 10 as the
     * first day, and the tap on 12 then becomes the last day.
     */
    @Test
    public void k9_pickedDateRangeIsSaved() {
        EnforceMainActivity main = officer("o1");
        main.findViewById(R.id.enforce_main_calendar_iv).performClick();
        CalendarActivity calendar = open(CalendarActivity.class, next(main));
        ListView months = calendar.findViewById(R.id.calendar);
        cell(months.getChildAt(0), "10").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing() && texts(ask.getWindow().getDecorView()).contains("是否继续选择时间"));
        ask.findViewById(R.id.content_dialog_cancel).performClick();
        waitFor(() -> !ask.isShowing());
        cell(months.getChildAt(0), "12").performClick();

        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR), SharedPreferencesUtil.getIntData("firstYear"));
        assertEquals(now.get(Calendar.MONTH) + 1, SharedPreferencesUtil.getIntData("firstMonth"));
        assertEquals(10, SharedPreferencesUtil.getIntData("firstDay"));
        assertEquals(now.get(Calendar.MONTH) + 1, SharedPreferencesUtil.getIntData("lastMonth"));
        assertEquals(12, SharedPreferencesUtil.getIntData("lastDay"));
    }

    /**
     * The itinerary's team button opens TeamDetailsActivity with the officer's managerId. The test
     * waits for the team reply, reads the tourist list and opens the enforcement tab. It then
     * opens the guide card and the bus card from their rows.
     */
    @Test
    public void k10_teamDetailsShowTeamTouristsRecordsAndTheGuideAndBusCards() {
        officer("o1");
        CompanyRouteDetailActivity route = route("1003", "entry");
        route.findViewById(R.id.details_team).performClick();
        Intent toTeam = next(route);
        assertEquals("o1", toTeam.getStringExtra("managerId"));
        TeamDetailsActivity team = open(TeamDetailsActivity.class, toTeam);

        waitFor(() -> text(team, R.id.line_value).equals("川西文化四日游（入境）"));
        assertEquals("6", text(team, R.id.team_people_num_value));
        assertTrue(texts(team.findViewById(R.id.layout_localtravel)).contains("入境口岸：成都天府国际机场"));
        ListView tourists = team.findViewById(R.id.tourist_listView);
        // There are seven list positions for six tourists. allRows reads every position, so the
        // total line is found among them.
        waitFor(() -> tourists.getCount() == 7);
        String rows = allRows(tourists);
        assertTrue(rows, rows.contains("周艳") && rows.contains("李丽") && rows.contains("共计6名游客"));
        team.findViewById(R.id.team_details_enforce).performClick();
        // The (?s) flag lets .* cross the newlines that texts puts between views, and \d+ accepts
        // any record count.
        waitFor(() -> texts(team.findViewById(R.id.complaints_record)).contains("行程中擅自增加自费项目")
                && texts(team.findViewById(R.id.warn_record)).contains("都江堰青城山居酒店")
                && texts(team.findViewById(R.id.enforce_record)).matches("(?s).*查看全部\\d+条执法记录.*"));

        ((View) cell(team.findViewById(R.id.layout_guide), "张伟").getParent()).performClick();
        // The guide row was tapped through the parent of the TextView that shows the guide's name,
        // as a user taps the whole row.
        Intent toGuide = next(team);
        assertEquals(ActivityTeamGuideDetail.class.getName(), toGuide.getComponent().getClassName());
        ActivityTeamGuideDetail guide = open(ActivityTeamGuideDetail.class, toGuide);
        waitFor(() -> text(guide, R.id.mine_tourID).equals("D-5101-008801"));
        // cell finds the plate's TextView; its parent is the bus row, and that row's
        // team_child_value is the tap target.
        View bus = (View) cell(team.findViewById(R.id.layout_car), "川A16657").getParent();
        bus.findViewById(R.id.team_child_value).performClick();
        ActivityTeamBusDetail busCard = open(ActivityTeamBusDetail.class, next(team));
        assertTrue(texts(busCard.getWindow().getDecorView()).contains("刘师傅"));
    }

    /**
     * Each message is asserted right after the click, with no waitFor, so it must be shown before
     * any request could have answered.
     */
    @Test
    public void emptyFieldsAreAskedForBeforeAnyCall() {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", 0));
        type(login, R.id.login_name_ed, "zhifa01");
        login.findViewById(R.id.login_login).performClick();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        open(ForgetPasswordActivity.class, null).findViewById(R.id.tv_down).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        open(ValidateActivity.class, null).findViewById(R.id.tv_validate).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        open(ChangePassWordActivity.class, new Intent().putExtra("type", 2)).findViewById(R.id.sure).performClick();
        assertEquals("旧密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A rejected login or code shows the server's reason and starts no screen. The wrong old
     * password is asserted without waiting, so it is refused before any reply is handled.
     */
    @Test
    public void wrongPasswordOrCodeShowsWhyItIsRefused() {
        LoginActivity login = login(0, "zhifa01", "000000");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(login));

        officer("o1");
        changePassword(open(ChangePassWordActivity.class, new Intent().putExtra("type", 2)), "000000", "654321", "654321");
        assertEquals("请检查原密码是否正确", ShadowToast.getTextOfLatestToast());

        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent().putExtra("psdtype", "law"));
        type(forget, R.id.et_account, "nobody");
        forget.findViewById(R.id.tv_down).performClick();
        waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Built directly with the extras ValidateActivity reads, which skips the account lookup.
        ValidateActivity validate = open(ValidateActivity.class, new Intent()
                .putExtra("accunt", "zhifa01").putExtra("type", "law").putExtra("phone", "13880010001"));
        type(validate, R.id.et_yanz, "xxxxxx");
        validate.findViewById(R.id.tv_validate).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(validate));
    }

    /**
     * Points the app at a port with nothing listening, so every connection is refused. Login then
     * shows the network toast and starts nothing. The password change uses the right old password,
     * so it reaches its request and reports a verification error.
     */
    @Test
    public void unreachableBackendShowsNetworkError() throws Exception {
        String backend = Config.BASEURL;
        // Port 0 asks the OS for a free port; try-with-resources closes the socket before any
        // request is sent, leaving nothing on that port.
        try (ServerSocket s = new ServerSocket(0)) {
            Config.BASEURL = "http://127.0.0.1:" + s.getLocalPort() + "/tdgl/";
        }
        try {
            LoginActivity login = login(0, "zhifa01", "123456");
            waitFor(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(started(login));
            officer("o1");
            changePassword(open(ChangePassWordActivity.class, new Intent().putExtra("type", 2)), "123456", "654321", "654321");
            waitFor(() -> "系统验证错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally, so a failure here cannot send later tests to the closed port.
            Config.BASEURL = backend;
        }
    }

    /** Saves an officer's session as LoginActivity does, and comes in again through SplashActivity. */
    private static EnforceMainActivity officer(String id) {
        SplashActivity splash = open(SplashActivity.class, null);
        SharedPreferencesUtil.setParameter("police_managerId", id);
        SharedPreferencesUtil.setParameter("PolicePassword", "123456");
        splash.findViewById(R.id.executor_tv).performClick();
        // Opens the main screen from the intent the splash sent, so it gets the extras a real
        // start would.
        return open(EnforceMainActivity.class, next(splash));
    }

    /**
     * Returns right after the tap without waiting; callers wait for the next intent or toast
     * themselves.
     */
    private static LoginActivity login(int loginType, String user, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra("LoginType", loginType));
        type(login, R.id.login_name_ed, user);
        type(login, R.id.login_password_ed, password);
        login.findViewById(R.id.login_login).performClick();
        return login;
    }

    /** A team's itinerary as the officer's team lists (EnforceThreeActivity) open it. */
    private static CompanyRouteDetailActivity route(String itemId, String type) {
        return open(CompanyRouteDetailActivity.class, new Intent().putExtra("itemId", itemId).putExtra("type", type)
                .putExtra("source", 1).putExtra("isWarn", false).putExtra("state", 0));
    }

    /** The texts of all rows of a list, as they show when scrolled to. */
    private static String allRows(ListView list) {
        // Unlike rows in AppTestBase, this reads every adapter position, header and footer
        // included, and leaves the text untrimmed. getView with a null convertView builds each row
        // fresh, so rows that are off screen count too.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** The first TextView under v showing exactly this text. */
    private static TextView cell(View v, String text) {
        // Searches depth-first in child order. The whole text must match, so a view showing the
        // text plus anything more is skipped.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        // The instanceof test sits in the loop condition, so a view that is not a group ends its
        // branch without looping.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = cell(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the QR code an ImageView shows, read as CaptureActivity reads a camera frame. */
    private static String qr(ImageView image) {
        // Requires the ImageView to hold a BitmapDrawable; any other drawable makes this cast
        // throw.
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = b.getWidth();
        int h = b.getHeight();
        int[] pixels = new int[w * h];
        // A stride of w copies the rows back to back, row-major, as the w*h luminance plane below
        // expects.
        b.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] luminance = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Keeps only the lowest byte of each ARGB pixel, its blue channel. Black 0xFF000000
            // gives 0 and white 0xFFFFFFFF gives 0xFF, which is enough contrast for a
            // black-and-white code.
            luminance[i] = (byte) pixels[i];
        }
        // Uses the same decode the scanner applies to a camera frame, so a code that passes here
        // is one CaptureActivity can read.
        return CaptureActivity.decode(luminance, w, h);
    }
}
