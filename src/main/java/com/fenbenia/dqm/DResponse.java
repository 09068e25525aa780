/*
 * Builds the response side of a script request on top of MyOut. Headers and cookies go into
 * MyOut's buffered header list, and redirect, file download and file inclusion write through MyOut
 * or OutBinFile. init resets the per-request state before each use. Every method that changes
 * headers or replaces the body first checks that MyOut is still buffering, and throws
 * IllegalStateException if not. Cookies are kept twice, in the header list and in cookieContent,
 * so that sendRedirect can restore them after it clears the headers.
 */
package com.fenbenia.dqm;

import com.fenbenia.compile.directives.IncludeDirectivesFlag;
import com.fenbenia.fc.ProcessDate;
import com.fenbenia.log.LogUnit;
import com.fenbenia.systemfile.WebSystem;
import com.fenbenia.webserver.HttpHead;
import com.fenbenia.webserver.OutBinFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 响应数据类
 */
public class DResponse implements DResponseItface {

    /**
     * 构造
     * @param iout         主信息输出
     * @param idRequest    请求数据对象
     * @param ipDate       日期工具模块
     * @param ioutBinFile  输出二进制文件类
     */
    public DResponse(final MyOut iout, final DRequest idRequest, final ProcessDate ipDate, final OutBinFile ioutBinFile) {
        this.out=iout;
        this.dRequest = idRequest;
        this.pDate = ipDate;
        this.outBinFile = ioutBinFile;
    }

    /**
     * 初始化
     * @param iisHttp1d1_ol       是否是HTTP/1.1以上版本
     * @param ineedConn           是否需要保持通讯
     * @param ineedOutBody        是否需要由该硬编码输出包体
     * @param if_http_file        网页脚本文件
     */
    public void init(final boolean iisHttp1d1_ol, final boolean ineedConn, final boolean ineedOutBody, final File if_http_file) {
        // The instance is reused, so the session ID and cookies of the last request are cleared
        // here. setSessionID must therefore be called after init to take effect.
        this.needConn=ineedConn;
        this.isHttp1d1_ol=iisHttp1d1_ol;
        this.needOutBody=ineedOutBody;
        this.sessionID=null;
        this.f_http_file=if_http_file;
        this.cookieContent.clear();
    }

    /**
     * 设置会话ID
     * @param isessionID     会话ID
     */
    public void setSessionID(final String isessionID) {
        this.sessionID=isessionID;
    }

    /**
     * http应答页面转向
     * @param url HTTP链接
     * @throws java.io.IOException       发送过程执行错误
     */
    public void sendRedirect(final String url) throws IOException {
        // Fails once MyOut has stopped buffering, since the headers can no longer be replaced
        // then.
        if (!this.out.getIsBuf()) {
            throw new IllegalStateException("sendRedirect "+WebSystem.getLg().getE_D_DResponse(0));
        }
        if (url==null||(url.length()==0)) {
            throw new IllegalArgumentException(WebSystem.getLg().getE_D_DResponse(1));
        }
        // The buffered body is replaced by a short HTML page whose link holds the HTML-encoded
        // URL. Clients that do not follow the Location header show this page.
        out.clear();
        out.println("<head><title>Document Moved</title></head>");
        out.print("<body><h1>Object Moved</h1>This document may be found <a HREF=\"");
        out.print(DServer.HTMLEncode(url));
        out.println("\">here</a></body>");
        // Compression is turned off and all headers are dropped, including any added by setHeader.
        // Only the cookies from cookieContent are added back before HttpHead302 writes the 302
        // response head.
        this.out.setEnableCompress(false);
        this.out.header.clear();
        this.out.isReHead=true;
        for(int i=0;i<this.cookieContent.size();i++) {
            this.out.header.add(cookieContent.get(i));
        }
        HttpHead.HttpHead302(this.out, url, this.isHttp1d1_ol, this.needConn, this.outBinFile.getLogUnit());
        return;
    }

