/*
 * Compiles one Java file for a virtual host with the JDK's javac, writes diagnostics to cpErr and
 * returns javac's exit status, where 0 means success.
 */
package com.fenbenia.compile;

import com.fenbenia.systemfile.WebSystem;
import com.sun.tools.javac.Main;

import java.io.File;
import java.io.PrintWriter;

// 处理编译任务
public class CreateClass {
	
	public static int javac(int requestHostNumber, File javaFile, PrintWriter cpErr) {
		StringBuilder classPath = new StringBuilder();
		// Classpath order: system class path, system root, the host's WEB-INF/classes/ folder,
		// then each jar from that host's lib list.
		classPath.append(WebSystem.getSystemClassPath()).append(File.pathSeparatorChar);
		classPath.append(WebSystem.getSystemRootPath());
		classPath.append(File.pathSeparatorChar).append(WebSystem.getWebPath(requestHostNumber))
		.append(File.separatorChar).append("WEB-INF").append(File.separatorChar).append("classes")
		.append(File.separatorChar);
		
		//获取当前请求对应的lib包路径
		File[] libFiles = LibFileList.getLibFileList(requestHostNumber);
		
		//拼串
		for (int i = 0; i < libFiles.length; i++) {
			classPath.append(File.pathSeparatorChar).append(libFiles[i].getAbsolutePath());
		}
		
		String[] arg = {"-encoding", WebSystem.getDataEnc(), "-cp", classPath.toString(), javaFile.getAbsolutePath()};

		return Main.compile(arg, cpErr);
	}
	
}
