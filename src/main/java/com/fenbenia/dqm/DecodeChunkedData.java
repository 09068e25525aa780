/*
 * Reads an HTTP chunked body from a ByteReader into a byte array, charging data, chunk line
 * endings and trailer lines against maxPostLen. It returns null on failure and records 413 or 415
 * for getError. That code is not cleared by a later successful call.
 */
package com.fenbenia.dqm;

import com.fenbenia.fc.ByteReader;

import java.io.ByteArrayOutputStream;

/**
 * 解码分块数据
 */
public class DecodeChunkedData {
    /**
     * 解码分块数据
     * @param in 数据流
     * @param maxPostLen 最大Post值
     * @return 解码后Byte数组数据，出错时返回null
     */
    public byte[] decodeChunkedDataToBytes(final ByteReader in, int maxPostLen) {
        ByteArrayOutputStream bout=new ByteArrayOutputStream();
        int chunkedSize;
        try {
            // Each size line is parsed as hex, so "1a" is 26 bytes. A line carrying chunk
            // extensions fails parsing and ends in 415.
            while ((chunkedSize=Integer.parseInt(in.readLine("US-ASCII"), 16)) != 0) {
                for(int i=0;i<chunkedSize;i++) {
                    if (--maxPostLen<0) {
                        //413 请求实体过大
                        errInfo=413;
                        return null;
                    }
                    bout.write(in.read());
                }
                in.readLine("US-ASCII");
                maxPostLen-=2;
            }
            String tempLine;
            while (!(tempLine=in.readLine()).equals("")) {
                if ((maxPostLen-=tempLine.length())<0) {
                    //413 请求实体过大
                    errInfo=413;
                    return null;
                }
            }
            return bout.toByteArray();
        }
        catch(Exception ex) {
            //415 不支持的媒体类型
            errInfo=415;
            return null;
        }
    }
    /**
     * 取得错误信息
     * @return 错误信息
     */
    public int getError() {
        return this.errInfo;
    }
    /**
     * 错误信息
     */
    private int errInfo;
}
