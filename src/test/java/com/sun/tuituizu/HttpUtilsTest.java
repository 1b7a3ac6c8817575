/*
 * Tests HttpUtils.post against a JDK HttpServer on a free loopback port. startServer points
 * BaseApplication.mDomain at that server, and stopServer restores the old value. The handler
 * stores the request path and decoded form body in received, then answers with a fixed two-line
 * body; paths under /app/broken get status 500. Each test posts from a Robolectric-built screen
 * and drains the main looper through Recorder.await until two callbacks arrive. It then checks the
 * order of the callbacks and that none ran off the main thread.
 */
package com.sun.tuituizu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.valnevex.lib.baseworld.BaseApplication;
import com.valnevex.lib.baseworld.activity.BaseActivity;
import com.valnevex.lib.baseworld.utils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/** HttpUtils posts a screen's form to the server and answers on the main thread. */
@RunWith(AppTestRunner.class)
public class HttpUtilsTest {
	/**
	 * An empty __show is enough here, because HttpUtils.post only needs a real activity to work
	 * with.
	 */
	public static class Screen extends BaseActivity {
		@Override
		public void __show() {
		}
	}

	/** Records each callback and whether it ran on the main thread. */
	static class Recorder implements HttpUtils.HttpCompletionHandler {
		/**
		 * Callbacks in arrival order, as strings such as "start" or "failure ConnectException";
		 * the tests compare the whole list.
		 */
		final List<String> events = new ArrayList<>();
		/**
		 * Once set it is never cleared, so a single callback off the main looper fails the test.
		 */
		boolean offMain;

		private void add(String e) {
			// On a thread without a looper, myLooper() is null, and that also counts as off the
			// main thread.
			offMain |= Looper.myLooper() != Looper.getMainLooper();
			events.add(e);
		}

		public void onStart() { add("start"); }
		public void onSuccess(String resmsg) { add("success " + resmsg); }
		public void onFailure(Throwable error) { add("failure " + error.getClass().getSimpleName()); }

		/**
		 * Polls for at most 200 rounds of 50 ms, about 10 s, until a start event and a final event
		 * are recorded. Each round idles the main looper so posted callbacks run. A timeout
		 * returns quietly and leaves the assertions to report it.
		 */
		void await() throws InterruptedException {
			for (int i = 0; i < 200 && events.size() < 2; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	private HttpServer server;
	private String domain, received;

	@Before
	public void startServer() throws Exception {
		domain = BaseApplication.mDomain;
		// Port 0 lets the system pick any free port, so parallel runs don't clash.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The body is URL-decoded so the assertion can compare the non-ASCII nickname as plain
			// text.
			received = ex.getRequestURI().getPath() + "?"
					+ URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
			// Two JSON objects on separate lines, so the success test can prove onSuccess gets the
			// whole body and not just the first line.
			byte[] answer = "{\"errcode\":0}\n{\"second\":1}".getBytes("UTF-8");
			// The body is the same in both cases, so the broken case shows that the status alone
			// decides failure.
			ex.sendResponseHeaders(received.startsWith("/app/broken") ? 500 : 200, answer.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		BaseApplication.mDomain = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
	}

	@After
	public void stopServer() {
		server.stop(0);
		// mDomain is static, so it must be restored or later tests in the same JVM would reach
		// this stopped server.
		BaseApplication.mDomain = domain;
	}

	@Test
	public void postsFormUnderDomainAndHandsTheWholeAnswerOnMainThread() throws Exception {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		RequestParams rp = new RequestParams();
		rp.put("nickname", "张三");
		Recorder r = new Recorder();
		new HttpUtils().post(screen, "mobile/account/phone", rp, r);
		r.await();
		assertEquals("/app/mobile/account/phone?nickname=张三", received);
		assertEquals(List.of("start", "success {\"errcode\":0}\n{\"second\":1}"), r.events);
		assertFalse(r.offMain);
	}

	@Test
	public void anErrorStatusIsAFailureEvenWithABody() throws Exception {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		Recorder r = new Recorder();
		// "broken" resolves to /app/broken, which the handler answers with 500.
		new HttpUtils().post(screen, "broken", new RequestParams(), r);
		r.await();
		assertEquals(List.of("start", "failure HttpResponseException"), r.events);
		assertFalse(r.offMain);
	}

	@Test
	public void failureReachesHandlerOnMainThread() throws Exception {
		// The port is reserved by binding a socket and then freed by closing it, so nothing should
		// be listening on it.
		int closed;
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closed = s.getLocalPort();
		}
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		Recorder r = new Recorder();
		// An absolute URL to the closed port; received staying null shows that no request reached
		// the test server.
		new HttpUtils().post(screen, "http://127.0.0.1:" + closed + "/x", new RequestParams(), r);
		r.await();
		assertEquals(List.of("start", "failure ConnectException"), r.events);
		assertFalse(r.offMain);
		assertNull(received);
	}
}
