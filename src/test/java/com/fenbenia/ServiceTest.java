/*
 * Checks service-level behaviour. It sends one request over TLS and expects 503 while idle
 * connections hold every worker. It runs the SingleObjectFIFO handoff with several producers and
 * consumers. It also checks the access-log line format, two named cleanup threads and a system
 * property set by a user app.
 */
package com.fenbenia;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fenbenia.fc.SingleObjectFIFO;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 10: HTTPS, 503 when every worker is busy, the worker handoff, saved logs, cleanup threads, userApps. */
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
		// Gives workers from earlier requests time to return before the holders are opened.
		Thread.sleep(300);
		List<Socket> holders = new ArrayList<>();
		try {
			// The test server has three workers; each open connection that sends nothing holds one.
			for (int i = 0; i < 3; i++) {
				holders.add(new Socket("127.0.0.1", TestServer.port));
			}
			// Lets the server accept all three holders before the probe request.
			Thread.sleep(300);
			assertTrue(TestServer.get("/a.txt").status.startsWith("HTTP/1.1 503"));
		} finally {
			for (Socket s : holders) {
				s.close();
			}
			// Frees the workers before later tests run.
			Thread.sleep(300);
		}
	}

	@Test
	void handoffWithSeveralThreadsOnEachSide() throws Exception {
		SingleObjectFIFO<Integer> box = new SingleObjectFIFO<>();
		List<Thread> threads = new ArrayList<>();
		// Two producers and two consumers each make 20000 calls, so puts and takes balance and
		// every thread can finish. A thread still alive points to a lost handoff.
		for (int i = 0; i < 4; i++) {
			boolean producer = i % 2 == 0;
			Thread t = new Thread(() -> {
				try {
					for (int n = 0; n < 20000; n++) {
						if (producer) {
							box.put(n);
						} else {
							box.take(0);
						}
					}
				} catch (InterruptedException e) {
					// ends the thread
				}
			});
			// Daemon, so a stuck thread cannot keep the test JVM running.
			t.setDaemon(true);
			threads.add(t);
			t.start();
		}
		for (Thread t : threads) {
			// Waits at most 20 seconds per thread.
			t.join(20000);
			assertFalse(t.isAlive(), "a handoff thread is stuck");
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
		// A log line holds the request line, the status and the body length, separated by "|";
		// a.txt is 20 bytes.
		assertTrue(text.toString().contains("GET /a.txt?log=1 HTTP/1.1|200|20|"), text.toString());
		List<String> names = new ArrayList<>();
		Thread.getAllStackTraces().keySet().forEach(t -> names.add(t.getName()));
		// Both cleanup threads are found by their exact names, spelling included.
		assertTrue(names.contains("clearTimoutSession") && names.contains("clearDhtmlInstance"), names.toString());
		// A user app started with the server must have set this property.
		assertEquals("made", System.getProperty("testApp"));
	}
}
