/*
 * Writes HTTP 5xx error responses to a client's buffered output stream in the same pattern as the
 * 4xx writer: status line, Server and Date headers, Connection: close, then length and type, an
 * empty line, an optional localized HTML page, a flush and a LogUnit end record. One 500 variant
 * writes headers only and leaves the body to its caller, and the 505 reply has no body at all.
 */
package com.fenbenia.webserver;

import com.fenbenia.log.LogUnit;
import com.fenbenia.systemfile.WebSystem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** 
* @ClassName: HttpHead_5<br> 
* @Description:反回前段的错误码信息头信息 5XX<br> 
* 
*/
public class HttpHead_5 implements MyState {
	/** 
	* @Title: HttpHead500<br> 
	* @Description: http 500<br> 
	* @param out<br> 
	* @param length:data里面存储的内容大小<br>
	* @param logUnit<br>
	 * @throws IOException <br> 
	 */
	public static void HttpHead500(BufferedOutputStream out,int length,LogUnit logUnit) throws IOException{
		// Sends headers only, so the caller must write exactly length bytes of body afterwards
		// because Content-Length already promises that many; for example, length 120 means 120
		// bytes must follow.
		out.write("HTTP/1.1 500 Internal Server Error\r\n".getBytes());
		out.write(("Server: "+server_type+"\r\n").getBytes());
		out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
		out.write("Connection: close\r\n".getBytes());//close
		out.write(("Content-Length: "+length+"\r\n").getBytes());
		out.write("Content-Type: text/html\r\n".getBytes());
		// An Expires value equal to the current time, together with Cache-control private, marks
		// the reply as already stale and not for shared caches.
		out.write(("Expires: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
		out.write("Cache-control: private\r\n".getBytes());
		out.write("\r\n".getBytes());
		// Flushing here sends the headers out before the caller starts writing the body.
		out.flush();
		logUnit.setEndInfo(500,length);
	}
	/** 
	* @Title: HttpHead500<br> 
	* @Description: http 500 简单的错误码信息头信息 请发送 body时候使用<br> 
	* @param out<br> 
	* @param sub<br>
	* @param needOutBody:true-need out body<br>
	 * @throws IOException <br>
	*/
	public static void HttpHead500(BufferedOutputStream out,int sub,byte[] buf500,boolean needOutBody,LogUnit logUnit) throws IOException{
		// The page name includes sub, so sub 2 and region set R give 500_2_R.html, and the result
		// is logged as the String 500_2.
		File file500 = new File(WebSystem.getSystemWebFilePath()+"500_"+sub+"_"+WebSystem.getRegionSet()+".html");
		out.write("HTTP/1.1 500 Internal Server Error\r\n".getBytes());
		out.write(("Server: " + server_type +"\r\n").getBytes());
		out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
		out.write("Connection: close\r\n".getBytes());//close
		out.write(("Content-Type: text/html\r\n").getBytes());
		out.write(("Content-Length: "+file500.length()+"\r\n").getBytes());
		out.write("\r\n".getBytes());
		if(needOutBody){
			try(FileInputStream is500 = new FileInputStream(file500)){
				int readlen500 = 0;
				while((readlen500=is500.read(buf500))!=-1){
					out.write(buf500, 0, readlen500);
				}
			}
		}
		out.flush();
		logUnit.setEndInfo(("500_"+sub),file500.length());
	}
	/**
	 * 
	* @Title: HttpHead501<br> 
	* @Description: Not implemented<br> 
	* @param buf501<br>
	* @param logUnit<br> 
	 * @throws IOException <br>
	 */
	public static void HttpHead501(BufferedOutputStream out,byte[] buf501,LogUnit logUnit) throws IOException{
		File file501 = new File(WebSystem.getSystemWebFilePath()+"501_"+WebSystem.getRegionSet()+".html");
		// Opened before any write, so a missing page throws before the status line is sent.
		try(FileInputStream is501 = new FileInputStream(file501)){
		
			out.write("HTTP/1.1 501 Not Implemented\r\n".getBytes());
			out.write(("Server: " + server_type +"\r\n").getBytes());
			out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
			out.write("Connection: close\r\n".getBytes());
			out.write("Content-Type: text/html\r\n".getBytes());
			out.write(("Content-Length: " + file501.length() + "\r\n").getBytes());
			out.write("\r\n".getBytes());
		
			int readlen501 = 0;
			while((readlen501 = is501.read(buf501)) !=-1){
				out.write(buf501,0,readlen501);
			}
			out.flush();
		}
		logUnit.setEndInfo(501,file501.length());
	}
	/** 
	* @Title: HttpHead503<br> 
	* @Description: http 503 简单的错误码信息头信息 请发送 body时候使用<br> 
	* @param out<br> 
	* @param buf503<br>
	* @param needOutBody:true-need out body<br>
	 * @throws IOException <br>
	*/
	public static void HttpHead503(BufferedOutputStream out,byte[] buf503,boolean needOutBody,LogUnit logUnit) throws IOException{
		// Same shape as the sub-numbered 500 reply, but with a single page per region set.
		File file503 = new File(WebSystem.getSystemWebFilePath()+"503_"+WebSystem.getRegionSet()+".html");
		out.write("HTTP/1.1 503 Service Unavailable\r\n".getBytes());
		out.write(("Server: " + server_type +"\r\n").getBytes());
		out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
		out.write("Connection: close\r\n".getBytes());//close
		out.write(("Content-Type: text/html\r\n").getBytes());
		out.write(("Content-Length: "+file503.length()+"\r\n").getBytes());
		out.write("\r\n".getBytes());
		if(needOutBody){
			try(FileInputStream is503 = new FileInputStream(file503)){
				int readlen503 = 0;
				while((readlen503=is503.read(buf503))!=-1){
					out.write(buf503, 0, readlen503);
				}
			}
		}
		out.flush();
		logUnit.setEndInfo(503,file503.length());
	}
	/**
	 * 
	* @Title: HttpHead505<br> 
	* @Description: http 505<br> 
	* @param out<br> 
	 * @throws IOException <br>
	 */
	public static void HttpHead505(BufferedOutputStream out,LogUnit logUnit) throws IOException{
		// No Content-Length and no body: with Connection: close the message ends when the
		// connection closes, and 0 is logged as its size.
		out.write("HTTP/1.1 505 HTTP Version Not Supported\r\n".getBytes());
		out.write(("Server: " + server_type +"\r\n").getBytes());
		out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
		out.write("Connection: close\r\n".getBytes());//close
		out.write("\r\n".getBytes());
		out.flush();
		logUnit.setEndInfo(505,0L);
	}
	
}
