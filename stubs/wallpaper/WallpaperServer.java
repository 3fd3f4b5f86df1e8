/*
 * Stand-in for the wallpaper service at http://wallpaper.example/app/, which can't be had: a small
 * working server over the data file wallpapers.txt beside it. It answers every URL in the app's
 * Constants in the list XML that RemoteRequest reads, counts votes, clicks and tags, and makes the
 * pictures (a solid JPEG per entry) from the data. It listens on 127.0.0.1 only; the app reaches
 * it through the JVM's proxy setting, -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * Start: java -cp target/classes wallpaper.WallpaperServer PORT [DATA_FILE]
 */
package wallpaper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class WallpaperServer {
	public static final File DATA = new File("stubs/wallpaper/wallpapers.txt");
	public static final int PAGE_SIZE = 8;

	/** A catalog, subject or wallpaper line of the data file. */
	static class Entry {
		int id, colour, catalog, subject, clicks, uses, likes, dislikes;
		String name, info, date, tags;
		boolean recommended;
	}

	private final List<Entry> catalogs = new ArrayList<Entry>();
	private final List<Entry> subjects = new ArrayList<Entry>();
	private final List<Entry> wallpapers = new ArrayList<Entry>();
	private final HttpServer server;

	public WallpaperServer(int port, File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			Entry e = new Entry();
			e.id = Integer.parseInt(f[1]);
			e.name = f[2];
			e.colour = Integer.parseInt(f[3], 16);
			if (f[0].equals("wallpaper")) {
				e.catalog = Integer.parseInt(f[4]);
				e.subject = Integer.parseInt(f[5]);
				e.recommended = f[6].equals("1");
				e.date = f[7];
				e.clicks = Integer.parseInt(f[8]);
				e.uses = Integer.parseInt(f[9]);
				e.likes = Integer.parseInt(f[10]);
				e.dislikes = Integer.parseInt(f[11]);
				e.info = f[12];
				e.tags = f[13];
				wallpapers.add(e);
			} else {
				e.info = f[4];
				(f[0].equals("catalog") ? catalogs : subjects).add(e);
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "wallpaper-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "text/xml; charset=UTF-8";
		synchronized (this) {
			if (path.startsWith("/app/uploadfile/")) {
				body = picture(path);
				type = "image/jpeg";
			} else {
				body = answer(path.substring(path.lastIndexOf('/') + 1), q);
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private byte[] answer(String name, Map<String, String> q) throws IOException {
		int id = number(q.get("id"), -1);
		Entry wallpaper = find(wallpapers, id);
		List<Entry> found = new ArrayList<Entry>();
		switch (name) {
		case "catalog.php":
			return list(catalogs, "catalog", 1);
		case "subject.php":
			return list(subjects, "subject", 1);
		case "list.php":
			for (Entry w : wallpapers) {
				if ((id == 0 || w.catalog == id) && (!"1".equals(q.get("istj")) || w.recommended)) {
					found.add(w);
				}
			}
			sort(found, q.get("isnew"));
			return list(found, null, number(q.get("page"), 1));
		case "list_subject.php":
			for (Entry w : wallpapers) {
				if (w.subject == id) {
					found.add(w);
				}
			}
			return list(found, null, number(q.get("page"), 1));
		case "list_random.php":
			found.addAll(wallpapers);
			Collections.shuffle(found);
			found = found.subList(0, Math.min(number(q.get("count"), 1), found.size()));
			return list(found, null, 1);
		case "content.php":
			if (wallpaper != null) {
				wallpaper.clicks++;
				found.add(wallpaper);
			}
			return list(found, null, 1);
		case "voit.php":
			String type = q.get("type");
			if (wallpaper == null || !Arrays.asList("1", "2", "3").contains(type)) {
				return result("error");
			}
			if (type.equals("1")) {
				wallpaper.likes++;
			} else if (type.equals("2")) {
				wallpaper.dislikes++;
			} else {
				wallpaper.uses++;
			}
			return result("ok");
		case "add_tags.php":
			Entry tagged = find(wallpapers, number(q.get("content_id"), -1));
			String tag = q.get("tag_name");
			if (tagged == null || tag == null) {
				return result("error");
			}
			tag = URLDecoder.decode(tag, "GB2312");
			tagged.tags = tagged.tags.isEmpty() ? tag : tagged.tags + "," + tag;
			return result("ok");
		default:
			return null;
		}
	}

	/** isnew: 1 newest first, 2 most clicked, 3 most used, 4 most liked; else the file's order. */
	private static void sort(List<Entry> list, String isnew) {
		Comparator<Entry> order;
		if ("1".equals(isnew)) {
			order = Comparator.comparing((Entry e) -> e.date).reversed();
		} else if ("2".equals(isnew)) {
			order = Comparator.comparingInt((Entry e) -> -e.clicks);
		} else if ("3".equals(isnew)) {
			order = Comparator.comparingInt((Entry e) -> -e.uses);
		} else if ("4".equals(isnew)) {
			order = Comparator.comparingInt((Entry e) -> -e.likes);
		} else {
			return;
		}
		list.sort(order);
	}

	/** One page of the list; folder names the picture folder of catalogs and subjects. */
	private static byte[] list(List<Entry> all, String folder, int page) {
		int total = all.size();
		int from = Math.min(Math.max(page - 1, 0) * PAGE_SIZE, total);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>");
		sb.append("<nowpage>").append(page).append("</nowpage>");
		sb.append("<maxpage>").append((total + PAGE_SIZE - 1) / PAGE_SIZE).append("</maxpage>");
		sb.append("<record_count>").append(total).append("</record_count>\n<list>\n");
		for (Entry e : all.subList(from, Math.min(from + PAGE_SIZE, total))) {
			sb.append("<li>");
			element(sb, "id", e.id);
			element(sb, "name", e.name);
			element(sb, "info", e.info);
			if (folder != null) {
				element(sb, "pic", "uploadfile/" + folder + "/" + e.id + ".jpg");
			} else {
				element(sb, "pic", e.id + ".jpg");
				element(sb, "like_count", e.likes);
				element(sb, "nolike_count", e.dislikes);
				element(sb, "use_count", e.uses);
				element(sb, "click_count", e.clicks);
				element(sb, "date", e.date);
				element(sb, "tags", e.tags);
			}
			sb.append("</li>\n");
		}
		sb.append("</list></root>\n");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void element(StringBuilder sb, String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		sb.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
	}

	private static byte[] result(String text) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>" + text + "</result>\n")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** /app/uploadfile/{wallpaper/small,wallpaper/big,catalog,subject}/ID.jpg */
	private byte[] picture(String path) throws IOException {
		String folder = path.substring("/app/uploadfile/".length(), path.lastIndexOf('/'));
		String file = path.substring(path.lastIndexOf('/') + 1);
		int id = number(file.endsWith(".jpg") ? file.substring(0, file.length() - 4) : null, -1);
		Entry e;
		int width = 120, height = 90;
		if (folder.equals("wallpaper/big")) {
			e = find(wallpapers, id);
			width = 960;
			height = 800;
		} else if (folder.equals("wallpaper/small")) {
			e = find(wallpapers, id);
		} else if (folder.equals("catalog")) {
			e = find(catalogs, id);
		} else if (folder.equals("subject")) {
			e = find(subjects, id);
		} else {
			return null;
		}
		if (e == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, e.colour);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static Entry find(List<Entry> list, int id) {
		for (Entry e : list) {
			if (e.id == id) {
				return e;
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return q;
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	public static void main(String[] args) throws IOException {
		File data = args.length > 1 ? new File(args[1]) : DATA;
		WallpaperServer server = new WallpaperServer(Integer.parseInt(args[0]), data);
		System.out.println("wallpaper service stand-in on 127.0.0.1:" + server.getPort() + " (" + data + ")");
	}
}
