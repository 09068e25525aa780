/*
 * Writes an HTML directory index for f_dir to myOut while the constructor runs. It first rebuilds
 * the directory's URL path by walking from the canonical directory up to rootPath. It then emits a
 * title and heading, a parent link unless the directory is the root, one padded row per entry
 * (date, size or [dir], link) and a footer whose text depends on whether myOut compresses.
 * htmlEncode escapes text placed in markup, and listUrlEncode escapes a few characters in link
 * paths before htmlEncode runs on them. reDirectory is a separate static helper that builds an
 * absolute URL ending in a slash.
 */
package com.fenbenia.webserver;

import com.fenbenia.dqm.MyOut;
import com.fenbenia.systemfile.WebSystem;

import java.io.File;
import java.util.Date;

public class ListFile {
    public ListFile(MyOut iout, final String dirName, File f_dir, final File rootPath) throws Exception {
        try {
            myOut = iout;
            File f_tempDir = f_dir.getCanonicalFile();
            // Prepends "/name" for each level until rootPath is reached: for root /srv/www and
            // directory /srv/www/a/b this gives "/a/b", and the append below makes it "/a/b/". The
            // walk expects f_dir to lie under rootPath, with both in the same canonical form.
            while(f_tempDir.equals(rootPath) == false) {
                httpPath.insert(0, '/').insert(1, f_tempDir.getName());
                f_tempDir = f_tempDir.getParentFile();
            }
            httpPath.append('/');

            myOut.println("<HTML><HEAD><TITLE>");
            // String.valueOf turns a null dirName into the text "null" before escaping.
            myOut.print(new StringBuilder(htmlEncode(String.valueOf(dirName))).append(" - ").append(htmlEncode(httpPath.toString())).append(rt).toString());
            myOut.println("</TITLE>");
            myOut.println(new StringBuilder("<META HTTP-EQUIV=\"Content-Type\" Content=\"text-html; charset=").append(WebSystem.getDataEnc()).append("\">").toString());
            myOut.println("</HEAD>");
            myOut.println("<BODY>");
            myOut.println("<H1>");
            myOut.print(new StringBuilder(htmlEncode(String.valueOf(dirName))).append(" - ").append(htmlEncode(httpPath.toString())).append(rt).toString());
            myOut.println("</H1>");
            myOut.println("<table border=\"0\" width=\"100%\">");
            myOut.println("<tr><td width=\"100%\" bgcolor=\"#FF9933\">");
            myOut.println(new StringBuilder("<p class=\"MsoNormal\"><u><b><font color=\"#ffffff\" size=\"1\">").append(MyState.server_type).append("</font></b></u></td>").toString());
            myOut.println("</tr></table>");
            myOut.println("<PRE>");
    
            // A length of 1 means httpPath is just "/", the root, which gets no parent link.
            if (httpPath.length() > 1) {
                fileName = f_dir.getName();
                // Drops the last name and its trailing slash: for "/a/b/" and name "b",
                // substring(0, 5 - 1 - 1) gives "/a/".
                fileName = httpPath.substring(0, httpPath.length() - fileName.length() - 1);
                fileName = listUrlEncode(fileName);
                myOut.println(new StringBuilder("<A HREF=\"").append(htmlEncode(fileName)).append("\">[").append(WebSystem.getLg().getI_W_ListFile(0)).append("]</A>").toString());
            }
    
            listFile = f_dir.listFiles();
            for (int i = 0; i < listFile.length; ++i) {
                fileName = listFile[i].getName();
                String hrefEndOfDir;
                if (listFile[i].isDirectory() == true) {
                    fileLength_dir = "[dir]";
                    hrefEndOfDir = "/";
                } else {
                    fileLength_dir = new StringBuilder().append(listFile[i].length()).toString();
                    hrefEndOfDir = "";
                }
                
                String lastDate = WebSystem.getDFmt().format(new Date(listFile[i].lastModified()));
    
                // Right-aligns the date in a 60-column field counted in bytes of the platform
                // charset, so a 19-byte date gets 41 leading spaces and a wider date gets none.
                for (int k = 0; k < spNoDate - lastDate.getBytes().length; ++k) {
                    myOut.print(sp);
                }
                myOut.print(lastDate);
                // Same padding for the size column, 20 wide: "1234" gets 16 spaces and "[dir]"
                // gets 15.
                for (int k = 0; k < spNoSize - fileLength_dir.getBytes().length; ++k) {
                    myOut.print(sp);
                }
                myOut.print(new StringBuilder(fileLength_dir).append("    ").toString());
    
                // The href is the escaped directory path plus the escaped entry name, with a
                // trailing slash for directories. HTML escaping runs last, so the value stays
                // inside its quotes.
                myOut.print(new StringBuilder("<A href=\"").append(htmlEncode(listUrlEncode(httpPath.toString()))).append(htmlEncode(listUrlEncode(fileName))).append(hrefEndOfDir).append("\">").toString());
                myOut.println(new StringBuilder(htmlEncode(fileName)).append("</A>").toString());
            }

            myOut.println("</PRE>");
            myOut.println("<TABLE width=\"100%\" border=0><TBODY><TR><TD width=\"100%\" bgColor=#ff9933>");
            myOut.println("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"border-collapse: collapse\" bordercolor=\"#111111\" width=\"100%\">");
            myOut.print("<tr><td width=\"50%\"><P class=MsoNormal><B><FONT color=#FFFF00 size=1>");
            // Footer message 1 or 2 is chosen by myOut's compression flag.
            if (myOut.getIsEnableCompress() == true) {
                myOut.print(WebSystem.getLg().getI_W_ListFile(1));
            } else {
                myOut.print(WebSystem.getLg().getI_W_ListFile(2));
            }
            myOut.println("</FONT></B></U></P></td>");
            myOut.print("<td width=\"50%\"><P class=MsoNormal align=right><U><B><FONT color=#ffffff size=1>");
            myOut.print(WebSystem.getLg().getI_W_ListFile(3));
            myOut.println("</FONT></B></U></P></td></tr></table>");
            myOut.print("</TD></TR></TBODY></TABLE></BODY></HTML>");
        } catch (Exception e) {
            // Failures are logged and passed on, so the caller closes the connection instead of
            // ending the partly written listing as if it were whole.
            e.printStackTrace();
            System.out.println(new StringBuilder("(Code:E003x0001) ").append(e).toString());
            throw e;
        }
    }

