/*
 * Builds a small site under target/test-server, compiles two helper classes into it and makes a
 * self-signed key store with keytool. It then writes a config using two free ports and starts the
 * server inside the test JVM. The started flag is set only after a successful start, so later
 * start calls return at once and every test class shares one server and its state. The send
 * methods open a socket, write a raw request, read until close or a ten-second timeout, and wrap
 * the bytes in a Reply that splits out the status, head and body.
 */
package com.fenbenia;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.tools.ToolProvider;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.cert.X509Certificate;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Starts the server once per test JVM through StartServer.main, on a config made here for a site
 * under target/test-server: a main host, a password host (vhost.test) and a redirect host
 * (redir.test), HTTPS on, logs on, three workers and one 503 worker. The config is put in
 * target/conf only while the server reads it.
 */
public final class TestServer {
	/**
	 * Everything under this folder is deleted and rewritten when start first runs in a JVM.
	 */
	public static final File BASE = new File("target/test-server").getAbsoluteFile();
	public static final File ROOT = new File(BASE, "ROOT");
	public static final File VHOST = new File(BASE, "VHOST");
	/**
	 * Both ports are chosen during start and stay zero until then. send uses port and sendSSL uses
	 * sslPort.
	 */
	public static int port;
	public static int sslPort;
	private static boolean started;

