/*
 * Maps an HTTP method and path to a RequestType; for GET and POST, HttpFileType decides based on
 * the file and the host number.
 */
package com.fenbenia.webserver;

import com.fenbenia.denum.RequestType;

import java.io.File;
import java.util.regex.Pattern;

public class Request {
    public static RequestType getMyState(final String http_cmd, File f_http_file, final String http_file, final int requestHostNumber) { // [POST][GET][HEAD][OPTIONS][TRACE]
        // This check runs before the method check, so "/WEB-INF/x" or "//web-inf/x" yields
        // webinf_type for any method.
        if (webinf_pattern.matcher(http_file).find() == true) { // Anti Web-inf
            return RequestType.webinf_type;
        } else if (http_cmd.equals("GET")) {
            return HttpFileType.cmd_get(f_http_file, requestHostNumber);
        } else if (http_cmd.equals("POST")) {
            return HttpFileType.cmd_post(f_http_file, requestHostNumber);
        } else if (http_cmd.equals("HEAD")) {
            return RequestType.head_type;
        } else if (http_cmd.equals("OPTIONS")) {
            return RequestType.options_type;
        } else if (http_cmd.equals("TRACE")) {
            return RequestType.trace_type;
        } else {
            return RequestType.err_type;
        }
    }

    private static final Pattern webinf_pattern = Pattern.compile("^/+web-inf/", Pattern.CASE_INSENSITIVE);
}
