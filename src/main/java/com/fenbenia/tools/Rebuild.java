/*
 * Regenerates Java sources for every dhtml page of one virtual host, optionally blanking the
 * sources afterwards. main loads the configuration and asks on standard input for a host number
 * and whether to hide code; the constructor then does all the work. It clears the host's work path
 * and walks the web root, skipping WEB-INF, and passes each file with the host's dhtml extension
 * through CompileReader and CreateJava. When hiding is on, each compiled page is recorded, then
 * overwritten with a marker, and each generated .java file under the work path is reduced to
 * marker lines. nowCpFileName tracks the file in progress so the error handlers can print it.
 */
package com.fenbenia.tools;

import com.fenbenia.compile.CompileReader;
import com.fenbenia.compile.CreateJava;
import com.fenbenia.compile.DeleteAll;
import com.fenbenia.compile.FileName;
import com.fenbenia.systemfile.WebSystem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Rebuild
{
  /**
   * The host's WEB-INF folder, which buildAll leaves out of its walk.
   */
  private File workFolder;
  private int requestHostNumber;
  private boolean needHideCode;
  /**
   * Created only when hiding is on; buildOne appends compiled page paths and hideDhtmlCode reads
   * them back.
   */
  private ArrayList<String> sfList;
  private String nowCpFileName;

  public static void main(String[] args)
  {
    try
    {
      WebSystem.initWebconfig();
    }
    catch (Exception ex)
    {
      System.err.println("initialize webconfig.xml error: " + ex);
      System.exit(0);
    }

    boolean ineedHideCode;
    String hideCode;
    int cpHostNumber = -1;
    // One reader serves every prompt, so answers piped in together are all read.
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    System.out.print(WebSystem.getLg().getA_T_Rebuild(0));
    try
    {
      cpHostNumber = Integer.parseInt(in.readLine());
    }
    catch (Exception ex)
    {
      System.err.print(WebSystem.getLg().getA_T_Rebuild(1));
      System.exit(0);
    }

    // Host numbers 0 through getVHostNumber() inclusive are valid: with getVHostNumber() of 2, the
    // values 0, 1 and 2 pass and 3 exits.
    if ((cpHostNumber < 0) || (cpHostNumber > WebSystem.getVHostNumber()))
    {
      System.err.println(WebSystem.getLg().getA_T_Rebuild(2));
      System.exit(0);
    }

    System.out.print(WebSystem.getLg().getA_T_Rebuild(7));
    ineedHideCode = false;
    try
    {
      // At end of input readLine returns null, and the equalsIgnoreCase call then throws into the
      // catch below, which exits.
      hideCode = in.readLine();
      if (hideCode.equalsIgnoreCase("y"))
      {
        ineedHideCode = true;
        System.out.print(WebSystem.getLg().getA_T_Rebuild(8));
        // Hiding needs a second "y" as confirmation; any other answer ends the program before
        // anything is built.
        hideCode = in.readLine();
        if (!hideCode.equalsIgnoreCase("y"))
        {
          System.exit(0);
        }
      }
    }
    catch (Exception ex)
    {
      System.err.print(WebSystem.getLg().getA_T_Rebuild(1));
      System.exit(0);
    }

    System.out.print(WebSystem.getLg().getA_T_Rebuild(9));
    if (ineedHideCode)
      System.out.println(WebSystem.getLg().getEnable());
    else
      System.out.println(WebSystem.getLg().getDisable());
    System.out.print("------------------------------------------------begin");
    new Rebuild(cpHostNumber, ineedHideCode);
    System.out.print("--------------------------------------------------end");
    System.exit(0);
  }

  public Rebuild(int irequestHostNumber, boolean ineedHideCode)
  {
    this.sfList = null;

    this.requestHostNumber = irequestHostNumber;
    this.needHideCode = ineedHideCode;
    if (this.needHideCode)
    {
      this.sfList = new ArrayList<String>();
    }
    this.workFolder = new File(WebSystem.getWebPath(this.requestHostNumber) + File.separatorChar + "WEB-INF");
    File workFile = new File(WebSystem.getWebPath(this.requestHostNumber) + FileName.workPath);
    // The build goes ahead if the deletion succeeded or if the work path no longer exists; it
    // stops only when the deletion failed and the path is still there.
    if ((!DeleteAll.deleteAllFiles(workFile)) && (workFile.exists()))
    {
      System.err.println(WebSystem.getLg().getA_T_Rebuild(3) + workFile.getAbsolutePath());
      return;
    }
    try
    {
      buildAll(new File(WebSystem.getWebPath(this.requestHostNumber)));
    }
    catch (Exception ex1)
    {
      System.out.println();
      System.err.println(this.nowCpFileName);
      System.err.println(WebSystem.getLg().getA_T_Rebuild(4) + ex1);
      System.exit(0);
    }
    // Hiding runs only after every page compiled, because any build failure has already exited.
    if (this.needHideCode)
    {
      System.out.println();
      System.out.println(WebSystem.getLg().getA_T_Rebuild(11));
      try
      {
        hideDhtmlCode();
      }
      catch (IOException ex2)
      {
        System.out.println();
        System.err.println(this.nowCpFileName);
        System.err.println(WebSystem.getLg().getA_T_Rebuild(6) + ex2);
        System.exit(0);
      }
      System.out.println();
      System.out.println(WebSystem.getLg().getA_T_Rebuild(12));
      try
      {
        hideJavaCodeAll(new File(WebSystem.getWebPath(this.requestHostNumber) + FileName.workPath));
      }
      catch (IOException ex3)
      {
        System.err.println(WebSystem.getLg().getA_T_Rebuild(10) + ex3);
        System.exit(0);
      }
    }
  }

  private void buildAll(File needBuildFile) throws Exception
  {
    File[] listFiles = needBuildFile.listFiles();
    if (listFiles == null)
      buildOne(needBuildFile);
    else
      for (int i = 0; i < listFiles.length; ++i)
        if (listFiles[i].isDirectory())
        {
          // File.equals compares path strings, so a subfolder is skipped only when its path
          // matches workFolder's exactly.
          if (!listFiles[i].equals(this.workFolder))
            buildAll(listFiles[i]);
        }
        else
          buildOne(listFiles[i]);
  }

  private void buildOne(File buildFile) throws Exception
  {
    if (buildFile.isDirectory())
      return;

    // The path is lowercased before the extension test, so it is compared with the configured
    // extension in lowercase.
    String temp = buildFile.getCanonicalPath().toLowerCase();

    if (temp.endsWith(WebSystem.getDhtmlExtName(this.requestHostNumber)))
    {
      this.nowCpFileName = buildFile.getCanonicalPath();
      BufferedInputStream b_file_in = new BufferedInputStream(new FileInputStream(buildFile));
      CompileReader cpReader = new CompileReader(b_file_in);
      new CreateJava(this.requestHostNumber, buildFile, cpReader);
      b_file_in.close();

      System.out.println();
      System.out.println(this.nowCpFileName);
      System.out.println(WebSystem.getLg().getA_T_Rebuild(5));
      // Only pages that compiled without an exception reach this point and get recorded for
      // hiding.
      if (this.needHideCode)
        this.sfList.add(this.nowCpFileName);
    }
  }

  private void hideDhtmlCode() throws IOException {
    for (int i = 0; i < this.sfList.size(); ++i) {
      this.nowCpFileName = this.sfList.get(i);
      File tempFile = new File(this.nowCpFileName);
      // The timestamp is read before opening the output stream, because writing the file changes
      // it.
      long lm = tempFile.lastModified();
      FileOutputStream tempOut = new FileOutputStream(tempFile);
      tempOut.write(bcontent);
      tempOut.close();
      // A timestamp that cannot be restored is treated as a failure of the whole hiding step.
      if (!tempFile.setLastModified(lm))
        throw new IOException(WebSystem.getLg().getA_T_Rebuild(13));
    }
  }

  private void hideJavaCodeAll(File needHideCodeFolder) throws IOException {
    File[] listFiles = needHideCodeFolder.listFiles();
    if (listFiles == null)
      hideJavaCodeOne(needHideCodeFolder);
    else
      for (int i = 0; i < listFiles.length; ++i)
        if (listFiles[i].isDirectory())
          hideJavaCodeAll(listFiles[i]);
        else
          hideJavaCodeOne(listFiles[i]);
  }

  private void hideJavaCodeOne(File needHideCodeFile) throws IOException
  {
    if (needHideCodeFile.isDirectory())
      return;

    String temp = needHideCodeFile.getCanonicalPath().toLowerCase();

    if (temp.endsWith(".java"))
    {
      FileReader freader = new FileReader(needHideCodeFile);
      BufferedReader breader = new BufferedReader(freader);
      StringBuilder tempContent = new StringBuilder();
      String tempLine;
      // keep single-line block comments, replace every other line
      while ((tempLine = breader.readLine()) != null)
      {
        if ((!tempLine.startsWith("/*")) || (!tempLine.endsWith("*/")))
          tempContent.append("//hideCode").append("\r\n");
        else
          tempContent.append(tempLine).append("\r\n");
      }
      freader.close();
      FileOutputStream fout = new FileOutputStream(needHideCodeFile);
      // getBytes uses the platform default charset.
      fout.write(tempContent.toString().getBytes());
      fout.close();
    }
  }

  private static final String scontent = "//hideCode";
  /**
   * Marker bytes that hideDhtmlCode writes as the whole new content of each page.
   */
  private static final byte[] bcontent = "//hideCode".getBytes();
}
