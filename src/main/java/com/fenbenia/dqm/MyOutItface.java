/*
 * Output API for page code: text goes out through print and println, in a given charset or without
 * one, with overloads for primitives, arrays and objects, while write sends raw bytes; clear and
 * getBufSize expose the buffer, and setEnableCompress with its getters controls compression.
 */
package com.fenbenia.dqm;

import java.io.IOException;

public interface MyOutItface{
    //使用缓冲才能设置压缩
    boolean setEnableCompress(boolean vaule);

    boolean getIsEnableCompress();

    String getCompressName();

    void clear();

    /**
     * MyOut returns the buffered byte count here, or -1 when not buffering.
     */
    int getBufSize();

    void print(String content, String charsetName) throws IOException ;

    /**
     * In MyOut the line ends with CRLF.
     */
    void println(String content, String charsetName) throws IOException ;

    void write(byte[] content, int off, int len) throws IOException;

    void write(byte[] content) throws IOException;

    void write(int content) throws IOException;

    void println(String content) throws IOException;

    void print(String content) throws IOException;

    void print(boolean content) throws IOException;

    void print(char content) throws IOException;

    void print(char[] content) throws IOException;

    void print(double content) throws IOException;

    void print(float content) throws IOException;

    void print(int content) throws IOException;

    void print(long content) throws IOException;

    void print(Object content) throws IOException;

    void println(boolean content) throws IOException;

    void println(char content) throws IOException;

    void println(char[] content) throws IOException;

    void println(double content) throws IOException;

    void println(float content) throws IOException;

    void println(int content) throws IOException;

    void println(long content) throws IOException;

    void println(Object content) throws IOException;
}
