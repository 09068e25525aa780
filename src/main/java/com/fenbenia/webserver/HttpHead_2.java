/*
 * Writes the status line and headers of HTTP responses for OPTIONS, TRACE, full 200 content and
 * partial 206 content directly onto a buffered output stream, one static call per response. Each
 * method ends every line with CRLF, closes the header block with an empty CRLF line, flushes, and
 * only then passes the status code and body length to the given LogUnit. Only Trace writes a body;
 * after HttpHead200 or HttpHead206 the caller streams the entity itself. The Server value is
 * server_type, a constant reached through MyState.
 */
package com.fenbenia.webserver;

import com.fenbenia.denum.SupportCompress;
import com.fenbenia.log.LogUnit;

import java.io.BufferedOutputStream;
import java.io.IOException;

public class HttpHead_2 implements MyState{
	/*****************************************************************************************************
	 * Options
	 ****************************************************************************************************/
	public static void Options(BufferedOutputStream out, boolean isHttp1d1_ol, boolean needConn, String allow, //
			LogUnit logUnit)//
			throws IOException {
		// status_line
		out.write(("HTTP/1.1 200 OK" + "\r\n").getBytes());
		// -----------------------------------------------------------
		// general_header
		out.write(("Server: " + server_type + "\r\n").getBytes());
		// Date = "Date" ":" HTTP-date
		out.write(("Date: " + ThreadCalGMTDate.getNowStrGMTDate() + "\r\n").getBytes());
		// connection
		if (isHttp1d1_ol) {
			// HTTP/1.1 keeps connections open unless told otherwise, so only the closing case
			// needs a header; for example, isHttp1d1_ol true with needConn false writes
			// Connection: close.
			if (!needConn)
				out.write(("Connection: close" + "\r\n").getBytes());
		} else {// http1.0
			// HTTP/1.0 closes by default, so a header is written only when the connection is to be
			// kept.
			if (needConn)
				out.write(("Connection: keep-alive" + "\r\n").getBytes());
		}
		// ----------------------------------------------------------
		// response_header
		out.write(("Content-Length: " + 0 + "\r\n").getBytes());
		out.write(("Accept-Ranges: bytes" + "\r\n").getBytes());
		// allow is copied verbatim, for example "GET, HEAD, OPTIONS"; a null would be concatenated
		// as the text null.
		out.write(("Allow: " + allow + "\r\n").getBytes());
		out.write(("Cache-Control: private" + "\r\n").getBytes());
		// ----------------------------------------------------------
		// body空行
		out.write(("\r\n").getBytes());
		out.flush();

		// The log call comes after the flush, so an IOException from any earlier write skips
		// setEndInfo.
		logUnit.setEndInfo(200, 0L);
	}

	/*****************************************************************************************************
	 * TRACE
	 ****************************************************************************************************/
	public static void Trace(//
			BufferedOutputStream out, boolean isHttp1d1_ol, boolean needConn, //
			byte[] content, LogUnit logUnit)//
			throws IOException {
		// status_line
		out.write(("HTTP/1.1 200 OK" + "\r\n").getBytes());
		// -----------------------------------------------------------
		// general_header
		out.write(("Server: " + server_type + "\r\n").getBytes());
		// Date = "Date" ":" HTTP-date
		out.write(("Date: " + ThreadCalGMTDate.getNowStrGMTDate() + "\r\n").getBytes());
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
		out.write(("Content-Type: message/http" + "\r\n").getBytes());
		// content must be non-null; its length serves as both the declared Content-Length and the
		// logged size, so the echoed body below matches the header exactly.
		out.write(("Content-Length: " + content.length + "\r\n").getBytes());
		// ----------------------------------------------------------
		// body空行
		out.write(("\r\n").getBytes());
		// The bytes in content are echoed back as the message/http body.
		out.write(content);
		out.flush();

		logUnit.setEndInfo(200, content.length);
	}