    /**
     * 输出二进制数据文件<br>
     * 不使用下载用处理(别名)
     * @param out_bin_file 输出二进制数据的文件对象
     * @throws java.io.IOException 发送数据错误
     */
    public void outBinFile(final File out_bin_file) throws IOException {
        this.outBinFile(out_bin_file, null, null);
    }

    /**
     * 输出二进制数据文件<br>
     * 使用下载用处理(别名)
     * @param out_bin_file  输出二进制数据的文件对象
     * @param saveAsNameStr 另存为文件名
     * @throws java.io.IOException 发送数据错误
     */
    public void outBinFile(final File out_bin_file, final String saveAsNameStr) throws IOException {
        this.outBinFile(out_bin_file, saveAsNameStr, WebSystem.getDataEnc());
    }

    /**
     * 输出二进制数据文件<br>
     * 使用下载用处理
     * @param out_bin_file    输出二进制数据的文件对象
     * @param saveAsNameStr   另存为文件名
     * @param enc             文件名编码格式
     * @throws java.io.IOException 发送数据错误
     */
    public void outBinFile(final File out_bin_file, final String saveAsNameStr, final String enc) throws IOException {
        if (!this.out.getIsBuf()) {
            throw new IllegalStateException("outBinFile "+WebSystem.getLg().getE_D_DResponse(0));
        }
        // Any buffered body and all headers, including cookies from addCookie, are discarded and
        // compression is disabled. OutBinFile then writes the file to the raw buffered stream.
        this.out.clear();
        this.out.setEnableCompress(false);
        this.out.header.clear();
        this.out.isReHead=true;
        byte[] saveAsName=null;
        // A save-as name is passed only when both name and encoding are given. The one-argument
        // form passes null for both, so the file is sent without a save-as name.
        if (saveAsNameStr!=null&&enc!=null) {
            saveAsName=saveAsNameStr.getBytes(enc);
        }
        this.outBinFile.outBinFile(this.out.getBufferedOutputStream(), out_bin_file, null, this.isHttp1d1_ol, this.needConn, this.needOutBody, this.tempBuf, saveAsName, null);
        return;
    }

    /**
     * 设置Cookie
     * @param cookie cookie键值数据
     * @throws java.io.IOException 发送过程执行错误
     */
    public void addCookie(final DCookie cookie) throws IOException {
        if (!this.out.getIsBuf()) {
            throw new IllegalStateException("addCookie "+WebSystem.getLg().getE_D_DResponse(0));
        }
        // The header line is built with its CRLF ending and encoded in the system data encoding.
        // The same bytes go into both lists, so a later redirect keeps the cookie.
        byte[] contentBytes=("Set-Cookie: "+cookie.toString(this.pDate)+"\r\n").getBytes(WebSystem.getDataEnc());
        this.cookieContent.add(contentBytes);
        this.out.header.add(contentBytes);
    }

    /**
     * 设置Http头部数据(别名)
     * @param tag  键
     * @param value 值
     * @throws java.io.IOException 发送过程执行错误
     */
    public void setHeader(final String tag, final String value) throws IOException {
        this.setHeader(tag, value, WebSystem.getDataEnc());
    }

    /**
     * 设置Http头部数据
     * @param tag  键
     * @param value 值
     * @param enc  数据编码格式
     * @throws java.io.IOException 发送过程执行错误
     */
    public void setHeader(final String tag, final String value, final String enc) throws IOException {
        if (!this.out.getIsBuf()) {
            throw new IllegalStateException("setHeader "+WebSystem.getLg().getE_D_DResponse(0));
        }
        // The line is encoded with enc. A header added twice appears twice, since the list is only
        // appended to.
        this.out.header.add((tag+": "+value+"\r\n").getBytes(enc));
        return;
    }

    /**
     * 设置内容输出编码
     * @param contentType 内容输出编码
     */
    public void setContentType(final String contentType) {
        if (!this.out.getIsBuf()) {
            throw new IllegalStateException("setContentType "+WebSystem.getLg().getE_D_DResponse(0));
        }
        this.out.contentType=contentType;
    }

