/*
 * Stand-in for the app's servers, which cannot be had: the effects catalog API (api.photoapps.example), the CDN of
 * thumbnails, templates, audio previews and creations' media (cdn.photoapps.example, cdn.audio-previews.example),
 * search and device registration (assets.example), users' creations (assets.photoapps.example,
 * assets.creations.example), the render servers (go.photoapps.example, wNN.servers.example) and the Facebook Graph
 * API (https://graph.facebook.com). This file is the plain HTTP/1.1 server (ports 80 and 443 on the address the JVM
 * hosts file gives for api.photoapps.example); Routes does the work. Its own HTTP code rather than
 * com.sun.net.httpserver, because SendToFeatured reads a header named exactly "Content-Type", which that server
 * sends as "Content-type". Tests call ensureRunning(); run alone with main (see README).
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	/** Data files, and the state of one run (wiped when the server starts), relative to the project root. */
	static final File DATA = new File("stubs/server/data"), STATE = new File("target/stub-server");
	/** Key and certificate for graph.facebook.com; the pom's surefire argLine trusts this file. */
	static final File KEYSTORE = new File("target/stub-server.p12");
	static final String PASS = "changeit";
	/** While this system property is "true" the server drops every connection unanswered, as one that is down. */
	public static final String DOWN = "stubserver.down";

	private static boolean running;
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Starts the server on daemon threads unless its ports are taken, in which case it is taken to be running
	 * already (another test class, another class loader, or a server started alone).
	 */
	public static synchronized void ensureRunning() {
		if (running)
			return;
		try {
			keystore();
			InetAddress ip = bindAddress();
			ServerSocket http, https;
			try {
				http = new ServerSocket(80, 50, ip);
			} catch (BindException e) {
				running = true;
				return;
			}
			try {
				https = tls(ip);
			} catch (BindException e) {
				http.close();
				running = true;
				return;
			}
			wipe(STATE);
			STATE.mkdirs();
			Routes.load();
			accept(http);
			accept(https);
			running = true;
			System.err.println("stub server on " + ip.getHostAddress() + ":80 and :443, state in " + STATE);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start: " + e, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ensureRunning();
		Thread.currentThread().join();
	}

	/** The address the hosts file (-Djdk.net.hosts.file, default stubs/hosts) gives for api.photoapps.example. */
	static InetAddress bindAddress() throws IOException {
		for (String line : Files.readAllLines(Path.of(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))) {
			String[] f = line.trim().split("\\s+");
			if (!line.startsWith("#") && Arrays.asList(f).contains("api.photoapps.example"))
				return InetAddress.getByName(f[0]);
		}
		throw new IOException("api.photoapps.example is not in the hosts file");
	}

	static void keystore() throws IOException, InterruptedException {
		if (KEYSTORE.exists())
			return;
		KEYSTORE.getParentFile().mkdirs();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "graph", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=graph.facebook.com", "-ext", "SAN=dns:graph.facebook.com", "-storetype", "PKCS12",
				"-keystore", KEYSTORE.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
		if (p.waitFor() != 0)
			throw new IOException("keytool failed");
	}

	static ServerSocket tls(InetAddress ip) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx.getServerSocketFactory().createServerSocket(443, 50, ip);
	}

	static void wipe(File f) throws IOException {
		if (f.exists())
			try (Stream<Path> s = Files.walk(f.toPath())) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
	}

	static void accept(ServerSocket ss) {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					POOL.execute(() -> handle(s));
				} catch (IOException e) {
					System.err.println("stub server: " + e);
				}
			}
		}, "stub-server-" + ss.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	static final class Req {
		String method, host, path;
		final Map<String, String> query = new HashMap<>();
		final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		byte[] body;

		String q(String name) {
			return query.getOrDefault(name, "");
		}
	}

	static final class Resp {
		int status = 200;
		/** Sent as written: names keep their case. */
		final Map<String, String> headers = new LinkedHashMap<>();
		byte[] body = new byte[0];
		File file;

		Resp(int status, String type, byte[] body) {
			this.status = status;
			headers.put("Content-Type", type);
			this.body = body;
		}
	}

	/** One request a connection: read it, route it, answer and close. */
	static void handle(Socket s) {
		try (Socket sock = s) {
			if (Boolean.getBoolean(DOWN))
				return;
			sock.setSoTimeout(120000);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			String line = readLine(in);
			if (line == null || line.isEmpty())
				return;
			String[] rl = line.split(" ");
			Req r = new Req();
			r.method = rl[0];
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in))
				r.headers.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
			r.host = r.headers.getOrDefault("Host", "").replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
			int q = rl[1].indexOf('?');
			r.path = q < 0 ? rl[1] : rl[1].substring(0, q);
			if (q >= 0)
				form(rl[1].substring(q + 1), r.query);
			r.body = in.readNBytes(Integer.parseInt(r.headers.getOrDefault("Content-Length", "0")));
			Resp p;
			try {
				p = Routes.route(r);
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				p = Routes.text(400, "bad request: " + e.getMessage());
			} catch (Exception e) {
				p = Routes.text(500, e.toString());
			}
			Routes.log(r.method + " " + r.host + rl[1] + " " + p.status);
			write(sock.getOutputStream(), r, p);
		} catch (IOException | RuntimeException e) {
			// the client went away, or sent no HTTP request
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.write(c);
		if (c == -1 && b.size() == 0)
			return null;
		return b.toString(StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
	}

	/** Decodes a query string or an urlencoded form into map. */
	static void form(String s, Map<String, String> map) {
		for (String pair : s.split("&"))
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
	}

	/** Writes the answer; a file answers a single byte range ("Range: bytes=a-b", "a-" or "-n") with 206. */
	static void write(OutputStream raw, Req r, Resp p) throws IOException {
		OutputStream out = new BufferedOutputStream(raw);
		long len = p.file != null ? p.file.length() : p.body.length, from = 0, to = len - 1;
		int status = p.status;
		String range = r.headers.get("Range");
		if (p.file != null) {
			p.headers.put("Accept-Ranges", "bytes");
			if (range != null && range.startsWith("bytes=")) {
				String[] ab = range.substring(6).split(",")[0].trim().split("-", 2);
				if (ab[0].isEmpty())
					from = Math.max(0, len - Long.parseLong(ab[1]));
				else {
					from = Long.parseLong(ab[0]);
					if (!ab[1].isEmpty())
						to = Math.min(to, Long.parseLong(ab[1]));
				}
				status = from > to ? 416 : 206;
				p.headers.put("Content-Range", from > to ? "bytes */" + len : "bytes " + from + "-" + to + "/" + len);
				if (from > to)
					to = from - 1;
			}
		}
		StringBuilder h = new StringBuilder("HTTP/1.1 " + status + " " + reason(status) + "\r\n");
		p.headers.forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
		h.append("Content-Length: ").append(to - from + 1).append("\r\nConnection: close\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (!r.method.equals("HEAD")) {
			if (p.file != null)
				try (RandomAccessFile f = new RandomAccessFile(p.file, "r")) {
					f.seek(from);
					byte[] buf = new byte[65536];
					for (long left = to - from + 1; left > 0; ) {
						int n = f.read(buf, 0, (int) Math.min(buf.length, left));
						out.write(buf, 0, n);
						left -= n;
					}
				}
			else
				out.write(p.body);
		}
		out.flush();
	}

	static String reason(int status) {
		switch (status) {
			case 200: return "OK";
			case 206: return "Partial Content";
			case 302: return "Found";
			case 400: return "Bad Request";
			case 404: return "Not Found";
			case 416: return "Range Not Satisfiable";
			default: return "Error";
		}
	}
}
