/*
 * Holds one HTTP request's data for a script and answers the script's queries about it. init must
 * run before any getter. It stores the connection, headers, cookies, script file and multipart
 * data it is given, and resets the parameter and attribute maps. It then parses the URL-encoded
 * body, then the query string, into post_get_map, where each key maps to its values in arrival
 * order. Values stay URL-encoded in the map and are decoded through the shared MyURLDecoder only
 * when getParameter or getParameterValues reads them.
 */
package com.fenbenia.dqm;

import com.fenbenia.fc.MyURLDecoder;
import com.fenbenia.systemfile.WebSystem;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * 请求数据类
 */
public class DRequest implements DRequestItface {

    /**
     * DRequest构造
     * @param imyURLDecoder URL解码
     */
    public DRequest(final MyURLDecoder imyURLDecoder) {
        this.myURLDecoder = imyURLDecoder;
    }

    /**
     * 初始化成员
     * @param iisSSL             是否使用SSL连接
     * @param iinSocket          客户端地址信息
     * @param iall_http_head_table 所有Http头数据表
     * @param iall_http_head_list 所有Http头数据列表
     * @param icookiesTable       Cookie
     * @param ihttp_get_data      Get数据
     * @param if_http_file        当前文件
     * @param irequestHostNumber 当前主机编号
     * @param postContent 表单数据(普通格式)
     * @param idMpFormData 表单数据(文件格式) 
     * @throws Exception 执行错误
     */
    public void init(final boolean iisSSL, final Socket iinSocket, final HashMap<String, String> iall_http_head_table, final ArrayList<String> iall_http_head_list,
            final HashMap<String, String> icookiesTable, final String ihttp_get_data, final File if_http_file, final int irequestHostNumber, final byte[] postContent,
            final DMpFormData idMpFormData) throws Exception {
        this.isSSL = iisSSL;
        this.inSocket = iinSocket;
        this.all_http_head_table = iall_http_head_table;
        this.all_http_head_list = iall_http_head_list;
        this.cookiesTable = icookiesTable;
        this.f_http_file = if_http_file;
        this.requestHostNumber = irequestHostNumber;
        this.dMpFormData = idMpFormData;
        
        // The object is reused across requests, so entries left from the previous request are
        // dropped here before the new data is parsed.
        this.post_get_map.clear();
        this.attributeMap.clear();
        this.postLength=0;

        // Multipart data sets the length first; when a plain body is also passed, its byte count
        // replaces this value.
        if (this.dMpFormData != null) {
            this.postLength = this.dMpFormData.getContentLength();
        }
        
        if (postContent != null) {
            this.postLength = postContent.length;
            // Decoding as US-ASCII turns any byte above 0x7F into the replacement character, so
            // the body is read as percent-encoded text. The body is parsed before the query
            // string, so for a key present in both, the body's values come first in the array.
            this.post_get_data_tokenzier(new String(postContent, "US-ASCII"));
        }

        // The raw query string is kept for getNowUrlQuery, apart from the parsed copy below.
        this.http_get_data = ihttp_get_data;
        if (ihttp_get_data != null) {
            this.post_get_data_tokenzier(ihttp_get_data);
        }
        return;
    }

    /**
     * 实际进行post或get数据处理并放入表中
     * @param data post或get数据
     */
    private void post_get_data_tokenzier(final String data) {
        // Splits on & and then on =, and StringTokenizer skips empty tokens. "a=1&a=2&b" gives a
        // -> ["1","2"] and b -> [""]. "&&" adds nothing. "=x" gives key "x" with value "". In
        // "a=b=c" the text after the second = is dropped.
        StringTokenizer tok = new StringTokenizer(data, "&");
        while (tok.hasMoreTokens()) {
            StringTokenizer tokTemp = new StringTokenizer(tok.nextToken(), "=");
            if (tokTemp.hasMoreTokens()) {
                this.parameterKey = tokTemp.nextToken();
                if (tokTemp.hasMoreTokens()) {
                    this.parameterValue = tokTemp.nextToken();
                } else {
                    this.parameterValue = "";
                }
                // A repeated key grows its array by one element per value, with earlier values
                // kept in order.
                this.parameterValueList = this.post_get_map.get(this.parameterKey);
                if (this.parameterValueList != null) {
                    String[] reParameterValueList = new String[this.parameterValueList.length + 1];
                    System.arraycopy(this.parameterValueList, 0, reParameterValueList, 0, this.parameterValueList.length);
                    reParameterValueList[this.parameterValueList.length] = this.parameterValue;
                    this.post_get_map.put(this.parameterKey, reParameterValueList);
                } else {
                    this.post_get_map.put(this.parameterKey, new String[] { this.parameterValue });
                }
            }
        }
    }
    
    /**
     * 设置服务器端附属参数
     * @param name     参数键
     * @param value    参数值
     */
    public void setAttribute(final String name, final Object value) {
        this.attributeMap.put(name, value);
    }

    /**
     * 取得服务器端附属参数
     * @param name     参数键
     * @return 此参数键对应值 
     */
    public Object getAttribute(final String name) {
        return this.attributeMap.get(name);
    }

