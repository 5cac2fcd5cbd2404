/*
 * Stand-in for the "tdgl" backend's emergency reports (rest/emergency) and guides' daily reports (rest/matters):
 * a guide reports an emergency of a team (handled by the department: state "1" with its handling results, "0" pending)
 * or the day's situation (mattersType 正常|不正常); both are kept and listed back.
 */
package tdgl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class EmergencyService {

	private EmergencyService() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.on("emergency", "emergency.type", r -> {
			JSONObject g = st.find("guides", "id", r.get("managerId"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject t : st.table("emergencyTypes")) {
				rows.add(LawService.pick(t, "name", "skey"));
			}
			JSONObject o = Store.page(rows, r);
			o.put("managerName", g == null ? "" : g.getString("name"));
			o.put("phone", g == null ? "" : g.getString("phone"));
			return o;
		});
		s.on("emergency", "emergency.save", r -> {
			JSONObject g = st.find("guides", "id", r.get("managerId"));
			JSONObject t = st.team(r.get("itemId"));
			if (g == null || t == null) {
				return BackendServer.error(g == null ? "导游不存在" : "没有这个团队");
			}
			if (r.get("mattersType").isEmpty() || r.get("content").isEmpty() || r.get("location").isEmpty()) {
				return BackendServer.error("请填写事件类型、详情和事发地点");
			}
			for (String skey : r.get("mattersType").split(",")) {
				if (st.find("emergencyTypes", "skey", skey.trim()) == null) {
					return BackendServer.error("未知的事件类型: " + skey);
				}
			}
			JSONObject e = new JSONObject();
			e.put("infoId", st.nextId());
			e.put("guideId", g.getString("id"));
			e.put("itemId", t.getString("itemId"));
			e.put("types", r.get("mattersType"));
			e.put("content", r.get("content"));
			e.put("images", r.get("images"));
			e.put("time", r.get("time").isEmpty() ? Store.now() : r.get("time"));
			e.put("aroseAddress", r.get("location"));
			e.put("reportUser", r.get("people").isEmpty() ? g.getString("name") : r.get("people"));
			e.put("phone", r.get("phone").isEmpty() ? g.getString("phone") : r.get("phone"));
			e.put("reportTime", Store.now());
			e.put("results", new JSONArray());
			st.table("emergencies").add(e);
			return BackendServer.ok("应急事件已上报，等待管理部门处理");
		});
		s.on("emergency", "emergency.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject e : st.where("emergencies", "guideId", r.get("managerId"))) {
				JSONObject o = row(st, e);
				if (r.get("state").isEmpty() || r.get("state").equals(o.getString("state"))) {
					rows.add(o);
				}
			}
			Store.newestFirst(rows, "time");
			return Store.page(rows, r);
		});
		s.on("emergency", "emergency.detail", r -> {
			JSONObject e = st.find("emergencies", "infoId", r.get("infoId"));
			return e == null ? BackendServer.error("没有这条应急事件") : row(st, e);
		});

		s.on("matters", "matters.save", r -> {
			JSONObject g = st.find("guides", "id", r.get("managerId"));
			JSONObject t = st.team(r.get("itemId"));
			if (g == null || t == null) {
				return BackendServer.error(g == null ? "导游不存在" : "没有这个团队");
			}
			if (r.get("content").isEmpty()) {
				return BackendServer.error("请填写上报内容");
			}
			JSONObject m = new JSONObject();
			m.put("id", st.nextId());
			m.put("guideId", g.getString("id"));
			m.put("itemId", t.getString("itemId"));
			m.put("mattersType", "不正常".equals(r.get("mattersType")) ? "不正常" : "正常");
			m.put("content", r.get("content"));
			m.put("images", r.get("images"));
			m.put("team", r.get("team"));
			m.put("time", Store.now());
			st.table("matters").add(m);
			return BackendServer.ok("日情上报成功");
		});
		s.on("matters", "matters.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : st.where("matters", "guideId", r.get("managerId"))) {
				JSONObject t = st.team(m.getString("itemId"));
				JSONObject o = LawService.pick(m, "content", "time", "images", "mattersType", "team");
				o.put("strokeNumber", t == null ? "" : t.getString("itemNo"));
				o.put("itemName", t == null ? "" : t.getString("name"));
				rows.add(o);
			}
			Store.newestFirst(rows, "time");
			return Store.page(rows, r);
		});
	}

	static boolean handled(JSONObject e) {
		JSONArray results = e.getJSONArray("results");
		return results != null && !results.isEmpty();
	}

	/** An emergency as the guide's lists read it: state "1" handled (with resultList), "0" pending. */
	static JSONObject row(Store st, JSONObject e) {
		JSONObject t = st.team(e.getString("itemId"));
		JSONObject o = LawService.pick(e, "infoId", "content", "phone", "time", "reportUser", "images", "aroseAddress");
		StringBuilder types = new StringBuilder();
		for (String skey : String.valueOf(e.getString("types")).split(",")) {
			JSONObject type = st.find("emergencyTypes", "skey", skey.trim());
			if (type != null) {
				types.append(types.length() > 0 ? "," : "").append(type.getString("name"));
			}
		}
		o.put("emergencyType", types.toString());
		o.put("itemName", t == null ? "" : t.getString("name"));
		o.put("itemNo", t == null ? "" : t.getString("itemNo"));
		o.put("state", handled(e) ? "1" : "0");
		o.put("resultList", handled(e) ? e.getJSONArray("results") : new JSONArray());
		return o;
	}
}
