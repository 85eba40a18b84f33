// Stand-in for the school's server: the JSON web service (POST /webservice) and the terms page (GET /terms),
// on 127.0.0.1, keeping its state in memory, loaded from seed.json.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Answers the app's JSON requests from one in-memory JSON tree loaded from seed.json. The
 * webservice handler parses the body, counts the action, lets answer fill the reply, and turns a
 * Refused into success false with its message, sent with HTTP status 200. Login, checkNewVersion
 * and resetPassword need no session; the other actions need a token from login that is under an
 * hour old. The public methods setLatestVersion, stored, replace, offline, received and absences
 * read or change that state under the same lock as the request handler.
 */
public class SchoolServer {
	static final long TOKEN_LIFETIME = 3600; // seconds
	static final String[] SELF_KEYS = {"address", "city", "dateOfBirth", "email", "firstname", "gender", "mobile", "telephone", "zipcode"};
	static final String[] PRIVACY_KEYS = {"hideAddress", "hideEmail", "hideTelephone"};

	private final HttpServer http;
	private final JsonObject db;
	private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, long[]> sessions = new HashMap<>(); // token -> {user id, expiry}
	private final Map<String, Integer> received = new HashMap<>(); // action -> requests received
	private int nextId = 1000;
	private long lastStamp;

	static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	public static SchoolServer start(int port) throws IOException {
		return new SchoolServer(port);
	}

	public static void main(String[] args) throws IOException {
		SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
		System.out.println(server.webserviceUrl());
		System.out.println(server.termsUrlFormat());
	}

