package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend stand-in: the in-memory records, by kind ("user", "follow", "file" ...). Each kind
 * numbers its records from 1 ("id") and stamps "created" (ms) unless given. reset() drops
 * everything and reloads the seed file: {"kind": [record, ...], ...}, keys starting "_" skipped.
 */
public class Store {
	private final Path seed;
	private final Map<String, List<Rec>> kinds = new HashMap<>();
	private final Map<String, Long> ids = new HashMap<>();

	public Store(Path seed) {
		this.seed = seed;
		reset();
	}

	public synchronized void reset() {
		kinds.clear();
		ids.clear();
		try {
			JSONObject o = new JSONObject(Files.readString(seed));
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String kind = it.next();
				if (kind.startsWith("_")) continue;
				JSONArray a = o.getJSONArray(kind);
				for (int i = 0; i < a.length(); i++) add(kind, (Rec) plain(a.get(i)));
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("seed " + seed, e);
		}
	}

	private static Object plain(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			Rec r = new Rec();
			for (Iterator<String> it = o.keys(); it.hasNext(); ) {
				String k = it.next();
				r.put(k, plain(o.get(k)));
			}
			return r;
		}
		if (v instanceof JSONArray) {
			List<Object> l = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) v).length(); i++) l.add(plain(((JSONArray) v).get(i)));
			return l;
		}
		return v == JSONObject.NULL ? null : v;
	}

	public synchronized Rec add(String kind, Rec r) {
		long next = ids.getOrDefault(kind, 1L);
		if (r.containsKey("id")) next = Math.max(next, r.num("id") + 1);
		else r.put("id", next++);
		ids.put(kind, next);
		r.putIfAbsent("created", System.currentTimeMillis());
		kinds.computeIfAbsent(kind, k -> new ArrayList<>()).add(r);
		return r;
	}

	/** The records of a kind whose fields equal the given key, value, key, value ..., oldest first. */
	public synchronized List<Rec> where(String kind, Object... kv) {
		List<Rec> out = new ArrayList<>();
		for (Rec r : kinds.getOrDefault(kind, List.of())) if (matches(r, kv)) out.add(r);
		return out;
	}

	public Rec first(String kind, Object... kv) {
		List<Rec> l = where(kind, kv);
		return l.isEmpty() ? null : l.get(0);
	}

	public Rec get(String kind, Object id) {
		return first(kind, "id", id);
	}

	public int count(String kind, Object... kv) {
		return where(kind, kv).size();
	}

	/** Removes the matching records and answers how many there were. */
	public synchronized int remove(String kind, Object... kv) {
		List<Rec> l = kinds.getOrDefault(kind, new ArrayList<>());
		int n = l.size();
		l.removeIf(r -> matches(r, kv));
		return n - l.size();
	}

	private static boolean matches(Rec r, Object[] kv) {
		for (int i = 0; i < kv.length; i += 2) if (!r.is((String) kv[i], kv[i + 1])) return false;
		return true;
	}
}
