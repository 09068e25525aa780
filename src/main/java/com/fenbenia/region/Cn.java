/*
 * Supplies the Chinese-language text for the server. A single constructor appends the region,
 * language, HTML charset and time zone to inherited builders. It then fills inherited
 * StringBuilder arrays with startup, script-compile, configuration, session, cookie, rebuild and
 * logging messages. Nothing runs besides these assignments. Each message is stored by index,
 * mostly through a counter reset to zero before each group, so line order inside a group fixes
 * which slot holds which text. Every array must already have enough slots, or building the object
 * throws ArrayIndexOutOfBoundsException.
 */
package com.fenbenia.region;

/**
 * 软件的中文版本，GBK编码
 */
public class Cn extends AbstractVersion {

    /**
     * Uses append on region, language, htmlCharSet and timeZone, so the text goes after whatever
     * those inherited builders hold once the superclass constructor has finished.
     */
    public Cn() {
        region.append("CN");
        language.append("zh");
        // GBK is a standard charset name for Simplified Chinese, so it must stay spelled the way
        // Java charset lookup recognizes it.
        htmlCharSet.append("GBK");
        // An IANA time zone identifier, which must match the tz database spelling exactly.
        timeZone.append("Asia/Shanghai");
        //----------------------------------------------------------
        // 系统变量部分
        //----------------------------------------------------------
        enable.append("开启");
        disable.append("关闭");
        // Single counter shared by the counted groups below; each group resets it to zero before
        // use.
        int i;
        //---------------------------------------------------------------
        // 系统启动类
        //---------------------------------------------------------------
        I_StartServer[0] = new StringBuilder("袋鼠蛋 Web服务器启动成功！ 监听端口 = ");
        I_StartServer[1] = new StringBuilder("Web程序主目录 = ");
        I_StartServer[2] = new StringBuilder("最大同时可连接数 = ");
        I_StartServer[3] = new StringBuilder("最大能处理服务器无效数 = ");
        I_StartServer[4] = new StringBuilder("将访问日志记录到文件：");
        I_StartServer[5] = new StringBuilder("核心可连接数 = ");

        // Slot 0 begins with a space, so it reads correctly only after other text such as a path;
        // slots 1 and 2 point the user at connector port attributes in webconfig.xml.
        E_StartServer[0] = new StringBuilder(" 目录不存在");
        E_StartServer[1] = new StringBuilder("HTTPS监听端口已经存在，请修改webconfig.xml文件的connectors的HTTPS的port属性值。");
        E_StartServer[2] = new StringBuilder("HTTP监听端口已经存在，请修改webconfig.xml文件的connectors的HTTP的port属性值。");
        E_StartServer[3] = new StringBuilder("HTTP和HTTPS都没有启动。");

        //----------------------------------------------------------------
        // 将动态网页脚本文件编译成Java文件并编译的过程
        //----------------------------------------------------------------
        i = 0;
        // Counter restarts at 0, so these eighteen script-compile errors fill slots 0 to 17 in
        // source order; inserting a line here shifts every later index by one.
        E_C_CreateJava[i++] = new StringBuilder("程序有错误，具体情况如下");
        E_C_CreateJava[i++] = new StringBuilder("指令语法有错误");
        E_C_CreateJava[i++] = new StringBuilder("项的值有问题，值只能取：");
        E_C_CreateJava[i++] = new StringBuilder("第一行没有找到标记符号");
        // <% and %> are the literal script delimiters named in the message, not formatting.
        E_C_CreateJava[i++] = new StringBuilder("找到了%>，但前面却没有<%");
        E_C_CreateJava[i++] = new StringBuilder("在<%和%>中含有<%");
        E_C_CreateJava[i++] = new StringBuilder("只有一个<%或一个%>，即<%和%>没有成对出现");
        E_C_CreateJava[i++] = new StringBuilder("未知行");
        E_C_CreateJava[i++] = new StringBuilder("<%@后面的指令名称无法支持");
        E_C_CreateJava[i++] = new StringBuilder("动态文件名中字符不符合java规范");
        E_C_CreateJava[i++] = new StringBuilder("动态文件所在的目录名中字符不符合java规范");
        E_C_CreateJava[i++] = new StringBuilder("标识中含有非法的属性");
        E_C_CreateJava[i++] = new StringBuilder("response.outBinFile方法后必须紧接着return;");
        E_C_CreateJava[i++] = new StringBuilder("所要插入的文件不存在。");
        E_C_CreateJava[i++] = new StringBuilder("response.sendRedirect方法后必须紧接着return;");
        E_C_CreateJava[i++] = new StringBuilder("指令必须含有这些属性：");
        E_C_CreateJava[i++] = new StringBuilder("因为编译的需要，请手动删除此工作目录：");
        E_C_CreateJava[i++] = new StringBuilder("不能循环插入同一文件。");
        //----------------------------------------------------------------------
        // 工具类
        //----------------------------------------------------------------------
        i = 0;
        // Four directory-listing strings in slots 0 to 3.
        I_W_ListFile[i++] = new StringBuilder("返回上层目录");
        I_W_ListFile[i++] = new StringBuilder("本次传输已使用Gzip");
        I_W_ListFile[i++] = new StringBuilder("本次传输未使用Gzip");
        I_W_ListFile[i++] = new StringBuilder("Java无处不在");
        //----------------------------------------------------------------------
        // 动态类的方法
        //----------------------------------------------------------------------
        i = 0;
        // No increment here, so this request message and the MyOut message on the next line both
        // sit at index 0 of their own arrays; i ends at 1, but it is reset before it is read
        // again.
        E_D_DRequest[i] = new StringBuilder("不支持的编码 = ");
        // &lt; and &gt; are HTML entities, so a page renders a literal <%@ page buffer="true"%>.
        E_D_MyOut[i++] = new StringBuilder("此方法无法使用，因为没有开启缓存，请使用&lt;%@ page buffer=\"true\"%&gt;开启缓存");
        //----------------------------------------------------------------------
        // 服务器响应方法
        //----------------------------------------------------------------------
        i = 0;
        // Same text as MyOut slot 0, placed in DResponse slot 0; slots 1 and 2 follow.
        E_D_DResponse[i++] = new StringBuilder("此方法无法使用，因为没有开启缓存，请使用&lt;%@ page buffer=\"true\"%&gt;开启缓存");
        E_D_DResponse[i++] = new StringBuilder("重定向参数不能是空字符串或null");
        E_D_DResponse[i++] = new StringBuilder("所要插入的文件不存在或者是个目录");
        //----------------------------------------------------------------------
        // 文件上传及其它提交数据获取
        //----------------------------------------------------------------------
        i = 0;
        E_D_DMpFormData[i++] = new StringBuilder("所要保存的文件路径不存在或文件无法创建或其他问题");
        //----------------------------------------------------------------------
        // 应用管理方法
        //----------------------------------------------------------------------
        i = 0;
        E_D_DApplication[i++] = new StringBuilder("application类的setAttribute方法第一个参数不能为null");
        //----------------------------------------------------------------------
        // 会话管理
        //----------------------------------------------------------------------
        i = 0;
        E_D_DSession[i++] = new StringBuilder("session类的setAttribute方法第一个参数不能为null");
        //----------------------------------------------------------------------
        // session表的警告
        //----------------------------------------------------------------------
        i = 0;
        // The trailing "= " leaves room for the allowed session count.
        I_D_DSessionTable[i++] = new StringBuilder("警告：当前所处理的session已超出了系统能够处理的范围，所有保存的session强制清除。系统允许处理的session数 = ");
        //----------------------------------------------------------------------
        // Cookie管理
        //----------------------------------------------------------------------
        i = 0;
        // Leading space, so this text is meant to follow a parameter value.
        E_D_DCookie[i++] = new StringBuilder(" 参数值为系统保留值或者含有非法字符，不能使用");
        //----------------------------------------------------------------------
        // URL解码及WebSystem类
        //----------------------------------------------------------------------
        i = 0;
        // The quotation marks around GBK are Chinese full-width characters inside the text, not
        // Java string delimiters.
        E_W_MyURLDecoder[i++] = new StringBuilder("请检查webconfig.xml中systemSet的urlEnc设置，请设置正确的编码如“GBK”");
        // Reset again because the decoder group moved i to 1; the WebSystem configuration errors
        // then fill slots 0 to 19.
        i = 0;
        E_S_WebSystem[i++] = new StringBuilder("systemSet的bufferSize的值只能是大于0的正整数");
        E_S_WebSystem[i++] = new StringBuilder("systemSet的threadPriority不能设置为小数");
        // Unlike its neighbours, this range message names no setting.
        E_S_WebSystem[i++] = new StringBuilder("其值只能是大于等于1且小于等于1000的正整数");
        E_S_WebSystem[i++] = new StringBuilder("connectors的connectionTimeout的值只能是大于或等于0的正整数");
        E_S_WebSystem[i++] = new StringBuilder("systemSet的clearTimeoutSession的值只能是大于0的正整数");
        E_S_WebSystem[i++] = new StringBuilder("maxPostLen的值只能是大于0的正整数");
        E_S_WebSystem[i++] = new StringBuilder("timeOut的值只能是大于0的正整数");
        E_S_WebSystem[i++] = new StringBuilder("connectors的HTTP的port属性值只能是1到65535之间的正整数");
        E_S_WebSystem[i++] = new StringBuilder("systemSet的clearDhtmlInstance的属性clearTime的值只能是1到365之间的正整数");
        // 2147483647 is Integer.MAX_VALUE, the largest int, so this states the full positive int
        // range.
        E_S_WebSystem[i++] = new StringBuilder("connectors的maxPersistentConnectionsNumber的值只能是大于等于1且小于等于2147483647的正整数");
        E_S_WebSystem[i++] = new StringBuilder("connectors的HTTPS的port属性值只能是1到65535之间的正整数");
        E_S_WebSystem[i++] = new StringBuilder("connectors的HTTPS的keystoreFile属性值中所指定的证书文件不存在");
        E_S_WebSystem[i++] = new StringBuilder("指定的类不存在");
        E_S_WebSystem[i++] = new StringBuilder("指定的参数无法与指定类的构造函数相匹配");
        E_S_WebSystem[i++] = new StringBuilder("指定的类并没有继承com.fenbenia.webserver.CheckServerPSW");
        E_S_WebSystem[i++] = new StringBuilder("allowedMaxNumber的值只能是整数");
        // 2097151 equals 2^21 - 1, the upper bound given for both log sizes.
        E_S_WebSystem[i++] = new StringBuilder("systemSet的savelogs的bufSize和logFileMaxSize属性值只能是1到2097151之间的正整数");
        E_S_WebSystem[i++] = new StringBuilder("maxConnectionNumber的值必须大于或等于coreConnectionNumber的值");
        E_S_WebSystem[i++] = new StringBuilder("connectors的maxConnectionNumber的timeOut属性值只能是1到2147483647之间的正整数");
        E_S_WebSystem[i++] = new StringBuilder("指定的类并没有继承com.fenbenia.webserver.RequestRedirect");

        //----------------------------------------------------------------------
        // 系统管理程序进行动态编译的功能
        //----------------------------------------------------------------------
        i = 0;
        // Rebuild-tool prompts and results in slots 0 to 13; slots 4, 6 and 10 end with \r\n, so
        // any error detail added after them starts on a new line.
        A_T_Rebuild[i++] = new StringBuilder("请输入需要编译的主机或虚拟主机号：");
        A_T_Rebuild[i++] = new StringBuilder("输入流出错 或者 您输入的主机或虚拟主机号不是数字！");
        A_T_Rebuild[i++] = new StringBuilder("所指定的主机或虚拟主机不存在。");
        A_T_Rebuild[i++] = new StringBuilder("先前已编译的文件无法全部删除，请手动删除此目录及其下的所有文件。");
        A_T_Rebuild[i++] = new StringBuilder("编译过程中出错：\r\n");
        A_T_Rebuild[i++] = new StringBuilder("编译成功！");
        A_T_Rebuild[i++] = new StringBuilder("隐藏动态文件源代码过程中出错：\r\n");
        A_T_Rebuild[i++] = new StringBuilder("是否需要隐藏源代码（按y需要隐藏，其它键无需隐藏）？");
        // The y-to-continue rule is stated only in the prompt text.
        A_T_Rebuild[i++] = new StringBuilder("警告：隐藏源代码操作会使源代码消失，请确认已经备份了源代码。是否继续(按y继续，其它键退出)？");
        A_T_Rebuild[i++] = new StringBuilder("隐藏代码功能：");
        A_T_Rebuild[i++] = new StringBuilder("隐藏动态文件编译后的java文件源代码过程中出错：\r\n");
        A_T_Rebuild[i++] = new StringBuilder("隐藏动态文件源代码");
        A_T_Rebuild[i++] = new StringBuilder("隐藏动态文件编译后的java文件源代码");
        A_T_Rebuild[i++] = new StringBuilder("动态文件最后修改时间无法变更");
        //----------------------------------------------------------------------
        // LogUnit类
        //----------------------------------------------------------------------
        i = 0;
        // The only LogUnit message, in slot 0; the trailing colon leaves room for a file name.
        E_L_LogUnit[i++] = new StringBuilder("日志无法写入文件：");
    }

}
