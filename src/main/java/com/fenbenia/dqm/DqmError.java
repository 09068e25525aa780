/*
 * Writes an exception as an HTTP 500 error page through a MyOut, HTML-escaping its message and
 * stack trace, then finishes the response the way the MyOut's buffered, chunked or plain mode
 * requires.
 */
package com.fenbenia.dqm;

import com.fenbenia.log.LogUnit;
import com.fenbenia.systemfile.WebSystem;
import com.fenbenia.webserver.HttpHead_5;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class DqmError {
    /**
     *
     * @param needOutBody 是否需要输出 http body
     */
    public static void error(boolean needOutBody,MyOut o, Exception e, LogUnit logUnit) {
        e.printStackTrace();
        try {

            // Only buffered output can be discarded, so partial page content is dropped; in
            // streaming modes anything already written stays and the error page follows it.
            if(o.getIsBuf()) {
                o.clear();//清空body
            }

            o.println("HTTP 500 - Internal Server Error<br>");
            o.print("-------------------------------------------------------------------");
            o.print("-----------------------------Error info begin");
            o.println("<p align=\"center\"><font color=\"#FF0000\">");
            o.println(escapeHtml(e.toString()));
            o.println("</font></p><pre>");
            StringWriter trace=new StringWriter();
            e.printStackTrace(new PrintWriter(trace,true));
            o.print(escapeHtml(trace.toString()));
            o.println("</pre>");
            o.print("-------------------------------------------------------------------");
            o.print("-----------------------------Error info end");

            if(o.getIsBuf()){
                // The head is written after the page so getBufSize reports the error page length;
                // when needOutBody is false only the head goes out and the buffered page is not
                // sent.
                HttpHead_5.HttpHead500(o.getBufferedOutputStream(),o.getBufSize(),logUnit);
                if(needOutBody){
                    o.allFlushBuffered();
                }
            }else if(o.supportChunked()){
                o.allFlushChunked();
            }else{
                o.allFlushNoChunked();
            }
        } catch(IOException e1) {
            // If writing the error page fails, the original exception is still logged with a code.
            e1.printStackTrace();
            System.out.println("(Code:W007x0001) "+e);
        }
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b; null
     * yields the text null.
     */
    private static String escapeHtml(String text) {
        if(text==null){
            return "null";
        }
        StringBuilder sb=new StringBuilder(text.length()+16);
        for(int i=0;i<text.length();i++){
            char c=text.charAt(i);
            switch(c){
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
}
