package com.fenbenia.dqm;

import java.io.File;
import java.util.Set;

/**
 * 请求数据接口
 */
public interface DRequestItface {
    /**
     * 设置服务器端附属参数
     * @param name     参数键
     * @param value    参数值
     */
    void setAttribute(String name, Object value);

    /**
     * 取得服务器端附属参数
     * @param name     参数键
     * @return 此参数键对应值 
     */
    Object getAttribute(String name);

    /**
     * 取得表单数据参数并进行URL解码
     * @param key     需要取得的数据的键
     * @return 解码后的数据
     */
    String getParameter(String key);

    /**
     * 取得表单数据参数并进行URL解码
     * @param key     需要取得的数据的键
     * @param enc     数据编码格式
     * @return 解码后的数据
     */
    String getParameter(String key, String enc);

    /**
     * 得到所有表单数据键
     * @return 所有表单数据键的Set集合 
     */
    Set<String> getParameterNameSet();

    /**
     * 取得多值表单数据参数并进行URL解码
     * @param key     需要取得的数据的键
     * @return 解码后的数据
     */
    String[] getParameterValues(String key);

    /**
     * 取得多值表单数据参数并进行URL解码
     * @param key     需要取得的数据的键
     * @param enc     数据编码格式
     * @return 解码后的数据
     */
    String[] getParameterValues(String key, String enc);

    /**
     * 得到客户端IP地址
     * @return 客户端IP地址字串
     */
    String getRemoteAddr();

    /**
     * 得到客户端域名
     * @return 客户端域名
     */
    String getRemoteHost();

    /**
     * 得到客户端端口
     * @return 客户端端口
     */
    int getRemotePort();

    /**
     * 得到所有Http头数据列表
     * @return 所有Http头列表
     */
    String[] getAllHttpHead();

    /**
     * 获得指定键的Http头数据
     * @param name 指定键
     * @return 指定键对应的值 
     */
    String getHeader(String name);

    /**
     * 得到当前脚本文件夹目录位置
     * @return 当前脚本文件夹目录位置
     */
    String getNowFolder();

    /**
     * 得到当前脚本文件绝对路径
     * @return 当前脚本文件绝对路径
     */
    String getNowPath();

    /**
     * 得到当前文件信息
     * @return 当前文件信息
     */
    File getNowFile();

    /**
     * 取得当前主机的WEB文件夹目录
     * @return 当前主机的WEB文件夹目录
     */
    String getWebPath();

    /**
     * 取得当前URL的Get数据部分
     * @return 当前URL的Get数据部分
     */
    String getNowUrlQuery();

    /**
     * <br><b>/</b>%{List%}<b>/</b><br>正斜杠开始正斜杠结束，为网络文件夹目录文法
     * @return 当前脚本文件网络目录
     */
    String getNowUrlFolder();

    /**
     * 是否采用SSL传输
     * @return 是否采用SSL传输
     */
    boolean isSSL();

    /**
     * 得到服务器端地址端口
     * @return 服务器端地址端口
     */
    int getLocalPort();

    /**
     * 得到服务器端IP地址
     * @return 服务器端IP地址字串
     */
    String getLocalAddr();

    /**
     * 得到服务器端域名
     * @return 服务器端域名
     */
    String getLocalHost();

    /**
     * 根据所给cookie键取得cookie值
     * @param cookiename 所给cookie键
     * @return cookie键名对应的值
     */
    String getCookieValue(String cookiename);

    /**
     * 得到所有 Cookie
     * @return 所有 Cookie数组
     */
    DCookie[] getCookies();

    /**
     * 得到 HTTP 长度数据
     * @return HTTP 长度数据
     */
    int getContentLength();

    /**
     * 得到表单数据文件信息
     * @param key     需要取得的数据的键
     * @return 表单数据文件信息
     */
    DMpFormData.FormDataEntry getFormDataEntry(String key);

    /**
     * 得到表单数据文件信息
     * @param key     需要取得的数据的键
     * @return 多文件上传的数据
     */
    DMpFormData.FormDataEntry[] getFormDataEntryValues(String key);

    /**
     * 得到所有表单数据键
     * @return 所有文件键的Set<String>集合
     * 无文件表单时返回null
     */
    Set<String> getFormDataNameSet();
}
