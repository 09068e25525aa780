/*
 * These tests run against the shared server that TestServer starts. Each one writes a page into
 * the site root and checks the raw reply. The count page keeps a per-session counter and echoes
 * its own rewritten URL. One request to it therefore shows whether the request joined an existing
 * session by cookie or by URL parameter, or started a new one. All tests share one server and its
 * session table, so each test works from its own fresh session or none.
 */
package com.fenbenia;

import com.fenbenia.TestServer.Reply;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenbenia.systemfile.WebSystem;
import com.fenbenia.webserver.ClearTimeoutSession;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 9: sessions, application, cookies, headers, redirects, downloads, includes, the page cache, DCommand. */
class SessionTest {
	/**
	 * Runs once before the tests. TestServer.start returns at once if another test class already
	 * started the server in this JVM. The count page is written here because two tests request it.
	 */
	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		// The page reads n from the session, starts at 1 when it is absent and adds one otherwise,
		// so successive requests in one session print 1, 2, 3. A "short" parameter sets the
		// session's inactive limit to one second, which sessionExpires relies on. After the bar
		// the page prints encodeURL of its own path, which shows whether the session id is carried
		// in the URL.
		TestServer.page("count.dqm", "<% Integer n = (Integer) session.getAttribute(\"n\"); n = n == null ? 1 : n + 1;"
				+ " session.setAttribute(\"n\", n); if (request.getParameter(\"short\") != null) session.setMaxInactiveInterval(1); %>"
				+ "<%= n %>|<%= response.encodeURL(\"/count.dqm\") %>");
	}

	/**
	 * Sends Connection: close so that TestServer.send reads until the server closes. The extra
	 * argument holds further header lines, each ending in CRLF, or is empty.
	 */
	static Reply get(String path, String extra) throws Exception {
		return TestServer.send("GET " + path + " HTTP/1.1\r\nHost: x\r\nConnection: close\r\n" + extra + "\r\n");
	}

	/**
	 * Requires a Set-Cookie of the form DQMSESSIONID=<id>; path=/ and returns the part between the
	 * equals sign and the first semicolon. If the header has another form, the test fails and
	 * shows the reply head.
	 */
	static String sessionId(Reply r) {
		String cookie = r.header("Set-Cookie");
		assertTrue(cookie.startsWith("DQMSESSIONID=") && cookie.endsWith("; path=/"), r.head);
		return cookie.substring("DQMSESSIONID=".length(), cookie.indexOf(';'));
	}

	@Test
	void sessionByCookieAndByUrl() throws Exception {
		// A request with no cookie starts a new session, so the counter is 1 and encodeURL appends
		// the new id as a query parameter.
		Reply first = get("/count.dqm", "");
		String id = sessionId(first);
		assertEquals("1|/count.dqm?DQMSESSIONID=" + id, first.text());
		// Sending the id back as a cookie joins the same session: the count goes to 2 and no new
		// cookie is issued.
		Reply second = get("/count.dqm", "Cookie: DQMSESSIONID=" + id + "\r\n");
		assertTrue(second.text().startsWith("2|"), second.text());
		assertNull(second.header("Set-Cookie"));
		// The id in the URL alone, with no cookie, also finds the session and takes the count to
		// 3.
		assertTrue(get("/count.dqm?DQMSESSIONID=" + id, "").text().startsWith("3|"));
	}

	@Test
	void sessionExpires() throws Exception {
		// short=1 gives this session a one-second inactive limit, and sleeping 1.5 seconds puts it
		// past that limit.
		String id = sessionId(get("/count.dqm?short=1", ""));
		Thread.sleep(1500);
		// Running the sweep here makes the removal happen before the table is checked on the next
		// line.
		ClearTimeoutSession.clearSession();
		assertFalse(WebSystem.getSessionTable(0).sessionTable.containsKey(id), "swept by the cleanup");
		// The old cookie now finds no session, so a new one starts with a count of 1 and a
		// different id.
		Reply later = get("/count.dqm", "Cookie: DQMSESSIONID=" + id + "\r\n");
		assertTrue(later.text().startsWith("1|"), later.text());
		assertNotEquals(id, sessionId(later));
	}

	@Test
	void bindingListeners() throws Exception {
		// The page keeps a static log shared by all its requests. L appends b when it is bound to
		// a session and u when it is unbound. When "set" is present, the page stores the same L
		// under "l" twice and gives the session a one-second limit. Every request prints the log.
		TestServer.page("bind.dqm", "<%! static StringBuilder log = new StringBuilder();"
				+ " static class L implements com.fenbenia.dqm.event.DSessionBindingListener {"
				+ " public void valueBound(com.fenbenia.dqm.event.DSessionBindingEvent e) { log.append('b'); }"
				+ " public void valueUnbound(com.fenbenia.dqm.event.DSessionBindingEvent e) { log.append('u'); } } %>"
				+ "<% if (request.getParameter(\"set\") != null) { L l = new L(); session.setAttribute(\"l\", l);"
				+ " session.setAttribute(\"l\", l); session.setMaxInactiveInterval(1); } %><%= log %>");
		Reply set = get("/bind.dqm?set=1", "");
		// valueBound fires on each setAttribute call, even when the value already stored is the
		// same object, so two calls give bb and no u.
		assertEquals("bb", set.text(), "the same value set again stays bound");
		Thread.sleep(1500);
		// No sweep is run here. The next request with this cookie finds the session past its
		// limit, and its attribute is unbound at that lookup, which appends u.
		assertEquals("bbu", get("/bind.dqm", "Cookie: DQMSESSIONID=" + sessionId(set) + "\r\n").text(), "unbound when found expired");
	}

	@Test
	void cookiesHeadersAndApplication() throws Exception {
		// The page buffers its output and opts out of sessions, so the only Set-Cookie is the one
		// it adds. It stores cookie a's value in the application scope, then prints the number of
		// request cookies and that stored value.
		TestServer.page("cookie.dqm", "<%@ page buffer=\"true\" session=\"false\" %><% DCookie c = new DCookie(\"c\", \"3\");"
				+ " c.setPath(\"/p\"); response.addCookie(c); response.setHeader(\"X-Test\", \"yes\");"
				+ " application.setAttribute(\"seen\", request.getCookieValue(\"a\")); %>"
				+ "<%= request.getCookies().length %>|<%= application.getAttribute(\"seen\") %>");
		// Two cookies sent in one header line count as two, and cookie a's value is 1.
		Reply r = get("/cookie.dqm", "Cookie: a=1; b=2\r\n");
		assertEquals("2|1", r.text());
		// The path set on the cookie is written as path=/p. No expires part appears, because no
		// max age was set.
		assertEquals("c=3; path=/p", r.header("Set-Cookie"));
		assertEquals("yes", r.header("X-Test"));
	}

	@Test
	void redirectDownloadAndInclude() throws Exception {
		// The page redirects and returns at once, so the reply carries the 302 status and a
		// Location header.
		TestServer.page("redirect.dqm", "<%@ page buffer=\"true\" %><% response.sendRedirect(\"/a.txt\"); return; %>");
		Reply moved = get("/redirect.dqm", "");
		assertEquals("HTTP/1.1 302 Found", moved.status);
		assertEquals("/a.txt", moved.header("Location"));
		// outBinFile sends a.txt from the web root under the download name save.txt. The test only
		// checks that this name appears somewhere in the head.
		TestServer.page("download.dqm", "<%@ page buffer=\"true\" %><% response.outBinFile(new File(request.getWebPath(), \"a.txt\"), \"save.txt\"); return; %>");
		Reply file = get("/download.dqm", "");
		assertEquals("0123456789abcdefghij", file.text());
		assertTrue(file.head.contains("save.txt"), file.head);
		// includeFile writes a.txt's bytes inline, between the page's own brackets.
		TestServer.page("include.dqm", "[<% response.includeFile(\"a.txt\"); %>]");
		assertEquals("[0123456789abcdefghij]", get("/include.dqm", "").text());
	}

	@Test
	void staticPageCacheAndCommand() throws Exception {
		// The command directive gives the page a command object. The declared getStaticPageId
		// returns a fixed id for the rendered page. The scriptlet counts runs in the application
		// scope.
		TestServer.page("cached.dqm", "<%@ page command=\"true\" %><%! public String getStaticPageId(DRequestItface r,"
				+ " DSessionItface s, DApplicationItface a) { return \"cached\"; } %><% Integer n = (Integer) application.getAttribute(\"runs\");"
				+ " application.setAttribute(\"runs\", n = n == null ? 1 : n + 1); %>runs <%= n %> pages <%= command.getStaticPageCount() %>");
		// The first request runs the page body once, and getStaticPageCount reads 0 while that
		// page is being made.
		assertEquals("runs 1 pages 0", get("/cached.dqm", "").text());
		// The second request returns the same text with the run count still 1, so the page body
		// did not run again.
		assertEquals("runs 1 pages 0", get("/cached.dqm", "").text(), "served from the cache");
		assertTrue(new File(TestServer.ROOT, "WEB-INF/static_page").isDirectory());
		// Without the command directive, the command variable is null.
		TestServer.page("nocommand.dqm", "<%= command == null %>");
		assertEquals("true", get("/nocommand.dqm", "").text());
	}
}
