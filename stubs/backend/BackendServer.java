/*
 * Stand-in backend (stub): replaces the two hosts the app calls and that can't be had here, the
 * token host (AppConfigData.REMOTE_URL + "/EAI/oauth/token") and the vehicle backend
 * (AppConfigData.getSDN_REMOTE_URL() + "/api/..."). It is a plain in-memory server on 127.0.0.1
 * built on the JDK's com.sun.net.httpserver: accounts, sessions, vehicles and their simulated
 * state, remote commands, authorizations and messages live in memory; reference data (security
 * questions, vehicle catalogue, owner manuals, maintenance, message texts) is read from
 * backend/data/ on the class path. It also answers the map services that MapServices stands in
 * for, when the phone's HTTP proxy for the map hosts points here. It is not the real service.
 *
 * Run: java -cp <classes>:<gson.jar> backend.BackendServer [port]   (prints its address)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer {

	private static final DateTimeFormatter STATUS_DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter MESSAGE_DATE = DateTimeFormatter.ofPattern("MM/d/yyyy HH:mm:ss").withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter PROFILE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
	/** Authorization steps the vehicle goes through; each status report moves a pending one on. */
	private static final Map<String, String> NEXT_AUTH = new HashMap<String, String>();
	static {
		NEXT_AUTH.put("INITAUTHSTARTED", "INITAUTHCOMPLETE");
		NEXT_AUTH.put("INITAUTHCOMPLETE", "FINALAUTHSTARTED");
		NEXT_AUTH.put("FINALAUTHSTARTED", "AUTHORIZED");
		NEXT_AUTH.put("INITTAKEOVERAUTHSTARTED", "INITTAKEOVERAUTHCOMPLETE");
		NEXT_AUTH.put("INITTAKEOVERAUTHCOMPLETE", "FINALTAKEOVERAUTHSTARTED");
		NEXT_AUTH.put("FINALTAKEOVERAUTHSTARTED", "AUTHORIZED");
	}
	private static final long REQUEST_INTERVAL_MS = 30 * 1000L;
	private static final int REQUESTS_PER_DAY = 5;

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private HttpServer server;

	private final JsonObject questions = data("securityquestions.json");
	private final JsonObject catalogue = data("vehicles.json");
	private final JsonObject maintenance = data("maintenance.json");
	private final JsonObject texts = data("messages.json");
	private final MapServices maps = new MapServices();

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Vehicle> vehicles = new LinkedHashMap<String, Vehicle>();
	/** OAuth access and refresh tokens to the identity they were issued for ("user:id" or "social:plat:id"). */
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final Map<String, String> refreshTokens = new HashMap<String, String>();
	/** SDN auth-token to user id. */
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	/** Device id to the terms version accepted on it. */
	private final Map<String, String> termsAccepted = new HashMap<String, String>();
	private int nextCommandId = 1000;
	private int nextMessageId = 1;

	private static class User {
		String userId, password, firstName, lastName, title, email, phoneNumber, uomDistance, language, termsVersion;
		int sendMarketingEmails;
		Integer questionId;
		String answer, resetCode, socialKey;
		/** False for a login that the token host knows but that has no profile yet (login answers 312). */
		boolean bound = true;
		long lastUpdated = System.currentTimeMillis();
		final Map<String, String> garage = new LinkedHashMap<String, String>(); // vin -> nickname
		final List<Message> messages = new ArrayList<Message>();
		final List<JsonObject> devices = new ArrayList<JsonObject>();
		final Map<String, List<Long>> requests = new HashMap<String, List<Long>>();

		String name() {
			String n = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
			return n.isEmpty() ? userId : n;
		}
	}

	private static class Vehicle {
		String vin;
		JsonObject model;
		int tcuEnabled;
		String primary; // user id of the primary driver
		final Map<String, String> authorization = new HashMap<String, String>(); // user id -> state
		int remoteStartStatus, remoteStartDuration;
		long engineOffAt; // ms, while remote-started
		long lastModified; // ms, whole seconds
		Integer odometer, fuelLevel;
		String oilLife, tirePressure, batteryHealth, latitude, longitude, lockStatus, alarm;
	}

	private static class Command {
		String id, vin, userId, kind, path;
		int polls;
		boolean done;
	}

	private static class Message {
		int id, messageTypeId, actionRequired, isRead;
		String type, subject, body, vin, metadata, actionTaken, actionTakenBy;
		long created, actionDate;
	}

	/** Thrown to answer at once with the given HTTP code and JSON body. */
	private static class Answer extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int http;
		final transient Object body;

		Answer(int http, Object body) {
			super(null, null, false, false);
			this.http = http;
			this.body = body;
		}
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer b = new BackendServer();
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		b.server.createContext("/", b::handle);
		b.server.start();
		return b;
	}

	public static void main(String[] args) throws IOException {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Backend stand-in listening on " + b.url());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	// ---------------------------------------------------------------- test hooks

	/** Creates an account as registration would, without security question; an existing one is kept. */
	public synchronized void addUser(String userName, String password, String firstName, String lastName) {
		if (users.containsKey(userName.toLowerCase())) {
			return;
		}
		User u = new User();
		u.userId = userName.toLowerCase();
		u.password = password;
		u.firstName = firstName;
		u.lastName = lastName;
		u.title = "Mr.";
		u.phoneNumber = u.userId;
		u.email = "";
		u.uomDistance = "KM";
		u.language = "en";
		users.put(u.userId, u);
	}

	/** A login known to the token host with no profile bound to it yet: its first login answers 312. */
	public synchronized void addUnboundLogin(String userName, String password) {
		User u = new User();
		u.userId = userName.toLowerCase();
		u.password = password;
		u.bound = false;
		users.put(u.userId, u);
	}

	/** Puts a catalogued VIN into the user's vehicles; authorization "AUTHORIZED" makes the user its primary driver. */
	public synchronized void addVehicle(String userName, String vin, String authorization) {
		User u = users.get(userName.toLowerCase());
		Vehicle v = vehicle(vin);
		if (u == null || v == null) {
			throw new IllegalArgumentException("unknown user or VIN");
		}
		u.garage.put(vin, null);
		if (authorization != null) {
			v.authorization.put(u.userId, authorization);
			v.primary = u.userId;
		}
	}

	/** A vehicle with a low battery refuses commands and status refreshes with status 584. */
	public synchronized void setLowBattery(String vin, boolean low) {
		vehicles.get(vin).batteryHealth = low ? "STATUS_LOW" : "OK";
	}

	/** The vehicle drives to a new GPS position, which its next live status reports. */
	public synchronized void moveVehicle(String vin, String latitude, String longitude) {
		vehicles.get(vin).latitude = latitude;
		vehicles.get(vin).longitude = longitude;
	}

	/** The distance the vehicle has driven, in km, as it reports it from now on. */
	public synchronized void setOdometer(String vin, int km) {
		vehicles.get(vin).odometer = km;
	}

	/** The last password-reset code sent to the user (it stands in for the text message). */
	public synchronized String resetCode(String userName) {
		User u = users.get(userName.toLowerCase());
		return u == null ? null : u.resetCode;
	}

	// ---------------------------------------------------------------- HTTP

	private synchronized void handle(HttpExchange ex) throws IOException {
		int http = 200;
		Object body;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
			String method = ex.getRequestMethod();
			byte[] in = ex.getRequestBody().readAllBytes();
			if (path.equals("/EAI/oauth/token") && method.equals("POST")) {
				body = token(ex, new String(in, StandardCharsets.UTF_8));
			} else if (path.matches("/manuals/[a-z0-9-]+\\.html") && method.equals("GET")) {
				body = resource("manuals/" + path.substring("/manuals/".length()));
				if (body == null) {
					throw new Answer(404, m("status", 404));
				}
				type = "text/html; charset=utf-8";
			} else if (path.startsWith("/api/")) {
				body = api(ex, method, path.substring(1).split("/"), parse(in));
			} else if (path.equals("/v3/geocode/regeo") && method.equals("POST")) {
				body = maps.regeo(new String(in, StandardCharsets.UTF_8));
			} else if (path.equals("/ws/mapapi/shortaddress/transform") && method.equals("GET")) {
				body = maps.shortAddress(ex.getRequestHeaders().getFirst("Host"), ex.getRequestURI().getRawQuery());
			} else {
				throw new Answer(404, m("status", 404, "message", "no such path"));
			}
		} catch (Answer a) {
			http = a.http;
			body = a.body;
		} catch (RuntimeException e) {
			e.printStackTrace();
			http = 500;
			body = m("status", 500, "message", String.valueOf(e));
		}
		byte[] out = body instanceof byte[] ? (byte[]) body : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(http, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private JsonObject parse(byte[] in) {
		String text = new String(in, StandardCharsets.UTF_8).trim();
		if (text.isEmpty()) {
			return new JsonObject();
		}
		try {
			JsonElement e = JsonParser.parseString(text);
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			throw new Answer(400, m("status", 400, "message", "malformed JSON"));
		}
	}

	private Object api(HttpExchange ex, String method, String[] p, JsonObject b) {
		int n = p.length;
		String a = n > 1 ? p[1] : "";
		if (a.equals("sessions")) {
			if (n == 2 && method.equals("PUT")) return login(b);
			if (n == 4 && p[2].equals("securityquestions") && method.equals("GET")) return m("status", 200, "questions", questionList(null, p[3]));
			if (n == 5 && p[3].equals("securityquestions") && method.equals("GET")) return userQuestion(p[2], p[4]);
		} else if (a.equals("users")) {
			if (n == 2) {
				if (method.equals("GET")) return profile(auth(ex));
				if (method.equals("POST")) return register(b);
				if (method.equals("PUT")) return updateProfile(auth(ex), b);
			} else if (p[2].equals("vehicles")) {
				if (n == 3 && method.equals("GET")) return vehicleList(auth(ex));
				if (n == 3 && method.equals("POST")) return addVehicle(auth(ex), b);
				if (n == 4 && method.equals("PUT")) return renameVehicle(auth(ex), p[3], b);
				if (n == 4 && method.equals("DELETE")) return removeVehicle(auth(ex), p[3]);
			} else if (n == 4 && p[2].equals("anon") && p[3].equals("terms") && method.equals("POST")) {
				return terms(b);
			} else if (n == 3 && p[2].equals("devices") && method.equals("POST")) {
				return registerDevice(auth(ex), b);
			} else if (n == 4 && p[2].equals("usernames") && method.equals("PUT")) {
				boolean free = !users.containsKey(p[3].toLowerCase());
				return m("status", 200, "available", free);
			} else if (n == 3 && p[2].equals("securityquestions") && method.equals("PUT")) {
				checkAnswer(b);
				return m("status", 200);
			} else if (p[2].equals("passwords")) {
				if (n == 3 && method.equals("POST")) return resetWithAnswer(b);
				if (n == 3 && method.equals("PUT")) return changePassword(auth(ex), b);
				if (n == 4 && p[3].equals("token") && method.equals("POST")) return resetWithCode(b);
			} else if (n == 4 && p[3].equals("passwords") && method.equals("GET")) {
				return sendResetCode(p[2]);
			}
		} else if (a.equals("vehicles") && n > 2) {
			if (n == 4 && p[2].equals("deprecated") && p[3].equals("statuses") && method.equals("GET")) return allStatuses(auth(ex));
			if (p[2].equals("manuals") && method.equals("GET")) {
				if (n == 6 && p[3].equals("models")) return manualModels();
				if (n == 7 && p[3].equals("models")) return manuals(ex, model(p[5]), p[6]);
				if (n == 6 && p[4].equals("chn")) return manuals(ex, ownVehicle(auth(ex), p[3]).model, p[5]);
			}
			if (n > 3) {
				User u = auth(ex);
				return vehicleCall(method, p, u, ownVehicle(u, p[2]));
			}
		} else if (a.equals("messagecenters")) {
			User u = auth(ex);
			if (n == 2 && method.equals("GET")) return messageList(u);
			if (n == 3 && method.equals("GET")) return messageDetail(message(u, p[2]));
			if (n == 3 && method.equals("DELETE")) {
				u.messages.remove(message(u, p[2]));
				return m("status", 200);
			}
			if (n == 4 && p[3].equals("approval") && (method.equals("PUT") || method.equals("DELETE"))) {
				return approval(u, message(u, p[2]), method.equals("PUT"));
			}
		}
		throw new Answer(404, m("status", 404, "message", "no such call: " + method + " /" + String.join("/", p)));
	}

	private User auth(HttpExchange ex) {
		String token = ex.getRequestHeaders().getFirst("auth-token");
		User u = token == null ? null : users.get(sessions.get(token));
		if (u == null) {
			throw new Answer(401, m("status", 401, "message", "missing or unknown auth-token"));
		}
		return u;
	}

	// ---------------------------------------------------------------- token host

	private Object token(HttpExchange ex, String form) {
		String basic = ex.getRequestHeaders().getFirst("Authorization");
		if (basic == null || !basic.startsWith("Basic ")) {
			throw new Answer(401, m("error", "invalid_client"));
		}
		Map<String, String> f = form(form);
		f.replaceAll((k, v) -> URLDecoder.decode(v, StandardCharsets.UTF_8)); // read as application/x-www-form-urlencoded
		String grant = String.valueOf(f.get("grant_type"));
		String identity = null;
		if (grant.equals("password")) {
			User u = f.get("username") == null ? null : users.get(f.get("username").toLowerCase());
			if (u != null && f.get("password") != null && f.get("password").equals(u.password)) {
				identity = "user:" + u.userId;
			}
		} else if (grant.equals("urn:ietf:params:oauth:grant-type:jwt-bearer")) {
			identity = socialIdentity(f.get("assertion"));
		} else if (grant.equals("refresh_token")) {
			identity = refreshTokens.get(f.get("refresh_token"));
		} else {
			throw new Answer(400, m("error", "unsupported_grant_type"));
		}
		if (identity == null) {
			throw new Answer(400, m("error", "invalid_grant"));
		}
		String access = UUID.randomUUID().toString();
		String refresh = UUID.randomUUID().toString();
		accessTokens.put(access, identity);
		refreshTokens.put(refresh, identity);
		// The token is reported as lasting 3600 seconds, but in this stub nothing ever expires it
		// or the refresh token, unlike OAuth 2.0, where expires_in gives the access token's
		// lifetime.
		return m("access_token", access, "refresh_token", refresh, "token_type", "bearer", "expires_in", 3600);
	}

	/** Reads the unsigned JWT of a social login; the identity is the platform's open id, else its token. */
	private String socialIdentity(String assertion) {
		try {
			String[] parts = assertion.split("\\.");
			JsonObject c = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(
					parts[1].replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8)).getAsJsonObject();
			String plat = s(c, "plat");
			String id = s(c, "openId") != null ? s(c, "openId") : s(c, "token");
			if (plat == null || id == null || id.isEmpty() || !(plat + ".com").equals(s(c, "iss"))) {
				return null;
			}
			return "social:" + plat + ":" + id;
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- accounts

	private Object login(JsonObject b) {
		String identity = accessTokens.get(s(b, "lighthouseToken"));
		if (identity == null) {
			return m("status", 401, "message", "invalid lighthouse token");
		}
		User u = identity.startsWith("user:") ? users.get(identity.substring(5)) : null;
		for (User x : users.values()) {
			if (identity.equals(x.socialKey)) {
				u = x;
			}
		}
		if (u == null || !u.bound) {
			return m("status", 312, "message", "no profile is bound to this login");
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, u.userId);
		return m("status", 200, "authToken", token, "userId", u.userId, "firstName", u.firstName, "lastName", u.lastName, "email", u.email);
	}

	private Object register(JsonObject b) {
		String lighthouseToken = s(b, "lighthouseToken");
		String social = null;
		User bind = null; // a login without profile (312), whose profile this completes
		if (lighthouseToken != null) {
			social = accessTokens.get(lighthouseToken);
			User login = social != null && social.startsWith("user:") ? users.get(social.substring(5)) : null;
			bind = login != null && !login.bound ? login : null;
			if (bind == null && (social == null || !social.startsWith("social:"))) {
				return m("status", 401, "message", "invalid lighthouse token");
			}
		}
		String userId = bind != null ? bind.userId : first(s(b, "userId"), s(b, "phoneNumber"), s(b, "email"));
		if (userId == null) {
			return m("status", 317, "message", "user id missing");
		}
		userId = userId.toLowerCase();
		if (users.containsKey(userId) && bind == null) {
			return m("status", 409, "message", "user name taken");
		}
		User u = bind != null ? bind : new User();
		u.userId = userId;
		if (bind != null) {
			u.bound = true;
		} else if (social == null) {
			String password = s(b, "password");
			if (password == null || !password.matches("[A-Za-z0-9]{6,10}") || s(b, "firstName") == null || s(b, "lastName") == null) {
				return m("status", 317, "message", "password, first name and last name are required");
			}
			u.password = password;
			JsonArray qs = b.has("securityQuestions") && b.get("securityQuestions").isJsonArray() ? b.getAsJsonArray("securityQuestions") : new JsonArray();
			if (qs.size() > 0) {
				JsonObject q = qs.get(0).getAsJsonObject();
				String id = first(s(q, "securityQuestionId"), s(q, "questionId"), s(q, "id"));
				boolean known = false;
				for (JsonElement e : questions.getAsJsonArray("en")) {
					known |= s(e.getAsJsonObject(), "id").equals(id);
				}
				if (!known || s(q, "answer") == null) {
					return m("status", 317, "message", "unknown security question or no answer");
				}
				u.questionId = Integer.valueOf(id);
				u.answer = s(q, "answer");
			}
		} else {
			u.socialKey = social;
		}
		u.firstName = s(b, "firstName");
		u.lastName = s(b, "lastName");
		u.title = first(s(b, "title"), "Mr.");
		u.email = s(b, "email") == null ? "" : s(b, "email");
		u.phoneNumber = s(b, "phoneNumber") == null ? "" : s(b, "phoneNumber");
		u.sendMarketingEmails = "1".equals(s(b, "sendMarketingEmails")) ? 1 : 0;
		u.uomDistance = first(s(b, "uomDistance"), "KM");
		u.language = first(s(b, "language"), "zh");
		u.termsVersion = s(b, "termsVersion");
		users.put(u.userId, u);
		post(u, "welcome", "General", 1, u, null);
		return m("status", 200);
	}

	private Object profile(User u) {
		return m("status", 200, "profile", m("userId", u.userId, "firstName", u.firstName, "lastName", u.lastName,
				"title", u.title, "email", u.email, "phoneNumber", u.phoneNumber, "sendMarketingEmails", u.sendMarketingEmails,
				"uomDistance", u.uomDistance, "language", u.language, "lastUpdatedDate", PROFILE_DATE.format(Instant.ofEpochMilli(u.lastUpdated))));
	}

	private Object updateProfile(User u, JsonObject b) {
		u.firstName = first(s(b, "firstName"), u.firstName);
		u.lastName = first(s(b, "lastName"), u.lastName);
		u.title = first(s(b, "title"), u.title);
		u.email = first(s(b, "email"), u.email);
		u.phoneNumber = first(s(b, "phoneNumber"), u.phoneNumber);
		u.uomDistance = first(s(b, "uomDistance"), u.uomDistance);
		u.language = first(s(b, "language"), u.language);
		if (s(b, "sendMarketingEmails") != null) {
			u.sendMarketingEmails = "1".equals(s(b, "sendMarketingEmails")) ? 1 : 0;
		}
		u.lastUpdated = System.currentTimeMillis();
		return m("status", 200);
	}

	private Object userQuestion(String userId, String lang) {
		User u = users.get(userId.toLowerCase());
		if (u == null) {
			return m("status", 312, "message", "unknown user");
		}
		return m("status", 200, "questions", questionList(u, lang));
	}

	/** All questions in the language, or with a user only the one that user chose (none if none). */
	private Object questionList(User u, String lang) {
		List<Object> list = new ArrayList<Object>();
		for (JsonElement e : questions.getAsJsonArray(lang(lang))) {
			String id = s(e.getAsJsonObject(), "id");
			if (u == null || id.equals(String.valueOf(u.questionId))) {
				list.add(e);
			}
		}
		return m("$id", "1", "$values", list);
	}

	/** Checks userId, securityQuestionId and answer; answers 312 (unknown user) or 402 (wrong answer) through Answer. */
	private User checkAnswer(JsonObject b) {
		User u = users.get(String.valueOf(s(b, "userId")).toLowerCase());
		if (u == null) {
			throw new Answer(200, m("status", 312, "message", "unknown user"));
		}
		String answer = s(b, "answer");
		if (u.questionId == null || !u.questionId.toString().equals(s(b, "securityQuestionId"))
				|| answer == null || !answer.trim().equalsIgnoreCase(u.answer.trim())) {
			throw new Answer(200, m("status", 402, "message", "wrong answer"));
		}
		return u;
	}

	private Object resetWithAnswer(JsonObject b) {
		User u = checkAnswer(b);
		return setPassword(u, s(b, "password"));
	}

	private Object sendResetCode(String userId) {
		User u = users.get(userId.toLowerCase());
		if (u == null) {
			return m("status", 312, "message", "unknown user");
		}
		u.resetCode = String.format("%06d", random.nextInt(1000000));
		System.out.println("Password reset code for " + u.userId + ": " + u.resetCode);
		return m("status", 200);
	}

	private Object resetWithCode(JsonObject b) {
		User u = users.get(String.valueOf(s(b, "userId")).toLowerCase());
		if (u == null) {
			return m("status", 312, "message", "unknown user");
		}
		if (u.resetCode == null || !u.resetCode.equals(first(s(b, "token"), s(b, "passwordToken"), s(b, "code")))) {
			return m("status", 402, "message", "wrong code");
		}
		u.resetCode = null;
		return setPassword(u, s(b, "password"));
	}

	private Object changePassword(User u, JsonObject b) {
		String old = first(s(b, "oldPassword"), s(b, "currentPassword"));
		if (old == null || !old.equals(u.password)) {
			return m("status", 308, "message", "old password is wrong");
		}
		return setPassword(u, first(s(b, "newPassword"), s(b, "password")));
	}

	private Object setPassword(User u, String password) {
		if (password == null || !password.matches("[A-Za-z0-9]{6,10}")) {
			return m("status", 400, "message", "password must be 6 to 10 letters or digits");
		}
		u.password = password;
		return m("status", 200);
	}

	private Object terms(JsonObject b) {
		String device = s(b, "deviceId");
		String version = s(b, "termsVersion");
		if (device == null || version == null || !"1".equals(s(b, "termsAccepted"))) {
			return m("status", 400, "message", "deviceId, termsVersion and termsAccepted=1 are required");
		}
		termsAccepted.put(device, version);
		return m("status", 200, "message", "terms version " + version + " accepted");
	}

	private Object registerDevice(User u, JsonObject b) {
		if (s(b, "deviceToken") == null) {
			return m("status", 400, "message", "deviceToken is required");
		}
		u.devices.removeIf(d -> String.valueOf(s(d, "deviceUniqueID")).equals(s(b, "deviceUniqueID")));
		b.remove("headerParams");
		b.remove("authToken");
		u.devices.add(b);
		return m("status", 200, "message", "device registered");
	}

	// ---------------------------------------------------------------- vehicles of a user

	private Object vehicleList(User u) {
		List<Object> list = new ArrayList<Object>();
		for (String vin : u.garage.keySet()) {
			list.add(vehicleData(u, vehicles.get(vin)));
		}
		return m("status", 200, "vehicles", m("$values", list));
	}

	private Map<String, Object> vehicleData(User u, Vehicle v) {
		return m("vin", v.vin, "nickName", u.garage.get(v.vin), "modelName", s(v.model, "modelName"), "modelYear", s(v.model, "year"),
				"modelCode", s(v.model, "modelCode"), "vehicleType", s(v.model, "vehicleType"), "tcuEnabled", v.tcuEnabled);
	}

	private Object addVehicle(User u, JsonObject b) {
		String vin = String.valueOf(s(b, "vin")).toUpperCase();
		Vehicle v = vehicle(vin);
		if (v == null) {
			return m("status", 310, "message", "VIN not recognised");
		}
		if (u.garage.containsKey(vin)) {
			return m("status", 402, "message", "vehicle already added");
		}
		u.garage.put(vin, nickName(b));
		u.lastUpdated = System.currentTimeMillis();
		return m("status", 200, "vehicle", vehicleData(u, v));
	}

	private Object renameVehicle(User u, String vin, JsonObject b) {
		ownVehicle(u, vin);
		u.garage.put(vin, nickName(b));
		u.lastUpdated = System.currentTimeMillis();
		return m("status", 200);
	}

	private Object removeVehicle(User u, String vin) {
		if (!u.garage.containsKey(vin)) {
			return m("status", 319, "message", "vehicle is not in this account");
		}
		u.garage.remove(vin);
		Vehicle v = vehicles.get(vin);
		v.authorization.remove(u.userId);
		if (u.userId.equals(v.primary)) {
			v.primary = null;
		}
		u.lastUpdated = System.currentTimeMillis();
		return m("status", 200);
	}

	private static String nickName(JsonObject b) {
		return first(s(b, "nickName"), s(b, "nickname"), s(b, "vehicleName"), s(b, "name"));
	}

	/** The vehicle of that VIN, made from the catalogue the first time it is seen; null if the VIN is not recognised. */
	private Vehicle vehicle(String vin) {
		Vehicle v = vehicles.get(vin);
		if (v != null) {
			return v;
		}
		if (vin == null || !vin.matches("[A-HJ-NPR-Z0-9]{17}") || vin.charAt(1) != 'L') {
			return null;
		}
		for (JsonElement e : catalogue.getAsJsonArray("models")) {
			JsonObject mo = e.getAsJsonObject();
			if (vin.substring(3, 5).equals(s(mo, "vinCode")) && vin.substring(9, 10).equals(s(mo, "yearCode"))) {
				JsonObject d = catalogue.getAsJsonObject("newVehicle");
				v = new Vehicle();
				v.vin = vin;
				v.model = mo;
				v.tcuEnabled = mo.get("tcuEnabled").getAsInt();
				v.odometer = d.get("odometer").getAsInt();
				v.fuelLevel = d.get("fuelLevel").getAsInt();
				v.oilLife = s(d, "oilLife");
				v.tirePressure = s(d, "tirePressure");
				v.batteryHealth = s(d, "batteryHealth");
				v.latitude = s(d, "latitude");
				v.longitude = s(d, "longitude");
				v.lockStatus = s(d, "lockStatus");
				v.alarm = s(d, "alarm");
				touch(v);
				vehicles.put(vin, v);
				return v;
			}
		}
		return null;
	}

	/** The vehicle if it is in the user's vehicles, else status 401. */
	private Vehicle ownVehicle(User u, String vin) {
		Vehicle v = vehicles.get(vin);
		if (v == null || !u.garage.containsKey(vin)) {
			throw new Answer(200, m("status", 401, "message", "unknown vehicle"));
		}
		return v;
	}

	// ---------------------------------------------------------------- vehicle state and commands

	private Object vehicleCall(String method, String[] p, User u, Vehicle v) {
		String what = p[3] + (p.length > 4 ? "/" + p[4] : "");
		int n = p.length;
		if (n == 6 && what.equals("maintenance/milestones") && method.equals("GET")) {
			return milestones(p[5]);
		}
		if (n == 6 && what.equals("maintenance/notes") && method.equals("GET")) {
			return m("status", 200, "note",
					maintenance.getAsJsonObject("notes").get(lang(p[5])).getAsString().replace("%MODEL%", s(v.model, "modelName")));
		}
		if (p[3].equals("drivers") && method.equals("POST")) {
			return driverRequest(u, v, n == 4 ? "authorize" : p[4]);
		}
		if (n == 4 && p[3].equals("status") && method.equals("GET")) {
			if (v.tcuEnabled == 1 && "AUTHORIZED".equals(v.authorization.get(u.userId))) {
				connected(u, v);
			}
			return m("status", 200, "vehiclestatus", status(u, v));
		}
		String kind = null;
		if (n == 4 && p[3].equals("status") && method.equals("PUT")) {
			kind = "refresh";
		} else if (n == 5 && what.equals("engine/start") && !method.equals("GET")) {
			kind = method.equals("PUT") ? "start" : "stop";
		} else if (n == 5 && what.equals("doors/lock") && !method.equals("GET")) {
			kind = method.equals("PUT") ? "lock" : "unlock";
		}
		if (kind != null) {
			connected(u, v);
			Command c = new Command();
			c.id = String.valueOf(nextCommandId++);
			c.vin = v.vin;
			c.userId = u.userId;
			c.kind = kind;
			c.path = kind.equals("refresh") ? "statusrefresh" : what;
			commands.put(c.id, c);
			return m("status", 200, "commandId", c.id);
		}
		if (method.equals("GET") && (n == 5 && p[3].equals("statusrefresh") || n == 6 && (what.equals("engine/start") || what.equals("doors/lock")))) {
			return poll(u, v, commands.get(p[n - 1]), n == 5 ? "statusrefresh" : what);
		}
		throw new Answer(404, m("status", 404, "message", "no such vehicle call"));
	}

	/** Commands and live status need a connected, authorized vehicle whose battery is not low. */
	private void connected(User u, Vehicle v) {
		if (v.tcuEnabled != 1 || !"AUTHORIZED".equals(v.authorization.get(u.userId))) {
			throw new Answer(200, m("status", 401, "message", "vehicle not authorized for this user"));
		}
		if ("STATUS_LOW".equals(v.batteryHealth)) {
			throw new Answer(200, m("status", 584, "message", "vehicle battery low"));
		}
	}

	/** First poll: pending (552). A later poll carries the command out once and answers 200. */
	private Object poll(User u, Vehicle v, Command c, String path) {
		if (c == null || !c.vin.equals(v.vin) || !c.path.equals(path)) {
			return m("status", 404, "message", "unknown command");
		}
		if (!c.userId.equals(u.userId)) {
			return m("status", 401, "message", "command of another user");
		}
		if (++c.polls == 1) {
			return m("status", 552, "message", "command pending");
		}
		if (!c.done) {
			c.done = true;
			settle(v);
			touch(v);
			long minutes = catalogue.getAsJsonObject("newVehicle").get("remoteStartDurationMinutes").getAsLong();
			if (c.kind.equals("start")) {
				if (v.remoteStartStatus > 0) {
					v.engineOffAt += minutes * 60000;
					v.remoteStartDuration += minutes;
				} else {
					v.remoteStartStatus = 1;
					v.remoteStartDuration = (int) minutes;
					v.engineOffAt = v.lastModified + minutes * 60000;
				}
			} else if (c.kind.equals("stop")) {
				v.remoteStartStatus = 0;
				v.remoteStartDuration = 0;
			} else if (!c.kind.equals("refresh")) {
				v.lockStatus = c.kind.equals("lock") ? "LOCKED" : "UNLOCKED";
			}
		}
		return c.kind.equals("refresh") ? m("status", 200, "vehiclestatus", status(u, v)) : m("status", 200);
	}

	/** Sets lastModified to now, always later than the value reported before. */
	private static void touch(Vehicle v) {
		long now = System.currentTimeMillis() / 1000 * 1000;
		v.lastModified = Math.max(now, v.lastModified + 1000);
	}

	/** A remote start ends by itself when its time is up. */
	private static void settle(Vehicle v) {
		if (v.remoteStartStatus > 0 && System.currentTimeMillis() >= v.engineOffAt) {
			v.remoteStartStatus = 0;
			v.remoteStartDuration = 0;
			v.lastModified = Math.max(v.engineOffAt / 1000 * 1000, v.lastModified + 1000);
		}
	}

	/** The vehicle's status as the user may see it; reporting a pending authorization moves it one step on. */
	private Map<String, Object> status(User u, Vehicle v) {
		settle(v);
		String auth = v.authorization.get(u.userId);
		boolean live = v.tcuEnabled == 1 && "AUTHORIZED".equals(auth);
		int minutesLeft = v.remoteStartStatus > 0 ? (int) ((v.engineOffAt - v.lastModified + 59999) / 60000) : 0;
		Map<String, Object> s = m("vin", v.vin, "authorization", auth, "remoteStartStatus", v.remoteStartStatus,
				"remoteStartTime", minutesLeft, "remoteStartDuration", v.remoteStartDuration,
				"lastModifiedDate", STATUS_DATE.format(Instant.ofEpochMilli(v.lastModified)), "gpsState", live ? "SHIFTED" : "NONE");
		if (live) {
			s.putAll(m("odometer", v.odometer, "fuelLevel", v.fuelLevel, "oilLife", v.oilLife, "tirePressure", v.tirePressure,
					"batteryHealth", v.batteryHealth, "latitude", v.latitude, "longitude", v.longitude,
					"lockStatus", v.lockStatus, "alarm", v.alarm));
		}
		if (NEXT_AUTH.containsKey(auth)) {
			v.authorization.put(u.userId, NEXT_AUTH.get(auth));
		}
		return s;
	}

	private Object allStatuses(User u) {
		List<Object> list = new ArrayList<Object>();
		for (String vin : u.garage.keySet()) {
			list.add(status(u, vehicles.get(vin)));
		}
		return m("status", 200, "vehiclestatus", m("$values", list));
	}

	// ---------------------------------------------------------------- drivers

	/** Authorization ("authorize"), access request to the primary driver ("accessrequest") and take-over ("usurp"). */
	private Object driverRequest(User u, Vehicle v, String kind) {
		if (!kind.equals("authorize") && !kind.equals("accessrequest") && !kind.equals("usurp")) {
			throw new Answer(404, m("status", 404, "message", "no such driver call"));
		}
		if (v.tcuEnabled != 1) {
			return m("status", 401, "message", "vehicle is not connected");
		}
		if ("STATUS_LOW".equals(v.batteryHealth)) {
			return m("status", 584, "message", "vehicle battery low");
		}
		String mine = v.authorization.get(u.userId);
		String other = v.primary == null || v.primary.equals(u.userId) ? null : v.authorization.get(v.primary);
		if ("AUTHORIZED".equals(mine) && (!kind.equals("usurp") || u.userId.equals(v.primary))) {
			return m("status", 200, "message", "already authorized");
		}
		if (other != null && NEXT_AUTH.containsKey(other) && !kind.equals("accessrequest")) {
			return m("status", 314, "message", "another user's authorization is in progress");
		}
		if (kind.equals("authorize") && other != null) {
			return m("status", 311, "message", "the vehicle has a primary driver");
		}
		if (kind.equals("accessrequest") && !"AUTHORIZED".equals(other)) {
			return m("status", 400, "message", "the vehicle has no primary driver to ask");
		}
		List<Long> times = u.requests.computeIfAbsent(v.vin + " " + kind, k -> new ArrayList<Long>());
		long now = System.currentTimeMillis();
		times.removeIf(t -> now - t > 24 * 3600 * 1000L);
		if (!times.isEmpty() && now - times.get(times.size() - 1) < REQUEST_INTERVAL_MS) {
			return m("status", 581, "message", "requests too frequent");
		}
		if (times.size() >= REQUESTS_PER_DAY) {
			return m("status", 580, "message", "maximum number of requests reached");
		}
		times.add(now);
		if (kind.equals("accessrequest")) {
			v.authorization.put(u.userId, "PENDING");
			Message msg = post(users.get(v.primary), "accessRequest", "AddAdditionalUser", 2, u, v.vin);
			msg.actionRequired = 1;
			msg.metadata = u.userId;
			return m("status", 200);
		}
		if (kind.equals("usurp")) {
			for (String other2 : new ArrayList<String>(v.authorization.keySet())) {
				if (!other2.equals(u.userId)) {
					v.authorization.remove(other2);
					post(users.get(other2), "takeover", "VehicleTakeover", 3, u, v.vin);
				}
			}
		}
		v.authorization.put(u.userId, kind.equals("usurp") ? "INITTAKEOVERAUTHSTARTED" : "INITAUTHSTARTED");
		v.primary = u.userId;
		return m("status", 200);
	}

	// ---------------------------------------------------------------- messages

	private Message post(User to, String text, String type, int typeId, User from, String vin) {
		JsonObject t = texts.getAsJsonObject(lang(to.language)).getAsJsonObject(text);
		Message msg = new Message();
		msg.id = nextMessageId++;
		msg.type = type;
		msg.messageTypeId = typeId;
		msg.subject = t.get("subject").getAsString();
		msg.body = t.get("body").getAsString().replace("%NAME%", from.name()).replace("%VIN%", String.valueOf(vin));
		msg.vin = vin;
		msg.created = System.currentTimeMillis();
		to.messages.add(0, msg);
		return msg;
	}

	private Message message(User u, String id) {
		for (Message msg : u.messages) {
			if (String.valueOf(msg.id).equals(id)) {
				return msg;
			}
		}
		throw new Answer(200, m("status", 404, "message", "unknown message"));
	}

	private Object messageList(User u) {
		List<Object> list = new ArrayList<Object>();
		for (Message msg : u.messages) {
			list.add(m("messageId", msg.id, "isRead", msg.isRead, "messageSubject", msg.subject, "messageBody", msg.body,
					"createdDate", MESSAGE_DATE.format(Instant.ofEpochMilli(msg.created)), "messageType", msg.type,
					"actionRequired", msg.actionRequired, "relevantVin", msg.vin));
		}
		return m("status", 200, "messages", m("$values", list));
	}

	private Object messageDetail(Message msg) {
		msg.isRead = 1;
		return m("status", 200, "message", m("messageId", msg.id, "messageType", msg.type, "messageTypeId", msg.messageTypeId,
				"messageSubject", msg.subject, "body", msg.body, "createdDate", MESSAGE_DATE.format(Instant.ofEpochMilli(msg.created)),
				"actionRequired", msg.actionRequired, "actionTaken", msg.actionTaken, "actionTakenBy", msg.actionTakenBy,
				"actionDate", msg.actionDate == 0 ? null : MESSAGE_DATE.format(Instant.ofEpochMilli(msg.actionDate)),
				"highlighted", String.valueOf(msg.actionRequired == 1), "priority", msg.actionRequired == 1 ? "HIGH" : "NORMAL",
				"metadata", msg.metadata, "relevantVin", msg.vin));
	}

	/** The primary driver accepts (PUT) or denies (DELETE) an access request; a handled one answers 315. */
	private Object approval(User u, Message msg, boolean accept) {
		if (!msg.type.equals("AddAdditionalUser")) {
			return m("status", 400, "message", "not an access request");
		}
		if (msg.actionRequired != 1) {
			return m("status", 315, "message", "request already handled");
		}
		msg.actionRequired = 0;
		msg.actionTaken = accept ? "ACCEPT" : "DENY";
		msg.actionTakenBy = u.name();
		msg.actionDate = System.currentTimeMillis();
		User requester = users.get(msg.metadata);
		Vehicle v = vehicles.get(msg.vin);
		if (requester != null && "PENDING".equals(v.authorization.get(requester.userId))) {
			if (accept && u.userId.equals(v.primary)) {
				v.authorization.put(requester.userId, "AUTHORIZED");
			} else {
				v.authorization.remove(requester.userId);
			}
			post(requester, accept ? "accessApproved" : "accessDenied", "General", 1, u, v.vin);
		}
		return m("status", 200);
	}

	// ---------------------------------------------------------------- reference data

	private Object manualModels() {
		List<Object> list = new ArrayList<Object>();
		for (JsonElement e : catalogue.getAsJsonArray("models")) {
			JsonObject mo = e.getAsJsonObject();
			list.add(m("make", s(mo, "make"), "modelName", s(mo, "modelName"), "year", s(mo, "year"),
					"vehicleTypeId", mo.get("vehicleTypeId").getAsInt()));
		}
		return m("status", 200, "models", m("$id", 1, "$values", list));
	}

	private JsonObject model(String vehicleTypeId) {
		for (JsonElement e : catalogue.getAsJsonArray("models")) {
			if (s(e.getAsJsonObject(), "vehicleTypeId").equals(vehicleTypeId)) {
				return e.getAsJsonObject();
			}
		}
		throw new Answer(200, m("status", 404, "message", "unknown vehicle type"));
	}

	/** The model's manuals in the language, each with the address of its page on this server. */
	private Object manuals(HttpExchange ex, JsonObject model, String lang) {
		String host = first(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + server.getAddress().getPort());
		List<Object> list = new ArrayList<Object>();
		for (JsonElement e : model.getAsJsonObject("manuals").getAsJsonArray(lang(lang))) {
			JsonObject mo = e.getAsJsonObject();
			list.add(m("manualName", s(mo, "manualName"), "url", "http://" + host + "/manuals/" + s(mo, "page"),
					"secondaryCategory", s(mo, "secondaryCategory")));
		}
		return m("status", 200, "manuals", m("$values", list));
	}

	private Object milestones(String lang) {
		List<Object> list = new ArrayList<Object>();
		for (JsonElement e : maintenance.getAsJsonArray("milestones")) {
			JsonObject mo = e.getAsJsonObject();
			list.add(m("milestoneKm", mo.get("milestoneKm").getAsInt(), "milestoneMile", mo.get("milestoneMile").getAsInt(),
					"servicesRecommended", s(mo, lang(lang))));
		}
		return m("status", 200, "maintenanceMilestones", m("$values", list));
	}

	// ---------------------------------------------------------------- helpers

	/** The pairs of a form or query, split raw and not decoded. */
	static Map<String, String> form(String form) {
		Map<String, String> f = new HashMap<String, String>();
		for (String pair : String.valueOf(form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return f;
	}

	static String lang(String lang) {
		return lang != null && lang.toLowerCase().startsWith("zh") ? "zh" : "en";
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	/** The member as text, or null when it is absent, null or not a plain value. */
	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
	}

	private static String first(String... values) {
		for (String v : values) {
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return null;
	}

	static JsonObject data(String name) {
		byte[] b = resource(name);
		if (b == null) {
			throw new IllegalStateException("missing data file backend/data/" + name);
		}
		return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** A file under backend/data/ from the class path, or from stubs/backend/data/ when run from the project folder. */
	private static byte[] resource(String name) {
		try (InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/data/" + name)) {
			if (in != null) {
				return in.readAllBytes();
			}
			Path file = Paths.get("stubs", "backend", "data", name);
			return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