    /**
     * 读取文件内容并输出
     * @param fileName 读取的文件地址
     * @throws java.io.IOException 读取或发送过程执行错误
     */
    public void includeFile(final String fileName) throws IOException {
        FileInputStream fin=null;
        try{
            // A relative name is resolved against the folder of the script file given to init; any
            // other name is opened as given.
            if (IncludeDirectivesFlag.isRelativeAddress(fileName)) {
                fin=new FileInputStream(this.f_http_file.getParent()+File.separatorChar+fileName);
            }
            else {
                fin=new FileInputStream(fileName);
            }
            // Copies through the shared tempBuf, sized by WebSystem's buffer size, then flushes
            // MyOut once the file is fully read.
            while ((this.tempInt=fin.read(this.tempBuf))!=-1) {
                this.out.write(this.tempBuf, 0, this.tempInt);
            }
            this.out.flush();
        }
        catch(FileNotFoundException ex) {
            // A missing file is reported with the localized message in place of the original one.
            throw new FileNotFoundException("includeFile "+WebSystem.getLg().getE_D_DResponse(2));
        }
        finally {
            if (fin!=null) {
                fin.close();
            }
        }
    }

    /**
     * 在服务器用户COOKIE被禁用后利用此功能增加SESSION支持
     * @param url 需要增加SESSION支持的HTTP链接
     * @return 增加SESSION支持后的HTTP链接
     */
    public String encodeURL(String url) {
        // Appends the session ID as a query parameter, joined with & when the URL already has a
        // query. "/a.dqm" becomes "/a.dqm?DQMSESSIONID=id", and "/a.dqm?x=1" becomes
        // "/a.dqm?x=1&DQMSESSIONID=id". Without a session ID the URL is returned unchanged.
        if (this.sessionID==null) {return url;}
        if (url.indexOf("?")!=-1) {
            url+="&DQMSESSIONID="+this.sessionID;
        }
        else {
            url+="?DQMSESSIONID="+this.sessionID;
        }
        return url;
    }

    /**
     * 得到日志类
     * @return 日志类
     */
    public LogUnit getLogUnit() {
        return this.outBinFile.getLogUnit();
    }

    /**
     * 得到MyOut
     * @return MyOut
     */
    public MyOut getMyOut() {
        return this.out;
    }

    /**
     * 得到DRequest
     * @return DRequest
     */
    public DRequest getDRequest() {
        return this.dRequest;
    }

    /**
     * 是否需要保持通讯
     * @return 是否需要保持通讯
     */
    public boolean getNeedConn() {
        return this.needConn;
    }

    /**
     * 是否是HTTP/1.1以上版本
     * @return 是否是HTTP/1.1以上版本
     */
    public boolean getIsHttp1d1_ol() {
        return this.isHttp1d1_ol;
    }

    /**
     * 是否需要由该硬编码输出包体
     * @return 是否需要由该硬编码输出包体
     */
    public boolean getNeedOutBody() {
        return this.needOutBody;
    }

    /**
     * Cookie列表数据，用于重定向时输出Cookie值
     */
    public ArrayList<byte[]> cookieContent=new ArrayList<byte[]>();
    /**
     * 用于缓冲文件输出
     */
    private byte[] tempBuf=new byte[WebSystem.getBufferSize()];
    /**
     * 临时int变量
     */
    private int tempInt;

    /**
     * 主信息输出
     */
    private final MyOut out;

    /**
     * 是否需要保持通讯
     */
    private boolean needConn;

    /**
     * 是否是HTTP/1.1以上版本
     */
    private boolean isHttp1d1_ol;
    
    /**
     * 是否需要由该硬编码输出包体
     */
    private boolean needOutBody;

    /**
     * 请求数据对象
     */
    private final DRequest dRequest;

    /**
     * 日期格式工具
     */
    private final ProcessDate pDate;

    /**
     * 网页脚本文件
     */
    private File f_http_file;

    /**
     * 输出二进制数据类
     */
    private final OutBinFile outBinFile;

    /**
     * 会话ID
     */
    private String sessionID;
}
