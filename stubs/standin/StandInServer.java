package standin;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers, which can't be had here: the list services (/phone/...), the
 * menu plists (/xmlapps/...), the audio files, the page the web views load and the licence
 * server. One HTTP server on port 80 answers for every host the code names; stubs/hosts points
 * those hosts at this machine (-Djdk.net.hosts.file). Each answer is computed from the request
 * and the small catalogue below. The licence server always refuses.
 */
public final class StandInServer {

	/** "host path" of each request, oldest first. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Hosts that answer 503 to everything, as a server that is down. */
	public static final List<String> down = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;

	// ---- the catalogue ----

	private static final String BIBLE = "新約聖經";
	private static final Object[][] BIBLE_BOOKS = { { "馬太福音", 28 }, { "馬可福音", 16 }, { "約翰福音", 21 } };
	private static final int CHAPTERS_A_DAY = 3;

	private static final Object[][] LIFE_BOOKS = { { "創世記生命讀經", 30 }, { "約翰福音生命讀經", 20 } };
	private static final int MESSAGES_A_DAY = 2;

	/** number, collection, type */
	private static final String[][] HYMNS = { { "1", "大本", "讚美" }, { "2", "大本", "讚美" },
			{ "3", "大本", "讚美" }, { "501", "補充本", "讚美" }, { "502", "補充本", "福音" }, { "503", "補充本", "福音" } };

	private static final String[] WEEK_DAYS = { "週一", "週二", "週三", "週四", "週五", "週六", "主日" };

	/** group, title, books as { name, id } */
	private static final Object[][] GROUPS = {
			{ "gospel", "福音", new String[][] { { "福音的意義", "1101" }, { "得救的確據", "1102" } } },
			{ "newMan", "初信造就", new String[][] { { "新人的生活", "1201" }, { "初信課程", "1202" } } },
			{ "encourage", "關懷", new String[][] { { "彼此關懷", "1301" }, { "探訪與牧養", "1302" } } },
			{ "serve", "事奉", new String[][] { { "事奉的原則", "1401" }, { "同工配搭", "1402" } } },
			{ "edify", "成全", new String[][] { { "真理課程", "1501" }, { "成全訓練", "1502" } } },
			{ "rsg", "青年", new String[][] { { "青年聚會", "1601" } } },
			{ "life", "生命", new String[][] { { "生命的經歷", "1701" }, { "生命的長大", "1702" } } },
			{ "child", "兒童", new String[][] { { "兒童詩歌", "1801" } } },
			{ "practice", "學習", new String[][] { { "禱告的學習", "1901" } } } };
	private static final int ITEMS_A_BOOK = 3;

	private static final String[] QUESTIONS = { "什麼是神的生命？(life)", "如何過召會生活？(church)",
			"生命如何長大？(growth)", "什麼是恩典？(grace)", "如何禱告？(prayer)" };

	/** The morning revival trainings of the menu plist: title and its first Monday. */
	private static final String[][] TRAININGS = { { "2024 冬季訓練", "2024-12-30" }, { "2025 夏季訓練", "2025-07-07" } };
	private static final int TRAINING_WEEKS = 2;
	private static final int TRAINING_DAYS = 6;

	/** Screens of the web menu page, as W01webview maps its links. */
	private static final String[] PAGE_LINKS = { "c0abible", "c0bhymns", "c0clife", "c0dmorn", "c01qanda",
			"c10gospel", "c05begin", "c03service", "c04rsg", "c09child", "c08study", "c06care", "c11learn",
			"c07life", "c98face", "c99about" };

