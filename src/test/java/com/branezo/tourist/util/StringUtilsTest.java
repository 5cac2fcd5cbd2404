/*
 * Pins the display and validation rules of StringUtils: sign-state labels, team-type and warning
 * checks, the nine-way route colour index, null-safe JSON field reads, login input checks,
 * password hashing and report text colouring. The Enclosed runner runs each nested class with its
 * own runner, so Rules stays plain JUnit while ReportColor runs under Robolectric. No state is
 * shared between tests.
 */
package com.branezo.tourist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The display rules of StringUtils. Rules is plain JUnit; ReportColor needs Android's spans.
 */
@RunWith(Enclosed.class)
public class StringUtilsTest {

    /**
     * Needs no Android classes, so these tests run on the plain JVM.
     */
    public static class Rules {

        @Test
        public void signStateIsNormalForZeroAbnormalForOtherCodesAndUnsignedWhenEmpty() {
            assertEquals("正常", StringUtils.checkSignState("0"));
            // The code is trimmed before comparing, so padded " 0 " still reads as normal.
            assertEquals("正常", StringUtils.checkSignState(" 0 "));
            assertEquals("异常", StringUtils.checkSignState("1"));
            assertEquals("异常", StringUtils.checkSignState("2"));
            assertEquals("未签到", StringUtils.checkSignState(""));
            // Null is handled like the empty string rather than throwing.
            assertEquals("未签到", StringUtils.checkSignState(null));
        }

        @Test
        public void isSignAcceptsOnlyTheTeamTypesOfTheManagerFilter() {
            for (String type : new String[]{"internal", "entry", "external", "exit", "taiwan",
                    "toRussia", "inlandIy", "partida", "gang"}) {
                assertTrue(type, StringUtils.isSign(type));
            }
            // The match is case-sensitive: the upper-case form of an accepted type is rejected.
            assertFalse(StringUtils.isSign("INTERNAL"));
            assertFalse(StringUtils.isSign("hotel"));
            assertFalse(StringUtils.isSign(""));
            assertFalse(StringUtils.isSign(null));
        }

        @Test
        public void isWarnWhenStatusIsSetAndNotZeroWhateverTheType() {
            assertTrue(StringUtils.isWarn("1", "internal"));
            assertTrue(StringUtils.isWarn("2", "exit"));
            // The type argument plays no part; only the status decides.
            assertTrue(StringUtils.isWarn("1", null));
            assertFalse(StringUtils.isWarn("0", "internal"));
            // Like checkSignState, surrounding spaces are trimmed before testing for zero.
            assertFalse(StringUtils.isWarn(" 0", "exit"));
            assertFalse(StringUtils.isWarn("", "internal"));
            // The literal text "null", as a server may send it, counts as no status.
            assertFalse(StringUtils.isWarn("null", "internal"));
            assertFalse(StringUtils.isWarn(null, "internal"));
        }

        @Test
        public void routeTypeIndexesTheColourPairsOfRouteDetailsState() {
            // 0 not signed (black), 1 normal (green), 2 abnormal (red)
            assertEquals(0, StringUtils.getRouteType("0", "0"));
            // Each of the nine (first, second) state pairs gets its own index, so the order is not
            // simply first*3+second: ("2","0") gives 5 and ("1","0") gives 7.
            assertEquals(1, StringUtils.getRouteType("1", "1"));
            assertEquals(2, StringUtils.getRouteType("1", "2"));
            assertEquals(3, StringUtils.getRouteType("2", "1"));
            assertEquals(4, StringUtils.getRouteType("2", "2"));
            assertEquals(5, StringUtils.getRouteType("2", "0"));
            assertEquals(6, StringUtils.getRouteType("0", "2"));
            assertEquals(7, StringUtils.getRouteType("1", "0"));
            assertEquals(8, StringUtils.getRouteType("0", "1"));
        }

        @Test
        public void routeTypeTreatsMissingOrUnknownSignAsNotSigned() {
            assertEquals(0, StringUtils.getRouteType(null, null));
            // Unknown "9" falls back to not signed, so ("", "9") is read as ("0","0") and gives 0.
            assertEquals(0, StringUtils.getRouteType("", "9"));
            // Null becomes "0", making ("0","1") and index 8.
            assertEquals(8, StringUtils.getRouteType(null, "1"));
            assertEquals(5, StringUtils.getRouteType("2", ""));
        }

        @Test
        public void normalStringIsEmptyForMissingOrNullValues() {
            // JSON null and a numeric value are both present, to check that each is turned into a
            // string.
            JSONObject json = JSONObject.parseObject("{\"managerId\":\"12\",\"region\":null,\"total\":3}");
            assertEquals("12", StringUtils.getNormalString(json, "managerId"));
            // The numeric 3 comes back as its text "3".
            assertEquals("3", StringUtils.getNormalString(json, "total"));
            assertEquals("", StringUtils.getNormalString(json, "region"));
            assertEquals("", StringUtils.getNormalString(json, "msg"));
            // A null object yields "" just as a missing key does.
            assertEquals("", StringUtils.getNormalString(null, "managerId"));
            assertEquals("", StringUtils.getString(json, "departure"));
            assertEquals("12", StringUtils.getString(json, "managerId"));
        }

        @Test
        public void loginNeedsBothUsernameAndPassword() {
            assertTrue(StringUtils.checkUsernameAndPassword("officer1", "pw"));
            assertFalse(StringUtils.checkUsernameAndPassword("officer1", ""));
            // A whitespace-only username counts as blank.
            assertFalse(StringUtils.checkUsernameAndPassword(" ", "pw"));
            assertFalse(StringUtils.checkUsernameAndPassword(null, "pw"));
            assertFalse(StringUtils.checkUsernameAndPassword("officer1", null));
        }

        @Test
        public void passwordIsKeptAsItsSha256InHex() {
            // Compared as the 64-character lower-case hex digest, so any change to letter case or
            // encoding fails this test.
            assertEquals("8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92", StringUtils.sha256("123456"));
        }
    }

    /**
     * Robolectric supplies Color.parseColor and span support, using the framework's plain
     * Application class.
     */
    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class)
    public static class ReportColor {

        /**
         * Fails unless the result is Spanned and carries exactly one colour span over its full
         * length.
         */
        private static int colorOf(CharSequence text) {
            ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
            assertEquals(1, spans.length);
            return spans[0].getForegroundColor();
        }

        @Test
        public void normalReportIsDarkAnyOtherMattersTypeIsRed() {
            // The report text is returned unchanged; only a colour span is added.
            CharSequence normal = StringUtils.setTextColor("正常", "一切顺利");
            assertEquals("一切顺利", normal.toString());
            assertEquals(Color.parseColor("#272727"), colorOf(normal));

            // Any matters type other than the normal label is shown red.
            assertEquals(Color.parseColor("#F11F24"), colorOf(StringUtils.setTextColor("不正常", "游客走失")));
            assertEquals(Color.parseColor("#F11F24"), colorOf(StringUtils.setTextColor(null, "x")));
            // Null content gives empty text instead of failing.
            assertEquals("", StringUtils.setTextColor("正常", null).toString());
        }
    }
}
