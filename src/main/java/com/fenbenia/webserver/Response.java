/*
 * Writes response bodies. Two methods copy a file, whole or one byte span, through a buffer the
 * caller supplies, flushing after every write. cmd_get_dhtml runs a DqmItface page against MyOut
 * and orders the header, the page run and the body according to whether MyOut buffers and whether
 * it supports chunked output.
 */
package com.fenbenia.webserver;

import com.fenbenia.dqm.DApplication;
import com.fenbenia.dqm.DCommand;
import com.fenbenia.dqm.DResponse;
import com.fenbenia.dqm.DSession;
import com.fenbenia.dqm.DqmItface;
import com.fenbenia.dqm.MyOut;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Response implements MyState{
        /**
         * Use for resume
         */
        public static void cmd_get_bin(final BufferedOutputStream out, File f_http_file, byte[] tempBuf, long resume_begin, final long contentLen) throws IOException {
            long count = 0;
            int readlen;
            RandomAccessFile randomIn = null;
            try {
                randomIn = new RandomAccessFile(f_http_file, "r");
                randomIn.seek(resume_begin);
                while ((readlen = randomIn.read(tempBuf)) != -1) {
                    if (count + readlen >= contentLen) {
                        out.write(tempBuf, 0, (int) (contentLen - count));
                        out.flush();
                        break;
                    } else {
                        out.write(tempBuf, 0, readlen);
                        out.flush();
                        count += readlen;
                    }
                }
            } finally {
                // Close errors are swallowed, so a failed close neither replaces an earlier
                // exception nor fails a finished copy.
                try {
                    if (randomIn != null) {
                        randomIn.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        public static void cmd_get_bin(final BufferedOutputStream out, File f_http_file, byte[] tempBuf) throws IOException {
            int readlen;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f_http_file);
                while ((readlen = fis.read(tempBuf)) != -1) {
                    out.write(tempBuf, 0, readlen);
                    out.flush();
                }
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        /**
         * Returns true only on the unbuffered paths where chunked output is not supported; every
         * other path returns false.
         */
        public static boolean cmd_get_dhtml(DqmItface dqmtemp, DResponse dResponse, DSession dSession, DApplication dApplication, DCommand dCommand) throws Throwable {
            final MyOut myOut = dResponse.getMyOut();
            final boolean showConn = (dResponse.getIsHttp1d1_ol() == false && dResponse.getNeedConn() == true);
            final boolean needOutBody = dResponse.getNeedOutBody();

            if (myOut.getIsBuf() == true) {
                // In buffered mode the page runs before any header goes out, even when no body
                // will be sent. This lets it supply its own header (isReHead), and the default 200
                // is written only when it has not.
                dqmtemp.runit(myOut, dResponse.getDRequest(), dResponse, dSession, dApplication, dCommand);

                myOut.enableBufferedCompress();
                if (myOut.isReHead == false) {
                    HttpHead.HttpHead200(myOut, showConn, dResponse.getLogUnit());
                }
                
                myOut.outHttpHead();
                /** out inner buf to client */
                if (needOutBody == true) {
                    myOut.allFlushBuffered();
                }
                
                return false;
            } else {
                // In unbuffered mode the 200 header is written before the page runs, with its
                // connection flag fixed at false, and the page runs only when a body is needed.
                HttpHead.HttpHead200(myOut, false, dResponse.getLogUnit());

                myOut.outHttpHead();
                /** output inner data */
                if (needOutBody == true) {
                    dqmtemp.runit(myOut, dResponse.getDRequest(), dResponse, dSession, dApplication, dCommand);

                    if (myOut.supportChunked() == true) {
                        /** out to client */
                        myOut.allFlushChunked();
                        return false;
                    } else {
                        myOut.allFlushNoChunked();
                        return true;
                    }
                } else {
                    if (myOut.supportChunked() == true) {
                        // With no body but with chunked support, a bare CRLF is written and
                        // flushed after the header.
                        myOut.getBufferedOutputStream().write(rt.getBytes());
                        myOut.getBufferedOutputStream().flush();

                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
    }
