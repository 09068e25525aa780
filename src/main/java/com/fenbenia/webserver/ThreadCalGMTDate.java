/*
 * Background thread that reformats the current time as a GMT string every 1.5 seconds into a
 * static field, so readers take a cached value. The constructor does not start the thread.
 */
package com.fenbenia.webserver;

import com.fenbenia.fc.ProcessDate;

/**
 * <P>
 * 固定時間計算 HTTP GMT 時間.<br/>
 * </P>
 */
public class ThreadCalGMTDate extends Thread
{
    public ThreadCalGMTDate()
    {

        super("calGMTDateThread");

    }

    @Override
    public void run()
    {

        for (;;)
        {

            try
            {

                // Exceptions here are swallowed, so the loop never ends.
                nowStrGMTDate = processDate.dateToStrGmt(System.currentTimeMillis());

                // 計算時間, 固定時間每1.5秒鐘計算一次.
                Thread.sleep(1500);

            } catch (Exception e)
            {
            }

        }

    }

    /**
     * Returns null until the first pass of run completes.
     */
    public static String getNowStrGMTDate()
    {
        return nowStrGMTDate;
    }

    /** 用來儲存固定時間計算時的 GMT 時間格式 0 UTC時間(Coordinated Universal Time) */
    private static volatile String nowStrGMTDate;

    /** 計算時間用 */
    private final ProcessDate processDate = new ProcessDate();

}