    /**
     * Replaces % first so that the escapes added next are not escaped again: "50% off+" becomes
     * "50%25%20off%2B".
     */
    private String listUrlEncode(String fileName) {
        fileName = fileName.replace("%", "%25");
        fileName = fileName.replace(" ", "%20");
        fileName = fileName.replace("+", "%2B");
        return fileName;
    }

    /**
     * Escapes the five characters that are special in HTML text and quoted attributes; all other
     * characters are copied unchanged.
     */
    private static String htmlEncode(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String reDirectory(String http_file, final String oriHost, final boolean isSSL) {
        if (isSSL == true) {
            if (WebSystem.getSSLData().getSSLPort() == 443) {
                http_file = new StringBuilder("https://").append(oriHost).append(http_file).append("/").toString();
            } else {
                http_file = new StringBuilder("https://").append(oriHost).append(":").append(WebSystem.getSSLData().getSSLPort()).append(http_file).append("/").toString();
            }
        } else {
            if (WebSystem.getPort() == 80) {
                http_file = new StringBuilder("http://").append(oriHost).append(http_file).append("/").toString();
            } else {
                http_file = new StringBuilder("http://").append(oriHost).append(":").append(WebSystem.getPort()).append(http_file).append("/").toString();
            }
        }
        return http_file;
    }

    private MyOut myOut;
    /**
     * Filled by the constructor's walk; once built it starts and ends with "/".
     */
    private StringBuilder httpPath = new StringBuilder();
    private static final String sp = " ";
    private static final String rt = "\r\n";
    private static final int spNoSize = 20, spNoDate = 60;
    private File[] listFile;
    private String fileName;
    private String fileLength_dir;
}
