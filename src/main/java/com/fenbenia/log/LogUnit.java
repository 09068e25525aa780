/*
 * Builds one access-log line per request and appends it to a shared static buffer. That buffer is
 * written to the system log file once it grows past the configured size. A request calls
 * logStartInfo, optionally setRemoteUser, and then setEndInfo, which finishes the line. While
 * logging is disabled, nothing is recorded.
 */
package com.fenbenia.log;

import com.fenbenia.systemfile.WebSystem;
import com.fenbenia.webserver.ThreadCalGMTDate;

import java.io.FileWriter;
import java.io.IOException;

public class LogUnit {

	/*------- クラス変数 ---------------------------------------------------------------------------------------------------*/
	private static final char spchar = '|';
	private static final int bufSize = WebSystem.getLogBufSize();

	/**
	 * Shared by every instance and locked on itself. Its initial capacity is bufSize plus a
	 * quarter, leaving room for the line that pushes it past the limit.
	 */
	public static final StringBuilder logBuf = new StringBuilder(bufSize
			+ (bufSize / 4));

	/*------- インスタンス変数 ---------------------------------------------------------------------------------------------------*/
	private final StringBuilder currentLog = new StringBuilder();
	private String remoteUser;

	/*------- アクセサ ---------------------------------------------------------------------------------------------------*/
	public void setRemoteUser(final String remoteUser) {
		this.remoteUser = remoteUser;
	}

	/**
	 * ログの最初部分作成
	 */
	public void logStartInfo(final String threadId, final String remoteHost,
			final String remoteRequest) {
		if (WebSystem.getNeedSaveLogs()) {
			this.currentLog.delete(0, this.currentLog.length());
			// Clears the user left over from the previous request, so setRemoteUser must come
			// after this call.
			this.remoteUser = "";
			this.currentLog.append(threadId).append(spchar);
			this.currentLog.append(ThreadCalGMTDate.getNowStrGMTDate()).append(spchar);
			this.currentLog.append(remoteHost).append(spchar);
			this.currentLog.append(remoteRequest).append(spchar);
		}
	}

	public void setEndInfo(final int responseCode, final long responseLength) {
		this.setEndInfo(Integer.toString(responseCode), responseLength);
	}

	public void setEndInfo(final String responseCode,
			final long responseLength) {
		if (WebSystem.getNeedSaveLogs()) {
			// Completes the line as thread|start|host|request|code|length|end|user, followed by
			// CRLF.
			this.currentLog.append(responseCode).append(spchar);
			this.currentLog.append(responseLength).append(spchar);
			this.currentLog.append(ThreadCalGMTDate.getNowStrGMTDate()).append(spchar);

			this.currentLog.append(remoteUser).append("\r\n");
			this.outLogUnit();
		}
	}

	/**
	 * ログをキューに書き込む リミットを超えていれば、ログをファイルへ書き込む
	 */
	private void outLogUnit() {
		synchronized (logBuf) {
			logBuf.append(currentLog.toString());
			// Lines stay in memory until the total exceeds bufSize. Then the whole buffer is
			// appended to the file and cleared.
			if (logBuf.length() > bufSize) {
				this.writeLog();
				logBuf.delete(0, logBuf.length());
			}
		}
	}

	private void writeLog() {
		//synchronizedの中じゃあないと、クリアするときにいけないよ
		synchronized (logBuf) {
			FileWriter fw = null;
			try {
				// Opens the file in append mode. An IOException only prints a message, and the
				// caller still clears the buffer, so those lines are lost.
				fw = new FileWriter(WebSystem.getSystemLogFile(), true);
				fw.write(logBuf.toString());
				fw.flush();
			} catch (IOException ex) {
				System.err.println(WebSystem.getLg().getE_L_LogUnit( 0 )
						+ WebSystem.getSystemLogFile());
			} finally {
				try {
					if (fw != null) {
						fw.close();
						fw = null;
					}
				} catch (IOException e) {
				}
			}
		}
	}

}
