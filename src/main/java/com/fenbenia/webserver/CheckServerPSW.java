/*
 * Contract for checking a password from four strings, with a display title.
 */
package com.fenbenia.webserver;

public abstract interface CheckServerPSW
{
  public abstract String getPswTitle();

  public abstract boolean checkPSW(String first, String second, String third, String fourth);
}
