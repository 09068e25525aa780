/*
 * Checked exception for page errors. Its message is the title followed by "  Error At {location}".
 * Two constructors wrap the title in blue bold HTML, and one of them appends a detail block right
 * after the closing brace. Another constructor also closes the given writer, which the caller must
 * then not close again.
 */
package com.fenbenia.systemfile;

import java.io.IOException;
import java.io.Writer;

//当程序运行发现dhtml file有错则throw本类的对象
public class MyException extends Exception{

	static final long serialVersionUID = -6181929984245280292L;
	
	/**
	 * A close failure is only printed to standard output, so construction still succeeds.
	 */
	public MyException(Writer writerStream, String title, String in) {//这个形式的构造器自动调用writer变量的close方法，所以绝对不能在外面在关闭
		super(new StringBuilder("<font color=\"#0000FF\"><b>").append(title).append("</b></font>").append("  Error At {").append(in).append("}").toString());
		if(writerStream != null) {
			try {
				writerStream.close();
			} catch (IOException ex) {
				System.out.println(new StringBuilder("(Code:E012x0001) ").append(ex).toString());
			}
		}
	}
	/**
	 * The only form without HTML around the title, for plain-text output.
	 */
	public MyException(String title, String in) {//这个形式的构造器不关闭writer变量，需要时自行关闭
		super(new StringBuilder(String.valueOf(title)).append("  Error At {").append(in).append("}").toString());
	}
	public MyException(String title, String in, String detail) {//这个形式的构造器不关闭writer变量，需要时自行关闭
		// The detail is appended with no separator, so callers such as CreateErr pass it already
		// wrapped, for example in a pre block.
		super(new StringBuilder("<font color=\"#0000FF\"><b>").append(title).append("</b></font>").append("  Error At {").append(in).append("}").append(detail).toString());
	}
}
