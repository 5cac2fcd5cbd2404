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
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The backend stand-in's rules, over HTTP on 127.0.0.1. */
public class BackendServerTest {

	/**
	 * Shared by all tests; set in start() and read through its baseUrl, geoUrl and store fields.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Runs once before any test; stop() releases the server after the last test, whether the
		// tests passed or failed.
		server = BackendServer.start(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** Form POST to baseUrl + path (path may carry its own query, as Constant's URLs do); args are name, value pairs. */
	private static JSONObject post(String path, String... args) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments come in name, value pairs, and i steps by two, so an odd count makes args[i +
		// 1] throw. Only values are URL-encoded in UTF-8; names are appended as given. For example
		// ("method", "law.login", "password", "a b") becomes method=law.login&password=a+b.
		for (int i = 0; i < args.length; i += 2) {
			form.append(i > 0 ? "&" : "").append(args[i]).append('=').append(URLEncoder.encode(args[i + 1], "UTF-8"));
		}
		// The path is appended to baseUrl as is, so any query string in it reaches the server
		// while the form carries the remaining parameters.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// Nothing is sent until here: getResponseCode inside read() completes the exchange.
		return JSON.parseObject(read(c));
	}

	/**
	 * Plain GET: every parameter travels in the url's query string, so the caller must encode
	 * values itself.
	 */
	private static JSONObject get(String url) throws Exception {
		return JSON.parseObject(read((HttpURLConnection) new URL(url).openConnection()));
	}

