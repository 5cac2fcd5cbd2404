/*
 * Stand-in for the "tdgl" backend's sign-in services (rest/sign): a guide's photo sign-in at the stops of today's
 * itinerary (arrival, then departure) and an officer's patrol sign-in (PreviewActivity's sign.save without tripId).
 */
package tdgl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

final class SignService {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	/** A sign-in is 正常 on the stop's day from this many minutes before its arrival to as many after its departure. */
	private static final int SLACK_MINUTES = 60;

	private SignService() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;

		s.on("sign", "sign.state", r -> {
			JSONObject t = currentTeam(st, r.get("managerId"));
			if (t == null) {
				return BackendServer.error("当前没有进行中的行程，无需签到");
			}
			JSONObject o = BackendServer.ok("请在行程地点签到");
			o.put("itemId", t.getString("itemId"));
			o.put("type", t.getString("type"));
			return o;
		});
		s.on("sign", "sign.infolist", r -> {
			JSONObject t = st.team(r.get("itemId"));
			JSONArray list = new JSONArray();
			if (t != null && "1".equals(Store.status(t))) {
				int day = (int) (LocalDate.now().toEpochDay() - LocalDate.parse(t.getString("departureDate")).toEpochDay());
				JSONArray days = t.getJSONArray("route");
				for (String kind : new String[]{"scenery", "hotel", "shopping"}) {
					JSONArray stops = days == null || day >= days.size() ? null : days.getJSONObject(day).getJSONArray(kind);
					for (int k = 0; stops != null && k < stops.size(); k++) {
						JSONObject stop = stops.getJSONObject(k);
						JSONObject sign = signAt(st, t, stop.getString("id"));
						JSONObject o = new JSONObject();
						o.put("name", st.companyName(stop.getString("companyId")));
						o.put("tripId", stop.getString("id"));
						o.put("state", sign != null && !isEmpty(sign.getString("leaveDate")) ? "1" : "0");
						list.add(o);
					}
				}
			}
			JSONObject o = new JSONObject();
			o.put("itemId", t == null ? "" : t.getString("itemId"));
			o.put("type", t == null ? "" : t.getString("type"));
			o.put("total", list.size());
			o.put("list", list);
			return o;
		});
		s.on("sign", "sign.save", r -> {
			if (r.get("image").isEmpty()) {
				return BackendServer.error("请先拍照");
			}
			String time = r.get("time").isEmpty() ? Store.now() : r.get("time");
			LocalDateTime when;
			try {
				when = LocalDateTime.parse(time, TIME);
			} catch (DateTimeParseException e) {
				return BackendServer.error("签到时间格式不正确");
			}
			if (r.get("tripId").isEmpty()) {
				JSONObject officer = st.find("officers", "id", r.get("managerId"));
				if (officer == null) {
					return BackendServer.error("执法人员不存在");
				}
				JSONObject ls = new JSONObject();
				ls.put("id", st.nextId());
				ls.put("officerId", officer.getString("id"));
				ls.put("signDate", time);
				ls.put("longitude", r.get("longitude"));
				ls.put("latitude", r.get("latitude"));
				ls.put("lawAddress", r.get("address"));
				ls.put("image", r.get("image"));
				st.table("lawSigns").add(ls);
				return BackendServer.ok("签到成功");
			}
			JSONObject t = st.team(r.get("itemId"));
			JSONObject g = st.find("guides", "id", r.get("managerId"));
			if (t == null || g == null || !st.teamsOfGuide(g.getString("id")).contains(t)) {
				return BackendServer.error(g == null ? "导游不存在" : "不是您带的团队");
			}
			int[] day = new int[1];
			JSONObject stop = findStop(t, r.get("tripId"), day);
			if (stop == null) {
				return BackendServer.error("行程中没有这个地点");
			}
			LocalDate date = LocalDate.parse(t.getString("departureDate")).plusDays(day[0]);
			LocalDateTime from = date.atTime(LocalTime.parse(stop.getString("arrive"))).minusMinutes(SLACK_MINUTES);
			LocalDateTime to = date.atTime(LocalTime.parse(stop.getString("leave"))).plusMinutes(SLACK_MINUTES);
			String state = !when.isBefore(from) && !when.isAfter(to) ? "正常" : "异常";
			JSONObject sign = signAt(st, t, stop.getString("id"));
			if (sign == null) {
				sign = new JSONObject();
				sign.put("id", st.nextId());
				sign.put("itemId", t.getString("itemId"));
				sign.put("tripId", stop.getString("id"));
				sign.put("guideId", g.getString("id"));
				sign.put("infoName", st.companyName(stop.getString("companyId")));
				sign.put("arriveDate", time);
				sign.put("arriveState", state);
				sign.put("arriveImg", r.get("image"));
				sign.put("leaveDate", "");
				sign.put("leaveState", "");
				sign.put("leaveImg", "");
				st.table("signs").add(sign);
				return BackendServer.ok("抵达签到成功" + ("正常".equals(state) ? "" : "（不在行程时间内，已记为异常）"));
			}
			if (!isEmpty(sign.getString("leaveDate"))) {
				return BackendServer.error("该地点已完成签到");
			}
			sign.put("leaveDate", time);
			sign.put("leaveState", state);
			sign.put("leaveImg", r.get("image"));
			return BackendServer.ok("离开签到成功" + ("正常".equals(state) ? "" : "（不在行程时间内，已记为异常）"));
		});
	}

	/** The guide's team on the road today (the earliest departed if several). */
	private static JSONObject currentTeam(Store st, String guideId) {
		List<JSONObject> now = new ArrayList<JSONObject>();
		for (JSONObject t : st.teamsOfGuide(guideId)) {
			if ("1".equals(Store.status(t))) {
				now.add(t);
			}
		}
		Store.byDeparture(now);
		return now.isEmpty() ? null : now.get(now.size() - 1);
	}

	private static JSONObject findStop(JSONObject team, String tripId, int[] dayOut) {
		JSONArray days = team.getJSONArray("route");
		for (int i = 0; days != null && i < days.size(); i++) {
			for (String kind : new String[]{"scenery", "hotel", "shopping"}) {
				JSONArray stops = days.getJSONObject(i).getJSONArray(kind);
				for (int k = 0; stops != null && k < stops.size(); k++) {
					if (tripId.equals(stops.getJSONObject(k).getString("id"))) {
						dayOut[0] = i;
						return stops.getJSONObject(k);
					}
				}
			}
		}
		return null;
	}

	private static JSONObject signAt(Store st, JSONObject team, String tripId) {
		for (JSONObject s : st.where("signs", "itemId", team.getString("itemId"))) {
			if (tripId.equals(s.getString("tripId"))) {
				return s;
			}
		}
		return null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
