/*
 * Stand-in for the app's backend (the API host of BradaLorClient and ApiDownloadClient, and the wiki
 * host of WikiClient), which can't be had. It does the backend's work from the data it is given and
 * holds nothing canned: every answer comes from the data file or from what the app sent before.
 *
 * Data file (JSON; "{{server}}" anywhere in it becomes url(), for image links):
 *   {"api":   {"trips/featured.json": [{"id": 5, "name": "Rome"}], "trips/5.json": {"id": 5, ...}, ...},
 *    "wiki":  {"destinations/3.json": {...}, "search/3.json": [...], ...},
 *    "users": [{"id": 1, "email": "a@b.c", "password": "pw", "token": "t1", "name": "Ann"}],
 *    "files": {"photos/1.jpg": "1.jpg", "photos/2.png": "base64:iVBORw0..."}}
 * "api" answers the paths under /api/, "wiki" those under /wiki/: a key is the path after the prefix.
 * The translation service answers from "wiki": {"translate.json": {"en": {"早上好": "Good morning"}}},
 * the target language, then the text; a text with no translation there gets 404.
 * "users" are the accounts that sign in; "files" maps a served path to a file next to the data file
 * or to base64 bytes. A path ending in an image extension not in "files" is looked up as a file next
 * to the data file.
 *
 * It speaks HTTP/1.1 over a plain ServerSocket because com.sun.net.httpserver sends "Etag", and the
 * clients look for a header starting with "ETag".
 */
