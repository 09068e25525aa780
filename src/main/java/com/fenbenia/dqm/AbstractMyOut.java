package com.fenbenia.dqm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 为应用程序提供输出，本类的使用者不需要实现MyOutItface中的write方法
 */
public abstract class AbstractMyOut extends OutputStream implements MyOutItface
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#setEnableCompress(boolean)
	 */
	/**
	 * 设置是否允许输出压缩
	 * 
	 * @param enableCompress
	 * @return 设置是否生效，如果已经有输出或没有可用的压缩库或配置文件中设置不允许或请求设置与浏览器支持不一致 返回false
	 */
	public abstract boolean setEnableCompress(boolean enableCompress);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#getIsEnableCompress()
	 */
	public abstract boolean getIsEnableCompress();

	/**
	 * 取得压缩方式名称
	 * 
	 * @return 压缩名称：gzip 或 deflate
	 * 
	 *         注意：如果当前允许压缩为真，但压缩方式名称为空，说明浏览器无法支持压缩<br />
	 *         当前名称与请求压缩不一致，也说明是某中原因不允许压缩
	 */
	public abstract String getCompressName();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#clear()
	 */
	public abstract void clear();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#getBufSize()
	 */
	public abstract int getBufSize();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#print(java.lang.String, java.lang.String)
	 */
	/**
	 * 将含双字节和特殊符号的字符串转换为单字节的中文码和Html转义的特殊符号(如:&lt;等) 然后输出。 包括单个字符和数字
	 * <p>
	 * 其中可输出类型：<br />
	 * 1.服务器编码和客户端编码相同包括: Unicode(utf-8),GBK,GBK2312,BIG5等中文系统的，西文使用latin1的系统 <br />
	 * 2.服务端为中文编码客户端为 latin1 <br />
	 * 3.服务端为latin1, 客户端为Unicode 或 中文编码 <br />
	 * 该基本包括目前用的语言类型
	 * </p>
	 * 
	 * @param inStr
	 *            输入的字串
	 * @param charset
	 *            客户端的编码方式，即文件再写入浏览器端的编码方式。
	 * @throws IOException
	 */
	public abstract void print(String inStr, String charset) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#println(java.lang.String, java.lang.String)
	 */
	/**
	 * 将含双字节和特殊符号的字符串转换为单字节的中文码和Html转义的特殊符号(如:&lt;等) 然后输出。 包括单个字符和数字
	 * <p>
	 * 其中可输出类型：<br />
	 * 1.服务器编码和客户端编码相同包括: Unicode(utf-8),GBK,GBK2312,BIG5等中文系统的，西文使用latin1的系统 <br />
	 * 2.服务端为中文编码客户端为 latin1 <br />
	 * 3.服务端为latin1, 客户端为Unicode 或 中文编码 <br />
	 * 该基本包括目前用的语言类型
	 * </p>
	 * 此方法会在输出结尾加上回车换行(可满足跨平台的输出式样)
	 * 
	 * @param inStr
	 *            输入的字串
	 * @param charset
	 *            客户端的编码方式，即文件再写入浏览器端的编码方式。
	 * @throws IOException
	 */
	public abstract void println(String inStr, String charset) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#write(byte[], int, int)
	 */
	public abstract void write(byte[] buf, int off, int len) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#write(byte[])
	 */
	public abstract void write(byte b[]) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#write(int)
	 */
	public abstract void write(int b) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#println(java.lang.String)
	 */
	/**
	 * 自动完成对特殊字符的转意 输出一个字符串，此方法会在输出结尾加上回车换行(可满足跨平台的输出式样)
	 * 
	 * @param s
	 * @throws IOException
	 */
	public abstract void println(String s) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#print(java.lang.String)
	 */
	/**
	 * 自动完成对特殊字符的转意 输出一个字符串
	 * 
	 * @param s
	 * @throws IOException
	 */
	public abstract void print(String s) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#print(boolean)
	 */
	public abstract void print(boolean booleanValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#print(char)
	 */
	public abstract void print(char charValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#print(char[])
	 */
	public abstract void print(char charArray[]) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#print(double)
	 */
	public abstract void print(double doubleValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#print(float)
	 */
	public abstract void print(float floatValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#print(int)
	 */
	public abstract void print(int intValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#print(long)
	 */
	public abstract void print(long longValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#print(java.lang.Object)
	 */
	public abstract void print(Object obj) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#println(boolean)
	 */
	public abstract void println(boolean booleanValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#println(char)
	 */
	public abstract void println(char charValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#println(char[])
	 */
	public abstract void println(char charArray[]) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#println(double)
	 */
	public abstract void println(double doubleValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#println(float)
	 */
	public abstract void println(float floatValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#println(int)
	 */
	public abstract void println(int intValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#println(long)
	 */
	public abstract void println(long longValue) throws IOException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenbenia.dqm.MyOutItface#println(java.lang.Object)
	 */
	public abstract void println(Object obj) throws IOException;
}
