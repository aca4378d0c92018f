/* Part of the stand-in for the app's own servers (they can't be had here): the state the servers
 * keep, in memory, and the rules of every form endpoint, written from the app's callers
 * (bracelet/*Mediator, service/UserService). Each method checks what it is sent and answers from
 * what it holds; a refusal is an ApiError (HTTP status + {"code", "message"}). */
package appserver;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Store {

	/**
	 * A refusal: HTTP status and the {"code", "message"} body that core.HttpUtil reads. Never 401:
	 * the JDK client hides the body of a 401 answer to a streamed POST.
	 */
	static final class ApiError extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final int code;

		ApiError(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	// Error codes of the stand-in (documented in the README).
	static final int E_PARAM = 1001, E_TOKEN = 1002, E_PASSWORD = 1003, E_NO_ACCOUNT = 1004,
			E_DUPLICATE = 1005, E_NO_VERSION = 1006, E_CODE_WRONG = 1007, E_CODE_NONE = 1008,
			E_NICK_TAKEN = 1009, E_NO_PORTRAIT = 1010, E_QQ = 1011, E_DEVICE = 1012,
			E_NO_ORDER = 1013, E_SIGN = 1014, E_PAID = 1015, E_NOT_SHIPPED = 1016, E_PRODUCT = 1017;

	static final long CODE_TTL_MS = 10 * 60 * 1000L;
	/** The key the app encrypts QQ access tokens with (WelcomeActivityV2); a server setting. */
	static final String QQ_KEY = System.getProperty("appserver.qqKey", "YOUR_SECRET_KEY");

	static final class User {
		int id;
		String email, telephone, password, nickname, portrait, platformType, qqToken, qqOpenid;
		int gender = -1, weight, height;
		long birthday, createTime, lastLoginTime;
		String deviceInfo;
	}

	static final class Order {
		String id;
		int userId, status = 1, productId, count;
		double price;
		String address, postalCode, realName, mobile, remark, payToken;
		long createTime;
		String logisticsNo;
		final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> payments = new ArrayList<Map<String, Object>>();
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** Per user and kind ("app", "bracelet", "sleep"): records by their time key. */
	private final Map<String, TreeMap<Long, Map<String, Object>>> sportData =
			new HashMap<String, TreeMap<Long, Map<String, Object>>>();
	private final Map<Integer, List<Object>> alarms = new HashMap<Integer, List<Object>>();
	private final Map<Integer, TreeMap<Long, Object>> originalData = new HashMap<Integer, TreeMap<Long, Object>>();
	private final Map<Integer, List<Map<String, String>>> schedules = new HashMap<Integer, List<Map<String, String>>>();
	private final List<Map<String, String>> deviceReports = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> syncFailReports = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	/** Shared through System properties (see AppServer.loginInfoReports). */
	private final List<Map<String, String>> loginInfo;
	private final List<Map<String, String>> personalSports = new ArrayList<Map<String, String>>();
	final Map<String, byte[]> portraits = new ConcurrentHashMap<String, byte[]>();
	private int nextUserId = 1, nextSeq = 1;

	/** telephone → {code, expiry millis}; shared through System properties (see AppServer). */
	private final Map<String, String[]> telCodes;
	/** "device|model|product" → {recordType, useStream, algoType, isReverse}; shared likewise. */
	private final Map<String, int[]> devices;
	final long startTime = System.currentTimeMillis();

	Store(Map<String, String[]> telCodes, Map<String, int[]> devices, List<Map<String, String>> loginInfo) {
		this.telCodes = telCodes;
		this.devices = devices;
		this.loginInfo = loginInfo;
	}

	// ---------------------------------------------------------------- helpers

	static ApiError err(int status, int code, String message) {
		return new ApiError(status, code, message);
	}

	static String req(Map<String, String> p, String... names) throws ApiError {
		String v = null;
		for (String n : names) {
			v = p.get(n);
			if (v == null || v.trim().length() == 0) {
				throw err(400, E_PARAM, "缺少参数：" + n);
			}
		}
		return v.trim();
	}

	static long num(Map<String, String> p, String name) throws ApiError {
		String v = req(p, name);
		try {
			return Long.parseLong(v);
		} catch (NumberFormatException e) {
			throw err(400, E_PARAM, "参数格式不正确：" + name);
		}
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String newId(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
		}
		return sb.toString();
	}

	private User userByToken(Map<String, String> p) throws ApiError {
		String token = p.get("token");
		if (token == null || token.length() == 0) {
			throw err(403, E_TOKEN, "请先登录");
		}
		Integer id = tokens.get(token);
		if (id == null) {
			throw err(403, E_TOKEN, "登录已失效，请重新登录");
		}
		return users.get(id);
	}

	private User userByAccount(String account) {
		for (User u : users.values()) {
			if ((u.email != null && u.email.equalsIgnoreCase(account))
					|| (u.telephone != null && u.telephone.equals(account))) {
				return u;
			}
		}
		return null;
	}

	private static boolean isPhone(String s) {
		return s.matches("1\\d{10}");
	}

	private static void checkPassword(String md5) throws ApiError {
		if (!md5.matches("[0-9a-fA-F]{32}")) {
			throw err(400, E_PARAM, "密码格式不正确");
		}
	}

	/** The user as the app reads it back (entity.User field names, Gson). */
	private Map<String, Object> userJson(User u, String host) {
		Map<String, Object> m = Json.obj("id", u.id, "nickname", u.nickname,
				"portrait", u.portrait == null ? null : portraitUrl(host, u.portrait),
				"email", u.email, "telephone", u.telephone, "birthday", u.birthday,
				"weight", u.weight, "height", u.height, "platformType", u.platformType,
				"createTime", u.createTime, "lastLoginTime", u.lastLoginTime);
		if (u.gender >= 0) {
			m.put("genderCode", u.gender);
			m.put("gender", u.gender == 0 ? "female" : "male");
		}
		return m;
	}

	static String portraitUrl(String host, String name) {
		return "http://" + host + "/magic/s/v1/user/portrait?name=" + name;
	}

	private String newToken(User u) {
		String token = newId(16);
		tokens.put(token, u.id);
		u.lastLoginTime = System.currentTimeMillis();
		return token;
	}

	private void takeCode(String telephone, String code) throws ApiError {
		String[] held = telCodes.get(telephone);
		if (held == null || Long.parseLong(held[1]) < System.currentTimeMillis()) {
			throw err(400, E_CODE_NONE, "验证码已失效，请重新获取");
		}
		if (!held[0].equals(code)) {
			throw err(400, E_CODE_WRONG, "验证码错误");
		}
		telCodes.remove(telephone);
	}

	// ---------------------------------------------------------------- users

	synchronized Object sendTelCode(Map<String, String> p) throws ApiError {
		String tel = req(p, "telephone");
		if (!isPhone(tel)) {
			throw err(400, E_PARAM, "手机号码格式不正确");
		}
		String code = String.valueOf(100000 + random.nextInt(900000));
		telCodes.put(tel, new String[] { code, String.valueOf(System.currentTimeMillis() + CODE_TTL_MS) });
		// No SMS goes out from here: the code is printed instead.
		System.out.println("[appserver] SMS to " + tel + ": verification code " + code);
		return Json.obj();
	}

	synchronized Object register(Map<String, String> p) throws ApiError {
		User u = new User();
		if (p.get("telephone") != null && p.get("telephone").length() > 0) {
			String tel = req(p, "telephone");
			String password = req(p, "password");
			String code = req(p, "telCode");
			checkPassword(password);
			if (userByAccount(tel) != null) {
				throw err(409, E_DUPLICATE, "该手机号已注册");
			}
			takeCode(tel, code);
			u.telephone = tel;
			u.password = password.toLowerCase();
		} else {
			String account = req(p, "account");
			String password = req(p, "password");
			checkPassword(password);
			if (!account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw err(400, E_PARAM, "邮箱格式不正确");
			}
			if (userByAccount(account) != null) {
				throw err(409, E_DUPLICATE, "该账号已被注册");
			}
			u.email = account;
			u.password = password.toLowerCase();
			u.deviceInfo = p.get("deviceInfo");
		}
		u.id = nextUserId++;
		u.createTime = System.currentTimeMillis();
		users.put(u.id, u);
		return Json.obj("userId", u.id);
	}

	synchronized Object login(Map<String, String> p, String host) throws ApiError {
		String account = req(p, "account");
		String password = req(p, "password");
		User u = userByAccount(account);
		if (u == null) {
			throw err(404, E_NO_ACCOUNT, "账号不存在");
		}
		if (u.password == null || !u.password.equalsIgnoreCase(password)) {
			throw err(403, E_PASSWORD, "密码错误");
		}
		u.deviceInfo = p.get("deviceInfo");
		String token = newToken(u);
		return Json.obj("token", token, "user", userJson(u, host));
	}

	/** QQ users are known by their QQ access token, which the app sends DES-encrypted (hex). */
	synchronized Object thirdLogin(Map<String, String> p, String host) throws ApiError {
		String qqToken = decryptQq(req(p, "accessToken"));
		User u = null;
		for (User x : users.values()) {
			if (qqToken.equals(x.qqToken)) {
				u = x;
			}
		}
		boolean created = u == null;
		if (created) {
			u = new User();
			u.id = nextUserId++;
			u.createTime = System.currentTimeMillis();
			u.platformType = "QQ";
			u.qqToken = qqToken;
			users.put(u.id, u);
		}
		u.deviceInfo = p.get("deviceInfo");
		String token = newToken(u);
		return Json.obj("token", token, "user", userJson(u, host), "first", created ? -1 : 1);
	}

	private static String decryptQq(String hex) throws ApiError {
		try {
			if (hex.length() % 2 != 0) {
				throw new IllegalArgumentException();
			}
			byte[] data = new byte[hex.length() / 2];
			for (int k = 0; k < data.length; k++) {
				data[k] = (byte) Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
			}
			byte[] key = new byte[8];
			byte[] src = QQ_KEY.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(src, 0, key, 0, Math.min(8, src.length));
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
			String token = new String(c.doFinal(data), StandardCharsets.UTF_8);
			if (token.length() == 0) {
				throw new IllegalArgumentException();
			}
			return token;
		} catch (Exception e) {
			throw err(403, E_QQ, "QQ授权无效，请重新登录");
		}
	}

	synchronized Object accountBound(Map<String, String> p) throws ApiError {
		String account = req(p, "account");
		String qqToken = req(p, "accessToken");
		User u = userByAccount(account);
		if (u == null) {
			throw err(404, E_NO_ACCOUNT, "账号不存在");
		}
		for (User x : users.values()) {
			if (x != u && qqToken.equals(x.qqToken)) {
				throw err(409, E_DUPLICATE, "该QQ已绑定其他账号");
			}
		}
		u.qqToken = qqToken;
		u.platformType = "QQ";
		return Json.obj();
	}

	synchronized Object verifyNickName(Map<String, String> p) throws ApiError {
		User u = userByToken(p);
		checkNickname(u, req(p, "nickname"));
		return Json.obj();
	}

	private void checkNickname(User u, String nickname) throws ApiError {
		for (User x : users.values()) {
			if (x != u && nickname.equals(x.nickname)) {
				throw err(409, E_NICK_TAKEN, "该昵称已被使用");
			}
		}
	}

	/** Three forms: (nickname), (nickname, portrait) and (gender, birthday, weight, height). */
	synchronized Object updateUser(Map<String, String> p, String host) throws ApiError {
		User u = userByToken(p);
		if (p.containsKey("gender")) {
			long gender = num(p, "gender");
			long birthday = num(p, "birthday");
			long weight = num(p, "weight");
			long height = num(p, "height");
			if (gender < 0 || gender > 1 || weight < 0 || height < 0) {
				throw err(400, E_PARAM, "身体资料不正确");
			}
			u.gender = (int) gender;
			u.birthday = birthday;
			u.weight = (int) weight;
			u.height = (int) height;
			return Json.obj();
		}
		String nickname = req(p, "nickname");
		String portrait = p.get("portrait");
		checkNickname(u, nickname);
		if (p.containsKey("portrait")) {
			if (portrait == null || !portraits.containsKey(portrait)) {
				throw err(404, E_NO_PORTRAIT, "头像不存在，请重新上传");
			}
			u.portrait = portrait;
		}
		u.nickname = nickname;
		return u.portrait == null ? Json.obj() : Json.obj("headImageUrl", portraitUrl(host, u.portrait));
	}

	/** newPassword comes as typed (login sends MD5), so it is hashed here. */
	synchronized Object resetPassword(Map<String, String> p) throws ApiError {
		String password = req(p, "newPassword");
		String tel = req(p, "telephone");
		String code = req(p, "telCode");
		String account = p.get("account");
		User u = userByAccount(account != null && account.trim().length() > 0 ? account.trim() : tel);
		if (u == null) {
			throw err(404, E_NO_ACCOUNT, "账号不存在");
		}
		if (u.telephone != null && !u.telephone.equals(tel)) {
			throw err(400, E_PARAM, "手机号与账号不符");
		}
		takeCode(tel, code);
		u.password = md5(password);
		return Json.obj();
	}

	synchronized Object loginInfo(Map<String, String> p) throws ApiError {
		String userId = req(p, "userId");
		if (!"0".equals(userId)) {
			User u = userByToken(p);
			if (!String.valueOf(u.id).equals(userId)) {
				throw err(400, E_PARAM, "用户不符");
			}
		}
		loginInfo.add(copy(p));
		return Json.obj();
	}

	synchronized String storePortrait(byte[] image) throws ApiError {
		String ext;
		if (image.length > 8 && (image[0] & 0xFF) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G') {
			ext = ".png";
		} else if (image.length > 3 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8) {
			ext = ".jpg";
		} else {
			throw err(400, E_PARAM, "头像必须是PNG或JPEG图片");
		}
		String name = "p" + (nextSeq++) + "-" + newId(6) + ext;
		portraits.put(name, image);
		return name;
	}

	// ---------------------------------------------------------------- settings and devices

	/** The newest version is the stand-in's own setting (system properties, read per request). */
	Object newVersion(Map<String, String> p, String host) throws ApiError {
		String deviceCode = req(p, "deviceCode");
		int code = newestVersionCode();
		if (!"1".equals(deviceCode) || code <= 0) {
			throw err(404, E_NO_VERSION, "暂无版本信息");
		}
		List<Object> desc = new ArrayList<Object>();
		for (String d : System.getProperty("appserver.newestVersionDesc", "修复已知问题|提升同步稳定性").split("\\|")) {
			desc.add(Json.obj("desc", d));
		}
		return Json.obj("appVersion", Json.obj("id", code, "versionCode", code,
				"newVersion", newestVersionName(), "facility", "android",
				"updateUrl", "http://" + host + "/magic/s/v1/setting/download/" + packageName(),
				"updateDescList", desc,
				"createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startTime))));
	}

	static int newestVersionCode() {
		try {
			return Integer.parseInt(System.getProperty("appserver.newestVersion", "1").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String newestVersionName() {
		return System.getProperty("appserver.newestVersionName", "1." + (newestVersionCode() - 1));
	}

	static String packageName() {
		return "app-" + newestVersionCode() + ".apk";
	}

	synchronized Object saveFeedBack(Map<String, String> p) throws ApiError {
		String content = req(p, "content");
		Map<String, String> f = copy(p);
		String token = p.get("token");
		if (token != null && token.length() > 0) {
			f.put("user", String.valueOf(userByToken(p).id));
		} else if (p.get("userId") != null && !"0".equals(p.get("userId"))) {
			long id = num(p, "userId");
			if (!users.containsKey((int) id)) {
				throw err(404, E_NO_ACCOUNT, "用户不存在");
			}
			f.put("user", String.valueOf(id));
		}
		f.put("content", content);
		feedback.add(f);
		return Json.obj();
	}

	Object checkConfirmedDevice(Map<String, String> p) throws ApiError {
		int[] d = devices.get(deviceKey(req(p, "device"), req(p, "model"), req(p, "product")));
		if (d == null) {
			throw err(404, E_DEVICE, "该机型尚未认证");
		}
		return Json.obj("device", Json.obj("recordType", d[0], "useStream", d[1], "algoType", d[2],
				"isReverse", d[3]));
	}

	static String deviceKey(String device, String model, String product) {
		return device + "|" + model + "|" + product;
	}

	/**
	 * A report whose sync answered at least half of the commands sent confirms the device with the
	 * settings it used.
	 */
	synchronized Object addDeviceInfo(Map<String, String> p) throws ApiError {
		String key = deviceKey(req(p, "device"), req(p, "model"), req(p, "product"));
		int[] d = { (int) num(p, "recordType"), (int) num(p, "useStream"), (int) num(p, "algoType"),
				(int) num(p, "isReverse") };
		long success = num(p, "successCount");
		long total = num(p, "totalCount");
		deviceReports.add(copy(p));
		if (success > 0 && success * 2 >= total) {
			devices.put(key, d);
		}
		return Json.obj();
	}

	synchronized Object saveSyncFailInfo(Map<String, String> p) throws ApiError {
		req(p, "type", "info");
		Map<String, String> r = copy(p);
		if (p.get("token") != null && p.get("token").length() > 0) {
			r.put("user", String.valueOf(userByToken(p).id));
		}
		syncFailReports.add(r);
		return Json.obj();
	}

	// ---------------------------------------------------------------- sport data

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> records(Map<String, String> p, String... fields) throws ApiError {
		Object parsed;
		try {
			parsed = Json.parse(req(p, "data"));
		} catch (IllegalArgumentException e) {
			throw err(400, E_PARAM, "数据格式不正确");
		}
		if (!(parsed instanceof List)) {
			throw err(400, E_PARAM, "数据格式不正确");
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Object o : (List<Object>) parsed) {
			if (!(o instanceof Map)) {
				throw err(400, E_PARAM, "数据格式不正确");
			}
			Map<String, Object> m = (Map<String, Object>) o;
			for (String f : fields) {
				if (!(m.get(f) instanceof Long)) {
					throw err(400, E_PARAM, "数据缺少字段：" + f);
				}
			}
			out.add(m);
		}
		return out;
	}

	private TreeMap<Long, Map<String, Object>> data(int userId, String kind) {
		String key = userId + "/" + kind;
		TreeMap<Long, Map<String, Object>> m = sportData.get(key);
		if (m == null) {
			m = new TreeMap<Long, Map<String, Object>>();
			sportData.put(key, m);
		}
		return m;
	}

	private synchronized Object upload(Map<String, String> p, String kind, String timeKey, String... fields)
			throws ApiError {
		User u = userByToken(p);
		List<Map<String, Object>> recs = records(p, fields);
		TreeMap<Long, Map<String, Object>> held = data(u.id, kind);
		for (Map<String, Object> r : recs) {
			held.put((Long) r.get(timeKey), r);
		}
		return Json.obj("count", recs.size());
	}

	Object appSportDataUpload(Map<String, String> p) throws ApiError {
		return upload(p, "app", "time", "steps", "distance", "calorie", "time");
	}

	Object braceletSportDataUpload(Map<String, String> p) throws ApiError {
		return upload(p, "bracelet", "time", "steps", "distance", "calorie", "activeTime", "time");
	}

	Object sleepDataUpload(Map<String, String> p) throws ApiError {
		return upload(p, "sleep", "startTime", "startTime", "endTime", "state", "belongDay");
	}

	synchronized Object alarmUpload(Map<String, String> p) throws ApiError {
		User u = userByToken(p);
		List<Map<String, Object>> recs = records(p, "alertTime", "cycle", "status");
		alarms.put(u.id, new ArrayList<Object>(recs));
		return Json.obj("count", recs.size());
	}

	synchronized Object originalDataUpload(Map<String, String> p) throws ApiError {
		User u = userByToken(p);
		List<Map<String, Object>> recs = records(p, "begin", "dayIndex", "distance", "duration", "isSleep",
				"state", "steps");
		TreeMap<Long, Object> held = originalData.get(u.id);
		if (held == null) {
			held = new TreeMap<Long, Object>();
			originalData.put(u.id, held);
		}
		for (Map<String, Object> r : recs) {
			held.put((Long) r.get("dayIndex") * 2880 + (Long) r.get("begin"), r);
		}
		return Json.obj("count", recs.size());
	}

	synchronized Object getLastSyncTime(Map<String, String> p) throws ApiError {
		User u = userByToken(p);
		return Json.obj("app", last(u.id, "app"), "bracelet", last(u.id, "bracelet"), "sleep", last(u.id, "sleep"));
	}

	private long last(int userId, String kind) {
		TreeMap<Long, Map<String, Object>> m = data(userId, kind);
		return m.isEmpty() ? 0L : m.lastKey();
	}

	private synchronized List<Object> range(Map<String, String> p, String kind) throws ApiError {
		User u = userByToken(p);
		long from = num(p, "from");
		long to = num(p, "to");
		if (from > to) {
			throw err(400, E_PARAM, "时间范围不正确");
		}
		return new ArrayList<Object>(data(u.id, kind).subMap(from, true, to, true).values());
	}

	Object getAppSportData(Map<String, String> p) throws ApiError {
		return Json.obj("sportDatas", range(p, "app"));
	}

	Object getBraceletSportData(Map<String, String> p) throws ApiError {
		return Json.obj("sportDatas", range(p, "bracelet"));
	}

	Object getSleepData(Map<String, String> p) throws ApiError {
		return Json.obj("sleepDatas", range(p, "sleep"));
	}

	// ---------------------------------------------------------------- schedules (service.UserService)

	private User userByTokenOrId(Map<String, String> p) throws ApiError {
		if (p.get("token") != null && p.get("token").length() > 0) {
			return userByToken(p);
		}
		User u = users.get((int) num(p, "userId"));
		if (u == null) {
			throw err(404, E_NO_ACCOUNT, "用户不存在");
		}
		return u;
	}

	synchronized Object createSchedule(Map<String, String> p) throws ApiError {
		User u = userByTokenOrId(p);
		num(p, "programmeId");
		num(p, "beginDate");
		List<Map<String, String>> l = schedules.get(u.id);
		if (l == null) {
			l = new ArrayList<Map<String, String>>();
			schedules.put(u.id, l);
		}
		for (Map<String, String> s : l) {
			s.put("deprecated", "1");
		}
		Map<String, String> s = copy(p);
		s.put("id", String.valueOf(nextSeq++));
		l.add(s);
		return Json.obj("id", Long.parseLong(s.get("id")));
	}

	synchronized Object deprecateSchedule(Map<String, String> p) throws ApiError {
		User u = userByTokenOrId(p);
		List<Map<String, String>> l = schedules.get(u.id);
		Map<String, String> current = null;
		if (l != null) {
			for (Map<String, String> s : l) {
				if (!"1".equals(s.get("deprecated"))) {
					current = s;
				}
			}
		}
		if (current == null) {
			throw err(404, E_PARAM, "没有进行中的健身计划");
		}
		current.put("deprecated", "1");
		return Json.obj("id", Long.parseLong(current.get("id")));
	}

	synchronized Object saveExcution(Map<String, String> p) throws ApiError {
		User u = userByTokenOrId(p);
		List<Map<String, String>> l = schedules.get(u.id);
		if (l == null || l.isEmpty()) {
			throw err(404, E_PARAM, "没有健身计划");
		}
		Map<String, String> s = l.get(l.size() - 1);
		int n = s.containsKey("excutions") ? Integer.parseInt(s.get("excutions")) : 0;
		s.put("excutions", String.valueOf(n + 1));
		return Json.obj("excutions", n + 1);
	}

	synchronized Object addNewPersonalSport(Map<String, String> p) throws ApiError {
		User u = userByTokenOrId(p);
		Map<String, String> r = copy(p);
		r.put("user", String.valueOf(u.id));
		personalSports.add(r);
		return Json.obj("count", personalSports.size());
	}

	// ---------------------------------------------------------------- shop

	/** The shop's own prices by product id (bracelet colours). */
	static double priceOf(int productId) throws ApiError {
		if (productId >= 1 && productId <= 3) {
			return 299;
		}
		if (productId >= 4 && productId <= 6) {
			return 199;
		}
		throw err(404, E_PRODUCT, "商品不存在");
	}

	private static void checkType(Map<String, String> p) throws ApiError {
		if (!"2".equals(req(p, "type"))) {
			throw err(400, E_PARAM, "不支持的订单类型");
		}
	}

	synchronized Object createOrder(Map<String, String> p) throws ApiError {
		checkType(p);
		User u = userByToken(p);
		Order o = new Order();
		o.address = req(p, "address");
		o.realName = req(p, "realName");
		o.mobile = req(p, "mobile");
		o.postalCode = p.get("postalCode");
		o.remark = p.get("remark");
		o.count = (int) num(p, "num");
		o.productId = (int) num(p, "productId");
		if (o.count < 1) {
			throw err(400, E_PARAM, "购买数量至少为1件");
		}
		o.price = priceOf(o.productId);
		o.userId = u.id;
		o.createTime = System.currentTimeMillis();
		o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.createTime)) + (1000 + nextSeq++);
		orders.put(o.id, o);
		return Json.obj("orderNo", o.id);
	}

	synchronized Object getOrderList(Map<String, String> p) throws ApiError {
		checkType(p);
		User u = userByToken(p);
		List<Object> l = new ArrayList<Object>();
		for (Order o : orders.values()) {
			if (o.userId == u.id) {
				l.add(Json.obj("id", o.id, "status", o.status, "productId", o.productId, "productCount", o.count,
						"address", o.address, "postalCode", o.postalCode, "realName", o.realName,
						"mobile", o.mobile, "remark", o.remark, "price", o.price,
						"totalPrice", o.price * o.count, "createTime", o.createTime));
			}
		}
		Collections.reverse(l);
		return Json.obj("orders", l);
	}

	private Order ownOrder(User u, String orderId) throws ApiError {
		Order o = orders.get(orderId);
		if (o == null || o.userId != u.id) {
			throw err(404, E_NO_ORDER, "订单不存在");
		}
		return o;
	}

	/** extra must be MD5 of the "yyyy-MM-dd HH" form of time (OrderMediator.updateOrder). */
	synchronized Object updateOrder(Map<String, String> p) throws ApiError {
		long time = num(p, "time");
		String extra = req(p, "extra");
		checkType(p);
		if (!md5(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date(time))).equalsIgnoreCase(extra)) {
			throw err(403, E_SIGN, "签名校验失败");
		}
		User u = userByToken(p);
		Order o = ownOrder(u, req(p, "orderId"));
		long result = num(p, "resultCode");
		o.payments.add(Json.obj("resultCode", result, "payChannel", p.get("payChannel"),
				"resultMsg", p.get("resultMsg"), "extendInfo", p.get("extendInfo"), "time", time));
		if (result == 0 && o.status != 2) {
			o.status = 2;
			o.logisticsNo = String.valueOf(1000000000L + (random.nextInt(900000000)));
			o.events.add(0, Json.obj("context", "订单已付款，等待发货",
					"time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time))));
		} else if (result == -1 && o.status != 2) {
			o.status = 3;
		}
		return Json.obj("status", o.status);
	}

	synchronized Object logistics(Map<String, String> p) throws ApiError {
		checkType(p);
		Order o = orders.get(req(p, "orderId"));
		if (o == null) {
			throw err(404, E_NO_ORDER, "订单不存在");
		}
		if (o.status != 2) {
			throw err(404, E_NOT_SHIPPED, "订单尚未付款，暂无物流信息");
		}
		return Json.obj("com", System.getProperty("appserver.carrier", "ems"), "nu", o.logisticsNo,
				"state", 0, "status", 1, "data", new ArrayList<Object>(o.events));
	}

	/** QQ pay: the order's goods are priced here; url_params carries the pay token for the order. */
	synchronized Object qqBuyItems(Map<String, String> p) throws ApiError {
		User u = userByToken(p);
		req(p, "appid", "openid", "openkey", "pay_token");
		Order o = ownOrder(u, req(p, "orderId"));
		if (o.status == 2) {
			throw err(409, E_PAID, "订单已付款");
		}
		if (num(p, "amount") != o.count || num(p, "productId") != o.productId) {
			throw err(400, E_PARAM, "订单商品或数量不符");
		}
		String openid = p.get("openid");
		if (u.qqOpenid != null && !u.qqOpenid.equals(openid)) {
			throw err(403, E_QQ, "QQ账号不符");
		}
		u.qqOpenid = openid;
		o.payToken = newId(12);
		int cents = (int) Math.round(o.price * o.count * 100);
		String urlParams = "/v1/r/" + p.get("appid") + "/mobile_goods_info?token_id=" + o.payToken
				+ "&amt=" + cents + "&billno=" + o.id;
		return Json.obj("api", Json.write(Json.obj("ret", 0, "url_params", urlParams)));
	}

	// ---------------------------------------------------------------- pages' data

	synchronized List<String> confirmedDevices() {
		List<String> l = new ArrayList<String>(devices.keySet());
		Collections.sort(l);
		return l;
	}

	private static Map<String, String> copy(Map<String, String> p) {
		return new LinkedHashMap<String, String>(p);
	}

	static String urlEncode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