    /**
     * 取得表单数据参数并进行URL解码
     * @param key     需要取得的数据的键
     * @return 解码后的数据
     */
    public String getParameter(final String key) {
        // Uses the system data encoding from WebSystem.
        return this.getParameter(key, WebSystem.getDataEnc());
    }

    /**
     * 取得表单数据参数并进行URL解码
     * @param key     需要取得的数据的键
     * @param enc     数据编码格式
     * @return 解码后的数据
     */
    public String getParameter(final String key, final String enc) {
        this.parameterValueList = this.post_get_map.get(key);
        if (this.parameterValueList != null) {
            // Only the first stored value is decoded, so when a key came in both body and query
            // string, the body value is returned. Null means the key never appeared.
            return this.myURLDecoder.decode(this.parameterValueList[0], true, enc);
        }
        return null;
    }

    /**
     * 取得多值表单数据参数并进行URL解码
     * @param key     需要取得的数据的键
     * @return 解码后的数据
     */
    public String[] getParameterValues(final String key) {
        return this.getParameterValues(key, WebSystem.getDataEnc());
    }

    /**
     * 取得多值表单数据参数并进行URL解码
     * @param key     需要取得的数据的键
     * @param enc     数据编码格式
     * @return 解码后的数据
     */
    public String[] getParameterValues(final String key, final String enc) {
        this.parameterValueList = this.post_get_map.get(key);
        if (this.parameterValueList != null) {
            // 解码到新数组，表中保留原始数据，避免重复调用时多次解码
            String[] decodedValueList = new String[this.parameterValueList.length];
            for (this.tempInt = 0; this.tempInt < this.parameterValueList.length; this.tempInt++) {
                decodedValueList[this.tempInt] = this.myURLDecoder.decode(this.parameterValueList[this.tempInt], true, enc);
            }
            return decodedValueList;
        }
        return null;
    }

    /**
     * 得到所有表单数据键
     * @return 所有表单数据键的Set集合 
     */
    public Set<String> getParameterNameSet() {
        // The view is read-only but backed by the live map, so it changes with the next init.
        return Collections.unmodifiableSet(this.post_get_map.keySet());
    }

    /**
     * 获得指定键的Http头数据
     * @param name 指定键
     * @return 指定键对应的值 
     */
    public String getHeader(final String name) {
        // The name is lowercased before lookup, so it matches only keys that the header table from
        // init stores in lower case.
        return all_http_head_table.get(name.toLowerCase());
    }

    /**
     * 得到客户端IP地址
     * @return 客户端IP地址字串
     */
    public String getRemoteAddr() {
        return this.inSocket.getInetAddress().getHostAddress();
    }

    /**
     * 得到客户端域名
     * @return 客户端域名
     */
    public String getRemoteHost() {
        // getCanonicalHostName may perform a reverse DNS lookup, and returns the IP text when no
        // name resolves.
        return this.inSocket.getInetAddress().getCanonicalHostName();
    }

    /**
     * 得到客户端端口
     * @return 客户端端口
     */
    public int getRemotePort() {
        return this.inSocket.getPort();
    }

    /**
     * 得到服务器端IP地址
     * @return 服务器端IP地址字串
     */
    public String getLocalAddr() {
        return this.inSocket.getLocalAddress().getHostAddress();
    }

    /**
     * 得到服务器端域名
     * @return 服务器端域名
     */
    public String getLocalHost() {
        return this.inSocket.getLocalAddress().getCanonicalHostName();
    }

    /**
     * 得到服务器端地址端口
     * @return 服务器端地址端口
     */
    public int getLocalPort() {
        return this.inSocket.getLocalPort();
    }

    /**
     * 得到所有Http头数据列表
     * @return 所有Http头列表
     */
    public String[] getAllHttpHead() {
        // A new array is returned on each call, so changing it leaves the header list as it was.
        return all_http_head_list.toArray(new String[0]);
    }

    /**
     * 根据所给cookie键取得cookie值
     * @param cookieName cookie键名
     * @return cookie键名对应的值
     */
    public String getCookieValue(final String cookieName) {
        return this.cookiesTable.get(cookieName);
    }

    /**
     * 得到所有 Cookie
     * @return 所有 Cookie数组
     */
    public DCookie[] getCookies() {
        // Builds one DCookie per table entry. The order follows the HashMap's key order, not the
        // order in the Cookie header.
        Object[] key = this.cookiesTable.keySet().toArray();
        DCookie[] cookies = new DCookie[key.length];
        for (int i = 0; i < key.length; i++) {
            cookies[i] = new DCookie(key[i].toString(), this.cookiesTable.get(key[i]));
        }
        return cookies;
    }

    /**
     * 得到 HTTP 长度数据
     * @return HTTP 长度数据
     */
    public int getContentLength() {
        // For a multipart body this is the multipart content length, otherwise the plain body's
        // byte count. It is 0 when init received no body, and the query string is never counted.
        return this.postLength;
    }

