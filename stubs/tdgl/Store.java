/*
 * Stand-in for the "tdgl" backend's database: the in-memory store of BackendServer.
 * Tables (lists of JSON rows) loaded from seed.json; a string "@N" or "@N HH:mm" in the seed is a date N days from today.
 * Seed tables: officers, guides, companies(type travel|scenery|hotel|shopping), managers, teams(route of days with stops
 * scenery|hotel|shopping[id,companyId,arrive,leave]), tourists, laws(enforcement records), signs(guides' sign-ins at stops),
 * lawSigns(officers' patrol sign-ins), complaints, reports(guides' reports, guideId), messages(role guide|business, toId),
 * contracts, appraises(scoreId, sub-scores), dict(pkey, skey, name), emergencyTypes(skey, name), emergencies(infoId, guideId,
 * types "skey,skey", results[result,handleUser,handleTime]), matters(guides' daily reports), regions(kind inland|foreign, pinyin,
 * region[names]). Any table in the seed is loaded.
 */
package tdgl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Store {

	public final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	/** SMS codes "sent" by rest/passwordrest, by userType:username; and the accounts that passed sms.validate. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final Set<String> smsPassed = new HashSet<String>();
	/** Uploaded files by lower-case name (served at /files/NAME). */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int seq = 20000;

	private static final Pattern REL = Pattern.compile("@([+-]?\\d+)( \\d\\d:\\d\\d)?");

	public static Store load() throws IOException {
		String text;
		File f = new File(System.getProperty("tdgl.seed", "stubs/tdgl/seed.json"));
		if (f.isFile()) {
			text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} else {
			InputStream in = Store.class.getResourceAsStream("/tdgl/seed.json");
			if (in == null) {
				throw new IOException("seed not found: " + f.getAbsolutePath());
			}
			text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		Store s = new Store();
		JSONObject seed = JSON.parseObject(text);
		for (String name : seed.keySet()) {
			List<JSONObject> rows = s.table(name);
			for (Object o : seed.getJSONArray(name)) {
				rows.add((JSONObject) resolve(o));
			}
		}
		return s;
	}

	private static Object resolve(Object o) {
		if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (String k : j.keySet()) {
				j.put(k, resolve(j.get(k)));
			}
		} else if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			for (int i = 0; i < a.size(); i++) {
				a.set(i, resolve(a.get(i)));
			}
		} else if (o instanceof String) {
			Matcher m = REL.matcher((String) o);
			if (m.matches()) {
				return LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + (m.group(2) == null ? "" : m.group(2));
			}
		}
		return o;
	}

	// ---------- generic ----------

	public List<JSONObject> table(String table) {
		List<JSONObject> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(table, rows);
		}
		return rows;
	}

	public JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table)) {
			if (value != null && !value.isEmpty() && value.equals(row.getString(key))) {
				return row;
			}
		}
		return null;
	}

	public List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (value != null && value.equals(row.getString(key))) {
				out.add(row);
			}
		}
		return out;
	}

	public String nextId() {
		return String.valueOf(++seq);
	}

	public static String today() {
		return LocalDate.now().toString();
	}

	public static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	public static boolean has(String text, String keyword) {
		return keyword == null || keyword.isEmpty() || (text != null && text.contains(keyword));
	}

	/** Newest first by the given date field. */
	public static void newestFirst(List<JSONObject> rows, final String field) {
		rows.sort(Comparator.comparing((JSONObject r) -> String.valueOf(r.getString(field))).reversed());
	}

	/** {total, list} of page `page` (1-based) with `rows` rows; page or rows 0/absent: all. */
	public static JSONObject page(List<JSONObject> all, BackendServer.Req r) {
		int page = r.num("page", 0), rows = r.num("rows", 0);
		List<JSONObject> list = all;
		if (page > 0 && rows > 0) {
			int from = Math.min((page - 1) * rows, all.size());
			list = all.subList(from, Math.min(from + rows, all.size()));
		}
		JSONObject o = new JSONObject();
		o.put("total", all.size());
		o.put("list", new JSONArray(new ArrayList<Object>(list)));
		return o;
	}

	/** Account table of a role: law, guide, business, manage. */
	public static String accounts(String userType) {
		switch (userType) {
			case "law": return "officers";
			case "guide": return "guides";
			case "business": return "companies";
			case "manage": return "managers";
			default: return "";
		}
	}

	// ---------- teams ----------

	public JSONObject team(String itemIdOrNo) {
		JSONObject t = find("teams", "itemId", itemIdOrNo);
		return t != null ? t : find("teams", "itemNo", itemIdOrNo);
	}

	public static String returnDate(JSONObject team) {
		return LocalDate.parse(team.getString("departureDate")).plusDays(Math.max(1, team.getIntValue("days")) - 1).toString();
	}

	/** 1 now, 2 upcoming, 3 past (from today's date). */
	public static String status(JSONObject team) {
		String today = today();
		if (today.compareTo(team.getString("departureDate")) < 0) {
			return "2";
		}
		return today.compareTo(returnDate(team)) > 0 ? "3" : "1";
	}

	public static String stateText(String status) {
		return "2".equals(status) ? "未出发" : "3".equals(status) ? "已结束" : "行程中";
	}

	public static boolean isAlarm(JSONObject sign) {
		return "异常".equals(sign.getString("arriveState")) || "异常".equals(sign.getString("leaveState"));
	}

	public boolean abnormal(JSONObject team) {
		String id = team.getString("itemId");
		for (JSONObject l : where("laws", "itemId", id)) {
			if ("异常".equals(l.getString("result"))) {
				return true;
			}
		}
		for (JSONObject s : where("signs", "itemId", id)) {
			if (isAlarm(s)) {
				return true;
			}
		}
		return false;
	}

	public String companyName(String id) {
		JSONObject c = find("companies", "id", id);
		return c == null ? "" : c.getString("name");
	}

	public String travelName(JSONObject team) {
		String n = companyName(team.getString("travelId"));
		return n.isEmpty() ? String.valueOf(team.getString("travelName")) : n;
	}

	public List<JSONObject> guidesOf(JSONObject team) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray ids = team.getJSONArray("guideIds");
		for (int i = 0; ids != null && i < ids.size(); i++) {
			JSONObject g = find("guides", "id", ids.getString(i));
			if (g != null) {
				out.add(g);
			}
		}
		return out;
	}

	public String guideNames(JSONObject team) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject g : guidesOf(team)) {
			sb.append(sb.length() > 0 ? "、" : "").append(g.getString("name"));
		}
		return sb.length() > 0 ? sb.toString() : String.valueOf(team.getString("guideName"));
	}

	public List<JSONObject> teamsOfGuide(String guideId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : table("teams")) {
			JSONArray ids = t.getJSONArray("guideIds");
			if (ids != null && ids.contains(guideId)) {
				out.add(t);
			}
		}
		return out;
	}

	public int peopleNum(JSONObject team) {
		return team.containsKey("peopleNum") ? team.getIntValue("peopleNum") : where("tourists", "itemId", team.getString("itemId")).size();
	}

	/** Teams newest departure first. */
	public static List<JSONObject> byDeparture(List<JSONObject> teams) {
		newestFirst(teams, "departureDate");
		return teams;
	}

	public JSONObject teamRow(JSONObject team) {
		String status = status(team);
		JSONObject o = new JSONObject();
		o.put("itemId", team.getString("itemId"));
		o.put("itemNo", team.getString("itemNo"));
		o.put("name", team.getString("name"));
		o.put("remark", "旅行社：" + travelName(team) + "  导游：" + guideNames(team) + "  人数：" + peopleNum(team));
		String abnormal = abnormal(team) ? "1" : "0";
		o.put("state", stateText(status));
		o.put("status", abnormal);
		o.put("type", team.getString("type"));
		o.put("abnormal", abnormal);
		o.put("date", team.getString("departureDate") + "至" + returnDate(team));
		return o;
	}

	public List<JSONObject> teamRows(List<JSONObject> teams) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : byDeparture(teams)) {
			out.add(teamRow(t));
		}
		return out;
	}

	private JSONObject stop(JSONObject team, JSONObject stop, String day) {
		JSONObject o = new JSONObject();
		o.put("id", stop.getString("id"));
		o.put("name", companyName(stop.getString("companyId")));
		o.put("departDate", day + " " + stop.getString("arrive"));
		o.put("returnDate", day + " " + stop.getString("leave"));
		o.put("remake", stop.getString("remake") == null ? "" : stop.getString("remake"));
		JSONObject sign = null;
		for (JSONObject s : where("signs", "itemId", team.getString("itemId"))) {
			if (stop.getString("id").equals(s.getString("tripId"))) {
				sign = s;
			}
		}
		for (String side : new String[]{"Arrive", "Leave"}) {
			String date = sign == null ? null : sign.getString(side.toLowerCase() + "Date");
			String state = sign == null ? null : sign.getString(side.toLowerCase() + "State");
			boolean none = date == null || date.isEmpty();
			o.put("sign" + side + "Type", none ? "0" : "正常".equals(state) ? "1" : "2");
			o.put("sign" + side + "Value", none ? "未签到" : "正常".equals(state) ? date.substring(Math.max(0, date.length() - 5)) : state);
		}
		return o;
	}

	private static JSONArray names(JSONArray src) {
		JSONArray out = new JSONArray();
		for (int i = 0; src != null && i < src.size(); i++) {
			Object v = src.get(i);
			if (v instanceof JSONObject) {
				out.add(v);
			} else {
				JSONObject o = new JSONObject();
				o.put("name", v);
				out.add(o);
			}
		}
		return out;
	}

	/** ROUTE: the itinerary by day with each stop's sign-in state. */
	public JSONObject route(JSONObject team) {
		String status = status(team);
		JSONObject o = new JSONObject();
		o.put("itemId", team.getString("itemId"));
		o.put("name", team.getString("name"));
		o.put("state", stateText(status));
		o.put("type", team.getString("type"));
		o.put("days", team.getIntValue("days"));
		o.put("departureDate", team.getString("departureDate"));
		o.put("returnDate", returnDate(team));
		o.put("abnormal", abnormal(team) ? "1" : "0");
		o.put("report", where("reports", "itemId", team.getString("itemId")).isEmpty() ? "0" : "1");
		JSONArray list = new JSONArray();
		JSONArray days = team.getJSONArray("route");
		LocalDate dep = LocalDate.parse(team.getString("departureDate"));
		for (int i = 0; days != null && i < days.size(); i++) {
			JSONObject d = days.getJSONObject(i);
			String day = dep.plusDays(i).toString();
			JSONObject out = new JSONObject();
			JSONObject site = new JSONObject();
			site.put("city", d.getString("city"));
			site.put("remake", d.getString("remake"));
			site.put("time", day);
			JSONArray sites = new JSONArray();
			sites.add(site);
			out.put("siteList", sites);
			for (String kind : new String[]{"scenery", "hotel", "shopping"}) {
				JSONArray stops = new JSONArray();
				JSONArray src = d.getJSONArray(kind);
				for (int k = 0; src != null && k < src.size(); k++) {
					stops.add(stop(team, src.getJSONObject(k), day));
				}
				out.put(kind + "List", stops);
			}
			for (String meal : new String[]{"breakfast", "lunch", "dinner", "venues"}) {
				out.put(meal + "List", names(d.getJSONArray(meal)));
			}
			list.add(out);
		}
		o.put("list", list);
		return o;
	}

	/** TEAMDET: the team's sheet. */
	public JSONObject teamDetail(JSONObject team) {
		JSONObject o = new JSONObject();
		String dep = team.getString("departureDate");
		o.put("itemId", team.getString("itemId"));
		o.put("itemNo", team.getString("itemNo"));
		o.put("name", team.getString("name"));
		o.put("type", team.getString("type"));
		o.put("peopleNum", peopleNum(team));
		o.put("departureDate", dep);
		o.put("returnDate", returnDate(team));
		o.put("days", team.getIntValue("days"));
		o.put("receiveDate", dep + " 08:00");
		o.put("sendDate", returnDate(team) + " 18:00");
		o.put("submitDate", team.containsKey("submitDate") ? team.getString("submitDate") : LocalDate.parse(dep).minusDays(3) + " 10:00");
		StringBuilder trip = new StringBuilder();
		JSONArray days = team.getJSONArray("route");
		for (int i = 0; days != null && i < days.size(); i++) {
			JSONObject d = days.getJSONObject(i);
			trip.append(i > 0 ? "<br/>" : "").append("第").append(i + 1).append("天 ").append(d.getString("city")).append("：").append(d.getString("remake"));
		}
		o.put("trip", trip.toString());
		o.put("goList", team.containsKey("goList") ? team.getJSONArray("goList") : new JSONArray());
		o.put("retList", team.containsKey("retList") ? team.getJSONArray("retList") : new JSONArray());
		o.put("busList", team.containsKey("busList") ? team.getJSONArray("busList") : new JSONArray());
		o.put("entryList", names(team.getJSONArray("entryList")));
		o.put("departureCity", team.getString("departureCity"));
		o.put("remark", team.getString("remark"));
		JSONArray tra = new JSONArray();
		JSONObject t = new JSONObject();
		t.put("name", travelName(team));
		tra.add(t);
		o.put("traList", tra);
		JSONArray guides = new JSONArray();
		for (JSONObject g : guidesOf(team)) {
			JSONObject x = new JSONObject();
			x.put("name", g.getString("name"));
			x.put("idCard", g.getString("idCard"));
			guides.add(x);
		}
		if (guides.isEmpty() && team.containsKey("guideName")) {
			JSONObject x = new JSONObject();
			x.put("name", team.getString("guideName"));
			x.put("idCard", "");
			guides.add(x);
		}
		o.put("guideList", guides);
		o.put("leaderList", guides);
		return o;
	}

	/** GUIDEPROF: a guide's card with counters over the guide's teams. */
	public JSONObject guideProfile(JSONObject g) {
		JSONObject o = new JSONObject();
		for (String k : new String[]{"id", "imgPath", "photo", "twPhoto", "name", "gender", "nation", "idCard", "phone", "languages", "nlevel", "guideNo",
				"validTime", "leaderCard", "effectiveDate", "taiwanLeader", "taiwanLeaderDate", "passport", "passportDate", "kongMacao", "kongTaiwan"}) {
			o.put(k, g.containsKey(k) ? g.getString(k) : "");
		}
		o.put("travelName", companyName(g.getString("travelId")));
		int days = 0, people = 0, appraises = 0, complains = 0;
		double score = 0;
		List<JSONObject> teams = teamsOfGuide(g.getString("id"));
		for (JSONObject t : teams) {
			days += t.getIntValue("days");
			people += peopleNum(t);
			complains += where("complaints", "itemId", t.getString("itemId")).size();
			for (JSONObject a : where("appraises", "itemId", t.getString("itemId"))) {
				appraises++;
				score += a.getDoubleValue("guideService");
			}
		}
		o.put("total", teams.size());
		o.put("daysSum", days);
		o.put("peoplesSum", people);
		o.put("appraisesSum", appraises);
		o.put("complainsSum", complains);
		o.put("score", appraises == 0 ? "0" : String.format(Locale.ROOT, "%.1f", score / appraises));
		return o;
	}

	/** A sign-in state as callers read it (StringUtils.checkSignState): "0" 正常, "1" 异常, "" not signed. */
	public static String signCode(String state) {
		return state == null || state.isEmpty() ? "" : "正常".equals(state) ? "0" : "1";
	}

	/** Whether a team's days meet the range [start, end] (yyyy-MM-dd; either may be empty = open). */
	public static boolean inRange(JSONObject team, String start, String end) {
		return (start == null || start.isEmpty() || returnDate(team).compareTo(start) >= 0)
				&& (end == null || end.isEmpty() || team.getString("departureDate").compareTo(end) <= 0);
	}

	/** SIGNROW: a guide's sign-in at a stop (states as codes, see signCode). */
	public JSONObject signRow(JSONObject s) {
		JSONObject o = new JSONObject();
		for (String k : new String[]{"id", "itemId", "infoName", "arriveDate", "arriveState", "arriveImg", "leaveDate", "leaveState", "leaveImg"}) {
			o.put(k, s.containsKey(k) ? s.getString(k) : "");
		}
		for (String side : new String[]{"arriveState", "leaveState"}) {
			o.put(side, signCode(s.getString(side)));
		}
		o.put("name", s.getString("infoName"));
		JSONObject team = team(s.getString("itemId"));
		o.put("itemName", team == null ? "" : team.getString("name"));
		return o;
	}
}
