/*
 * Writes 302 redirect and 304 Not Modified responses to a buffered stream, following the same
 * pattern as the other head writers: headers, a blank line, a flush, then the log entry. The
 * redirect passes url through encodeLineBreaks for the Location header and through escapeHtml for
 * the small HTML link body. The body length is worked out ahead of time, so Content-Length is the
 * same whether or not the body is sent.
 */
package com.fenbenia.webserver;

import com.fenbenia.log.LogUnit;

import java.io.BufferedOutputStream;
import java.io.IOException;

public class HttpHead_3 implements MyState{
	/*****************************************************************************************************
	 * HttpHead302
	 ****************************************************************************************************/
	public static void HttpHead302(//
			BufferedOutputStream out, String url, //
			boolean isHttp1d1_ol, boolean needConn, //
			boolean needOutBody, LogUnit logUnit) //
			throws IOException {
		// status_line响应行
		out.write(("HTTP/1.1 302 Found" + "\r\n").getBytes());
		// encodeLineBreaks keeps a CR or LF inside url from ending the Location line early.
		out.write(("Location: " + encodeLineBreaks(url) + "\r\n").getBytes());
		// -----------------------------------------------------------
		// general_header
		out.write(("Server: " + server_type + "\r\n").getBytes());
		out.write(("Content-Type: " + "text/html" + "\r\n").getBytes());
		// connection
		if (isHttp1d1_ol) {
			if (!needConn)
				out.write(("Connection: close" + "\r\n").getBytes());
		} else {// http1.0
			if (needConn)
				out.write(("Connection: keep-alive" + "\r\n").getBytes());
		}
		// ----------------------------------------------------------
		// response_header
		// 126 is the byte length of the fixed HTML parts of the body below
		final byte[] hrefBytes = escapeHtml(url).getBytes();
		// 126 is the sum of the four fixed pieces, 44 + 27 + 36 + 19 bytes; for url "/a?x=1&y=2"
		// the escaped href "/a?x=1&amp;y=2" is 14 bytes, giving 140.
		final int ContentLength = 126 + hrefBytes.length;
		out.write(("Content-Length: " + ContentLength + "\r\n").getBytes());
		// ----------------------------------------------------------
		// body空行
		out.write(("\r\n").getBytes());
		// When needOutBody is false, the header still declares the length of the body that would
		// have been written.
		if (needOutBody) {
			out.write(("<head><title>Document Moved</title></head>\r\n").getBytes());
			out.write(("<body><h1>Object Moved</h1>").getBytes());
			out.write(("This document may be found <a HREF=\"").getBytes());
			out.write(hrefBytes);
			out.write(("\">here</a></body>\r\n").getBytes());
		}
		out.flush();

		logUnit.setEndInfo(302, ContentLength);
	}

	/**
	 * Percent-encodes line breaks; for example "a\r\nb" becomes "a%0D%0Ab", while every other
	 * character is left unchanged.
	 */
	static String encodeLineBreaks(String s) {
		return s.replace("\r", "%0D").replace("\n", "%0A");
	}

	/**
	 * Replaces the five HTML-significant characters with entities so url cannot close the
	 * double-quoted HREF attribute; for example a"b< becomes a&quot;b&lt;, and other characters
	 * pass through unchanged.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/*****************************************************************************************************
	 * HttpHead304
	 ****************************************************************************************************/
	public static void HttpHead304(//
			BufferedOutputStream out, //
			boolean isHttp1d1_ol, boolean needConn, //
			LogUnit logUnit)//
			throws IOException {
		// status_line响应行
		out.write(("HTTP/1.1 304 Not Modified" + "\r\n").getBytes());

		// general_header一般头部域,在请求和响应及实体消息中都可使用，如Cache-Control
		out.write(("Server: " + server_type + "\r\n").getBytes());
		// response
		// Date = "Date" ":" HTTP-date
		out.write(("Date: " + ThreadCalGMTDate.getNowStrGMTDate() + "\r\n").getBytes());

		out.write(("Accept-Ranges: bytes" + "\r\n").getBytes());

		if (isHttp1d1_ol) {
			if (!needConn)
				out.write(("Connection: close" + "\r\n").getBytes());
		} else {// http1.0
			// Unlike the other writers, HTTP/1.0 here gets an explicit Connection: close when the
			// connection is not kept.
			if (needConn) {
				out.write(("Connection: keep-alive" + "\r\n").getBytes());
			} else {
				out.write(("Connection: close" + "\r\n").getBytes());
			}
		}

		// A 304 has no body, so this blank line ends the response and 0 is logged as its length.
		out.write(("\r\n").getBytes());
		out.flush();

		logUnit.setEndInfo(304, 0L);
	}
}