    /**
     * 得到当前脚本文件夹目录位置
     * @return 当前脚本文件夹目录位置
     */
    public String getNowFolder() {
        return this.f_http_file.getParent();
    }

    /**
     * 得到当前脚本文件绝对路径
     * @return 当前脚本文件绝对路径
     */
    public String getNowPath() {
        return this.f_http_file.getAbsolutePath();
    }

    /**
     * 得到当前文件信息
     * @return 当前文件信息
     */
    public File getNowFile() {
        return this.f_http_file;
    }

    /**
     * 取得当前主机的WEB文件夹目录
     * @return 当前主机的WEB文件夹目录
     */
    public String getWebPath() {
        // The host number given to init selects which host's web folder WebSystem returns.
        return WebSystem.getWebPath(this.requestHostNumber);
    }

    /**
     * 取得当前URL的Get数据部分
     * @return 当前URL的Get数据部分
     */
    public String getNowUrlQuery() {
        return this.http_get_data;
    }

    /**
     * <br><b>/</b>%{List%}<b>/</b><br>正斜杠开始正斜杠结束，为网络文件夹目录文法
     * @return 当前脚本文件网络目录
     */
    public String getNowUrlFolder() {
        // Builds the URL folder by walking from the script's folder up to the web root, prepending
        // "/name" at each step. With root /www and file /www/a/b/x, this gives "/b", then "/a/b",
        // then "/a/b/". A file directly in the root gives "/".
        File tempFolder = this.getNowFile().getParentFile();
        File rootFolder = new File(this.getWebPath());
        StringBuilder fullPath = new StringBuilder();
        // The loop ends only on a File equal to the root, so the script file must lie under the
        // web path, written in the same path form.
        while (!tempFolder.equals(rootFolder)) {
            fullPath.insert(0,'/').insert(1, tempFolder.getName());
            tempFolder = tempFolder.getParentFile();
        }
        fullPath.append('/');
        return fullPath.toString();
    }

    /**
     * 是否采用SSL传输
     * @return 是否采用SSL传输
     */
    public boolean isSSL() {
        return this.isSSL;
    }
    
    /**
     * 得到表单数据文件信息(别名)
     * @param key     需要取得的数据的键
     * @return 表单数据文件信息
     */
    public DMpFormData.FormDataEntry getFormDataEntry(final String key) {
        // Returns the first entry stored for the key, or null when the request had no multipart
        // data or no such key.
        if (this.dMpFormData == null) {return null;}
        DMpFormData.FormDataEntry[] tempFDEs = this.dMpFormData.formDataEntryMap.get(key);
        if (tempFDEs==null) {return null;}
        return tempFDEs[0];
    }

    /**
     * 得到表单数据文件信息
     * @param key     需要取得的数据的键
     * @return 多文件上传的数据
     */
    public DMpFormData.FormDataEntry[] getFormDataEntryValues(final String key) {
        if (this.dMpFormData == null) {return null;}
        DMpFormData.FormDataEntry[] tempFDEs = this.dMpFormData.formDataEntryMap.get(key);
        if (tempFDEs==null) {return null;}
        return tempFDEs;
    }

    /**
     * 得到所有表单数据键
     * @return 所有文件键的Set<String>集合
     * 无文件表单时返回null
     */
    public Set<String> getFormDataNameSet() {
        // Returns null, not an empty set, when init received no multipart data; otherwise a
        // read-only view of the entry keys.
        if (this.dMpFormData == null) {return null;}
        return Collections.unmodifiableSet(this.dMpFormData.formDataEntryMap.keySet());
    }

    /**
     * 得到所有Http头数据表
     * @return 所有Http头数据表
     */
    public HashMap<String, String> getAllHttpHeadTable() {
        return this.all_http_head_table;
    }

    /**
     * 是否使用SSL连接
     */
    private boolean isSSL;

    /**
     * 客户端地址信息
     */
    private Socket inSocket;

    /**
     * 临时Int值
     */
    private int tempInt;

    /**
     * 表单数据，存储所有键即所有数据
     */
    private HashMap<String, String[]> post_get_map = new HashMap<String, String[]>();

    /**
     * 临时字串
     */
    private String parameterKey;

    /**
     * 临时字串
     */
    private String parameterValue;

    /**
     * get数据
     */
    private String http_get_data;

    /**
     * post及get数据长度
     */
    private int postLength;

    /**
     * 临时字串列表，多值用
     */
    private String[] parameterValueList;

    /**
     * URL解码模块
     */
    private final MyURLDecoder myURLDecoder;

    /**
     * 所有Http头数据
     */
    private HashMap<String, String> all_http_head_table;

    /**
     * 所有Http头数据列表
     */
    private ArrayList<String> all_http_head_list;

    /**
     * Cookie
     */
    private HashMap<String, String> cookiesTable;

    /**
     * 当前文件
     */
    private File f_http_file;
    
    /**
     * 当前主机编号
     */
    private int requestHostNumber;

    /**
     * 服务器端附属参数
     */
    private Map<String, Object> attributeMap = new HashMap<String, Object>();

    /**
     * 表单数据(文件格式)
     */
    private DMpFormData dMpFormData;
}
