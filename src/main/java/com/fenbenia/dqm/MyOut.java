/*
 * Collects and sends an HTTP response body in one of three modes chosen by initUseBuffer or
 * initNoBuffer. Buffered mode keeps every byte in byteArray, can compress it afterwards with
 * enableBufferedCompress and sends it with allFlushBuffered. Chunked mode writes through
 * compressOut into byteArray and emits a chunk to out whenever byteArray grows past bufsize,
 * ending with allFlushChunked. Plain unbuffered mode writes to out directly, or through a
 * compressor into byteArray, ending with allFlushNoChunked. initOutputStream must come before
 * initNoBuffer, since plain uncompressed mode captures out at that point.
 */
package com.fenbenia.dqm;

import com.fenbenia.denum.SupportCompress;
import com.fenbenia.systemfile.WebSystem;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 输出流
 */
public class MyOut extends AbstractMyOut {

	private BufferedOutputStream out;//输出到客户端的流
	/**
	 * Write target in unbuffered modes: a gzip or deflate stream over byteArray, a buffer over
	 * byteArray for chunking, or out itself.
	 */
	private BufferedOutputStream compressOut;

	private boolean isBuf;//是否使用缓冲输出
	private boolean chunked;

	private boolean isEnableCompress;
	public boolean isReHead;//重置标头

	private SupportCompress supportCompress;

	/**
	 * Threshold for emitting a chunk, read once when the class loads; byteArray starts at twice
	 * this size.
	 */
	private static final int bufsize=WebSystem.getBufferSize();

	private ByteArrayOutputStream byteArray=new ByteArrayOutputStream(bufsize*2);//缓冲数据

	private String sessionID;//session

	/**
	 * Raw header lines written in list order by outHttpHead; emptied on each init.
	 */
	public ArrayList<byte[]> header=new ArrayList<>();

	//可缺省
	public String contentType;

	/**
	 * 设置输出到客户端的流
	 */
	public void initOutputStream(BufferedOutputStream iout){
		this.out = iout;
	}

	/**
	 * Clears per-response state at the start of each init call; mode and compression fields are
	 * then set by the caller.
	 */
	private void resteMyOut(){
		isReHead=false;
		byteArray.reset();

		header.clear();
		sessionID=null;
	}

	/**
	 * 无缓冲方式初始化
	 * @param defaultIsEnableCompress 默认的压缩状态（及静态模块的 http 相应头），动态模块需要注意是否可以在正文修改
	 * @param icontentType 可缺省
	 */
 	public void initNoBuffer(SupportCompress isSupportCompress,boolean defaultIsEnableCompress,boolean ichunked,String icontentType) throws IOException{
 		resteMyOut();

 		// isBuf and chunked must be set before setDefaultCompress, which reads them to choose
 		// compressOut.
 		isBuf=false;
 		chunked=ichunked;
 		setDefaultCompress(isSupportCompress,defaultIsEnableCompress);
 		contentType=icontentType;
 	}

 	/**
 	 * 有缓冲方式初始化
 	 * @param defaultIsEnableCompress 默认的压缩状态（及静态模块的 http 相应头），动态模块需要注意是否可以在正文修改
  	 * @param icontentType 可缺省
 	 */
 	public void initUseBuffer(SupportCompress isSupportCompress,boolean defaultIsEnableCompress,String icontentType) throws IOException{
 		resteMyOut();

 		// With isBuf true, setDefaultCompress only records the compression state and builds no
 		// stream; compression is applied later by enableBufferedCompress.
 		isBuf=true;
 		chunked=false;
 		setDefaultCompress(isSupportCompress,defaultIsEnableCompress);
 		contentType=icontentType;

 	}

 	public void setSessionID(String isessionID){
		this.sessionID=isessionID;
 	}
	public String getSessionID(){
		return sessionID;
	}

	private void setDefaultCompress(SupportCompress isSupportCompress,boolean defaultIsEnableCompress) throws IOException{
		supportCompress=isSupportCompress;
		// A client that supports no compression forces false, e.g. no with true gives false, while
		// gzip with true gives true.
		isEnableCompress=((supportCompress==SupportCompress.no)?false:defaultIsEnableCompress);//isEnableCompress && (Support!=no)

		//isBuf为false时直接写入compressOut
		if(!isBuf) {
			if (isEnableCompress) {
				switch (supportCompress) {
					case gzip:
						compressOut = new BufferedOutputStream(new GZIPOutputStream(byteArray));
						break;
					case deflate:
						compressOut = new BufferedOutputStream(new DeflaterOutputStream(byteArray));
						break;
					default:
						System.out.println("(Code:E008x0001)");
				}
			} else {
				// Chunked output is staged in byteArray so outChunked can size each chunk; plain
				// output goes straight to the client.
				if (chunked) {
					//分块输出时先缓冲到byteArray
					compressOut = new BufferedOutputStream(byteArray);
				} else {
					compressOut = out;
				}
			}
		}
	}

