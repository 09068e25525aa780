/*
 * These tests check how the server serves the 20-byte a.txt that TestServer writes. They cover
 * plain and HEAD replies with validators, conditional requests, single, suffix, open-ended and
 * multiple byte ranges, and the ranges the server must refuse. Every request goes to the one
 * shared server.
 */
package com.fenbenia;

import com.fenbenia.TestServer.Reply;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 2: static files, their validators, conditional requests and byte ranges. */
class StaticFileTest {
	/**
	 * Starts the shared server, or does nothing if it is already running.
	 */
	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Every request asks for /a.txt with Connection: close. The extra argument adds header lines,
	 * each ending in CRLF.
	 */
	static Reply get(String extra) throws Exception {
		return TestServer.send("GET /a.txt HTTP/1.1\r\nHost: x\r\nConnection: close\r\n" + extra + "\r\n");
	}

	@Test
	void getAndHeadWithValidators() throws Exception {
		Reply r = get("");
		assertEquals("HTTP/1.1 200 OK", r.status);
		assertEquals("text/plain", r.header("Content-Type"));
		assertEquals("0123456789abcdefghij", r.text());
		assertNotNull(r.header("Last-Modified"));
		assertNotNull(r.header("ETag"));
		// HEAD reports the same length as GET, 20 bytes, but carries no body.
		Reply head = TestServer.send("HEAD /a.txt HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n");
		assertEquals("20", head.header("Content-Length"));
		assertEquals(0, head.body.length);
	}

	@Test
	void conditionalRequests() throws Exception {
		Reply r = get("");
		// The validators from the first reply are sent back. An unchanged date or a matching ETag
		// gives 304, while a different ETag gives the full file.
		assertEquals("HTTP/1.1 304 Not Modified", get("If-Modified-Since: " + r.header("Last-Modified") + "\r\n").status);
		assertEquals("HTTP/1.1 304 Not Modified", get("If-None-Match: " + r.header("ETag") + "\r\n").status);
		assertEquals("HTTP/1.1 200 OK", get("If-None-Match: \"other\"\r\n").status);
		// If-Match with a non-matching ETag, and If-Unmodified-Since earlier than the file's time,
		// both fail with 412.
		assertEquals("HTTP/1.1 412 Precondition Failed", get("If-Match: \"other\"\r\n").status);
		assertEquals("HTTP/1.1 412 Precondition Failed", get("If-Unmodified-Since: Mon, 01 Jan 1990 00:00:00 GMT\r\n").status);
	}

	@Test
	void ranges() throws Exception {
		// bytes=2-5 is inclusive, giving four bytes, "2345". Content-Range gives first-last/total.
		Reply one = get("Range: bytes=2-5\r\n");
		assertEquals("HTTP/1.1 206 Partial Content", one.status);
		assertEquals("bytes 2-5/20", one.header("Content-Range"));
		assertEquals("2345", one.text());
		// The suffix range -4 gives the last four bytes, positions 16 to 19. The range 15- runs
		// from position 15 to the end.
		assertEquals("ghij", get("Range: bytes=-4\r\n").text());
		assertEquals("fghij", get("Range: bytes=15-\r\n").text());
		// Two ranges give a multipart reply, in which each part has its own Content-Range header
		// followed by its bytes.
		Reply two = get("Range: bytes=0-1,10-11\r\n");
		assertTrue(two.header("Content-Type").startsWith("multipart/"), two.head);
		assertTrue(two.text().contains("Content-Range: bytes 0-1/20\r\n\r\n01"), two.text());
		assertTrue(two.text().contains("Content-Range: bytes 10-11/20\r\n\r\nab"), two.text());
		// An end past the file is cut back to the last byte, so 10-999 becomes 10-19.
		assertEquals("bytes 10-19/20", get("Range: bytes=10-999\r\n").header("Content-Range"));
		// If-Range with a non-matching ETag makes the server ignore Range and send the whole file
		// with 200.
		assertEquals("HTTP/1.1 200 OK", get("Range: bytes=0-1\r\nIf-Range: \"old\"\r\n").status);
	}

	@Test
	void unsatisfiableRanges() throws Exception {
		// The forms refused here are: a start past the end, an end before the start, a unit other
		// than bytes, non-numeric bounds, no bounds, three numbers, and no equals sign.
		for (String range : new String[] { "bytes=50-60", "bytes=5-2", "items=0-1", "bytes=a-b", "bytes=-", "bytes=1-2-3", "bytes" }) {
			assertEquals("HTTP/1.1 416 Requested Range Not Satisfiable", get("Range: " + range + "\r\n").status, range);
		}
	}
}
