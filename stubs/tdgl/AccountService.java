/*
 * Stand-in for the "tdgl" backend's accounts: the four logins, guide registration, password changes and the
 * SMS password reset of rest/passwordrest (the SMS gateway isn't rebuilt: the code is written to the log).
 */
package tdgl;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

final class AccountService {

	private AccountService() {
	}

	static void register(BackendServer s) {
		final Store st = s.store;
		s.on("law", "law.login", r -> login(st, "officers", r, null));
		s.on("guide", "guide.login", r -> login(st, "guides", r, null));
		s.on("business", "business.login", r -> login(st, "companies", r, r.get("type")));
		s.on("management", "manage.login", r -> login(st, "managers", r, null));

		s.on("law", "password.update", r -> changePassword(st, "officers", r, "status"));
		s.on("guide", "password.update", r -> changePassword(st, "guides", r, "status"));
		s.on("business", "password.update", r -> changePassword(st, "companies", r, "status"));
		s.on("management", "password.update", r -> changePassword(st, "managers", r, "state"));

		s.on("guide", "guide.isexit", r -> {
			JSONObject g = st.find("guides", "idCard", r.get("idCard"));
			if (g == null) {
				return BackendServer.error("该身份证号不是持证导游");
			}
			return isEmpty(g.getString("username")) ? BackendServer.ok("身份验证通过") : BackendServer.error("该导游已注册");
		});
		s.on("guide", "guide.register", r -> {
			JSONObject g = st.find("guides", "idCard", r.get("idCard"));
			if (g == null || !isEmpty(g.getString("username"))) {
				return BackendServer.error(g == null ? "该身份证号不是持证导游" : "该导游已注册");
			}
			if (r.get("username").isEmpty() || r.get("password").isEmpty()) {
				return BackendServer.error("用户名和密码不能为空");
			}
			if (st.find("guides", "username", r.get("username")) != null) {
				return BackendServer.error("用户名已存在");
			}
			g.put("username", r.get("username"));
			g.put("password", r.get("password"));
			JSONObject o = BackendServer.ok("注册成功");
			o.put("managerId", g.getString("id"));
			return o;
		});

		s.on("passwordrest", "isexit", r -> {
			JSONObject a = account(st, r);
			JSONObject o = reply(a != null, a != null ? "账号验证通过" : "账号不存在");
			o.put("phone", a == null ? "" : a.getString("phone"));
			return o;
		});
		s.on("passwordrest", "sms.send", r -> {
			JSONObject a = account(st, r);
			if (a == null) {
				return reply(false, "账号不存在");
			}
			String code = String.format("%06d", new Random().nextInt(1000000));
			st.smsCodes.put(key(r), code);
			st.smsPassed.remove(key(r));
			System.out.println("[tdgl] SMS to " + a.getString("phone") + " (" + key(r) + "): 验证码 " + code);
			return reply(true, "验证码已发送至" + a.getString("phone"));
		});
		s.on("passwordrest", "sms.validate", r -> {
			String code = st.smsCodes.get(key(r));
			boolean ok = code != null && code.equals(r.get("captcha"));
			if (ok) {
				st.smsCodes.remove(key(r));
				st.smsPassed.add(key(r));
			}
			return reply(ok, ok ? "验证成功" : "验证码错误");
		});
		s.on("passwordrest", "update.password", r -> {
			JSONObject a = account(st, r);
			if (a == null || !st.smsPassed.contains(key(r))) {
				return BackendServer.error(a == null ? "账号不存在" : "请先验证手机验证码");
			}
			if (r.get("newPassword").isEmpty()) {
				return BackendServer.error("新密码不能为空");
			}
			a.put("password", r.get("newPassword"));
			st.smsPassed.remove(key(r));
			return BackendServer.ok("密码重置成功，请重新登录");
		});
	}

	private static JSONObject login(Store st, String table, BackendServer.Req r, String type) {
		JSONObject a = st.find(table, "username", r.get("username"));
		JSONObject o;
		if (a == null || !a.getString("password").equals(r.get("password")) || (type != null && !type.equals(a.getString("type")))) {
			o = BackendServer.error("用户名或密码错误");
			o.put("managerId", "");
			return o;
		}
		o = BackendServer.ok("登录成功");
		o.put("managerId", a.getString("id"));
		o.put("name", a.getString("name"));
		if (type != null) {
			o.put("type", type);
		}
		if (a.containsKey("region")) {
			o.put("region", a.getString("region"));
		}
		return o;
	}

	private static JSONObject changePassword(Store st, String table, BackendServer.Req r, String statusKey) {
		JSONObject a = st.find(table, "id", r.get("managerId"));
		String msg = null;
		if (a == null) {
			msg = "账号不存在";
		} else if (!a.getString("password").equals(r.get("oldPassword"))) {
			msg = "原密码错误";
		} else if (r.get("newPassword").isEmpty() || !r.get("newPassword").equals(r.get("renewPassword"))) {
			msg = "两次输入的新密码不一致";
		}
		if (msg == null) {
			a.put("password", r.get("newPassword"));
		}
		JSONObject o = new JSONObject();
		o.put(statusKey, msg == null ? "success" : "error");
		o.put("msg", msg == null ? "密码修改成功" : msg);
		return o;
	}

	private static JSONObject account(Store st, BackendServer.Req r) {
		String table = Store.accounts(r.get("userType"));
		return table.isEmpty() ? null : st.find(table, "username", r.get("username"));
	}

	private static String key(BackendServer.Req r) {
		return r.get("userType") + ":" + r.get("username");
	}

	private static JSONObject reply(boolean ok, String message) {
		JSONObject o = new JSONObject();
		o.put("state", ok ? "success" : "error");
		o.put("message", message);
		return o;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