	/**
	 * 仅 isBuf=true , 才支持改变
	 * @return 最终的压缩状态（有可能因能力不足，开不了压缩）
	 */
	@Override
	public boolean setEnableCompress(boolean vaule) {

		// Unbuffered modes already chose their stream in setDefaultCompress, so the setting can no
		// longer change.
		if(!isBuf) {
			throw new IllegalStateException("setEnableCompress "+WebSystem.getLg().getE_D_MyOut(0));
		}

		isEnableCompress=((supportCompress==SupportCompress.no)?false:vaule);
		return isEnableCompress;
	}

	@Override
	public boolean getIsEnableCompress(){
		return isEnableCompress;
	}

	@Override
	public String getCompressName() {
		return supportCompress.name();
	}

	@Override
	public void print(String content,String charsetName) throws IOException {
		if(isBuf){
			// Concatenating with an empty string turns a null content into the text null.
			byteArray.write((content+"").getBytes(charsetName));
		}else{
			if(chunked){
				outChunked((content+"").getBytes(charsetName));
			}else{
				compressOut.write((content+"").getBytes(charsetName));
			}
		}
	}

	@Override
	public void println(String content,String charsetName) throws IOException {
		if(isBuf){
			byteArray.write((content+"\r\n").getBytes(charsetName));
		}else{
			if(chunked){
				outChunked((content+"\r\n").getBytes(charsetName));
			}else{
				compressOut.write((content+"\r\n").getBytes(charsetName));
			}
		}
	}

	private void outChunked(byte[] bytes) throws IOException {
		compressOut.write(bytes);
		// Bytes sit in the BufferedOutputStream's own buffer until it fills, so byteArray may lag
		// behind what was written. Once it exceeds bufsize, its whole content becomes one chunk: a
		// leading CRLF closes the previous chunk's data, then the size in hex, e.g. 9000 bytes
		// give 2328.
		if(byteArray.size()>bufsize){
			//当byteArray中压缩数据超出阀值,写出到 out

			//输出Chunked
			out.write(("\r\n"+Integer.toHexString(byteArray.size())+"\r\n").getBytes("US-ASCII"));
			byteArray.writeTo(out);
			byteArray.reset();
		}
	}

	private void outChunked(int content) throws IOException {
		compressOut.write(content);
		if(byteArray.size()>bufsize){
			//当byteArray中压缩数据超出阀值,写出到 out

			//输出Chunked
			out.write(("\r\n"+Integer.toHexString(byteArray.size())+"\r\n").getBytes("US-ASCII"));
			byteArray.writeTo(out);
			byteArray.reset();
		}
	}

	private void outChunked(byte[] bytes,int off,int len) throws IOException {
		compressOut.write(bytes,off,len);
		if(byteArray.size()>bufsize){
			//当byteArray中压缩数据超出阀值,写出到 out

			//输出Chunked
			out.write(("\r\n"+Integer.toHexString(byteArray.size())+"\r\n").getBytes("US-ASCII"));
			byteArray.writeTo(out);
			byteArray.reset();
		}
	}

	@Override
	public void write(byte[] content, int off, int len) throws IOException {
		if(isBuf){
			byteArray.write(content,off,len);
		}else{
			if(chunked){
				outChunked(content,off,len);
			}else{
				compressOut.write(content,off,len);
			}
		}
	}

	@Override
	public void write(byte[] content) throws IOException {
		// A null array fails at content.length before any mode is chosen.
		write(content, 0, content.length);
	}

	@Override
	public void write(int content) throws IOException {
		if(isBuf){
			byteArray.write(content);
		}else{
			if(chunked){
				outChunked(content);
			}else{
				compressOut.write(content);
			}
		}
	}

	@Override
	public void println(String content) throws IOException {
		println(content,WebSystem.getDataEnc());
	}

