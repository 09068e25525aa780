/*
 * Removes expired sessions from every virtual host's session table and logs the counts, either
 * from the run loop after each configured sleep or when clearSession is called directly. The
 * counters are static fields shared by all callers and reset at the start of each call.
 */
package com.fenbenia.webserver;

import com.fenbenia.dqm.DSession;
import com.fenbenia.systemfile.WebSystem;

import java.util.Iterator;
import java.util.Map;

public class ClearTimeoutSession
  implements Runnable
{
  private static long now;
  private static int allNo;
  private static int clearNo;

  public void run()
  {
    while (true)
      try
      {
        Thread.sleep(WebSystem.getClearTimeoutSession());
        clearSession();
      }
      catch (Exception e)
      {
        // The error is logged and the loop continues, so one failed pass does not stop later
        // sweeps.
        System.out.println("(Code:E014x0001)" + e);
        e.printStackTrace();
      }
  }

  public static void clearSession()
  {
    now = System.currentTimeMillis();
    allNo = 0;
    clearNo = 0;

    for (int i = 0; i <= WebSystem.getVHostNumber(); ++i)
    {
      Map<String, DSession> map = WebSystem.getSessionTable(i).sessionTable;

      Iterator<DSession> it = map.values().iterator();
      while (it.hasNext())
      {
        DSession session = it.next();

        // A session expires when last access plus its timeout is before now: last access 1000,
        // timeout 500 and now 1600 give 1500 < 1600, so it is removed.
        if (session.lastAccessedTime + session.thisTimeOut < now)
        {
          session.delSessionAllItem();

          // Removing through the iterator keeps the ongoing iteration valid.
          it.remove();

          clearNo += 1;
        }

        // Counts every session examined, including the ones just removed.
        allNo += 1;
      }
    }

    System.out.println("clear " + clearNo + " timeout session(s) from " + allNo + " session(s).");
  }
}