	/**
	 * Synchronized so that two test classes starting at once cannot both build the site and start
	 * the server.
	 */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		// Clearing first removes pages and compiled classes left by an earlier run.
		delete(BASE.toPath());
		write(ROOT, "index.html", "<html>root index</html>");
		write(ROOT, "a.txt", "0123456789abcdefghij");
		write(ROOT, "dir/listed.txt", "x");
		write(ROOT, "dir2/index.html", "dir2 default");
		write(ROOT, "WEB-INF/secret.txt", "secret");
		write(VHOST, "index.html", "vhost index");
		// TestApp puts its constructor argument into the testApp system property, so a test can
		// see that the user app was built with the parameter made. TestRedirect returns null for
		// paths starting with /bad or on any error, maps /old to /index.html, and returns other
		// URLs unchanged.
		write(ROOT, "WEB-INF/classes/TestApp.java", "public class TestApp {"
				+ " public TestApp(String v) { System.setProperty(\"testApp\", v); } }");
		write(VHOST, "WEB-INF/classes/TestRedirect.java", "import java.net.URL;"
				+ " public class TestRedirect implements com.fenbenia.webserver.RequestRedirect {"
				+ " public URL redirectURL(URL u) { try { if (u.getPath().startsWith(\"/bad\")) return null;"
				+ " return u.getPath().equals(\"/old\") ? new URL(u, \"/index.html\") : u; }"
				+ " catch (Exception e) { return null; } } }");
		// Without -d, javac writes each class beside its source, so the classes land in
		// WEB-INF/classes. compile throws if javac reports a failure.
		compile(new File(ROOT, "WEB-INF/classes/TestApp.java"));
		compile(new File(VHOST, "WEB-INF/classes/TestRedirect.java"));
		File keystore = new File(BASE, "keystore.p12");
		// inheritIO shows keytool's output in the test log. A nonzero exit stops the start with an
		// exception.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IllegalStateException("keytool failed");
		}
		port = freePort();
		sslPort = freePort();
		// The first %s is the web path and the second holds the password and redirect settings.
		// All three hosts share the rest: dqm pages, a 64-byte post limit, a session timeOut of 1,
		// file listing, compression and automatic compilation.
		String host = "<webPath>%s</webPath><defaultHttpFile>index.html</defaultHttpFile>"
				+ "<dhtmlExtName>dqm</dhtmlExtName><maxPostLen>64</maxPostLen>"
				+ "<session timeOut=\"1\" allowedMaxNumber=\"1000\"/><listFile>true</listFile>%s"
				+ "<needCompress>true</needCompress><autoCompile>true</autoCompile>";
		// The DOCTYPE names webconfig.dtd. StartTest shows that a config breaking it stops the
		// start, so this text must keep to that DTD.
		String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE webconfig SYSTEM \"webconfig.dtd\">\n<webconfig><systemSet>"
				+ "<regionSet>us</regionSet><urlEnc>UTF-8</urlEnc><dataEnc>UTF-8</dataEnc>"
				+ "<bufferSize>8</bufferSize><threadPriority>5</threadPriority>"
				+ "<clearTimeoutSession>1</clearTimeoutSession><clearDhtmlInstance enable=\"true\" clearTime=\"1\"/>"
				+ "<saveLogs enable=\"true\" bufSize=\"1\" logFileMaxSize=\"1024\"/></systemSet><connectors>"
				+ "<coreConnectionNumber>3</coreConnectionNumber><maxConnectionNumber timeOut=\"1\">3</maxConnectionNumber>"
				+ "<maxServerUnavailableNumber>1</maxServerUnavailableNumber>"
				+ "<maxPersistentConnectionsNumber>10</maxPersistentConnectionsNumber>"
				+ "<connectionTimeout>5</connectionTimeout><HTTP enable=\"true\" port=\"" + port + "\"/>"
				+ "<HTTPS enable=\"true\" port=\"" + sslPort + "\" keystoreFile=\"" + keystore
				+ "\" keystoreType=\"PKCS12\" keystorePass=\"changeit\" keyPass=\"changeit\" needClientAuth=\"false\"/>"
				+ "</connectors><mainHost>"
				+ String.format(host, ROOT, "<needPassword enable=\"false\"/><needRedirect enable=\"false\"/>")
				+ "<userApps><userApp enable=\"true\"><className>TestApp</className><parameter>made</parameter></userApp></userApps>"
				+ "</mainHost><vHost><hostName>vhost.test|alias.test</hostName>"
				+ String.format(host, VHOST, "<needPassword enable=\"true\"><className>default</className>"
						+ "<parameter>Test realm</parameter><parameter>alice</parameter><parameter>secret</parameter>"
						+ "</needPassword><needRedirect enable=\"false\"/>")
				+ "</vHost><vHost><hostName>redir.test</hostName>"
				+ String.format(host, VHOST, "<needPassword enable=\"false\"/><needRedirect enable=\"true\">"
						+ "<className>TestRedirect</className></needRedirect>")
				+ "</vHost></webconfig>\n";
		// The server reads target/conf/webconfig.xml, so the copy found there is saved first and
		// then overwritten. If that file is missing, the copy throws and start fails before the
		// server runs.
		Path conf = new File("target/conf/webconfig.xml").toPath();
		Path saved = new File(BASE, "webconfig.xml.shipped").toPath();
		Files.copy(conf, saved, StandardCopyOption.REPLACE_EXISTING);
		try {
			Files.write(conf, config.getBytes(StandardCharsets.UTF_8));
			// start relies on main returning. The finally block then puts the saved config back,
			// whether or not main threw.
			StartServer.main(new String[0]);
		} finally {
			Files.copy(saved, conf, StandardCopyOption.REPLACE_EXISTING);
		}
		// Set only after main returns normally, so the next call retries a failed start.
		started = true;
	}

	/**
	 * Creates any missing parent folders, so a name may include subfolders such as dir/listed.txt.
	 * An existing file is replaced.
	 */
	public static void write(File dir, String name, String content) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Writes a page, with a modification time that differs from any it had before. */
	public static void page(String name, String content) throws Exception {
		File f = new File(ROOT, name);
		write(ROOT, name, content);
		// The current time is rounded down to a whole second, and each page's time is at least one
		// second past the previous one. Example: with lastPageTime 5000 and a current time of 5400
		// ms, the result is max(6000, 5000) = 6000.
		lastPageTime = Math.max(lastPageTime + 1000, System.currentTimeMillis() / 1000 * 1000);
		f.setLastModified(lastPageTime);
	}

	/**
	 * Starts at zero, so the first page simply takes the current time rounded down to the second.
	 */
	private static long lastPageTime;

	/**
	 * Null streams make javac use the standard input, output and error. The test JVM's class path
	 * lets the sources compile against the server's classes, such as RequestRedirect.
	 */
	static void compile(File source) {
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), source.getPath()) != 0) {
			throw new IllegalStateException("cannot compile " + source);
		}
	}

	/**
	 * Binding to port zero lets the system pick a free port, which is read and then released when
	 * the socket closes.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Sorting the walk in reverse order puts every path after the paths beneath it, so files and
	 * subfolders are deleted before the folders that hold them.
	 */
	static void delete(Path p) throws Exception {
		if (Files.exists(p)) {
			try (Stream<Path> walk = Files.walk(p)) {
				walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	/** Sends a raw request to 127.0.0.1 and reads until the server closes. */
	public static Reply send(String request) throws Exception {
		return send(new Socket("127.0.0.1", port), request.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply get(String path) throws Exception {
		return send("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n");
	}

	/**
	 * This trust manager accepts any certificate, which lets the client connect to the self-signed
	 * key store made in start.
	 */
	public static Reply sendSSL(String request) throws Exception {
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {}
			public void checkServerTrusted(X509Certificate[] c, String a) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} }, null);
		return send(ctx.getSocketFactory().createSocket("127.0.0.1", sslPort),
				request.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * try-with-resources closes the socket after the reply is read, and also when reading throws.
	 */
	static Reply send(Socket s, byte[] request) throws Exception {
		try (s) {
			// The ten-second timeout limits how long the read waits on a connection the server
			// keeps open.
			s.setSoTimeout(10000);
			s.getOutputStream().write(request);
			s.getOutputStream().flush();
			return new Reply(readAll(s.getInputStream()));
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} catch (java.net.SocketTimeoutException e) {
			// a kept-alive connection is read until the timeout
		}
		return out.toByteArray();
	}

	/** One reply: its status line, header block and body bytes (a chunked body decoded). */
	public static final class Reply {
		/**
		 * ISO-8859-1 maps each byte to one char, so offsets in all match offsets in raw. That is
		 * why the body can be copied from raw at end + 4.
		 */
		public final String all;
		public final String status;
		public final String head;
		public final byte[] body;

		Reply(byte[] raw) {
			all = new String(raw, StandardCharsets.ISO_8859_1);
			// If no blank line is found, end is -1: the whole reply is taken as the head and the
			// body is empty.
			int end = all.indexOf("\r\n\r\n");
			head = end < 0 ? all : all.substring(0, end);
			status = head.split("\r\n", 2)[0];
			byte[] b = end < 0 ? new byte[0] : java.util.Arrays.copyOfRange(raw, end + 4, raw.length);
			// A chunked body is decoded from the text starting at end + 2, the CRLF that closes
			// the last header line. The header is found by a lowercase substring match.
			body = head.toLowerCase().contains("transfer-encoding: chunked") ? dechunk(all.substring(end + 2)) : b;
		}

		/**
		 * Matches the name regardless of case, returns the text after ": " from the first matching
		 * line, and returns null when no line matches.
		 */
		public String header(String name) {
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith(name.toLowerCase() + ": ")) {
					return line.substring(name.length() + 2);
				}
			}
			return null;
		}

		/**
		 * Decodes the body as UTF-8, whatever the Content-Type says.
		 */
		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** The chunks begin with the CRLF that ends the header. */
		private static byte[] dechunk(String s) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int pos = 0;
			while (true) {
				// pos always points at a CRLF, and the size line runs from pos + 2 to the next
				// CRLF. Example: for "\r\n4\r\nWiki\r\n0\r\n\r\n", lineEnd is 3 and size is 4, the
				// data is positions 5 to 8 ("Wiki"), pos becomes 9, and the next size is 0, which
				// returns.
				int lineEnd = s.indexOf("\r\n", pos + 2);
				int size = Integer.parseInt(s.substring(pos + 2, lineEnd).trim(), 16);
				if (size == 0) {
					return out.toByteArray();
				}
				// Encoding the substring as ISO-8859-1 gives back the original bytes, because all
				// was decoded the same way.
				out.write(s.substring(lineEnd + 2, lineEnd + 2 + size).getBytes(StandardCharsets.ISO_8859_1), 0, size);
				pos = lineEnd + 2 + size;
			}
		}
	}
}
