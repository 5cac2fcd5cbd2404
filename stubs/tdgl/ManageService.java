/*
 * Stand-in for the "tdgl" backend's management-department services (rest/management, managerId = manager id): all teams
 * with the search filters, pending audits and emergencies, regions for the destination picker, and the statistics
 * pages' data (tourist.source, destination, item.num), computed from the store for the dates asked.
 */
package tdgl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class ManageService {

	private ManageService() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.on("management", "manage.itemlist", r -> {
			List<JSONObject> teams = new ArrayList<JSONObject>();
			for (JSONObject t : st.table("teams")) {
				if ((r.get("state").isEmpty() || r.get("state").equals(Store.status(t)))
						&& Store.has(t.getString("name") + t.getString("itemNo"), r.get("name"))
						&& (r.get("itemType").isEmpty() || r.get("itemType").equals(t.getString("type")))
						&& (r.get("cityName").isEmpty() || cities(t).stream().anyMatch(c -> c.contains(r.get("cityName")) || r.get("cityName").contains(c)))
						&& Store.inRange(t, r.get("startDate"), r.get("endDate"))) {
					teams.add(t);
				}
			}
			return Store.page(st.teamRows(teams), r);
		});
		s.on("management", "manage.trip", r -> {
			JSONObject t = st.team(r.get("itemId"));
			return t == null ? BackendServer.error("没有这个团队") : st.route(t);
		});
		// teams not yet departed wait for the department's audit
		s.on("management", "audit.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : st.table("teams")) {
				if ("2".equals(Store.status(t))) {
					JSONObject d = st.teamDetail(t);
					JSONObject o = new JSONObject();
					o.put("name", t.getString("name"));
					o.put("itemId", t.getString("itemNo"));
					o.put("time", d.getString("submitDate"));
					o.put("travel", st.travelName(t));
					o.put("schedule", t.getString("departureDate") + "至" + Store.returnDate(t));
					o.put("departureCityName", t.getString("departureCity"));
					o.put("people", st.peopleNum(t));
					o.put("type", typeName(t.getString("type")));
					rows.add(o);
				}
			}
			Store.newestFirst(rows, "time");
			return Store.page(rows, r);
		});
		// emergencies without a handling result yet
		s.on("management", "emergency.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject e : st.table("emergencies")) {
				if (!EmergencyService.handled(e)) {
					JSONObject row = EmergencyService.row(st, e);
					JSONObject o = LawService.pick(row, "itemName", "itemNo", "aroseAddress", "reportUser");
					o.put("aroseDate", e.getString("time"));
					o.put("reportTime", e.getString("reportTime"));
					o.put("type", row.getString("emergencyType"));
					rows.add(o);
				}
			}
			Store.newestFirst(rows, "reportTime");
			return Store.page(rows, r);
		});
		s.on("management", "manage.info", r -> {
			JSONObject m = st.find("managers", "id", r.get("managerId"));
			if (m == null) {
				return BackendServer.error("账号不存在");
			}
			JSONObject o = LawService.pick(m, "photo", "name", "linkName", "phone", "email");
			o.put("account", m.getString("username"));
			return o;
		});
		s.on("management", "region.inland", r -> regions(st, "inland"));
		s.on("management", "region.foreign", r -> regions(st, "foreign"));

		s.on("management", "tourist.source", r -> {
			Map<String, int[]> by = new LinkedHashMap<String, int[]>();
			List<JSONObject> teams = teams(st, r);
			for (JSONObject t : teams) {
				add(by, t.getString("departureCity"), st.peopleNum(t));
			}
			return stats(st, teams, "客源地排行", "客源地", by);
		});
		s.on("management", "destination", r -> {
			Map<String, int[]> cities = new LinkedHashMap<String, int[]>(), sights = new LinkedHashMap<String, int[]>();
			List<JSONObject> teams = teams(st, r);
			for (JSONObject t : teams) {
				for (String c : cities(t)) {
					add(cities, c, st.peopleNum(t));
				}
				for (String id : stops(t, "scenery")) {
					add(sights, st.companyName(id), st.peopleNum(t));
				}
			}
			JSONObject o = stats(st, teams, "目的地排行", "目的地", cities);
			o.put("景区接待排行", ranking("景区", sights));
			return o;
		});
		s.on("management", "item.num", r -> {
			List<JSONObject> teams = teams(st, r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : teams) {
				JSONObject o = new JSONObject(true);
				o.put("团号", t.getString("itemNo"));
				o.put("线路", t.getString("name"));
				o.put("旅行社", st.travelName(t));
				o.put("出发日期", t.getString("departureDate"));
				o.put("天数", t.getIntValue("days"));
				o.put("人数", st.peopleNum(t));
				rows.add(o);
			}
			rows.sort((a, b) -> b.getIntValue("人数") - a.getIntValue("人数"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < rows.size(); i++) {
				JSONObject o = new JSONObject(true);
				o.put("排名", i + 1);
				o.putAll(rows.get(i));
				list.add(o);
			}
			JSONObject o = stats(st, teams, null, null, null);
			o.put("团队人数排行", list);
			return o;
		});
	}

	static String typeName(String type) {
		switch (String.valueOf(type)) {
			case "internal": return "境内城市旅游";
			case "entry": return "入境入关";
			case "external": return "出境城市旅游";
			case "exit": return "出境出关";
			case "taiwan": return "去往台湾";
			case "toRussia": return "去往俄罗斯";
			case "inlandIy": return "国内";
			case "partida": return "出境";
			case "gang": return "港澳";
			default: return String.valueOf(type);
		}
	}

	/** The cities a team's route passes, in order. */
	static Set<String> cities(JSONObject team) {
		Set<String> out = new LinkedHashSet<String>();
		JSONArray days = team.getJSONArray("route");
		for (int i = 0; days != null && i < days.size(); i++) {
			out.add(days.getJSONObject(i).getString("city"));
		}
		return out;
	}

	private static Set<String> stops(JSONObject team, String kind) {
		Set<String> out = new LinkedHashSet<String>();
		JSONArray days = team.getJSONArray("route");
		for (int i = 0; days != null && i < days.size(); i++) {
			JSONArray src = days.getJSONObject(i).getJSONArray(kind);
			for (int k = 0; src != null && k < src.size(); k++) {
				out.add(src.getJSONObject(k).getString("companyId"));
			}
		}
		return out;
	}

	private static JSONObject regions(Store st, String kind) {
		Map<String, JSONArray> byLetter = new TreeMap<String, JSONArray>();
		for (JSONObject row : st.where("regions", "kind", kind)) {
			JSONArray names = byLetter.get(row.getString("pinyin"));
			if (names == null) {
				names = new JSONArray();
				byLetter.put(row.getString("pinyin"), names);
			}
			names.addAll(row.getJSONArray("region"));
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byLetter.entrySet()) {
			JSONObject o = new JSONObject();
			o.put("pinyin", e.getKey());
			o.put("region", e.getValue());
			list.add(o);
		}
		JSONObject o = new JSONObject();
		o.put("total", list.size());
		o.put("list", list);
		return o;
	}

	/** The teams whose days meet [startDate, endDate] (either empty = open). */
	private static List<JSONObject> teams(Store st, BackendServer.Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : st.table("teams")) {
			if (Store.inRange(t, r.get("startDate"), r.get("endDate"))) {
				out.add(t);
			}
		}
		return out;
	}

	private static void add(Map<String, int[]> by, String key, int people) {
		int[] n = by.get(key);
		if (n == null) {
			n = new int[2];
			by.put(key, n);
		}
		n[0]++;
		n[1] += people;
	}

	/** Totals, and when `title` is given a ranking (most tourists first) under that key. */
	private static JSONObject stats(Store st, List<JSONObject> teams, String title, String column, Map<String, int[]> by) {
		int people = 0;
		for (JSONObject t : teams) {
			people += st.peopleNum(t);
		}
		JSONObject o = new JSONObject(true);
		o.put("团队总数", teams.size());
		o.put("游客总数", people);
		if (title != null) {
			o.put(title, ranking(column, by));
		}
		return o;
	}

	private static JSONArray ranking(String column, Map<String, int[]> by) {
		List<Map.Entry<String, int[]>> entries = new ArrayList<Map.Entry<String, int[]>>(by.entrySet());
		entries.sort((a, b) -> b.getValue()[1] != a.getValue()[1] ? b.getValue()[1] - a.getValue()[1] : b.getValue()[0] - a.getValue()[0]);
		JSONArray list = new JSONArray();
		for (int i = 0; i < entries.size(); i++) {
			JSONObject o = new JSONObject(true);
			o.put("排名", i + 1);
			o.put(column, entries.get(i).getKey());
			o.put("团队数", entries.get(i).getValue()[0]);
			o.put("游客数", entries.get(i).getValue()[1]);
			list.add(o);
		}
		return list;
	}
}
