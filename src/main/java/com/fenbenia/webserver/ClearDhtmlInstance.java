/*
 * Background loop that, after each configured sleep, empties every virtual host's dhtml instance
 * table and prints how many entries it dropped. Exceptions are ignored so the loop keeps running.
 */
package com.fenbenia.webserver;

import com.fenbenia.systemfile.WebSystem;

public class ClearDhtmlInstance
  implements Runnable
{
  private static int allNo;

  public void run()
  {
    while (true)
      try
      {
        Thread.sleep(WebSystem.getClearDhtmlInstance());

        allNo = 0;

        // Hosts run from 0 through getVHostNumber() inclusive.
        for (int i = 0; i <= WebSystem.getVHostNumber(); ++i)
        {
          // The size is read before clearing, only for the log count.
          allNo += WebSystem.getDqmTable(i).size();

          WebSystem.getDqmTable(i).clear();
        }
        System.out.println("clear " + allNo + " dhtml file instance");
      }
      catch (Exception e)
      {
        // ignored, the next round tries again
      }
  }
}
