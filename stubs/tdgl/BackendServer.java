/*
 * Stand-in for the app's "tdgl" REST backend (Config.BASEURL = http://<host>/tdgl/), which can't be had,
 * for the AMap reverse-geocoding service (Config.GAOAPIURL) that GaoDeLocation asks, and for the file server uploads go to.
 * A JDK HttpServer on 127.0.0.1; data in memory (Store), loaded from stubs/tdgl/seed.json, changes kept until it stops.
 * Start: BackendServer.start(port) (0 = a free port) -> baseUrl "http://127.0.0.1:PORT/tdgl/", geoUrl ".../geo/regeo",
 * file server ".../files/upload"; or `java -cp <classes>:fastjson-1.2.83.jar tdgl.BackendServer [port]` (prints the three settings).
 *
 * PROTOCOL (client: com.branezo.tourist.util.WebserviceImpl, plus the direct calls marked "direct").
 * Every call: /tdgl/rest/<service> (also with "//rest", as Constant builds some URLs), `method` and the parameters
 * in the query string or a form body (GET or POST). Replies are JSON. Conventions:
 *  list   = {total, list:[...]}; page is 1-based, rows per page; page/rows "0" or absent = all rows.
 *  action = {status:"success"|"error", msg}.   login = {status, managerId ("" when refused), msg}.
 *  TEAMROW = list of {itemId,itemNo,name,remark,state(text 行程中/未出发/已结束),status(= abnormal, StringUtils.isWarn),type,abnormal(0/1),date}
 *            team states asked by callers: 1 now, 2 upcoming, 3 past (from today's date)
 *  ROUTE   = {itemId,name,state,days,departureDate,returnDate,abnormal,report, list:[day{siteList[city,remake,time],
 *            sceneryList|hotelList|shoppingList[id,name,signArriveType,signArriveValue,signLeaveType,signLeaveValue(type 0 none/1 ok/2 abnormal),
 *            departDate,returnDate,remake], breakfastList|lunchList|dinnerList[name], venuesList[name,remake]}]}
 *  TEAMDET = {itemId,itemNo,name,peopleNum,departureDate,returnDate,days,receiveDate,sendDate,submitDate,trip,goList[departure,number],
 *            retList[return,number],departureCity,remark,entryList[name],traList[name],guideList|leaderList[name,idCard],busList[busNum,busCompany,driverPhone,driverName]}
 *  GUIDEPROF = {id,imgPath,photo,twPhoto,name,gender,travelName,total,daysSum,peoplesSum,appraisesSum,complainsSum,nation,idCard,phone,languages,
 *            nlevel,guideNo,validTime,leaderCard,effectiveDate,taiwanLeader,taiwanLeaderDate,passport,passportDate,kongMacao,kongTaiwan,score}
 *  SIGNROW = {id,infoName,name,itemId,itemName,arriveDate,arriveState,arriveImg,leaveDate,leaveState,leaveImg}
 *            states as StringUtils.checkSignState reads them: "0" 正常, "1" 异常, "" not signed (the store keeps 正常/异常)
 *
 * rest/law (officer; managerId = officer id)
 *  lawLogin            law.login(username,password) -> login
 *  enforceLaw          law.list(managerId,condition,page,rows) -> list[time,remark,imgCard,agency,name,lawAddress,itemName,itemId,itemType] (condition: keyword)
 *  lawSelectAllItem    law.number|alarm.number|complain.number(managerId,page,rows,state 1 not ended/3 ended) -> list TEAMROW (teams I enforced / with alarms / with complaints)
 *  lawMyDetail         law.detail(managerId) -> imgPath,name,gender,agency,lawTotal,complainTotal,alarmTotal,aroundNumber,idCard,phone
 *  lawMyInfo           law.info(managerId) -> imgPath,name,agency,username,phone
 *  lawUpdatePassword   password.update(managerId,oldPassword,newPassword,renewPassword) -> action
 *  lawTourDetail       trip.detail(itemId,type) -> ROUTE
 *  lawItemDetail       item.detail(itemId,type) -> TEAMDET
 *  lawDetail           record.list(itemId,type,page,rows) -> list[name,remark,lawDepart,lawUser,addTime,lawAddress,imgCard]
 *  lawGuideInfo        guide.info(idCard) -> GUIDEPROF (an unknown idCard: its keys empty, +status error,msg)
 *  guideSearch         guide.search(key guideNo|idCard|name|phone,value) -> {state:"success"|"error",message} + GUIDEPROF
 *  alarmMessage        alarm.message(managerId,keyword,page,rows) -> list SIGNROW (abnormal sign-ins)
 *  complainMessage     complain.message(managerId,keyword,page,rows) -> list[time,remark,name,idCard,phone,itemName]
 *  guideComplainMessage report.message(managerId,keyword,page,rows) -> list[time,remark,strokeNumber,tripDate,days,itemName] (guides' reports)
 *  signMessage         sign.message(managerId,page,rows) -> list[signDate,longitude,latitude,name,lawAddress,image]
 *  alarmList           alarm.list(itemId,type,page,rows) -> list SIGNROW
 *  direct NEWTOURSEARCH tour.detail(itemNo) -> {status,message,itemId,itemType,type(status 1/2/3)}
 *  direct NEWTOURSAVE  exception.save(itemNo,lineName,days,peoples,travelAgencyName,guideName,guideNo) -> action + id (new or existing team itemId)
 *  direct NEWTOURTO    exception.formNew(managerId,id,state 1 pass/else exception,address[,remark,images,itemType]) -> action (kept as an enforcement record)
 *  direct UPHEADIMG    head.update(managerId,imgPath) -> action (imgPath shows in law.info / law.detail)
 * rest/dict   direct ENFORCELIST dict.info(pkey=queryType) -> {state,list[skey,name]}
 * rest/item   direct GUIDESEARCH guide.itemlist(queryType guideNo|idCard|name|phone,queryText,type status) -> list TEAMROW
 * rest/passwordrest (userType law|business|guide|manage) direct, ForgetPassword/Validate/QurePsd:
 *  isexit(username,userType) -> {state,message,phone}; sms.send(username,userType) -> {state,message} (code written to the log);
 *  sms.validate(username,userType,captcha) -> {state,message}; update.password(username,userType,newPassword) -> action (needs sms.validate first)
 * rest/guide (managerId = guide id)
 *  guideLogin guide.login(username,password) -> login;  register guide.register(username,password,idCard) -> action + managerId
 *  isExit guide.isexit(idCard) -> action (success = a licensed guide without an account)
 *  guideItemList guide.itemlist(managerId,state 1/2/3,page,rows,name) -> list TEAMROW;  guidTrip guide.trip(managerId,type,itemId) -> ROUTE (+report 0/1)
 *  guideItemDetail item.detail(managerId,itemId,type) -> TEAMDET;  guideDetail guide.detail(managerId) -> GUIDEPROF + mattersSum,emergencySum
 *  guideInfo guide.info(managerId) -> photo,name,travelName,gender,username,phone,report (my one-tap alarms),points (my penalty records)
 *  guideAppraise appraise.itemlist(managerId,state,page,rows) -> list TEAMROW;  guideComplain complain.itemlist(managerId,state,page,rows) -> list TEAMROW
 *            (my teams with appraisals / complaints; state 3 ended, else not ended)
 *  updatePassword password.update(managerId,oldPassword,newPassword,renewPassword) -> action
 *  pointList point.list(managerId,page,rows[,state]) -> list[title,lawDepart,lawUser,lawDate,lawAddress,itemName,itemId,days,itemDate,score,images]
 *            (enforcement records with deducted points (score > 0) on my teams; state not used)
 *  reportList report.list(managerId,page,rows) -> list[itemName,itemId,days,itemDate,reportDate,state]
 *  personateSave personate.save(managerId,itemId,type) -> action (one-tap alarm, once per guide and team: kept in reports, so
 *            guide.trip report becomes "1" and the officers read it in report.message);  message message.list(managerId,page,rows) -> list[name,time,op]
 *  signList sign.list(managerId,page,rows) -> list SIGNROW;  complainList complain.list(managerId,page,rows) -> list[remark,date]
 *  direct UPHEADIMGGUIDE head.update(managerId,imgPath) -> action (imgPath becomes photo in guide.info / guide.detail)
 * rest/business (type travel|scenery|hotel|shopping, managerId = company id)
 *  login business.login(username,password,type) -> login + type;  tourDetail tour.detail(itemId,type) -> ROUTE
 *  businessItemList business.itemlist(keyword,state,type,managerId,page,rows) -> list TEAMROW (state ""= all; a travel company's teams,
 *            or the teams whose route stops at the scenery/hotel/shop; keyword on name, team number, guide)
 *  businessMessage message.list(type,managerId,page,rows,keywords) -> list[name,time,op]
 *  businessTouristAppraise appraise.itemlist(state,type,managerId,page,rows) -> list TEAMROW
 *  aboutMyappraise appraise.list(keywords,type,managerId,page,rows) -> name,totalScore,address,total,list[touristName,touristScore,time,remark]
 *            (score of the kind: travel overall score, scenery tourArrange, hotel hotelArrange, shopping shoppingArrange; "0" when none)
 *  myDetail business.detail(type,managerId) -> images,name,address,totalScore,total,peoplesSum,daysSum,appraisesSum,region,level,code,site,email,dutyName,dutyPhone,linkName,phone
 *  myInfo business.info(type,managerId) -> name,username,linkName,phone,latitude,longitude
 *  myLocation location.info(type,managerId) -> latitude,longitude;  comfirmMylocation location.save(type,managerId,latitude,longitude)
 *            -> action + managerId,type (managerId "" when refused); the saved point shows in location.info and business.info
 *  direct UPHEADIMCOMPANY head.update(managerId,type,imgPath) -> action (imgPath becomes images in business.detail)
 *  businessUpdatePassword password.update(managerId,oldPassword,newPassword,renewPassword,type) -> action
 * rest/management (managerId = manager id)
 *  managerLogin manage.login(username,password) -> login + region
 *  managerItemList manage.itemlist(managerId,state,page,rows,name,itemType,cityName,startDate,endDate) -> list TEAMROW
 *            (all teams; name on name/team number; itemType = team type; cityName met by a city of the route; a team matches the
 *            dates when its days meet [startDate,endDate] (yyyy-MM-dd, either empty = open); empty = no filter)
 *  managerInfo manage.trip(managerId,type,itemId) -> ROUTE
 *  managerMessageAudit audit.list(managerId,page,rows,name) -> list[name,itemId,time,travel,schedule,departureCityName,people,type]
 *            (teams not yet departed, name not filtered; itemId = the team number (shown as 团号), type = type name 境内城市旅游 ...)
 *  managerMessageDeal emergency.list(managerId,page,rows,name) -> list[itemName,itemNo,aroseDate,aroseAddress,reportUser,reportTime,type] (pending emergencies, name not filtered; type = names "a,b")
 *  managerMine manage.info(managerId) -> photo,name,linkName,account,phone,email
 *  managerUpdatePwd password.update(managerId,oldPassword,newPassword,renewPassword) -> {state,msg}
 *  queryInlandRegion region.inland() / queryForeignRegion region.foreign() -> {list[pinyin,region[names]]}
 *  direct (statistics pages) tourist.source / destination / item.num(startDate,endDate,managerId) -> JSON for getData() (web/stat.js shows
 *            keys as headers): over the teams whose days meet the dates, {团队总数,游客总数} + tourist.source 客源地排行[排名,客源地,团队数,游客数]
 *            (by departure city) | destination 目的地排行[排名,目的地,团队数,游客数] (route cities), 景区接待排行[排名,景区,团队数,游客数]
 *            | item.num 团队人数排行[排名,团号,线路,旅行社,出发日期,天数,人数]; rankings most tourists first
 * rest/sign      isSign sign.state(managerId) -> {status "error",msg} | {status "success",itemId,type} (the guide's team on the road today)
 *  infoList sign.infolist(itemId,type) -> itemId,type,list[name,state,tripId] (today's stops; state "1" arrival and departure signed, else "0")
 *  direct PreviewActivity sign.save(managerId,itemId,type,tripId,image,time yyyy-MM-dd HH:mm) -> action: the first sign-in at a stop is the
 *            arrival, the second the departure (a third is refused); 正常 on the stop's day from 60 min before its arrival to 60 min after
 *            its departure, else 异常. No tripId: an officer's patrol sign-in
 *            (+longitude,latitude,address, the place, empty when not sent), kept in lawSigns (sign.message)
 * rest/emergency getEmergencyType emergency.type(managerId) -> list[name,skey],managerName,phone
 *  guideEmergencyReport emergency.save(managerId,itemId,type,mattersType "skey,skey",content,images,time,location,people,phone) -> action
 *  guideEmergencyList emergency.list(managerId,state ""/1/0,page,rows) -> list[content,emergencyType,phone,itemName,itemNo,time,reportUser,state,images,infoId,resultList[result,handleUser,handleTime]]
 *            (state "1" handled = has handling results, "0" pending; emergencyType = type names "a,b"; images = URLs "u1,u2")
 *  guideEmergencyDetails emergency.detail(infoId) -> the same row + aroseAddress
 * rest/matters   guideReportMatters matters.save(managerId,itemId,type,mattersType 正常|不正常,content,images,team) -> action
 *  guideReportList matters.list(managerId,page,rows) -> list[content,time,strokeNumber,itemName,images,mattersType]
 * rest/tourist   enforceContractList contract.list(itemId,itemType,page,rows) -> list[id,name,touristDelegate,contractNo,sealTime,travelSignDelegate]
 *  direct ContractDetailsActivity contract.detail(id) -> id,itemId,name,contractNo,touristDelegate,travelSignDelegate,sealTime,price,remark,itemName,travelName,departureDate,returnDate,days,peoples
 *  touristList tourist.list(itemId,type) -> list[name,sex,phone]
 *  appraiseList appraise.list(itemId,type) -> guide,sum,type,list[name,score,scoreId]
 *  appraiseDetail appraise.detail(itemId,scoreId,type) -> totalScore,guide,departureDate,returnDate,days,name,tourArrange,hotelArrange,cokingQuality,shoppingArrange,trafficService,guideService,remark
 *  complainList complain.list(itemId,type,page,rows) -> list[name,date,remark]
 * rest/upload    imageUpload image.upload (multipart "file", WebService.uploadFile, synchronous) -> {status,msg,path (the file's URL)}
 * file server (Constant.UPLODEFILEURL, Activity_GuideReport; -Dtourist.fileurl=http://127.0.0.1:PORT/files/upload): POST /files/upload
 *  (multipart "Filedata"[,path]) -> {status,msg,fileUrl}.  Uploaded files (kept in memory) are served at GET /files/NAME (lower-case names).
 * geo (GaoDeLocation, Config.GAOAPIURL): /geo/regeo or /v3/geocode/regeo (location=lng,lat or longitude,latitude)
 *  -> {status:"1",info:"OK",regeocode:{formatted_address,addressComponent{province,city,district}}}
 */
