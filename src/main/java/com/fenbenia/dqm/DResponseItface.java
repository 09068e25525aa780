package com.fenbenia.dqm;

import java.io.File;
import java.io.IOException;

/**
 * 响应数据接口
 */
public interface DResponseItface {

    /**
     * http应答页面转向
     * @param url HTTP链接
     * @throws java.io.IOException       发送过程执行错误
     */
    void sendRedirect(String url) throws IOException;

    /**
     * 输出二进制数据文件<br>
     * 不使用下载用处理(别名)
     * @param out_bin_file 输出二进制数据的文件对象
     * @throws java.io.IOException 发送数据错误
     */
    void outBinFile(File out_bin_file) throws IOException;

    /**
     * 输出二进制数据文件<br>
     * 使用下载用处理(别名)
     * @param out_bin_file  输出二进制数据的文件对象
     * @param saveAsNameStr 另存为文件名
     * @throws java.io.IOException 发送数据错误
     */
    void outBinFile(File out_bin_file, String saveAsNameStr) throws IOException;

    /**
     * 输出二进制数据文件<br>
     * 使用下载用处理
     * @param out_bin_file    输出二进制数据的文件对象
     * @param saveAsNameStr   另存为文件名
     * @param enc             文件名编码格式
     * @throws java.io.IOException  发送数据错误
     */
    void outBinFile(File out_bin_file, String saveAsNameStr, String enc) throws IOException;

    /**
     * 设置Http头部数据(别名)
     * @param tag  键
     * @param value 值
     * @throws java.io.IOException             发送过程执行错误
     */
    void setHeader(String tag, String value) throws IOException;

    /**
     * 设置Http头部数据
     * @param tag  键
     * @param value 值
     * @param enc  数据编码格式
     * @throws java.io.IOException 发送过程执行错误
     */
    void setHeader(String tag, String value, String enc) throws IOException;

    /**
     * 设置内容输出编码
     * @param contentType 内容输出编码
     */
    void setContentType(String contentType);

    /**
     * 读取文件内容并输出
     * @param fileName 读取的文件地址
     * @throws java.io.IOException 读取或发送过程执行错误
     */
    void includeFile(String fileName) throws IOException;

    /**
     * 在服务器用户COOKIE被禁用后利用此功能增加SESSION支持
     * @param url 需要增加SESSION支持的HTTP链接
     * @return 增加SESSION支持后的HTTP链接
     */
    String encodeURL(String url);
    
    /**
     * 设置Cookie
     * @param cookie cookie键值数据
     * @throws java.io.IOException 发送过程执行错误
     */
    void addCookie(DCookie cookie) throws IOException;

}