package com.bradalor.android.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
	/** A request as the app sent it. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> query;
		public final Map<String, String> form;
		public final Map<String, String> headers;

		Request(String method, String path, Map<String, String> query, Map<String, String> form,
				Map<String, String> headers) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.form = form;
			this.headers = headers;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + query + " " + form;
		}
	}

	private static class Answer {
		final int status;
		final String type;
		final byte[] body;
		/** The status line's reason: an error's message, as a server's refusal reads. */
		String reason;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Query params that page, sort or place a list rather than name a field of its items. */
	private static final List<String> NOT_FIELDS = Arrays.asList("q", "page", "per_page", "lat", "lng", "order");
	/** Paths of the API host that answer only a signed-in user, whatever the method. */
	private static final List<String> SIGNED_IN = Arrays.asList("notifications", "private_messages", "favorites",
			"apn_settings", "authorizations", "users/avatar_upload_token");
	/** Paths of the API host that a signed-in user only may write to. */
	private static final List<String> SIGNED_IN_WRITE = Arrays.asList("trips", "trip_comments", "trip_likes",
			"friends", "users/", "tips_feedbacks");

	private final String dataJson;
	private final File dir;
	private final List<Request> requests = new CopyOnWriteArrayList<>();
	private JsonObject api, wiki, files;
	private JsonArray users;
	private long lastId;
	private ServerSocket socket;
	private ExecutorService pool;

	public ApiServer(String dataJson) {
		this(dataJson, null);
	}

	/** Reads the data file; the files it names lie next to it. */
	public ApiServer(File dataFile) throws IOException {
		this(Files.readString(dataFile.toPath()), dataFile.getAbsoluteFile().getParentFile());
	}

	private ApiServer(String dataJson, File dir) {
		this.dataJson = dataJson;
		this.dir = dir;
	}

	public int start() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		load(dataJson);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ApiServer");
			t.setDaemon(true);
			return t;
		});
		pool.execute(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return socket.getLocalPort();
	}

	/** Replaces all that the server holds with the given data and forgets the requests received. */
	public synchronized void load(String dataJson) {
		String json = dataJson == null || dataJson.trim().isEmpty() ? "{}" : dataJson;
		JsonObject data = JsonParser.parseString(json.replace("{{server}}", url())).getAsJsonObject();
		api = section(data, "api");
		wiki = section(data, "wiki");
		files = section(data, "files");
		users = data.has("users") ? data.getAsJsonArray("users") : new JsonArray();
		lastId = 0;
		noteIds(data);
		requests.clear();
	}

	public String url() {
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	/** The requests received so far, oldest first. */
	public List<Request> requests() {
		return new ArrayList<>(requests);
	}

	private static JsonObject section(JsonObject data, String name) {
		return data.has(name) ? data.getAsJsonObject(name) : new JsonObject();
	}

	// ---- HTTP ----

	private void serve(Socket s) {
		try (Socket c = s) {
			InputStream in = c.getInputStream();
			String line = readLine(in);
			if (line == null || line.isEmpty()) {
				return;
			}
			String[] parts = line.split(" ");
			Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
			}
			// Only Content-Length sizes the body, so a chunked request body is taken as empty,
			// though HTTP/1.1 servers must accept chunked bodies.
			byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
			String target = parts[1];
			int mark = target.indexOf('?');
			String type = headers.getOrDefault("Content-Type", "");
			// The path goes through URLDecoder, so a "+" in it becomes a space, though in a URL
			// path "+" stands for itself.
			Request request = new Request(parts[0], decode(mark < 0 ? target : target.substring(0, mark)),
					parseForm(mark < 0 ? "" : target.substring(mark + 1)),
					type.startsWith("multipart/") ? parseMultipart(body, type)
							: parseForm(new String(body, StandardCharsets.UTF_8)),
					Collections.unmodifiableMap(headers));
			requests.add(request);
			Answer answer;
			synchronized (this) {
				answer = answer(request);
			}
			write(c.getOutputStream(), request, answer);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
	}

	private void write(OutputStream out, Request request, Answer answer) throws IOException {
		int status = answer.status;
		byte[] body = answer.body;
		String etag = null;
		if (request.method.equals("GET") && status == 200) {
			etag = etag(body);
			// Only a single tag is compared, so a list of tags or "*" in If-None-Match never gives
			// 304, where HTTP/1.1 would.
			if (etag.equals(request.headers.getOrDefault("If-None-Match", "").replaceAll("^\\s*(W/)?\"?|\"?\\s*$", ""))) {
				status = 304;
				body = new byte[0];
			}
		}
		StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status)
				.append(status == 304 ? " Not Modified" : status < 400 ? " OK" : " " + (answer.reason != null ? answer.reason : "Error")).append("\r\n");
		if (etag != null) {
			head.append("ETag: \"").append(etag).append("\"\r\n");
		}
		if (body.length > 0) {
			head.append("Content-Type: ").append(answer.type).append("\r\n");
		}
		head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private static String etag(byte[] body) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(body);
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				hex.append(String.format("%02x", hash[i]));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return form;
	}

	/** A file part keeps its file name as the value; the bytes are not kept. */
	private static Map<String, String> parseMultipart(byte[] body, String type) {
		Map<String, String> form = new LinkedHashMap<>();
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0 || !part.contains("name=\"")) {
				continue;
			}
			String head = part.substring(0, split);
			String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			String value = head.contains("filename=\"") ? head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")
					: new String(part.substring(split + 4).replaceAll("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1),
							StandardCharsets.UTF_8);
			form.put(name, value);
		}
		return form;
	}

	private static Answer json(int status, JsonElement element) {
		return new Answer(status, "application/json; charset=utf-8", GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
	}

	private static Answer error(int status, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("error", message);
		Answer answer = json(status, error);
		answer.reason = message;
		return answer;
	}

	// ---- the backend's work ----

	private Answer answer(Request r) throws IOException {
		String path = r.path;
		if (path.contains("translate")) {
			return translate(r);
		}
		String key = path.replaceFirst("^/[^/]*/", "");
		// a variant that the image host serves ("a.jpg-600x400", "a.jpg-250h", "a.jpg-o", "a.jpg-display")
		// is the image itself, unless the data holds the variant
		String file = path.substring(1);
		if (!files.has(file)) {
			file = file.replaceFirst("(?i)(\\.(jpe?g|png|gif|webp))-[^/]+$", "$1");
		}
		if (r.method.equals("GET") && (files.has(file) || file.matches("(?i).*\\.(jpe?g|png|gif|webp)$"))) {
			return binary(file);
		}
		JsonObject section = path.startsWith("/api/") ? api : path.startsWith("/wiki/") ? wiki : null;
		if (section == null) {
			return error(404, "Not found: " + path);
		}
		JsonObject user = null;
		String authorization = r.headers.get("Authorization");
		boolean signingIn = r.method.equals("POST") && (key.equals("tokens.json") || key.equals("users.json"));
		if (authorization != null && !signingIn) {
			user = userByAuthorization(authorization);
			if (user == null) {
				return error(401, "Invalid token");
			}
		}
		if (section == api && user == null && needsUser(r.method, key)) {
			return error(401, "Sign in first");
		}
		if (section == api && key.equals("tokens.json")) {
			return r.method.equals("POST") ? signIn(r.form) : json(200, withoutPassword(user));
		}
		if (section == api && key.equals("users.json") && r.method.equals("POST")) {
			return register(r.form);
		}
		switch (r.method) {
		case "GET":
			return get(section, key, r.query, user);
		case "POST":
			return post(section, key, r.form, user);
		case "PUT":
			return put(section, key, r.form);
		case "DELETE":
			return delete(section, key);
		default:
			return error(405, r.method);
		}
	}

	private static boolean needsUser(String method, String key) {
		if ((method.equals("GET") && key.equals("tokens.json")) || (method.equals("GET") && key.equals("trips.json"))) {
			return true;
		}
		for (String prefix : SIGNED_IN) {
			if (key.startsWith(prefix)) {
				return true;
			}
		}
		if (!method.equals("GET")) {
			for (String prefix : SIGNED_IN_WRITE) {
				if (key.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}

	/** "Basic base64(token)", as the app sends it; "token:x" (setBasicAuth) counts as the token too. */
	private JsonObject userByAuthorization(String authorization) {
		String token;
		try {
			token = new String(Base64.getDecoder().decode(authorization.replaceFirst("(?i)^Basic\\s+", "").trim()),
					StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		for (String candidate : new String[] { token, token.replaceFirst(":[^:]*$", "") }) {
			JsonObject user = account("token", candidate);
			if (user != null) {
				return user;
			}
		}
		return null;
	}

	private JsonObject account(String field, String value) {
		for (JsonElement element : users) {
			JsonObject user = element.getAsJsonObject();
			if (user.has(field) && !user.get(field).isJsonNull() && user.get(field).getAsString().equalsIgnoreCase(value)) {
				return user;
			}
		}
		return null;
	}

	/** An account as others see it: no password, no token. */
	private static JsonObject profile(JsonObject user) {
		if (user == null) {
			return null;
		}
		JsonObject copy = withoutPassword(user);
		copy.remove("token");
		return copy;
	}

	private static JsonObject withoutPassword(JsonObject user) {
		JsonObject copy = user.deepCopy();
		copy.remove("password");
		return copy;
	}

	/** email and password, or a sign-in through another service (provider_name and provider_uid). */
	private Answer signIn(Map<String, String> form) {
		if (form.containsKey("provider_uid")) {
			for (JsonElement element : users) {
				JsonObject user = element.getAsJsonObject();
				if (form.get("provider_uid").equals(string(user, "provider_uid"))
						&& String.valueOf(form.get("provider_name")).equals(string(user, "provider_name"))) {
					return json(200, withoutPassword(user));
				}
			}
			return json(200, withoutPassword(newAccount(form)));
		}
		JsonObject user = account("email", form.getOrDefault("email", ""));
		if (user == null || !form.getOrDefault("password", "").equals(string(user, "password"))) {
			return error(401, "Invalid email or password");
		}
		return json(200, withoutPassword(user));
	}

	private Answer register(Map<String, String> form) {
		if (account("email", form.getOrDefault("email", "")) != null) {
			return error(422, "Email has already been taken");
		}
		return json(201, withoutPassword(newAccount(form)));
	}

	private JsonObject newAccount(Map<String, String> form) {
		JsonObject user = item(form);
		user.addProperty("id", newId());
		user.addProperty("token", UUID.randomUUID().toString());
		users.add(user);
		return user;
	}

	private static String string(JsonObject object, String field) {
		JsonElement value = object.get(field);
		return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	/**
	 * What the section holds for the key, or the item with the key's id (its last segment, or an
	 * earlier one followed by an action such as "publish") held in collection.json or in a list
	 * under collection/ whose name has no digits (trips/5.json is found in trips/featured.json).
	 */
	private static JsonElement lookup(JsonObject section, String key, boolean remove) {
		JsonElement found = remove ? section.remove(key) : section.get(key);
		String[] segments = key.replaceFirst("\\.json$", "").split("/");
		for (int i = segments.length - 1; i > 0 && (found == null || remove); i--) {
			String prefix = String.join("/", Arrays.copyOf(segments, i));
			for (Map.Entry<String, JsonElement> entry : section.entrySet()) {
				String name = entry.getKey();
				if (!entry.getValue().isJsonArray()
						|| !(name.equals(prefix + ".json") || name.startsWith(prefix + "/") && !name.matches(".*\\d.*"))) {
					continue;
				}
				for (JsonElement item : new ArrayList<>(entry.getValue().getAsJsonArray().asList())) {
					if (item.isJsonObject() && segments[i].equals(string(item.getAsJsonObject(), "id"))) {
						found = item;
						if (remove) {
							entry.getValue().getAsJsonArray().remove(item);
						}
					}
				}
			}
			if (found != null) {
				break;
			}
		}
		return found;
	}

	private Answer get(JsonObject section, String key, Map<String, String> query, JsonObject user) {
		JsonElement found = lookup(section, key, false);
		if (found == null && section == api && key.matches("users/\\d+\\.json")) {
			found = profile(account("id", key.replaceAll("\\D", "")));
		}
		if (found == null && section == api && key.equals("notifications/check.json")) {
			found = unreadCounts(user);
		}
		if (found == null) {
			return error(404, "Not found: " + key);
		}
		return json(200, found.isJsonArray() ? filter(found.getAsJsonArray(), query) : found);
	}

	/** q: a case-insensitive part of any string field; a param naming a field of the items: equal to it. */
	private static JsonArray filter(JsonArray items, Map<String, String> query) {
		List<JsonElement> kept = new ArrayList<>();
		for (JsonElement item : items) {
			if (!item.isJsonObject() || matches(item.getAsJsonObject(), items, query)) {
				kept.add(item);
			}
		}
		if (query.containsKey("page") || query.containsKey("per_page")) {
			int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
			int from = Math.min(kept.size(), (Math.max(1, Integer.parseInt(query.getOrDefault("page", "1"))) - 1) * perPage);
			kept = kept.subList(from, Math.min(kept.size(), from + perPage));
		}
		JsonArray answer = new JsonArray();
		kept.forEach(answer::add);
		return answer;
	}

	private static boolean matches(JsonObject item, JsonArray items, Map<String, String> query) {
		String q = query.get("q");
		if (q != null && !q.isEmpty()) {
			boolean found = false;
			for (Map.Entry<String, JsonElement> field : item.entrySet()) {
				JsonElement value = field.getValue();
				found |= value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
						&& value.getAsString().toLowerCase().contains(q.toLowerCase());
			}
			if (!found) {
				return false;
			}
		}
		for (Map.Entry<String, String> param : query.entrySet()) {
			if (!NOT_FIELDS.contains(param.getKey()) && isField(items, param.getKey())
					&& !param.getValue().equals(string(item, param.getKey()))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isField(JsonArray items, String name) {
		for (JsonElement item : items) {
			if (item.isJsonObject() && item.getAsJsonObject().has(name)) {
				return true;
			}
		}
		return false;
	}

	/** The form as an item: "user[name]" (a nested form field) sets "name". */
	private static JsonObject item(Map<String, String> form) {
		JsonObject item = new JsonObject();
		form.forEach((name, value) -> item.addProperty(name.replaceFirst("^[^\\[]*\\[([^\\]]*)\\]$", "$1"), value));
		return item;
	}

	/** A new id, above every id in the data and every id given before. */
	private long newId() {
		return ++lastId;
	}

	private void noteIds(JsonElement element) {
		if (element.isJsonArray()) {
			element.getAsJsonArray().forEach(this::noteIds);
		} else if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> field : element.getAsJsonObject().entrySet()) {
				if (field.getKey().equals("id") && field.getValue().isJsonPrimitive() && field.getValue().getAsString().matches("\\d{1,18}")) {
					lastId = Math.max(lastId, field.getValue().getAsLong());
				}
				noteIds(field.getValue());
			}
		}
	}

	private Answer post(JsonObject section, String key, Map<String, String> form, JsonObject user) {
		if (section == api && key.equals("private_messages.json")) {
			return sendMessage(form, user);
		}
		JsonElement held = section.get(key);
		if (key.equals("destinations/check.json")) {
			// the held comparison items of the destinations named in "{1,2}"
			List<String> ids = Arrays.asList(form.getOrDefault("destination_offlines", "").replaceAll("[{}\\s]", "").split(","));
			JsonArray answer = new JsonArray();
			for (JsonElement item : held == null ? new JsonArray() : held.getAsJsonArray()) {
				if (ids.contains(string(item.getAsJsonObject(), "id"))) {
					answer.add(item);
				}
			}
			return json(200, answer);
		}
		if (section == api && (key.equals("trip_likes.json") || key.equals("favorites.json"))) {
			return toggle(key, form, user);
		}
		if (held != null && held.isJsonObject()) {
			for (Map.Entry<String, JsonElement> field : item(form).entrySet()) {
				held.getAsJsonObject().add(field.getKey(), field.getValue());
			}
			return json(200, held);
		}
		if (held == null) {
			held = new JsonArray();
			section.add(key, held);
		}
		JsonObject item = item(form);
		item.addProperty("id", newId());
		if (!item.has("created_at")) {
			item.addProperty("created_at", System.currentTimeMillis() / 1000);
		}
		if (user != null && !item.has("user")) {
			item.add("user_id", user.get("id"));
			item.add("user", profile(user));
		}
		held.getAsJsonArray().add(item);
		return json(201, item);
	}

	/** The list the API section holds under the key, made empty when it holds none. */
	private JsonArray heldList(String key) {
		if (!api.has(key) || !api.get(key).isJsonArray()) {
			api.add(key, new JsonArray());
		}
		return api.getAsJsonArray(key);
	}

	/** Counts of the held notifications and of the messages to the user in their threads that are not "read". */
	private JsonObject unreadCounts(JsonObject user) {
		int notifications = 0;
		int messages = 0;
		for (Map.Entry<String, JsonElement> entry : api.entrySet()) {
			if (!entry.getValue().isJsonArray()) {
				continue;
			}
			for (JsonElement item : entry.getValue().getAsJsonArray()) {
				if (!item.isJsonObject() || "true".equals(string(item.getAsJsonObject(), "read"))) {
					continue;
				}
				JsonElement receiver = item.getAsJsonObject().get("receiver");
				if (entry.getKey().equals("notifications.json")) {
					notifications++;
				} else if (entry.getKey().startsWith("private_messages/") && receiver != null && receiver.isJsonObject()
						&& string(user, "id").equals(string(receiver.getAsJsonObject(), "id"))) {
					messages++;
				}
			}
		}
		JsonObject counts = new JsonObject();
		counts.addProperty("notifications_unread_count", notifications);
		counts.addProperty("pm_unread_count", messages);
		return counts;
	}

	/**
	 * A private message from the user to receiver_id: first (newest first) in its thread
	 * private_messages/{a}-{b}.json (the one of the two ids that is held, else the sender's id first),
	 * and in place of that thread's row in private_messages.json.
	 */
	private Answer sendMessage(Map<String, String> form, JsonObject user) {
		String me = string(user, "id");
		String other = form.getOrDefault("receiver_id", "");
		String threadId = api.has("private_messages/" + other + "-" + me + ".json") ? other + "-" + me : me + "-" + other;
		JsonObject receiver = profile(account("id", other));
		if (receiver == null) {
			receiver = new JsonObject();
			receiver.addProperty("id", other);
		}
		JsonObject message = new JsonObject();
		message.addProperty("thread_id", threadId);
		message.add("sender", profile(user));
		message.add("receiver", receiver);
		message.addProperty("text", form.get("text"));
		message.addProperty("created_at", System.currentTimeMillis() / 1000);
		heldList("private_messages/" + threadId + ".json").asList().add(0, message);
		JsonArray inbox = heldList("private_messages.json");
		for (JsonElement row : new ArrayList<>(inbox.asList())) {
			if (row.isJsonObject() && threadId.equals(string(row.getAsJsonObject(), "thread_id"))) {
				inbox.remove(row);
			}
		}
		inbox.asList().add(0, message);
		return json(201, message);
	}

	/**
	 * A like ("like" true or false) or a favourite (each post flips it) of the signed-in user, kept
	 * as a record under the key; the answer tells the item's state and, for likes, its count.
	 */
	private Answer toggle(String key, Map<String, String> form, JsonObject user) {
		String kind = key.equals("trip_likes.json") ? "likeable" : "favorable";
		String id = form.get(kind + "_id");
		String type = form.get(kind + "_type");
		JsonArray records = api.has(key) ? api.getAsJsonArray(key) : new JsonArray();
		api.add(key, records);
		JsonObject mine = null;
		int count = 0;
		for (JsonElement element : records) {
			JsonObject record = element.getAsJsonObject();
			if (id.equals(string(record, kind + "_id")) && type.equalsIgnoreCase(string(record, kind + "_type"))) {
				count++;
				if (string(user, "id").equals(string(record, "user_id"))) {
					mine = record;
				}
			}
		}
		boolean on = kind.equals("likeable") ? Boolean.parseBoolean(form.get("like")) : mine == null;
		if (on && mine == null) {
			JsonObject record = item(form);
			record.addProperty("id", newId());
			record.add("user_id", user.get("id"));
			records.add(record);
			count++;
		} else if (!on && mine != null) {
			records.remove(mine);
			count--;
		}
		JsonObject answer = new JsonObject();
		if (kind.equals("likeable")) {
			answer.addProperty("likes_count", count);
			answer.addProperty("current_user_like", on);
		} else {
			answer.addProperty("result", on);
		}
		return json(200, answer);
	}

	private Answer put(JsonObject section, String key, Map<String, String> form) {
		if (section == api && key.equals("trips/merge.json") && form.containsKey("trip")) {
			// the trip the app sent, kept as trips/{id}.json, under a new id unless it has one of the server's
			JsonObject trip = JsonParser.parseString(form.get("trip")).getAsJsonObject();
			String id = string(trip, "id");
			if (id == null || lookup(section, "trips/" + id + ".json", false) == null) {
				trip.addProperty("id", newId());
			}
			section.add("trips/" + string(trip, "id") + ".json", trip);
			return json(200, trip);
		}
		JsonElement found = lookup(section, key, false);
		if (found == null) {
			// not held: the key now holds the form, over the account's profile for users/{id}.json
			found = section == api && key.matches("users/\\d+\\.json") ? profile(account("id", key.replaceAll("\\D", ""))) : null;
			if (found == null) {
				found = new JsonObject();
				String id = key.replaceFirst("\\.json$", "").replaceFirst(".*/", "");
				if (id.matches("\\d+")) {
					found.getAsJsonObject().addProperty("id", Long.parseLong(id));
				}
			}
			section.add(key, found);
		}
		JsonObject changes = item(form);
		changes.remove("password_confirmation");
		if (section == api && key.matches("users/\\d+\\.json")) {
			JsonObject account = account("id", key.replaceAll("\\D", ""));
			if (account != null) {
				changes.entrySet().forEach(field -> account.add(field.getKey(), field.getValue()));
			}
			changes.remove("password");
		}
		for (Map.Entry<String, JsonElement> field : changes.entrySet()) {
			found.getAsJsonObject().add(field.getKey(), field.getValue());
		}
		return json(200, found);
	}

	private Answer delete(JsonObject section, String key) {
		JsonElement removed = lookup(section, key, true);
		return removed == null ? error(404, "Not found: " + key) : json(200, removed);
	}

	/** Bytes from "files" (a file next to the data file, or "base64:..."), else a file of that path next to it. */
	private Answer binary(String name) throws IOException {
		String source = files.has(name) ? files.get(name).getAsString() : name;
		String type = "image/" + name.replaceFirst(".*\\.", "").toLowerCase().replace("jpg", "jpeg");
		if (source.startsWith("base64:")) {
			return new Answer(200, type, Base64.getDecoder().decode(source.substring(7)));
		}
		File file = dir == null ? null : new File(dir, source);
		if (file == null || !file.isFile()) {
			return error(404, "No file: " + name);
		}
		return new Answer(200, type, Files.readAllBytes(file.toPath()));
	}

	/**
	 * The translation service: the data's translation of "q" into "to", in the shape the app parses
	 * (Baidu's: from, to, trans_result [{src, dst}]).
	 */
	private Answer translate(Request r) {
		Map<String, String> params = new LinkedHashMap<>(r.query);
		params.putAll(r.form);
		String text = params.getOrDefault("q", params.getOrDefault("src", params.getOrDefault("text", "")));
		JsonElement translations = wiki.has("translate.json") ? wiki.getAsJsonObject("translate.json").get(params.get("to")) : null;
		JsonElement translation = translations != null ? translations.getAsJsonObject().get(text) : null;
		if (translation == null) {
			return error(404, "No translation into " + params.get("to") + ": " + text);
		}
		JsonObject pair = new JsonObject();
		pair.addProperty("src", text);
		pair.add("dst", translation);
		JsonArray results = new JsonArray();
		results.add(pair);
		JsonObject answer = new JsonObject();
		answer.addProperty("from", params.get("from"));
		answer.addProperty("to", params.get("to"));
		answer.add("trans_result", results);
		return json(200, answer);
	}
}
