/*
 * Stand-in for the "tdgl" backend's tourism-company services (rest/business, managerId = company id, type travel|scenery|hotel|shopping):
 * received teams, messages, tourists' appraisals, the company card and its confirmed map location.
 */
package tdgl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class BusinessService {

	private BusinessService() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.on("business", "business.itemlist", r -> {
			List<JSONObject> teams = new ArrayList<JSONObject>();
			for (JSONObject t : teamsOf(st, r.get("managerId"))) {
				if ((r.get("state").isEmpty() || r.get("state").equals(Store.status(t)))
						&& Store.has(t.getString("name") + t.getString("itemNo") + st.guideNames(t), r.get("keyword"))) {
					teams.add(t);
				}
			}
			return Store.page(st.teamRows(teams), r);
		});
		s.on("business", "message.list", r -> GuideService.messages(st, "business", r.get("managerId"), r.get("keywords"), r));
		s.on("business", "appraise.itemlist", r -> {
			List<JSONObject> teams = new ArrayList<JSONObject>();
			for (JSONObject t : teamsOf(st, r.get("managerId"))) {
				if (!st.where("appraises", "itemId", t.getString("itemId")).isEmpty() && "3".equals(r.get("state")) == "3".equals(Store.status(t))) {
					teams.add(t);
				}
			}
			return Store.page(st.teamRows(teams), r);
		});
		s.on("business", "appraise.list", r -> {
			JSONObject c = st.find("companies", "id", r.get("managerId"));
			if (c == null) {
				return BackendServer.error("账号不存在");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject a : appraises(st, c)) {
				JSONObject o = new JSONObject();
				o.put("touristName", a.getString("name"));
				o.put("touristScore", a.getString(scoreField(c)));
				o.put("time", a.getString("time"));
				o.put("remark", a.getString("remark"));
				if (Store.has(o.getString("touristName") + o.getString("remark"), r.get("keywords"))) {
					rows.add(o);
				}
			}
			Store.newestFirst(rows, "time");
			JSONObject o = Store.page(rows, r);
			o.put("name", c.getString("name"));
			o.put("address", c.getString("address"));
			o.put("totalScore", totalScore(st, c));
			return o;
		});
		s.on("business", "business.detail", r -> {
			JSONObject c = st.find("companies", "id", r.get("managerId"));
			if (c == null) {
				return BackendServer.error("账号不存在");
			}
			JSONObject o = LawService.pick(c, "images", "name", "address", "region", "level", "code", "site", "email", "dutyName", "dutyPhone", "linkName", "phone");
			List<JSONObject> teams = teamsOf(st, c.getString("id"));
			int people = 0, days = 0;
			for (JSONObject t : teams) {
				people += st.peopleNum(t);
				days += t.getIntValue("days");
			}
			o.put("totalScore", totalScore(st, c));
			o.put("total", teams.size());
			o.put("peoplesSum", people);
			o.put("daysSum", days);
			o.put("appraisesSum", appraises(st, c).size());
			return o;
		});
		s.on("business", "business.info", r -> {
			JSONObject c = st.find("companies", "id", r.get("managerId"));
			if (c == null) {
				return BackendServer.error("账号不存在");
			}
			JSONObject o = LawService.pick(c, "name", "username", "linkName", "phone");
			o.putAll(location(c));
			return o;
		});
		s.on("business", "location.info", r -> {
			JSONObject c = st.find("companies", "id", r.get("managerId"));
			return c == null ? BackendServer.error("账号不存在") : location(c);
		});
		s.on("business", "location.save", r -> {
			JSONObject c = st.find("companies", "id", r.get("managerId"));
			JSONObject o;
			try {
				double lat = Double.parseDouble(r.get("latitude")), lng = Double.parseDouble(r.get("longitude"));
				if (c == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
					throw new NumberFormatException();
				}
				c.put("latitude", r.get("latitude"));
				c.put("longitude", r.get("longitude"));
				o = BackendServer.ok("位置已确认");
				o.put("managerId", c.getString("id"));
				o.put("type", c.getString("type"));
			} catch (NumberFormatException e) {
				o = BackendServer.error(c == null ? "账号不存在" : "位置不正确");
				o.put("managerId", "");
				o.put("type", r.get("type"));
			}
			return o;
		});
	}

	/** A travel company's teams, or the teams whose route stops at the scenery/hotel/shop. */
	static List<JSONObject> teamsOf(Store st, String companyId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : st.table("teams")) {
			if (companyId.equals(t.getString("travelId")) || stopsAt(t, companyId)) {
				out.add(t);
			}
		}
		return out;
	}

	private static boolean stopsAt(JSONObject team, String companyId) {
		JSONArray days = team.getJSONArray("route");
		for (int i = 0; days != null && i < days.size(); i++) {
			for (String kind : new String[]{"scenery", "hotel", "shopping"}) {
				JSONArray stops = days.getJSONObject(i).getJSONArray(kind);
				for (int k = 0; stops != null && k < stops.size(); k++) {
					if (companyId.equals(stops.getJSONObject(k).getString("companyId"))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** The appraisals of the company's teams. */
	private static List<JSONObject> appraises(Store st, JSONObject company) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : teamsOf(st, company.getString("id"))) {
			out.addAll(st.where("appraises", "itemId", t.getString("itemId")));
		}
		return out;
	}

	/** The sub-score a tourist gave this kind of company (a travel company gets the overall score). */
	private static String scoreField(JSONObject company) {
		switch (String.valueOf(company.getString("type"))) {
			case "scenery": return "tourArrange";
			case "hotel": return "hotelArrange";
			case "shopping": return "shoppingArrange";
			default: return "score";
		}
	}

	private static String totalScore(Store st, JSONObject company) {
		double sum = 0;
		List<JSONObject> all = appraises(st, company);
		for (JSONObject a : all) {
			sum += a.getDoubleValue(scoreField(company));
		}
		return GuideService.average(sum, all.size());
	}

	/** latitude/longitude; a company never located gets the centre of 都江堰. */
	private static JSONObject location(JSONObject c) {
		JSONObject o = new JSONObject();
		boolean set = c.getString("latitude") != null && !c.getString("latitude").isEmpty();
		o.put("latitude", set ? c.getString("latitude") : "30.9990");
		o.put("longitude", set ? c.getString("longitude") : "103.6190");
		return o;
	}
}
