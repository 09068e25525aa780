/*
 * Reads an HTTP stream line by line and byte by byte from one buffer, so the body bytes that
 * follow the header lines are read from the same place. A line ends at LF, and a CR just before
 * the LF is dropped with it.
 */
package com.fenbenia.fc;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ByteReader {

	private final InputStream in;
	private final byte[] buf;
	private int pos;
	private int count;

	public ByteReader(InputStream in, int bufferSize) {
		this.in = in;
		this.buf = new byte[bufferSize];
	}

	/**
	 * 读出一个字节，流结束时返回 -1
	 */
	public int read() throws IOException {
		if (pos >= count) {
			count = in.read(buf, 0, buf.length);
			pos = 0;
			if (count <= 0) {
				count = 0;
				return -1;
			}
		}
		return buf[pos++] & 0xff;
	}

	/**
	 * 读出一行（不含行尾），用 enc 解码；流结束时返回 null
	 */
	public String readLine(String enc) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = read()) != '\n') {
			if (b == -1) {
				if (line.size() == 0) {
					return null;
				}
				break;
			}
			line.write(b);
		}
		byte[] bytes = line.toByteArray();
		int len = bytes.length;
		if (b == '\n' && len > 0 && bytes[len - 1] == '\r') {
			len--;
		}
		return new String(bytes, 0, len, enc);
	}

	/**
	 * 以单字节字符集读出一行
	 */
	public String readLine() throws IOException {
		return readLine("ISO-8859-1");
	}

	/**
	 * 读满数组，流提前结束时抛出 EOFException
	 */
	public void readFully(byte[] b) throws IOException {
		for (int i = 0; i < b.length; i++) {
			int c = read();
			if (c == -1) {
				throw new EOFException();
			}
			b[i] = (byte) c;
		}
	}
}
