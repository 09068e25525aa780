/*
 * Text helpers for page source that carries dhtmlLine line-number tags and includefile tags. They
 * strip block and line comments in place, keeping the last line tag of a removed block, turn bare
 * line tags into block comments, and read tag values back out with regex patterns. Lines are split
 * only on \r\n, and a marker that follows an odd number of unescaped quotes on its line counts as
 * inside a string and is left alone.
 */
package com.fenbenia.compile;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComplieTools {

	// 过滤文件中的多行注释
	public static void delAsteriskComment(StringBuilder content) {
		int sFlag = 0;
		int eFlag = -1;
		while ((sFlag = content.indexOf("/*", sFlag)) != -1) {
			//检查是否在单行注释中
			int lineStart;
			String tempLine;
			if ((lineStart=content.lastIndexOf("\r\n", sFlag)) != -1) {
				tempLine = content.substring(lineStart + 2, sFlag);
			}else{
				tempLine = content.substring(0, sFlag);
			}
			if ((tempLine+"/").indexOf("//") != -1) {
				sFlag+=2;
				continue;
			}
			
			//检查是否在字符串中
			if (isInsideString(tempLine)) {
				sFlag+=2;
				continue;
			}
			
			eFlag = content.indexOf("*/", sFlag+2);
			// indexOf returned -1, so the block is unclosed; a closing marker is inserted before
			// the opener and scanning stops.
			if (sFlag > eFlag) { //缺少一个注释符
				//在注释开始处插入注释结束符
				content.insert(sFlag, "*/");
				
				//此种情况下，已经没有要处理的注释了，所以需要退出循环
				return;
			}

			//保留多行注释中最后一个页面行号标记
			String commentText=content.substring(sFlag, eFlag+2);
			// Only blocks that span lines are checked; the last <dhtmlLine=N> tag ending in >\r\n
			// is reinserted after the block before deletion, so sFlag and eFlag still mark the
			// comment.
			if (commentText.indexOf("\r\n") != -1) {
				int startLineFlagPos=commentText.lastIndexOf("<dhtmlLine=");
				int endLineFlagPos=commentText.indexOf(">\r\n", startLineFlagPos);
				if (startLineFlagPos != -1) {
					if (startLineFlagPos < endLineFlagPos) {
						tempLine="\r\n"+commentText.substring(startLineFlagPos, endLineFlagPos+3);
						//获取该处的页面行号
						content.insert(eFlag+2, tempLine);
					}
				}
			}
			
			//从内容中去掉注释部分
			content.delete(sFlag, eFlag + 2);
		}
	}

	// 过滤文件中的单行注释
	public static void delLineComment(StringBuilder content) {
		int sFlag = 0;
		int eFlag = -1;
		while ((sFlag = content.indexOf("//", sFlag)) != -1) {
			eFlag = content.indexOf("\r\n", sFlag);
			// With no line end after the marker the comment runs to the end of content; otherwise
			// the \r\n is kept when deleting.
			if (sFlag > eFlag) {
				eFlag = content.length();
			}
			
			int lineStart;
			String tempLine;
			
			//检查是否在字符串中
			if ((lineStart=content.lastIndexOf("\r\n", sFlag)) != -1) {
				tempLine = content.substring(lineStart + 2, sFlag);
			}else{
				tempLine = content.substring(0, sFlag);
			}
			
			
			if (isInsideString(tempLine)) {
				sFlag+=2;
				continue;
			}
			
			//从内容中去掉注释部分
			content.delete(sFlag, eFlag);
		}
	}

	public static void changeComment(StringBuilder content) {
		Matcher m = htmlLineNo_pattern.matcher(content);
		while (m.find()) {
			content.replace(m.start(), m.start() + 1, "/*");
			content.replace(m.end(), m.end() + 1, "*/");
			m.reset();
		}
	}

	private final static Pattern commentLineNo_pattern = Pattern.compile("^/\\*dhtmlLine=(\\d+)\\*/$", Pattern.MULTILINE);

	/**
	 * Returns the digits of the last line tag written as a block comment, or null if there is
	 * none.
	 */
	public static String getLastCommentLineNo(String content) {
		Matcher m = commentLineNo_pattern.matcher(content);
		String lastCommentLineNo = null;
		while (m.find()) {
			lastCommentLineNo = m.group(1);
		}
		return lastCommentLineNo;
	}

	private final static Pattern htmlLineNo_pattern = Pattern.compile("^<dhtmlLine=(\\d+)>$", Pattern.MULTILINE);

	public static String getLastHtmlLineNo(String content) {
		Matcher m = htmlLineNo_pattern.matcher(content);
		String lastHtmlLineNo = null;
		while (m.find()) {
			lastHtmlLineNo = m.group(1);
		}
		return lastHtmlLineNo;
	}

	private final static Pattern commentOneLineComment_pattern = Pattern.compile("^/\\*dhtmlLine=(.+)\\*/$");

	public static String getCommentOneLineComment(String content) {
		Matcher m = commentOneLineComment_pattern.matcher(content);
		String comment = null;

		if (m.find()) {
			comment = m.group(1);
		}
		return comment;
	}

	private final static Pattern oneLineIncludeFile_pattern = Pattern.compile("^(.*)<(includefile\\[(begin|end)\\]=(.+))>$");

	public static String[] getOneLineIncludeFile(String content) {
		Matcher m = oneLineIncludeFile_pattern.matcher(content);
		String[] comment = null;

		if (m.find()) {
			comment = new String[4];
			comment[0] = m.group(1);
			if ("".equals(comment[0])) {
				comment[0] = null;
			}
			comment[1] = "/*" + m.group(2) + "*/";
			comment[2] = m.group(3);
			comment[3] = m.group(4);
		}
		return comment;
	}

	private final static Pattern commentOneLineIncludeFile_pattern = Pattern.compile("^/\\*includefile\\[(begin|end)\\]=(.+)\\*/$");

	public static String[] getCommentOneLineIncludeFile(String content) {
		Matcher m = commentOneLineIncludeFile_pattern.matcher(content);
		String[] comment = null;

		if (m.find()) {
			comment = new String[2];
			comment[0] = m.group(1);
			comment[1] = m.group(2);
		}
		return comment;
	}

	public static boolean isInsideString(String line) {
		if (line.indexOf("\"") < 0) {
			return false;
		}
		
		int count = 0;
		int index;
		while ((index = line.indexOf("\"")) > -1) {
			if (!isEsc(line, index)) {
				count++;
			}
			line = line.substring(index + 1);
		}
		if (count % 2 != 0) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Only the single preceding character is checked, so a quote after two backslashes also counts
	 * as escaped.
	 */
	public static boolean isEsc(String line, int pos) {
		if (pos < 1) {
			return false;
		}
		if (line.charAt(pos - 1) == '\\') {
			return true;
		}else{
		    return false;
		}
	}

	/**
	 * Each entry is followed by a colon, so [a, b] gives a:b: and an empty list gives an empty
	 * string.
	 */
	public static String processIncludeFileList(ArrayList<String> includeFileList) {
		StringBuilder rt = new StringBuilder();
		for (int i = 0; i < includeFileList.size(); i++) {
			rt.append(includeFileList.get(i));
			rt.append(':');
		}
		return rt.toString();
	}
}
