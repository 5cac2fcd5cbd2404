/*
 * Stand-in for the "tdgl" backend's tour-guide services (rest/guide, managerId = guide id) and the tourists'
 * appraisals of a team (rest/tourist appraise.list / appraise.detail).
 */
package tdgl;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class GuideService {

	private GuideService() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.on("guide", "guide.itemlist", r -> {
			List<JSONObject> teams = new ArrayList<JSONObject>();
			for (JSONObject t : st.teamsOfGuide(r.get("managerId"))) {
				if ((r.get("state").isEmpty() || r.get("state").equals(Store.status(t))) && Store.has(t.getString("name") + t.getString("itemNo"), r.get("name"))) {
					teams.add(t);
				}
			}
			return Store.page(st.teamRows(teams), r);
		});
		s.on("guide", "guide.trip", r -> {
			JSONObject t = st.team(r.get("itemId"));
			return t == null ? BackendServer.error("没有这个团队") : st.route(t);
		});
		s.on("guide", "item.detail", r -> {
			JSONObject t = st.team(r.get("itemId"));
			return t == null ? BackendServer.error("没有这个团队") : st.teamDetail(t);
		});
		s.on("guide", "guide.detail", r -> {
			JSONObject g = st.find("guides", "id", r.get("managerId"));
			if (g == null) {
				return BackendServer.error("账号不存在");
			}
			JSONObject o = st.guideProfile(g);
			o.put("mattersSum", st.where("matters", "guideId", g.getString("id")).size());
			o.put("emergencySum", st.where("emergencies", "guideId", g.getString("id")).size());
			return o;
		});
		s.on("guide", "guide.info", r -> {
			JSONObject g = st.find("guides", "id", r.get("managerId"));
			if (g == null) {
				return BackendServer.error("账号不存在");
			}
			JSONObject o = LawService.pick(g, "photo", "name", "gender", "username", "phone");
			o.put("travelName", st.companyName(g.getString("travelId")));
			o.put("report", st.where("reports", "guideId", g.getString("id")).size());
			o.put("points", points(st, g.getString("id")).size());
			return o;
		});
		s.on("guide", "appraise.itemlist", r -> teamsWith(st, r, "appraises"));
		s.on("guide", "complain.itemlist", r -> teamsWith(st, r, "complaints"));
		s.on("guide", "point.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject l : points(st, r.get("managerId"))) {
				JSONObject officer = st.find("officers", "id", l.getString("officerId"));
				JSONObject team = st.team(l.getString("itemId"));
				JSONObject o = new JSONObject();
				o.put("title", l.getString("remark"));
				o.put("lawDepart", officer == null ? "" : officer.getString("agency"));
				o.put("lawUser", officer == null ? "" : officer.getString("name"));
				o.put("lawDate", l.getString("time"));
				o.put("lawAddress", l.getString("lawAddress"));
				o.put("itemName", team.getString("name"));
				o.put("itemId", team.getString("itemId"));
				o.put("days", team.getString("days"));
				o.put("itemDate", team.getString("departureDate"));
				o.put("score", l.getString("score"));
				o.put("images", l.getString("imgCard") == null ? "" : l.getString("imgCard"));
				rows.add(o);
			}
			Store.newestFirst(rows, "lawDate");
			return Store.page(rows, r);
		});
		s.on("guide", "report.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject rep : st.where("reports", "guideId", r.get("managerId"))) {
				JSONObject team = st.team(rep.getString("itemId"));
				JSONObject o = new JSONObject();
				o.put("itemName", team == null ? "" : team.getString("name"));
				o.put("itemId", rep.getString("itemId"));
				o.put("days", team == null ? "" : team.getString("days"));
				o.put("itemDate", team == null ? "" : team.getString("departureDate"));
				o.put("reportDate", rep.getString("time"));
				o.put("state", rep.getString("state"));
				rows.add(o);
			}
			Store.newestFirst(rows, "reportDate");
			return Store.page(rows, r);
		});
		// one-tap alarm: someone impersonates the team's guide; kept as a report the officers read (rest/law report.message)
		s.on("guide", "personate.save", r -> {
			JSONObject t = st.team(r.get("itemId"));
			if (t == null || r.get("managerId").isEmpty()) {
				return BackendServer.error(t == null ? "没有这个团队" : "请先登录");
			}
			for (JSONObject rep : st.where("reports", "itemId", t.getString("itemId"))) {
				if (r.get("managerId").equals(rep.getString("guideId"))) {
					return BackendServer.error("该行程已报警，请勿重复报警");
				}
			}
			JSONObject rep = new JSONObject();
			rep.put("id", st.nextId());
			rep.put("guideId", r.get("managerId"));
			rep.put("itemId", t.getString("itemId"));
			rep.put("time", Store.now());
			rep.put("remark", "一键报警：有人冒用导游身份接待本团游客");
			rep.put("state", "0");
			st.table("reports").add(rep);
			return BackendServer.ok("报警成功，执法人员已收到");
		});
		s.on("guide", "message.list", r -> messages(st, "guide", r.get("managerId"), "", r));
		s.on("guide", "sign.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject sign : st.where("signs", "guideId", r.get("managerId"))) {
				rows.add(st.signRow(sign));
			}
			Store.newestFirst(rows, "arriveDate");
			return Store.page(rows, r);
		});
		s.on("guide", "complain.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : st.teamsOfGuide(r.get("managerId"))) {
				for (JSONObject c : st.where("complaints", "itemId", t.getString("itemId"))) {
					JSONObject o = LawService.pick(c, "remark");
					o.put("date", c.getString("time"));
					rows.add(o);
				}
			}
			Store.newestFirst(rows, "date");
			return Store.page(rows, r);
		});

		s.on("tourist", "appraise.list", r -> {
			JSONObject t = st.team(r.get("itemId"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			double sum = 0, guide = 0;
			for (JSONObject a : t == null ? rows : st.where("appraises", "itemId", t.getString("itemId"))) {
				rows.add(LawService.pick(a, "name", "score", "scoreId"));
				sum += a.getDoubleValue("score");
				guide += a.getDoubleValue("guideService");
			}
			JSONObject o = Store.page(rows, r);
			o.put("sum", average(sum, rows.size()));
			o.put("guide", average(guide, rows.size()));
			o.put("type", t == null ? r.get("type") : t.getString("type"));
			return o;
		});
		s.on("tourist", "appraise.detail", r -> {
			JSONObject a = st.find("appraises", "scoreId", r.get("scoreId"));
			JSONObject t = a == null ? null : st.team(a.getString("itemId"));
			if (t == null) {
				return BackendServer.error("没有这条评价");
			}
			JSONObject o = LawService.pick(a, "tourArrange", "hotelArrange", "cokingQuality", "shoppingArrange", "trafficService", "guideService", "remark");
			o.put("totalScore", a.getString("score"));
			o.put("guide", st.guideNames(t));
			o.put("name", t.getString("name"));
			o.put("departureDate", t.getString("departureDate"));
			o.put("returnDate", Store.returnDate(t));
			o.put("days", t.getIntValue("days"));
			return o;
		});
	}

	/** Enforcement records with deducted points on the guide's teams. */
	static List<JSONObject> points(Store st, String guideId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : st.teamsOfGuide(guideId)) {
			for (JSONObject l : st.where("laws", "itemId", t.getString("itemId"))) {
				if (l.getIntValue("score") > 0) {
					out.add(l);
				}
			}
		}
		return out;
	}

	/** The guide's teams that have rows in `table` (appraises / complaints); state "3" ended, else not ended. */
	private static JSONObject teamsWith(Store st, BackendServer.Req r, String table) {
		List<JSONObject> teams = new ArrayList<JSONObject>();
		for (JSONObject t : st.teamsOfGuide(r.get("managerId"))) {
			if (!st.where(table, "itemId", t.getString("itemId")).isEmpty() && "3".equals(r.get("state")) == "3".equals(Store.status(t))) {
				teams.add(t);
			}
		}
		return Store.page(st.teamRows(teams), r);
	}

	/** The messages to one account (role guide|business), newest first, keyword on name/op. */
	static JSONObject messages(Store st, String role, String toId, String keyword, BackendServer.Req r) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : st.where("messages", "toId", toId)) {
			if (role.equals(m.getString("role")) && Store.has(m.getString("name") + m.getString("op"), keyword)) {
				rows.add(LawService.pick(m, "name", "time", "op"));
			}
		}
		Store.newestFirst(rows, "time");
		return Store.page(rows, r);
	}

	static String average(double sum, int n) {
		return n == 0 ? "0" : String.format(Locale.ROOT, "%.1f", sum / n);
	}
}
