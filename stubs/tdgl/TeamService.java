/*
 * Stand-in for the "tdgl" backend's team services read by every role: rest/tourist (tourists, e-contracts,
 * complaints of a team) and rest/business tour.detail (a team's itinerary).
 */
package tdgl;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class TeamService {

	private TeamService() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.on("business", "tour.detail", r -> {
			JSONObject t = st.team(r.get("itemId"));
			return t == null ? BackendServer.error("没有这个团队") : st.route(t);
		});
		s.on("tourist", "tourist.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : st.where("tourists", "itemId", itemId(st, r.get("itemId")))) {
				rows.add(LawService.pick(p, "name", "sex", "phone"));
			}
			return Store.page(rows, r);
		});
		s.on("tourist", "contract.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : st.where("contracts", "itemId", itemId(st, r.get("itemId")))) {
				rows.add(LawService.pick(c, "id", "name", "touristDelegate", "contractNo", "sealTime", "travelSignDelegate"));
			}
			Store.newestFirst(rows, "sealTime");
			return Store.page(rows, r);
		});
		s.on("tourist", "contract.detail", r -> {
			JSONObject c = st.find("contracts", "id", r.get("id"));
			if (c == null) {
				return BackendServer.error("没有这份合同");
			}
			JSONObject o = (JSONObject) c.clone();
			JSONObject t = st.team(c.getString("itemId"));
			if (t != null) {
				o.put("itemName", t.getString("name"));
				o.put("travelName", st.travelName(t));
				o.put("departureDate", t.getString("departureDate"));
				o.put("returnDate", Store.returnDate(t));
				o.put("days", t.getIntValue("days"));
				o.put("peoples", st.peopleNum(t));
			}
			o.put("status", "success");
			return o;
		});
		s.on("tourist", "complain.list", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : st.where("complaints", "itemId", itemId(st, r.get("itemId")))) {
				JSONObject o = LawService.pick(c, "name", "remark");
				o.put("date", c.getString("time"));
				rows.add(o);
			}
			Store.newestFirst(rows, "date");
			return Store.page(rows, r);
		});
	}

	private static String itemId(Store st, String itemId) {
		JSONObject t = st.team(itemId);
		return t == null ? "" : t.getString("itemId");
	}
}
