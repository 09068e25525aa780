/*
 * Writes the interim 100 Continue reply that a client sending "Expect: 100-continue" waits for
 * before it sends the request body.
 */
package com.fenbenia.webserver;

import java.io.BufferedOutputStream;
import java.io.IOException;

public class HttpHead_1 implements MyState{
	/*****************************************************************************************************
	 * HttpHead100
	 ****************************************************************************************************/
	public static void HttpHead100(BufferedOutputStream out) throws IOException {
		// status_line
		out.write(("HTTP/1.1 100 Continue" + rt).getBytes());
		// body空行
		out.write(rt.getBytes());
		out.flush();
	}
}
