/*
 * Checks host routing by sending raw requests with a chosen Host header. It covers the default
 * root, a virtual host reached directly and through a redirected path, a 400 from that redirect,
 * and Basic authentication with its 401 and realm.
 */
package com.fenbenia;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 6: virtual hosts by Host, a RequestRedirect from WEB-INF/classes, the default password check. */
class HostTest {
	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Always closes the connection; extra must be whole header lines ending in CRLF, as basic
	 * returns.
	 */
	static TestServer.Reply get(String host, String path, String extra) throws Exception {
		return TestServer.send("GET " + path + " HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n" + extra + "\r\n");
	}

	/**
	 * Base64 of "user:password" for a Basic Authorization header, using the platform charset.
	 */
	static String basic(String userAndPassword) {
		return "Authorization: Basic " + Base64.getEncoder().encodeToString(userAndPassword.getBytes()) + "\r\n";
	}

	@Test
	void virtualHostsAndRedirect() throws Exception {
		assertEquals("<html>root index</html>", get("127.0.0.1", "/", "").text());
		assertEquals("vhost index", get("redir.test", "/", "").text());
		assertEquals("vhost index", get("redir.test", "/old", "").text());
		assertTrue(get("redir.test", "/bad", "").status.startsWith("HTTP/1.1 400"));
	}

	@Test
	void password() throws Exception {
		// No credentials give 401, with the realm title in WWW-Authenticate.
		TestServer.Reply none = get("alias.test", "/", "");
		assertTrue(none.status.startsWith("HTTP/1.1 401"), none.status);
		assertEquals("Basic realm=\"Test realm\"", none.header("WWW-Authenticate"));
		// Only the exact user and password pass; a wrong password is another 401.
		assertTrue(get("vhost.test", "/", basic("alice:wrong")).status.startsWith("HTTP/1.1 401"));
		assertEquals("vhost index", get("vhost.test", "/", basic("alice:secret")).text());
	}
}
