/*
 * Answers a static-file request. It checks the conditional headers against the file's modification
 * time and a weak ETag built from size and time, turns Range (subject to If-Range) into inclusive
 * byte spans and picks a content type. It then writes a 200, a single-range 206 or a multipart 206
 * through the HttpHead_* helpers and Response.cmd_get_bin. The first failing check ends the call
 * after writing its 304, 412 or 416 header. rangeType, tempInt and tempLine are instance fields
 * that every call overwrites, so calls on one instance share them.
 */
package com.fenbenia.webserver;

import com.fenbenia.denum.SupportCompress;
import com.fenbenia.fc.ProcessDate;
import com.fenbenia.log.LogUnit;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class OutBinFile implements MyState {
    /**
     * Keeps the request's header table, which is read by lowercase name, plus the date parser and
     * the log passed on to the header writers.
     */
    public OutBinFile(HashMap<String, String> all_http_head_table, ProcessDate pDate, LogUnit logUnit) {
        this.all_http_head_table = all_http_head_table;
        this.pDate = pDate;
        this.logUnit = logUnit;
    }

    public LogUnit getLogUnit() {
        return logUnit;
    }

    public void outBinFile(final BufferedOutputStream out, File f_http_file, final String icontent_type, final boolean isHttp1d1_ol, final boolean needConn, boolean needOutBody, byte[] tempBuf, byte[] saveAsName, SupportCompress supportCompress) throws IOException {
        tempLine = all_http_head_table.get("if-modified-since");
        // Sends 304 when the file's lastModified is at or before the parsed header date.
        if (tempLine != null) {
            if (f_http_file.lastModified() <= pDate.StrGmtToDate(tempLine)) {
                HttpHead_3.HttpHead304(out, isHttp1d1_ol, needConn, logUnit);
                return;
            }
        }

        tempLine = all_http_head_table.get("if-unmodified-since");
        // Sends 412 when the file changed after the given date.
        if (tempLine != null) {
            if (f_http_file.lastModified() > pDate.StrGmtToDate(tempLine)) {
                HttpHead_4.HttpHead412(out, tempBuf, isHttp1d1_ol, needConn, needOutBody, logUnit);
                return;
            }
        }

        // Size 1024 and lastModified 5000 give W/"1024-5000", so a change in either one makes any
        // stored tag stale.
        final String eTag = new StringBuilder("W/\"").append(f_http_file.length()).append("-").append(f_http_file.lastModified()).append("\"").toString(); // Content Last Modified Etag

        tempLine = all_http_head_table.get("if-match");
        if (tempLine != null) {
            boolean eTagMatch = false;
            // Tokens are split on ',' and ';', trimmed and compared as exact strings, including
            // the W/ prefix and the quotes.
            StringTokenizer eTagTok = new StringTokenizer(tempLine, ";,");
            while (eTagTok.hasMoreTokens() == true) {
                if (eTagTok.nextToken().trim().equals(eTag) == true) {
                    eTagMatch = true;
                    break;
                }
            }
            // No listed tag matched, so the response is 412.
            if (eTagMatch == false) {
                HttpHead_4.HttpHead412(out, tempBuf, isHttp1d1_ol, needConn, needOutBody, logUnit);
                return;
            }
        }

        tempLine = all_http_head_table.get("if-none-match");
        if (tempLine != null) {
            boolean eTagMatch = false;
            StringTokenizer eTagTok = new StringTokenizer(tempLine, ";,");
            while (eTagTok.hasMoreTokens() == true) {
                if (eTagTok.nextToken().trim().equals(eTag) == true) {
                    eTagMatch = true;
                    break;
                }
            }
            // A matching tag means the client's copy is current, so the response is 304.
            if (eTagMatch == true) {
                HttpHead_3.HttpHead304(out, isHttp1d1_ol, needConn, logUnit);
                return;
            }
        }

        String requestRange = all_http_head_table.get("range"), if_range = all_http_head_table.get("if-range");
        // If-Range is compared only with the ETag. Any other value drops Range, so the full file
        // is sent with 200.
        if (if_range != null) {
            if (if_range.equals(eTag) == false) {
                requestRange = null;
            }
        }

        long[] resume_begin = null;
        long[] resume_end = null;
        StringBuilder tempBuilder = new StringBuilder();
        if (requestRange != null) {
            // "bytes=0-99, 200-299" tokenizes to "bytes", "0-99," and "200-299". The pieces after
            // the unit are joined into "0-99,200-299" and then split on commas.
            StringTokenizer tempTok = new StringTokenizer(requestRange, "= ");
            // Fewer than two tokens means there is no unit or no range, so the response is 416.
            if (tempTok.countTokens() < 2) {
                HttpHead_4.HttpHead416(out, tempBuf, isHttp1d1_ol, needConn, needOutBody, f_http_file.length(), logUnit);
                return;
            }

            // Only the bytes unit is accepted, in any letter case, and it is reused in
            // Content-Range.
            rangeType = tempTok.nextToken().toLowerCase();
            if (rangeType.equals("bytes") == false) {
                HttpHead_4.HttpHead416(out, tempBuf, isHttp1d1_ol, needConn, needOutBody, f_http_file.length(), logUnit);
                return;
            }

            while (tempTok.hasMoreTokens() == true) {
                tempBuilder.append(tempTok.nextToken());
            }
            String[] ranges = tempBuilder.toString().split(",");

            resume_begin = new long[ranges.length];
            resume_end = new long[ranges.length];

            for (tempInt = 0; tempInt < ranges.length; ++tempInt) {
                // The limit of 2 splits "1-2-3" into "1" and "2-3"; "2-3" fails to parse, which
                // gives 416.
                String[] temp = ranges[tempInt].split("-", 2);
                if (temp.length != 2) {
                    HttpHead_4.HttpHead416(out, tempBuf, isHttp1d1_ol, needConn, needOutBody, f_http_file.length(), logUnit);
                    return;
                }

                try {
                    // With a start, "500-" ends at the last byte, and an end past the file is
                    // clamped, so "0-5000" on a 1000-byte file becomes 0-999.
                    if (temp[0].equals("") == false) {
                        resume_begin[tempInt] = Long.parseLong(temp[0]);

                        if (temp[1].equals("") == false) {
                            resume_end[tempInt] = Math.min(f_http_file.length() - 1, Long.parseLong(temp[1]));
                        } else {
                            resume_end[tempInt] = f_http_file.length() - 1;
                        }
                    } else {
                        // In suffix form, "-200" on 1000 bytes gives 800-999 and "-2000" gives
                        // 0-999. A bare "-" is rejected.
                        if (temp[1].equals("")) {
                            HttpHead_4.HttpHead416(out, tempBuf, isHttp1d1_ol, needConn, needOutBody, f_http_file.length(), logUnit);
                            return;
                        }

                        resume_end[tempInt] = Long.parseLong(temp[1]);
                        resume_begin[tempInt] = Math.max(0L, f_http_file.length() - resume_end[tempInt]);
                        resume_end[tempInt] = f_http_file.length() - 1;
                    }
                } catch (Exception e) {
                    // Non-numeric values throw here and become 416.
                    HttpHead_4.HttpHead416(out, tempBuf, isHttp1d1_ol, needConn, needOutBody, f_http_file.length(), logUnit);
                    return;
                }

                // Rejects a span whose start lies past its end and any negative bound. For
                // example, "2000-" on 1000 bytes gives 2000-999, which is rejected.
                if (resume_end[tempInt] < resume_begin[tempInt] || resume_end[tempInt] < 0 || resume_begin[tempInt] < 0) {
                    HttpHead_4.HttpHead416(out, tempBuf, isHttp1d1_ol, needConn, needOutBody, f_http_file.length(), logUnit);
                    return;
                }
            }
        }

        String content_type = icontent_type;
        // Without an explicit type, the text after the last dot is looked up, so "a.tar.gz" uses
        // "gz". No dot, or an unknown extension, falls back to application/octet-stream.
        if (content_type == null) {
            content_type = f_http_file.getName();
            if ((tempInt = content_type.lastIndexOf(".")) < 0) {
                content_type = "application/octet-stream";
            } else {
                content_type = content_type.substring(content_type.lastIndexOf(".") + 1);
                if ((content_type = ContentType.getContentType(content_type)) == null) {
                    content_type = "application/octet-stream";
                }
            }
        }

        final String fileLastModifiedStrGMTDate = pDate.dateToStrGmt(f_http_file.lastModified());
        if (resume_begin == null) {
            // The header writer's connection flag is true only when isHttp1d1_ol is false and
            // needConn is true. Every response below uses the same expression.
            HttpHead_2.HttpHead200(out, f_http_file.length(), content_type, fileLastModifiedStrGMTDate, eTag, (isHttp1d1_ol == false && needConn == true), supportCompress, saveAsName, logUnit);
            // When needOutBody is false, only headers are sent.
            if (needOutBody == true) {
                Response.cmd_get_bin(out, f_http_file, tempBuf);
            }
        } else {
            if (resume_begin.length == 1) {
                // Bounds are inclusive: 0-99 is 100 bytes, and its Content-Range reads "bytes
                // 0-99/1000" for a 1000-byte file.
                final long contentLen = resume_end[0] + 1 - resume_begin[0];
                final String contentRange = new StringBuilder(rangeType).append(" ").append(resume_begin[0]).append("-").append(resume_end[0]).append("/").append(f_http_file.length()).toString();
                HttpHead_2.HttpHead206(out, contentLen, content_type, fileLastModifiedStrGMTDate, eTag, contentRange, (isHttp1d1_ol == false && needConn == true), supportCompress, null, saveAsName, logUnit);
                if (needOutBody == true) {
                    Response.cmd_get_bin(out, f_http_file, tempBuf, resume_begin[0], contentLen);
                }
            } else {
                /** ContentType Header */
                final String boundaryCT = new StringBuilder("Content-Type: ").append(content_type).append(rt).toString();

                // Content-Length for the multipart body is summed in advance and must equal
                // exactly what the write loop below emits. Each part adds its boundary line, its
                // Content-Type line, its Content-Range line with the blank line, its bytes and a
                // CRLF, and the closing boundary is added at the end. String length is counted as
                // the byte count.
                String[] boundaryRange = new String[resume_begin.length];
                long[] boundaryContentLen = new long[resume_begin.length];
                long contentLen = 0;
                for (tempInt = 0; tempInt < resume_begin.length; ++tempInt) {
                    /** boundary head */
                    contentLen += boundaryHead.length();

                    /** Content-Type Head */
                    contentLen += boundaryCT.length();

                    /** Content-Range Head */
                    boundaryRange[tempInt] = new StringBuilder("Content-Range: ").append(rangeType).append(" ").append(resume_begin[tempInt]).append("-").append(resume_end[tempInt]).append("/").append(f_http_file.length()).append(rt).append(rt).toString();
                    contentLen += boundaryRange[tempInt].length();

                    /** Range Body */
                    boundaryContentLen[tempInt] = resume_end[tempInt] + 1 - resume_begin[tempInt];
                    // The +2 is the CRLF written after each part's bytes.
                    contentLen += boundaryContentLen[tempInt] + 2;
                }
                /** boundary end */
                contentLen += boundaryEnd.length();

                // The boundary token is passed instead of a Content-Range.
                HttpHead_2.HttpHead206(out, contentLen, content_type, fileLastModifiedStrGMTDate, eTag, null, (isHttp1d1_ol == false && needConn == true), supportCompress, boundary, saveAsName, logUnit);
                if (needOutBody == true) {
                    for (tempInt = 0; tempInt < resume_begin.length; ++tempInt) {
                        out.write(boundaryHead.getBytes());
                        out.write(boundaryCT.getBytes());
                        out.write(boundaryRange[tempInt].getBytes());
                        Response.cmd_get_bin(out, f_http_file, tempBuf, resume_begin[tempInt], boundaryContentLen[tempInt]);
                        out.write(rt.getBytes());
                        out.flush();
                    }

                    out.write(boundaryEnd.getBytes());
                    out.flush();
                }
            }
        }
    }

    private String rangeType;
    private int tempInt;
    private String tempLine;
    private final LogUnit logUnit;
    private final HashMap<String, String> all_http_head_table;
    private final ProcessDate pDate;
    /**
     * boundaryHead and boundaryEnd contain this same token, so changing one means changing all
     * three.
     */
    private static final String boundary = "[lka9uw3et5vxybtp87ghq23dpu7djv84nhls9p]";
    private static final String boundaryHead = "--[lka9uw3et5vxybtp87ghq23dpu7djv84nhls9p]\r\n";
    private static final String boundaryEnd = "--[lka9uw3et5vxybtp87ghq23dpu7djv84nhls9p]--\r\n\r\n";
}
