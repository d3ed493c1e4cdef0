/*
 * Tests the fresh package's HTTP helpers and its response parsing without Robolectric, against a
 * real HttpServer on a free loopback port that is started before each test and stopped after it.
 * The server records each request's method, path and decoded query in seen and answers with the
 * fixed line JSON in BODY, using status 500 when the query contains fail. AsyncHttpPost and
 * AsyncHttpGet run on DefaultThreadPool and report through the two-argument callback, which queues
 * the result and request code for the test thread to poll.
 */
package com.fenbelia.fresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbelia.fresh.net.AsyncHttpGet;
import com.fenbelia.fresh.net.AsyncHttpPost;
import com.fenbelia.fresh.net.DefaultThreadPool;
import com.fenbelia.fresh.net.ThreadCallBack;
import com.fenbelia.ticket.entity.BusLineTicketEntity;
import com.fenbelia.ticket.parse.TicketBusResultResponse;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class FreshRequestTest {

	/**
	 * One line whose seat and sold counts are equal, plus a page total of 2; the parse test reads
	 * each of these values back.
	 */
	private static final String BODY = "{\"lineInfo\":[{\"lineId\":3,\"carNo\":\"京A1234\",\"price\":8.0,"
			+ "\"orgiPrice\":10.0,\"startTime\":\"07:30:00\",\"timeLong\":45,\"seatCount\":40,\"soldCount\":40,"
			+ "\"startLocation\":{\"address\":\"西二旗\"},\"endLocation\":{\"address\":\"国贸\"}}],"
			+ "\"page\":{\"totalPages\":2}}";

	private HttpServer server;

	private String url;

	/**
	 * Filled on the server's threads and drained by the test thread; add throws
	 * IllegalStateException once ten entries are unread, and each test sends at most three
	 * requests.
	 */
	private final BlockingQueue<String> seen = new ArrayBlockingQueue<String>(10);

	private final BlockingQueue<Object[]> callBacks = new ArrayBlockingQueue<Object[]>(10);

	/**
	 * Only the two-argument callback queues anything; a helper that reported through the
	 * one-argument variant would make nextCallBack time out.
	 */
	private final ThreadCallBack callBack = new ThreadCallBack() {
		@Override
		public void onCallbackFromThread(String result) {
		}

		@Override
		public void onCallBackFromThread(String result, int requestCode) {
			callBacks.add(new Object[] { result, requestCode });
		}
	};

	@Before
	public void startServer() throws IOException {
		// Port 0 asks for any free port, and backlog 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Decoding the raw query as UTF-8 turns both + and %20 into spaces, so the
				// assertions compare readable text.
				String query = URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8");
				seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + "?" + query);
				byte[] out = BODY.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "application/json");
				// The body is sent even with status 500, so a null result in the callback comes
				// from how the client treats the status, not from an empty reply.
				ex.sendResponseHeaders(query.contains("fail") ? 500 : 200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		// The helpers request the path /api, which the context registered at / also handles.
		url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/api";
	}

	@After
	public void stopServer() {
		// Delay 0 stops the server at once without waiting for open exchanges.
		server.stop(0);
	}

	private Object[] nextCallBack() throws InterruptedException {
		// Waits up to ten seconds for each callback, so a lost callback fails the test instead of
		// hanging it.
		Object[] r = callBacks.poll(10, TimeUnit.SECONDS);
		assertTrue("no call back", r != null);
		return r;
	}

	@Test
	public void requestsRunInPoolAndCallBackWithBodyAndRequestCode() throws Exception {
		// LinkedHashMap keeps insertion order, so the query is city then pageNo.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("city", "北京 朝阳");
		params.put("pageNo", 1);
		DefaultThreadPool.getInstance().execute(new AsyncHttpPost(callBack, url, params, 7));
		Object[] r = nextCallBack();
		assertEquals(BODY, r[0]);
		assertEquals(7, r[1]);
		// Even for POST the parameters arrive in the URL query, which is where the handler reads
		// them.
		assertEquals("POST /api?city=北京 朝阳&pageNo=1", seen.poll(1, TimeUnit.SECONDS));

		DefaultThreadPool.getInstance().execute(new AsyncHttpGet(callBack, url, params, -1));
		r = nextCallBack();
		assertEquals(BODY, r[0]);
		// The request code, here -1, comes back unchanged.
		assertEquals(-1, r[1]);
		assertEquals("GET /api?city=北京 朝阳&pageNo=1", seen.poll(1, TimeUnit.SECONDS));

		params.put("mode", "fail");
		DefaultThreadPool.getInstance().execute(new AsyncHttpGet(callBack, url, params, 3));
		r = nextCallBack();
		// On status 500 the callback gets a null result but still its request code.
		assertNull(r[0]);
		assertEquals(3, r[1]);
	}

	@Test
	public void responseMessageParsesBodyOrError() {
		TicketBusResultResponse ok = new TicketBusResultResponse();
		ok.parse(BODY);
		assertTrue(ok.isSuccess());
		assertEquals(2, ok.getPage().getTotalPages());
		assertEquals(1, ok.getResults().size());
		BusLineTicketEntity line = ok.getResults().get(0);
		assertEquals(3, line.getLineId());
		assertEquals("西二旗", line.getStartLocation().getAddress());
		assertEquals("国贸", line.getEndLocation().getAddress());
		assertEquals(8.0, line.getPrice(), 0);
		assertEquals(10.0, line.getOrgiPrice(), 0);
		assertEquals("07:30:00", line.getStartTime());
		assertEquals(line.getSeatCount(), line.getSoldCount());

		TicketBusResultResponse error = new TicketBusResultResponse();
		error.parse("{\"code\":\"9\",\"subErrors\":[{\"code\":\"x\",\"message\":\"线路不存在\"}]}");
		assertFalse(error.isSuccess());
		assertEquals("9", error.getCode());
		// The message comes from the sub-error, since the error JSON has no top-level message.
		assertEquals("线路不存在", error.getMessage());
		assertNull(error.getResults());

		TicketBusResultResponse none = new TicketBusResultResponse();
		// Parsing null gives an unsuccessful response with no code rather than throwing.
		none.parse(null);
		assertFalse(none.isSuccess());
		assertNull(none.getCode());
	}
}
