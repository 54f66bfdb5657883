/*
 * Stand-in for the app's servers and the Facebook Graph API (see StubServer): the routes by Host header and path,
 * doing the work from the data files in stubs/server/data (effects, audios, apps, creations, facebook) with the
 * state of the run under target/stub-server (uploads, renders, creations' media, devices, stats counts, access.log).
 * Images are plain placeholders drawn with java.awt; audio and video are made with Debian's ffmpeg.
 */
package stubserver;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

final class Routes {
	static final String CDN = "http://cdn.photoapps.example", GRAPH = "https://graph.facebook.com";
	static final int EFFECTS_PAGE = 12, AUDIOS_PAGE = 6, CREATIONS_PAGE = 10;
	static final File TMP = new File(StubServer.STATE, "tmp"), FEATURE = new File(StubServer.STATE, "feature"),
			AUDIO = new File(StubServer.STATE, "audio");

	/** Rows of the data files, columns as their headers say; creations grow with the form. */
	static List<String[]> effects, audios, apps, creations, facebook;
	static final Properties devices = new Properties(), stats = new Properties();
	static final AtomicInteger deviceIds = new AtomicInteger(1000);
	static final SecureRandom random = new SecureRandom();

	static void load() throws IOException {
		System.setProperty("java.awt.headless", "true");
		effects = rows("effects.txt");
		audios = rows("audios.txt");
		apps = rows("apps.txt");
		creations = new CopyOnWriteArrayList<>(rows("creations.txt"));
		facebook = rows("facebook.txt");
		TMP.mkdirs();
		FEATURE.mkdirs();
		AUDIO.mkdirs();
		for (String[] c : creations)
			Files.write(new File(FEATURE, "orig_" + c[0] + ".jpg").toPath(), jpeg(photo(Long.parseLong(c[0]), 640, 480)));
	}

