package com.fenbenia;

import com.fenbenia.TestServer.Reply;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 3: a folder without its slash is redirected; with it, the default file or a listing. */
class DirectoryTest {
	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	@Test
	void folders() throws Exception {
		Reply moved = TestServer.get("/dir");
		assertEquals("HTTP/1.1 302 Found", moved.status);
		assertTrue(moved.header("Location").endsWith("/dir/"), moved.head);
		assertEquals("dir2 default", TestServer.get("/dir2/").text());
		Reply list = TestServer.get("/dir/");
		assertEquals("HTTP/1.1 200 OK", list.status);
		assertTrue(list.text().contains("listed.txt"), list.text());
	}
}