	/** Multipart POST of one file part `field` to `url`, as WebService.uploadFile and OkHttp's addFile send it. */
	private static JSONObject upload(String url, String field, byte[] data) throws Exception {
		String boundary = "b0undary";
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		try (OutputStream os = c.getOutputStream()) {
			// The boundary is fixed. The body is one text part "path" with value androidtourist,
			// then the file part named by field with filename Photo.JPG and type image/jpeg, then
			// the closing boundary with its two trailing dashes.
			os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\nandroidtourist\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"Photo.JPG\"\r\nContent-Type: image/jpeg\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			// Raw, unencoded bytes; the CRLF written next belongs to the closing delimiter, not to
			// the file.
			os.write(data);
			os.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		return JSON.parseObject(read(c));
	}

	private static byte[] bytes(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Fails the test unless the answer is 200, before any body is read; unlike read(), no
		// error stream is used here.
		assertEquals(200, c.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream, which ends the loop; each pass copies only the n
			// bytes actually filled.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		}
		return out.toByteArray();
	}

	private static String day(int offset) {
		// Gives the ISO year-month-day of today plus offset days on the test machine's clock.
		// Negative offsets give past days, as with day(-45) at the start of the statistics range.
		return LocalDate.now().plusDays(offset).toString();
	}

	private static JSONObject first(JSONObject list) {
		// Gives the first entry of the answer's "list" array; an empty list makes getJSONObject(0)
		// throw rather than return null.
		return list.getJSONArray("list").getJSONObject(0);
	}

	private static String read(HttpURLConnection c) throws Exception {
		// Codes of 400 and up carry their body on the error stream, where getInputStream would
		// throw, so error answers are still parsed as JSON.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token; an empty body makes next() throw NoSuchElementException.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void loginsCheckPasswordAndRole() throws Exception {
		// A wrong password still gets a normal answer, with an empty managerId and a message, not
		// an error status.
		JSONObject bad = post("rest/law", "method", "law.login", "username", "zhifa01", "password", "wrong");
		assertEquals("", bad.getString("managerId"));
		assertEquals("用户名或密码错误", bad.getString("msg"));
		assertEquals("o1", post("rest/law", "method", "law.login", "username", "zhifa01", "password", "123456").getString("managerId"));
		// The same hotel account is refused when it logs in as type travel, so business login
		// checks the account's type as well as its password.
		assertEquals("", post("rest/business", "method", "business.login", "username", "jiudian01", "password", "123456", "type", "travel").getString("managerId"));
		JSONObject hotel = post("rest/business", "method", "business.login", "username", "jiudian01", "password", "123456", "type", "hotel");
		assertEquals("hotel", hotel.getString("type"));
		assertEquals("dujiangyan", post("rest/management", "method", "manage.login", "username", "guanli01", "password", "123456").getString("region"));
		// Empty credentials are refused as well.
		assertEquals("", post("rest/guide", "method", "guide.login", "username", "", "password", "").getString("managerId"));
	}

	@Test
	public void pagingAndFilters() throws Exception {
		// rows 100 serves only to read the total; the paging below is checked against it.
		JSONObject all = post("rest/law", "method", "law.list", "managerId", "o1", "condition", "", "page", "1", "rows", "100");
		int total = all.getIntValue("total");
		assertTrue(total > 10);
		Set<String> seen = new HashSet<String>();
		// Walks pages of 7 while (page - 1) * 7 is below total. With a total of 15 that means
		// pages 1, 2 and 3, holding 7, 7 and 1 entries; the last count comes from min(7, 15 - 14).
		for (int page = 1; (page - 1) * 7 < total; page++) {
			JSONObject p = post("rest/law", "method", "law.list", "managerId", "o1", "condition", "", "page", "" + page, "rows", "7");
			assertEquals(total, p.getIntValue("total"));
			assertEquals(Math.min(7, total - (page - 1) * 7), p.getJSONArray("list").size());
			for (Object o : p.getJSONArray("list")) {
				seen.add(o.toString());
			}
		}
		// The set drops duplicates, so its size equals total only if no entry shows on two pages
		// and none is skipped, given that the entries differ as JSON text.
		assertEquals(total, seen.size());

		// The condition acts as a keyword search; this text matches exactly one seeded record.
		JSONArray keyed = post("rest/law", "method", "law.list", "managerId", "o1", "condition", "导游未佩戴", "page", "1", "rows", "10").getJSONArray("list");
		assertEquals(1, keyed.size());
		for (String state : new String[]{"1", "3"}) {
			JSONArray teams = post("rest/law", "method", "law.number", "managerId", "o1", "page", "1", "rows", "50", "state", state).getJSONArray("list");
			assertFalse(teams.isEmpty());
			for (Object t : teams) {
				// State 3 must return only teams shown as 已结束, and state 1 must return none of
				// them.
				assertEquals("3".equals(state), "已结束".equals(((JSONObject) t).getString("state")));
			}
		}
		JSONObject guide = post("rest/law", "method", "guide.search", "key", "guideNo", "value", "D-5101-008801");
		assertEquals("success", guide.getString("state"));
		assertEquals("张伟", guide.getString("name"));
		// An unknown guide number gets state error, not an empty success.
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
		// This id ties the later calls together: tour.detail, item.detail, exception.formNew and
		// trip.detail all refer to this record.
		String id = saved.getString("id");
		JSONObject found = post("/rest/law?method=tour.detail", "itemNo", "TEST-0001");
		assertEquals(id, found.getString("itemId"));
		assertEquals("1", found.getString("type"));
		// The peoples value "12" sent to exception.save comes back as peopleNum.
		assertEquals("12", post("rest/law", "method", "item.detail", "itemId", id, "type", "internal").getString("peopleNum"));

		// rows 1 keeps the answer small; only total is read, as o2's count before filing the form.
		int before = post("rest/law", "method", "law.list", "managerId", "o2", "page", "1", "rows", "1").getIntValue("total");
		// Filing a form on the saved record adds one entry to o2's list, which is found by its
		// remark text and counted against before.
		assertEquals("success", post("/rest/law?method=exception.formNew", "managerId", "o2", "id", id, "state", "2", "address", "测试地点", "remark", "无证导游").getString("status"));
		JSONObject mine = post("rest/law", "method", "law.list", "managerId", "o2", "condition", "无证导游", "page", "1", "rows", "10");
		assertEquals(1, mine.getIntValue("total"));
		assertEquals(id, mine.getJSONArray("list").getJSONObject(0).getString("itemId"));
		assertEquals(before + 1, post("rest/law", "method", "law.list", "managerId", "o2", "page", "1", "rows", "1").getIntValue("total"));
		// Once the form is filed, the record's trip detail shows abnormal as "1".
		assertEquals("1", post("rest/law", "method", "trip.detail", "itemId", id, "type", "internal").getString("abnormal"));
	}

	@Test
	public void passwordChangesAreKept() throws Exception {
		// A wrong old password is refused and changes nothing, since 123456 still works next.
		JSONObject wrongOld = post("rest/law", "method", "password.update", "managerId", "o3", "oldPassword", "x", "newPassword", "n", "renewPassword", "n");
		assertEquals("error", wrongOld.getString("status"));
		assertEquals("success", post("rest/law", "method", "password.update", "managerId", "o3", "oldPassword", "123456", "newPassword", "n3", "renewPassword", "n3").getString("status"));
		// From here on o3's password is n3. Other tests use o3 only by managerId, so they are not
		// affected.
		assertEquals("", post("rest/law", "method", "law.login", "username", "zhifa03", "password", "123456").getString("managerId"));
		assertEquals("o3", post("rest/law", "method", "law.login", "username", "zhifa03", "password", "n3").getString("managerId"));

		// Reset flow by GET, keyed by username and userType; each step appends its method and
		// parameters to q.
		String q = server.baseUrl + "rest/passwordrest?username=guanli02&userType=manage&method=";
		assertEquals("success", get(q + "isexit").getString("state"));
		// Setting a new password is refused until sms.send and a correct sms.validate have run, so
		// these steps must keep this order.
		assertEquals("error", get(q + "update.password&newPassword=p").getString("status"));
		assertEquals("success", get(q + "sms.send").getString("state"));
		assertEquals("error", get(q + "sms.validate&captcha=abc").getString("state"));
		// The code just sent is read straight from the server's store, keyed as userType:username,
		// here manage:guanli02.
		assertEquals("success", get(q + "sms.validate&captcha=" + server.store.smsCodes.get("manage:guanli02")).getString("state"));
		assertEquals("success", get(q + "update.password&newPassword=p2").getString("status"));
		// The new password p2 now logs guanli02 in as m2.
		assertEquals("m2", post("rest/management", "method", "manage.login", "username", "guanli02", "password", "p2").getString("managerId"));
	}

	@Test
	public void geocodingAnswersFromThePoint() throws Exception {
		JSONObject geo = get(server.geoUrl + "?location=103.61900,30.99700");
		assertEquals("1", geo.getString("status"));
		assertEquals("东经103.61900,北纬30.99700", geo.getJSONObject("regeocode").getString("formatted_address"));
	}

	@Test
	public void guideTeamsByStateWithSearchAndPaging() throws Exception {
		// Indexed by state number 1 to 3; index 0 is unused filler.
		String[] texts = {"", "行程中", "未出发", "已结束"};
		int sum = 0;
		for (int state = 1; state <= 3; state++) {
			JSONObject all = post("rest/guide", "method", "guide.itemlist", "managerId", "g1", "state", "" + state, "page", "1", "rows", "50", "name", "");
			// rows 50 has to hold every team of a state on one page, and this equality checks that
			// it does.
			assertEquals(all.getIntValue("total"), all.getJSONArray("list").size());
			for (Object t : all.getJSONArray("list")) {
				assertEquals(texts[state], ((JSONObject) t).getString("state"));
			}
			sum += all.getIntValue("total");
		}
		// The three state totals add up to the number of teams the store holds for g1.
		assertEquals(server.store.teamsOfGuide("g1").size(), sum);
		// With 2 rows per page over 3 past teams, page 2 asks for entries 3 and 4, and only entry
		// 3 exists.
		JSONObject past = post("rest/guide", "method", "guide.itemlist", "managerId", "g1", "state", "3", "page", "2", "rows", "2", "name", "");
		assertEquals(3, past.getIntValue("total"));
		assertEquals(1, past.getJSONArray("list").size());
		// name filters by team name; 入境 matches only team 1003 among g1's current teams.
		JSONObject entry = post("rest/guide", "method", "guide.itemlist", "managerId", "g1", "state", "1", "page", "1", "rows", "10", "name", "入境");
		assertEquals(1, entry.getIntValue("total"));
		assertEquals("1003", first(entry).getString("itemId"));
	}

	@Test
	public void signInsEmergenciesAndReportsAreKept() throws Exception {
		// guide g4 is on team 1005 today; its only stop (09:00-12:00) has an arrival sign-in, the departure is due
		JSONObject state = post("rest/sign", "method", "sign.state", "managerId", "g4");
		assertEquals("1005", state.getString("itemId"));
		// Before the sign-in the stop's state is "0"; the save below turns it to "1".
		assertEquals("0", first(post("rest/sign", "method", "sign.infolist", "itemId", "1005", "type", "internal")).getString("state"));
		assertEquals("success", post("rest/sign", "method", "sign.save", "managerId", "g4", "itemId", "1005", "type", "internal", "tripId", "1005-1-1",
				"image", "http://x/a.jpg", "time", day(0) + " 12:30").getString("status"));
		assertEquals("1", first(post("rest/sign", "method", "sign.infolist", "itemId", "1005", "type", "internal")).getString("state"));
		JSONObject mine = first(post("rest/guide", "method", "sign.list", "managerId", "g4", "page", "1", "rows", "1"));
		// The guide's own sign list returns the time sent as leaveDate, with leaveState "0".
		assertEquals(day(0) + " 12:30", mine.getString("leaveDate"));
		assertEquals("0", mine.getString("leaveState"));
		// A second departure sign-in for the same stop is refused.
		assertEquals("error", post("rest/sign", "method", "sign.save", "managerId", "g4", "itemId", "1005", "type", "internal", "tripId", "1005-1-1",
				"image", "http://x/b.jpg", "time", day(0) + " 12:40").getString("status"));
		// a sign-in far outside the stop's hours is abnormal: it shows in the officers' alarms and marks the team
		post("rest/sign", "method", "sign.save", "managerId", "g1", "itemId", "1001", "type", "internal", "tripId", "1001-2-2", "image", "http://x/c.jpg", "time", day(0) + " 22:30");
		JSONObject alarm = first(post("rest/law", "method", "alarm.message", "managerId", "o1", "keyword", "大熊猫", "page", "1", "rows", "1"));
		assertEquals("1", alarm.getString("arriveState"));
		assertEquals("1", post("rest/guide", "method", "guide.trip", "managerId", "g1", "type", "internal", "itemId", "1001").getString("abnormal"));
		// an officer's patrol sign-in (no tripId)
		int signs = post("rest/law", "method", "sign.message", "managerId", "o3", "page", "1", "rows", "1").getIntValue("total");
		assertEquals("success", post("rest/sign", "method", "sign.save", "managerId", "o3", "itemId", "", "type", "", "tripId", "", "image", "http://x/d.jpg",
				"time", day(0) + " 08:00").getString("status"));
		JSONObject patrol = post("rest/law", "method", "sign.message", "managerId", "o3", "page", "1", "rows", "1");
		assertEquals(signs + 1, patrol.getIntValue("total"));
		assertEquals("http://x/d.jpg", first(patrol).getString("image"));

		// an emergency: pending ("0") for the guide and the department until handled
		int emergencies = post("rest/guide", "method", "guide.detail", "managerId", "g2").getIntValue("emergencySum");
		assertEquals("success", post("rest/emergency", "method", "emergency.save", "managerId", "g2", "itemId", "1002", "type", "internal", "mattersType", "1,3",
				"content", "测试应急事件", "images", "", "time", day(0) + " 09:30", "location", "测试地点", "people", "刘芳", "phone", "13881000002").getString("status"));
		assertEquals(emergencies + 1, post("rest/guide", "method", "guide.detail", "managerId", "g2").getIntValue("emergencySum"));
		JSONObject pending = first(post("rest/emergency", "method", "emergency.list", "managerId", "g2", "state", "0", "page", "1", "rows", "10"));
		// mattersType "1,3" is a comma-separated list of codes, and the list answer turns it into
		// names in the same order.
		assertEquals("交通事故,游客走失", pending.getString("emergencyType"));
		assertEquals("测试地点", post("rest/emergency", "method", "emergency.detail", "infoId", pending.getString("infoId")).getString("aroseAddress"));
		// Handled emergencies (state 1) must not include the new one, and each must carry a
		// non-empty resultList.
		for (Object o : post("rest/emergency", "method", "emergency.list", "managerId", "g2", "state", "1", "page", "1", "rows", "10").getJSONArray("list")) {
			assertNotEquals(pending.getString("infoId"), ((JSONObject) o).getString("infoId"));
			assertFalse(((JSONObject) o).getJSONArray("resultList").isEmpty());
		}
		// The department's list is checked only for the address text, not for an exact entry.
		assertTrue(post("rest/management", "method", "emergency.list", "managerId", "m1").getJSONArray("list").toString().contains("测试地点"));

		// a daily report and the one-tap alarm
		post("rest/matters", "method", "matters.save", "managerId", "g2", "itemId", "1002", "type", "internal", "mattersType", "不正常", "content", "测试日情", "images", "", "team", "11人");
		JSONObject report = first(post("rest/matters", "method", "matters.list", "managerId", "g2", "page", "1", "rows", "1"));
		assertEquals("测试日情", report.getString("content"));
		// The report carries team 1002's number DJY251002.
		assertEquals("DJY251002", report.getString("strokeNumber"));
		assertEquals("0", post("rest/guide", "method", "guide.trip", "managerId", "g3", "type", "internal", "itemId", "1004").getString("report"));
		// The one-tap alarm can be raised only once per team: a second call errors, and
		// guide.trip's report flag turns from "0" to "1".
		assertEquals("success", post("rest/guide", "method", "personate.save", "managerId", "g3", "itemId", "1004", "type", "internal").getString("status"));
		assertEquals("error", post("rest/guide", "method", "personate.save", "managerId", "g3", "itemId", "1004", "type", "internal").getString("status"));
		assertEquals("1", post("rest/guide", "method", "guide.trip", "managerId", "g3", "type", "internal", "itemId", "1004").getString("report"));
		// The alarm then reaches the officers' report.message, found there by the team number.
		assertEquals("DJY251004", first(post("rest/law", "method", "report.message", "managerId", "o1", "keyword", "DJY251004", "page", "1", "rows", "5")).getString("strokeNumber"));
	}

	@Test
	public void managerFiltersAndRegions() throws Exception {
		JSONObject entry = post("rest/management", "method", "manage.itemlist", "managerId", "m1", "state", "", "page", "1", "rows", "50", "name", "",
				"itemType", "entry", "cityName", "", "startDate", "", "endDate", "");
		// itemType entry with every other filter blank gives m1's two entry teams.
		assertEquals(2, entry.getIntValue("total"));
		// upcoming teams travelling between day 5 and day 8: 1008 (days 5-6) and 1009 (7-10); only 1009 goes to 青城山
		for (String city : new String[]{"", "青城山"}) {
			// The date range keeps teams whose travel overlaps day 5 to day 8, not only those
			// inside it: 1009 ends on day 10 and still matches.
			JSONObject range = post("rest/management", "method", "manage.itemlist", "managerId", "m1", "state", "2", "page", "1", "rows", "50", "name", "",
					"itemType", "", "cityName", city, "startDate", day(5), "endDate", day(8));
			Set<String> ids = new HashSet<String>();
			for (Object o : range.getJSONArray("list")) {
				ids.add(((JSONObject) o).getString("itemId"));
			}
			assertEquals(new HashSet<String>(city.isEmpty() ? Arrays.asList("1008", "1009") : Arrays.asList("1009")), ids);
		}
		// A city that no team visits gives a total of 0.
		assertEquals(0, post("rest/management", "method", "manage.itemlist", "managerId", "m1", "state", "2", "page", "1", "rows", "50", "name", "",
				"itemType", "", "cityName", "拉萨", "startDate", "", "endDate", "").getIntValue("total"));
		JSONObject inland = post("rest/management", "method", "region.inland");
		// The first entry's pinyin is B, and 成都 is among the regions while 日本 is not.
		assertEquals("B", first(inland).getString("pinyin"));
		assertTrue(inland.getJSONArray("list").toString().contains("成都"));
		assertFalse(inland.getJSONArray("list").toString().contains("日本"));
	}

	@Test
	public void statisticsForADateRange() throws Exception {
		// teams 1015 (6 tourists) and 1016 (10) travel between 45 and 25 days ago, both from 成都
		String q = server.baseUrl + "rest/management?format=json&managerId=m1&startDate=" + day(-45) + "&endDate=" + day(-25) + "&method=";
		JSONObject source = get(q + "tourist.source");
		assertEquals(2, source.getIntValue("团队总数"));
		// 16 is the 6 + 10 tourists of the two teams; the answer keys are Chinese field names.
		assertEquals(16, source.getIntValue("游客总数"));
		JSONObject top = source.getJSONArray("客源地排行").getJSONObject(0);
		assertEquals("成都", top.getString("客源地"));
		assertEquals(16, top.getIntValue("游客数"));
		JSONObject teams = get(q + "item.num");
		// 1016, with 10 tourists, ranks above 1015, which has 6.
		assertEquals("DJY251016", teams.getJSONArray("团队人数排行").getJSONObject(0).getString("团号"));
		// Both teams share the top destination, which therefore counts 2 teams.
		assertEquals(2, get(q + "destination").getJSONArray("目的地排行").getJSONObject(0).getIntValue("团队数"));
		// Blank dates must not narrow the range, so the team count is expected to reach at least
		// 16.
		assertTrue(get(server.baseUrl + "rest/management?method=tourist.source&startDate=&endDate=&managerId=m1").getIntValue("团队总数") >= 16);
	}

	@Test
	public void uploadsAreServedBackAndProfileChangesKept() throws Exception {
		byte[] image = new byte[3000];
		// i * 31 is cut to its low 8 bits, so the 3000 bytes vary, and a truncated or altered copy
		// fails the comparison.
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) (i * 31);
		}
		JSONObject up = upload(server.baseUrl + "rest/upload?method=image.upload&format=json", "file", image);
		assertEquals("success", up.getString("status"));
		String path = up.getString("path");
		// The served path is all lower case, although the file was sent as Photo.JPG.
		assertEquals(path.toLowerCase(), path);
		// Fetching path gives back exactly the bytes that were uploaded.
		assertArrayEquals(image, bytes(path));
		// The second endpoint is reached by replacing /tdgl/ in baseUrl with /files/upload. Its
		// file part is named Filedata, and it answers with fileUrl rather than path.
		String fileUrl = upload(server.baseUrl.replace("/tdgl/", "/files/upload"), "Filedata", image).getString("fileUrl");
		assertArrayEquals(image, bytes(fileUrl));

		// head.update stores the image URL for an officer, a guide and a hotel, and each is read
		// back under a different field: imgPath, photo and images.
		assertEquals("success", post("/rest/law", "method", "head.update", "managerId", "o2", "imgPath", path).getString("status"));
		assertEquals(path, post("rest/law", "method", "law.info", "managerId", "o2").getString("imgPath"));
		assertEquals("success", post("/rest/guide", "method", "head.update", "managerId", "g5", "imgPath", fileUrl).getString("status"));
		assertEquals(fileUrl, post("rest/guide", "method", "guide.info", "managerId", "g5").getString("photo"));
		post("/rest/business", "method", "head.update", "managerId", "h2", "type", "hotel", "imgPath", path);
		assertEquals(path, post("rest/business", "method", "business.detail", "managerId", "h2", "type", "hotel").getString("images"));

		// location.save answers with the managerId it stored; the coordinates then come back as
		// strings from both location.info and business.info.
		JSONObject saved = post("rest/business", "method", "location.save", "managerId", "h2", "type", "hotel", "latitude", "30.5", "longitude", "104.1");
		assertEquals("h2", saved.getString("managerId"));
		assertEquals("30.5", post("rest/business", "method", "location.info", "managerId", "h2", "type", "hotel").getString("latitude"));
		assertEquals("104.1", post("rest/business", "method", "business.info", "managerId", "h2", "type", "hotel").getString("longitude"));
	}
}
