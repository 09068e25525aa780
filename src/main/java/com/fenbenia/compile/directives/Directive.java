/*
 * Splits a directive's text into a leading type word, an ordered list of key/value pairs taken
 * around quoted values, and any text left after the last quote. It only parses; callers such as
 * the bean, include and page handlers decide whether the parts are valid. Instances are created
 * only through packDirectives.
 */
package com.fenbenia.compile.directives;

import com.fenbenia.compile.ComplieTools;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对指令的封装对象。
 *
 */
public class Directive {
	private String type, last;
	private Directive(){

	}
	private ArrayList<String> key = new ArrayList<String>(), value = new ArrayList<String>();
	
	public String getLast(){
		return(last);
	}
	
	public String getType(){
		return(type);
	}
	
	private void put(String key, String value){
		this.key.add(key);
		this.value.add(value);
	}


	public String getKey(int i){
		return(key.get(i));
	}

	public String getValue(int i){
		return(value.get(i));
	}

	public int getSize(){
		return(key.size());
	}

	/**
	 * Matches a double-quoted run whose opening and closing quotes are not preceded by a
	 * backslash, taking the shortest match and spanning line breaks.
	 */
	private static final Pattern packDirectives_pattern = Pattern.compile("(?<!\\\\)\".*?(?<!\\\\)\"", Pattern.DOTALL);
	
	/**
	 * 在该函数里，我们会解析指令，如<br>
	 * 
	 * <%@page contentType = "text/html" import = "java.util.*" %><br>
	 * 第一个词作为type，每对双引号中的内容作为value，<br>
	 * 其前面的文本（去掉首尾空白）作为key，<br>
	 * 最后一个双引号之后剩下的文本保存在last中。
	 * 
	 * @param content 要处理的指令，注释也在这里去掉。
	 * @return 封装后的指令，是否有错误由各指令的处理方法检查。
	 */
	public static Directive packDirectives(String content){
		StringBuilder contentBuilder = new StringBuilder(content);
		ComplieTools.delAsteriskComment(contentBuilder);
		contentBuilder = new StringBuilder(contentBuilder.toString().trim());
		
		Directive directive = new Directive();
		StringTokenizer typeTok = new StringTokenizer(contentBuilder.toString());
		
		if(typeTok.hasMoreTokens()){
			directive.type = typeTok.nextToken();
			// The content was trimmed, so the type token starts at index 0 and deleting its length
			// removes exactly that token.
			contentBuilder.delete(0, directive.type.length());
		}
		
		Matcher m = packDirectives_pattern.matcher(contentBuilder);
		
		int s = 0, e = 0, n = 0;
		while(m.find()){
			s = m.start();
			e = m.end();
			// For ` contentType = "text/html"` the key is "contentType =" and the value is
			// text/html without the quotes; n then moves past the match so the next key starts
			// there.
			directive.put(contentBuilder.substring(n, s).trim(), contentBuilder.substring(s + 1, e - 1));
			n = e;
		}
		
		// With no quoted value e stays 0, so everything after the type becomes last.
		if(e < contentBuilder.length()){
			directive.last = contentBuilder.substring(e);
		}

		return(directive);
	}
}
