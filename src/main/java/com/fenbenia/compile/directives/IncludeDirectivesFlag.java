/*
 * Expands an include directive in place. It checks the directive, resolves the file path, reads
 * the included file and inserts its lines, wrapped in begin and end markers and with a line-number
 * marker before each line, into oriContent right after the directive so the caller parses them
 * next. It also appends to strReCompile a test on the included file's modification time, which
 * PageDirectivesFlag later turns into the generated needReCompile method.
 */
package com.fenbenia.compile.directives;

import com.fenbenia.compile.CompileReader;
import com.fenbenia.region.VersionItface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 处理INCLUDE指令。
 * 
 * 
 */
public class IncludeDirectivesFlag {
	private static final String type = "include ";
	/**
	 * 处理INCLUDE指令。<br>
	 * INCLUDE指令<br>
	 * <%@include file="/WEB_INF/include_web/user.html" %><br>
	 * 在本处理中，我们将INCLUDE包含的页面直接放置在当前HTML位置，再重新分析。
	 * <br>
	 * 
	 * @param if_http_file
	 *            当前页面文件，当include文件与本文件相同时，重复包含将产生死循环。
	 * @param directive
	 *            指令的封装对象。
	 * @param oriContent
	 *            是该html文件的原始文本的封装对象。
	 * @param eFlag
	 *            是指令块在原始文本中的结束位置
	 * @param nowLine
	 *            是该指令现在所处的行，以此放入final文件，以便生成原始行的标志。
	 * @param nowWebPath
	 *            在处理相对路径时需要web路径。
	 * @param strReCompile
	 *            用于拼接重新编译的判断条件。
	 * @return 错误信息，成功时为null。
	 * @throws IOException 
	 */
	public static String processIncludeDirectivesFlag(File if_http_file,
			Directive directive, StringBuilder oriContent, int eFlag,
			String nowLine, String nowWebPath, StringBuilder strReCompile, VersionItface lg)
			throws IOException {
		/*
		 * 检查 INCLUDE 指令。
		 */
		if (directive.getSize() == 1) {
			if (directive.getLast() != null) {
				StringTokenizer lastTok = new StringTokenizer(directive
						.getLast());
				if (lastTok.hasMoreTokens()) {
					return type + lg.getE_C_CreateJava(1)
							+ " --> " + directive.getLast();
				}
			}

			StringTokenizer keyTok = new StringTokenizer(directive.getKey(0),
					"=");

			// The key must contain "=" and split on it into a single token, as in "file =".
			if (directive.getKey(0).indexOf("=") != -1
					&& keyTok.countTokens() == 1) {
				String key = keyTok.nextToken().trim().toLowerCase();

				if ("file".equals(key)) {
					String value = directive.getValue(0);
					if (value.indexOf("\r\n") != -1) {
						return type + lg.getE_C_CreateJava(1)
								+ " --> " + value;
					}

					value = value.trim();
					File includeFile;

					// A relative path is appended to nowWebPath as written; an absolute one is
					// used as it stands.
					if (isRelativeAddress(value)) {
						includeFile = new File(nowWebPath + value);
					} else {
						includeFile = new File(value);
					}

					if (!includeFile.exists()) {
						return lg.getE_C_CreateJava(
								13)
								+ " = \"" + value + "\"";
					}

					// Including the page itself is refused, since the inserted text would contain
					// the same directive again and be expanded without end.
					if (includeFile.equals(if_http_file)) {
						return lg
								.getE_C_CreateJava(
										17)
								+ " = \"" + value + "\"";
					}

					BufferedInputStream b_includefile_in = new BufferedInputStream(
							new FileInputStream(includeFile));
					StringBuilder includeContent = null;

					try {
						CompileReader includeFileReader = new CompileReader(
								b_includefile_in);
						includeContent = new StringBuilder();
						String tempLine;
						int tempInt = 0;
						includeContent.append("<%out.print(\"\");%>");
						includeContent.append("<includefile[begin]="
								+ nowLine + "-->");
						includeContent.append(value + ">").append("\r\n");

						while ((tempLine = includeFileReader.readLine()) != null) {
							// Each line is preceded by a <dhtmlLine=N> marker, with N counting
							// from 1 within the included file, so generated code can refer to
							// lines of that file rather than of the page.
							includeContent.append("<dhtmlLine=" + (++tempInt)
									+ ">");
							includeContent.append("\r\n").append(tempLine)
									.append("\r\n");
						}

						// When isEndWithEOF is true, the CRLF appended after the last line is
						// removed again.
						if (includeFileReader.isEndWithEOF()) {
							includeContent.delete(includeContent.length() - 2,
									includeContent.length());
						}
					} catch (IOException e) {
						throw e;
					} finally {
						b_includefile_in.close();
					}

					includeContent.append("<%out.print(\"\");%>");
					includeContent.append("<includefile[end]=" + nowLine
							+ "-->");
					includeContent.append(value + ">").append("\r\n");

					// The text goes two characters past eFlag, after the end of the directive
					// block, so it is parsed as if it had been written there.
					oriContent.insert(eFlag + 2, includeContent);

					// 被包含文件修改后需要重新编译
					strReCompile.append("(");
					strReCompile.append("(");
					// Backslashes in the canonical path are doubled so the path stays valid inside
					// a Java string literal, and the recorded time gets an L suffix as a long
					// literal; each entry ends in " || ", e.g. ((new File("...").lastModified() !=
					// 123L)) || .
					strReCompile.append("new File(\"").append(
							includeFile.getCanonicalPath().replaceAll("\\\\",
									"\\\\\\\\")).append(
							"\").lastModified() != " + includeFile.lastModified()
									+ "L");
					strReCompile.append(")");
					strReCompile.append(") || ");
				} else {
					return type + lg.getE_C_CreateJava(11)
							+ " = \"" + key + "\"";
				}
			} else {
				return type + lg.getE_C_CreateJava(1)
						+ " --> " + directive.getKey(0);
			}
		} else {
			return type + lg.getE_C_CreateJava(1);
		}

		return null;
	}

	private static final Pattern relativeAddress_pattern = Pattern.compile(
			"^[a-zA-Z]:|^/|^\\\\");
	/**
	 * 判断include指令中的路径是否为相对路径：<br>
	 * 以盘符加冒号、/或\开头的路径视为绝对路径，其余为相对路径。
	 * 
	 * @param address
	 *            指令中include指令的路径。
	 * @return 返回真为相对路径，反之为绝对路径。
	 */
	public static boolean isRelativeAddress(String address) {
		// For example "C:\x", "/inc/a.html" and "\inc" count as absolute, while "inc/a.html" is
		// relative.
		Matcher m = relativeAddress_pattern.matcher(address);
		if (m.find()) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Matches the "-->" written after the line number in the begin and end markers above.
	 */
	public static final String includeFileFlag = "-->";
}
