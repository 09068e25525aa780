/*
 * Checks the error replies of the running test server, sending raw request text and comparing
 * status-line prefixes or body fragments. It covers a missing file, forbidden paths and wrong or
 * unknown methods, then malformed request lines and oversized request text. POST bodies follow:
 * missing, bad and oversized lengths, refused 100-continue, and bad chunk coding. A last test
 * checks that every error page file exists in both regions and that the cn copy decodes in the
 * region's charset.
 */
package com.fenbenia;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import com.fenbenia.region.Cn;
import com.fenbenia.systemfile.WebSystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 4, and the request-line, header and body checks behind it: each error has its reply. */
class ErrorReplyTest {
	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Returns only the status line, for checks that care about the code alone.
	 */
	static String status(String request) throws Exception {
		return TestServer.send(request).status;
	}

	/**
	 * Has no blank line ending the header block, so each use appends its own body headers and then
	 * a bare CRLF.
	 */
	static final String POST = "POST /form.dqm HTTP/1.1\r\nHost: x\r\nConnection: close\r\n"
			+ "Content-Type: application/x-www-form-urlencoded\r\n";

	@Test
	void errorPagesFromConf() throws Exception {
		TestServer.Reply notFound = TestServer.get("/missing.html");
		assertEquals("HTTP/1.1 404 Object Not Found", notFound.status);
		assertTrue(notFound.text().contains("404"), notFound.text());
		assertEquals("HTTP/1.1 403 Access Forbidden", TestServer.get("/WEB-INF/secret.txt").status);
		// A path climbing above the web root must get 403, not the file.
		assertEquals("HTTP/1.1 403 Access Forbidden", TestServer.get("/../pom.xml").status);
		// A POST to a static file is refused with 405, while a POST to a page is allowed.
		assertTrue(status("POST /a.txt HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\nx").startsWith("HTTP/1.1 405"));
		assertTrue(status("BREW / HTTP/1.1\r\nHost: x\r\n\r\n").startsWith("HTTP/1.1 501"));
	}

	@Test
	void requestLineAndHeaders() throws Exception {
		assertTrue(status("GARBAGE\r\n\r\n").startsWith("HTTP/1.1 400"));
		assertTrue(status("GET / HTTP/2.0\r\nHost: x\r\n\r\n").startsWith("HTTP/1.1 505"));
		// A 20000-character path and, below, 200 header lines of about 110 bytes each both exceed
		// the limit and give 414.
		assertTrue(status("GET /" + "a".repeat(20000) + " HTTP/1.1\r\nHost: x\r\n\r\n").startsWith("HTTP/1.1 414"));
		assertTrue(status("GET / HTTP/1.1\r\n" + ("X-Long: " + "b".repeat(100) + "\r\n").repeat(200) + "\r\n").startsWith("HTTP/1.1 414"));
	}

	@Test
	void bodies() throws Exception {
		TestServer.page("form.dqm", "<%= request.getParameter(\"a\") %>");
		// Neither Content-Length nor chunked coding is sent, so the length is required and
		// missing.
		assertTrue(status(POST + "\r\n").startsWith("HTTP/1.1 411"));
		assertTrue(status(POST + "Content-Length: x\r\n\r\n").startsWith("HTTP/1.1 400"));
		assertTrue(status(POST + "Content-Length: 999999\r\n\r\n").startsWith("HTTP/1.1 413"));
		// With Expect: 100-continue the same oversized length gives 417, so the client is told not
		// to send the body.
		assertTrue(status(POST + "Content-Length: 999999\r\nExpect: 100-continue\r\n\r\n").startsWith("HTTP/1.1 417"));
		String chunked = POST + "Transfer-Encoding: chunked\r\n\r\n";
		assertTrue(status(chunked + "zz\r\n").startsWith("HTTP/1.1 415"), "bad chunk size");
		assertTrue(status(chunked + "5;ext=1\r\na=123\r\n0\r\n\r\n").startsWith("HTTP/1.1 415"), "chunk extension");
		// 0x10100 is 65792 bytes in one chunk, which is refused with 413.
		assertTrue(status(chunked + "10100\r\n" + "a".repeat(0x10100) + "\r\n0\r\n\r\n").startsWith("HTTP/1.1 413"));
		// Chunks "a=1" and "23" join to "a=123", and the trailer line after the last chunk is
		// accepted.
		TestServer.Reply ok = TestServer.send(chunked + "3\r\na=1\r\n2\r\n23\r\n0\r\nX-Trailer: t\r\n\r\n");
		assertEquals("123", ok.text().trim());
	}

	@Test
	void everyErrorPageForEachRegion() throws Exception {
		String[] pages = {"400_1", "400_2", "401", "403_1", "403_2", "404", "405", "411", "412", "413",
				"414", "415", "416", "417", "500_1", "500_2", "501", "503"};
		String charSet = new Cn().getHtmlCharSet();
		for (String page : pages) {
			assertTrue(Files.isRegularFile(Path.of(WebSystem.getSystemWebFilePath() + page + "_us.html")), page);
			byte[] cn = Files.readAllBytes(Path.of(WebSystem.getSystemWebFilePath() + page + "_cn.html"));
			// A CharsetDecoder reports malformed bytes by throwing, so a page saved in the wrong
			// encoding fails instead of decoding silently.
			String text = Charset.forName(charSet).newDecoder().decode(ByteBuffer.wrap(cn)).toString();
			// page.substring(0, 3) turns "400_1" into "400", so the heading must read "<h1>400 ".
			assertTrue(text.contains("charset=" + charSet) && text.contains("<h1>" + page.substring(0, 3) + " "), page);
		}
	}
}