package tdgl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BackendServer {

	/** One request: its parameters (query string and form body) and raw body (for multipart uploads). */
	public static final class Req {
		public final Map<String, String> params = new HashMap<String, String>();
		public byte[] body = new byte[0];
		public String contentType = "";
		public String path = "";

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		public int num(String key, int dflt) {
			try {
				return Integer.parseInt(get(key));
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	/** A method of a service: returns a JSONObject/JSONArray (sent as JSON), a String (sent as is) or a byte[] (a stored file). */
	public interface Action {
		Object run(Req r) throws Exception;
	}

	public final Store store;
	public HttpServer server;
	public String baseUrl;
	public String geoUrl;
	private final Map<String, Action> actions = new HashMap<String, Action>();

	public BackendServer(Store store) {
		this.store = store;
	}

	/** Registers `method` of rest/`service`. */
	public void on(String service, String method, Action action) {
		actions.put(service + " " + method, action);
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer s = new BackendServer(Store.load());
		AccountService.register(s);
		LawService.register(s);
		TeamService.register(s);
		GuideService.register(s);
		BusinessService.register(s);
		ManageService.register(s);
		SignService.register(s);
		EmergencyService.register(s);
		UploadService.register(s);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		String host = "http://127.0.0.1:" + s.server.getAddress().getPort();
		s.baseUrl = host + "/tdgl/";
		s.geoUrl = host + "/geo/regeo";
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("tdgl backend stand-in: -Dtourist.baseurl=" + s.baseUrl + " -Dtourist.geoapi=" + s.geoUrl
				+ " -Dtourist.fileurl=" + s.baseUrl.replace("/tdgl/", "/files/upload"));
	}

	private void handle(HttpExchange ex) throws IOException {
		Object reply;
		int code = 200;
		String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
		Req r = new Req();
		r.path = path;
		try {
			parse(ex.getRequestURI().getRawQuery(), r.params);
			r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			r.body = readAll(ex.getRequestBody());
			if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(r.body, StandardCharsets.UTF_8), r.params);
			}
			Action a = null;
			if (path.equals("/geo/regeo") || path.equals("/v3/geocode/regeo")) {
				a = LawService::regeo;
			} else if (path.startsWith("/files/")) {
				a = actions.get(path.equals("/files/upload") ? "files upload" : "files get");
			} else if (path.startsWith("/tdgl/rest/")) {
				a = actions.get(path.substring("/tdgl/rest/".length()) + " " + r.get("method"));
			}
			if (a == null) {
				code = 404;
				reply = error("没有这个接口: " + path + " method=" + r.get("method"));
			} else {
				reply = a.run(r);
				if (reply == null) {
					code = 404;
					reply = error("没有这个文件: " + path);
				}
			}
		} catch (Exception e) {
			code = 500;
			reply = error("服务器错误: " + e);
			e.printStackTrace();
		}
		System.out.println("[tdgl] " + ex.getRequestMethod() + " " + path + " " + r.params + " -> " + code);
		byte[] out = reply instanceof byte[] ? (byte[]) reply
				: (reply instanceof String ? (String) reply : JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? UploadService.contentType(path)
				: reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static JSONObject error(String msg) {
		JSONObject o = new JSONObject();
		o.put("status", "error");
		o.put("msg", msg);
		return o;
	}

	static JSONObject ok(String msg) {
		JSONObject o = new JSONObject();
		o.put("status", "success");
		o.put("msg", msg);
		return o;
	}

	private static void parse(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}
}
