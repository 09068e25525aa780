/*
 * Handles page directives in two passes: the first method validates each key/value pair of one
 * directive and records it in pageTagTable, and the second, run with the filled table, writes
 * getter methods and a needReCompile method into headBody. Boolean options must be true or false,
 * imports accumulate, and other keys keep the last value given.
 */
package com.fenbenia.compile.directives;

import com.fenbenia.region.VersionItface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 
 * 处理PAGE指令。
 * 
 * 
 */
public class PageDirectivesFlag {
	private static final String type = "page ";
	/**
	 * Holds the accepted keys in lower case, matching the lower-cased keys read from a directive.
	 */
	private static Set<String> allowPageDirectivesFlag = new HashSet<String>();
	static {
		allowPageDirectivesFlag.add("contenttype");
		allowPageDirectivesFlag.add("buffer");
		allowPageDirectivesFlag.add("compress");
		allowPageDirectivesFlag.add("import");
		allowPageDirectivesFlag.add("session");
		allowPageDirectivesFlag.add("command");
		allowPageDirectivesFlag.add("isthreadsafe");
		allowPageDirectivesFlag = Collections
				.unmodifiableSet(allowPageDirectivesFlag);
	}

	/**
	 * 处理PAGE指令，我们把关键词用哈希表记录同时记录相关设置。<br>
	 * 当多次声明同一种关键词时，后面的值替换前面的值（import除外，会累加）。<br>
	 * 
	 * @param pageTagTable
	 *            用于保存key = value<BR>
	 *            如:contenttype = text/html
	 * @return 错误信息，成功时为null。
	 */
	public static String processPageDirectivesFlag(
			Directive directive, Hashtable<String, String> pageTagTable,
			String nowLine, VersionItface lg) {
		if (directive.getLast() != null) {
			StringTokenizer lastTok = new StringTokenizer(directive.getLast());
			if (lastTok.hasMoreTokens()) {
				return type + lg.getE_C_CreateJava(1)
						+ " --> " + directive.getLast();
			}
		}

		for (int i = 0; i < directive.getSize(); i++) {
			StringTokenizer keyTok = new StringTokenizer(directive.getKey(i),
					"=");

			if (directive.getKey(i).indexOf("=") != -1
					&& keyTok.countTokens() == 1) {
				String key = keyTok.nextToken().trim().toLowerCase();
				if (!allowPageDirectivesFlag.contains(key)) {
					return type + lg.getE_C_CreateJava(11)
							+ " = \"" + key + "\"";
				}

				String value = directive.getValue(i);
				if (value.indexOf("\r\n") != -1) {
					return type + lg.getE_C_CreateJava(1)
							+ " --> " + value;
				}

				if (key.equals("import")) {
					StringTokenizer importTok = new StringTokenizer(value,
							",;");
					// Turns import "java.util.*, java.io.*" into a line marker followed by import
					// java.util.*; and import java.io.*; on separate lines; commas and semicolons
					// both separate the names.
					value = "/*dhtmlLine=" + nowLine + "*/" + "\r\n";
					while (importTok.hasMoreTokens()) {
						value += "import " + importTok.nextToken().trim()
								+ ";" + "\r\n";
					}
					// Imports already in the table go after the new ones, so imports from several
					// directives accumulate instead of replacing each other.
					value += pageTagTable.get("import");
				}
				if ((key.equals("buffer")) || key.equals("compress")
						|| key.equals("session") || key.equals("command")
						|| key.equals("isthreadsafe")) {
					// Accepted in any letter case, e.g. "TRUE"; the value is stored as written.
					if (value.equalsIgnoreCase("true")
							|| value.equalsIgnoreCase("false")) {
						pageTagTable.put(key, value);
					} else {
						return key + lg.getE_C_CreateJava(2)
								+ "[true|false]";
					}
				} else {
					pageTagTable.put(key, value);
				}
			} else {
				return type + lg.getE_C_CreateJava(1)
						+ " --> " + directive.getKey(i);
			}
		}

		return null;
	}

	public static void processPageDirectivesFlag(
			ArrayList<String> headBody,
			Hashtable<String, String> pageTagTable, StringBuilder strReCompile)
			throws Exception {
		String tempLine;
		if ((tempLine = pageTagTable.get("contenttype")) != null) {
			// The content type is copied into a string literal as given.
			headBody.add("public String getContentType() {return \""
					+ tempLine + "\";}");
		}
		if ((tempLine = pageTagTable.get("session")) != null) {
			// Values were checked in the first pass, so parseBoolean here yields the intended
			// value whatever the letter case.
			headBody.add("public boolean getSession() {return "
					+ Boolean.parseBoolean(tempLine) + ";}");
		}
		if ((tempLine = pageTagTable.get("buffer")) != null) {
			headBody.add("public boolean getBuffer() {return "
					+ Boolean.parseBoolean(tempLine) + ";}");
		}
		if ((tempLine = pageTagTable.get("command")) != null) {
			headBody.add("public boolean getCommand() {return "
					+ Boolean.parseBoolean(tempLine) + ";}");
		}
		if ((tempLine = pageTagTable.get("compress")) != null) {
			// Any stored compress value other than false, in any letter case, enables compression.
			if (tempLine.equalsIgnoreCase("false")) {
				headBody
						.add("public com.fenbenia.denum.StateCompress getCompress() {return com.fenbenia.denum.StateCompress.disableCompress;}");
			} else {
				headBody
						.add("public com.fenbenia.denum.StateCompress getCompress() {return com.fenbenia.denum.StateCompress.enableCompress;}");
			}
		}
		if (strReCompile.length() != 0) {
			// 去掉最后的 " || "
			headBody.add("public boolean needReCompile() {");
			// Each entry in strReCompile ends with " || ", so dropping the last four characters
			// leaves a valid boolean expression; when the builder is empty no needReCompile method
			// is written.
			headBody.add("  return "
					+ strReCompile.substring(0, strReCompile.length() - 4)
					+ ";");
			headBody.add("}");
		}
	}
}
