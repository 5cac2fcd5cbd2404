/*
 * Checks that the app starts as shipped. Robolectric builds MyApplication from the manifest, its
 * properties map holds the project settings, and Config.BASEURL equals the address surefire passes
 * in. A real lawLogin request then reaches the backend and returns a managerId.
 */
package com.branezo.tourist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.branezo.tourist.util.WebService;
import com.branezo.tourist.util.WebserviceImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Call;

/** [app-start]: the app's own MyApplication starts from the shipped settings and posts to the address set. */
public class StartTest extends AppTestBase {

    @Test
    public void applicationReadsSettingsAndPostsToTheBackendSetting() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals("0", MyApplication.propertiesmap.get("projectType"));
        assertEquals("tourist_dujiangyan", MyApplication.propertiesmap.get("dataname"));
        assertEquals(System.getProperty("tourist.baseurl"), Config.BASEURL);

        // A one-element array lets the anonymous listener store the reply, since a local String
        // could not be assigned from inside it.
        final String[] reply = new String[1];
        new WebserviceImpl().lawLogin("zhifa01", "123456", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String response) {
                reply[0] = response;
            }

            @Override
            public void onError(Call call, Exception e) {
                reply[0] = "error";
            }
        });
        // waitFor runs the main looper, so a reply delivered there is handled before the check.
        waitFor(() -> reply[0] != null);
        assertTrue(JSONObject.parseObject(reply[0]).getString("managerId").length() > 0);
    }
}
