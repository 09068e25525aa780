package com.fenbenia.dqm;

/**
 * 服务器类
 */
public class DServer {
    
    /**
     * 转义HTML特殊字符，防止跨站攻击
     * @param content 待转义内容
     * @return 转义后的代码
     */
    public static String HTMLEncode(final String content){
        if (content==null) {return null;}
        // & is replaced first so that the & of the entities inserted afterwards is not escaped
        // again.
        return content.replaceAll("&", "&#38;").replaceAll("\"", "&#34;").replaceAll("<", "&#60;").replaceAll(">", "&#62;").replaceAll(" ", "&#32;");
    }
    

    /**
     * 将字符串转换为UNICODE码，其中ASCII字符除外
     * @param str 原字符串
     * @return 转换后的字符串
     */
    public static String n2a(String str) {
        StringBuilder rt = new StringBuilder();
        char[] buf = str.toCharArray();

        for (int i = 0; i < buf.length; i++) {
            // Each char above 0x7F becomes two backslashes, u and four lowercase hex digits. For
            // 0xE9, hex "e9" is reversed and padded to "9e00", then read back in reverse as
            // "00e9".
            if (buf[i] > 0x7F) {
                rt.append('\\').append('\\');
                rt.append('u');
                str = Integer.toHexString(buf[i]);
                StringBuffer hex4 = new StringBuffer(str);
                hex4.reverse();
                for (int j = 0, length = 4 - hex4.length(); j < length; j++) {
                    hex4.append('0');
                }
                for (int j = 0; j < 4; j++) {
                    rt.append(hex4.charAt(3 - j));
                }
            } else {
                rt.append(buf[i]);
            }
        }

        return rt.toString();
    }

    /**
     * 从Unicode编码转换为字符
     * @param str 包含Unicode编码的字符
     * @return 转换后的字符串
     */
    public static String a2n(String str) {
        StringBuilder rt = new StringBuilder();
        char[] buf = str.toCharArray();

        for (int i = 0; i < buf.length;) {
            char c = buf[i++];
            if ((c == '\\') && (i < buf.length) && (buf[i] == 'u') && ((buf.length - i) > 4)) {
                try {
                    c = (char) Integer.parseInt(new String(buf, ++i, 4), 16);
                    rt.append(c);
                    i += 4;
                } catch (NumberFormatException ex) {
                    rt.append('\\').append('u');
                }
            } else {
                rt.append(c);
            }
        }

        return rt.toString();
    }
}
