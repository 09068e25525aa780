/*
 * Builds MyException reports for page (dhtml) errors, for both compile failures and runtime
 * failures. Both scan the error text for positions in the generated Java file and pass each line
 * number to getDhtmlErrLine. That method rereads the Java file and follows the marker comments
 * that ComplieTools recognises, to find the page source line and any open includes. Found
 * locations are joined with commas, and the "unknown line" message from the language set stands in
 * when none resolve. The report uses language slot 0 as its title and wraps the raw error text in
 * a pre block.
 */
package com.fenbenia.systemfile;

import com.fenbenia.compile.ComplieTools;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateErr {
	/**
	 * errInfo is compiler output; the pattern matches javac-style positions such as
	 * "Page.java:42:" and captures 42. Pattern.quote makes the dot in the file name literal.
	 */
	public static MyException CreateDqmCompileError(String errInfo, File javaFile, String errDqmName) {
		StringBuilder allErrLine = new StringBuilder();
		StringBuilder errBuilder = new StringBuilder(errInfo);
		//找出出错的java文件的行号
		Pattern errJavaFileName_pattern = Pattern.compile(new StringBuilder(Pattern.quote(javaFile.getName())).append(":(\\d+):").toString());
		Matcher matcher = errJavaFileName_pattern.matcher(errBuilder);
		while(matcher.find()) {
			try {
				// A digit run too long for an int throws NumberFormatException, and a read failure
				// throws IOException; both are caught below, so that position reports "unknown
				// line" rather than aborting the report.
				int javaFileErrLineNo = Integer.parseInt(matcher.group(1));
				//返回dhtml源代码的错误行
				allErrLine.append(getDhtmlErrLine(javaFile, javaFileErrLineNo)).append(',');
			} catch (Exception e) {
				allErrLine.append(WebSystem.getLg().getE_C_CreateJava(7)).append(',');
			}
		}
		// Trims the comma left after the last entry; with no matches at all, the location is just
		// the "unknown line" text.
		if(allErrLine.length() > 0) {
			//删除末尾的逗号
			allErrLine.deleteCharAt(allErrLine.length() - 1);
		} else {
			allErrLine.append(WebSystem.getLg().getE_C_CreateJava(7));
		}
		// String.valueOf turns a null page name into "null" rather than failing.
		return new MyException(new StringBuilder(String.valueOf(errDqmName)).append(':').append(allErrLine).toString(), WebSystem.getLg().getE_C_CreateJava(0), new StringBuilder("<pre>").append(errInfo).append("</pre>").toString());
	}
	
	public static MyException CreateDqmRunTimeError(Throwable e, File f_http_file, File classFile, int requestHostNumber) {
		//把出错原因保存到字符缓冲区中
		CharArrayWriter cpErrChars = new CharArrayWriter();
		// The stack trace is printed into memory so it can be searched and also shown as the
		// detail text.
		PrintWriter cpErr = new PrintWriter(cpErrChars, true);
		e.printStackTrace(cpErr);
		
		StringBuilder errBuilder = new StringBuilder(cpErrChars.toString());
        //找出哪个*.java文件出错
        String strErrJavaFile;
		try {
			strErrJavaFile = classFile.getCanonicalPath();
		} catch (IOException ex) {
			strErrJavaFile = classFile.getAbsolutePath();
		}
        // Drops the last 6 characters, which assumes classFile ends in ".class"; for example
        // "/w/Page.class" becomes "/w/Page.java".
        strErrJavaFile = new StringBuilder(strErrJavaFile.substring(0, strErrJavaFile.length() - 6)).append(".java").toString();
        
        File errJavaFile = new File(strErrJavaFile);
        try {
			errJavaFile = errJavaFile.getCanonicalFile();
		} catch (IOException e1) {}
		//找出出错的java文件的行号
		Pattern errJavaFileName_pattern = Pattern.compile(new StringBuilder("\\(").append(Pattern.quote(errJavaFile.getName())).append(":(\\d+)\\)").toString());
		Matcher matcher = errJavaFileName_pattern.matcher(errBuilder);
		StringBuilder allErrLine = new StringBuilder();
		while(matcher.find()) {
			try {
				int javaFileErrLineNo = Integer.parseInt(matcher.group(1));
				//返回dhtml源代码的错误行
				allErrLine.append(getDhtmlErrLine(errJavaFile, javaFileErrLineNo)).append(',');
			} catch (Exception e1) {
				allErrLine.append(WebSystem.getLg().getE_C_CreateJava(7)).append(',');
			}
		}
		if(allErrLine.length() > 0) {
			//删除末尾的逗号
			allErrLine.deleteCharAt(allErrLine.length() - 1);
		} else {
			allErrLine.append(WebSystem.getLg().getE_C_CreateJava(7));
		}
		
		String strErrDqmFile;
		try {
			strErrDqmFile = f_http_file.getCanonicalPath();
		} catch (IOException ex2) {
			strErrDqmFile = f_http_file.getAbsolutePath();
		}
        // Removes the host's web root prefix, so the path must start with it. For example, root
        // "C:\web" and file "C:\web\a\b.dhtml" give "\a\b.dhtml", then "/a/b.dhtml" after the
        // slash swap.
        strErrDqmFile = strErrDqmFile.substring(WebSystem.getWebPath(requestHostNumber).length());
        strErrDqmFile = strErrDqmFile.replace('\\', '/');
        return new MyException(new StringBuilder(strErrDqmFile).append(':').append(allErrLine).toString(), WebSystem.getLg().getE_C_CreateJava(0), new StringBuilder("<pre>").append(cpErrChars.toString()).append("</pre>").toString());
	}

	private static String getDhtmlErrLine(File javaFile, int javaFileErrLineNo) throws IOException {
		ArrayList<String> includeFileList = new ArrayList<>();
		int tempInt = 1;
		BufferedReader javaReader = null;
		String errLine = "";
		try {
			javaReader = new BufferedReader(new FileReader(javaFile));
			String tempLine;
			while(++tempInt <= javaFileErrLineNo && (tempLine = javaReader.readLine()) != null) {
				//查询java文件中的标记行
				String findLine;
				if((findLine = ComplieTools.getCommentOneLineComment(tempLine)) != null) {
					//找到了对应的dhtml文件行
					errLine = findLine;
					continue;
				}
				String[] includeFileComments;
				if((includeFileComments = ComplieTools.getCommentOneLineIncludeFile(tempLine)) != null) {
					if("begin".equals(includeFileComments[0])) {
						includeFileList.add(includeFileComments[1]);
					} else if("end".equals(includeFileComments[0])) {
						includeFileList.remove(includeFileComments[1]);
					}
				}
			}
		} finally {
			// Close errors are ignored, while read errors still reach the caller, which then falls
			// back to "unknown line".
			if(javaReader != null) {
				try {
					javaReader.close();
				} catch (IOException e) {}
			}
		}
		//处理include进来的文件
		String tempLine = ComplieTools.processIncludeFileList(includeFileList);
		//判断dhtml文件错误行是不是找到了
		if(errLine.length() == 0) {
			//没有找到dhtml源代码的原本行数
			errLine = WebSystem.getLg().getE_C_CreateJava(7);
		}
		// The include list text from ComplieTools goes in front of the line text, and
		// String.valueOf turns a null into "null".
		return new StringBuilder(String.valueOf(tempLine)).append(errLine).toString();
	}
}