	private SchoolServer(int port) throws IOException {
		// Nothing is written back to seed.json, so every change lasts only while this process
		// runs.
		db = JsonParser.parseReader(new InputStreamReader(SchoolServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		db.add("feedback", new JsonArray());
		db.add("device_tokens", new JsonArray());
		// Seeded comments and absences carry no date: they are given today, so there is always some.
		for (JsonElement c : db.getAsJsonArray("comments"))
			c.getAsJsonObject().addProperty("timestamp", now());
		for (JsonElement a : db.getAsJsonArray("absences"))
			a.getAsJsonObject().addProperty("start", today());
		for (JsonElement u : db.getAsJsonArray("users"))
			users.put(num(u.getAsJsonObject(), "id"), u.getAsJsonObject());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/webservice", this::webservice);
		http.createContext("/terms", this::terms);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String webserviceUrl() {
		return "http://127.0.0.1:" + port() + "/webservice";
	}

	public String termsUrlFormat() {
		return "http://127.0.0.1:" + port() + "/terms?lang=%s";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void setLatestVersion(int type, int version, boolean force) {
		JsonObject v = find(a("versions"), o -> num(o, "type") == type);
		v.addProperty("version", version);
		v.addProperty("force_to_update", force);
	}

	/** What is stored under that name (e.g. feedback, device_tokens) as JSON text: no action reads these back. */
	public synchronized String stored(String name) {
		return a(name).toString();
	}

	/** Puts the JSON array under that name (e.g. notices, as a school with none); gives what was there. */
	public synchronized String replace(String name, String json) {
		String old = stored(name);
		db.add(name, JsonParser.parseString(json));
		return old;
	}

	/** Takes the web service off the air, as a network that is down (requests get 404), or back on. */
	public synchronized void offline(boolean off) {
		if (off)
			http.removeContext("/webservice");
		else
			http.createContext("/webservice", this::webservice);
	}

	/** How many requests of this action the server has received. */
	public synchronized int received(String action) {
		return received.getOrDefault(action, 0);
	}

	/** The absences stored for a student, each as "type start end note" (end null: one day). */
	public synchronized List<String> absences(int studentId) {
		List<String> list = new ArrayList<>();
		for (JsonElement e : filter(a("absences"), o -> num(o, "student_id") == studentId)) {
			JsonObject o = e.getAsJsonObject();
			list.add(str(o, "type") + " " + str(o, "start") + " " + str(o, "end") + " " + str(o, "note"));
		}
		return list;
	}

	private void terms(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String lang = query != null && query.startsWith("lang=") ? query.substring(5) : "en";
		send(ex, "text/html; charset=UTF-8", "<html><body><h1>Terms of use</h1><p>Language: " + lang
				+ "</p><p>The school keeps your data only to run this service and never shares it.</p></body></html>");
	}

	private synchronized void webservice(HttpExchange ex) throws IOException {
		JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject res = new JsonObject();
		res.addProperty("success", true);
		received.merge(str(req, "action"), 1, Integer::sum);
		try {
			answer(req, res);
		} catch (Refused r) {
			res = new JsonObject();
			res.addProperty("success", false);
			res.addProperty("message", r.getMessage());
		}
		send(ex, "application/json; charset=UTF-8", new Gson().toJson(res));
	}

	private static void send(HttpExchange ex, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private void answer(JsonObject req, JsonObject res) throws IOException {
		String action = str(req, "action");
		switch (action) {
		case "login" -> {
			JsonObject user = find(a("users"), u -> str(req, "username").equals(str(u, "username")));
			if (user == null || !str(user, "password").equals(str(req, "password")))
				throw new Refused("Wrong username or password");
			String token = UUID.randomUUID().toString();
			sessions.put(token, new long[] {num(user, "id"), now() + TOKEN_LIFETIME});
			res.addProperty("token", token);
			res.add("role", user.get("role"));
			res.add("children", list(children(user)));
			res.addProperty("message", "Welcome, " + str(user, "firstname"));
			return;
		}
		case "checkNewVersion" -> {
			JsonObject v = find(a("versions"), o -> num(o, "type") == num(req, "type") && num(o, "version") > num(req, "version"));
			res.add("data", v);
			return;
		}
		case "resetPassword" -> {
			String email = str(req, "email");
			if (email == null || find(a("users"), u -> email.equalsIgnoreCase(str(u, "email"))) == null)
				throw new Refused("No account uses this e-mail address");
			// No mail is sent; the reply only names the address.
			res.addProperty("message", "A link to reset your password has been sent to " + email);
			return;
		}
		}
		String token = str(req, "token");
		long[] session = token == null ? null : sessions.get(token);
		if (session == null || session[1] < now()) {
			sessions.remove(token);
			throw new Refused("session_expired");
		}
		JsonObject me = users.get((int) session[0]);
		int myId = num(me, "id");
		switch (action) {
		case "logout" -> sessions.remove(token);
		case "updatePassword" -> me.add("password", req.get("password"));
		case "getSelfInfo" -> {
			JsonObject data = copy(me, SELF_KEYS);
			data.add("lastname", me.get("lastname"));
			res.add("data", data);
		}
		case "updateSelfInfo" -> {
			for (String key : SELF_KEYS)
				me.add(key, req.get(key));
		}
		case "getPrivacySetting" -> {
			JsonObject data = copy(me, PRIVACY_KEYS);
			data.addProperty("user_id", myId);
			data.add("signature", me.get("signature"));
			res.add("data", data);
		}
		case "updatePrivacySetting" -> {
			for (String key : PRIVACY_KEYS)
				me.add(key, req.get(key));
		}
		case "listClassNames" -> res.add("data", a("classes"));
		case "listChildren" -> res.add("data", children(me));
		case "listMyTeachingClass" -> res.add("data", filter(a("classes"), c -> me.has("classes") && me.getAsJsonArray("classes").contains(c.get("id"))));
		case "latestNews" -> {
			Set<Integer> classes = classesOf(me);
			res.add("homework", list(newest(a("homework"), h -> classes.contains(num(h, "class_id")), 3)));
			res.add("notices", list(newest(a("notices"), n -> true, 3)));
			res.add("inbox", list(newest(a("messages"), m -> num(m, "to") == myId, 3)));
		}
		case "listHomework" -> {
			Set<Integer> classes = req.has("class_id") ? Set.of(num(req, "class_id")) : classesOf(me);
			res.add("data", newest(a("homework"), h -> classes.contains(num(h, "class_id")), Integer.MAX_VALUE));
		}
		case "getHomework" -> res.add("data", found(a("homework"), o -> num(o, "id") == num(req, "id")));
		case "listNotice" -> res.add("data", newest(a("notices"), n -> true, Integer.MAX_VALUE));
		case "getNotice" -> res.add("data", found(a("notices"), o -> num(o, "id") == num(req, "id")));
		case "listInbox" -> {
			long after = req.get("timestamp").getAsLong();
			res.add("data", newest(a("messages"), m -> num(m, "to") == myId && m.get("timestamp").getAsLong() > after, Integer.MAX_VALUE));
		}
		case "getInboxMessage" -> res.add("data", found(a("messages"), m -> num(m, "id") == num(req, "id") && num(m, "to") == myId));
		case "sendMessage" -> deliver(me, req, null);
		case "replyMessage" -> {
			JsonObject orig = found(a("messages"), m -> num(m, "id") == num(req, "msg_id") && num(m, "to") == myId);
			if (orig.get("noReply").getAsBoolean())
				throw new Refused("This message cannot be replied to");
			deliver(me, req, num(orig, "id"));
		}
		case "listPersons" -> res.add("data", persons(num(req, "type"), req.has("class_id") ? num(req, "class_id") : null));
		case "getAvatar" -> {
			int uid = num(req, "uid");
			if (!users.containsKey(uid))
				throw new Refused("Unknown user");
			int[] pixels = new int[64];
			// The avatar is an 8x8 PNG of one colour, taken only from the user id.
			Arrays.fill(pixels, uid * 0x9E3779 & 0xFFFFFF);
			BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, 8, 8, pixels, 0, 8);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			res.addProperty("image", Base64.getEncoder().encodeToString(png.toByteArray()));
		}
		case "getTodayLunch" -> {
			// lunches holds one entry per weekday, Monday first.
			JsonObject lunch = a("lunches").get(LocalDate.now().getDayOfWeek().getValue() - 1).getAsJsonObject().deepCopy();
			lunch.addProperty("date", today());
			res.add("data", lunch);
		}
		case "getWeekplan" -> {
			// A class's plan is a template stamped with the current ISO year and week.
			int classId = req.has("class_id") ? num(req, "class_id") : num(me, "class_id");
			JsonObject plan = find(a("weekplans"), p -> num(p, "class_id") == classId);
			if (plan != null) {
				plan = plan.deepCopy();
				plan.addProperty("year", LocalDate.now().get(IsoFields.WEEK_BASED_YEAR));
				plan.addProperty("week", LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
			}
			res.add("data", plan);
		}
		case "getTodayTeacherComment" -> {
			JsonArray data = filter(a("comments"), c -> num(c, "student_id") == num(req, "student_id")
					&& Instant.ofEpochSecond(c.get("timestamp").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now()));
			// No comment today is a refusal: the app (BehaviourFragment) shows its no-data info on one.
			if (data.isEmpty())
				throw new Refused("No comments today");
			res.add("data", data);
		}
		case "commentStudent" -> {
			JsonObject c = new JsonObject();
			c.add("student_id", req.get("student_id"));
			c.addProperty("editor", name(me));
			c.addProperty("timestamp", stamp());
			c.addProperty("name", name(user(num(req, "student_id"))));
			c.add("comment", req.get("comment"));
			c.add("rate", req.get("rate"));
			a("comments").add(c);
		}
		case "listAttendancy" -> {
			JsonArray data = new JsonArray();
			for (JsonObject s : users.values()) {
				if (num(s, "role") != 1 || num(s, "class_id") != num(req, "class_id"))
					continue;
				JsonObject row = copy(s, "id", "gender");
				row.addProperty("name", name(s));
				JsonObject absence = null;
				for (JsonElement e : a("absences")) {
					JsonObject o = e.getAsJsonObject();
					if (num(o, "student_id") == num(s, "id") && str(o, "start").compareTo(today()) <= 0
							&& (o.has("end") ? str(o, "end") : str(o, "start")).compareTo(today()) >= 0)
						absence = o;
				}
				if (absence != null) {
					row.add("report_id", absence.get("id"));
					row.add("absentType", absence.get("type"));
					row.add("note", absence.get("note"));
				}
				data.add(row);
			}
			res.add("data", data);
		}
		case "reportTruant" -> {
			int id = absence(num(user(num(req, "student_id")), "id"), "truant", today(), null, null);
			res.addProperty("report_id", id);
		}
		case "cancelTruant" -> {
			JsonObject report = found(a("absences"), o -> num(o, "id") == num(req, "report_id") && "truant".equals(str(o, "type")));
			a("absences").remove(report);
		}
		case "reportSick", "reportFree" -> {
			int student = req.has("student_id") ? num(user(num(req, "student_id")), "id") : myId;
			absence(student, action.equals("reportSick") ? "sick" : "holiday", str(req, "start"), str(req, "end"), str(req, "note"));
		}
		case "addFeedback" -> {
			JsonObject f = copy(req, "body");
			f.addProperty("user_id", myId);
			f.addProperty("timestamp", stamp());
			a("feedback").add(f);
		}
		case "submitDeviceToken", "deleteDeviceToken" -> {
			JsonObject d = copy(req, "type", "deviceToken");
			d.addProperty("user_id", myId);
			a("device_tokens").remove(d);
			if (action.equals("submitDeviceToken"))
				a("device_tokens").add(d);
		}
		default -> throw new Refused("Unknown action " + action);
		}
	}

	private void deliver(JsonObject me, JsonObject req, Integer replyTo) {
		List<JsonObject> to = new ArrayList<>();
		for (JsonElement r : req.getAsJsonArray("recipient"))
			to.add(user(Integer.parseInt(r.getAsString())));
		long timestamp = stamp();
		for (JsonObject recipient : to) {
			JsonObject m = copy(req, "subject", "body");
			m.addProperty("id", nextId++);
			m.add("to", recipient.get("id"));
			m.addProperty("timestamp", timestamp);
			m.addProperty("message_id", replyTo);
			m.add("sender_id", me.get("id"));
			m.addProperty("sender", name(me));
			m.addProperty("noReply", false);
			a("messages").add(m);
		}
	}

	private int absence(int student, String type, String start, String end, String note) {
		JsonObject o = new JsonObject();
		o.addProperty("id", nextId++);
		o.addProperty("student_id", student);
		o.addProperty("type", type);
		o.addProperty("start", start);
		if (end != null)
			o.addProperty("end", end);
		o.addProperty("note", note);
		a("absences").add(o);
		return nextId - 1;
	}

	private JsonArray persons(int type, Integer classId) {
		JsonArray data = new JsonArray();
		for (JsonObject u : users.values()) {
			int role = num(u, "role");
			if (type == 1 && role == 4) {
				for (JsonElement c : children(u)) {
					JsonObject child = c.getAsJsonObject();
					if (classId != null && num(child, "class_id") != classId)
						continue;
					JsonObject p = person(u, type);
					p.add("class_id", child.get("class_id"));
					p.add("studentName", child.get("name"));
					p.addProperty("parentName", name(u));
					p.add("relationship", u.get("relationship"));
					data.add(p);
				}
			} else if (type == 2 && role == 1 && (classId == null || num(u, "class_id") == classId)) {
				JsonObject p = person(u, type);
				p.add("class_id", u.get("class_id"));
				data.add(p);
			} else if (type == 3 && role == 2 || type == 5 && role == 16) {
				JsonObject p = person(u, type);
				p.add("title", u.get("title"));
				data.add(p);
			}
		}
		return data;
	}

	private JsonObject person(JsonObject u, int type) {
		JsonObject p = copy(u, "id");
		p.addProperty("type", type);
		p.addProperty("name", name(u));
		return p;
	}

	private JsonArray children(JsonObject parent) {
		JsonArray data = new JsonArray();
		if (parent.has("children")) {
			for (JsonElement id : parent.getAsJsonArray("children")) {
				JsonObject child = users.get(id.getAsInt()), c = new JsonObject();
				c.addProperty("child_id", id.getAsInt());
				c.addProperty("name", name(child));
				c.add("class_id", child.get("class_id"));
				c.add("className", find(a("classes"), k -> num(k, "id") == num(child, "class_id")).get("name"));
				data.add(c);
			}
		}
		return data;
	}

	private Set<Integer> classesOf(JsonObject user) {
		Set<Integer> classes = new HashSet<>();
		if (user.has("class_id"))
			classes.add(num(user, "class_id"));
		if (user.has("classes"))
			for (JsonElement c : user.getAsJsonArray("classes"))
				classes.add(c.getAsInt());
		for (JsonElement c : children(user))
			classes.add(num(c.getAsJsonObject(), "class_id"));
		return classes;
	}

	private JsonObject user(int id) {
		JsonObject u = users.get(id);
		if (u == null)
			throw new Refused("Unknown user " + id);
		return u;
	}

	private JsonArray a(String name) {
		return db.getAsJsonArray(name);
	}

	/** Newest first, at most limit, without bodies (the app fetches a body when it opens the item). */
	private static JsonArray newest(JsonArray items, Predicate<JsonObject> keep, int limit) {
		List<JsonObject> kept = new ArrayList<>();
		for (JsonElement e : filter(items, keep))
			kept.add(e.getAsJsonObject().deepCopy());
		kept.sort(Comparator.comparingLong((JsonObject o) -> o.get("timestamp").getAsLong()).reversed());
		JsonArray data = new JsonArray();
		for (JsonObject o : kept.subList(0, Math.min(limit, kept.size()))) {
			o.remove("body");
			data.add(o);
		}
		return data;
	}

	private static JsonArray filter(JsonArray items, Predicate<JsonObject> keep) {
		JsonArray data = new JsonArray();
		for (JsonElement e : items)
			if (keep.test(e.getAsJsonObject()))
				data.add(e);
		return data;
	}

	private static JsonObject find(JsonArray items, Predicate<JsonObject> match) {
		JsonArray data = filter(items, match);
		return data.isEmpty() ? null : data.get(0).getAsJsonObject();
	}

	private static JsonObject found(JsonArray items, Predicate<JsonObject> match) {
		JsonObject o = find(items, match);
		if (o == null)
			throw new Refused("Not found");
		return o;
	}

	private static JsonObject list(JsonArray data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.add("data", data);
		return o;
	}

	private static JsonObject copy(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String key : keys)
			o.add(key, from.get(key));
		return o;
	}

	private static String name(JsonObject user) {
		return str(user, "firstname") + " " + str(user, "lastname");
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonObject o, String key) {
		return o.get(key).getAsInt();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Timestamps of new items rise strictly, so "newer than" never misses one sent in the same second. */
	private long stamp() {
		lastStamp = Math.max(now(), lastStamp + 1);
		return lastStamp;
	}

	private static String today() {
		return LocalDate.now().toString();
	}
}
