/*
 * Runs ConnectionURLThread as a background worker and checks GET and POST requests made through
 * it. Each test queues one request, polls until the worker clears its sending flag, and then reads
 * sendResult and responseContent. A local HttpServer covers a reply without a declared length, and
 * an error status must leave sendResult false and no content.
 */
package com.bellanor.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bellanor.Support;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectionURLThreadTest {
	private ConnectionURLThread connection;

	@Before
	public void setUp() throws Exception {
		Support.startBackend();
		// A fresh thread is started for each test and stopped in tearDown, so no worker outlives
		// its test.
		connection = new ConnectionURLThread();
		connection.start();
	}

	@After
	public void tearDown() {
		connection.stopThread();
	}

	/**
	 * Polls every 10 ms for at most 20 seconds; if sending is still true by then, the assertion
	 * fails the test instead of letting it hang.
	 */
	private void await() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (connection.sending && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertFalse(connection.sending);
	}

	@Test
	public void getReadsTheWholeReply() throws Exception {
		connection.get("http://service.example/update/nueva.txt");
		await();
		assertTrue(connection.sendResult);
		assertEquals("1.1,http://www.telefonia.example/descargas/app-1.1.apk,0", connection.responseContent);
	}

	@Test
	public void postSendsTheDataAndReadsTheWholeReply() throws Exception {
		connection.post("http://ws.telefonia.example/softphone/ws",
				"<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
						+ "<n0:obtenerTarifas xmlns:n0=\"http://ws.com/\"/></soap:Body></soap:Envelope>");
		await();
		assertTrue(connection.sendResult);
		assertTrue(connection.responseContent.contains("<destino>Argentina Fijo</destino>"));
		assertTrue(connection.responseContent.endsWith("Envelope>"));
	}

	@Test
	public void chunkedReplyIsReadWhole() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// A length of 0 makes the JDK server use chunked transfer encoding, so the client must
			// read until the stream ends to get the whole text.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write("2.0,http://www.telefonia.example/descargas/app-2.0.apk".getBytes());
			ex.close();
		});
		server.start();
		try {
			connection.get("http://localhost:" + server.getAddress().getPort() + "/");
			await();
			assertTrue(connection.sendResult);
			assertEquals("2.0,http://www.telefonia.example/descargas/app-2.0.apk", connection.responseContent);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void errorStatusIsAFailedRequest() throws Exception {
		connection.get("http://service.example/update/no-existe.txt");
		await();
		assertFalse(connection.sendResult);
		assertNull(connection.responseContent);
	}
}
