/*
 * Builds a comma-separated list of HTTP methods by removing the excluded names from a fixed list
 * of five and joining what remains.
 */
package com.fenbenia.webserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllowMethod
{
  public static String getAllowMethod(String... notAllowMethod)
  {
    StringBuilder result = new StringBuilder();
    ArrayList allMethodCopy = new ArrayList(allMethod);
    for (int i = 0; i < notAllowMethod.length; ++i)
      allMethodCopy.remove(notAllowMethod[i]);
    for (int i = 0; i < allMethodCopy.size(); ++i)
      result.append(allMethodCopy.get(i) + ", ");
    // Cuts the trailing ", ": getAllowMethod("TRACE") gives "OPTIONS, GET, HEAD, POST".
    return result.substring(0, result.length() - 2);
  }

  private static List<String> allMethod = new ArrayList<String>();

  static { allMethod.add("OPTIONS");
    allMethod.add("TRACE");
    allMethod.add("GET");
    allMethod.add("HEAD");
    allMethod.add("POST");
    // The shared list is made read-only once filled; each call edits its own copy.
    allMethod = Collections.unmodifiableList(allMethod); }
}