	static List<String[]> rows(String name) throws IOException {
		return Files.readAllLines(new File(StubServer.DATA, name).toPath()).stream()
				.filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split("\\|", -1)).collect(Collectors.toList());
	}

	static Resp route(Req r) throws Exception {
		switch (r.host) {
			case "api.photoapps.example": return api(r);
			case "assets.example": return assets(r);
			case "cdn.photoapps.example": case "cdn.audio-previews.example": return cdn(r);
			case "assets.photoapps.example":
				return r.path.equals("/creations.json") ? creationsPage(Integer.parseInt(r.q("page"))) : notFound();
			case "assets.creations.example": return creationForm(r);
			case "graph.facebook.com": return graph(r);
			default:
				return r.host.equals("go.photoapps.example") || r.host.matches("w\\d+\\.servers\\.example") ? render(r)
						: notFound();
		}
	}

	// ---------------------------------------------------------------------------------------- catalog and lists

	static Resp api(Req r) throws Exception {
		Matcher m;
		if ((m = match("/json/pridavio/(news|popular|category)", r.path)) != null) {
			Stream<String[]> s = effects.stream();
			if (m.group(1).equals("category"))
				s = s.filter(e -> e[2].equals(r.q("cat")));
			return effectPage(s.sorted(m.group(1).equals("popular")
					? Comparator.comparingInt((String[] e) -> -Integer.parseInt(e[4])) : NEWEST), r);
		}
		if ((m = match("/json/get/(\\d+)", r.path)) != null)
			return json("{\"data\":[" + (effectRow(m.group(1)) == null ? "" : effect(effectRow(m.group(1)))) + "]}");
		if ((m = match("/json/pixanimator_audios/(\\d+)", r.path)) != null)
			return json("{\"data\":[" + page(audios, Integer.parseInt(m.group(1)), AUDIOS_PAGE).stream()
					.map(a -> "{\"title\":" + js(a[1]) + ",\"effid\":" + js(a[0]) + "}").collect(Collectors.joining(",")) + "]}");
		if (r.path.equals("/json/other_apps/1"))
			return json("{\"data\":[" + apps.stream().map(a -> otherApp(a, r)).collect(Collectors.joining(",")) + "]}");
		if ((m = match("/json/stats/(\\w+)", r.path)) != null) {
			synchronized (stats) {
				stats.setProperty(m.group(1), "" + (Integer.parseInt(stats.getProperty(m.group(1), "0")) + 1));
				save(stats, "stats.properties");
			}
			return text(200, "ok");
		}
		return notFound();
	}

	/** New additions first: by date added, then by effid. */
	static final Comparator<String[]> NEWEST = Comparator.comparing((String[] e) -> e[3])
			.thenComparingInt(e -> Integer.parseInt(e[0])).reversed();

	static Resp effectPage(Stream<String[]> s, Req r) {
		return json("{\"data\":[" + page(s.collect(Collectors.toList()), Integer.parseInt(r.q("page")), EFFECTS_PAGE)
				.stream().map(Routes::effect).collect(Collectors.joining(",")) + "]}");
	}

	/** The effect item of the contract; "u" is the date the effect was added. */
	static String effect(String[] e) {
		return "{\"effid\":" + e[0] + ",\"title\":" + js(e[1]) + ",\"category\":" + js(e[2]) + ",\"tt\":"
				+ js(CDN + "/cdn/images/effects/" + e[0] + ".png") + ",\"u\":" + js(e[3]) + ",\"uses\":" + e[4]
				+ ",\"likes\":" + e[5] + ",\"user\":" + js(e[7]) + ",\"user_id\":" + js(e[8]) + ",\"tag\":" + js(e[6]) + "}";
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
	}

	static String otherApp(String[] a, Req r) {
		String id = a[0].toLowerCase(Locale.US);
		return "{\"app\":" + js(a[0]) + ",\"image_url\":" + js(CDN + "/cdn/images/apps/" + id + ".png")
				+ ",\"follow_url\":" + js((r.q("platform").equals("amazon") ? "amzn://apps/android?p=" : "market://details?id=") + a[1])
				+ ",\"stats_url\":" + js("http://api.photoapps.example/json/stats/" + id + "?from=" + r.q("app"))
				+ ",\"description\":" + js(a[2]) + "}";
	}

	// ------------------------------------------------------------------------------- search and device registration

	static Resp assets(Req r) throws IOException {
		Matcher m;
		if ((m = match("/json/search/pridavio/([^/]+)", r.path)) != null) {
			String q = java.net.URLDecoder.decode(m.group(1), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
			return effectPage(effects.stream().filter(e -> e[1].toLowerCase(Locale.ROOT).contains(q)).sorted(NEWEST), r);
		}
		synchronized (devices) {
			if (r.path.equals("/devices/create_mobile/1")) {
				if (r.q("reg_id").isEmpty())
					return text(400, "no:reg_id missing");
				String id = devices.containsKey(r.q("reg_id")) ? devices.getProperty(r.q("reg_id")).split("\\|")[0]
						: "" + deviceIds.incrementAndGet();
				devices.setProperty(r.q("reg_id"), String.join("|", id, r.q("device_token"), r.q("device"),
						r.q("platform"), r.q("app_id"), r.q("version"), r.q("lang")));
				save(devices, "devices.properties");
				return text(200, "ok:" + id);
			}
			if ((m = match("/devices/is_registered/([^/]*)/([^/]*)", r.path)) != null) {
				String d = devices.getProperty(m.group(1));
				return json("{\"found\":" + (d != null && d.split("\\|")[1].equals(m.group(2))) + "}");
			}
			if (r.path.equals("/devices/delete_mobile/1")) {
				boolean had = devices.remove(r.q("reg_id")) != null;
				save(devices, "devices.properties");
				return text(had ? 200 : 404, had ? "ok" : "no such device");
			}
		}
		return notFound();
	}

	// ----------------------------------------------------------------------------------------------------- media

	static Resp cdn(Req r) throws Exception {
		Matcher m;
		if ((m = match("/cdn/images/effect_previews/md_effect(\\d+)([^.]*)\\.png\\.jpg", r.path)) != null && effectRow(m.group(1)) != null)
			return image(thumb(Integer.parseInt(m.group(1)), !m.group(2).isEmpty()), "jpg");
		if ((m = match("/cdn/images/effects/(\\d+)\\.png", r.path)) != null && effectRow(m.group(1)) != null)
			return image(template(Integer.parseInt(m.group(1))), "png");
		if ((m = match("/cdn/images/pa_audio_previews/(\\d+)\\.mp3", r.path)) != null)
			return file(audio(m.group(1)));
		if ((m = match("/cdn/images/apps/(\\w+)\\.png", r.path)) != null)
			return image(photo(m.group(1).hashCode(), 96, 96), "png");
		if ((m = match("/feature/(orig|lg)_(\\d+)\\.jpg", r.path)) != null)
			return file(new File(FEATURE, "orig_" + m.group(2) + ".jpg"));
		if ((m = match("/feature/orig_(\\d+)\\.mp4", r.path)) != null)
			return file(creationVideo(m.group(1)));
		if ((m = match("/feature/(sm|md)_(\\d+)\\.jpg", r.path)) != null) {
			File f = new File(FEATURE, "orig_" + m.group(2) + ".jpg");
			return f.exists() ? image(scale(ImageIO.read(f), m.group(1).equals("sm") ? 100 : 160), "jpg") : notFound();
		}
		return notFound();
	}

	static String[] effectRow(String effid) {
		return effects.stream().filter(e -> e[0].equals(effid)).findFirst().orElse(null);
	}

	/** The template of an effect: a coloured frame with a transparent window, a centred 70% box (ellipse for odd ids). */
	static BufferedImage template(int id) {
		int w = id % 3 == 1 ? 640 : id % 3 == 2 ? 560 : 480, h = id % 3 == 1 ? 480 : id % 3 == 2 ? 560 : 640;
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = graphics(im);
		Color c = Color.getHSBColor(id * 0.137f % 1, 0.6f, 0.85f);
		g.setPaint(new GradientPaint(0, 0, c, w, h, c.darker()));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(255, 255, 255, 70));
		g.setStroke(new BasicStroke(8));
		for (int i = -h; i < w; i += 40)
			g.drawLine(i, 0, i + h, h);
		Shape window = id % 2 == 0 ? new Rectangle2D.Double(w * .15, h * .15, w * .7, h * .7)
				: new Ellipse2D.Double(w * .15, h * .15, w * .7, h * .7);
		g.setComposite(AlphaComposite.Clear);
		g.fill(window);
		g.setComposite(AlphaComposite.SrcOver);
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(4));
		g.draw(window);
		g.dispose();
		return im;
	}

	/** The grid thumbnail: a sample photo under the template, 200 px wide, faded when asked for a disabled one. */
	static BufferedImage thumb(int id, boolean disabled) {
		BufferedImage t = template(id), im = photo(id, 200, 200 * t.getHeight() / t.getWidth());
		Graphics2D g = graphics(im);
		g.drawImage(t, 0, 0, im.getWidth(), im.getHeight(), null);
		if (disabled) {
			g.setColor(new Color(255, 255, 255, 160));
			g.fillRect(0, 0, im.getWidth(), im.getHeight());
		}
		g.dispose();
		return im;
	}

	/** A sample photo: a gradient sky with a sun and hills, coloured by seed. */
	static BufferedImage photo(long seed, int w, int h) {
		Random rnd = new Random(seed);
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(im);
		g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(rnd.nextFloat(), 0.5f, 0.95f), 0, h,
				Color.getHSBColor(rnd.nextFloat(), 0.4f, 0.7f)));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(255, 220, 90));
		g.fillOval(rnd.nextInt(w * 3 / 4), rnd.nextInt(h / 3), w / 5, w / 5);
		for (int i = 0; i < 3; i++) {
			g.setColor(Color.getHSBColor(0.25f + rnd.nextFloat() * 0.15f, 0.6f, 0.35f + 0.15f * i));
			g.fillOval(rnd.nextInt(w) - w / 2, h / 2 + rnd.nextInt(h / 3), w, h);
		}
		g.dispose();
		return im;
	}

	static BufferedImage scale(BufferedImage src, int max) {
		double f = Math.min(1, (double) Math.max(16, max) / Math.max(src.getWidth(), src.getHeight()));
		BufferedImage im = new BufferedImage(Math.max(1, (int) (src.getWidth() * f)), Math.max(1, (int) (src.getHeight() * f)),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = graphics(im);
		g.drawImage(src, 0, 0, im.getWidth(), im.getHeight(), null);
		g.dispose();
		return im;
	}

	static Graphics2D graphics(BufferedImage im) {
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		return g;
	}

	static byte[] jpeg(BufferedImage im) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "jpg", out);
		return out.toByteArray();
	}

	/** The mp3 preview of an audio: a 5 s tone at the frequency of its data row, made at the first request. */
	static synchronized File audio(String id) throws Exception {
		File f = new File(AUDIO, id + ".mp3");
		String[] a = audios.stream().filter(x -> x[0].equals(id)).findFirst().orElse(null);
		if (a != null && !f.exists())
			ffmpeg("-f", "lavfi", "-i", "sine=frequency=" + a[2] + ":duration=5", "-ac", "1", "-c:a", "libmp3lame",
					"-b:a", "64k", f.getPath());
		return f;
	}

	/** Makes a 4 s video of a still, with the audio track or silent, as MP4 (H.264/AAC) or 3GP (MPEG-4/AAC). */
	static void video(File still, File audio, boolean hd, boolean gp3, File out) throws Exception {
		List<String> a = new ArrayList<>(List.of("-loop", "1", "-i", still.getPath()));
		if (audio != null)
			a.addAll(List.of("-i", audio.getPath(), "-c:a", "aac", "-b:a", "96k"));
		else
			a.add("-an");
		a.addAll(List.of("-t", "4", "-r", "25", "-vf", "scale=-2:" + (hd ? 720 : 480) + ",format=yuv420p"));
		a.addAll(gp3 ? List.of("-c:v", "mpeg4", "-q:v", "4", "-f", "3gp") : List.of("-c:v", "libx264", "-preset", "veryfast", "-f", "mp4"));
		File part = new File(out.getPath() + ".part");
		a.addAll(List.of("-movflags", "+faststart", part.getPath()));
		ffmpeg(a.toArray(new String[0]));
		Files.move(part.toPath(), out.toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	static void ffmpeg(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-y", "-loglevel", "error"));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(StubServer.STATE, "ffmpeg.log"))).start();
		if (p.waitFor() != 0)
			throw new IOException("ffmpeg failed: " + String.join(" ", cmd));
	}

	// --------------------------------------------------------------------------------------------- render servers

	/**
	 * POST /main/pridavio renders the picture, /main/pridavio_video also the video (in the background: 404 until
	 * ready), /main/upload keeps a featured upload. The answer locates the result in its Content-Type header,
	 * "root&what&prefix": the picture is root + "tmp/0_" + prefix + "_0.jpg", the video the same with .mp4 or .3gp.
	 */
	static Resp render(Req r) throws Exception {
		Matcher m = match("/main/(pridavio|pridavio_video|upload)", r.path);
		if (m != null && r.method.equals("POST")) {
			Map<String, byte[]> parts = multipart(r);
			String prefix = Long.toHexString(random.nextLong() & Long.MAX_VALUE), name = "0_" + prefix + "_0";
			if (parts.get("image") == null)
				throw new IllegalArgumentException("no image");
			if (m.group(1).equals("upload")) {
				Files.write(new File(TMP, name + ".jpg").toPath(), parts.get("image"));
				return locator(r, "upload", prefix);
			}
			String effid = field(parts, "effid");
			if (effectRow(effid) == null)
				throw new IllegalArgumentException("unknown effect " + effid);
			BufferedImage snap = ImageIO.read(new ByteArrayInputStream(parts.get("image")));
			if (snap == null)
				throw new IllegalArgumentException("image is not a picture");
			Graphics2D g = graphics(snap);
			g.drawImage(template(Integer.parseInt(effid)), Math.round(Float.parseFloat(field(parts, "x"))),
					Math.round(Float.parseFloat(field(parts, "y"))), Integer.parseInt(field(parts, "width")),
					Integer.parseInt(field(parts, "height")), null);
			g.dispose();
			File still = new File(TMP, name + ".jpg");
			Files.write(still.toPath(), jpeg(snap));
			if (m.group(1).equals("pridavio_video")) {
				String audioId = field(parts, "audio_id");
				File audio = audioId.isEmpty() ? null : audio(audioId);
				if (audio != null && !audio.exists())
					throw new IllegalArgumentException("unknown audio " + audioId);
				boolean gp3 = field(parts, "format").equalsIgnoreCase("3GP"), hd = field(parts, "hd").equals("yes");
				File out = new File(TMP, name + (gp3 ? ".3gp" : ".mp4"));
				Thread t = new Thread(() -> {
					try {
						video(still, audio, hd, gp3, out);
					} catch (Exception e) {
						log("video " + out.getName() + " failed: " + e);
					}
				}, "stub-render");
				t.setDaemon(true);
				t.start();
			}
			return locator(r, effid, prefix);
		}
		if ((m = match("/pridavio/tmp/(0_\\w+_0\\.(jpg|mp4|3gp))", r.path)) != null)
			return file(new File(TMP, m.group(1)));
		return notFound();
	}

	static Resp locator(Req r, String what, String prefix) {
		Resp p = text(200, "");
		p.headers.put("Content-Type", "http://" + r.host + "/pridavio/&" + what + "&" + prefix);
		return p;
	}

	static String field(Map<String, byte[]> parts, String name) {
		byte[] b = parts.get(name);
		return b == null ? "" : new String(b, StandardCharsets.UTF_8).trim();
	}

	static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(Req r) {
		String type = r.headers.getOrDefault("Content-Type", "");
		if (!type.contains("boundary="))
			throw new IllegalArgumentException("not multipart/form-data");
		byte[] b = r.body, delim = ("--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""))
				.getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		for (int i = indexOf(b, delim, 0); i >= 0 && i + delim.length + 2 <= b.length && b[i + delim.length] != '-'; ) {
			int head = i + delim.length + 2, body = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4,
					next = indexOf(b, delim, body);
			Matcher m = PART_NAME.matcher(new String(b, head, body - head, StandardCharsets.ISO_8859_1));
			if (m.find())
				parts.put(m.group(1), Arrays.copyOfRange(b, body, next - 2));
			i = next;
		}
		return parts;
	}

	static int indexOf(byte[] b, byte[] what, int from) {
		outer:
		for (int i = Math.max(0, from); i <= b.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (b[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------------------------------ users' creations

	/** A page of creations, newest first, as a top-level array; [] past the last one. No comment count: no "comments". */
	static Resp creationsPage(int page) {
		List<String[]> all = new ArrayList<>(creations);
		all.sort(Comparator.comparingInt((String[] c) -> Integer.parseInt(c[0])).reversed());
		return json("[" + page(all, page, CREATIONS_PAGE).stream().map(c -> "{\"id\":" + js(c[0]) + ",\"title\":" + js(c[1])
				+ ",\"author\":" + js(c[2]) + ",\"other\":" + js(c[3]) + ",\"app\":" + js(c[4]) + ",\"link\":"
				+ js("http://assets.photoapps.example/creations/" + c[0]) + ",\"ext\":" + js(c[6]) + ",\"url\":"
				+ js(CDN + "/feature/orig_" + c[0] + "." + c[6]) + (c[7].isEmpty() ? "" : ",\"comments\":" + c[7]) + ",\"user_id\":" + js(c[8])
				+ ",\"effid\":" + js(c[5]) + "}").collect(Collectors.joining(",")) + "]");
	}

	/** The video of a creation; the sample ones are made from their still at the first request. */
	static synchronized File creationVideo(String id) throws Exception {
		File f = new File(FEATURE, "orig_" + id + ".mp4"), still = new File(FEATURE, "orig_" + id + ".jpg");
		if (!f.exists() && still.exists() && creations.stream().anyMatch(c -> c[0].equals(id) && c[6].equals("mp4")))
			video(still, null, false, false, f);
		return f;
	}

	/**
	 * GET /creations/new shows the form for the work at "url" (a result of the render servers); POST /creations adds
	 * it to the creations and redirects to redirect_to (moonlighting://success?id=N), or thanks without one.
	 */
	static Resp creationForm(Req r) throws Exception {
		if (r.path.equals("/creations/new") && r.method.equals("GET")) {
			StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>New creation</title>"
					+ "</head><body><h1>Share your creation</h1><img src=\"" + html(r.q("url")) + "\" style=\"max-width:100%\">"
					+ "<form method=\"post\" action=\"/creations\">");
			for (String k : List.of("url", "app", "effid", "lang", "redirect_to", "notification_id"))
				s.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(html(r.q(k))).append("\">");
			s.append("<p>Title <input name=\"title\"></p><p>Author <input name=\"author\"></p>"
					+ "<p>Description <textarea name=\"other\"></textarea></p><button type=\"submit\">Send</button></form></body></html>");
			return new Resp(200, "text/html; charset=utf-8", s.toString().getBytes(StandardCharsets.UTF_8));
		}
		if (r.path.equals("/creations") && r.method.equals("POST")) {
			Map<String, String> f = new HashMap<>();
			StubServer.form(new String(r.body, StandardCharsets.UTF_8), f);
			Matcher m = match("https?://[^/]+/pridavio/tmp/(0_\\w+_0\\.(jpg|mp4|3gp))(\\?.*)?", f.getOrDefault("url", ""));
			File work = m == null ? null : new File(TMP, m.group(1));
			if (work == null || !work.exists())
				return new Resp(400, "text/html; charset=utf-8", ("<p>The work " + html(f.get("url")) + " is not on this server.</p>")
						.getBytes(StandardCharsets.UTF_8));
			String id, ext = m.group(2).equals("jpg") ? "jpg" : "mp4";
			synchronized (creations) {
				id = "" + (creations.stream().mapToInt(c -> Integer.parseInt(c[0])).max().orElse(1000) + 1);
				File still = new File(FEATURE, "orig_" + id + ".jpg");
				if (ext.equals("jpg"))
					Files.copy(work.toPath(), still.toPath());
				else {
					Files.copy(work.toPath(), new File(FEATURE, "orig_" + id + ".mp4").toPath());
					ffmpeg("-i", work.getPath(), "-frames:v", "1", "-f", "image2", still.getPath());
				}
				String notification = f.getOrDefault("notification_id", "");
				creations.add(new String[]{id, f.getOrDefault("title", ""), f.getOrDefault("author", ""), f.getOrDefault("other", ""),
						f.getOrDefault("app", ""), f.getOrDefault("effid", ""), ext, "0", notification.isEmpty() ? "0" : notification});
			}
			String to = f.getOrDefault("redirect_to", "");
			if (to.isEmpty())
				return new Resp(200, "text/html; charset=utf-8", ("<p>Thank you! Creation " + id + " was added.</p>")
						.getBytes(StandardCharsets.UTF_8));
			Resp p = text(302, "");
			p.headers.put("Location", to + "?id=" + id);
			return p;
		}
		return notFound();
	}

	// -------------------------------------------------------------------------------------------- Facebook Graph

	/**
	 * me, <user>, <user>/friends, <user>/albums, <album>/photos (JSON, access_token required) and <id>/picture
	 * (a user's avatar, an album photo: 160 px, or 640x480 with type=normal).
	 */
	static Resp graph(Req r) throws Exception {
		String[] seg = r.path.substring(1).split("/");
		String me = facebook.get(0)[1], id = seg[0].equals("me") ? me : seg[0], sub = seg.length > 1 ? seg[1] : "";
		String[] user = facebook.stream().filter(f -> f[0].equals("user") && f[1].equals(id)).findFirst().orElse(null);
		String[] album = facebook.stream().filter(f -> f[0].equals("album") && f[1].equals(id)).findFirst().orElse(null);
		// The Graph API answers a picture request with a 302 redirect to the image file unless
		// redirect=false is given. This stub sends the JPEG itself with status 200, both for a
		// user's avatar and for an album photo.
		if (sub.equals("picture") && seg.length == 2) {
			if (user != null)
				return image(photo(Long.parseLong(id), 100, 100), "jpg");
			if (id.matches("\\d{3,}") && photoExists(Long.parseLong(id)))
				return image(r.q("type").equals("normal") ? photo(Long.parseLong(id), 640, 480)
						: photo(Long.parseLong(id), 160, 120), "jpg");
			return graphError(404, "Unsupported get request.", "GraphMethodException");
		}
		// The Graph API checks that the access token is valid and rejects a bad one with an
		// OAuthException. This stub accepts any non-empty token, such as the random one the
		// Facebook stub's authorize makes.
		if (r.q("access_token").isEmpty())
			return graphError(400, "An active access token must be used to query information about the current user.",
					"OAuthException");
		if (user != null && seg.length == 1)
			return json("{\"id\":" + js(id) + ",\"name\":" + js(user[2]) + "}");
		// Graph list answers can carry a paging object next to data. Here friends, albums and
		// photos each come whole in one data array, with no paging.
		if (user != null && sub.equals("friends") && seg.length == 2)
			return json("{\"data\":[" + facebook.stream().filter(f -> f[0].equals("user") && !f[1].equals(id))
					.map(f -> "{\"id\":" + js(f[1]) + ",\"name\":" + js(f[2]) + "}").collect(Collectors.joining(",")) + "]}");
		if (user != null && sub.equals("albums") && seg.length == 2)
			return json("{\"data\":[" + facebook.stream().filter(f -> f[0].equals("album") && f[2].equals(id))
					.map(f -> "{\"id\":" + js(f[1]) + ",\"name\":" + js(f[3]) + ",\"cover_photo\":" + js(f[1] + "01")
							+ ",\"count\":" + f[4] + "}").collect(Collectors.joining(",")) + "]}");
		if (album != null && sub.equals("photos") && seg.length == 2) {
			List<String> photos = new ArrayList<>();
			for (int i = 1; i <= Integer.parseInt(album[4]); i++) {
				String p = album[1] + String.format("%02d", i);
				photos.add("{\"id\":" + js(p) + ",\"picture\":" + js(GRAPH + "/" + p + "/picture") + ",\"source\":"
						+ js(GRAPH + "/" + p + "/picture?type=normal") + ",\"width\":640,\"height\":480}");
			}
			return json("{\"data\":[" + String.join(",", photos) + "]}");
		}
		return graphError(404, "Unsupported get request.", "GraphMethodException");
	}

	static boolean photoExists(long photo) {
		return facebook.stream().anyMatch(f -> f[0].equals("album") && f[1].equals("" + photo / 100)
				&& photo % 100 >= 1 && photo % 100 <= Integer.parseInt(f[4]));
	}

	/**
	 * Graph error objects also carry a numeric code and a trace id. The errors this stub makes
	 * have only message and type, so a caller that reads the code finds none.
	 */
	static Resp graphError(int status, String message, String type) {
		Resp p = json("{\"error\":{\"message\":" + js(message) + ",\"type\":" + js(type) + "}}");
		p.status = status;
		return p;
	}

	// -------------------------------------------------------------------------------------------------- helpers

	static Matcher match(String regex, String s) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.matches() ? m : null;
	}

	static Resp json(String s) {
		return new Resp(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Resp text(int status, String s) {
		return new Resp(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Resp notFound() {
		return text(404, "not found");
	}

	static Resp image(BufferedImage im, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, format, out);
		return new Resp(200, format.equals("png") ? "image/png" : "image/jpeg", out.toByteArray());
	}

	static Resp file(File f) {
		if (!f.isFile())
			return notFound();
		String n = f.getName();
		Resp p = new Resp(200, n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".3gp") ? "video/3gpp"
				: n.endsWith(".mp3") ? "audio/mpeg" : "image/jpeg", null);
		p.file = f;
		return p;
	}

	static String js(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}

	static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void save(Properties p, String name) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(StubServer.STATE, name))) {
			p.store(out, "stub server");
		}
	}

	static synchronized void log(String line) {
		try {
			Files.writeString(new File(StubServer.STATE, "access.log").toPath(), line + "\n", StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.err.println("stub server: " + line);
		}
	}
}
