/*
 * Checks protocol features. OPTIONS must list GET in Allow, and TRACE must echo the request back
 * as message/http. Two pipelined requests on one connection must both be answered. A page and a
 * folder listing must come back compressed with gzip or deflate when the client asks.
 */
package com.fenbenia;

import com.fenbenia.TestServer.Reply;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 5: OPTIONS, TRACE, several requests on one connection, and compressed replies. */
class ProtocolTest {
	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	@Test
	void optionsAndTrace() throws Exception {
		Reply options = TestServer.send("OPTIONS * HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n");
		assertTrue(options.header("Allow").contains("GET"), options.head);
		Reply trace = TestServer.send("TRACE /a HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n");
		assertEquals("message/http", trace.header("Content-Type"));
		assertTrue(trace.text().startsWith("TRACE /a HTTP/1.1\r\nHost: x"), trace.text());
	}

	@Test
	void keepAlive() throws Exception {
		// The first request has no Connection header, so the HTTP/1.1 connection stays open. The
		// second one's close ends it, which is why the reply text must end with the index page.
		Reply r = TestServer.send("GET /a.txt HTTP/1.1\r\nHost: x\r\n\r\nGET /index.html HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n");
		assertTrue(r.all.contains("0123456789abcdefghij"), r.all);
		assertTrue(r.all.endsWith("<html>root index</html>"), r.all);
	}

	@Test
	void compression() throws Exception {
		TestServer.page("zip.dqm", "<% for (int i = 0; i < 50; i++) { %>compressed <% } %>");
		Reply gzip = TestServer.send("GET /zip.dqm HTTP/1.1\r\nHost: x\r\nAccept-Encoding: gzip\r\nConnection: close\r\n\r\n");
		assertEquals("gzip", gzip.header("Content-Encoding"));
		// The 50 loop passes repeat "compressed ", so the unzipped page starts with it twice.
		String page = new String(new GZIPInputStream(new ByteArrayInputStream(gzip.body)).readAllBytes());
		assertTrue(page.startsWith("compressed compressed"), page);
		Reply deflate = TestServer.send("GET /dir/ HTTP/1.1\r\nHost: x\r\nAccept-Encoding: deflate\r\nConnection: close\r\n\r\n");
		assertEquals("deflate", deflate.header("Content-Encoding"));
		// InflaterInputStream reads zlib-wrapped deflate data, so the listing must be sent in that
		// form.
		String list = new String(new InflaterInputStream(new ByteArrayInputStream(deflate.body)).readAllBytes());
		assertTrue(list.contains("listed.txt"), list);
	}
}