	private StandInServer() {}

	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/", StandInServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String rawPath = ex.getRequestURI().getRawPath();
		requests.add(host + " " + rawPath
				+ (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : ""));
		String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
		String[] p = path.split("/");
		try {
			if (down.contains(host)) {
				reply(ex, 503, "text/plain", "");
			} else if (path.startsWith("/audio/")) {
				audio(ex, path);
			} else if (path.startsWith("/phone/")) {
				String answer = phone(p);
				reply(ex, answer == null ? 404 : 200, "application/json", answer == null ? "" : answer);
			} else if (path.startsWith("/~webadm/eProduct/")) {
				reply(ex, 200, "text/plain", "2##");
			} else if (path.equals("/xmlapps/servercheck.xml")) {
				reply(ex, 200, "text/xml", serverCheck(host));
			} else if (path.equals("/xmlapps/morning/plist/audiomenu_tra2013.plist")
					|| path.equals("/xmlapps/morning/plist/audiomenu_sim2013.plist")) {
				reply(ex, 200, "text/xml", groupMenu().toXMLPropertyList());
			} else if (path.equals("/xmlapps/Collections/audiomenuHY_tra.plist")) {
				reply(ex, 200, "text/xml", hymnMenu().toXMLPropertyList());
			} else if (path.equals("/xmlapps/morning/plist/audiocloud_morning_tra_2024update.plist")) {
				reply(ex, 200, "text/xml", morningMenu().toXMLPropertyList());
			} else if (path.equals("/googleanalytics.html")) {
				reply(ex, 200, "text/html", page(host));
			} else {
				reply(ex, 404, "text/plain", "");
			}
		} catch (RuntimeException e) {
			reply(ex, 404, "text/plain", "");
		}
	}

	/** The JSON answers of /phone/...; null for what the catalogue lacks. */
	private static String phone(String[] p) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		switch (p[2]) {
		case "bibleMusic":
			if (!p[3].equals(BIBLE)) return null;
			int day = Integer.parseInt(p[4]);
			for (int i = 0; i < CHAPTERS_A_DAY; i++) {
				int n = (day - 1) * CHAPTERS_A_DAY + i;
				rows.add(row("chapter", nth(BIBLE_BOOKS, n, "章"), "mp3_link", link("bible", index(BIBLE_BOOKS, n))));
			}
			return withSummary(rows);
		case "hymnsMusic":
			for (String[] h : HYMNS) rows.add(row("number", h[0], "mp3_link", link("hymns", h[0]), "cat", h[1], "type", h[2]));
			return withSummary(rows);
		case "lifeMusic":
			day = Integer.parseInt(p[3]);
			for (int i = 0; i < MESSAGES_A_DAY; i++) {
				int n = (day - 1) * MESSAGES_A_DAY + i;
				rows.add(row("volume", nth(LIFE_BOOKS, n, "篇"), "mp3_link", link("life", index(LIFE_BOOKS, n))));
			}
			return withSummary(rows);
		case "morningMusic":
			LocalDate monday = LocalDate.parse(p[3]).with(DayOfWeek.MONDAY);
			for (int d = 0; d < WEEK_DAYS.length; d++) {
				LocalDate date = monday.plusDays(d);
				rows.add(row("year", String.valueOf(date.get(IsoFields.WEEK_BASED_YEAR)),
						"week", "第" + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "週", "day", WEEK_DAYS[d],
						"mp3_link", link("morning", date.toString())));
			}
			return withSummary(rows);
		case "books":
			for (String[] book : books(p[3])) rows.add(row("book_name", book[0], "id", book[1]));
			return "{\"rs\":" + json(rows) + "}";
		case "newAllitems":
			return "{\"rs\":" + json(items(p[3])) + "}";
		case "booksAllItems":
			return json(items(p[3]));
		case "ask_search":
			String key = p.length > 3 ? p[3].toLowerCase() : "";
			for (int i = 0; i < QUESTIONS.length; i++) {
				if (QUESTIONS[i].toLowerCase().contains(key)) rows.add(row("question", QUESTIONS[i], "mp3_link", link("qa", String.valueOf(i + 1))));
			}
			return "{\"rs\":" + json(rows) + "}";
		default:
			return null;
		}
	}

	/** The app reads these lists all but their last row: a summary. */
	private static String withSummary(List<Map<String, Object>> rows) {
		Map<String, Object> summary = row("count", String.valueOf(rows.size()));
		rows.add(summary);
		return "{\"rs\":" + json(rows) + "}";
	}

	private static String[][] books(String group) {
		for (Object[] g : GROUPS) if (g[0].equals(group)) return (String[][]) g[2];
		throw new IllegalArgumentException(group);
	}

	private static List<Map<String, Object>> items(String bookId) {
		for (Object[] g : GROUPS) {
			for (String[] book : (String[][]) g[2]) {
				if (!book[1].equals(bookId)) continue;
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (int n = 1; n <= ITEMS_A_BOOK; n++) rows.add(row("song_name", book[0] + " 第" + n + "講", "mp3_link", link("books", bookId + "-" + n)));
				return rows;
			}
		}
		throw new IllegalArgumentException(bookId);
	}

	/** The n-th (from 0, wrapping) chapter or message of the books, e.g. "馬可福音 第3章". */
	private static String nth(Object[][] books, int n, String unit) {
		n = n % total(books);
		for (Object[] book : books) {
			if (n < (Integer) book[1]) return book[0] + " 第" + (n + 1) + unit;
			n -= (Integer) book[1];
		}
		throw new IllegalStateException();
	}

	private static String index(Object[][] books, int n) {
		return String.valueOf(n % total(books) + 1);
	}

	private static int total(Object[][] books) {
		int total = 0;
		for (Object[] book : books) total += (Integer) book[1];
		return total;
	}

	private static String link(String kind, String key) {
		return "http://SERVERIP2/audio/" + kind + "/" + key + ".mp3";
	}

	// ---- audio ----

	/** Whether the catalogue holds /audio/kind/key.mp3. */
	private static boolean exists(String kind, String key) {
		switch (kind) {
		case "bible":
			return inRange(key, total(BIBLE_BOOKS));
		case "life":
			return inRange(key, total(LIFE_BOOKS));
		case "qa":
			return inRange(key, QUESTIONS.length);
		case "hymns":
			for (String[] h : HYMNS) if (h[0].equals(key)) return true;
			return false;
		case "books":
			String[] idAndItem = key.split("-");
			return idAndItem.length == 2 && !items(idAndItem[0]).isEmpty() && inRange(idAndItem[1], ITEMS_A_BOOK);
		case "morning":
			try {
				LocalDate.parse(key);
				return true;
			} catch (DateTimeParseException e) {
				return false;
			}
		default:
			return false;
		}
	}

	private static boolean inRange(String number, int max) {
		int n = Integer.parseInt(number);
		return n >= 1 && n <= max;
	}

	/** The same bytes for the same path: a short pseudo-random body. */
	public static byte[] audioBytes(String path) {
		int seed = path.hashCode();
		byte[] body = new byte[2048 + (seed & 1023)];
		for (int i = 0; i < body.length; i++) {
			seed = seed * 1103515245 + 12345;
			body[i] = (byte) (seed >>> 16);
		}
		return body;
	}

	/** GET gives the file; "Range: bytes=N-" gives 206 with the rest, or 416 past its end. */
	private static void audio(HttpExchange ex, String path) throws IOException {
		String[] p = path.split("/");
		if (p.length != 4 || !p[3].endsWith(".mp3") || !exists(p[2], p[3].substring(0, p[3].length() - 4))) {
			reply(ex, 404, "text/plain", "");
			return;
		}
		byte[] body = audioBytes(path);
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			reply(ex, 200, "audio/mpeg", body);
			return;
		}
		int from = Integer.parseInt(range.replaceFirst("^bytes=(\\d+)-.*$", "$1"));
		if (from >= body.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			reply(ex, 416, "text/plain", "");
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
		byte[] rest = new byte[body.length - from];
		System.arraycopy(body, from, rest, 0, rest.length);
		reply(ex, 206, "audio/mpeg", rest);
	}

	// ---- plists and pages ----

	/** Groups, their books, one section, the book's items: the tree a01menu to a04menu walk. */
	private static NSDictionary groupMenu() {
		NSDictionary root = new NSDictionary();
		for (int g = 0; g < GROUPS.length; g++) {
			NSDictionary books = new NSDictionary();
			String[][] groupBooks = (String[][]) GROUPS[g][2];
			for (int b = 0; b < groupBooks.length; b++) {
				NSDictionary sections = new NSDictionary();
				sections.put("001,全部", rowsOf(items(groupBooks[b][1])));
				books.put(prefix(b, groupBooks[b][0]), sections);
			}
			root.put(prefix(g, (String) GROUPS[g][1]), books);
		}
		return root;
	}

	/** Collections, then their hymn types, each with its hymns. */
	private static NSDictionary hymnMenu() {
		Map<String, Map<String, List<Map<String, Object>>>> tree = new LinkedHashMap<>();
		for (String[] h : HYMNS) {
			tree.computeIfAbsent(h[1], k -> new LinkedHashMap<>()).computeIfAbsent(h[2], k -> new ArrayList<>())
					.add(row("song_name", h[1] + " 第" + h[0] + "首", "mp3_link", link("hymns", h[0])));
		}
		NSDictionary root = new NSDictionary();
		int c = 0;
		for (Map.Entry<String, Map<String, List<Map<String, Object>>>> collection : tree.entrySet()) {
			NSDictionary types = new NSDictionary();
			int t = 0;
			for (Map.Entry<String, List<Map<String, Object>>> type : collection.getValue().entrySet()) {
				types.put(prefix(t++, type.getKey()), rowsOf(type.getValue()));
			}
			root.put(prefix(c++, collection.getKey()), types);
		}
		return root;
	}

	/** Trainings, their weeks and days, each day with its message. */
	private static NSDictionary morningMenu() {
		NSDictionary root = new NSDictionary();
		for (int t = 0; t < TRAININGS.length; t++) {
			NSDictionary weeks = new NSDictionary();
			for (int w = 0; w < TRAINING_WEEKS; w++) {
				NSDictionary days = new NSDictionary();
				for (int d = 0; d < TRAINING_DAYS; d++) {
					LocalDate date = LocalDate.parse(TRAININGS[t][1]).plusDays(7 * w + d);
					List<Map<String, Object>> message = new ArrayList<Map<String, Object>>();
					message.add(row("song_name", TRAININGS[t][0] + " 第" + (w + 1) + "週 " + WEEK_DAYS[d], "mp3_link", link("morning", date.toString())));
					days.put(prefix(d, WEEK_DAYS[d]), rowsOf(message));
				}
				weeks.put(prefix(w, "第" + (w + 1) + "週"), days);
			}
			root.put(prefix(t, TRAININGS[t][0]), weeks);
		}
		return root;
	}

	/** Rows ["NNN,name", "NNN,link"] as the app's lists hold them. */
	private static NSArray rowsOf(List<Map<String, Object>> items) {
		NSArray rows = new NSArray(items.size());
		for (int i = 0; i < items.size(); i++) {
			rows.setValue(i, new NSArray(new NSString(prefix(i, (String) items.get(i).get("song_name"))),
					new NSString(prefix(i, (String) items.get(i).get("mp3_link")))));
		}
		return rows;
	}

	private static String prefix(int index, String text) {
		return String.format("%03d,%s", index + 1, text);
	}

	/** A plist dictionary of exactly 365 characters naming the host that answered. */
	private static String serverCheck(String host) {
		NSDictionary check = new NSDictionary();
		check.put("server", host);
		check.put("date", LocalDate.now().toString());
		check.put("pad", "");
		int missing = 365 - check.toXMLPropertyList().length();
		check.put("pad", new String(new char[Math.max(0, missing)]).replace('\0', '-'));
		return check.toXMLPropertyList();
	}

	private static String page(String host) {
		StringBuilder html = new StringBuilder("<html><body><h1>" + host + "</h1>\n");
		for (String screen : PAGE_LINKS) html.append("<p><a href=\"http://").append(screen).append("/\">").append(screen).append("</a></p>\n");
		return html.append("</body></html>\n").toString();
	}

	// ---- JSON and replies ----

	private static Map<String, Object> row(String... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) row.put(keysAndValues[i], keysAndValues[i + 1]);
		return row;
	}

	private static String json(List<Map<String, Object>> rows) {
		StringBuilder sb = new StringBuilder("[");
		for (Map<String, Object> row : rows) {
			sb.append(sb.length() > 1 ? ",{" : "{");
			int n = 0;
			for (Map.Entry<String, Object> e : row.entrySet()) {
				sb.append(n++ > 0 ? "," : "").append(quote(e.getKey())).append(':').append(quote(String.valueOf(e.getValue())));
			}
			sb.append('}');
		}
		return sb.append(']').toString();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		reply(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
