/*
 * A daemon worker thread that answers a handed-off connection through HttpHead_5.HttpHead503, or
 * through HttpHead_4.HttpHead414 when the request header grows too long, and then closes the
 * socket. Each pass, the thread adds itself to StartServer.idleErrWorkers and blocks on a
 * single-slot FIFO. A dispatcher hands it a socket through processRequest, and run passes that
 * socket to workRun. If the loop exits through an exception, the thread leaves the idle pool and
 * starts a replacement with the same name.
 */
package com.fenbenia.webserver;

import com.fenbenia.StartServer;
import com.fenbenia.fc.ByteReader;
import com.fenbenia.fc.SingleObjectFIFO;
import com.fenbenia.log.LogUnit;
import com.fenbenia.systemfile.WebSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * <P>
 * 因超出設定服務程式數,而不能服務時的執行緒.<br/>
 * </P>
 */
public class ServerUnavailable extends Thread
{

    /**
     * One-slot mailbox between the dispatcher calling processRequest and this thread's run loop.
     */
    private SingleObjectFIFO<Socket> handoffBox;

    private Socket inSocket;

    public ServerUnavailable(final String sThreadName)
    {

        super(sThreadName);

        this.handoffBox = new SingleObjectFIFO<>();

        this.setPriority(WebSystem.getThreadPriority());
        this.setDaemon(true);
        // The thread starts inside the constructor, so `new ServerUnavailable(name)` alone puts a
        // live worker into the pool.
        this.start();

    }

    @Override
    public void run()
    {

        try
        {

            for (;;)
            {

                // The worker re-registers as idle before each wait, so it can be chosen again only
                // after finishing the previous socket.
                StartServer.idleErrWorkers.put(this);

                // Blocks until processRequest puts a socket into the box.
                inSocket = handoffBox.take(0);

                workRun();

            }

        } catch (Exception e)
        {
            // 結束此執行緒，由 finally 補上新的執行緒
        } finally
        {

            StartServer.idleErrWorkers.remove(this);

            // The replacement keeps the number of workers steady after this one dies.
            new ServerUnavailable(this.getName());

        }

    }

    public void processRequest(final Socket s) throws InterruptedException
    {

        handoffBox.put(s);

    }

    public void workRun()
    {

        try
        {

            out = new BufferedOutputStream(inSocket.getOutputStream(), WebSystem.getBufferSize());

            read_all_http = new ByteReader(new BufferedInputStream(inSocket.getInputStream()), 1024);

            int headerLength = 0; // 用來累計 http header 長度。
            String line;
            boolean needOutBody = true;

            // The list is reused per connection, so the previous request's lines must be cleared.
            all_http_head.clear();

            while (true)
            {
                line = read_all_http.readLine(WebSystem.getUrlEnc());

                if (line == null)
                {
                    break;
                }
                if (line.equals(""))
                {
                    // A blank line after at least one header ends the header, so the reply is sent
                    // here.
                    if (all_http_head.size() != 0)
                    {
                        logUnit.logStartInfo(Thread.currentThread().getName(), inSocket.getInetAddress().toString(), all_http_head.get(0));
                        // A HEAD request gets the response without a body.
                        if (all_http_head.get(0).startsWith("HEAD"))
                        {
                            needOutBody = false;
                        }
                        HttpHead_5.HttpHead503(out, responseBuffer, needOutBody, logUnit);
                        break;
                    } else
                    {
                        // Blank lines before any header are skipped but still count 2 characters
                        // each toward the limit.
                        headerLength += 2; // 加上 \r\n 長度
                    }
                } else
                {
                    headerLength += line.length(); // 先不加上 \r\n 長度
                    all_http_head.add(line);
                }
                // The running total excludes line terminators. For example, a single
                // 13000-character request line exceeds 12288 as soon as it is added and triggers
                // HttpHead414.
                if (headerLength > 12288)
                {
                    logUnit.logStartInfo(Thread.currentThread().getName(), inSocket.getInetAddress().toString(), all_http_head.get(0));
                    HttpHead_4.HttpHead414(out, responseBuffer, logUnit);
                    break;
                }

            }

        } catch (Exception e)
        {
            System.out.println("(Code:E011x0001)" + e);
            e.printStackTrace();
        } finally
        {
            try
            {
                // Both closes sit in one try, so an IOException from the socket close skips
                // out.close().
                inSocket.close();

                out.close();
            } catch (IOException e)
            {
                System.out.println("(Code:E011x0002)" + e);
                e.printStackTrace();
            }

        }

    }

    /**
     * These per-connection buffers belong to this single thread and are overwritten on each
     * request.
     */
    private ArrayList<String> all_http_head = new ArrayList<>();

    private BufferedOutputStream out;

    private byte[] responseBuffer = new byte[WebSystem.getBufferSize()];

    private ByteReader read_all_http;

    private LogUnit logUnit = new LogUnit();

}
