/*
 * Serves HTTP connections on a pooled worker thread. Each instance puts itself into the shared
 * idle pool and waits for a socket passed in through processRequest. It then reads requests in a
 * keep-alive loop: it parses the request line and headers, resolves the virtual host, redirect,
 * Basic authentication, compression and connection persistence, and maps the URL to a file under
 * the host's web root. It then dispatches on the request type to static file output, directory
 * listing, redirects, or dynamic page classes handled by classFile. classFile recompiles stale
 * sources, caches loaded instances per host, prepares request, response, session and command
 * objects, and can serve or refresh a static page cache. Per-request state lives in instance
 * fields that are reused across requests, so each request overwrites them before reading them.
 */
package com.fenbenia.webserver;

import com.fenbenia.StartServer;
import com.fenbenia.compile.CompileReader;
import com.fenbenia.compile.CreateJava;
import com.fenbenia.compile.FileName;
import com.fenbenia.denum.SupportCompress;
import com.fenbenia.dqm.DCommand;
import com.fenbenia.dqm.DMpFormData;
import com.fenbenia.dqm.DRequest;
import com.fenbenia.dqm.DResponse;
import com.fenbenia.dqm.DSession;
import com.fenbenia.dqm.DecodeChunkedData;
import com.fenbenia.dqm.DqmError;
import com.fenbenia.dqm.DqmItface;
import com.fenbenia.dqm.MyOut;
import com.fenbenia.fc.ByteReader;
import com.fenbenia.fc.MyURLDecoder;
import com.fenbenia.fc.ProcessDate;
import com.fenbenia.fc.SingleObjectFIFO;
import com.fenbenia.log.LogUnit;
import com.fenbenia.systemfile.CreateErr;
import com.fenbenia.systemfile.MyException;
import com.fenbenia.systemfile.WebSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import java.util.Base64;

public class Main extends Thread implements Comparable<Main> {
	/**
	 * Single-slot handoff: processRequest puts a socket in, and run takes it out with
	 * threadTimeOut as the wait.
	 */
	private SingleObjectFIFO<Socket> handoffBox;
	/**
	 * Core threads are built by the one-argument constructor, get threadTimeOut 0 and replace
	 * themselves when run ends; non-core threads use the configured HTTP thread timeout.
	 */
	private final boolean isCoreThread;
	private final int compareId;
	private final long threadTimeOut;

	/**
	 * Socket of the connection currently being served; each handoff replaces it.
	 */
	private Socket inSocket;
	/**
	 * Set by processRequest just before the socket is handed off, and later read when building
	 * directory redirects and the request object.
	 */
	private boolean isSSL;

	// http变量
	private static final Pattern http_pattern = Pattern
			.compile("(\\S+)\\s(\\S+)\\s?(HTTP/(\\d+)\\.(\\d+))?.*");
	/**
	 * http_pattern group 1 fills http_cmd and group 2 fills http_file; group 3 is the optional
	 * "HTTP/x.y" with groups 4 and 5 as its digits, e.g. "GET /a.html HTTP/1.1" gives "GET",
	 * "/a.html", 1, 1.
	 */
	private String http_cmd; // 请求方法
	private String http_file; // 请求路径
	private BufferedOutputStream out;
	private ByteReader read_all_http;
	/**
	 * Shared by the output stream and tempBuf, both sized from the same setting.
	 */
	private static final int bufsize = WebSystem.getBufferSize();
	/**
	 * 0 means the default host; a match in row k of vHostName sets k + 1.
	 */
	private int requestHostNumber; // 访问主机的ID
	/**
	 * Scratch integer reused as the header length counter, a dot index in OPTIONS and a loop
	 * counter in TRACE.
	 */
	private int tempInt;
	private int[] requestHttpVer = new int[2]; // 请求的HTTP版本号

	/**
	 * Raw header lines in arrival order; index 0 is always the request line.
	 */
	private final ArrayList<String> all_http_head_list = new ArrayList<String>();
	/**
	 * Lowercased header name to value, only for lines containing ": "; a repeated name keeps the
	 * last value.
	 */
	private final HashMap<String, String> all_http_head_table = new HashMap<String, String>();
	/**
	 * Filled by processCookies for dynamic requests only.
	 */
	private final HashMap<String, String> cookiesTable = new HashMap<String, String>();
	private final StringBuilder tempBuilder = new StringBuilder();
	private String authUser; // 用户验证用户名
	private String tempLine;
	private String[] tempLines;
	/**
	 * First holds the Host header (possibly with a port), then is replaced by the URL host without
	 * the port.
	 */
	private String oriHost = "";
	/**
	 * One row per virtual host, each row listing the names that select it.
	 */
	private static final String[][] vHostName = WebSystem.getVHostName();
	/**
	 * Query part of the request URL, null when there is none.
	 */
	private String http_get_data = null; // http请求参数

	// boolean是一开始就赋值的
	private boolean needConn;
	/**
	 * True only for HTTP/1.1; HTTP/1.0 and requests without a version give false.
	 */
	private boolean isAfterOrEqualHttp1d1;
	/**
	 * False for HEAD requests so responders send headers only.
	 */
	private boolean needOutBody;

