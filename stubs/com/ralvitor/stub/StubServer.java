/*
 * A small stand-in for the app's server, not the real one. It answers every request of the wire
 * protocol (POST /main and POST /pl, same state) from data kept in memory, seeded from a data file
 * (stubs/data.xml); posts change that state. Uploaded files are served at GET /img/NAME.
 * Run: java com.ralvitor.stub.StubServer [port] [dataFile]
 */
package com.ralvitor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class StubServer {

	/** A table row: field name to text; a missing field reads as "". */
	static class Row extends HashMap<String, String> {
		String g(String k) {
			String s = get(k);
			return s == null ? "" : s;
		}
	}

	/** A refused request: code 1 with this text. */
	static class Refuse extends RuntimeException {
		Refuse(String desc) {
			super(desc);
		}
	}

	private static final List<String> POSTS = Arrays.asList("remark", "goods_remark", "check_in", "msg", "letter");

	private final HttpServer server;
	private final Map<String, List<Row>> db = new HashMap<String, List<Row>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private Element clientDetail;
	// the request being answered
	private Element req;
	private String uid, base, img;
	private int start, num;
	private StringBuilder d;

	private StubServer(int port, String dataFile) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile))
				.getDocumentElement();
		for (Element e : children(root, null)) {
			String t = e.getTagName();
			if (t.equals("client_detail")) {
				clientDetail = e;
			} else if (t.equals("file")) {
				files.put(e.getAttribute("name"), Base64.getMimeDecoder().decode(e.getTextContent().trim()));
			} else {
				Row r = new Row();
				NamedNodeMap a = e.getAttributes();
				for (int k = 0; k < a.getLength(); k++) {
					r.put(a.item(k).getNodeName(), a.item(k).getNodeValue());
				}
				if (POSTS.contains(t) && r.g("parent_id").isEmpty()) {
					r.put("parent_id", "0");
				}
				t(t).add(r);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/main", this::handle);
		server.createContext("/pl", this::handle);
		server.createContext("/img/", this::image);
		server.start();
	}

	/** Starts the server on port (0 = a free port) with state seeded from dataFile. */
	public static StubServer start(int port, String dataFile) throws Exception {
		return new StubServer(port, dataFile);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
				args.length > 1 ? args[1] : "stubs/data.xml");
		System.out.println("Stub server (a stand-in, not the real server) at http://127.0.0.1:" + s.getPort()
				+ " (POST /main, /pl)");
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(x, 200, "text/xml; charset=UTF-8",
					answer(body, "http://" + x.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			send(x, 400, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized void image(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring(5);
		byte[] b = files.get(name);
		String type = URLConnection.guessContentTypeFromName(name);
		if (b == null) {
			send(x, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(x, 200, type == null ? "application/octet-stream" : type, b);
		}
	}

	private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private synchronized String answer(String body, String base) throws Exception {
		Element r = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(body))).getDocumentElement();
		this.base = base;
		uid = r.getAttribute("u");
		img = "";
		for (Element f : children(r, "f")) {
			files.put(f.getAttribute("n"), Base64.getMimeDecoder().decode(f.getTextContent().trim()));
			img = "/img/" + f.getAttribute("n");
		}
		StringBuilder sb = new StringBuilder("<r>");
		for (Element i : children(r, "i")) {
			req = i;
			start = i.getAttribute("start").isEmpty() ? 0 : Integer.parseInt(i.getAttribute("start"));
			num = i.getAttribute("num").isEmpty() ? 10 : Integer.parseInt(i.getAttribute("num"));
			d = new StringBuilder();
			String code = "0", desc;
			try {
				desc = task(i.getAttribute("n"));
			} catch (Refuse e) {
				code = "1";
				desc = e.getMessage();
				d.setLength(0);
			}
			String label = i.getAttribute("n") + "_v_" + i.getAttribute("v").replace('.', '_');
			sb.append('<').append(label).append("><code>").append(code).append("</code><desc>").append(esc(desc))
					.append("</desc>").append(d).append("</").append(label).append('>');
		}
		return sb.append("</r>").toString();
	}

	/** Answers one request: writes its data into d and gives the desc. */
	private String task(String n) {
		switch (n) {
		case "login": {
			List<Row> l = where("user", "user_name", p("user_name"), "password", p("password"));
			if (l.isEmpty()) {
				throw new Refuse("用户名或密码错误");
			}
			user(l.get(0));
			return "登录成功";
		}
		case "get_user_info":
			user(need("user", "user_id", p("user_id"), "用户不存在"));
			return "";
		case "get_my_panel": {
			login();
			Row u = one("user", "user_id", uid);
			o(u, "user_name", "image_url", "points");
			int subs = 0;
			for (Row c : t("check_in")) {
				subs += friend(uid, c.g("user_id")) ? 1 : 0;
			}
			int letters = where("letter", "to_id", uid).size(), shares = where("share", "user_id", uid).size();
			int sys = where("sys_msg", "user_id", uid).size();
			o("msg_counts", subs + letters + shares + sys);
			o("subscribe_msg_counts", subs);
			o("private_letter_msg_counts", letters);
			o("share_msg_counts", shares);
			o("sys_msg_counts", sys);
			return "";
		}
		case "add_friend": {
			login();
			String id = need("user", "user_id", p("user_id"), "用户不存在").g("user_id");
			if (!friend(uid, id)) {
				add("friend", "user_id", uid, "friend_id", id);
			}
			return "已加为好友";
		}
		case "del_friend": {
			login();
			final String id = p("user_id");
			t("friend").removeIf(r -> r.g("user_id").equals(uid) && r.g("friend_id").equals(id)
					|| r.g("user_id").equals(id) && r.g("friend_id").equals(uid));
			return "已删除好友";
		}
		case "get_poi_check_ins":
			page("check_in", newest(where("check_in", "poi_id", p("poi_id"), "parent_id", "0")), this::checkin);
			return "";
		case "get_user_check_ins": {
			Row u = need("user", "user_id", p("user_id"), "用户不存在");
			o(u, "user_name", "image_url");
			page("check_in", newest(where("check_in", "user_id", u.g("user_id"))), this::checkin);
			return "";
		}
		case "check_in":
			login();
			add("check_in", "poi_id", p("poi_id"), "parent_id", pid(), "user_id", uid, "info", p("info"), "image_url",
					img, "sns_names", p("sns_names"));
			return "签到成功";
		case "share":
			login();
			add("share", "user_id", uid, "tab_name", p("tab_name"), "tab_id", p("tab_id"), "sns_names", p("sns_names"));
			return "分享成功";
		case "get_kpi_names":
			o(need("poi", "id", p("poi_id"), "没有该店铺"), "kpi1_name", "kpi2_name", "kpi3_name");
			return "";
		case "remark_poi": {
			login();
			String pid = pid(), poi = p("poi_id"), level = "0";
			if (pid.equals("0")) {
				level = "" + (i(p("kpi1_level")) + i(p("kpi2_level")) + i(p("kpi3_level"))) / 3;
			} else {
				poi = need("remark", "id", pid, "没有该评论").g("poi_id");
			}
			add("remark", "poi_id", poi, "parent_id", pid, "user_id", uid, "info", p("info"), "image_url", img,
					"kpi_level", level, "sns_names", p("sns_names"));
			return "评论成功";
		}
		case "get_poi_remarks":
			page("remark", newest(where("remark", "poi_id", p("poi_id"), "parent_id", "0")), this::remark);
			return "";
		case "get_user_remarks":
			page("remark", newest(where("remark", "user_id", p("user_id"))), this::remark);
			return "";
		case "get_remark_replies":
			page("remark", newest(where("remark", "parent_id", p("remark_id"))), this::remark);
			return "";
		case "get_user_goods_remarks":
			page("remark", newest(where("goods_remark", "user_id", p("user_id"))), r -> {
				post(r, "goods_remark");
				Row g = one("goods", "id", r.g("goods_id"));
				o("goods_id", g.g("id"));
				o("goods_name", g.g("name"));
				o("poi_id", g.g("poi_id"));
				o("poi_name", one("poi", "id", g.g("poi_id")).g("name"));
			});
			return "";
		case "get_client_detail":
			for (Element e : children(clientDetail, null)) {
				xml(e);
			}
			d.append("<goodses>");
			for (Row g : t("goods")) {
				if (one("poi", "id", g.g("poi_id")).g("special").equals("1")) {
					d.append("<goods>");
					o(g, "id", "name", "price", "image_url");
					d.append("</goods>");
				}
			}
			d.append("</goodses>");
			return "";
		case "search_client_goodses":
		case "search_famous_store_goodses": {
			final boolean famous = n.startsWith("search_famous");
			String poi = p("poi_id"), kw = p("key_words");
			List<Row> l = new ArrayList<Row>();
			for (Row g : t("goods")) {
				if ((poi.isEmpty() || poi.equals(g.g("poi_id")))
						&& (!famous || one("poi", "id", g.g("poi_id")).g("special").equals("1"))
						&& (g.g("name").contains(kw) || g.g("info").contains(kw))) {
					l.add(g);
				}
			}
			page("goods", l, g -> {
				if (famous) {
					o(g, "id", "name", "price", "image_url", "poi_id");
					o("poi_name", one("poi", "id", g.g("poi_id")).g("name"));
				} else {
					o("goods_id", g.g("id"));
					o(g, "name", "image_url", "price");
				}
			});
			return "";
		}
		case "get_goods_detail": {
			Row g = need("goods", "id", p("goods_id"), "没有该商品");
			o(g, "id", "name", "info", "image_url", "price", "lasted_edit_time");
			List<Row> l = newest(where("goods_remark", "goods_id", g.g("id"), "parent_id", "0"));
			o("remark_num", l.size());
			poi(one("poi", "id", g.g("poi_id")));
			o("distance", "0");
			if (!l.isEmpty()) {
				d.append("<lasted_remark>");
				post(l.get(0), "goods_remark");
				d.append("</lasted_remark>");
			}
			return "";
		}
		case "get_goods_list_by_poi":
			page("goods", where("goods", "poi_id", p("poi_id")),
					g -> o(g, "id", "name", "info", "image_url", "price"));
			return "";
		case "remark_goods": {
			login();
			String pid = pid(), goods = p("goods_id");
			if (!pid.equals("0")) {
				goods = need("goods_remark", "id", pid, "没有该评论").g("goods_id");
			}
			add("goods_remark", "goods_id", goods, "parent_id", pid, "user_id", uid, "info", p("info"), "image_url",
					img);
			return "评论成功";
		}
		case "get_goods_remarks":
			page("remark", newest(where("goods_remark", "goods_id", p("goods_id"), "parent_id", "0")),
					r -> post(r, "goods_remark"));
			return "";
		case "get_goods_remark_replies":
			page("remark", oldest(where("goods_remark", "parent_id", p("remark_id"))), r -> post(r, "goods_remark"));
			return "";
		case "check_update": {
			Row v = t("version").get(0);
			String mine = p("version");
			int c = older(mine, v.g("minimum")) ? 2 : older(mine, v.g("latest")) ? 4 : 0;
			o("update_code", c);
			o("dld_url", v.g("dld_url"));
			return c == 0 ? "已是最新版本" : v.g("desc");
		}
		case "make_client_fresh_news":
			login();
			add("msg", "poi_id", p("poi_id"), "parent_id", pid(), "user_id", uid, "info", p("info"), "image_url", img,
					"sns_names", p("sns_names"));
			return "留言成功";
		case "get_gp_msgs":
			page("msg", newest(where("msg", "poi_id", p("poi_id"), "user_id", uid, "parent_id", "0")),
					r -> post(r, "msg"));
			return "";
		case "get_gp_users":
			page("user", where("member", "poi_id", p("poi_id")), m -> {
				who(m);
				o("gender", one("user", "user_id", m.g("user_id")).g("gender"));
				o("is_admin", m.g("is_admin").equals("1") ? 1 : 0);
				o("is_friend", friend(uid, m.g("user_id")) ? 1 : 0);
			});
			return "";
		case "get_my_gps":
			login();
			page("poi", where("member", "user_id", uid), m -> poi(one("poi", "id", m.g("poi_id"))));
			return "";
		case "get_gp_letters": {
			List<Row> l = where("letter", "poi_id", p("poi_id"), "parent_id", "0");
			l.removeIf(r -> !r.g("user_id").equals(uid) && !r.g("to_id").equals(uid));
			page("letter", newest(l), r -> post(r, "letter"));
			return "";
		}
		case "get_gp_letter_detail":
			page("letter", oldest(where("letter", "parent_id", p("pid"))), r -> post(r, "letter"));
			return "";
		case "send_gp_letter": {
			login();
			String rec = p("rec_id");
			if (rec.isEmpty() || rec.equals("0")) {
				add("letter", "poi_id", p("poi_id"), "parent_id", "0", "user_id", uid, "to_id", p("user_id"), "info",
						p("info"));
			} else {
				Row l = need("letter", "id", rec, "没有该私信");
				add("letter", "poi_id", l.g("poi_id"), "parent_id", rec, "user_id", uid, "to_id",
						l.g("user_id").equals(uid) ? l.g("to_id") : l.g("user_id"), "info", p("info"));
			}
			return "发送成功";
		}
		case "del_gp_letter": {
			login();
			final String id = need("letter", "id", p("id"), "没有该私信").g("id");
			t("letter").removeIf(r -> r.g("id").equals(id) || r.g("parent_id").equals(id));
			return "删除成功";
		}
		default:
			throw new Refuse("未知请求");
		}
	}

	private void checkin(Row r) {
		post(r, "check_in");
		poi(one("poi", "id", r.g("poi_id")));
	}

	private void remark(Row r) {
		post(r, "remark");
		o("poi_id", r.g("poi_id"));
		o("poi_name", one("poi", "id", r.g("poi_id")).g("name"));
		o("kpi_level", i(r.g("kpi_level")));
	}

	/** Tags common to remarks, check-ins, messages and letters; replies are rows whose parent_id is this id. */
	private void post(Row r, String table) {
		o(r, "id", "info", "image_url", "created_at");
		o("reply_counts", where(table, "parent_id", r.g("id")).size());
		who(r);
	}

	private void who(Row r) {
		Row u = one("user", "user_id", r.g("user_id"));
		o("user_id", r.g("user_id"));
		o("user_name", u.g("user_name"));
		o("user_image_url", u.g("image_url"));
	}

	private void user(Row u) {
		o(u, "user_id", "user_name");
		o("user_image_url", u.g("image_url"));
		o(u, "real_name", "gender", "constellation_id", "city_name", "birth");
	}

	private void poi(Row p) {
		o("poi_id", p.g("id"));
		o("poi_name", p.g("name"));
		o("poi_addr", p.g("addr"));
		o("poi_lat", p.g("lat"));
		o("poi_lon", p.g("lon"));
	}

	/** Writes num, has_more and the rows [start, start+num) as tag items. */
	private void page(String tag, List<Row> rows, Consumer<Row> item) {
		o("num", num);
		o("has_more", rows.size() > start + num ? 1 : 0);
		for (int k = start; k < Math.min(rows.size(), start + num); k++) {
			d.append('<').append(tag).append('>');
			item.accept(rows.get(k));
			d.append("</").append(tag).append('>');
		}
	}

	/** Copies a part of the client detail from the data file. */
	private void xml(Element e) {
		List<Element> c = children(e, null);
		if (c.isEmpty()) {
			o(e.getTagName(), e.getTextContent().trim());
			return;
		}
		d.append('<').append(e.getTagName()).append('>');
		for (Element x : c) {
			xml(x);
		}
		d.append("</").append(e.getTagName()).append('>');
	}

	private void o(Row r, String... keys) {
		for (String k : keys) {
			o(k, r.g(k));
		}
	}

	/** Writes one tag; an image_url or dld_url "/img/..." gets the server's address in front. */
	private void o(String k, Object v) {
		String s = String.valueOf(v);
		if ((k.endsWith("image_url") || k.equals("dld_url")) && s.startsWith("/")) {
			s = base + s;
		}
		d.append('<').append(k).append('>').append(esc(s)).append("</").append(k).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	private String p(String name) {
		for (Element e : children(req, name)) {
			return e.getTextContent().trim();
		}
		return "";
	}

	private String pid() {
		String s = p("parent_id");
		return s.isEmpty() || s.equals("null") ? "0" : s;
	}

	private void login() {
		if (uid.isEmpty()) {
			throw new Refuse("请先登录");
		}
	}

	private boolean friend(String a, String b) {
		return !where("friend", "user_id", a, "friend_id", b).isEmpty()
				|| !where("friend", "user_id", b, "friend_id", a).isEmpty();
	}

	private List<Row> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<Row>());
	}

	/** Rows of table whose fields equal the given key/value pairs. */
	private List<Row> where(String table, String... kv) {
		List<Row> l = new ArrayList<Row>();
		next: for (Row r : t(table)) {
			for (int k = 0; k < kv.length; k += 2) {
				if (!r.g(kv[k]).equals(kv[k + 1])) {
					continue next;
				}
			}
			l.add(r);
		}
		return l;
	}

	/** The first matching row, or an empty one. */
	private Row one(String table, String key, String value) {
		List<Row> l = where(table, key, value);
		return l.isEmpty() ? new Row() : l.get(0);
	}

	private Row need(String table, String key, String value, String desc) {
		Row r = one(table, key, value);
		if (r.isEmpty()) {
			throw new Refuse(desc);
		}
		return r;
	}

	private Row add(String table, String... kv) {
		long id = 0;
		for (Row x : t(table)) {
			id = x.g("id").isEmpty() ? id : Math.max(id, Long.parseLong(x.g("id")));
		}
		Row r = new Row();
		r.put("id", "" + (id + 1));
		r.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		for (int k = 0; k < kv.length; k += 2) {
			r.put(kv[k], kv[k + 1]);
		}
		t(table).add(r);
		return r;
	}

	/** Ids grow with time, so the highest id is the newest. */
	private static List<Row> newest(List<Row> l) {
		l.sort(Comparator.comparingLong((Row r) -> Long.parseLong(r.g("id"))).reversed());
		return l;
	}

	private static List<Row> oldest(List<Row> l) {
		l.sort(Comparator.comparingLong((Row r) -> Long.parseLong(r.g("id"))));
		return l;
	}

	/** Whether version a is below version b, part by part ("2.10" above "2.9"). */
	private static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int c = Integer.compare(k < x.length ? i(x[k]) : 0, k < y.length ? i(y[k]) : 0);
			if (c != 0) {
				return c < 0;
			}
		}
		return false;
	}

	private static int i(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<Element> children(Element e, String tag) {
		List<Element> l = new ArrayList<Element>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && (tag == null || tag.equals(((Element) c).getTagName()))) {
				l.add((Element) c);
			}
		}
		return l;
	}
}
