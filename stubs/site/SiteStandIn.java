/*
 * Stand-in for the maker's site (string mysite = http://localhost:8642 plus the path strings), made
 * with the JDK's own HTTP server and serving one local folder.
 * Run: java stubs/site/SiteStandIn.java [port] [folder]   (defaults 8642 and ./site-standin)
 *   GET  /verinfo/verinfo.php      the version JSON kept in <folder>/verinfo.json,
 *                                  e.g. {"apps":[{"TYPE":"1","WARN":"0","FORCE":"0"}]}
 *   GET  /download/atom.xml        an Atom feed of the timetable files (.dia .oud .ttd) in the
 *   GET  /download1077/atom.xml    folder: per file an entry with id "...:entry:<size>", title,
 *                                  link href to the file and content
 *   GET  /download/<file>          the bytes of a file the feed lists (also under /download1077/)
 *   POST /report/error.php         the form fields, appended to <folder>/error-reports.txt
 *   POST /report/activate.php      a licence server that always refuses: answers "refused"
 * Basic auth, if sent, is accepted whatever it holds.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;

public class SiteStandIn {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		File folder = new File(args.length > 1 ? args[1] : "site-standin");
		start(port, folder);
		System.out.println("site stand-in on http://localhost:" + port + "/ serving " + folder.getAbsolutePath());
	}

	public static HttpServer start(int port, final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/verinfo/verinfo.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				File file = new File(folder, "verinfo.json");
				if (!ex.getRequestMethod().equals("GET") || !file.isFile()) answer(ex, 404, "text/plain", new byte[0]);
				else answer(ex, 200, "application/json", Files.readAllBytes(file.toPath()));
			}
		});
		HttpHandler download = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String dir = path.substring(0, path.lastIndexOf('/') + 1);
				String name = path.substring(dir.length());
				File file = new File(folder, name);
				if (!ex.getRequestMethod().equals("GET")) answer(ex, 405, "text/plain", new byte[0]);
				else if (name.equals("atom.xml")) answer(ex, 200, "application/atom+xml", feed(folder, "http://" + host(ex) + dir));
				else if (isTimetable(name) && dir.indexOf('/', 1) == dir.length() - 1 && file.isFile())
					answer(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				else answer(ex, 404, "text/plain", new byte[0]);
			}
		};
		server.createContext("/download/", download);
		server.createContext("/download1077/", download);
		server.createContext("/report/error.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				if (!ex.getRequestMethod().equals("POST")) {
					answer(ex, 405, "text/plain", new byte[0]);
					return;
				}
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				synchronized (SiteStandIn.class) {
					Writer out = new FileWriter(new File(folder, "error-reports.txt"), StandardCharsets.UTF_8, true);
					try {
						out.write("--- " + new Date() + "\n");
						for (String field : body.split("&")) {
							int eq = field.indexOf('=');
							if (eq < 0) continue;
							out.write(URLDecoder.decode(field.substring(0, eq), StandardCharsets.UTF_8) + ": "
									+ URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8) + "\n");
						}
					} finally {
						out.close();
					}
				}
				answer(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/report/activate.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.getRequestBody().readAllBytes();
				if (!ex.getRequestMethod().equals("POST")) answer(ex, 405, "text/plain", new byte[0]);
				else answer(ex, 200, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server;
	}

	static boolean isTimetable(String name) {
		return name.endsWith(".dia") || name.endsWith(".oud") || name.endsWith(".ttd");
	}

	static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host != null ? host : "localhost:" + ex.getLocalAddress().getPort();
	}

	/** One Atom entry per timetable file in the folder, by name; links point at base + name. */
	static byte[] feed(File folder, String base) {
		String[] names = folder.list();
		if (names == null) names = new String[0];
		Arrays.sort(names);
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">\n");
		sb.append("<id>urn:site-standin:feed</id>\n<title>timetables</title>\n");
		sb.append("<updated>").append(Instant.ofEpochMilli(folder.lastModified())).append("</updated>\n");
		int n = 0;
		for (String name : names) {
			File file = new File(folder, name);
			if (!isTimetable(name) || !file.isFile()) continue;
			String href = base + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
			sb.append("<entry>\n");
			sb.append("<id>urn:site-standin:").append(++n).append(":entry:").append(file.length()).append("</id>\n");
			sb.append("<title>").append(escape(name)).append("</title>\n");
			sb.append("<link href=\"").append(escape(href)).append("\"/>\n");
			sb.append("<content>").append(escape(name)).append(", ").append(file.length()).append(" bytes</content>\n");
			sb.append("</entry>\n");
		}
		sb.append("</feed>\n");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void answer(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
