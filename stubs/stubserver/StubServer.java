/*
 * Stand-in for the app's remote servers, which can't be had here: the account server
 * (user.ashx: register, login, resetpwd), the push server (jpush.aspx?mth=send) and the
 * UpYun backup bucket (multipart form upload, plain GET of the stored file).
 * A small in-memory HTTP server on 127.0.0.1; see externals.md A.8.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

	/** 注册用户 */
	public static class User {
		public long id;
		public String username;
		public String password;
	}

	/** 一条推送记录 */
	public static class Push {
		public String to;
		public String from; // msg_content.title
		public String message;
		public long extras;
		public String msgType;
		public String platform;
		public long time;
	}

	/** 表单接口接受的签名密钥 (MyCenterActivity / BaseListActivity, BaseActivity) */
	static final String[] SECRETS = { "UPYUN_FORM_API_KEY", "YOUR_UPYUN_FORM_API_SECRET" };

	private HttpServer server;
	private long nextId = 10001;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private final List<Push> pushes = new ArrayList<Push>();

	public static StubServer start() {
		return start(0);
	}

	/** Starts on the port (0 = any free one), sets superseller.stub and installs the URL rewrite. */
	public static StubServer start(int port) {
		StubServer s = new StubServer();
		try {
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		s.server.createContext("/", s.new Handler());
		s.server.start();
		System.setProperty(StubRouting.PROPERTY, s.address());
		StubRouting.install();
		return s;
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void reset() {
		nextId = 10001;
		users.clear();
		sessions.clear();
		files.clear();
		pushes.clear();
	}

	public synchronized Map<String, User> users() {
		return new LinkedHashMap<String, User>(users);
	}

	public synchronized User user(String username) {
		return users.get(username);
	}

	public synchronized Map<String, byte[]> files() {
		return new LinkedHashMap<String, byte[]>(files);
	}

	public synchronized byte[] file(String key) {
		return files.get(key);
	}

	public synchronized List<Push> pushes() {
		return new ArrayList<Push>(pushes);
	}

	/** 手动运行: java stubserver.StubServer [port] */
	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.address());
	}

	// ---------------------------------------------------------------- dispatch

	class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				// Absolute-form targets (http://h/x?y) are handled too: only path + query count.
				URI uri = ex.getRequestURI();
				String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
				Map<String, String> query = parseForm(uri.getRawQuery(), true, null);
				byte[] body = readAll(ex.getRequestBody());
				String method = ex.getRequestMethod();
				synchronized (StubServer.this) {
					if ("GET".equals(method)) {
						getFile(ex, path);
					} else if (!"POST".equals(method)) {
						send(ex, 405, "text/plain", bytes("method not allowed"));
					} else if (path.equals("/user.ashx")) {
						String ac = query.get("ac");
						String text = new String(body, "UTF-8");
						if ("register".equals(ac))
							register(ex, parseForm(text, true, null));
						else if ("login".equals(ac))
							login(ex, parseForm(text, false, new String[] { "UN", "UP" }));
						else if ("resetpwd".equals(ac))
							resetpwd(ex, parseForm(text, true, null));
						else
							send(ex, 404, "text/plain", bytes("unknown ac"));
					} else if (path.equals("/xsbb/API/jpush.aspx") && "send".equals(query.get("mth"))) {
						pushSend(ex, parseForm(new String(body, "UTF-8"), false,
								new String[] { "receiver_value", "msg_type", "msg_content", "platform" }));
					} else if (contentType(ex).startsWith("multipart/form-data")) {
						upload(ex, path, body);
					} else {
						send(ex, 404, "text/plain", bytes("not found"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", bytes("stub error: " + e));
			} finally {
				ex.close();
			}
		}
	}

	// ---------------------------------------------------------------- user.ashx (XML)

	private void register(HttpExchange ex, Map<String, String> f) throws IOException {
		String name = f.get("loginname");
		String pwd = f.get("loginpwd");
		if (name == null || name.length() == 0 || pwd == null || pwd.length() == 0) {
			xml(ex, null, "用户名和密码不能为空");
		} else if (users.containsKey(name)) {
			xml(ex, null, "用户名已存在");
		} else {
			User u = new User();
			u.id = nextId++;
			u.username = name;
			u.password = pwd;
			users.put(name, u);
			xml(ex, u, "ok");
		}
	}

	private void login(HttpExchange ex, Map<String, String> f) throws IOException {
		User u = users.get(f.get("UN"));
		if (u != null && u.password.equals(f.get("UP")))
			xml(ex, u, "ok");
		else
			xml(ex, null, "用户名或密码错误");
	}

	/** code 0 + userid for u, else code -1 with msg. Set-Cookie always (the app needs it). */
	private void xml(HttpExchange ex, User u, String msg) throws IOException {
		String token = UUID.randomUUID().toString().replace("-", "");
		String body;
		if (u != null) {
			sessions.put(token, u.id);
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root code=\"0\" msg=\"" + xmlEsc(msg)
					+ "\"><userid>" + u.id + "</userid></root>";
		} else {
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root code=\"-1\" msg=\"" + xmlEsc(msg) + "\"/>";
		}
		ex.getResponseHeaders().set("Set-Cookie", "SID=" + token + "; path=/");
		send(ex, 200, "text/xml; charset=utf-8", bytes(body));
	}

	private void resetpwd(HttpExchange ex, Map<String, String> f) throws IOException {
		User u = null;
		for (User x : users.values())
			if (String.valueOf(x.id).equals(f.get("ui")))
				u = x;
		String newpwd = f.get("newpwd");
		String err = null;
		if (u == null)
			err = "用户不存在";
		else if (!u.password.equals(f.get("oldpwd")))
			err = "原密码错误";
		else if (newpwd == null || newpwd.length() < 6 || newpwd.length() > 18)
			err = "新密码长度应为6-18位";
		if (err == null) {
			u.password = newpwd;
			json(ex, 200, "{\"code\":0,\"msg\":\"ok\"}");
		} else {
			json(ex, 200, "{\"code\":-1,\"msg\":" + quote(err) + "}");
		}
	}

	// ---------------------------------------------------------------- push (JSON, ASCII only)

	private void pushSend(HttpExchange ex, Map<String, String> f) throws IOException {
		Object content = null;
		try {
			content = f.get("msg_content") == null ? null : parseJson(f.get("msg_content"));
		} catch (RuntimeException e) {
			content = null;
		}
		if (f.get("receiver_value") == null || f.get("msg_type") == null || f.get("platform") == null
				|| !(content instanceof Map)) {
			json(ex, 200, "{\"code\":1,\"msg\":\"bad request\"}");
			return;
		}
		if (!users.containsKey(f.get("receiver_value"))) {
			json(ex, 200, "{\"code\":0,\"msg\":1011}");
			return;
		}
		Map<?, ?> c = (Map<?, ?>) content;
		Push p = new Push();
		p.to = f.get("receiver_value");
		p.from = c.get("title") == null ? null : String.valueOf(c.get("title"));
		p.message = c.get("message") == null ? null : String.valueOf(c.get("message"));
		p.extras = c.get("extras") instanceof Number ? ((Number) c.get("extras")).longValue() : 0;
		p.msgType = f.get("msg_type");
		p.platform = f.get("platform");
		p.time = System.currentTimeMillis();
		pushes.add(p);
		json(ex, 200, "{\"code\":0,\"msg\":0}");
	}

	// ---------------------------------------------------------------- UpYun form upload / GET

	private void upload(HttpExchange ex, String path, byte[] body) throws IOException {
		String ct = contentType(ex);
		int b = ct.indexOf("boundary=");
		Map<String, byte[]> parts = b < 0 ? null : parseMultipart(body, ct.substring(b + 9).replace("\"", "").trim());
		if (parts == null || parts.get("policy") == null || parts.get("signature") == null
				|| parts.get("file") == null) {
			upError(ex, 400, "缺少 policy/signature/file");
			return;
		}
		String policy = new String(parts.get("policy"), "UTF-8").trim();
		String signature = new String(parts.get("signature"), "UTF-8").trim();
		Map<?, ?> p;
		try {
			p = (Map<?, ?>) parseJson(new String(Base64.getMimeDecoder().decode(policy), "UTF-8"));
		} catch (RuntimeException e) {
			upError(ex, 400, "policy 无效");
			return;
		}
		// Any one of the listed secrets passes here, whereas UpYun checks the MD5 of the policy
		// plus '&' against the single form API secret of the bucket.
		boolean signed = false;
		for (String secret : SECRETS)
			if (md5(policy + "&" + secret).equalsIgnoreCase(signature))
				signed = true;
		Object bucket = p.get("bucket");
		Object saveKey = p.get("save-key");
		Object exp = p.get("expiration");
		if (!signed) {
			upError(ex, 401, "签名错误");
		} else if (bucket == null || !("/" + bucket).equals(path)) {
			upError(ex, 403, "bucket 不符");
		} else if (!(exp instanceof Number) || ((Number) exp).longValue() <= System.currentTimeMillis() / 1000) {
			upError(ex, 403, "policy 已过期");
		} else if (saveKey == null || String.valueOf(saveKey).length() == 0) {
			upError(ex, 400, "缺少 save-key");
		} else {
			// The save-key is stored as written, so placeholders such as {year} or {filemd5},
			// which UpYun fills in, stay literally in the stored key here.
			String key = String.valueOf(saveKey);
			if (!key.startsWith("/"))
				key = "/" + key;
			files.put(key, parts.get("file"));
			json(ex, 200, "{\"code\":200,\"message\":\"ok\",\"url\":" + quote(key) + ",\"time\":"
					+ System.currentTimeMillis() / 1000 + "}");
		}
	}

	private void upError(HttpExchange ex, int code, String msg) throws IOException {
		json(ex, code, "{\"code\":" + code + ",\"message\":" + quote(msg) + "}");
	}

	private void getFile(HttpExchange ex, String path) throws IOException {
		byte[] data = files.get(path);
		// Every stored file comes back as text/plain whatever it holds, whereas UpYun sends a
		// content type fitted to the file.
		if (data == null)
			send(ex, 404, "text/plain", bytes("not found"));
		else
			send(ex, 200, "text/plain", data);
	}

	// ---------------------------------------------------------------- helpers

	private static void json(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, "application/json; charset=utf-8", bytes(text));
	}

	/** Always an exact Content-Length, never Content-Encoding. */
	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static String contentType(HttpExchange ex) {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		return ct == null ? "" : ct;
	}

	private static byte[] bytes(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		in.close();
		return bos.toByteArray();
	}

	/**
	 * k=v&k=v form. decode: percent-decode (URLEncoder'd bodies). keys != null: split only at
	 * '&' followed by one of the keys and '=' (raw bodies whose values may hold '&').
	 */
	static Map<String, String> parseForm(String s, boolean decode, String[] keys) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<String, String>();
		if (s == null)
			return m;
		List<String> pairs = new ArrayList<String>();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != '&')
				continue;
			boolean cut = keys == null;
			if (keys != null)
				for (String k : keys)
					if (s.startsWith(k + "=", i + 1))
						cut = true;
			if (cut) {
				pairs.add(s.substring(start, i));
				start = i + 1;
			}
		}
		pairs.add(s.substring(start));
		for (String pair : pairs) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (decode) {
				k = URLDecoder.decode(k, "UTF-8");
				v = URLDecoder.decode(v, "UTF-8");
			}
			m.put(k, v);
		}
		return m;
	}

	/** multipart/form-data body → part name → bytes; null if malformed. */
	static Map<String, byte[]> parseMultipart(byte[] body, String boundary) throws UnsupportedEncodingException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		byte[] delim = bytes("--" + boundary);
		byte[] next = bytes("\r\n--" + boundary);
		byte[] crlf2 = bytes("\r\n\r\n");
		int pos = indexOf(body, delim, 0);
		if (pos < 0)
			return null;
		pos += delim.length;
		while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int h = indexOf(body, crlf2, pos);
			if (h < 0)
				return null;
			String headers = new String(body, pos, h - pos, "UTF-8");
			int start = h + 4;
			int end = indexOf(body, next, start);
			if (end < 0)
				return null;
			int n = headers.indexOf("name=\"");
			if (n >= 0) {
				String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
				byte[] data = new byte[end - start];
				System.arraycopy(body, start, data, 0, data.length);
				parts.put(name, data);
			}
			pos = end + next.length;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(bytes(s));
			StringBuilder sb = new StringBuilder();
			for (byte x : d)
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String xmlEsc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** JSON string literal, ASCII only (non-ASCII as \\uXXXX; the push reply is read as gb2312). */
	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.append('"').toString();
	}

	// ---------------------------------------------------------------- minimal JSON reader

	/** Object → Map, array → List, string, Long/Double, Boolean, null. Throws on bad text. */
	static Object parseJson(String s) {
		int[] pos = { 0 };
		Object v = value(s, pos);
		ws(s, pos);
		if (pos[0] != s.length())
			throw new IllegalArgumentException("trailing text");
		return v;
	}

	private static void ws(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0])))
			pos[0]++;
	}

	private static Object value(String s, int[] pos) {
		ws(s, pos);
		if (pos[0] >= s.length())
			throw new IllegalArgumentException("end of text");
		char c = s.charAt(pos[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			pos[0]++;
			ws(s, pos);
			if (s.charAt(pos[0]) == '}') {
				pos[0]++;
				return m;
			}
			while (true) {
				ws(s, pos);
				String k = string(s, pos);
				ws(s, pos);
				expect(s, pos, ':');
				m.put(k, value(s, pos));
				ws(s, pos);
				if (s.charAt(pos[0]) == ',') {
					pos[0]++;
					continue;
				}
				expect(s, pos, '}');
				return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			pos[0]++;
			ws(s, pos);
			if (s.charAt(pos[0]) == ']') {
				pos[0]++;
				return l;
			}
			while (true) {
				l.add(value(s, pos));
				ws(s, pos);
				if (s.charAt(pos[0]) == ',') {
					pos[0]++;
					continue;
				}
				expect(s, pos, ']');
				return l;
			}
		}
		if (c == '"')
			return string(s, pos);
		for (String lit : new String[] { "true", "false", "null" }) {
			if (s.startsWith(lit, pos[0])) {
				pos[0] += lit.length();
				return lit.equals("null") ? null : Boolean.valueOf(lit);
			}
		}
		int start = pos[0];
		while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0)
			pos[0]++;
		String num = s.substring(start, pos[0]);
		if (num.length() == 0)
			throw new IllegalArgumentException("bad value at " + start);
		if (num.indexOf('.') < 0 && num.indexOf('e') < 0 && num.indexOf('E') < 0)
			return Long.valueOf(num);
		return Double.valueOf(num);
	}

	private static void expect(String s, int[] pos, char c) {
		if (pos[0] >= s.length() || s.charAt(pos[0]) != c)
			throw new IllegalArgumentException("expected " + c + " at " + pos[0]);
		pos[0]++;
	}

	private static String string(String s, int[] pos) {
		expect(s, pos, '"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = s.charAt(pos[0]++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(pos[0]++);
			switch (e) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
				pos[0] += 4;
				break;
			default: sb.append(e);
			}
		}
	}
}
