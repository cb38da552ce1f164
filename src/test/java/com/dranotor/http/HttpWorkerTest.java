/*
 * Tests HttpWorker's get and put against a JDK HttpServer on a local free port, started before and
 * stopped after each test. The echo context records the request's method, raw query and body,
 * which the test reads once its async handler has set result. The logo.png context returns fixed
 * bytes typed image/png for a binary handler.
 */
package com.dranotor.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dranotor.faceplay.FacePlayTestBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HttpWorkerTest extends FacePlayTestBase {

	/**
	 * Bytes served by /logo.png; the binary test compares them exactly.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff };
	/**
	 * Expected encoded pairs, compared as a set so their order does not matter; the space in "face
	 * play" is form-encoded as +.
	 */
	private static final Set<String> PARAMS = new HashSet<>(Arrays.asList("name=face+play", "n=2"));
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's thread and read on the test thread, hence volatile.
	 */
	private volatile String method, query, body;
	/**
	 * Set by the response callbacks and null until a success or failure arrives, which each test
	 * polls for.
	 */
	private Object result;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			ByteArrayOutputStream sent = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			// Drains the whole request body before replying, so a put's form body is captured in
			// full.
			for (int b; (b = in.read()) >= 0;) {
				sent.write(b);
			}
			method = ex.getRequestMethod();
			query = ex.getRequestURI().getRawQuery();
			body = sent.toString();
			// Length 2 matches the two bytes of "ok".
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		server.createContext("/logo.png", ex -> {
			ex.getResponseHeaders().add("Content-Type", "image/png");
			ex.sendResponseHeaders(200, PNG.length);
			OutputStream out = ex.getResponseBody();
			out.write(PNG);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private AsyncHttpResponseHandler text() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] body) {
				// A success becomes "status body", for example "200 ok".
				result = status + " " + new String(body, StandardCharsets.UTF_8);
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
				result = "failure " + status;
			}
		};
	}

	private static RequestParams params() {
		RequestParams params = new RequestParams();
		params.put("name", "face play");
		params.put("n", "2");
		return params;
	}

	@Test
	public void getSendsTheParametersInTheQuery() throws Exception {
		HttpWorker.get(base + "/echo", params(), text());
		idleUntil(() -> result != null);
		assertEquals("200 ok", result);
		assertEquals("GET", method);
		// GET carries the parameters in the query and sends an empty body.
		assertEquals(PARAMS, new HashSet<>(Arrays.asList(query.split("&"))));
		assertEquals("", body);
	}

	@Test
	public void putSendsTheParametersInTheBody() throws Exception {
		HttpWorker.put(base + "/echo", params(), text());
		idleUntil(() -> result != null);
		assertEquals("200 ok", result);
		assertEquals("PUT", method);
		// PUT sends them in the body, so the URI has no query.
		assertEquals(null, query);
		assertEquals(PARAMS, new HashSet<>(Arrays.asList(body.split("&"))));
	}

	@Test
	public void binaryGetHandsTheBytesOver() throws Exception {
		// BinaryHttpResponseHandler accepts only the listed content types, so the server's
		// image/png header is what lets this succeed.
		HttpWorker.get(base + "/logo.png", new BinaryHttpResponseHandler(new String[] { "image/png" }) {
			@Override
			public void onSuccess(int status, Header[] headers, byte[] data) {
				result = data;
			}

			@Override
			public void onFailure(int status, Header[] headers, byte[] data, Throwable error) {
				result = "failure " + status;
			}
		});
		idleUntil(() -> result != null);
		assertArrayEquals(PNG, (byte[]) result);
	}

	@Test
	public void aMissingPageReachesOnFailure() throws Exception {
		// No context matches /none, so the JDK server answers 404, which must reach onFailure with
		// that status; the parameters may be null.
		HttpWorker.get(base + "/none", null, text());
		idleUntil(() -> result != null);
		assertEquals("failure 404", result);
	}
}
