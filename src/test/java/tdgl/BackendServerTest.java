package tdgl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The backend stand-in's rules, over HTTP on 127.0.0.1. */
public class BackendServerTest {

	private static BackendServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = BackendServer.start(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** Form POST to baseUrl + path (path may carry its own query, as Constant's URLs do); args are name, value pairs. */
	private static JSONObject post(String path, String... args) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < args.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(args[i]).append('=').append(URLEncoder.encode(args[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		return JSON.parseObject(read(c));
	}

	private static JSONObject get(String url) throws Exception {
		return JSON.parseObject(read((HttpURLConnection) new URL(url).openConnection()));
	}

	private static String read(HttpURLConnection c) throws Exception {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void loginsCheckPasswordAndRole() throws Exception {
		JSONObject bad = post("rest/law", "method", "law.login", "username", "zhifa01", "password", "wrong");
		assertEquals("", bad.getString("managerId"));
		assertEquals("用户名或密码错误", bad.getString("msg"));
		assertEquals("o1", post("rest/law", "method", "law.login", "username", "zhifa01", "password", "123456").getString("managerId"));
		assertEquals("", post("rest/business", "method", "business.login", "username", "jiudian01", "password", "123456", "type", "travel").getString("managerId"));
		JSONObject hotel = post("rest/business", "method", "business.login", "username", "jiudian01", "password", "123456", "type", "hotel");
		assertEquals("hotel", hotel.getString("type"));
		assertEquals("dujiangyan", post("rest/management", "method", "manage.login", "username", "guanli01", "password", "123456").getString("region"));
		assertEquals("", post("rest/guide", "method", "guide.login", "username", "", "password", "").getString("managerId"));
	}

	@Test
	public void pagingAndFilters() throws Exception {
		JSONObject all = post("rest/law", "method", "law.list", "managerId", "o1", "condition", "", "page", "1", "rows", "100");
		int total = all.getIntValue("total");
		assertTrue(total > 10);
		Set<String> seen = new HashSet<String>();
		for (int page = 1; (page - 1) * 7 < total; page++) {
			JSONObject p = post("rest/law", "method", "law.list", "managerId", "o1", "condition", "", "page", "" + page, "rows", "7");
			assertEquals(total, p.getIntValue("total"));
			assertEquals(Math.min(7, total - (page - 1) * 7), p.getJSONArray("list").size());
			for (Object o : p.getJSONArray("list")) {
				seen.add(o.toString());
			}
		}
		assertEquals(total, seen.size());

		JSONArray keyed = post("rest/law", "method", "law.list", "managerId", "o1", "condition", "导游未佩戴", "page", "1", "rows", "10").getJSONArray("list");
		assertEquals(1, keyed.size());
		for (String state : new String[]{"1", "3"}) {
			JSONArray teams = post("rest/law", "method", "law.number", "managerId", "o1", "page", "1", "rows", "50", "state", state).getJSONArray("list");
			assertFalse(teams.isEmpty());
			for (Object t : teams) {
				assertEquals("3".equals(state), "已结束".equals(((JSONObject) t).getString("state")));
			}
		}
		JSONObject guide = post("rest/law", "method", "guide.search", "key", "guideNo", "value", "D-5101-008801");
		assertEquals("success", guide.getString("state"));
		assertEquals("张伟", guide.getString("name"));
		assertEquals("error", post("rest/law", "method", "guide.search", "key", "guideNo", "value", "none").getString("state"));
		JSONObject dict = get(server.baseUrl + "rest/dict?method=dict.info&pkey=queryType");
		assertEquals("itemId", dict.getJSONArray("list").getJSONObject(0).getString("skey"));
	}

	@Test
	public void onTheSpotCheckIsKept() throws Exception {
		// Constant's URLs carry "//rest/law?method=..." with the other parameters in the form
		JSONObject saved = post("/rest/law?method=exception.save", "itemNo", "TEST-0001", "lineName", "测试线路", "days", "2", "peoples", "12",
				"travelAgencyName", "测试旅行社", "guideName", "张伟", "guideNo", "D-5101-008801");
		assertEquals("success", saved.getString("status"));
		String id = saved.getString("id");
		JSONObject found = post("/rest/law?method=tour.detail", "itemNo", "TEST-0001");
		assertEquals(id, found.getString("itemId"));
		assertEquals("1", found.getString("type"));
		assertEquals("12", post("rest/law", "method", "item.detail", "itemId", id, "type", "internal").getString("peopleNum"));

		int before = post("rest/law", "method", "law.list", "managerId", "o2", "page", "1", "rows", "1").getIntValue("total");
		assertEquals("success", post("/rest/law?method=exception.formNew", "managerId", "o2", "id", id, "state", "2", "address", "测试地点", "remark", "无证导游").getString("status"));
		JSONObject mine = post("rest/law", "method", "law.list", "managerId", "o2", "condition", "无证导游", "page", "1", "rows", "10");
		assertEquals(1, mine.getIntValue("total"));
		assertEquals(id, mine.getJSONArray("list").getJSONObject(0).getString("itemId"));
		assertEquals(before + 1, post("rest/law", "method", "law.list", "managerId", "o2", "page", "1", "rows", "1").getIntValue("total"));
		assertEquals("1", post("rest/law", "method", "trip.detail", "itemId", id, "type", "internal").getString("abnormal"));
	}

	@Test
	public void passwordChangesAreKept() throws Exception {
		JSONObject wrongOld = post("rest/law", "method", "password.update", "managerId", "o3", "oldPassword", "x", "newPassword", "n", "renewPassword", "n");
		assertEquals("error", wrongOld.getString("status"));
		assertEquals("success", post("rest/law", "method", "password.update", "managerId", "o3", "oldPassword", "123456", "newPassword", "n3", "renewPassword", "n3").getString("status"));
		assertEquals("", post("rest/law", "method", "law.login", "username", "zhifa03", "password", "123456").getString("managerId"));
		assertEquals("o3", post("rest/law", "method", "law.login", "username", "zhifa03", "password", "n3").getString("managerId"));

		String q = server.baseUrl + "rest/passwordrest?username=guanli02&userType=manage&method=";
		assertEquals("success", get(q + "isexit").getString("state"));
		assertEquals("error", get(q + "update.password&newPassword=p").getString("status"));
		assertEquals("success", get(q + "sms.send").getString("state"));
		assertEquals("error", get(q + "sms.validate&captcha=abc").getString("state"));
		assertEquals("success", get(q + "sms.validate&captcha=" + server.store.smsCodes.get("manage:guanli02")).getString("state"));
		assertEquals("success", get(q + "update.password&newPassword=p2").getString("status"));
		assertEquals("m2", post("rest/management", "method", "manage.login", "username", "guanli02", "password", "p2").getString("managerId"));
	}

	@Test
	public void geocodingAnswersFromThePoint() throws Exception {
		JSONObject geo = get(server.geoUrl + "?location=103.61900,30.99700");
		assertEquals("1", geo.getString("status"));
		assertEquals("东经103.61900,北纬30.99700", geo.getJSONObject("regeocode").getString("formatted_address"));
	}
}
