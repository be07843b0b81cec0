// Stand-in for the upgrade server: a small HTTP server on 127.0.0.1 that answers the app's version
// checks from the APK and MCU hex files it is offered, serves those files, and counts the store
// screens' visits. Anything not offered gets 404.
package cn.obtezo.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UpgradeServer {
	private final int m_nPort;
	private HttpServer m_server;
	/** "path?query" of a version check -> its JSON answer */
	private final Map<String, String> m_mapVersions = new ConcurrentHashMap<String, String>();
	/** "/files/name" -> the file's bytes */
	private final Map<String, byte[]> m_mapFiles = new ConcurrentHashMap<String, byte[]>();
	/** "path?action_flag=N" -> visits counted */
	private final Map<String, Integer> m_mapVisits = new ConcurrentHashMap<String, Integer>();

	public UpgradeServer(int port) {
		m_nPort = port;
	}

	/** The app's new version, as asked for at /updateweb/AutoUpgrade?flag=mcow. */
	public void offerApp(int vcode, String vname, String date, String changed, byte[] apk) {
		offer("/updateweb/AutoUpgrade?flag=mcow", vcode, vname, date, changed, "mcow.apk", apk);
	}

	/** The MCU's hex file for flag "mcu_<magic>[_<custom>]", as asked for at /upgradeweb/AutoUpgrade. */
	public void offerMcu(String flag, int vcode, byte[] hex) {
		offer("/upgradeweb/AutoUpgrade?flag=" + flag, vcode, String.valueOf(vcode), "", "", flag + ".hex", hex);
	}

	private void offer(String check, int vcode, String vname, String date, String changed, String name, byte[] data) {
		m_mapFiles.put("/files/" + name, data);
		m_mapVersions.put(check, "{\"vcode\":" + vcode + ",\"vname\":" + quote(vname) + ",\"date\":" + quote(date)
				+ ",\"changed\":" + quote(changed) + ",\"url\":\"http://127.0.0.1:" + m_nPort + "/files/" + name + "\"}");
	}

	/** Visits counted at path ("/webapp/VisitorVolume" or "/sinjetweb/VisitorVolume") with this action_flag. */
	public int visits(String path, int flag) {
		Integer n = m_mapVisits.get(path + "?action_flag=" + flag);
		return n == null ? 0 : n;
	}

	public void start() throws IOException {
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", m_nPort), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public void stop() {
		if (m_server != null) {
			m_server.stop(0);
			m_server = null;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		String key = query == null ? path : path + "?" + query;
		byte[] body = null;
		String type = "text/plain; charset=utf-8";
		if (path.endsWith("/VisitorVolume") && query != null && query.startsWith("action_flag=")) {
			m_mapVisits.merge(key, 1, Integer::sum);
			body = "ok".getBytes(StandardCharsets.UTF_8);
		} else if (m_mapVersions.containsKey(key)) {
			body = m_mapVersions.get(key).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else if (m_mapFiles.containsKey(path)) {
			body = m_mapFiles.get(path);
			type = "application/octet-stream";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n") + "\"";
	}

	/** By hand: UpgradeServer port [apk vcode vname date changed] */
	public static void main(String[] args) throws IOException {
		UpgradeServer server = new UpgradeServer(Integer.parseInt(args[0]));
		if (args.length >= 6) {
			server.offerApp(Integer.parseInt(args[2]), args[3], args[4], args[5], Files.readAllBytes(Paths.get(args[1])));
		}
		server.start();
		System.out.println("upgrade server on 127.0.0.1:" + args[0]);
	}
}
