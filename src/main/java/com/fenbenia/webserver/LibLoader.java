/*
 * Builds a class loader for one host whose search path is that host's WEB-INF/classes directory,
 * followed by each file LibFileList returns for the same host number.
 */
package com.fenbenia.webserver;

import com.fenbenia.compile.LibFileList;
import com.fenbenia.systemfile.WebSystem;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class LibLoader extends URLClassLoader {
	public LibLoader(int requestHostNumber) throws MalformedURLException{
		//首层URL的设定 比如：...webapps/xxxx/WEB-INF/classes/
		super(new URL[]{new File(WebSystem.getWebPath(requestHostNumber)+File.separatorChar+"WEB-INF"+File.separatorChar+"classes"+File.separatorChar).toURI().toURL()});
		//附加URL的设定 比如：...webapps/xxxx/WEB-INF/lib/*.JAR
		File[] libFiles = LibFileList.getLibFileList(requestHostNumber);
		// URLClassLoader searches URLs in the order they were added, so classes in the directory
		// win over same-named ones in these files.
		for(int i=0;i<libFiles.length;i++){
			super.addURL(libFiles[i].toURI().toURL());
		}
	}
}