	// 其他变量
	private LogUnit logUnit = new LogUnit();
	private SupportCompress supportCompress;

	// 其他类
	private final MyURLDecoder myURLDecoder = new MyURLDecoder();
	private final ProcessDate pDate = new ProcessDate();
	/**
	 * Scratch buffer passed to every error and file responder.
	 */
	private byte[] tempBuf = new byte[bufsize];
	private File f_http_file; // 请求的文件
	private final MyOut myOut = new MyOut();
	private final DRequest dRequest = new DRequest(myURLDecoder);
	/**
	 * Shares all_http_head_table, so it sees the headers of whichever request is current.
	 */
	private final OutBinFile outBinFile = new OutBinFile(all_http_head_table,
			pDate, logUnit);
	private final DResponse dResponse = new DResponse(myOut, dRequest, pDate,
			outBinFile);
	private DCommand dCommand;
	private DSession dSession;
	/**
	 * Kept from the staleness check in classFile through to the static page cache decision.
	 */
	private boolean needReCompile;
	private String staticPageId;

	/**
	 * Orders workers by compareId; a non-core thread's id is its name suffix plus the core
	 * connection count.
	 */
	@Override
	public int compareTo(Main main2) {
		return compareId - main2.compareId;
	}

	// 第一构造函数
	public Main(String threadName) {
		super(threadName);

		// Core threads wait with timeout 0 on the handoff box.
		isCoreThread = true;
		threadTimeOut = 0;
		// Parses the digits after the fixed-length name prefix; a name without a numeric suffix
		// there throws NumberFormatException.
		compareId = Integer.parseInt(threadName.substring(15));

		init();
	}

	// 第二构造函数
	public Main(String threadName, Socket a_socket) {
		super(threadName);

		isCoreThread = false;
		threadTimeOut = WebSystem.getHttpThreadTimeOut();
		// This socket is served first in run, before the thread registers as idle.
		inSocket = a_socket;
		compareId = Integer.parseInt(threadName.substring(15))
				+ WebSystem.getCoreConnectionNumber();

		init();
	}

