// Stand-in for the app's backend web service (the SOAP service at BaseConstants.HostIp:HostPort) and for what stands
// behind it: the SMS gateway, the driver app, the push queue, the web pages, the images and the version file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One HTTP server on loopback. POST /service takes the SOAP 1.1 call that SoapHttpUtils sends (the method is the
 * body's element, its string parameters the children) and answers the JSON text of a DataResult
 * ({"rescode","msg","data"}). Extras: GET /sms?phone=N (last SMS code), POST /driver?orderId=..&state=4|5|8[&extra=
 * amount][&reply=text] (acts for the driver), GET /push?id=pushId (queued pushes, handed out once), GET /version,
 * the pages /agreement?lang=, /help?lang=, /price and the images /img/*.png. State is in memory, seeded from
 * data.json beside this class. Requests are handled one at a time.
 */
public class BackendServer {
	private static final String OK = "00", TOKEN = "01", FORMAT = "03", REGISTERED = "04", CODE_EXPIRED = "05",
			CODE_WRONG = "06", FAIL = "08", KEY = "10";
	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	/** Calls made before login: they carry PrivateKey instead of ResID + Token. */
	private static final Set<String> PRE_LOGIN = Set.of("GetLaunchImage", "UserLogin", "GetPhoneCheckCode",
			"UserRegister", "UserForgetPwd");
	/** The JSON keys of bean OrderInfo; every order carries all of them, as strings. */
	private static final String[] ORDER_KEYS = ("JobNumber,OverMoney,Photo,TransID,TranstID,TotleExtraMoney,AvgScore,"
			+ "IsRefuse,RefuseTime,CarPhoto,IsDriverReply,ExtraMoney,IsStop,Score,OrderID,Comments,OrderType,CreateTime,"
			+ "StartTime,TotalPrice,State,IsRefund,RefundFee,DistancePrice,PerHourCost,CarColor,CarPlateNumber,CarModel,"
			+ "CarID,DriverPhone,DriverID,TakeNum,Remark,FlightNo,PayType,IsPay,OnlinePay,BalancePay,RealPay,FeePay,"
			+ "StopCount,StopPrice,ServicePrice,LastTime,TotalTime,TotalDistance,EndTime,EndArea,EndAddr,StartArea,"
			+ "StartAddr,UserSex,UserName,UserPhone,DriverAge,DriverName,DriverSex,DriverGrade,RealityPay,SumMoney")
			.split(",");
	private static final long CODE_LIFE = 10 * 60000L;// 验证码有效期

	private static volatile BackendServer current;

	private final HttpServer http;
	private final JsonObject data;
	/** Accounts by ResID (the phone number). */
	public final Map<String, User> users = new LinkedHashMap<>();
	/** Orders by OrderID, oldest first. */
	public final Map<String, Order> orders = new LinkedHashMap<>();
	/** Every user's vouchers by ID. */
	public final Map<String, Voucher> vouchers = new LinkedHashMap<>();
	/** InvoiceInfo objects (with UserID). */
	public final List<JsonObject> invoices = new ArrayList<>();
	/** {"UserID","ResID","FeedbackContent","CreateTime"} */
	public final List<JsonObject> feedback = new ArrayList<>();
	/** The data file's drivers by ID; Score and ScoreCount follow the ratings. */
	public final Map<String, JsonObject> drivers = new LinkedHashMap<>();
	/** phone -> {CodeType, code, expiry millis} of the last SMS code sent. */
	public final Map<String, String[]> sms = new HashMap<>();
	/** push id -> push objects (JpushInfo keys) not yet fetched. */
	public final Map<String, List<JsonObject>> pushes = new HashMap<>();
	private final Random random = new Random();
	private int seq = 1000;
	// the request being handled
	private Map<String, String> par = new HashMap<>();
	private String lang = "zh_hk", okMsg = "", base = "";

	public static class User {
		public String resId, password, token, pushId = "", lang = "zh_hk", id, type = "0", nikeName, sex = "2", phone,
				email = "", referCode = "";
		public double invoiceAmount;// 可开发票金额
		public final List<JsonObject> cards = new ArrayList<>();// CardListInfo
		public final Set<String> codes = new HashSet<>();// 已兑换的券码
	}

	public static class Voucher {
		public String id, user, code, mode;// mode: VouTypeMode, "0" cash, "1" free ride
		public double amount, full;// full: minimum spend
		public long passTime;
		public String usedBy;// OrderID, null while unused
	}

	public static class Order {
		public String user, city, model, hopeDriver, vouId;
		public long start, end;
		public final JsonObject info = new JsonObject();// OrderInfo
		public final List<JsonObject> replies = new ArrayList<>();// ReplyInfo

		public String get(String key) {
			return info.get(key).getAsString();
		}

		void set(String key, Object value) {
			info.addProperty(key, value == null ? "" : value.toString());
		}
	}

