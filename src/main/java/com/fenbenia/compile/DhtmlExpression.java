/*
 * Holds helpers for dhtml blocks. checkDhtmlExpression rejects method-part code in which a
 * response.sendRedirect or response.outBinFile call is not directly followed by "return;".
 * changeInternalVar replaces $ke$sourceLineNumber with the source line number. Both skip
 * occurrences that sit inside an open string literal on their line.
 */
package com.fenbenia.compile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *处理解析 dhtml块的子程序 
 */
public class DhtmlExpression {
	/**
	 * Matches lazily up to the first ")" followed by ";", and DOTALL lets a call span several
	 * lines.
	 */
	public static final Pattern redirect_pattern=Pattern.compile("response\\s*\\.\\s*sendRedirect\\s*\\(\\s*.+?\\s*\\)\\s*;",Pattern.DOTALL);
	public static final Pattern outBinFile_pattern=Pattern.compile("response\\s*\\.\\s*outBinFile\\s*\\(\\s*.+?\\s*\\)\\s*;",Pattern.DOTALL);
	/**
	 * Anchored to the start of the text after the call, so only whitespace may come before
	 * "return;".
	 */
	public static final Pattern return_pattern=Pattern.compile("^\\s*return\\s*;",Pattern.DOTALL);
	
	/**
	 * 检查表达式：含有关键字类的（要看后面是否有 return 来判定）
	 * @param checkContent：
	 * @param isClassFlag:标识是 class部分还是 method部分
	 * @return int
	 */
	public static int checkDhtmlExpression(String checkContent,boolean isClassFlag){
		StringBuilder checkContentBuilder=new StringBuilder(checkContent);
			//先去除掉关键字里面的注释，不管在 class部分还是 method部分		
			ComplieTools.delAsteriskComment(checkContentBuilder);
			checkContent=checkContentBuilder.toString();
		if(!isClassFlag){
			Matcher[] matcher={
				redirect_pattern.matcher(checkContentBuilder),
				outBinFile_pattern.matcher(checkContentBuilder),
			};//收集所有的关键字
			
			// Error numbers by matcher index: 14 for sendRedirect and 12 for outBinFile.
			int[] rtNo={14,12};//错误编号
			int lineStart;//行起点
			String tempLine;//临时的行内容
			for(int i=0;i<matcher.length;i++)
				while(matcher[i].find()){
					// Only the text from the start of the call's line is tested for an open
					// string.
					if((lineStart=checkContentBuilder.lastIndexOf("\r\n",matcher[i].start()))!=-1)
						tempLine=checkContentBuilder.substring(lineStart+2,matcher[i].start());
					else tempLine=checkContentBuilder.substring(0,matcher[i].start());
					if(!ComplieTools.isInsideString(tempLine)){			
						Matcher return_matcher=
							return_pattern.matcher(checkContentBuilder.substring(
										matcher[i].end()));
						// For example, response.sendRedirect(u); return; passes, while
						// response.sendRedirect(u); x++; returns 14.
						if(!return_matcher.find())
							return rtNo[i];
					}
				}
		}
		// -1 means no error; callers treat only values above 0 as errors.
		return -1;
	}
	
	/**
	 * 处理内部变量
	 * @param content：
	 * @param nowLine：当前的源码行号
	 * @param isClassFlag:标识是 class部分还是 method部分
	 * $ke$sourceLineNumber
	 */
	public static void changeInternalVar(StringBuilder content,String nowLine,boolean isClassFlag){
		int sFlag=0;
		String findVar="$ke$sourceLineNumber";
		int lineStart;//行起点
		String tempLine;//临时的行内容
		String changeString;//准备替代的值
		int rs;//parseInt 结果
		while((sFlag=content.indexOf(findVar,sFlag))!=-1){
			if((lineStart=content.lastIndexOf("\r\n",sFlag))!=-1)
				tempLine=content.substring(lineStart+2,sFlag);
			else tempLine=content.substring(0,sFlag);
			if(!ComplieTools.isInsideString(tempLine)){			
				//获得当前的 nowLine
					if((changeString=
							ComplieTools.getLastCommentLineNo(content.substring(0,sFlag)))==null)
							changeString=nowLine;
						// A value that is not numeric is written as -1.
						try {rs=Integer.parseInt(changeString);} catch (NumberFormatException e) {rs=-1;}
					changeString=Integer.toString(rs);
					content.replace(sFlag,sFlag+findVar.length(),changeString);
					// The search resumes after the inserted number, while skipped occurrences
					// advance by the variable's length.
					sFlag+=changeString.length();
				}else sFlag+=findVar.length();
		}
	}
	
}