	/**
	 * Creates the handoff box before start(), so run never sees it unset.
	 */
	private void init() {
		handoffBox = new SingleObjectFIFO<Socket>();
		setPriority(WebSystem.getThreadPriority());
		// Daemon workers do not keep the JVM alive on shutdown.
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			if (isCoreThread == false) {
				// 先处理构造时传入的socket
				workRun();
			}

			while (true) {
				// The worker registers as idle before each wait, so the acceptor can find it; the
				// pool size is checked against the maximum connection count.
				if (StartServer.idleWorkers.size() < WebSystem
						.getMaxConnectionNumber()) {
					StartServer.idleWorkers.put(this);
				} else {
					System.err
							.println("Degug error: Please notice author use \"Main.java degug\"");
					System.exit(1);
				}
				// Any exception here or from workRun ends the loop silently, after which the
				// finally block cleans up.
				inSocket = handoffBox.take(threadTimeOut);

				workRun();
			}
		} catch (Exception e) {
		} finally {
			// Removes the worker even if it was never taken, so a dead thread is not handed
			// sockets.
			StartServer.idleWorkers.remove(this);

			if (isCoreThread == true) {
				// 死后替补自己
				new Main(this.getName());
			} else {
				try {
					// Returns the name so a later non-core thread can reuse it and its compareId.
					StartServer.httpThreadsNamePool.put(this.getName());
				} catch (InterruptedException e) {
					System.out.println("(Code:E001xThread2)" + e);
				}
			}
		}
	}

	public void processRequest(Socket a_socket, boolean isSSL)
			throws InterruptedException {
		// isSSL is assigned before put so it is in place when the worker picks up the socket.
		this.isSSL = isSSL;
		handoffBox.put(a_socket);
	}

	/**
	 * Serves one connection: up to WebSystem.maxPCNumber requests while keep-alive holds, then
	 * closes the socket in the outer finally whatever happened.
	 */
	public void workRun() {
		try {
			try {
				out = new BufferedOutputStream(inSocket.getOutputStream(),
						bufsize);
				// 初始化输出流
				myOut.initOutputStream(out);

				// 从socket中读出数据
				read_all_http = new ByteReader(new BufferedInputStream(
						inSocket.getInputStream()), 1024);

				// Each pass handles one request; the loop leaves early through return whenever a
				// response requires closing or needConn is false.
				HttpHead1: 
					for (int maxPCNumber = 0; maxPCNumber < WebSystem.maxPCNumber; maxPCNumber++) {
					// Clears the previous request's headers before reading the next.
					all_http_head_list.clear();
					all_http_head_table.clear();

					// Counts header characters, with 2 for each skipped blank line, against a 12 *
					// 1024 limit.
					tempInt = 0;

					HttpHead2: do {
						tempLine = read_all_http.readLine(WebSystem
								.getUrlEnc()); // 从缓存中读出一行
						// Null means the stream ended; returning closes the socket.
						if (tempLine == null) {
							return;
						} else if (tempLine.equals("")) {
							// A blank line ends the header only once at least one line has been
							// read; blank lines before the request line are skipped.
							if (all_http_head_list.size() != 0) {
								// HTTP头读出完毕
								break HttpHead2;
							}
							// 忽略首部前的空行
							tempInt += 2;
						} else {
							tempInt += tempLine.length();
							all_http_head_list.add(tempLine);

							// Splits at the first ": ", so "Host: a:8080" stores "host" with value
							// "a:8080"; "Host:a" has no ": " and is kept only in the list.
							tempLines = tempLine.split(": ", 2);
							if (tempLines.length == 2) {
								all_http_head_table.put(
										tempLines[0].toLowerCase(),
										tempLines[1]);
							}
						}
					} while (tempInt <= 12 * 1024);

					// The inner loop stops as soon as the count passes 12288, even mid-header, and
					// the request is answered with 414.
					if (tempInt > 12 * 1024) {
						// HTTP头过长
						logUnit.logStartInfo(Thread.currentThread().getName(),
								inSocket.getInetAddress().toString(),
								all_http_head_list.get(0));
						HttpHead_4.HttpHead414(out, tempBuf, logUnit);
						return;
					}

					tempLine = all_http_head_list.get(0);
					logUnit.logStartInfo(Thread.currentThread().getName(),
							inSocket.getInetAddress().toString(), tempLine);
					// 读出HTTP协议首行
					Matcher m = http_pattern.matcher(tempLine);
					// A request line with fewer than two space-separated tokens does not match and
					// gets 400.
					if (m.find() == false) {
						// 发送400错误
						HttpHead_4.HttpHead400(out, 1, tempBuf, logUnit);
						return;
					}

					// 第一首部行获得请求头部的HTTP类型
					http_cmd = m.group(1);
					http_file = m.group(2);

					// 从请求中取出HTTP协议版本号，并判断
					if (m.group(3) == null) {
						// HTTP版本为1.0之前(如0.9)
						isAfterOrEqualHttp1d1 = false;
					} else { // 判断HTTP的版本
						// "HTTP/1.1" sets true, "HTTP/1.0" false, anything else such as "HTTP/2.0"
						// gets 505; digits too long for an int throw NumberFormatException, which
						// lands in the IllegalArgumentException handler with no response.
						requestHttpVer[0] = Integer.parseInt(m.group(4)); // 主版本号
						requestHttpVer[1] = Integer.parseInt(m.group(5)); // 次版本号
						if (requestHttpVer[0] == 1 && requestHttpVer[1] == 1) {
							isAfterOrEqualHttp1d1 = true;
						} else if (requestHttpVer[0] == 1
								&& requestHttpVer[1] == 0) {
							isAfterOrEqualHttp1d1 = false;
						} else { // HTTP版本错误
							HttpHead_5.HttpHead505(out, logUnit);
							return;
						}
					}

					// 验证有没有Host
					if ((oriHost = getFromHead("host", null)) == null) {
						// Only HTTP/1.1 requests must carry Host; older ones fall back to the
						// local address below.
						if (isAfterOrEqualHttp1d1) { // HTTP 版本 大于等于 1.1
							// 只有1.1才有主机头
							HttpHead_4.HttpHead400(out, 1, tempBuf, logUnit);
							return;
						}
					}

					// 从http_file中获得有用信息,先欺骗url类
					if (http_file.equals("*")) {
						http_file = "/*";
					}

					URL url_http_file; // http_file对应的URL
					if (http_file.toLowerCase().startsWith("http://")) {
						// http_file是全路径
						url_http_file = new URL(http_file);
					} else if (http_file.startsWith("/")) {
						// http_file是短路径
						if (oriHost == null) {
							// Without Host the server's own local address stands in as the host.
							url_http_file = new URL("http://"
									+ inSocket.getLocalAddress()
											.getHostAddress() + http_file);
						} else {
							url_http_file = new URL("http://" + oriHost
									+ http_file);
						}
					} else {
						// http_file不是全路径,也不是短路径
						HttpHead_4.HttpHead400(out, 1, tempBuf, logUnit);
						return;
					}

					// 恢复http_file和oriHost，http_get_data
					oriHost = url_http_file.getHost();

					requestHostNumber = 0; // 获得访问主机,若没有就是默认主机
					// The first row containing the name wins; no match leaves the default host 0.
					HttpHead3: 
						for (int k = 0; k < vHostName.length; k++) {
						for (int i = 0; i < vHostName[k].length; i++) {
							if (oriHost.equals(vHostName[k][i])) {
								requestHostNumber = k + 1;
								break HttpHead3;
							}
						}
					}

					// A host's redirect rule may rewrite the URL; a null result is answered with
					// 400.
					if (WebSystem.getNeedRedirect(requestHostNumber)) { // 重定向
						url_http_file = WebSystem.getRequestRedirect(
								requestHostNumber).redirectURL(url_http_file);
						if (url_http_file == null) {
							HttpHead_4.HttpHead400(out, 2, tempBuf, logUnit);
							return;
						}
					}

					// getPath is still percent-encoded at this point; the decoding attempts below
					// produce the file name.
					http_file = url_http_file.getPath(); // 恢复http_file
					http_get_data = url_http_file.getQuery();

					// Reset per request so a previous user's name never leaks into the command
					// object.
					authUser = null;
					if (WebSystem.getNeedPassword(requestHostNumber)) {
						// 用户验证
						tempLine = getFromHead("authorization", "");
						tempLines = tempLine.split(" ", 2);
						if (tempLines.length == 2) {
							tempLine = tempLines[1];
						}
						tempLine = new String(
								Base64.getMimeDecoder().decode(tempLine),
								WebSystem.getDataEnc());
						tempLines = tempLine.split(":", 2);

						String usr = "";
						String psw = "";
						if (tempLines.length == 2) {
							usr = tempLines[0];
							psw = tempLines[1];
						}

						logUnit.setRemoteUser(usr);
						if (!WebSystem.getCheckServerPSW(requestHostNumber)
								.checkPSW(usr, psw, http_file, http_get_data)) {
							// 用户验证错误
							needOutBody = !http_cmd.equals("HEAD");
							HttpHead_4.HttpHead401(out, WebSystem
									.getCheckServerPSW(requestHostNumber)
									.getPswTitle(), tempBuf, needOutBody,
									logUnit);
							return;
						} else {
							authUser = usr;
						}
					}

					// 定义可以支持的压缩类型
					String thisHttpCompressType = getFromHead(
							"accept-encoding", "").toLowerCase();
					// Plain substring search; when both are listed, gzip is chosen over deflate.
					if (thisHttpCompressType.indexOf("gzip") != -1) {
						supportCompress = SupportCompress.gzip;
					} else if (thisHttpCompressType.indexOf("deflate") != -1) {
						supportCompress = SupportCompress.deflate;
					} else {
						supportCompress = SupportCompress.no;
					}

					String sConn = getFromHead("connection", "")
							.toLowerCase();
					needConn = false;
					// HTTP/1.1 keeps the connection unless "close" is sent; older versions close
					// unless "keep-alive" is sent.
					if (isAfterOrEqualHttp1d1) { // 判断Keep-Alive，1.1中，Keep-Alive默认为开
						if (sConn.equals("close")) {
							needConn = false;
						} else {
							needConn = true;
						}
					} else {
						// HTTP 版本低于 1.1的情形下，Keep-Alive默认为关
						if (sConn.equals("keep-alive")) {
							needConn = true;
						} else {
							needConn = false;
						}
					}

					// Up to four decodings are tried in order: UTF-8, UTF-8 with plus as space,
					// the configured URL encoding, and that encoding with plus as space. Each
					// existing match stops the loop; steps 1 and 3 run only when hasPlus() is true
					// and steps 2 and 3 only when getNeedDecode() is true. Step 3 sets http_file
					// without an existence check, so a missing file later gets 404 from the type
					// check.
					for (int s = 0; s < 4; s++) {
						if (s == 0) {
							tempLine = myURLDecoder.decode(http_file, false,
									"UTF-8");
							f_http_file = new File(
									WebSystem.getWebPath(requestHostNumber)
											+ tempLine);
							if (f_http_file.exists()) {
								http_file = tempLine;
								break;
							}
						}
						if (s == 1) {
							if (myURLDecoder.hasPlus()) {
								tempLine = myURLDecoder.decode(http_file,
										true, "UTF-8");
								f_http_file = new File(
										WebSystem.getWebPath(requestHostNumber)
												+ tempLine);
								if (f_http_file.exists()) {
									http_file = tempLine;
									break;
								}
							}
						}
						if (s == 2) {
							if (!myURLDecoder.getNeedDecode()) {
								break;
							}
							tempLine = myURLDecoder.decode(http_file, false,
									WebSystem.getUrlEnc());
							f_http_file = new File(
									WebSystem.getWebPath(requestHostNumber)
											+ tempLine);
							if (f_http_file.exists()) {
								http_file = tempLine;
								break;
							}
						}
						if (s == 3) {
							if (myURLDecoder.hasPlus()) {
								tempLine = myURLDecoder.decode(http_file,
										true, WebSystem.getUrlEnc());
								f_http_file = new File(
										WebSystem.getWebPath(requestHostNumber)
												+ tempLine);
								http_file = tempLine;
							}
						}
					}
					// Set after the file lookup; the HEAD case below clears it again.
					needOutBody = true;

					// Decoded paths with ".." or links that resolve outside the host root get 403.
					if (!isInsideWebPath(f_http_file)) {
						HttpHead_4.HttpHead403(out, 2, tempBuf,
								!http_cmd.equals("HEAD"), logUnit);
						return;
					}

					// 请求类型改变后重新判断
					HttpHead4: while (true) {
						// The switch is evaluated again when HEAD becomes GET and when a
						// directory's default file is found; any other case leaves the loop by
						// break or return.
						switch (Request.getMyState(http_cmd, f_http_file,
								http_file, requestHostNumber)) {
						case err_type: { // 错误
							HttpHead_5.HttpHead501(out, tempBuf, logUnit);
							return;
						}
						case webinf_type: { // 禁止访问类型
							HttpHead_4.HttpHead403(out, 2, tempBuf,
									needOutBody, logUnit);
							return;
						}
						case head_type: { // 发送首部
							// HEAD is served as GET with the body suppressed.
							needOutBody = false;
							http_cmd = "GET";
							continue HttpHead4;
						}
						case get_type: {// GET
							outBinFile.outBinFile(out, f_http_file, null,
									isAfterOrEqualHttp1d1, needConn,
									needOutBody, tempBuf, null, null);
							break;
						}
						case class_type: {// CLASS
							// A dynamic page request without a body; classFile may clear needConn.
							classFile(null, null);
							break;
						}
						case post_type: { // post
							String postEncode = getFromHead("content-type", "");

							boolean needExpect = getFromHead("expect", "")
									.equalsIgnoreCase("100-continue");

							boolean chunkedPost = getFromHead(
									"transfer-encoding", "").equalsIgnoreCase(
									"chunked");

							// Stays -1 for chunked bodies, so the size check below passes and the
							// decoder enforces the limit instead.
							int postLength = -1;
							if (!chunkedPost) {
								if ((tempLine = getFromHead("content-length",
										null)) == null) {
									HttpHead_4.HttpHead411(out, tempBuf,
											logUnit);
									return;
								} else {
									try {
										// A negative length is as unreadable as a non-number.
										if ((postLength = Integer.parseInt(tempLine)) < 0) {
											throw new NumberFormatException(tempLine);
										}
									} catch (NumberFormatException ex) {
										HttpHead_4.HttpHead400(out, 1, tempBuf,
												logUnit);
										return;
									}
								}
							}

							// The size check comes before any 100 Continue, so an oversized body
							// with Expect gets 417 instead; without Expect it gets 413.
							if (WebSystem.getMaxPostLen(requestHostNumber) < postLength) {
								if (needExpect) {
									HttpHead_4.HttpHead417(out, tempBuf,
											logUnit);
									return;
								} else {
									HttpHead_4.HttpHead413(out, tempBuf,
											logUnit);
									return;
								}
							}

							if (needExpect) {
								HttpHead_1.HttpHead100(out);
							}

							byte[] postContent = null;

							if (chunkedPost) {
								DecodeChunkedData decodeChunkedData = new DecodeChunkedData();
								postContent = decodeChunkedData
										.decodeChunkedDataToBytes(
												read_all_http,
												WebSystem
														.getMaxPostLen(requestHostNumber));
								// A null result gets 415 or 413 for those error codes; any other
								// code returns without a response.
								if (postContent == null) {
									if (decodeChunkedData.getError() == 415) {
										HttpHead_4.HttpHead415(out, tempBuf,
												logUnit);
									}
									if (decodeChunkedData.getError() == 413) {
										HttpHead_4.HttpHead413(out, tempBuf,
												logUnit);
									}
									return;
								}
							} else {
								postContent = new byte[postLength];
								// Reads exactly Content-Length bytes from the same reader that
								// held the headers.
								read_all_http.readFully(postContent);
							}

							// Form-encoded bodies go through as raw bytes; for multipart, the
							// delimiter is "--" plus what follows "boundary=", so
							// "...; boundary=abc" gives "--abc", and without a boundary the body
							// cannot be read (415).
							if (postEncode
									.equalsIgnoreCase("application/x-www-form-urlencoded")) {
								classFile(postContent, null);
								break;
							} else if (postEncode.toLowerCase().startsWith(
									"multipart/form-data; ")) {
								// 跳过"multipart/form-data; ... boundary="
								tempInt = postEncode.toLowerCase().indexOf("boundary=");
								if (tempInt == -1) {
									HttpHead_4.HttpHead415(out, tempBuf, logUnit);
									return;
								}
								tempLine = "--" + postEncode.substring(tempInt + 9);
								DMpFormData mpFormData = new DMpFormData(
										tempLine, postContent, f_http_file);
								classFile(null, mpFormData);
								break;
							} else {
								HttpHead_4.HttpHead415(out, tempBuf, logUnit);
								return;
							}
						}
						case options_type: { // OPTIONS
							tempLine = WebSystem
									.getDhtmlExtName(requestHostNumber);
							// lastIndexOf keeps the dot, so the comparison is against the whole
							// extension, and a path without a dot counts as not dynamic.
							tempInt = http_file.lastIndexOf(".");
							if (tempInt != -1
									&& http_file.substring(tempInt)
											.equalsIgnoreCase(tempLine)) {
								tempLine = "";
							} else {
								tempLine = "POST";
							}
							HttpHead_2.Options(out, isAfterOrEqualHttp1d1,
									needConn,
									AllowMethod.getAllowMethod(tempLine),
									logUnit);
							break;
						}
						case trace_type: { // TRACE
							// Echoes the received header lines, each ended by CRLF, plus the
							// closing blank line.
							tempBuilder.delete(0, tempBuilder.length());
							for (tempInt = 0; tempInt < all_http_head_list
									.size(); tempInt++) {
								tempBuilder.append(
										all_http_head_list.get(tempInt))
										.append("\r\n");
							}
							tempBuilder.append("\r\n");
							HttpHead_2.Trace(out, isAfterOrEqualHttp1d1,
									needConn, tempBuilder.toString()
											.getBytes(), logUnit);
							break;
						}
						case method_not_allowed_type: {// POST
							HttpHead_4.HttpHead405(out,
									AllowMethod.getAllowMethod("POST"),
									tempBuf, logUnit);
							return;
						}
						case err_file_not_found: { // 未找到文件
							HttpHead_4.HttpHead404(out, tempBuf, needOutBody,
									logUnit);
							return;
						}
						case list_type: {
							if (http_file.endsWith("/")) {
								// A path ending in "/" tries the host's default file inside the
								// directory before any listing.
								f_http_file = new File(
										f_http_file.getAbsoluteFile()
												+ File.separator
												+ WebSystem
														.getDefaultHttpFile(requestHostNumber));
								if (f_http_file.exists()) {
									// 默认文件存在,重新判断请求类型
									continue HttpHead4;
								}
								if (WebSystem.getListFile(requestHostNumber)) { // 列出目录下文件
									File rootFolder = new File(
											WebSystem
													.getWebPath(requestHostNumber));
									// Directory listings go out unbuffered as HTML in the data
									// encoding, compressed when the host allows it.
									myOut.initNoBuffer(
											supportCompress,
											WebSystem
													.getNeedCompress(requestHostNumber),
											isAfterOrEqualHttp1d1,
											"text/html;charset="
													+ WebSystem.getDataEnc());
									HttpHead.HttpHead200(myOut, false, logUnit);
									myOut.outHttpHead();
									if (needOutBody) {
										new ListFile(myOut, oriHost,
												f_http_file.getParentFile(),
												rootFolder);
										// With chunked output the connection can continue; without
										// it, returning closes the socket to mark the end of the
										// body.
										if (myOut.supportChunked()) {
											myOut.allFlushChunked();
										} else {
											myOut.allFlushNoChunked();
											return;
										}
									} else {
										// HEAD with chunked output only writes the CRLF and
										// flushes; without chunking the connection is closed.
										if (myOut.supportChunked()) {
											myOut.getBufferedOutputStream()
													.write("\r\n".getBytes());
											myOut.getBufferedOutputStream()
													.flush();
										} else {
											return;
										}
									}
									break;
								} else {
									HttpHead_4.HttpHead403(out, 1, tempBuf,
											needOutBody, logUnit);
									return;
								}
							} else {
								// A directory path without a trailing slash gets a 302 to the
								// location built by ListFile.reDirectory.
								http_file = ListFile.reDirectory(http_file,
										oriHost, isSSL);
								HttpHead_3.HttpHead302(out, http_file,
										isAfterOrEqualHttp1d1, needConn,
										needOutBody, logUnit);
								break;
							}
						}
						}
						// Reached after a non-returning case, ending the type loop for this
						// request.
						break;
					}

					// After any response the connection continues only when keep-alive was
					// negotiated.
					if (!needConn) {
						return;
					}
				}
			} catch (SocketException e) {// 连接断开
			} catch (NullPointerException e) {
				System.out.println("(Code:W001x0002)" + e);
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
			} catch (MyException e) {
				// A page-level MyException is shown as a buffered error page in the HTML charset
				// of the language settings.
				System.out.println("(Code:E001x0004)");
				try {
					myOut.initUseBuffer(supportCompress, false,
							"text/html;charset="
									+ WebSystem.getLg().getHtmlCharSet());
					DqmError.error(needOutBody, myOut, e, logUnit);
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("(Code:W001x0005)" + e);
				}
			} catch (IllegalArgumentException e) {
				System.out.println("(Code:W001x0006)" + e);
			} catch (SSLException e) {
				System.out.println("(Code:W001x0007)" + e);
			} catch (Exception e) {
				System.out.println("(Code:E001x0008)" + e);
				e.printStackTrace();
			} catch (Throwable e) {
				System.out.println("(Code:SystemE001x0009)" + e);
				e.printStackTrace();
			}
		} finally {
			try {
				// If the output stream was never created, out.close() throws NullPointerException,
				// which is caught and printed below after the socket is already closed.
				inSocket.close();
				out.close();
			} catch (Exception e) {
				System.out.println("(Code:E001x0010)" + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares canonical paths against the root with a trailing separator, so root "/srv/www"
	 * accepts "/srv/www/a" but rejects "/srv/www2/a"; the root itself is accepted.
	 */
	private boolean isInsideWebPath(File file) throws IOException {
		String root = new File(WebSystem.getWebPath(requestHostNumber) + "/")
				.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (path.equals(root)) {
			return true;
		}
		String prefix = root.endsWith(File.separator) ? root : root
				+ File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Keys must be lowercase; this also overwrites tempLine, so callers must not rely on tempLine
	 * across a call.
	 */
	private String getFromHead(String key, String not_found_return) {
		if ((tempLine = all_http_head_table.get(key)) == null) {
			return not_found_return;
		} else {
			return tempLine;
		}
	}

	private DqmItface newDqmClass(File classFile) throws Exception {
		// 新建DqmLoader类
		DqmLoader dqmLoader = new DqmLoader(requestHostNumber);
		classFile = classFile.getCanonicalFile();
		// 获得类名
		tempBuilder.delete(0, tempBuilder.length());
		tempBuilder.append(
				FileName.getClassPackage(requestHostNumber, classFile)).append(
				classFile.getName());
		// Drops the 6 characters of ".class", e.g. "pkg.Foo.class" becomes "pkg.Foo".
		tempLine = tempBuilder.substring(0, tempBuilder.length() - 6);
		try {
			// classFile是一个class文件。直接加载，不需另外编译
			return (DqmItface) dqmLoader.loadClass(tempLine).newInstance();
		} catch (Throwable e) {
			throw CreateErr.CreateDqmRunTimeError(e, f_http_file, classFile,
					requestHostNumber);
		}
	}

	/**
	 * Runs a dynamic page: decides on recompilation, loads or reuses the cached instance,
	 * configures output, cookies, request, response, session and command, then either serves a
	 * cached static copy or executes the page, storing its output when a static page id is given.
	 */
	private void classFile(byte[] postContent, DMpFormData mpFormData)
			throws Exception {
		final File classFile = FileName.getFile(requestHostNumber, f_http_file,
				".class");

		// 根据缓存判断是否需要编译
		DqmItface dqmtemp = WebSystem.getDqmTable(
				requestHostNumber).get(f_http_file);

		// With a cached instance, a source modification time different from its compile time, or
		// the instance's own request, triggers recompilation; without one, a source newer than its
		// class file does. Without autoCompile nothing is recompiled for this request.
		needReCompile = false;
		if (WebSystem.getAutoCompile(requestHostNumber)) {
			if (dqmtemp != null) {
				needReCompile = (f_http_file.lastModified() != dqmtemp
						.getCompileTime()) || dqmtemp.needReCompile();
			} else {
				needReCompile = f_http_file.lastModified() > classFile
						.lastModified();
			}

			if (needReCompile) { // 编译源代码文件为class
				// When isAlreadCompile reports the source, the request gets 500 and the connection
				// is closed; once past it, compileOver is called in a finally.
				if (WebSystem.isAlreadCompile(f_http_file)) {
					// 已经被编译了,返回服务器错误
					HttpHead_5.HttpHead500(out, 1, tempBuf, needOutBody, logUnit);
					this.needConn = false;
					return;
				}
				BufferedInputStream b_file_in = null;
				try {
					b_file_in = new BufferedInputStream(new FileInputStream(
							f_http_file)); // 文件输入流
					CompileReader cpReader = new CompileReader(b_file_in);
					new CreateJava(requestHostNumber, f_http_file, cpReader);

					// 加载类库，新建一个类
					dqmtemp = null;
				} finally {
					WebSystem.compileOver(f_http_file);
					if (b_file_in != null) {
						b_file_in.close();
					}
				}
			}
		}

		if (dqmtemp == null) {
			// A missing class file after compilation is reported as 500 and the connection is
			// closed.
			if (!classFile.exists()) {
				// 编译出错
				HttpHead_5.HttpHead500(out, 2, tempBuf, needOutBody, logUnit);
				this.needConn = false;
				return;
			}

			dqmtemp = newDqmClass(classFile);
			// 置缓存
			WebSystem.getDqmTable(requestHostNumber).put(f_http_file, dqmtemp);
		}

		boolean defaultIsEnableCompress = false;
		// The page's own setting overrides the host default only when it is enable or disable.
		switch (dqmtemp.getCompress()) {
		case defaultCompress: {
			defaultIsEnableCompress = WebSystem.getNeedCompress(requestHostNumber);
			break;
		}
		case enableCompress: {
			defaultIsEnableCompress = true;
			break;
		}
		case disableCompress: {
			defaultIsEnableCompress = false;
			break;
		}
		}

		if (dqmtemp.getBuffer()) {
			myOut.initUseBuffer(supportCompress, defaultIsEnableCompress,
					dqmtemp.getContentType());
		} else {
			myOut.initNoBuffer(supportCompress, defaultIsEnableCompress,
					isAfterOrEqualHttp1d1, dqmtemp.getContentType());
		}

		// Cookies must be parsed before dRequest.init, which receives cookiesTable.
		processCookies();

		dRequest.init(isSSL, inSocket, all_http_head_table, all_http_head_list,
				cookiesTable, http_get_data, f_http_file, requestHostNumber,
				postContent, mpFormData);

		dResponse.init(isAfterOrEqualHttp1d1, needConn, needOutBody,
				f_http_file);

		if (dqmtemp.getSession()) {
			// A DQMSESSIONID cookie selects the session; otherwise the request parameter of that
			// name is used and its id is also given to the response.
			if ((tempLine = cookiesTable.get("DQMSESSIONID")) != null) {
				dSession = WebSystem.getSessionTable(requestHostNumber)
						.getSession(tempLine);
			} else {
				dSession = WebSystem.getSessionTable(requestHostNumber)
						.getSession(
								dRequest.getParameter("DQMSESSIONID"));
				dResponse.setSessionID(dSession.getId());
			}

			// New sessions pass their id to the output so it can be sent to the client.
			if (dSession.isNew()) {
				myOut.setSessionID(dSession.getId());
			}
		} else {
			dSession = null;
		}

		if (dqmtemp.getCommand()) {
			dCommand = WebSystem.getCommand(requestHostNumber);
			dCommand.init(authUser);
		} else {
			dCommand = null;
		}

		staticPageId = dqmtemp.getStaticPageId(dRequest, dSession,
				WebSystem.getApplication(requestHostNumber));

		if (staticPageId != null) {
			StaticPage.Entry staticPageEntry = WebSystem
					.getStaticPageTable(requestHostNumber).get(staticPageId);
			if (staticPageEntry != null) {
				final File staticPageFile = new File(
						new StringBuilder(
								String.valueOf(staticPageEntry
										.getStaticPageFileName()))
								.append('.')
								.append(supportCompress.name()).toString());

				// The cached file name is the entry's base name plus the compression name, e.g.
				// "page.gzip"; it is used only when no recompile happened for this request.
				if (staticPageFile.exists() && !needReCompile) {
					outBinFile.outBinFile(out, staticPageFile,
							staticPageEntry.getContentType(),
							isAfterOrEqualHttp1d1, needConn, needOutBody,
							tempBuf, null, supportCompress);
					return;
				}
			}

			if (needReCompile) {
				needReCompile = false;
			}

			// 开静态页面缓存
			myOut.initUseBuffer(SupportCompress.no, false,
					dqmtemp.getContentType());
			// In the static path, getting past this check makes the later error paths or the final
			// finally call compileOver.
			if (WebSystem.isAlreadCompile(f_http_file)) {
				// 已经被编译了,返回服务器错误
				HttpHead_5.HttpHead500(out, 1, tempBuf, needOutBody, logUnit);
				this.needConn = false;
				return;
			}
		}

		try {
			// A true result from the page run closes the connection after this response.
			if (Response.cmd_get_dhtml(dqmtemp, dResponse, dSession,
					WebSystem.getApplication(requestHostNumber), dCommand)) {
				this.needConn = false;
			}
		} catch (SocketException e) {
			// A broken connection during page execution releases the compile mark when a static
			// page was being built.
			e.printStackTrace();
			System.out.println("(Code:W001x0011) " + e);

			if (staticPageId != null) {
				WebSystem.compileOver(f_http_file);
			}
			this.needConn = false;
			return;
		} catch (Throwable e) {
			// Other page failures become an error page, and the connection is closed.
			DqmError.error(needOutBody, myOut, CreateErr.CreateDqmRunTimeError(
					e, f_http_file, classFile, requestHostNumber), logUnit);

			System.out.println("(Code:W001x0012) " + e);

			if (staticPageId != null) {
				WebSystem.compileOver(f_http_file);
			}
			this.needConn = false;
			return;
		}

		if (staticPageId != null) {
			// 更新静态页面缓存
			try {
				// Stores the buffered output as the new static copy under the page's id.
				StaticPage.Entry staticPageEntry = StaticPage.Create(
						myOut.contentType, FileName.getStaticPageFile(
								requestHostNumber, staticPageId),
						myOut.getBufContent());
				WebSystem.getStaticPageTable(requestHostNumber).put(
						staticPageId, staticPageEntry);
			} finally {
				WebSystem.compileOver(f_http_file);
			}
		}
	}

	/**
	 * Splits on ";" and ",", then at the first "=", so "a=1; b=x%20y" gives a as "1" and b as "x
	 * y"; tokens without "=" are skipped, and values that fail UTF-8 decoding are kept trimmed but
	 * undecoded.
	 */
	private void processCookies() {
		cookiesTable.clear();
		// 初始化一个StringTokenizer类处理cookie

		if ((tempLine = getFromHead("cookie", null)) != null) {
			StringTokenizer cookieTok = new StringTokenizer(tempLine, ";,");
			// 从Cookie中取出信息并切断
			while (cookieTok.hasMoreTokens()) {
				tempLines = cookieTok.nextToken().split("=", 2);
				if (tempLines.length == 2) {
					try {
						tempLine = URLDecoder.decode(tempLines[1].trim(),
								"UTF-8");
					} catch (Exception e2) {
						tempLine = tempLines[1].trim();
					}
					cookiesTable.put(tempLines[0].trim(), tempLine);
				}
			}
		}
	}
}
