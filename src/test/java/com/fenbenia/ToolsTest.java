/*
 * These tests run the command-line tools and two helper classes directly in the test JVM. They
 * cover Rebuild over the VHOST site, ReName over a folder, and ProcessDate's main with standard
 * output captured. They also check DCookie's name rules and header text. The Rebuild and cookie
 * tests start the shared server first.
 */
package com.fenbenia;

import com.fenbenia.dqm.DCookie;
import com.fenbenia.fc.ProcessDate;
import com.fenbenia.tools.ReName;
import com.fenbenia.tools.Rebuild;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 11: the Rebuild and ReName tools and ProcessDate's main; and the cookie name rules. */
class ToolsTest {
	@Test
	void rebuildCompilesEveryPageOfAHost() throws Exception {
		// Rebuild runs with the arguments 1 and false. The test expects the class for r/page.dqm
		// under VHOST's WEB-INF/work, at a path built from the page's folder and its name with the
		// dot turned into an underscore.
		TestServer.start();
		TestServer.write(TestServer.VHOST, "r/page.dqm", "<%= 1 %>");
		new Rebuild(1, false);
		assertTrue(new File(TestServer.VHOST, "WEB-INF/work/com/fenbenia/workfile/r/page_dqm.class").isFile());
	}

	@Test
	void reNameInAFolderOrAllSubfolders() throws Exception {
		File dir = new File(TestServer.BASE, "rename");
		TestServer.write(dir, "a.htm", "a");
		TestServer.write(dir, "sub/b.htm", "b");
		// With false, only files directly in the folder are renamed. sub/b.htm keeps its extension
		// until the call with true.
		ReName.reAllExtName(dir, ".htm", ".dqm", false);
		assertTrue(new File(dir, "a.dqm").isFile());
		assertTrue(new File(dir, "sub/b.htm").isFile());
		ReName.reAllExtName(dir, ".htm", ".dqm", true);
		assertTrue(new File(dir, "sub/b.dqm").isFile());
	}

	@Test
	void processDatePrintsTheCookieForm() {
		// System.out is swapped to capture the output. The finally block restores it even if main
		// throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			ProcessDate.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// The output is trimmed to drop the line ending that println adds.
		assertEquals("Thu, 01-Jan-1970 00:00:10 GMT", out.toString().trim());
	}

	@Test
	void cookieNames() throws Exception {
		TestServer.start();
		// The refused names are attribute names in either case, a leading dollar sign, a space, a
		// semicolon, an equals sign and the empty name. Each throws with a message about an
		// illegal character.
		for (String bad : new String[] { "Path", "expires", "$Version", "a b", "a;b", "a=b", "" }) {
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new DCookie(bad, "v"), bad);
			assertTrue(e.getMessage().contains("illegal character"), e.getMessage());
		}
		DCookie ok = new DCookie("name", "v");
		// Without a max age, the cookie text is only name=value. A max age of zero adds an expires
		// date in the form day, dd-Mon-yyyy hh:mm:ss GMT.
		assertEquals("name=v", ok.toString(new ProcessDate()));
		ok.setMaxAge(0);
		assertTrue(ok.toString(new ProcessDate()).matches("name=v; expires=\\w{3}, \\d\\d-\\w{3}-\\d{4} [\\d:]{8} GMT"));
		// Hyphen, underscore, dot and digits are accepted in a name. An empty value still gives no
		// expires part.
		assertFalse(new DCookie("a-b_c.1", "").toString(new ProcessDate()).contains("expires"));
	}
}
