/*
 * Client for the backend's form-style services. Each public method names one server method, picks
 * one of the service paths defined on WebService and passes its arguments as key/value pairs to
 * one private post helper. The result reaches the caller's listener through a new WebService per
 * request. The class has no fields, so calls share nothing and a single instance can be reused.
 * The last method is the exception: it blocks and also returns the upload result directly.
 */
package com.branezo.tourist.util;

import java.io.File;
import java.util.HashMap;

/**
 * 后台接口: 每个方法向 WebService 的一个服务路径提交 method 及调用方的参数,
 * 结果交给调用方的 HttpResponseListener. 协议见 stubs/tdgl/BackendServer.java.
 */
public class WebserviceImpl {

	/**
	 * Arguments are read in pairs, key then value, and a null value is sent as "". For example,
	 * ("page", "1", "rows", null) gives method, page=1 and rows="". A trailing key without a value
	 * is dropped, and a repeated key keeps the later value.
	 */
	private static void post(String webservice, String method, WebService.HttpResponseListener listener, String... keyValues) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", method);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		// Each call gets its own WebService bound to its own listener, so concurrent requests do
		// not share callbacks.
		new WebService(listener).post(webservice, params);
	}

	// ---------- 执法人员 rest/law ----------

	public void lawLogin(String username, String password, WebService.HttpResponseListener listener) {
		// Credentials go out exactly as the caller passes them.
		post(WebService.webserviceLaw, "law.login", listener, "username", username, "password", password);
	}

	public void enforceLaw(String managerId, String condition, String page, String rows, WebService.HttpResponseListener listener) {
		// A paged list of law-enforcement records for this manager; condition is a free-form
		// filter.
		post(WebService.webserviceLaw, "law.list", listener, "managerId", managerId, "condition", condition, "page", page, "rows", rows);
	}

	/** method: law.number / alarm.number / complain.number */
	public void lawSelectAllItem(String method, String managerId, String page, String rows, String state, WebService.HttpResponseListener listener) {
		// The caller supplies the method name, so one request shape serves several counting
		// methods on the law path.
		post(WebService.webserviceLaw, method, listener, "managerId", managerId, "page", page, "rows", rows, "state", state);
	}

	public void lawMyDetail(String managerId, WebService.HttpResponseListener listener) {
		// Takes the same single managerId as lawMyInfo, but calls a different server method.
		post(WebService.webserviceLaw, "law.detail", listener, "managerId", managerId);
	}

	public void lawMyInfo(String managerId, WebService.HttpResponseListener listener) {
		post(WebService.webserviceLaw, "law.info", listener, "managerId", managerId);
	}

	public void lawUpdatePassword(String managerId, String oldPassword, String newPassword, String renewPassword, WebService.HttpResponseListener listener) {
		// The method name "password.update" is shared with the guide, business and management
		// groups; only the service path tells them apart.
		post(WebService.webserviceLaw, "password.update", listener, "managerId", managerId, "oldPassword", oldPassword, "newPassword", newPassword, "renewPassword", renewPassword);
	}

	public void lawTourDetail(String itemId, String type, WebService.HttpResponseListener listener) {
		// Sends the same itemId and type pair as lawItemDetail but names the trip detail method.
		post(WebService.webserviceLaw, "trip.detail", listener, "itemId", itemId, "type", type);
	}

	public void lawItemDetail(String itemId, String type, WebService.HttpResponseListener listener) {
		// "item.detail" also exists on the guide path, where managerId is sent as well.
		post(WebService.webserviceLaw, "item.detail", listener, "itemId", itemId, "type", type);
	}

	public void lawDetail(String itemId, String type, String page, String rows, WebService.HttpResponseListener listener) {
		// The record list for one team, paged by page and rows.
		post(WebService.webserviceLaw, "record.list", listener, "itemId", itemId, "type", type, "page", page, "rows", rows);
	}

	public void lawGuideInfo(String idCard, WebService.HttpResponseListener listener) {
		// On the law path "guide.info" is keyed by idCard, while the guide path's "guide.info" is
		// keyed by managerId.
		post(WebService.webserviceLaw, "guide.info", listener, "idCard", idCard);
	}

	public void guideSearch(String key, String value, WebService.HttpResponseListener listener) {
		// The caller chooses which field to search through key and gives the search text in value.
		post(WebService.webserviceLaw, "guide.search", listener, "key", key, "value", value);
	}

	public void alarmMessage(String managerId, String keyword, String page, String rows, WebService.HttpResponseListener listener) {
		// A keyword-filtered paged list; the complaint and report message methods below use the
		// same four parameters.
		post(WebService.webserviceLaw, "alarm.message", listener, "managerId", managerId, "keyword", keyword, "page", page, "rows", rows);
	}

	public void complainMessage(String managerId, String keyword, String page, String rows, WebService.HttpResponseListener listener) {
		post(WebService.webserviceLaw, "complain.message", listener, "managerId", managerId, "keyword", keyword, "page", page, "rows", rows);
	}

	public void guideComplainMessage(String managerId, String keyword, String page, String rows, WebService.HttpResponseListener listener) {
		// Although named for guide complaints, this sends "report.message".
		post(WebService.webserviceLaw, "report.message", listener, "managerId", managerId, "keyword", keyword, "page", page, "rows", rows);
	}

	public void signMessage(String managerId, String page, String rows, WebService.HttpResponseListener listener) {
		// Sign-in messages for this manager, paged.
		post(WebService.webserviceLaw, "sign.message", listener, "managerId", managerId, "page", page, "rows", rows);
	}

	public void alarmList(String itemId, String type, String page, String rows, WebService.HttpResponseListener listener) {
		// Lists alarms by team (itemId and type), not by manager.
		post(WebService.webserviceLaw, "alarm.list", listener, "itemId", itemId, "type", type, "page", page, "rows", rows);
	}

	// ---------- 导游领队 rest/guide ----------

	public void guideLogin(String username, String password, WebService.HttpResponseListener listener) {
		// Guide login; the same two fields as the other logins, sent to the guide path.
		post(WebService.webserviceGuide, "guide.login", listener, "username", username, "password", password);
	}

	public void register(String username, String password, String idCard, WebService.HttpResponseListener listener) {
		// Registration sends username, password and idCard together in one request.
		post(WebService.webserviceGuide, "guide.register", listener, "username", username, "password", password, "idCard", idCard);
	}

	public void isExit(String idCard, WebService.HttpResponseListener listener) {
		// Checks by idCard alone and sends no managerId.
		post(WebService.webserviceGuide, "guide.isexit", listener, "idCard", idCard);
	}

	public void guideItemList(String managerId, String state, String page, String rows, String name, WebService.HttpResponseListener listener) {
		// The name filter goes out as "" when null, like every other value.
		post(WebService.webserviceGuide, "guide.itemlist", listener, "managerId", managerId, "state", state, "page", page, "rows", rows, "name", name);
	}

	public void guidTrip(String managerId, String type, String itemId, WebService.HttpResponseListener listener) {
		// Same method shape as managerInfo on the management path, but named "guide.trip".
		post(WebService.webserviceGuide, "guide.trip", listener, "managerId", managerId, "type", type, "itemId", itemId);
	}

	public void guideItemDetail(String managerId, String itemId, String type, WebService.HttpResponseListener listener) {
		// Adds managerId to the itemId and type pair, unlike the law-path item detail.
		post(WebService.webserviceGuide, "item.detail", listener, "managerId", managerId, "itemId", itemId, "type", type);
	}

	public void guideDetail(String managerId, WebService.HttpResponseListener listener) {
		// guideDetail and guideInfo take only managerId and differ only in the method name.
		post(WebService.webserviceGuide, "guide.detail", listener, "managerId", managerId);
	}

	public void guideInfo(String managerId, WebService.HttpResponseListener listener) {
		post(WebService.webserviceGuide, "guide.info", listener, "managerId", managerId);
	}

	public void guideAppraise(String managerId, String state, String page, String rows, WebService.HttpResponseListener listener) {
		// Appraisal items filtered by state, paged.
		post(WebService.webserviceGuide, "appraise.itemlist", listener, "managerId", managerId, "state", state, "page", page, "rows", rows);
	}

	public void guideComplain(String managerId, String state, String page, String rows, WebService.HttpResponseListener listener) {
		// Complaint items filtered by state, paged; the guide-path complainList below sends no
		// state.
		post(WebService.webserviceGuide, "complain.itemlist", listener, "managerId", managerId, "state", state, "page", page, "rows", rows);
	}

	public void updatePassword(String managerId, String oldPassword, String newPassword, String renewPassword, WebService.HttpResponseListener listener) {
		post(WebService.webserviceGuide, "password.update", listener, "managerId", managerId, "oldPassword", oldPassword, "newPassword", newPassword, "renewPassword", renewPassword);
	}

	public void pointList(String managerId, String page, String rows, WebService.HttpResponseListener listener) {
		// Two overloads share "point.list": this one takes three strings, the next takes four and
		// adds state.
		post(WebService.webserviceGuide, "point.list", listener, "managerId", managerId, "page", page, "rows", rows);
	}

	public void pointList(String managerId, String page, String state, String rows, WebService.HttpResponseListener listener) {
		// The argument order is page, state, rows, not the page-then-rows order of the other
		// overload.
		post(WebService.webserviceGuide, "point.list", listener, "managerId", managerId, "page", page, "state", state, "rows", rows);
	}

	public void reportList(String managerId, String page, String rows, WebService.HttpResponseListener listener) {
		// Report list for this manager, paged.
		post(WebService.webserviceGuide, "report.list", listener, "managerId", managerId, "page", page, "rows", rows);
	}

	public void personateSave(String managerId, String itemId, String type, WebService.HttpResponseListener listener) {
		// Sends the team identifiers together with the acting manager.
		post(WebService.webserviceGuide, "personate.save", listener, "managerId", managerId, "itemId", itemId, "type", type);
	}

	public void message(String managerId, String page, String rows, WebService.HttpResponseListener listener) {
		// Named message, but sends "message.list" on the guide path.
		post(WebService.webserviceGuide, "message.list", listener, "managerId", managerId, "page", page, "rows", rows);
	}

	public void signList(String managerId, String page, String rows, WebService.HttpResponseListener listener) {
		// Sign-in list for this manager, paged.
		post(WebService.webserviceGuide, "sign.list", listener, "managerId", managerId, "page", page, "rows", rows);
	}

	public void complainList(String managerId, String page, String rows, WebService.HttpResponseListener listener) {
		// Overloaded with the contract-path complainList below, which takes five strings and
		// identifies the team by itemId.
		post(WebService.webserviceGuide, "complain.list", listener, "managerId", managerId, "page", page, "rows", rows);
	}

	// ---------- 涉旅企业 rest/business ----------

	public void login(String username, String password, String type, WebService.HttpResponseListener listener) {
		// Business login also sends type, which the other logins do not.
		post(WebService.webserviceBusiness, "business.login", listener, "username", username, "password", password, "type", type);
	}

	public void tourDetail(String itemId, String type, WebService.HttpResponseListener listener) {
		// Team detail on the business path, by itemId and type.
		post(WebService.webserviceBusiness, "tour.detail", listener, "itemId", itemId, "type", type);
	}

	public void businessItemList(String keyword, String state, String type, String managerId, String page, String rows, WebService.HttpResponseListener listener) {
		// The widest business query: keyword, state, type and manager, plus paging.
		post(WebService.webserviceBusiness, "business.itemlist", listener, "keyword", keyword, "state", state, "type", type, "managerId", managerId, "page", page, "rows", rows);
	}

	public void businessMessage(String type, String managerId, String page, String rows, String keywords, WebService.HttpResponseListener listener) {
		// The filter is sent under the key "keywords", not "keyword".
		post(WebService.webserviceBusiness, "message.list", listener, "type", type, "managerId", managerId, "page", page, "rows", rows, "keywords", keywords);
	}

	public void businessTouristAppraise(String state, String type, String managerId, String page, String rows, WebService.HttpResponseListener listener) {
		// Appraisal items filtered by state and type, paged.
		post(WebService.webserviceBusiness, "appraise.itemlist", listener, "state", state, "type", type, "managerId", managerId, "page", page, "rows", rows);
	}

	public void aboutMyappraise(String keywords, String type, String managerId, String page, String rows, WebService.HttpResponseListener listener) {
		// Appraisal list searched by keywords, paged.
		post(WebService.webserviceBusiness, "appraise.list", listener, "keywords", keywords, "type", type, "managerId", managerId, "page", page, "rows", rows);
	}

	public void myDetail(String type, String managerId, WebService.HttpResponseListener listener) {
		// myDetail, myInfo and myLocation all send the same type and managerId pair and differ
		// only in the method name.
		post(WebService.webserviceBusiness, "business.detail", listener, "type", type, "managerId", managerId);
	}

	public void myInfo(String type, String managerId, WebService.HttpResponseListener listener) {
		post(WebService.webserviceBusiness, "business.info", listener, "type", type, "managerId", managerId);
	}

	public void myLocation(String type, String managerId, WebService.HttpResponseListener listener) {
		post(WebService.webserviceBusiness, "location.info", listener, "type", type, "managerId", managerId);
	}

	public void comfirmMylocation(String type, String managerId, String latitude, String longitude, WebService.HttpResponseListener listener) {
		// Coordinates go as the caller's strings, so any formatting, such as six decimals, happens
		// before the call.
		post(WebService.webserviceBusiness, "location.save", listener, "type", type, "managerId", managerId, "latitude", latitude, "longitude", longitude);
	}

	public void businessUpdatePassword(String managerId, String oldPassword, String newPassword, String renewPassword, String type, WebService.HttpResponseListener listener) {
		// Same password fields as the other groups, plus a trailing type.
		post(WebService.webserviceBusiness, "password.update", listener, "managerId", managerId, "oldPassword", oldPassword, "newPassword", newPassword, "renewPassword", renewPassword, "type", type);
	}

	// ---------- 管理部门 rest/management ----------

	public void managerLogin(String username, String password, WebService.HttpResponseListener listener) {
		// Management login.
		post(WebService.webserviceManger, "manage.login", listener, "username", username, "password", password);
	}

	public void managerItemList(String managerId, String state, String page, String rows, String name, String itemType, String cityName, String startDate, String endDate, WebService.HttpResponseListener listener) {
		// Sends ten pairs; any null filter, such as an empty date range, goes out as "".
		post(WebService.webserviceManger, "manage.itemlist", listener, "managerId", managerId, "state", state, "page", page, "rows", rows, "name", name,
				"itemType", itemType, "cityName", cityName, "startDate", startDate, "endDate", endDate);
	}

	public void managerInfo(String managerId, String type, String itemId, WebService.HttpResponseListener listener) {
		// Despite its name, this sends "manage.trip", the same shape as the guide-path trip call.
		post(WebService.webserviceManger, "manage.trip", listener, "managerId", managerId, "type", type, "itemId", itemId);
	}

	public void managerMessageAudit(String managerId, String page, String rows, String name, WebService.HttpResponseListener listener) {
		// The audit list and the emergency list below take identical parameters.
		post(WebService.webserviceManger, "audit.list", listener, "managerId", managerId, "page", page, "rows", rows, "name", name);
	}

	public void managerMessageDeal(String managerId, String page, String rows, String name, WebService.HttpResponseListener listener) {
		post(WebService.webserviceManger, "emergency.list", listener, "managerId", managerId, "page", page, "rows", rows, "name", name);
	}

	public void managerMine(String managerId, WebService.HttpResponseListener listener) {
		// Profile info for the manager.
		post(WebService.webserviceManger, "manage.info", listener, "managerId", managerId);
	}

	public void managerUpdatePwd(String managerId, String oldPassword, String newPassword, String renewPassword, WebService.HttpResponseListener listener) {
		// Same password fields as the other groups, on the management path.
		post(WebService.webserviceManger, "password.update", listener, "managerId", managerId, "oldPassword", oldPassword, "newPassword", newPassword, "renewPassword", renewPassword);
	}

	public void queryInlandRegion(WebService.HttpResponseListener listener) {
		// Sends only the method name; no other parameters.
		post(WebService.webserviceManger, "region.inland", listener);
	}

	public void queryForeignRegion(WebService.HttpResponseListener listener) {
		// Sends only the method name, like the inland region call above.
		post(WebService.webserviceManger, "region.foreign", listener);
	}

	// ---------- 签到 rest/sign ----------

	public void isSign(String managerId, WebService.HttpResponseListener listener) {
		// Asks the server for a manager's sign-in state; it is unrelated to StringUtils.isSign,
		// which checks a type locally.
		post(WebService.webserviceSign, "sign.state", listener, "managerId", managerId);
	}

	public void infoList(String itemId, String type, WebService.HttpResponseListener listener) {
		// Sign-in details for one team.
		post(WebService.webserviceSign, "sign.infolist", listener, "itemId", itemId, "type", type);
	}

	// ---------- 突发事件 rest/emergency, 日情上报 rest/matters ----------

	public void getEmergencyType(String managerId, WebService.HttpResponseListener listener) {
		// Emergency types available to this manager.
		post(WebService.webserviceEmergency, "emergency.type", listener, "managerId", managerId);
	}

	public void guideEmergencyReport(String managerId, String itemId, String type, String mattersType, String content, String images, String time,
									 String location, String people, String phone, WebService.HttpResponseListener listener) {
		// images is one string, so several uploaded paths must be joined by the caller before the
		// call.
		post(WebService.webserviceEmergency, "emergency.save", listener, "managerId", managerId, "itemId", itemId, "type", type, "mattersType", mattersType,
				"content", content, "images", images, "time", time, "location", location, "people", people, "phone", phone);
	}

	public void guideEmergencyList(String managerId, String state, String page, String rows, WebService.HttpResponseListener listener) {
		// Emergency reports filtered by state, paged.
		post(WebService.webserviceEmergency, "emergency.list", listener, "managerId", managerId, "state", state, "page", page, "rows", rows);
	}

	public void guideEmergencyDetails(String infoId, WebService.HttpResponseListener listener) {
		// A single report, looked up by infoId alone.
		post(WebService.webserviceEmergency, "emergency.detail", listener, "infoId", infoId);
	}

	public void guideReportMatters(String managerId, String itemId, String type, String mattersType, String content, String images, String team,
								   WebService.HttpResponseListener listener) {
		// Goes to the matters path and sends team where emergency reports send time, location,
		// people and phone.
		post(WebService.webserviceMatters, "matters.save", listener, "managerId", managerId, "itemId", itemId, "type", type, "mattersType", mattersType,
				"content", content, "images", images, "team", team);
	}

	public void guideReportList(String managerId, String page, String rows, WebService.HttpResponseListener listener) {
		// Daily report list for this manager, paged.
		post(WebService.webserviceMatters, "matters.list", listener, "managerId", managerId, "page", page, "rows", rows);
	}

	// ---------- 团队: 游客/合同/评价/投诉 rest/tourist ----------

	public void enforceContractList(String itemId, String itemType, String page, String rows, WebService.HttpResponseListener listener) {
		// Uses the key "itemType" where the other team calls use "type".
		post(WebService.webserviceContract, "contract.list", listener, "itemId", itemId, "itemType", itemType, "page", page, "rows", rows);
	}

	public void touristList(String itemId, String type, WebService.HttpResponseListener listener) {
		// Tourists in one team.
		post(WebService.webserviceContract, "tourist.list", listener, "itemId", itemId, "type", type);
	}

	public void appraiseList(String itemId, String type, WebService.HttpResponseListener listener) {
		// Appraisals for one team.
		post(WebService.webserviceContract, "appraise.list", listener, "itemId", itemId, "type", type);
	}

	public void appraiseDetail(String itemId, String scoreId, String type, WebService.HttpResponseListener listener) {
		// One appraisal, identified by itemId plus scoreId.
		post(WebService.webserviceContract, "appraise.detail", listener, "itemId", itemId, "scoreId", scoreId, "type", type);
	}

	public void complainList(String itemId, String type, String page, String rows, WebService.HttpResponseListener listener) {
		// Team complaints, paged, on the contract path.
		post(WebService.webserviceContract, "complain.list", listener, "itemId", itemId, "type", type, "page", page, "rows", rows);
	}

	// ---------- 上传 rest/upload (同步, 在子线程调用) ----------

	public String imageUpload(String path, File file, WebService.HttpResponseListener listener) {
		// The listener, if given, runs on the calling thread before the result is returned, so any
		// UI work in it has to be posted to the main thread.
		String result = WebService.uploadFile(file);
		if (listener != null) {
			listener.onResult(result);
		}
		return result;
	}
}
