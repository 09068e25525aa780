/*
 * Checks dynamic pages end to end. One page uses a directive, a declaration, a scriptlet,
 * expressions, an include and an application bean; it is run twice, then rewritten and run again.
 * An unbuffered page must be chunked for HTTP/1.1 and plain for HTTP/1.0. Broken pages must give
 * 500 with the compiler message or the page name and line.
 */
package com.fenbenia;

import com.fenbenia.TestServer.Reply;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 7: dynamic pages are compiled, recompiled on change and run; compile errors are reported. */
class PageTest {
	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	@Test
	void compileRunAndRecompile() throws Exception {
		// The include in p/run.dqm names "../part.inc", which resolves to this root file.
		TestServer.write(TestServer.ROOT, "part.inc", "included <%= 1 + 1 %>");
		TestServer.page("p/run.dqm", "<%@ page import=\"java.util.*\" contentType=\"text/plain\" buffer=\"true\" %>"
				+ "<%! int twice(int v) { return 2 * v; } %>"
				+ "<% List<String> l = new ArrayList<>(); for (int i = 0; i < 3; i++) l.add(\"n\" + i); %>"
				+ "<%= l %> <%= twice(21) %> <%@ include file=\"../part.inc\" %>"
				+ "<%@ bean id=\"sb\" class=\"java.lang.StringBuilder\" scope=\"application\" %> <%= sb.append('x') %>");
		Reply r = TestServer.get("/p/run.dqm");
		assertEquals("HTTP/1.1 200 OK", r.status, r.all);
		assertEquals("text/plain", r.header("Content-Type"));
		assertNotNull(r.header("Content-Length"), "buffered reply");
		// Traced: the list prints "[n0, n1, n2]", twice(21) gives 42, the include adds "included
		// 2", and the fresh bean appends "x".
		assertEquals("[n0, n1, n2] 42 included 2 x", r.text());
		// The application-scope bean outlives the request, so the second run appends to the same
		// builder and shows "xx".
		assertEquals("[n0, n1, n2] 42 included 2 xx", TestServer.get("/p/run.dqm").text(), "application bean kept");
		// Rewriting the file must make the next request recompile and load the new class.
		TestServer.page("p/run.dqm", "changed");
		assertEquals("changed", TestServer.get("/p/run.dqm").text());
	}

	@Test
	void unbufferedIsChunkedOnHttp11() throws Exception {
		TestServer.page("plain.dqm", "<%@ page buffer=\"false\" %>streamed <%= 7 %>");
		Reply chunked = TestServer.get("/plain.dqm");
		assertEquals("chunked", chunked.header("Transfer-Encoding"));
		assertNull(chunked.header("Content-Length"));
		assertEquals("streamed 7", chunked.text());
		// An HTTP/1.0 request must not get chunked coding but still gets the same body.
		Reply old = TestServer.send("GET /plain.dqm HTTP/1.0\r\n\r\n");
		assertNull(old.header("Transfer-Encoding"));
		assertEquals("streamed 7", old.text());
	}

	@Test
	void compileErrors() throws Exception {
		String[][] pages = { { "<% int x = \"s\"; %>", "incompatible types" }, { "a %> b", "bad2.dqm:1" },
				{ "<% <% %>", "bad3.dqm:1" }, { "line\n<% open", "bad4.dqm:2" }, { "a\r\nb\r<% open", "bad5.dqm:3" }, { "<%@ page buffer=\"maybe\" %>", "[true|false]" } };
		for (int i = 0; i < pages.length; i++) {
			TestServer.page("bad" + (i + 1) + ".dqm", pages[i][0]);
			Reply r = TestServer.get("/bad" + (i + 1) + ".dqm");
			assertEquals("HTTP/1.1 500 Internal Server Error", r.status, pages[i][0]);
			assertTrue(r.text().contains(pages[i][1]), r.text());
		}
	}
}
