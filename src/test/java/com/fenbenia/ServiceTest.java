package com.fenbenia;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 10: HTTPS, 503 when every worker is busy, saved logs, cleanup threads, userApps. */
class ServiceTest {
	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	@Test
	void https() throws Exception {
		TestServer.Reply r = TestServer.sendSSL("GET /a.txt HTTP/1.1\r\nHost: x\r\nConnection: close\r\n\r\n");
		assertEquals("0123456789abcdefghij", r.text());
	}

	@Test
	void busyServerAnswers503() throws Exception {
		Thread.sleep(300);
		List<Socket> holders = new ArrayList<>();
		try {
			// The test server has three workers; each open connection that sends nothing holds one.
			for (int i = 0; i < 3; i++) {
				holders.add(new Socket("127.0.0.1", TestServer.port));
			}
			Thread.sleep(300);
			assertTrue(TestServer.get("/a.txt").status.startsWith("HTTP/1.1 503"));
		} finally {
			for (Socket s : holders) {
				s.close();
			}
			Thread.sleep(300);
		}
	}

	@Test
	void logsThreadsAndUserApps() throws Exception {
		for (int i = 0; i < 20; i++) {
			TestServer.get("/a.txt?log=" + i);
		}
		File[] logs = new File("target/logs").listFiles((d, n) -> n.endsWith(".log"));
		StringBuilder text = new StringBuilder();
		for (File f : logs) {
			text.append(Files.readString(f.toPath()));
		}
		assertTrue(text.toString().contains("GET /a.txt?log=1 HTTP/1.1|200|20|"), text.toString());
		List<String> names = new ArrayList<>();
		Thread.getAllStackTraces().keySet().forEach(t -> names.add(t.getName()));
		assertTrue(names.contains("clearTimoutSession") && names.contains("clearDhtmlInstance"), names.toString());
		assertEquals("made", System.getProperty("testApp"));
	}
}