	/*****************************************************************************************************
	 * HttpHead200
	 ****************************************************************************************************/
	public static void HttpHead200(BufferedOutputStream out, long fileSize, String c_type, //
			final String LastModified, final String eTag, //
			boolean showConn, SupportCompress supportCompress, byte saveAsName[], //
			LogUnit logUnit)//
			throws IOException {
		// status_line响应行
		out.write(("HTTP/1.1 200 OK" + "\r\n").getBytes());

		// general_header一般头部域,在请求和响应及实体消息中都可使用，如Cache-Control
		out.write(("Server: " + server_type + "\r\n").getBytes());
		// showConn can only add keep-alive; this method never writes Connection: close, so
		// announcing a close is left to the caller.
		if (showConn) {
			out.write(("Connection: keep-alive" + "\r\n").getBytes());
		}
		// Both null and SupportCompress.no mean an uncompressed entity; otherwise the enum
		// constant's name is sent as the coding token, so constant names must match the token
		// expected on the wire.
		if (supportCompress != null && supportCompress != SupportCompress.no) {
			out.write(("Content-Encoding: " + supportCompress.name() + "\r\n").getBytes());
		}

		// response
		// Date = "Date" ":" HTTP-date
		out.write(("Date: " + ThreadCalGMTDate.getNowStrGMTDate() + "\r\n").getBytes());

		// 元信息
		// entity_header响应实体头，如Allow(表明可以在RequestURI中指定的资源之上执行哪些方法)
		out.write(("Content-Type: " + c_type + "\r\n").getBytes());
		out.write(("Accept-Ranges: bytes" + "\r\n").getBytes());
		out.write(("Last-Modified: " + LastModified + "\r\n").getBytes());
		out.write(("ETag: " + eTag + "\r\n").getBytes());
		// saveAsName is written as raw bytes right after filename=, so the caller decides its
		// character encoding and any quoting.
		if (saveAsName != null) {
			out.write(("Content-Disposition: attachment;filename=").getBytes());
			out.write(saveAsName);
			out.write(("\r\n").getBytes());
		}
		// -------------------------------------------------------------------
		// Content-Length: xxxx
		out.write(("Content-Length: " + fileSize + "\r\n").getBytes());
		// body空行
		out.write(("\r\n").getBytes());
		out.flush();

		// fileSize is logged as the body length although no body is written here; the caller must
		// then send exactly fileSize bytes.
		logUnit.setEndInfo(200, fileSize);
	}

	/*****************************************************************************************************
	 * HttpHead206
	 ****************************************************************************************************/
	public static void HttpHead206(BufferedOutputStream out, long contentLen, String c_type, //
			final String LastModified, final String eTag, final String contentRange, //
			boolean showConn, SupportCompress supportCompress, String boundary, byte saveAsName[], //
			LogUnit logUnit)//
			throws IOException {
		// status_line响应行
		out.write(("HTTP/1.1 206 Partial Content" + "\r\n").getBytes());

		// general_header一般头部域,在请求和响应及实体消息中都可使用，如Cache-Control
		out.write(("Server: " + server_type + "\r\n").getBytes());
		if (showConn) {
			out.write(("Connection: keep-alive" + "\r\n").getBytes());
		}
		if (supportCompress != null && supportCompress != SupportCompress.no) {
			out.write(("Content-Encoding: " + supportCompress.name() + "\r\n").getBytes());
		}

		// response
		// Date = "Date" ":" HTTP-date
		out.write(("Date: " + ThreadCalGMTDate.getNowStrGMTDate() + "\r\n").getBytes());

		// 元信息
		// entity_header响应实体头，如Allow(表明可以在RequestURI中指定的资源之上执行哪些方法)
		if (boundary != null) {
			// With a boundary the body holds several parts that each carry their own range, so no
			// top-level Content-Range is sent and c_type and contentRange go unused.
			out.write(("Content-Type: multipart/x-byteranges; boundary=" + boundary + "\r\n").getBytes());
		} else {
			// For a single range, contentRange is inserted as given, for example "bytes
			// 0-499/1234" for the first 500 of 1234 bytes, with contentLen then 500.
			out.write(("Content-Type: " + c_type + "\r\n").getBytes());
			out.write(("Content-Range: " + contentRange + "\r\n").getBytes());
		}
		out.write(("Last-Modified: " + LastModified + "\r\n").getBytes());
		out.write(("ETag: " + eTag + "\r\n").getBytes());
		out.write(("Accept-Ranges: bytes" + "\r\n").getBytes());
		if (saveAsName != null) {
			out.write(("Content-Disposition: attachment;filename=").getBytes());
			out.write(saveAsName);
			out.write(("\r\n").getBytes());
		}

		// Content-Length: xxxx
		out.write(("Content-Length: " + contentLen + "\r\n").getBytes());
		// body空行
		out.write(("\r\n").getBytes());

		out.flush();
		// contentLen is written and logged unchanged, so for a multipart body it must also count
		// the boundary lines and part headers, not only the range bytes.
		logUnit.setEndInfo(206, contentLen);
	}

}
