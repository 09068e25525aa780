package com.fenbenia;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 1: the server starts and listens; a webconfig.xml that breaks its DTD stops the start. */
class StartTest {
	@Test
	void startsAndListens() throws Exception {
		TestServer.start();
		assertEquals("HTTP/1.1 200 OK", TestServer.get("/").status);
	}

	@Test
	void badConfigStopsTheStart() throws Exception {
		// A class-path root of its own whose classes are those built, beside a conf/ of its own.
		File root = new File("target/bad-config").getAbsoluteFile();
		TestServer.delete(root.toPath());
		new File(root, "classes").mkdirs();
		Files.createSymbolicLink(new File(root, "classes/com").toPath(), new File("target/classes/com").getAbsoluteFile().toPath());
		new File(root, "conf").mkdirs();
		Files.copy(new File("conf/webconfig.dtd").toPath(), new File(root, "conf/webconfig.dtd").toPath());
		String shipped = Files.readString(new File("conf/webconfig.xml").toPath());
		Files.writeString(new File(root, "conf/webconfig.xml").toPath(), shipped.replace("<mainHost>", "<mainHost><unknown/>"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				new File(root, "classes").getPath(), "com.fenbenia.StartServer").redirectErrorStream(true).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(1, p.exitValue(), out);
		assertTrue(out.contains("errorLineNumber"), out);
	}
}