	@Override
	public void print(String content) throws IOException {
		print(content,WebSystem.getDataEnc());
	}
	@Override
	public void print(boolean content)throws IOException{print(content+"");}
	@Override
	public void print(char content)throws IOException{print(content+"");}
	@Override
	public void print(char[] content)throws IOException{print(new String(content));}
	@Override
	public void print(double content)throws IOException{print(content+"");}
	@Override
	public void print(float content)throws IOException{print(content+"");}
	@Override
	public void print(int content)throws IOException{print(content+"");}
	@Override
	public void print(long content)throws IOException{print(content+"");}
	@Override
	public void print(Object content)throws IOException{print(content+"");}



	@Override
	public void println(boolean content)throws IOException{println(content+"");}
	@Override
	public void println(char content)throws IOException{println(content+"");}
	@Override
	public void println(char[] content)throws IOException{println(new String(content));}
	@Override
	public void println(double content)throws IOException{println(content+"");}
	@Override
	public void println(float content)throws IOException{println(content+"");}
	@Override
	public void println(int content)throws IOException{println(content+"");}
	@Override
	public void println(long content)throws IOException{println(content+"");}
	@Override
	public void println(Object content)throws IOException{println(content+"");}

	/**
	 * 缓冲模式下压缩已缓冲的数据
	 */
	public void enableBufferedCompress() throws IOException{
		if(isEnableCompress) {

			// The plain bytes are copied out because the compressor is built over byteArray
			// itself, which is reset to receive the compressed form.
			byte[] tempByte = byteArray.toByteArray();//暂存当前的字节
			byteArray.reset();//压缩流要使用byteArray,故清空
			switch (supportCompress) {
				case gzip:
					compressOut = new BufferedOutputStream(new GZIPOutputStream(byteArray));
					break;
				case deflate:
					compressOut = new BufferedOutputStream(new DeflaterOutputStream(byteArray));
					break;
				default:
					System.out.println("(Code:E008x0002)");
					return;
			}
			compressOut.write(tempByte);//重设压缩后写入

			// Closing writes the compressor's trailer into byteArray; closing a
			// ByteArrayOutputStream has no effect, so byteArray stays usable and getBufSize then
			// reports the compressed length.
			compressOut.close();//关闭以刷新压缩数据到byteArray
		}
	}

	/**
	 * 缓冲模式下输出全部数据
	 */
	public void allFlushBuffered() throws IOException{
		// Sends the buffered bytes as they are; no head is written here.
		byteArray.writeTo(out);//直接输出到客户浏览器
		out.flush();
	}

	/**
	 * 分块模式下输出剩余数据和结束块
	 */
	public void allFlushChunked() throws IOException{
		// Closing flushes the staging buffer and any compressor trailer into byteArray, which is
		// sent as the last data chunk when non-empty.
		compressOut.close();
		//最后一部分数据
		if(byteArray.size()>0) {
			//输出Chunked
			out.write(("\r\n" + Integer.toHexString(byteArray.size()) + "\r\n").getBytes("US-ASCII"));
			byteArray.writeTo(out);
		}
		// The CRLF ends the last chunk's data, then a zero-size chunk and an empty line end the
		// body.
		out.write("\r\n0\r\n\r\n".getBytes());

		out.flush();
	}

	/**
	 * 非分块模式下输出剩余数据
	 */
	public void allFlushNoChunked() throws IOException{
		// When compressOut is out, everything was already written to the client; otherwise the
		// body waits in byteArray behind a compressor that must be closed first.
		if(compressOut != out){
			compressOut.close();
			byteArray.writeTo(out);//输出缓冲的全部数据
		}
		out.flush();
	}

	/**
	 * 清空 body 部分
	 */
	@Override
	public void clear(){
		// In unbuffered modes data has already left or is staged for sending, so nothing is
		// discarded.
		if(isBuf) {
			byteArray.reset();
		}
	}

	public boolean getIsBuf(){
		return isBuf;
	}

	@Override
	public int getBufSize() {
		// -1 signals that no buffered size is known outside buffered mode.
		if(isBuf){
			return byteArray.size();
		}
		return -1;
	}

	public BufferedOutputStream getBufferedOutputStream(){
		return out;
	}

	public boolean supportChunked(){
		return chunked;
	}

	public void outHttpHead() throws IOException {

		for (int i=0;i<header.size();i++) {
			out.write(header.get(i));
		}
		out.flush();
	}

	public byte[] getBufContent(){
		return byteArray.toByteArray();
	}
}
