/*
 * Renames files whose names end in one extension so that they end in another, either in one
 * directory or through all its subdirectories. main takes a mode word, a directory and two
 * extensions without dots, adds the dots, and passes them to reAllExtName, which walks the tree
 * and hands each plain file to reExtName. A mode other than "allsubfolder" or "folder" does
 * nothing.
 */
package com.fenbenia.tools;

import java.io.File;
import java.io.IOException;

public class ReName
{
  public static void main(String[] args)
  {
    if (args.length != 4)
    {
      System.out.println("ReName kind directory oldExtName newExtname");
      return;
    }
    if (args[0].equalsIgnoreCase("allsubfolder"))
      reAllExtName(new File(args[1]), "." + args[2], "." + args[3], true);
    if (args[0].equalsIgnoreCase("folder"))
      reAllExtName(new File(args[1]), "." + args[2], "." + args[3], false);
  }

  private static void reExtName(File needRenameFile, String oldExtName, String newExtName)
  {
    try
    {
      if (needRenameFile.isDirectory())
        return;
      String temp = needRenameFile.getCanonicalPath();
      // extension is matched case-insensitively, the rest of the path keeps its case
      if (temp.toLowerCase().endsWith(oldExtName.toLowerCase()))
      {
        // Only the matched suffix length is cut, so "/a/b.TXT" with ".txt" and ".md" becomes
        // "/a/b.md" while the rest of the path keeps its case.
        temp = temp.substring(0, temp.length() - oldExtName.length()) + newExtName;
        if (needRenameFile.renameTo(new File(temp)))
          System.out.println(needRenameFile + " rename ok.");
        else
          System.out.println(needRenameFile + " rename failed.");
      }
    }
    catch (IOException ex)
    {
      System.out.println(needRenameFile + " rename failed.");
    }
  }

  public static void reAllExtName(File needRenameFile, String oldExtName, String newExtName, boolean subFolder)
  {
    File[] listFiles = needRenameFile.listFiles();
    // listFiles gives null for a path that is not a readable directory, so a single file passed as
    // the directory is renamed directly.
    if (listFiles == null)
    {
      reExtName(needRenameFile, oldExtName, newExtName);
    }
    else
    {
      for (int i = 0; i < listFiles.length; i++)
      {
        if (listFiles[i].isDirectory())
        {
          // In folder mode, subdirectories are skipped rather than entered.
          if (subFolder)
            reAllExtName(listFiles[i], oldExtName, newExtName, subFolder);
        }
        else
          reExtName(listFiles[i], oldExtName, newExtName);
      }
    }
  }
}