	private static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private BackendServer(int port) throws IOException {
		try (Reader r = new InputStreamReader(BackendServer.class.getResourceAsStream("data.json"),
				StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonElement e : data.getAsJsonArray("Drivers"))
			drivers.put(s(e, "ID"), e.getAsJsonObject().deepCopy());
		for (JsonElement e : data.getAsJsonArray("Users")) {
			JsonObject o = e.getAsJsonObject();
			User u = newUser(s(o, "ResID"), s(o, "Password"));
			u.nikeName = s(o, "NikeName");
			u.sex = s(o, "Sex");
			u.email = s(o, "Email");
			u.lang = s(o, "Language");
			u.invoiceAmount = o.get("InvoiceAmount").getAsDouble();
			for (JsonElement v : o.getAsJsonArray("Vouchers")) {
				JsonObject def = voucherDef(s(v, "Code"));
				redeem(u, def, (v.getAsJsonObject().has("Days") ? v : def).getAsJsonObject().get("Days").getAsInt());
			}
		}
		// The server binds to the loopback address only, so unlike the backend at
		// BaseConstants.HostIp it answers only callers on the same machine.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on the port (0 = a free one); it becomes {@link #current()}. */
	public static synchronized BackendServer start(int port) {
		try {
			return current = new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static BackendServer current() {
		return current;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		if (current == this)
			current = null;
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8155);// = BaseConstants.HostPort
		System.out.println("BackendServer listening on http://127.0.0.1:" + s.getPort() + "/");
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "text/plain; charset=utf-8";
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		int status = 200;
		byte[] body;
		try {
			String text;
			if (path.equals("/service")) {
				text = service(ex.getRequestBody());
				type = "text/xml; charset=utf-8";
			} else if (path.equals("/sms")) {
				String[] s = sms.get(q.get("phone"));
				status = s == null ? 404 : 200;
				text = s == null ? "no code sent to this phone" : s[1];
			} else if (path.equals("/driver")) {
				text = driver(q).toString();
				type = "application/json; charset=utf-8";
			} else if (path.equals("/push")) {
				List<JsonObject> l = pushes.remove(q.get("id"));
				JsonArray a = new JsonArray();
				if (l != null)
					l.forEach(a::add);
				text = a.toString();
				type = "application/json; charset=utf-8";
			} else if (path.equals("/version")) {
				JsonObject v = data.getAsJsonObject("Version").deepCopy();
				v.addProperty("apkUrl", base + s(v, "apkUrl"));
				text = v.toString();
				type = "application/json; charset=utf-8";
			} else if (path.equals("/agreement") || path.equals("/help")) {
				JsonObject page = data.getAsJsonObject("Pages").getAsJsonObject(path.substring(1));
				text = html(s(page, "en".equals(q.get("lang")) ? "en" : "zh_hk"));
				type = "text/html; charset=utf-8";
			} else if (path.equals("/price")) {
				text = html(pricePage());
				type = "text/html; charset=utf-8";
			} else if (path.matches("/img/[\\w.-]+\\.png")
					&& BackendServer.class.getResource(path.substring(1)) != null) {
				try (InputStream in = BackendServer.class.getResourceAsStream(path.substring(1))) {
					body = in.readAllBytes();
				}
				send(ex, 200, "image/png", body);
				return;
			} else {
				status = 404;
				text = "not found";
			}
			body = text.getBytes(StandardCharsets.UTF_8);
		} catch (Fail f) {
			status = 409;
			body = f.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 400;
			body = ("bad request: " + e).getBytes(StandardCharsets.UTF_8);
		}
		send(ex, status, type, body);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	/** Reads the SOAP call and wraps the method's answer in the SOAP response. */
	private String service(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Node body = f.newDocumentBuilder().parse(in).getElementsByTagNameNS(SOAP, "Body").item(0);
		Element call = null;
		for (Node n = body.getFirstChild(); n != null && call == null; n = n.getNextSibling())
			if (n instanceof Element)
				call = (Element) n;
		Map<String, String> p = new HashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				p.put(n.getLocalName(), n.getTextContent());
		String m = call.getLocalName().trim();
		String result = answer(m, p).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body><" + m
				+ "Response xmlns=\"http://tempuri.org/\"><" + m + "Result>" + result + "</" + m + "Result></" + m
				+ "Response></soap:Body></soap:Envelope>";
	}

	// ---------------------------------------------------------------- the methods

	/** The JSON text of the DataResult for one call. */
	synchronized String answer(String method, Map<String, String> params) {
		par = params;
		okMsg = "";
		JsonObject r = new JsonObject();
		try {
			User u = users.get(p("ResID"));
			lang = !p("Language").isEmpty() ? p("Language") : u != null ? u.lang : "zh_hk";
			if (PRE_LOGIN.contains(method)) {
				if (!s(data, "PrivateKey").equals(p("PrivateKey")))
					throw fail(KEY, "Wrong private key", "私鑰錯誤");
			} else if (u == null || u.token == null || !u.token.equals(p("Token")))
				throw fail(TOKEN, "Your login has expired, please log in again", "登錄已失效，請重新登錄");
			JsonElement d = call(method, u);
			r.addProperty("rescode", OK);
			r.addProperty("msg", okMsg);
			r.add("data", d);
		} catch (Fail f) {
			r.addProperty("rescode", f.code);
			r.addProperty("msg", f.getMessage());
		} catch (RuntimeException e) {
			r.addProperty("rescode", FORMAT);
			r.addProperty("msg", t("Invalid request: ", "請求格式不正確：") + e);
		}
		return r.toString();
	}

	private JsonElement call(String m, User u) {
		switch (m) {
		case "GetLaunchImage":
			return obj("LaunchImage", s(data, "LaunchImage"));
		case "GetPhoneCheckCode": {
			String phone = p("ResID"), type = p("CodeType");
			if (!phone.matches("\\d{8}") || !type.matches("1[01]"))
				throw fail(FORMAT, "Invalid phone number", "手機號碼格式不正確");
			if (type.equals("10") && u != null)
				throw fail(REGISTERED, "This number is already registered", "此號碼已註冊");
			if (type.equals("11") && u == null)
				throw fail(FAIL, "This number is not registered", "此號碼尚未註冊");
			String code = String.format("%06d", random.nextInt(1000000));
			// Unlike an SMS gateway, this stub sends nothing to the phone. The code is printed to
			// standard output and kept in sms, where GET /sms returns its six digits. It stays
			// valid for CODE_LIFE (ten minutes), and a newer request for the same phone replaces
			// it.
			sms.put(phone, new String[] { type, code, "" + (System.currentTimeMillis() + CODE_LIFE) });
			System.out.println("[SMS] to " + phone + ": verification code " + code + " (CodeType " + type + ")");
			ok("The verification code has been sent", "驗證碼已發送");
			return null;
		}
		case "UserRegister":
			if (u != null)
				throw fail(REGISTERED, "This number is already registered", "此號碼已註冊");
			checkPassword(p("Password"));
			checkCode("10");
			newUser(p("ResID"), p("Password")).referCode = p("ReferCode");
			ok("Registered, please log in", "註冊成功，請登錄");
			return null;
		case "UserForgetPwd":
			if (u == null)
				throw fail(FAIL, "This number is not registered", "此號碼尚未註冊");
			checkPassword(p("Password"));
			if (!p("NewPassword").isEmpty() && !p("NewPassword").equals(p("Password")))
				throw fail(FORMAT, "The two passwords differ", "兩次輸入的密碼不一致");
			checkCode("11");
			u.password = p("Password");
			u.token = null;
			ok("The password has been reset, please log in", "密碼已重設，請登錄");
			return null;
		case "UserLogin":
			if (u == null || !u.password.equals(p("Password")))
				throw fail(FAIL, "Wrong phone number or password", "手機號碼或密碼錯誤");
			u.token = UUID.randomUUID().toString().replace("-", "");
			u.pushId = p("PushID");
			u.lang = lang;
			return userInfo(u);
		case "UserModifyPwd":
			if (!u.password.equals(p("OldPassword")))
				throw fail(FAIL, "The old password is wrong", "舊密碼錯誤");
			checkPassword(p("NewPassword"));
			u.password = p("NewPassword");
			ok("The password has been changed", "密碼已修改");
			return null;
		case "GetUserInfoByToken":
			return userInfo(u);
		case "UserInfoModify":
			if (!p("Sex").matches("[012]") || !p("Phone").matches("(\\d{8})?")
					|| !p("Email").isEmpty() && !p("Email").contains("@"))
				throw fail(FORMAT, "Please check your information", "請檢查您的資料");
			u.nikeName = p("NikeName");
			u.sex = p("Sex");
			u.phone = p("Phone");
			u.email = p("Email");
			ok("Saved", "已保存");
			return null;
		case "LanguageSetUp":
			u.lang = lang.equals("en") ? "en" : "zh_hk";
			return null;
		case "GetSystemPara":
			return data.get("SystemPara");
		case "GetAdvertList": {
			JsonArray a = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("Ads"))
				if (p("AdType").isEmpty() || p("AdType").equals(s(e, "AdType")))
					a.add(obj("AdPhoto", s(e, "AdPhoto"), "Linkurl", base + s(e, "Linkurl")));
			return a;
		}
		case "GetCityList": {
			JsonArray a = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("Cities"))
				a.add(e.getAsJsonObject().get("City"));
			return a;
		}
		case "GetCarModelList": {
			// 一键叫车不传城市：返回全部车型
			JsonArray ids = p("CityID").isEmpty() ? null : city("").getAsJsonArray("Models"), a = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("CarModels"))
				if (ids == null || ids.contains(e.getAsJsonObject().get("ID")))
					a.add(pick(e.getAsJsonObject(), "ID", "Model", "EnModel", "Photo", "LimitNum"));
			return a;
		}
		case "UserBeforeOrder":
			return quote(u, city(p("OrderType")), model());
		case "GetFreeDriverList": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : drivers.values())
				if ((p("CityID").isEmpty() || p("CityID").equals(s(d, "CityID")))
						&& (p("ModelID").isEmpty() || p("ModelID").equals(s(d, "ModelID"))) && !onDuty(s(d, "ID")))
					l.add(d);
			JsonArray a = new JsonArray();
			for (JsonObject d : page(l))
				a.add(pick(d, "ID", "TrueName", "Photo", "Phone", "PlateNumber", "DriverAge", "Comments"));
			return a;
		}
		case "OrderSelectDriver": {
			long[] t = interval(p("OrderType"));
			if (!drivers.containsKey(p("HopeDriverID")) || busy(p("HopeDriverID"), t[0], t[1], null))
				throw fail(FAIL, "This driver is not available at that time, please choose another",
						"該司機在此時段沒空，請選擇其他司機");
			return null;
		}
		case "UserOrderNew":
			return newOrder(u).info;
		case "GetUserNowOrderList":
			return mine(u, "2345", false);
		case "GetUserOrderList":
			return mine(u, "08", true);
		case "GetOrderDetails":
			return order(u).info;
		case "GetDriverPosition": {
			JsonObject d = drivers.get(p("DriverID"));
			if (d == null)
				throw fail(FAIL, "No such driver", "沒有此司機");
			return pick(d, "Lat", "Lng");
		}
		case "GetOrderReply": {
			Order o = order(u);
			if (o.replies.isEmpty())
				ok("No reply yet", "暫無回覆");
			JsonArray a = new JsonArray();
			o.replies.forEach(a::add);
			return a;
		}
		case "OrderBeforeCancel": {
			double fee = cancelFee(order(u));
			ok(fee == 0 ? "Cancel this order? No fee is charged." : "Cancelling now costs a fee of HK$" + money(fee)
					+ ". Cancel the order?", fee == 0 ? "確定取消訂單？不收取費用。" : "現在取消需支付取消費HK$" + money(fee) + "，確定取消訂單？");
			return null;
		}
		case "OrderCancel": {
			Order o = order(u);
			double fee = cancelFee(o), paid = num(o.get("RealityPay"));
			o.set("State", "0");
			o.set("FeePay", money(fee));
			o.set("RefundFee", money(paid - fee));
			o.set("IsRefund", "1");
			if (vouchers.containsKey(o.vouId))
				vouchers.get(o.vouId).usedBy = null;
			ok("The order has been cancelled", "訂單已取消");
			return null;
		}
		case "OrderScore": {
			Order o = order(u);
			double score = num(p("Score"));
			if (!o.get("State").equals("8") || num(o.get("Score")) > 0)
				throw fail(FAIL, "This order cannot be rated", "此訂單不能評價");
			if (score <= 0 || score > 5)
				throw fail(FORMAT, "Please give 1 to 5 stars", "請給出1至5星評價");
			JsonObject d = drivers.get(o.get("DriverID"));
			int n = d.get("ScoreCount").getAsInt();
			double avg = (d.get("Score").getAsDouble() * n + score) / (n + 1);
			d.addProperty("ScoreCount", "" + (n + 1));
			d.addProperty("Score", String.format(Locale.ROOT, "%.1f", avg));
			o.set("Score", String.format(Locale.ROOT, "%.1f", score));
			o.set("AvgScore", s(d, "Score"));
			ok("Thank you for your rating", "感謝您的評價");
			return null;
		}
		case "GetUserVoucherList": {
			JsonArray a = new JsonArray();
			for (Voucher v : vouchers.values())
				if (v.user.equals(u.resId) && state(v).equals(p("GetType")))
					a.add(obj("ID", v.id, "Amount", money(v.amount), "FullAmount", money(v.full), "Type", vouName(v),
							"PassTime", date("yyyy-MM-dd", v.passTime), "State", state(v), "VouTypeMode", v.mode));
			return a;
		}
		case "GetVoucherByCode": {
			JsonObject def = voucherDef(p("Code").trim());
			if (def == null)
				throw fail(FAIL, "Invalid code", "兌換碼無效");
			if (u.codes.contains(s(def, "Code")))
				throw fail(FAIL, "This code has already been redeemed", "此兌換碼已兌換");
			redeem(u, def, def.get("Days").getAsInt());
			ok("The voucher has been added", "優惠券已兌換");
			return null;
		}
		case "GetBraintreeCreditCardList": {
			JsonArray a = new JsonArray();
			for (JsonObject c : u.cards) {
				JsonObject card = c.deepCopy();
				card.addProperty("ImageUrl", base + s(c, "ImageUrl"));
				a.add(card);
			}
			return obj("List", a);
		}
		case "AddBraintreeCreditCard": {
			String no = p("CardNo"), type = no.startsWith("4") ? "Visa" : no.startsWith("5") ? "MasterCard" : null;
			if (type == null)
				throw fail(FAIL, "Only Visa and MasterCard cards are accepted", "只接受Visa及MasterCard信用卡");
			// Unlike Braintree, which vaults a card through its own servers and returns the token,
			// this stub checks only the first digit (4 Visa, 5 MasterCard). It makes a local
			// "card-" token and masks every character that has at least six before it and four
			// after it. IsDefault is true only when the list was empty before this card.
			u.cards.add(obj("Token", "card-" + UUID.randomUUID(), "MaskedNumber", no.replaceAll("(?<=.{6}).(?=.{4})", "*"),
					"CardType", type, "ImageUrl", "img/" + type.toLowerCase() + ".png", "IsDefault", new JsonPrimitive(u.cards.isEmpty())));
			return null;
		}
		case "DeleteBraintreeCreditCard":
			if (!u.cards.removeIf(c -> s(c, "Token").equals(p("CardToken"))))
				throw fail(FAIL, "No such card", "沒有此卡");
			return null;
		case "GetInvoiceList": {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject i : invoices)
				if (s(i, "UserID").equals(u.id))
					l.add(0, i);
			JsonArray a = new JsonArray();
			page(l).forEach(a::add);
			return a;
		}
		case "GetInvoiceInfoByID":
			for (JsonObject i : invoices)
				if (s(i, "UserID").equals(u.id) && s(i, "ID").equals(p("ID")))
					return i;
			throw fail(FAIL, "No such invoice", "沒有此發票");
		case "UserInvoiceOrder": {
			double amount = num(p("Amount")), low = num(s(data.get("SystemPara"), "InvLowAmoun"));
			if (p("InvoiceTitle").isEmpty() || p("MailAddr").isEmpty() || p("LinkMan").isEmpty()
					|| p("TelePhone").isEmpty())
				throw fail(FORMAT, "Please fill in all fields", "請填寫完整資料");
			if (amount < low || amount > u.invoiceAmount)
				throw fail(FAIL, "The amount must be between HK$" + money(low) + " and HK$" + money(u.invoiceAmount),
						"開票金額須在HK$" + money(low) + "至HK$" + money(u.invoiceAmount) + "之間");
			u.invoiceAmount -= amount;
			invoices.add(obj("ID", ++seq, "CreateTime", date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()),
					"UserID", u.id, "InvoiceAmount", money(amount), "InvoiceTitle", p("InvoiceTitle"), "OrderID",
					p("OrderID"), "MailAddr", p("MailAddr"), "MailCode", p("MailCode"), "RecipientMan", p("LinkMan"), "TelePhone",
					p("TelePhone")));
			ok("Your invoice request has been submitted", "開票申請已提交");
			return null;
		}
		case "UserFeedbackAdd":
			if (p("FeedbackContent").isBlank())
				throw fail(FORMAT, "Please enter your feedback", "請輸入意見內容");
			feedback.add(obj("UserID", u.id, "ResID", u.resId, "FeedbackContent", p("FeedbackContent"), "CreateTime",
					date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())));
			return null;
		case "GetShareContent": {
			JsonObject share = data.getAsJsonObject("Share").deepCopy();
			share.addProperty("shareLogo", base + s(share, "shareLogo"));
			share.addProperty("shareLink", base + s(share, "shareLink"));
			return share;
		}
		default:
			throw fail(FAIL, "Unknown method " + m, "未知方法 " + m);
		}
	}

	// ---------------------------------------------------------------- accounts and vouchers

	private User newUser(String resId, String password) {
		User u = new User();
		u.resId = resId;
		u.password = password;
		u.id = "" + (++seq);
		u.nikeName = resId;
		u.phone = resId;
		u.lang = lang;
		for (JsonElement c : data.getAsJsonArray("Cards"))
			u.cards.add(c.getAsJsonObject().deepCopy());
		users.put(resId, u);
		return u;
	}

	private JsonObject userInfo(User u) {
		int usable = 0;
		for (Voucher v : vouchers.values())
			if (v.user.equals(u.resId) && state(v).equals("1"))
				usable++;
		return obj("ResID", u.resId, "Token", u.token, "ID", u.id, "Type", u.type, "NikeName", u.nikeName, "Phone",
				u.phone, "Email", u.email, "Sex", u.sex, "VouNum", usable, "InvoiceAmount", money(u.invoiceAmount));
	}

	private void checkPassword(String password) {
		if (password.length() < 6)
			throw fail(FORMAT, "The password needs at least 6 characters", "密碼至少6位");
	}

	/** Checks PhoneCode against the last code sent to ResID for this purpose; a code is used once. */
	private void checkCode(String type) {
		String[] s = sms.get(p("ResID"));
		if (s == null || !s[0].equals(type) || !s[1].equals(p("PhoneCode")))
			throw fail(CODE_WRONG, "Wrong verification code", "驗證碼錯誤");
		if (System.currentTimeMillis() > Long.parseLong(s[2]))
			throw fail(CODE_EXPIRED, "The verification code has expired", "驗證碼已過期");
		s[2] = "0";
	}

	private JsonObject voucherDef(String code) {
		for (JsonElement e : data.getAsJsonArray("Vouchers"))
			if (s(e, "Code").equalsIgnoreCase(code))
				return e.getAsJsonObject();
		return null;
	}

	private void redeem(User u, JsonObject def, int days) {
		Voucher v = new Voucher();
		v.id = "" + (++seq);
		v.user = u.resId;
		v.code = s(def, "Code");
		v.mode = s(def, "VouTypeMode");
		v.amount = def.get("Amount").getAsDouble();
		v.full = def.get("FullAmount").getAsDouble();
		v.passTime = System.currentTimeMillis() + days * 86400000L;
		u.codes.add(v.code);
		vouchers.put(v.id, v);
	}

	/** "1" usable, "2" used, "3" expired. */
	private static String state(Voucher v) {
		return v.usedBy != null ? "2" : v.passTime < System.currentTimeMillis() ? "3" : "1";
	}

	private String vouName(Voucher v) {
		return v.mode.equals("1") ? t("Free ride", "免費乘車券") : t("Cash voucher", "現金券");
	}

	// ---------------------------------------------------------------- quotes and orders

	/**
	 * The city of the request: by CityID, or for a one-key order (type 3, no city) the one its StartArea lies in.
	 * Each city of the data file has its CityInfo, a price factor, its car models and its areas (AMap adcode ->
	 * ring number counted from the city's airport).
	 */
	private JsonObject city(String type) {
		for (JsonElement e : data.getAsJsonArray("Cities"))
			if (type.equals("3") ? e.getAsJsonObject().getAsJsonObject("Areas").has(p("StartArea"))
					: s(e.getAsJsonObject().get("City"), "ID").equals(p("CityID")))
				return e.getAsJsonObject();
		throw fail(FAIL, "This place is outside our service area", "此地點不在服務範圍內");
	}

	/**
	 * PriceInfo from the request and the car model's rates: a base fare by order type (Airport, OneKey, or Hour x
	 * the day hire's hours), Zone per ring between the two areas, Sd for the IsChooseSd option, times the city's
	 * PriceRate; then the voucher.
	 */
	private JsonObject quote(User u, JsonObject city, JsonObject model) {
		String type = p("OrderType");
		if (!type.matches("[0-3]"))
			throw fail(FORMAT, "Unknown order type", "訂單類型錯誤");
		JsonObject areas = city.getAsJsonObject("Areas"), rates = model.getAsJsonObject("Rates");
		if (!city.getAsJsonArray("Models").contains(new JsonPrimitive(p("ModelID"))))
			throw fail(FAIL, "This car model is not available in this city", "此城市沒有此車型");
		if (!areas.has(p("StartArea")) || !areas.has(p("EndArea")))
			throw fail(FAIL, "This place is outside our service area", "此地點不在服務範圍內");
		double fare = type.equals("2") ? rates.get("Hour").getAsDouble() * hours()
				: rates.get(type.equals("3") ? "OneKey" : "Airport").getAsDouble();
		fare += rates.get("Zone").getAsDouble()
				* Math.abs(areas.get(p("StartArea")).getAsInt() - areas.get(p("EndArea")).getAsInt());
		if (p("IsChooseSd").equals("1"))
			fare += rates.get("Sd").getAsDouble();
		double total = Math.round(fare * city.get("PriceRate").getAsDouble()), off = 0;
		Voucher v = vouchers.get(p("VouID"));
		if (!p("VouID").isEmpty()) {
			if (v == null || !v.user.equals(u.resId) || !state(v).equals("1") || total < v.full)
				throw fail(FAIL, "This voucher cannot be used for this order", "此優惠券不適用於本訂單");
			off = v.mode.equals("1") ? total : Math.min(v.amount, total);
		}
		String mode = v == null ? "0" : v.mode;
		return obj("Price", money(total - off), "TotlePrice", money(total), "MarkPrice", money(total), "VouID",
				v == null ? "" : v.id, "VouType", mode, "vouTypeMode", mode, "VouAmount", money(off), "VouDes",
				v == null ? "" : vouName(v), "Per", "0", "LimitNum", s(model, "LimitNum"), "ServicePrice", "0",
				"UserID", u.id);
	}

	private JsonObject model() {
		for (JsonElement e : data.getAsJsonArray("CarModels"))
			if (s(e, "ID").equals(p("ModelID")))
				return e.getAsJsonObject();
		throw fail(FAIL, "Please choose a car model", "請選擇車型");
	}

	/** Billed hours of a day hire: TotalTime (seconds), at least OrderRentlong. */
	private double hours() {
		return Math.max(num(p("TotalTime")) / 3600, num(s(data.get("SystemPara"), "OrderRentlong")));
	}

	/** [start, end) of the requested ride: day hire StartTime..EndTime, else StartTime (or now) + TotalTime s. */
	private long[] interval(String type) {
		long start = p("StartTime").isEmpty() ? System.currentTimeMillis() : time(p("StartTime"));
		long end = type.equals("2") && !p("EndTime").isEmpty() ? time(p("EndTime"))
				: start + 1000L * (num(p("TotalTime")) > 0 ? (long) num(p("TotalTime")) : 7200);
		return new long[] { start, end };
	}

	private Order newOrder(User u) {
		String type = p("OrderType");
		JsonObject city = city(type), model = model(), price = quote(u, city, model);
		long now = System.currentTimeMillis(), span = (long) num(s(data.get("SystemPara"), "OrderStartSpan"));
		long[] t = interval(type);
		if (!type.equals("3") && (p("StartTime").isEmpty() || t[0] < now + (span - 10) * 60000))
			throw fail(FAIL, "Please book at least " + span + " minutes ahead", "請最少提前" + span + "分鐘預約");
		if (!type.equals("2") && (num(p("TakeNum")) < 1 || num(p("TakeNum")) > num(s(model, "LimitNum"))))
			throw fail(FAIL, "This car takes 1 to " + s(model, "LimitNum") + " passengers",
					"此車型可載1至" + s(model, "LimitNum") + "位乘客");
		if (type.matches("[01]") && p("FlightNo").isBlank())
			throw fail(FORMAT, "Please enter the flight number", "請輸入航班號");
		JsonObject d = drivers.get(p("HopeDriverID"));
		if (!p("HopeDriverID").isEmpty() && (d == null || !s(d, "ModelID").equals(p("ModelID"))
				|| !p("CityID").isEmpty() && !s(d, "CityID").equals(s(city.get("City"), "ID")) || busy(s(d, "ID"), t[0], t[1], null)))
			throw fail(FAIL, "The chosen driver is not available, please choose another", "所選司機沒空，請選擇其他司機");
		Order o = new Order();
		o.user = u.resId;
		o.city = s(city.get("City"), "ID");
		o.model = p("ModelID");
		o.hopeDriver = p("HopeDriverID");
		o.vouId = s(price, "VouID");
		o.start = t[0];
		o.end = t[1];
		for (String k : ORDER_KEYS)
			o.set(k, "");
		for (String k : ("OverMoney,TotleExtraMoney,ExtraMoney,RefundFee,DistancePrice,BalancePay,FeePay,StopPrice,"
				+ "ServicePrice,StopCount,Score,AvgScore,IsRefuse,IsDriverReply,IsStop,IsRefund,IsPay").split(","))
			o.set(k, "0");// 金额、计数与标志
		for (String k : ("StartAddr,StartArea,EndAddr,EndArea,TakeNum,Remark,FlightNo,UserName,UserPhone,"
				+ "TotalDistance").split(","))
			o.set(k, p(k));
		String id = date("yyyyMMddHHmmss", now) + (++seq), total = s(price, "TotlePrice");
		o.set("OrderID", id);
		o.set("OrderType", type);
		o.set("State", "2");
		o.set("CreateTime", date("yyyy-MM-dd HH:mm:ss", now));
		o.set("StartTime", date("yyyy-MM-dd HH:mm", t[0]));
		o.set("EndTime", type.equals("2") ? date("yyyy-MM-dd HH:mm", t[1]) : "");
		double secs = num(p("TotalTime"));
		o.set("TotalTime", type.equals("2") ? money(hours()) + t(" h", "小時")
				: secs > 0 ? Math.round(secs / 60) + t(" min", "分鐘") : "");
		o.set("PerHourCost", type.equals("2") ? money(Math.round(
				model.getAsJsonObject("Rates").get("Hour").getAsDouble() * city.get("PriceRate").getAsDouble())) : "");
		o.set("CarModel", s(model, lang.equals("en") ? "EnModel" : "Model"));
		o.set("CarPhoto", s(model, "Photo"));
		o.set("UserSex", u.sex);
		o.set("TotalPrice", total);
		o.set("SumMoney", total);
		o.set("RealityPay", s(price, "Price"));
		o.set("OnlinePay", s(price, "Price"));
		o.set("RealPay", s(price, "Price"));
		if (vouchers.containsKey(o.vouId))
			vouchers.get(o.vouId).usedBy = id;
		orders.put(id, o);
		return o;
	}

	private Order order(User u) {
		Order o = orders.get(p("OrderID"));
		if (o == null || !o.user.equals(u.resId))
			throw fail(FAIL, "No such order", "沒有此訂單");
		return o;
	}

	/** The user's orders in the given states, newest first. */
	private JsonArray mine(User u, String states, boolean paged) {
		List<Order> l = new ArrayList<>();
		for (Order o : orders.values())
			if (o.user.equals(u.resId) && states.contains(o.get("State")))
				l.add(0, o);
		JsonArray a = new JsonArray();
		for (Order o : paged ? page(l) : l)
			a.add(o.info);
		return a;
	}

	/** Free while no driver has accepted and the start is more than OrderHoldTime away; else CancelFee. */
	private double cancelFee(Order o) {
		String state = o.get("State");
		if (!"234".contains(state))
			throw fail(FAIL, "This order can no longer be cancelled", "此訂單已不能取消");
		long hold = (long) num(s(data.get("SystemPara"), "OrderHoldTime")) * 60000;
		boolean late = state.equals("4") || !o.get("OrderType").equals("3") && o.start - System.currentTimeMillis() < hold;
		return late ? Math.min(data.get("CancelFee").getAsDouble(), num(o.get("RealityPay"))) : 0;
	}

	/** Whether the driver is on a trip now (an accepted or started order). */
	private boolean onDuty(String driverId) {
		for (Order o : orders.values())
			if (o.get("DriverID").equals(driverId) && "45".contains(o.get("State")))
				return true;
		return false;
	}

	/** Whether an open order other than except, taken by or asked of the driver, overlaps [start, end). */
	private boolean busy(String driverId, long start, long end, Order except) {
		for (Order o : orders.values())
			if (o != except && "2345".contains(o.get("State")) && o.start < end && start < o.end
					&& (o.get("DriverID").equals(driverId) || o.get("DriverID").isEmpty() && o.hopeDriver.equals(driverId)))
				return true;
		return false;
	}

	/** POST /driver: what the driver app would do; queues the user's push. */
	private JsonObject driver(Map<String, String> q) {
		// Acts for the driver app with no token or key. It takes the order from state 2 or 3 to 4,
		// then 4 to 5, then 5 to 8, each only from the state before it. Messages come back in
		// English with no Chinese text, because lang is set to en here and the Chinese strings are
		// empty.
		par = q;
		lang = "en";
		Order o = orders.get(p("orderId"));
		if (o == null)
			throw fail(FAIL, "No such order", "");
		User u = users.get(o.user);
		String state = p("state"), from = o.get("State");
		if (!p("reply").isEmpty()) {
			o.replies.add(obj("ReplyID", ++seq, "OrderID", o.get("OrderID"), "ReplyContent", p("reply"), "ReplyType", "1",
					"ReplyTime", date("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())));
			o.set("IsDriverReply", "1");
		}
		if (state.equals("4")) {
			if (!"23".contains(from))
				throw fail(FAIL, "The order is not waiting for a driver", "");
			JsonObject d = o.hopeDriver.isEmpty() || onDuty(o.hopeDriver) ? null : drivers.get(o.hopeDriver);
			for (JsonObject x : drivers.values())
				if (d == null && s(x, "CityID").equals(o.city) && s(x, "ModelID").equals(o.model)
						&& !onDuty(s(x, "ID")) && !busy(s(x, "ID"), o.start, o.end, o))
					d = x;
			if (d == null)
				throw fail(FAIL, "No free driver of this car model", "");
			o.set("DriverID", s(d, "ID"));
			o.set("DriverName", s(d, "TrueName"));
			o.set("DriverSex", s(d, "Sex"));
			o.set("DriverPhone", s(d, "Phone"));
			o.set("DriverAge", s(d, "DriverAge"));
			o.set("DriverGrade", s(d, "Score"));
			o.set("AvgScore", s(d, "Score"));
			o.set("CarPlateNumber", s(d, "PlateNumber"));
			for (String k : "JobNumber,Photo,Comments,CarID,CarColor".split(","))
				o.set(k, s(d, k));
			o.set("State", "4");
			lang = u.lang;
			push(u, o, "orderreply_user", t("Driver " + s(d, "TrueName") + " (" + s(d, "PlateNumber")
					+ ") has accepted your order", "司機" + s(d, "TrueName") + "（" + s(d, "PlateNumber") + "）已接單"), "0");
		} else if (state.equals("5")) {
			if (!from.equals("4"))
				throw fail(FAIL, "No driver has accepted the order", "");
			o.set("State", "5");
		} else if (state.equals("8")) {
			if (!from.equals("5"))
				throw fail(FAIL, "The trip has not started", "");
			double extra = num(p("extra")), paid = num(o.get("RealityPay"));
			o.set("State", "8");
			o.set("ExtraMoney", money(extra));
			o.set("TotleExtraMoney", money(extra));
			o.set("SumMoney", money(num(o.get("TotalPrice")) + extra));
			o.set("IsPay", extra > 0 ? "1" : "0");
			if (!o.get("OrderType").equals("2"))
				o.set("EndTime", date("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
			u.invoiceAmount += paid;
			lang = u.lang;
			push(u, o, "orderover_user", extra > 0 ? t("Your trip is over. An extra charge of HK$" + money(extra)
					+ " is due.", "行程已結束，需補付附加費HK$" + money(extra) + "。")
					: t("Your trip is over. Please rate your driver.", "行程已結束，請為司機評分。"), money(extra));
		} else if (!state.isEmpty())
			throw fail(FAIL, "state must be 4, 5 or 8", "");
		return o.info;
	}

	private void push(User u, Order o, String code, String msg, String extra) {
		// Unlike a push service, this stub delivers nothing to the device. The message waits under
		// the user's PushID until GET /push removes and returns the whole list once. A user who
		// logged in with no PushID gets nothing queued.
		if (!u.pushId.isEmpty())
			pushes.computeIfAbsent(u.pushId, k -> new ArrayList<>()).add(obj("pushtype", o.get("OrderType"), "pushcode",
					code, "pushkey", o.get("OrderID"), "pushmsg", msg, "pushextra", extra));
	}

	// ---------------------------------------------------------------- pages

	private static String html(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"></head><body>" + body + "</body></html>";
	}

	/** The rates of the data file, per city and car model (HK$). */
	private String pricePage() {
		StringBuilder b = new StringBuilder("<h1>Prices 價目表 (HK$)</h1>");
		for (JsonElement e : data.getAsJsonArray("Cities")) {
			JsonObject c = e.getAsJsonObject();
			double f = c.get("PriceRate").getAsDouble();
			b.append("<h2>").append(s(c.get("City"), "EnName")).append(' ').append(s(c.get("City"), "CityName"))
					.append("</h2><table border=\"1\"><tr><th>Car 車型</th><th>Airport 接送機</th><th>One-key 一鍵叫車</th>"
							+ "<th>Per zone 每區</th><th>Day hire per hour 包車每小時</th><th>Option 附加選項</th></tr>");
			for (JsonElement m : data.getAsJsonArray("CarModels"))
				if (c.getAsJsonArray("Models").contains(m.getAsJsonObject().get("ID"))) {
					b.append("<tr><td>").append(s(m, "EnModel")).append(' ').append(s(m, "Model")).append("</td>");
					for (String k : new String[] { "Airport", "OneKey", "Zone", "Hour", "Sd" })
						b.append("<td>").append(money(Math.round(
								m.getAsJsonObject().getAsJsonObject("Rates").get(k).getAsDouble() * f))).append("</td>");
					b.append("</tr>");
				}
			b.append("</table>");
		}
		return b.append("<p>Day hire: at least ").append(s(data.get("SystemPara"), "OrderRentlong"))
				.append(" hours 包車最少").append(s(data.get("SystemPara"), "OrderRentlong")).append("小時. Cancelling after ")
				.append("a driver has accepted costs 司機接單後取消收取 HK$").append(data.get("CancelFee").getAsString())
				.append(".</p>").toString();
	}

	// ---------------------------------------------------------------- helpers

	/** A request parameter; absent, null and the text "null" all read as "". */
	private String p(String key) {
		String v = par.get(key);
		return v == null || v.equals("null") ? "" : v;
	}

	private void ok(String en, String zh) {
		okMsg = t(en, zh);
	}

	private Fail fail(String code, String en, String zh) {
		return new Fail(code, t(en, zh));
	}

	private String t(String en, String zh) {
		return lang.equals("en") ? en : zh;
	}

	private static String s(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double v) {
		return v == Math.rint(v) ? "" + (long) v : String.format(Locale.ROOT, "%.2f", v);
	}

	private static String date(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** Parses the app's times (yyyy-M-d H:mm, seconds ignored, hour 24 = next day). */
	private long time(String s) {
		try {
			return new SimpleDateFormat("yyyy-M-d H:mm").parse(s).getTime();
		} catch (ParseException e) {
			throw fail(FORMAT, "Invalid time", "時間格式不正確");
		}
	}

	private <T> List<T> page(List<T> all) {
		int size = p("PageSize").isEmpty() ? 10 : Integer.parseInt(p("PageSize"));
		int from = Math.min(all.size(), (Math.max(1, (int) num(p("PageIndex"))) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** A JSON object of string values from key, value pairs (JsonElements kept as they are, null as ""). */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] instanceof JsonElement)
				o.add((String) kv[i], (JsonElement) kv[i + 1]);
			else
				o.addProperty((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1].toString());
		return o;
	}

	private static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.addProperty(k, s(from, k));
		return o;
	}
}
