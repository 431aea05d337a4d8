/*
 * Stand-in for the VoIP operator's backend, for running and testing the app on this machine.
 * Plain JDK only. Serves, on 127.0.0.1 (ports 80 and 8089, or the system property backend.ports):
 *   POST /softphone/ws                  SOAP 1.1 (http://ws.com/): loginSoftPhone2, crearUsuarioMobile,
 *                                       cambiarPassword, obtenerTarifas
 *   POST /wsService.asmx                line service (http://ws.voip-provider.example/ws/):
 *                                       ObtenerIDByUsername, ObtenerDatosUsuario
 *   GET  /app/enviarNotificacion.do     password recovery (writes the mail to target/outbox.txt
 *                                       or the system property backend.outbox)
 *   GET  /update/NAME                   update descriptors from update/
 *   GET  /ConfigService.svc/...         settings from settings/, plain or AES-encrypted
 * Data is read once at start from the data folder (default stubs/backend) and kept in memory:
 * registrations and password changes last as long as the process; the data files are never written.
 * Run: java stubs/backend/Backend.java [dataDir]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Backend {
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String WS_NS = "http://ws.com/";
	static final String LINE_NS = "http://ws.voip-provider.example/ws/";
	static final String[] LOGIN_FIELDS = { "IDUsuario", "nroLinea", "displayName", "ipAsterix", "stun", "email",
			"passAsterix", "register", "priority", "urlUpdate", "showNumber", "urlBellaNorMobile" };
	static final String[] ENCRYPTED_FIELDS = { "nroLinea", "ipAsterix", "passAsterix" };
	static final String[] SECTIONS = { "UI", "Secure", "Media", "Network", "Calls" };

	private final Properties props = new Properties();
	private final List<Map<String, String>> users = new ArrayList<>();
	private final List<String[]> tarifas = new ArrayList<>();
	private final Map<String, String> settings = new HashMap<>();
	private final Map<String, byte[]> updates = new HashMap<>();
	private final List<HttpServer> servers = new ArrayList<>();
	private final Path outbox = Paths.get(System.getProperty("backend.outbox", "target/outbox.txt"));

	public static void main(String[] args) throws IOException {
		String dir = args.length > 0 ? args[0] : "stubs/backend";
		Backend b = start(dir);
		System.out.println("Backend stand-in on 127.0.0.1, ports " + ports() + " (data " + dir + ")");
		System.out.println("  POST /softphone/ws, POST /wsService.asmx, GET /app/enviarNotificacion.do, GET /update/NAME, GET /ConfigService.svc/...");
		System.out.println("  users: " + b.users.size() + ", outbox: " + b.outbox.toAbsolutePath());
	}

	static String ports() {
		return System.getProperty("backend.ports", "80,8089");
	}

	public static Backend start(String dataDir) throws IOException {
		Backend b = new Backend(Paths.get(dataDir));
		try {
			for (String p : ports().split(",")) {
				HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(p.trim())), 0);
				s.createContext("/", b::handle);
				s.start();
				b.servers.add(s);
			}
		} catch (IOException | RuntimeException e) {
			b.stop();
			throw e;
		}
		return b;
	}

	public void stop() {
		for (HttpServer s : servers)
			s.stop(0);
		servers.clear();
	}

	private Backend(Path dir) throws IOException {
		try (Reader r = Files.newBufferedReader(dir.resolve("backend.properties"), StandardCharsets.UTF_8)) {
			props.load(r);
		}
		List<String> lines = Files.readAllLines(dir.resolve("users.csv"), StandardCharsets.UTF_8);
		String[] header = lines.get(0).split(";");
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank())
				continue;
			String[] v = line.split(";", -1);
			Map<String, String> u = new LinkedHashMap<>();
			for (int i = 0; i < header.length; i++)
				u.put(header[i].trim(), i < v.length ? v[i].trim() : "");
			users.add(u);
		}
		for (String line : Files.readAllLines(dir.resolve("tarifas.csv"), StandardCharsets.UTF_8).stream().skip(1).toList())
			if (!line.isBlank())
				tarifas.add(line.split(";", -1));
		for (String s : SECTIONS) {
			List<String> kv = new ArrayList<>();
			for (String l : Files.readAllLines(dir.resolve("settings/" + s + ".txt"), StandardCharsets.UTF_8))
				if (!l.isBlank() && !l.startsWith("#"))
					kv.add(l.trim());
			settings.put(s, String.join("\r\n", kv));
		}
		try (Stream<Path> files = Files.list(dir.resolve("update"))) {
			for (Path f : files.toList())
				updates.put(f.getFileName().toString(), Files.readAllBytes(f));
		}
	}

	// ---- HTTP dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			boolean post = "POST".equals(ex.getRequestMethod()), get = "GET".equals(ex.getRequestMethod());
			if (post && path.equals("/softphone/ws"))
				soap(ex, WS_NS);
			else if (post && path.equals("/wsService.asmx"))
				soap(ex, LINE_NS);
			else if (get && path.equals("/app/enviarNotificacion.do"))
				recover(ex);
			else if (get && path.startsWith("/update/"))
				update(ex, decode(path.substring(8)));
			else if (get && path.startsWith("/ConfigService.svc/"))
				config(ex, path.substring(19).split("/", -1));
			else
				notFound(ex);
		} catch (IllegalArgumentException e) { // malformed %-encoding in the path
			notFound(ex);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", "Internal error");
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			ex.getResponseBody().write(b);
	}

	static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "Not found");
	}

	static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	// ---- SOAP ----

	private void soap(HttpExchange ex, String ns) throws IOException {
		String method;
		Map<String, String> args = new LinkedHashMap<>();
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes())).getDocumentElement();
			Element call = firstElement(firstElement(root, "Body"), null);
			method = call.getLocalName();
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element)
					args.put(n.getLocalName(), n.getTextContent().trim());
		} catch (Exception e) {
			fault(ex, "error.general");
			return;
		}
		String children = ns.equals(WS_NS) ? ws(method, new ArrayList<>(args.values())) : line(method, args);
		if (children == null) { // an unknown method or a missing parameter, as a server that throws
			fault(ex, "Server was unable to process request. " + method);
		} else if (children.startsWith("error.")) {
			fault(ex, children);
		} else {
			String open = ns.equals(WS_NS) ? "<ns2:" + method + "Response xmlns:ns2=\"" + WS_NS + "\">"
					: "<" + method + "Response xmlns=\"" + LINE_NS + "\">";
			String close = ns.equals(WS_NS) ? "</ns2:" + method + "Response>" : "</" + method + "Response>";
			send(ex, 200, "text/xml; charset=utf-8", envelope(open + children + close));
		}
	}

	static Element firstElement(Element parent, String localName) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		throw new IllegalArgumentException("missing element " + localName);
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>";
	}

	static void fault(HttpExchange ex, String message) throws IOException {
		send(ex, 500, "text/xml; charset=utf-8",
				envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + message + "</faultstring></soap:Fault>"));
	}

	static String el(String name, String value) {
		return "<" + name + ">" + xml(value) + "</" + name + ">";
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String arg(List<String> a, int i) {
		return i < a.size() ? a.get(i) : "";
	}

	/** Methods of http://ws.com/; returns the response element's children, an "error.*" fault string, or null. */
	private synchronized String ws(String method, List<String> a) {
		switch (method) {
		case "loginSoftPhone2": {
			Map<String, String> u = byField("user", arg(a, 0));
			if (u == null || !u.get("password").equals(arg(a, 1)))
				return "";
			StringBuilder sb = new StringBuilder("<return>");
			for (String f : LOGIN_FIELDS) {
				String v = u.getOrDefault(f.equals("IDUsuario") ? "id" : f, "");
				sb.append(el(f, List.of(ENCRYPTED_FIELDS).contains(f) ? encrypt(v) : v));
			}
			return sb.append("</return>").toString();
		}
		case "crearUsuarioMobile": {
			String user = arg(a, 0), password = arg(a, 1);
			if (user.isEmpty() || password.isEmpty())
				return "error.general";
			if (byField("user", user) != null)
				return "error.usuarioUnico";
			int id = users.stream().mapToInt(u -> Integer.parseInt(u.get("id"))).max().orElse(0) + 1;
			String linea = String.valueOf(Integer.parseInt(props.getProperty("linea_base", "7000")) + id);
			Map<String, String> u = new LinkedHashMap<>();
			u.put("id", String.valueOf(id));
			u.put("user", user);
			u.put("password", password);
			u.put("surname", arg(a, 2));
			u.put("name", arg(a, 3));
			u.put("email", arg(a, 4));
			u.put("nroLinea", linea);
			u.put("displayName", (arg(a, 3) + " " + arg(a, 2)).trim());
			for (String k : new String[] { "ipAsterix", "stun", "register", "priority", "urlUpdate", "showNumber", "urlBellaNorMobile" })
				u.put(k, props.getProperty(k, ""));
			u.put("passAsterix", "Sip" + linea + Integer.toString(id * 7919 % 1296, 36));
			u.put("lineaExterna", props.getProperty("linea_externa_prefijo", "") + linea);
			u.put("pin", String.format("%04d", (id * 7919 + 1234) % 10000));
			users.add(u);
			System.out.println("Registered user " + user + " (id " + id + ", line " + linea + ")");
			return "<return>true</return>";
		}
		case "cambiarPassword": {
			Map<String, String> u = byField("id", arg(a, 0));
			if (u == null || arg(a, 1).isEmpty())
				return "<return>false</return>";
			u.put("password", arg(a, 1));
			return "<return>true</return>";
		}
		case "obtenerTarifas": {
			StringBuilder sb = new StringBuilder();
			for (String[] t : tarifas)
				sb.append("<return>").append(el("destino", t[0])).append(el("importeFijo", t.length > 1 ? t[1] : "")).append("</return>");
			return sb.toString();
		}
		default:
			return null;
		}
	}

	/** Methods of the line service (http://ws.voip-provider.example/ws/); null for a missing parameter. */
	private synchronized String line(String method, Map<String, String> a) {
		if (method.equals("ObtenerIDByUsername") && a.containsKey("Username")) {
			Map<String, String> u = byField("user", a.getOrDefault("Username", ""));
			return u == null ? "" : el("ObtenerIDByUsernameResult", u.get("id"));
		}
		if (method.equals("ObtenerDatosUsuario") && a.containsKey("UserID")) {
			Map<String, String> u = byField("id", a.getOrDefault("UserID", ""));
			return u == null ? "" : "<ObtenerDatosUsuarioResult>" + el("NumeroLinea", u.get("lineaExterna")) + el("Pin", u.get("pin"))
					+ "</ObtenerDatosUsuarioResult>";
		}
		return null;
	}

	/** The user whose field equals value (case-insensitive), or null. */
	private Map<String, String> byField(String field, String value) {
		for (Map<String, String> u : users)
			if (!value.isEmpty() && value.trim().equalsIgnoreCase(u.get(field)))
				return u;
		return null;
	}

	String encrypt(String plain) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(props.getProperty("clave_encriptacion").getBytes(StandardCharsets.UTF_8), "AES"));
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- plain HTTP endpoints ----

	private void recover(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String p : raw == null ? new String[0] : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0)
				q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		String mail;
		synchronized (this) {
			Map<String, String> u = "enviarEmail".equals(q.get("method")) ? byField("email", q.getOrDefault("email", "")) : null;
			if (u == null) {
				notFound(ex);
				return;
			}
			mail = "To: " + u.get("email") + "\nSubject: Recuperación de contraseña\n\nHola " + u.get("name") + ":\n\nTu usuario es: "
					+ u.get("user") + "\nTu contraseña es: " + u.get("password") + "\n\n----\n";
			Path parent = outbox.toAbsolutePath().getParent();
			if (parent != null)
				Files.createDirectories(parent);
			Files.writeString(outbox, mail, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		System.out.print(mail);
		send(ex, 200, "text/plain; charset=utf-8", "OK");
	}

	private void update(HttpExchange ex, String name) throws IOException {
		byte[] b = updates.get(name);
		if (b == null) {
			notFound(ex);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	/** parts: {config|configencrypted}/so/soVersion/device/userId/section */
	private void config(HttpExchange ex, String[] parts) throws IOException {
		if (parts.length != 6) {
			notFound(ex);
			return;
		}
		String kind = decode(parts[0]), text = settings.get(decode(parts[5]));
		boolean known;
		synchronized (this) {
			known = byField("id", decode(parts[4])) != null;
		}
		if (text == null || !known || !(kind.equals("config") || kind.equals("configencrypted"))) {
			notFound(ex);
			return;
		}
		String json = kind.equals("config") ? "{\"JSONConfigResult\":\"" + json(text) + "\"}"
				: "{\"JSONConfigEncryptedResult\":\"" + encrypt(text) + "\"}";
		send(ex, 200, "application/json; charset=utf-8", json);
	}

	static String json(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\r': sb.append("\\r"); break;
			case '\n': sb.append("\\n"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
