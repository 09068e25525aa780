/*
 * Writes the status line and headers of dynamic page replies into MyOut's header list instead of
 * onto the stream. The lines are put at the front of the list, ahead of those the page added
 * through setHeader or addCookie, and MyOut.outHttpHead later sends them all. The block ends with
 * an empty line, except in chunked mode, where the first chunk's leading CRLF ends it. Both
 * methods record the status on the LogUnit; the length logged is the buffered body's, or -1.
 */
package com.fenbenia.webserver;

import com.fenbenia.dqm.MyOut;
import com.fenbenia.log.LogUnit;

import java.io.IOException;
import java.util.ArrayList;

public class HttpHead implements MyState{
	/*****************************************************************************************************
	 * HttpHead200
	 ****************************************************************************************************/
	public static void HttpHead200(MyOut myOut, boolean showConn, LogUnit logUnit) throws IOException {
		ArrayList<byte[]> head = new ArrayList<>();
		// status_line响应行
		head.add(("HTTP/1.1 200 OK" + rt).getBytes());
		// general_header
		head.add(("Server: " + server_type + rt).getBytes());
		head.add(("Date: " + ThreadCalGMTDate.getNowStrGMTDate() + rt).getBytes());
		if (myOut.contentType != null) {
			head.add(("Content-Type: " + myOut.contentType + rt).getBytes());
		}
		// showConn can only add keep-alive, as in HttpHead_2.HttpHead200.
		if (showConn) {
			head.add(("Connection: keep-alive" + rt).getBytes());
		}
		addCommonHead(myOut, head);
		if (myOut.getIsEnableCompress()) {
			head.add(("Content-Encoding: " + myOut.getCompressName() + rt).getBytes());
		}
		if (myOut.getIsBuf()) {
			head.add(("Content-Length: " + myOut.getBufSize() + rt).getBytes());
		} else if (myOut.supportChunked()) {
			head.add(("Transfer-Encoding: chunked" + rt).getBytes());
		}
		endHead(myOut, head);

		logUnit.setEndInfo(200, myOut.getBufSize());
	}

	/*****************************************************************************************************
	 * HttpHead302
	 ****************************************************************************************************/
	public static void HttpHead302(MyOut myOut, String url, boolean isHttp1d1_ol, boolean needConn, //
			LogUnit logUnit) throws IOException {
		ArrayList<byte[]> head = new ArrayList<>();
		// status_line响应行
		head.add(("HTTP/1.1 302 Found" + rt).getBytes());
		head.add(("Location: " + HttpHead_3.encodeLineBreaks(url) + rt).getBytes());
		head.add(("Server: " + server_type + rt).getBytes());
		head.add(("Date: " + ThreadCalGMTDate.getNowStrGMTDate() + rt).getBytes());
		head.add(("Content-Type: " + "text/html" + rt).getBytes());
		// connection
		if (isHttp1d1_ol) {
			if (!needConn)
				head.add(("Connection: close" + rt).getBytes());
		} else {// http1.0
			if (needConn)
				head.add(("Connection: keep-alive" + rt).getBytes());
		}
		addCommonHead(myOut, head);
		head.add(("Content-Length: " + myOut.getBufSize() + rt).getBytes());
		endHead(myOut, head);

		logUnit.setEndInfo(302, myOut.getBufSize());
	}

	/**
	 * The session cookie, when the page runs with a session.
	 */
	private static void addCommonHead(MyOut myOut, ArrayList<byte[]> head) {
		if (myOut.getSessionID() != null) {
			head.add(("Set-Cookie: DQMSESSIONID=" + myOut.getSessionID() + "; path=/" + rt).getBytes());
		}
	}

	private static void endHead(MyOut myOut, ArrayList<byte[]> head) {
		myOut.header.addAll(0, head);
		// body空行
		if (!myOut.supportChunked()) {
			myOut.header.add(rt.getBytes());
		}
	}
}
