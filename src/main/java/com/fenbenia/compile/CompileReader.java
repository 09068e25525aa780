/*
 * Reads a dqm page line by line, decoded with WebSystem.getDataEnc(). A line ends at CRLF, LF or
 * CR; isEndWithEOF tells whether the last line read ended at the end of the file instead.
 */
package com.fenbenia.compile;

import com.fenbenia.systemfile.WebSystem;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CompileReader {

	private final BufferedInputStream in;
	private boolean endWithEOF;

	public CompileReader(BufferedInputStream in) {
		this.in = in;
	}

	/**
	 * 读出一行，文件结束时返回 null
	 */
	public String readLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b = in.read();
		if (b == -1) {
			return null;
		}
		while (b != -1 && b != '\n' && b != '\r') {
			line.write(b);
			b = in.read();
		}
		if (b == '\r') {
			in.mark(1);
			if (in.read() != '\n') {
				in.reset();
			}
		}
		endWithEOF = b == -1;
		return line.toString(WebSystem.getDataEnc());
	}

	/**
	 * 最后一行是否以文件结束而不是换行结束
	 */
	public boolean isEndWithEOF() {
		return endWithEOF;
	}
}
