package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in: one record (a user, a follow, a post, an uploaded file ...), a plain map of
 * field to value that the answers serialise as JSON. Values are compared as strings, so an id
 * matches whether it came as a number or as a form field.
 */
public class Rec extends LinkedHashMap<String, Object> {
	public Rec() {
	}

	public Rec(Map<String, ?> m) {
		super(m);
	}

	/** A record of key, value, key, value ... */
	public static Rec of(Object... kv) {
		Rec r = new Rec();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	public Rec set(String key, Object value) {
		put(key, value);
		return this;
	}

	public String str(String key) {
		Object v = get(key);
		return v == null ? "" : String.valueOf(v);
	}

	public long num(String key) {
		try {
			return Long.parseLong(str(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean is(String key, Object value) {
		return str(key).equals(String.valueOf(value));
	}
}
