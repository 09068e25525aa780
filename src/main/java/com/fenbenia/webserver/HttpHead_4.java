/*
 * Writes complete HTTP 4xx error responses straight to a client's buffered output stream, with one
 * static method per status code. Each method builds the path of a localized HTML page from
 * WebSystem's page directory, the status code, an optional sub number and the region set. It then
 * writes the status line and headers, with Content-Length taken from that page's size on disk,
 * ends the headers with an empty line, and copies the page through a buffer supplied by the
 * caller. Last, it flushes and records the status and page length on the LogUnit. Methods with a
 * needOutBody flag send the headers alone when it is false, and only the 412 and 416 replies
 * choose their Connection header from the request version instead of always sending close.
 */
package com.fenbenia.webserver;

import com.fenbenia.log.LogUnit;
import com.fenbenia.systemfile.WebSystem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** 
* @ClassName: HttpHead_4<br> 
* @Description: 反回前段的错误码信息头信息 4XX（2X、3X 这里不作支持）<br> 
* 
*/
public class HttpHead_4 implements MyState{
	/** 
	* @Title: HttpHead400<br> 
	* @Description: http 400<br> 
	* @param sub<br> 
	* @param buf400<br> 
	* @param logUnit<br> 
	 * @throws IOException <br>
	*/
	public static void HttpHead400(BufferedOutputStream out,int sub,byte[] buf400,LogUnit logUnit) throws IOException{
		// The page name joins code, sub and region set: with sub 2 and region set R it is
		// 400_2_R.html. The left operand is already a String, so '_' is appended as a character,
		// not added as its numeric code.
		File file400 = new File(WebSystem.getSystemWebFilePath()+"400_"+sub+'_'+WebSystem.getRegionSet()+".html");
		// The page is opened before anything is written, so a missing page throws
		// FileNotFoundException before the status line reaches the stream.
		try(FileInputStream is400 = new FileInputStream(file400)){
			// Each header line ends in CRLF as HTTP requires, and getBytes() encodes it with the
			// platform default charset.
			out.write("HTTP/1.1 400 Bad Request\r\n".getBytes());
			out.write(("Server: " + server_type +"\r\n").getBytes());
			out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
			out.write("Connection: close\r\n".getBytes());
			out.write("Content-Type: text/html\r\n".getBytes());
			// Content-Length is the file size on disk, so the copy loop below must send the file byte
			// for byte, unchanged.
			out.write(("Content-Length: "+file400.length()+"\r\n").getBytes());
			// The empty line ends the header block, and the client reads whatever follows as the body.
			out.write("\r\n".getBytes());
			int readlen400 = 0;
			// Copies the page in chunks of at most buf400.length bytes until read returns -1 at end of
			// file. The buffer must be non-empty: reading into a zero-length array returns 0, never
			// -1, so the loop would not end.
			while((readlen400 = is400.read(buf400))!=-1){
				out.write(buf400, 0, readlen400);
			}
			// Flushing pushes the buffered headers and body out before the log entry is made; the
			// output stream itself stays open for the caller.
			out.flush();
		}
		logUnit.setEndInfo(400,file400.length());
	}
	/**
	 * 
	* @Title: HttpHead401<br> 
	* @Description: http 401<br> 
	* @param pswTitle<br> 
	* @param buf401<br> 
	* @param needOutBody<br> 
	 * @throws IOException <br>
	 */
	public static void HttpHead401(BufferedOutputStream out,String pswTitle,byte[] buf401,boolean needOutBody,LogUnit logUnit) throws IOException{
		// The 401 page has no sub number, so its name is 401_ followed by the region set.
		File file401 = new File(WebSystem.getSystemWebFilePath()+"401_"+WebSystem.getRegionSet()+".html");
		out.write("HTTP/1.1 401 Access Denied\r\n".getBytes());
		out.write(("Server: "+ server_type +"\r\n").getBytes());
		out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
		// Asks the client for Basic authentication, with pswTitle placed between quotes as the
		// realm.
		out.write(("WWW-Authenticate: Basic realm=\""+pswTitle+"\"\r\n").getBytes());
		out.write("Connection: close\r\n".getBytes());
		// The length is read without opening the page, so it is sent even when the body is
		// skipped, as a reply to HEAD needs.
		out.write(("Content-Length: "+file401.length()+"\r\n").getBytes());
		out.write("Content-type: text/html\r\n".getBytes());
		out.write("\r\n".getBytes());
		// When needOutBody is false only the headers go out, and the page is never opened.
		if(needOutBody){
			try(FileInputStream is401 = new FileInputStream(file401)){
				int readlen401 = 0;
				while((readlen401=is401.read(buf401))!=-1){
					out.write(buf401, 0, readlen401);
				}
			}
		}
		out.flush();
		// The logged length is the page size whether or not the body was sent.
		logUnit.setEndInfo(401,file401.length());
	}
	/**
	 * 
	* @Title: HttpHead404<br> 
	* @Description: http 404<br> 
	* @param needOutBody:true-正常发送http 404 发送http头信息、读取404 html发送http body <br>
	* 									false-HEAD方法：只发送http 404 头信息<br>
	 * @throws IOException <br>
	*/
	public static void HttpHead404(BufferedOutputStream out,byte[] buf404,boolean needOutBody,LogUnit logUnit) throws IOException{
		// Same header-then-optional-body shape as the 401 reply, without an authentication
		// challenge.
		File file404 = new File(WebSystem.getSystemWebFilePath()+"404_"+WebSystem.getRegionSet()+".html");
		out.write("HTTP/1.1 404 Object Not Found\r\n".getBytes());
		out.write(("Server: "+ server_type +"\r\n").getBytes());
		out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
		out.write("Connection: close\r\n".getBytes());
		out.write(("Content-Length: "+file404.length()+"\r\n").getBytes());
		out.write("Content-Type: text/html\r\n".getBytes());
		out.write("\r\n".getBytes());
		if(needOutBody){
			try(FileInputStream is404 = new FileInputStream(file404)){
				int readlen404 = 0;
				while((readlen404=is404.read(buf404))!=-1){
					out.write(buf404, 0, readlen404);
				}
			}
		}
		out.flush();
		logUnit.setEndInfo(404,file404.length());
	}
	/**
	 * 
	* @Title: HttpHead405<br> 
	* @Description: http 405<br> 
	* @param allowMethod:给此URL能用的方法<br>
	* @param buf405<br>
	* @return void<br> 
	 * @throws IOException <br>
	 */
	public static void HttpHead405(BufferedOutputStream out,String allowMethod,byte[] buf405,LogUnit logUnit) throws IOException{
		File file405 = new File(WebSystem.getSystemWebFilePath()+"405_"+WebSystem.getRegionSet()+".html");
		// Opened before any write, so a missing 405 page fails before a header is sent.
		try(FileInputStream is405 = new FileInputStream(file405)){
			out.write("HTTP/1.1 405 Method not allowed\r\n".getBytes());
			out.write(("Server: "+ server_type +"\r\n").getBytes());
			out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
			out.write("Connection: close\r\n".getBytes());
			// Allow lists the methods the URL accepts, written exactly as the caller passes them, for
			// example GET, HEAD.
			out.write(("Allow: "+allowMethod+"\r\n").getBytes());
			out.write(("Content-Length: "+file405.length()+"\r\n").getBytes());
			out.write("Content-Type: text/html\r\n".getBytes());
			out.write("\r\n".getBytes());
			int readlen405 = 0;
			while((readlen405=is405.read(buf405)) !=-1){
				out.write(buf405, 0, readlen405);
			}
			out.flush();
		}
		logUnit.setEndInfo(405,file405.length());
	}
	/**
	 * 
	* @Title: HttpHead403<br> 
	* @Description: http 403<br> 
	* @param sub<br>
	* @param buf403<br>
	* @param logUnit<br>
	 * @throws IOException <br>
	*/
	public static void HttpHead403(BufferedOutputStream out,int sub,byte[] buf403,boolean needOutBody,LogUnit logUnit) throws IOException{
		// Named like the 400 page with a sub number, so sub 1 and region set R give 403_1_R.html;
		// this page is opened only if a body is wanted.
		File file403 = new File(WebSystem.getSystemWebFilePath()+"403_"+sub+'_'+WebSystem.getRegionSet()+".html");
		out.write("HTTP/1.1 403 Access Forbidden\r\n".getBytes());
		out.write(("Server: "+ server_type +"\r\n").getBytes());
		out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
		out.write("Connection: close\r\n".getBytes());
		out.write("Content-Type: text/html\r\n".getBytes());
		out.write(("Content-Length: "+file403.length()+"\r\n").getBytes());
		out.write("\r\n".getBytes());
		if(needOutBody){
			try(FileInputStream is403 = new FileInputStream(file403)){
				int readlen403 = 0;
				while((readlen403 = is403.read(buf403)) !=-1){
					out.write(buf403, 0, readlen403);
				}
			}
		}
		out.flush();
		// Logs a String such as 403_1 instead of a plain int, so the sub number is kept in the log
		// entry.
		logUnit.setEndInfo(("403_"+sub),file403.length());
	}
	/**
	 * 
	* @Title: HttpHead411<br> 
	* @Description: http 411<br> 
	 * @throws IOException <br>
	*/
	public static void HttpHead411(BufferedOutputStream out,byte[] buf411,LogUnit logUnit) throws IOException{
		File file411 = new File(WebSystem.getSystemWebFilePath()+"411_"+WebSystem.getRegionSet()+".html");
		// Opened first, like the 400 page, so a missing file throws before the stream is touched.
		try(FileInputStream is411 = new FileInputStream(file411)){
		
			out.write("HTTP/1.1 411 Length Required\r\n".getBytes());
			out.write(("Server: "+ server_type +"\r\n").getBytes());
			out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
			out.write("Connection: close\r\n".getBytes());
			out.write(("Content-Length: "+file411.length()+"\r\n").getBytes());
			out.write("Content-Type: text/html\r\n".getBytes());
			out.write("\r\n".getBytes());
			int readlen411 = 0;
			while((readlen411 = is411.read(buf411)) !=-1){
				out.write(buf411, 0, readlen411);
			}
			out.flush();
		}
		logUnit.setEndInfo(411,file411.length());
	}
	/**
	 * 
	* @Title: HttpHead412<br> 
	* @Description: http 412<br> 
	* @param buf412<br>
	* @param isHttp1d1_ol<br>
	* @param needConn<br>
	* @param needOutBody:true-need out body<br> 
	 * @throws IOException <br>
	*/
	public static void HttpHead412(BufferedOutputStream out,byte[] buf412,boolean isHttp1d1_ol,boolean needConn,boolean needOutBody,LogUnit logUnit) throws IOException{
		// The page is opened only in the body branch below, so a HEAD reply needs just its length.
		File file412 = new File(WebSystem.getSystemWebFilePath()+"412_"+WebSystem.getRegionSet()+".html");
		
		out.write("HTTP/1.1 412 Precondition Failed\r\n".getBytes());
		out.write(("Server: " + server_type + "\r\n").getBytes());
		out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
		//**************************check connection 是否需要keep-alive******************
		//判断
		if(isHttp1d1_ol){//http 1.1
			// The Connection header depends on both flags: HTTP/1.1 with needConn sends none,
			// because 1.1 connections persist by default; 1.1 without needConn sends close; any
			// other version sends keep-alive when needConn is true and close when it is false.
			if(!needConn){
				//close 
				out.write("Connection: close\r\n".getBytes());
			}
			//keep-alive: 默认 http 1.1 持久链接
		}else{//other version
			if(needConn){//保持连接 keep-alive
				out.write("Connection: keep-alive\r\n".getBytes());
			}else{//短连接  close
				out.write("Connection: close\r\n".getBytes());
			}
		}
		//**************************
		out.write("Content-Type: text/html\r\n".getBytes());
		out.write(("Content-Length: "+file412.length()+"\r\n").getBytes());
		out.write("\r\n".getBytes());
		if(needOutBody){
			try(FileInputStream is412 = new FileInputStream(file412)){
				int readlen412 = 0;
				while((readlen412 = is412.read(buf412)) !=-1){
					out.write(buf412, 0, readlen412);
				}
			}
		}
		out.flush();
		logUnit.setEndInfo(412,file412.length());
	}
	/**
	 * 
	* @Title: HttpHead413<br> 
	* @Description: Entity body is too large<br> 
	 * @throws IOException <br>
	*/
	public static void HttpHead413(BufferedOutputStream out,byte[] buf413,LogUnit logUnit) throws IOException{
		File file413 = new File(WebSystem.getSystemWebFilePath()+"413_"+WebSystem.getRegionSet()+".html");
		// Opened before writing, so a missing 413 page fails with no bytes sent.
		try(FileInputStream is413 = new FileInputStream(file413)){
		
			out.write("HTTP/1.1 413 Request Entity Too Large\r\n".getBytes());
			out.write(("Server: " + server_type +"\r\n").getBytes());
			out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
			out.write("Connection: close\r\n".getBytes());
			out.write(("Content-Length: "+file413.length()+"\r\n").getBytes());
			out.write("Content-Type: text/html\r\n".getBytes());
			out.write("\r\n".getBytes());
			int readlen413 = 0;
			while((readlen413 = is413.read(buf413)) !=-1){
				out.write(buf413, 0, readlen413);
			}
			out.flush();
		}
		logUnit.setEndInfo(413,file413.length());
	}
	/**
	 * 
	* @Title: HttpHead414<br> 
	* @Description: Request-URI too large<br> 
	 * @throws IOException <br>
	*/
	public static void HttpHead414(BufferedOutputStream out,byte[] buf414,LogUnit logUnit) throws IOException{
		File file414 = new File(WebSystem.getSystemWebFilePath()+"414_"+WebSystem.getRegionSet()+".html");
		// Opened up front, which keeps a missing page from leaving a half-written header block.
		try(FileInputStream is414 = new FileInputStream(file414)){
		
			out.write("HTTP/1.1 414 Request-URI Too Large\r\n".getBytes());
			out.write(("Server: " + server_type + "\r\n").getBytes());
			out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
			out.write("Connection: close\r\n".getBytes());
			out.write(("Content-Length: " + file414.length() + "\r\n").getBytes());
			out.write("Content-Type: text/html\r\n".getBytes());
			out.write("\r\n".getBytes());
		
			int readlen414 = 0;
			while((readlen414 = is414.read(buf414)) !=-1){
				out.write(buf414,0,readlen414);
			}
			out.flush();
		}
		logUnit.setEndInfo(414,file414.length());
	}
	/**
	 * 
	* @Title: HttpHead415<br> 
	* @Description: Unsupported Media Type<br> 
	 * @throws IOException <br>
	*/
	public static void HttpHead415(BufferedOutputStream out,byte[] buf415,LogUnit logUnit) throws IOException{
		File file415 = new File(WebSystem.getSystemWebFilePath()+"415_"+WebSystem.getRegionSet()+".html");
		// Same open-first order as the 413 reply.
		try(FileInputStream is415 = new FileInputStream(file415)){
		
			out.write("HTTP/1.1 415 Unsupported Media Type\r\n".getBytes());
			out.write(("Server: " + server_type + "\r\n").getBytes());
			out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
			out.write("Connection: close\r\n".getBytes());
			out.write(("Content-Length: " + file415.length() + "\r\n").getBytes());
			out.write("Content-Type: text/html\r\n".getBytes());
			out.write("\r\n".getBytes());
		
			int readlen415 = 0;
			while((readlen415 = is415.read(buf415)) !=-1){
				out.write(buf415,0,readlen415);
			}
			out.flush();
		}
		logUnit.setEndInfo(415,file415.length());
	}
	/**
	 * 
	* @Title: HttpHead416<br> 
	* @Description: Requested Range Not Satisfiable<br> 
	 * @throws IOException <br>
	*/
	public static void HttpHead416(BufferedOutputStream out,byte[] buf416,boolean isHttp1d1_ol,boolean needConn,boolean needOutBody,long correctRange,LogUnit logUnit) throws IOException{
		File file416 = new File(WebSystem.getSystemWebFilePath()+"416_"+WebSystem.getRegionSet()+".html");
		out.write("HTTP/1.1 416 Requested Range Not Satisfiable\r\n".getBytes());
		out.write(("Server: "+server_type+"\r\n").getBytes());
		out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
		//**********************服务端返回一个合理的 操作大小*********************************
		out.write(("Content-Range: bytes */"+correctRange+"\r\n").getBytes());
		//**************************************************************
		//**************************check connection 是否需要keep-alive******************
		//判断
		if(isHttp1d1_ol){//http 1.1
			// Same Connection choice as the 412 reply, keyed on version and needConn.
			if(!needConn){
				//close 
				out.write("Connection: close\r\n".getBytes());
			}
			//keep-alive: 默认 http 1.1 持久链接
		}else{//other version
			if(needConn){//保持连接 keep-alive
				out.write("Connection: keep-alive\r\n".getBytes());
			}else{//短连接  close
				out.write("Connection: close\r\n".getBytes());
			}
		}
		//**************************
		out.write("Content-Type: text/html\r\n".getBytes());
		out.write(("Content-Length: "+file416.length()+"\r\n").getBytes());
		out.write("\r\n".getBytes());
		if(needOutBody){
			try(FileInputStream is416 = new FileInputStream(file416)){
				int readlen416 = 0;
				while((readlen416 = is416.read(buf416)) !=-1){
					out.write(buf416,0,readlen416);
				}
			}
		}
		out.flush();
		logUnit.setEndInfo(416, file416.length());
	}
	/**
	 * 
	* @Title: HttpHead417<br> 
	* @Description: Expectation Failed<br> 
	 * @throws IOException <br>
	*/
	public static void HttpHead417(BufferedOutputStream out,byte[] buf417,LogUnit logUnit) throws IOException{
		File file417 = new File(WebSystem.getSystemWebFilePath()+"417_"+WebSystem.getRegionSet()+".html");
		// Opened first, like the other replies that always send a body.
		try(FileInputStream is417 = new FileInputStream(file417)){
		
			out.write("HTTP/1.1 417 Expectation Failed\r\n".getBytes());
			out.write(("Server: " + server_type + "\r\n").getBytes());
			out.write(("Date: "+ThreadCalGMTDate.getNowStrGMTDate()+"\r\n").getBytes());
			out.write("Connection: close\r\n".getBytes());
			out.write(("Content-Length: " + file417.length() + "\r\n").getBytes());
			out.write("Content-Type: text/html\r\n".getBytes());
			out.write("\r\n".getBytes());
		
			int readlen417 = 0;
			while((readlen417 = is417.read(buf417)) !=-1){
				out.write(buf417,0,readlen417);
			}
			out.flush();
		}
		logUnit.setEndInfo(417,file417.length());
	}
}
