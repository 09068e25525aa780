/*
 * Checks request parameters through one page that prints a, a bar, then every b joined with
 * commas. It covers escaped and raw query text, url-encoded and chunked form bodies, the interim
 * 100 Continue reply, and a multipart upload with a text field and a file.
 */
package com.fenbenia;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 8: query and form parameters, a chunked body, 100-continue and a multipart upload. */
class ParamTest {
	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
		// Written once here and shared by queryAndForm.
		TestServer.page("param.dqm", "<%= request.getParameter(\"a\") %>|<%= String.join(\",\", request.getParameterValues(\"b\")) %>");
	}

	static final String POST = "POST /param.dqm HTTP/1.1\r\nHost: x\r\nConnection: close\r\n"
			+ "Content-Type: application/x-www-form-urlencoded\r\n";

	@Test
	void queryAndForm() throws Exception {
		// %C3%A9 is the UTF-8 form of é, + becomes a space, and the two b values come back in
		// order as "1,2".
		assertEquals("h\u00e9 llo|1,2", TestServer.get("/param.dqm?a=h%C3%A9+llo&b=1&b=2").text());
		// A raw surrogate pair sent unescaped must survive decoding while the + beside it still
		// becomes a space.
		assertEquals("x\uD83D\uDE00 y|1", TestServer.get("/param.dqm?a=x\uD83D\uDE00+y&b=1").text(), "unescaped pair beside a +");
		// 9 is the length of "a=x+y&b=3".
		assertEquals("x y|3", TestServer.send(POST + "Content-Length: 9\r\n\r\na=x+y&b=3").text());
		// Chunks of 2 and 5 bytes, "a=" and "c&b=4", join to "a=c&b=4".
		assertEquals("c|4", TestServer.send(POST + "Transfer-Encoding: chunked\r\n\r\n2\r\na=\r\n5\r\nc&b=4\r\n0\r\n\r\n").text());
		TestServer.Reply go = TestServer.send(POST + "Expect: 100-continue\r\nContent-Length: 7\r\n\r\na=5&b=6");
		// The interim reply and its empty line must come first on the stream, before the final 200
		// status line.
		assertTrue(go.all.startsWith("HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 200 OK"), go.all);
		assertTrue(go.all.contains("\r\n5|6\r\n"), go.all);
	}

	@Test
	void multipartUpload() throws Exception {
		TestServer.page("upload.dqm", "<% DMpFormData.FormDataEntry f = request.getFormDataEntry(\"file\"); %>"
				+ "<%= request.getFormDataEntry(\"note\").getValue() %>|<%= f.getFileName() %>|<%= f.getValue() %>|<%= f.isFile() %>");
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nhello\r\n"
				+ "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nfile body\r\n--XyZ--\r\n";
		// body.length() equals its byte count only because the body is all ASCII.
		TestServer.Reply r = TestServer.send("POST /upload.dqm HTTP/1.1\r\nHost: x\r\nConnection: close\r\n"
				+ "Content-Type: multipart/form-data; boundary=XyZ\r\nContent-Length: " + body.length() + "\r\n\r\n" + body);
		assertEquals("hello|a.txt|file body|true", r.text(), r.all);
	}
}
