package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Backend stand-in for the app's server. Answers each command the app posts to
 * http://127.0.0.1:PORT/tuituizu/COMMAND with one line of JSON built from the records of a
 * Store, and serves the records of kind "file" (uploads, captchas, seeded files: "path", "type",
 * "data" bytes or "text") from the server root. Each feature file registers its commands with
 * on(), from one line in the constructor. Start: main(PORT), 0 = a free port.
 */
public class Server {
	public static final String BASE = "/tuituizu/";
	private static Server instance;

	public interface Command {
		Object run(Req r) throws Exception;
	}

	public final Store store = new Store(Path.of("stubs/server/seed.json"));
	private final Map<String, Command> exact = new HashMap<>(), prefix = new HashMap<>();
	private final HttpServer http;

	private Server(int port) throws IOException {
		// the commands: one line per feature file
		new CoreCommands(this);
		new PsmCommands(this);
		new LauncherCommands(this);
		new RecommendCommands(this);
		new InvitationCommands(this);
		new MomentCommands(this);
		new TicketCommands(this);
		new PointCommands(this);
		new EventCommands(this);
		new PartnerCommands(this);
		new MineCommands(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static synchronized Server start(int port) throws IOException {
		if (instance == null) instance = new Server(port);
		return instance;
	}

	/** The running server, for test code: Server.get().store. */
	public static Server get() {
		return instance;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
	}

	/** Routes a command; a path ending "/*" is a prefix whose rest the command gets as Req.tail. */
	public void on(String path, Command c) {
		if (path.endsWith("/*")) prefix.put(path.substring(0, path.length() - 1), c);
		else exact.put(trim(path), c);
	}

	private static String trim(String path) {
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	private Command route(Req r) {
		Command c = exact.get(trim(r.command));
		if (c != null) return c;
		String best = null;
		for (String p : prefix.keySet())
			if (r.command.startsWith(p) && (best == null || p.length() > best.length())) best = p;
		if (best == null) return null;
		r.tail = r.command.substring(best.length());
		return prefix.get(best);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=UTF-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith(BASE)) {
				Req r = new Req(ex, path.substring(BASE.length()));
				Command c = route(r);
				Object answer;
				if (c == null) {
					status = 404;
					answer = err(404, "unknown command " + r.command);
				} else synchronized (store) {
					answer = c.run(r);
				}
				body = json(answer).getBytes(StandardCharsets.UTF_8);
			} else {
				Rec f = store.first("file", "path", path);
				if (f == null) status = 404;
				body = f == null ? new byte[0] : f.get("data") instanceof byte[] ? (byte[]) f.get("data")
						: f.str("text").getBytes(StandardCharsets.UTF_8);
				if (f != null) type = f.str("type").isEmpty() ? "text/plain; charset=UTF-8" : f.str("type");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = json(err(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** One line of JSON: maps become objects, collections arrays. */
	static String json(Object o) {
		if (o instanceof Map) return new JSONObject((Map<?, ?>) o).toString();
		if (o instanceof Collection) return new JSONArray((Collection<?>) o).toString();
		return String.valueOf(o);
	}

	public static Rec ok(Object data) {
		return ok("成功", data);
	}

	/** {errcode: 0, errmsg, data}; data left out when null. */
	public static Rec ok(String msg, Object data) {
		Rec r = Rec.of("errcode", 0, "errmsg", msg);
		if (data != null) r.put("data", data);
		return r;
	}

	public static Rec err(int code, String msg) {
		return Rec.of("errcode", code, "errmsg", msg);
	}

	/**
	 * The list form {emptyResult, results, pageInfo} of the page asked for by "page" (from 1) and
	 * "rows" (10 when only page is sent; without page, or page 0, all in one page). pageInfo holds
	 * pageNumber, pageSize, totalQuantity, totalPage, firstPage and lastPage.
	 */
	public static <T> Rec page(Req r, List<T> all, Function<T, Object> view) {
		int total = all.size(), page = Math.max(0, r.num("page", 0));
		int size = page > 0 ? Math.max(1, r.num("rows", 10)) : Math.max(1, total);
		page = Math.max(1, page);
		int pages = Math.max(1, (total + size - 1) / size), from = Math.min(total, (page - 1) * size);
		List<Object> results = new ArrayList<>();
		for (T t : all.subList(from, Math.min(total, from + size))) results.add(view.apply(t));
		return Rec.of("emptyResult", results.isEmpty(), "results", results, "pageInfo",
				Rec.of("pageNumber", page, "pageSize", size, "totalQuantity", total, "totalPage", pages,
						"firstPage", page == 1, "lastPage", page >= pages));
	}

	public static void main(String[] args) throws IOException {
		System.out.println("serving " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
	}
}
