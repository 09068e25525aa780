/*
 * Loads a host's compiled pages from its WEB-INF/work folder. Its parent is the host's LibLoader,
 * so pages see WEB-INF/classes, WEB-INF/lib and the server. A new loader is made for each load,
 * so a recompiled page replaces the old class.
 */
package com.fenbenia.webserver;

import com.fenbenia.compile.FileName;
import com.fenbenia.systemfile.WebSystem;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class DqmLoader extends URLClassLoader {
	public DqmLoader(int requestHostNumber) throws MalformedURLException {
		super(new URL[] { new File(WebSystem.getWebPath(requestHostNumber)
				+ FileName.workPath).toURI().toURL() },
				WebSystem.libLoader[requestHostNumber]);
	}
}
