package server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * Backend stand-in: one command as posted: its path, the rest of the path after a prefix route
 * (e.g. the user id of "account/gift/count/{user_id}"), the fields of the query string and of
 * the urlencoded or multipart body, and the files of a multipart body.
 */
public class Req {
	private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
	public final String command;
	public String tail = "";
	/** "http://host:port" as the client addressed the server, for URLs it answers. */
	public final String root;
	public final Map<String, String> params = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();

	Req(HttpExchange ex, String command) throws IOException {
		this.command = command;
		root = "http://" + ex.getRequestHeaders().getFirst("Host");
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
		else form(new String(body, StandardCharsets.UTF_8));
	}

	public String get(String key) {
		return params.getOrDefault(key, "");
	}

	public int num(String key, int def) {
		try {
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private void form(String s) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) params.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private void multipart(byte[] body, String boundary) {
		String s = new String(body, StandardCharsets.ISO_8859_1), d = "--" + boundary;
		int i = s.indexOf(d);
		while (i >= 0 && !s.startsWith("--", i + d.length())) {
			int head = i + d.length(), content = s.indexOf("\r\n\r\n", head), end = s.indexOf("\r\n" + d, head);
			if (content < 0 || end < 0) break;
			String h = s.substring(head, content);
			Matcher m = NAME.matcher(h);
			byte[] v = Arrays.copyOfRange(body, content + 4, end);
			if (m.find()) {
				if (h.contains("filename=")) files.put(m.group(1), v);
				else params.put(m.group(1), new String(v, StandardCharsets.UTF_8));
			}
			i = end + 2;
		}
	}
}
