/*
 * Stand-in for the "tdgl" backend's officer services: rest/law, rest/dict, rest/item (guide search),
 * and a plain answer for the reverse-geocoding service (AMap regeo) built from the point it gets.
 */
package tdgl;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class LawService {

	private LawService() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.on("law", "law.list", r -> {
			JSONObject officer = st.find("officers", "id", r.get("managerId"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject l : officer == null ? rows : st.where("laws", "officerId", officer.getString("id"))) {
				JSONObject team = st.team(l.getString("itemId"));
				JSONObject o = new JSONObject();
				o.put("time", l.getString("time"));
				o.put("remark", l.getString("remark"));
				o.put("imgCard", l.getString("imgCard"));
				o.put("agency", officer.getString("agency"));
				o.put("name", officer.getString("name"));
				o.put("lawAddress", l.getString("lawAddress"));
				o.put("itemName", team == null ? "" : team.getString("name"));
				o.put("itemId", l.getString("itemId"));
				o.put("itemType", team == null ? "" : team.getString("type"));
				if (Store.has(o.getString("remark") + o.getString("itemName") + o.getString("lawAddress"), r.get("condition"))) {
					rows.add(o);
				}
			}
			Store.newestFirst(rows, "time");
			return Store.page(rows, r);
		});
		for (final String which : new String[]{"law.number", "alarm.number", "complain.number"}) {
			s.on("law", which, r -> {
				List<JSONObject> teams = new ArrayList<JSONObject>();
				for (JSONObject t : teamsOf(st, which, r.get("managerId"))) {
					if ("3".equals(r.get("state")) == "3".equals(Store.status(t))) {
						teams.add(t);
					}
				}
				return Store.page(st.teamRows(teams), r);
			});
		}
		s.on("law", "law.detail", r -> {
			JSONObject officer = st.find("officers", "id", r.get("managerId"));
			if (officer == null) {
				return BackendServer.error("账号不存在");
			}
			JSONObject o = pick(officer, "imgPath", "name", "gender", "agency", "aroundNumber", "idCard", "phone");
			o.put("lawTotal", teamsOf(st, "law.number", officer.getString("id")).size());
			o.put("alarmTotal", teamsOf(st, "alarm.number", officer.getString("id")).size());
			o.put("complainTotal", teamsOf(st, "complain.number", officer.getString("id")).size());
			return o;
		});
		s.on("law", "law.info", r -> {
			JSONObject officer = st.find("officers", "id", r.get("managerId"));
			return officer == null ? BackendServer.error("账号不存在") : pick(officer, "imgPath", "name", "agency", "username", "phone", "idCard");
		});
		s.on("law", "trip.detail", r -> {
			JSONObject t = st.team(r.get("itemId"));
			return t == null ? BackendServer.error("没有这个团队") : st.route(t);
		});
		s.on("law", "item.detail", r -> {
			JSONObject t = st.team(r.get("itemId"));
			return t == null ? BackendServer.error("没有这个团队") : st.teamDetail(t);
		});
		s.on("law", "record.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONObject team = st.team(r.get("itemId"));
			for (JSONObject l : st.where("laws", "itemId", team == null ? "" : team.getString("itemId"))) {
				JSONObject officer = st.find("officers", "id", l.getString("officerId"));
				JSONObject o = new JSONObject();
				o.put("name", "【" + l.getString("result") + "】");
				o.put("remark", l.getString("remark"));
				o.put("lawDepart", officer == null ? "" : officer.getString("agency"));
				o.put("lawUser", officer == null ? "" : officer.getString("name"));
				o.put("addTime", l.getString("time"));
				o.put("lawAddress", l.getString("lawAddress"));
				o.put("imgCard", l.getString("imgCard"));
				rows.add(o);
			}
			Store.newestFirst(rows, "addTime");
			return Store.page(rows, r);
		});
		s.on("law", "guide.info", r -> {
			JSONObject g = st.find("guides", "idCard", r.get("idCard"));
			if (g == null) {
				// an unknown id card: the profile's keys, empty, as the client reads them
				JSONObject o = st.guideProfile(new JSONObject());
				o.putAll(BackendServer.error("没有这个导游"));
				return o;
			}
			return st.guideProfile(g);
		});
		s.on("law", "guide.search", r -> {
			JSONObject g = findGuide(st, r.get("key"), r.get("value"));
			JSONObject o = g == null ? new JSONObject() : st.guideProfile(g);
			o.put("state", g == null ? "error" : "success");
			o.put("message", g == null ? "未查询到该导游" : "查询成功");
			return o;
		});
		s.on("law", "alarm.message", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject sign : st.table("signs")) {
				JSONObject o = st.signRow(sign);
				if (Store.isAlarm(sign) && Store.has(o.getString("infoName") + o.getString("itemName"), r.get("keyword"))) {
					rows.add(o);
				}
			}
			Store.newestFirst(rows, "arriveDate");
			return Store.page(rows, r);
		});
		s.on("law", "alarm.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONObject team = st.team(r.get("itemId"));
			for (JSONObject sign : st.where("signs", "itemId", team == null ? "" : team.getString("itemId"))) {
				if (Store.isAlarm(sign)) {
					rows.add(st.signRow(sign));
				}
			}
			Store.newestFirst(rows, "arriveDate");
			return Store.page(rows, r);
		});
		s.on("law", "complain.message", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : st.table("complaints")) {
				JSONObject team = st.team(c.getString("itemId"));
				JSONObject o = pick(c, "time", "remark", "name", "idCard", "phone");
				o.put("itemName", team == null ? "" : team.getString("name"));
				if (Store.has(o.getString("remark") + o.getString("name") + o.getString("itemName"), r.get("keyword"))) {
					rows.add(o);
				}
			}
			Store.newestFirst(rows, "time");
			return Store.page(rows, r);
		});
		s.on("law", "report.message", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject rep : st.table("reports")) {
				JSONObject team = st.team(rep.getString("itemId"));
				JSONObject o = pick(rep, "time", "remark");
				o.put("strokeNumber", team == null ? "" : team.getString("itemNo"));
				o.put("tripDate", team == null ? "" : team.getString("departureDate"));
				o.put("days", team == null ? "" : team.getString("days"));
				o.put("itemName", team == null ? "" : team.getString("name"));
				if (Store.has(o.getString("remark") + o.getString("itemName") + o.getString("strokeNumber"), r.get("keyword"))) {
					rows.add(o);
				}
			}
			Store.newestFirst(rows, "time");
			return Store.page(rows, r);
		});
		s.on("law", "sign.message", r -> {
			JSONObject officer = st.find("officers", "id", r.get("managerId"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject ls : st.where("lawSigns", "officerId", r.get("managerId"))) {
				JSONObject o = pick(ls, "signDate", "longitude", "latitude", "lawAddress", "image");
				o.put("name", officer == null ? "" : officer.getString("name"));
				rows.add(o);
			}
			Store.newestFirst(rows, "signDate");
			return Store.page(rows, r);
		});

		// the team-number search and the on-the-spot check (Constant.NEWTOURSEARCH, NEWTOURSAVE, NEWTOURTO)
		s.on("law", "tour.detail", r -> {
			JSONObject t = st.team(r.get("itemNo"));
			if (t == null) {
				JSONObject o = BackendServer.error("未查询到该团号");
				o.put("message", o.getString("msg"));
				return o;
			}
			JSONObject o = BackendServer.ok("查询成功");
			o.put("message", "查询成功");
			o.put("itemId", t.getString("itemId"));
			o.put("itemType", t.getString("type"));
			o.put("type", Store.status(t));
			return o;
		});
		s.on("law", "exception.save", r -> {
			for (String k : new String[]{"itemNo", "lineName", "days", "peoples", "travelAgencyName", "guideName", "guideNo"}) {
				if (r.get(k).isEmpty()) {
					return BackendServer.error("缺少" + k);
				}
			}
			if (r.num("days", 0) <= 0 || r.num("peoples", 0) <= 0) {
				return BackendServer.error("天数和人数须为正整数");
			}
			JSONObject t = st.team(r.get("itemNo"));
			if (t == null) {
				t = new JSONObject();
				t.put("itemId", st.nextId());
				t.put("itemNo", r.get("itemNo"));
				t.put("name", r.get("lineName"));
				t.put("type", "internal");
				t.put("days", r.num("days", 1));
				t.put("peopleNum", r.num("peoples", 0));
				t.put("departureDate", Store.today());
				t.put("submitDate", Store.now());
				t.put("travelName", r.get("travelAgencyName"));
				t.put("guideName", r.get("guideName"));
				t.put("guideNo", r.get("guideNo"));
				JSONObject g = st.find("guides", "guideNo", r.get("guideNo"));
				List<String> ids = new ArrayList<String>();
				if (g != null) {
					ids.add(g.getString("id"));
				}
				t.put("guideIds", ids);
				t.put("departureCity", "");
				t.put("remark", "现场新增");
				st.table("teams").add(t);
			}
			JSONObject o = BackendServer.ok("团队信息保存成功");
			o.put("id", t.getString("itemId"));
			return o;
		});
		s.on("law", "exception.formNew", r -> {
			JSONObject officer = st.find("officers", "id", r.get("managerId"));
			JSONObject t = st.team(r.get("id"));
			if (officer == null || t == null) {
				return BackendServer.error(officer == null ? "执法人员不存在" : "团队不存在");
			}
			boolean pass = "1".equals(r.get("state"));
			JSONObject l = new JSONObject();
			l.put("id", st.nextId());
			l.put("officerId", officer.getString("id"));
			l.put("itemId", t.getString("itemId"));
			l.put("itemType", r.get("itemType").isEmpty() ? t.getString("type") : r.get("itemType"));
			l.put("time", Store.now());
			l.put("result", pass ? "正常" : "异常");
			l.put("remark", !r.get("remark").isEmpty() ? r.get("remark") : pass ? "检查通过" : "发现异常");
			l.put("lawAddress", r.get("address"));
			l.put("imgCard", r.get("images"));
			st.table("laws").add(l);
			return BackendServer.ok(pass ? "检查通过" : "异常已记录");
		});

		s.on("dict", "dict.info", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : st.where("dict", "pkey", r.get("pkey"))) {
				rows.add(pick(d, "skey", "name"));
			}
			JSONObject o = new JSONObject();
			o.put("state", rows.isEmpty() ? "error" : "success");
			o.put("list", rows);
			return o;
		});
		s.on("item", "guide.itemlist", r -> {
			JSONObject g = findGuide(st, r.get("queryType"), r.get("queryText"));
			List<JSONObject> teams = new ArrayList<JSONObject>();
			for (JSONObject t : g == null ? new ArrayList<JSONObject>() : st.teamsOfGuide(g.getString("id"))) {
				if (r.get("type").isEmpty() || r.get("type").equals(Store.status(t))) {
					teams.add(t);
				}
			}
			return Store.page(st.teamRows(teams), r);
		});
	}

	/** Teams an officer enforced (law.number), or with alarms / complaints. */
	static List<JSONObject> teamsOf(Store st, String which, String officerId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : st.table("teams")) {
			String id = t.getString("itemId");
			boolean in = false;
			if ("law.number".equals(which)) {
				for (JSONObject l : st.where("laws", "itemId", id)) {
					in |= officerId.equals(l.getString("officerId"));
				}
			} else if ("alarm.number".equals(which)) {
				for (JSONObject sign : st.where("signs", "itemId", id)) {
					in |= Store.isAlarm(sign);
				}
			} else {
				in = !st.where("complaints", "itemId", id).isEmpty();
			}
			if (in) {
				out.add(t);
			}
		}
		return out;
	}

	static JSONObject findGuide(Store st, String key, String value) {
		if (value.isEmpty() || !("guideNo".equals(key) || "idCard".equals(key) || "name".equals(key) || "phone".equals(key))) {
			return null;
		}
		return st.find("guides", key, value);
	}

	static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, from.containsKey(k) ? from.getString(k) : "");
		}
		return o;
	}

	/** AMap-style reverse geocoding answer, the address built from the point (location=lng,lat or longitude/latitude). */
	static Object regeo(BackendServer.Req r) {
		String lng = r.get("longitude"), lat = r.get("latitude");
		if (r.get("location").contains(",")) {
			lng = r.get("location").split(",")[0].trim();
			lat = r.get("location").split(",")[1].trim();
		}
		JSONObject o = new JSONObject();
		try {
			double x = Double.parseDouble(lng), y = Double.parseDouble(lat);
			// The address components are all left empty in this stub, whereas AMap's reverse
			// geocoding fills province, city and district from its map data for the point.
			JSONObject comp = new JSONObject();
			comp.put("province", "");
			comp.put("city", "");
			comp.put("district", "");
			JSONObject re = new JSONObject();
			// formatted_address is only the point itself, written as east or west longitude and
			// north or south latitude to five decimals, so longitude 103.619 and latitude 30.999
			// give 东经103.61900,北纬30.99900. AMap instead returns the address of the place found at
			// that point.
			re.put("formatted_address", String.format(Locale.ROOT, "%s%.5f,%s%.5f", x < 0 ? "西经" : "东经", Math.abs(x), y < 0 ? "南纬" : "北纬", Math.abs(y)));
			re.put("addressComponent", comp);
			o.put("status", "1");
			o.put("info", "OK");
			o.put("regeocode", re);
		} catch (NumberFormatException e) {
			o.put("status", "0");
			o.put("info", "INVALID_PARAMS");
		}
		return o;
	}
}
