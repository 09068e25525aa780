/*
 * Lists the .jar and .zip files in a host's WEB-INF/lib folder, for LibLoader and for the class
 * path javac gets when pages are compiled.
 */
package com.fenbenia.compile;

import com.fenbenia.systemfile.WebSystem;

import java.io.File;

public class LibFileList {

	public static File[] getLibFileList(int requestHostNumber) {
		File libFolder = new File(WebSystem.getWebPath(requestHostNumber)
				+ File.separatorChar + "WEB-INF" + File.separatorChar + "lib");
		File[] libFiles = libFolder.listFiles((dir, name) -> {
			String lower = name.toLowerCase();
			return lower.endsWith(".jar") || lower.endsWith(".zip");
		});
		return libFiles == null ? new File[0] : libFiles;
	}
}
