/*
 * Maps a page file below a host's web root to generated-source locations. getPackage turns the
 * folders between the root and the file into a package name under com.fenbenia.workfile,
 * getPackagePath turns that name into a folder under the host's WEB-INF/work tree, and getFile
 * adds a file name built from the page's own name. checkPackage checks those folder names as Java
 * identifiers, checkTwoPackage deletes work folders whose name differs from the name stored on
 * disk, and getStaticPageFile builds paths under WEB-INF/static_page. Each method uses
 * requestHostNumber only to look up the web root through WebSystem.getWebPath.
 */
package com.fenbenia.compile;

import com.fenbenia.fc.MD5Util;
import com.fenbenia.region.VersionItface;
import com.fenbenia.systemfile.MyException;
import com.fenbenia.systemfile.WebSystem;

import java.io.File;
import java.io.IOException;

/**
 * 该类是个工具类。用于在得到一个HTML文件位置后，通过它，能够得到JAVA文件，其包名，CLASS文件等。
 */
public class FileName {
	/**
	 * 与HTML页面对应的JAVA文件所在的WEB-INF/work/目录，<br>
	 * 其等同于src目录。
	 */
	public static final String workPath = File.separatorChar + "WEB-INF"
			+ File.separatorChar + "work" + File.separatorChar;

	/**
	 * 静态页面文件所在的WEB-INF/static_page/目录。
	 */
	public static final String staticPagePath = File.separatorChar + "WEB-INF"
	+ File.separatorChar +"static_page" + File.separatorChar;
	
	/**
	 * Supplies the localized message text used in the exceptions thrown by checkPackage.
	 */
	private static VersionItface lg = WebSystem.getLg();

	/**
	 * 得到与某一HTML文件对应的、指定扩展名的文件（如JAVA文件）。
	 * 
	 * @param f_http_file
	 *            某一HTML文件，这个文件的位置将影响所得到文件的位置。
	 * @param extName
	 *            所构建文件的扩展名。
	 * @return 得到的文件对象。
	 */
	public static File getFile(int requestHostNumber, File f_http_file, String extName) {
		// Every dot in the page name becomes an underscore so the name can serve as a class name,
		// e.g. index.html with extName ".java" gives index_html.java.
		StringBuilder dhtmlFile = new StringBuilder(f_http_file.getName()
				.replace('.', '_'));
		dhtmlFile.append(extName);
		// The file name is built first and the folder path is then inserted in front of it, so the
		// name ends up last.
		dhtmlFile.insert(0, getPackagePath(requestHostNumber, f_http_file));
		return (new File(dhtmlFile.toString()));
	}

	/**
	 * 得到包路径，即work目录下与包名对应的文件夹路径，以分隔符结尾。
	 * 
	 * @param f_http_file
	 *            某一HTML文件，这个文件的位置将影响所得到的路径。
	 * @return 包路径。
	 */
	public static String getPackagePath(int requestHostNumber, File f_http_file) {
		StringBuilder javaPath = new StringBuilder();
		javaPath.append(WebSystem.getWebPath(requestHostNumber)).append(workPath);
		StringBuilder sPackagePath = new StringBuilder();
		// Dots become separators, e.g. com.fenbenia.workfile.mypackage.www becomes
		// com/fenbenia/workfile/mypackage/www on a slash-separated system, which is then
		// placed after the web root and /WEB-INF/work/.
		sPackagePath.append(getPackage(requestHostNumber, f_http_file).replace('.',
				File.separatorChar));
		sPackagePath.insert(0, javaPath);
		sPackagePath.append(File.separatorChar);
		return (sPackagePath.toString());
	}

	/**
	 * 得到包名。
	 * 
	 * <br>包名由网站根目录到该文件父目录之间的文件夹名构成。<br>如有这样一个文件：<br>
	 * <br>mypackage/www/index.html<br>得到的值为:
	 * com.fenbenia.workfile.mypackage.www
	 * 
	 * @param f_http_file
	 *            某一HTML文件，这个文件的位置将影响所得到的包名。
	 * @return 包名。
	 */
	public static String getPackage(int requestHostNumber, File f_http_file) {
		File rootFolder = new File(WebSystem.getWebPath(requestHostNumber));
		StringBuilder sPackage = new StringBuilder();

		// Walks up one parent at a time until the parent equals the web root, prepending a dot and
		// the folder name at each step; the file must lie below the root, and File.equals compares
		// paths as written. For root/mypackage/www/index.html the builder reads ".www", then
		// ".mypackage.www", and the fixed prefix then completes the package name.
		while (!(f_http_file = f_http_file.getParentFile()).equals(rootFolder)) {
			sPackage.insert(0, f_http_file.getName()).insert(0, '.');
		}
		sPackage.insert(0, "com.fenbenia.workfile");

		return (sPackage.toString());
	}

	/**
	 * 也是得到其包路径的一种方法，跟{@link #getPackage(int, File)}所不同的是该情况是得到CLASS文件的包名，
	 * <br>包名由work目录到该文件父目录之间的文件夹名构成，每个文件夹名后跟一个点。
	 * 
	 * @param classFile
	 *            某一class文件，这个文件的位置将影响所得到的包名。
	 * @return 包名。
	 */
	public static String getClassPackage(int requestHostNumber, File classFile) {
		File rootFolder = new File(WebSystem.getWebPath(requestHostNumber)
				+ workPath);
		StringBuilder sPackage = new StringBuilder();

		// Unlike getPackage, each folder name gets a trailing dot and no prefix is added, e.g.
		// work/com/a/B.class gives "com.a.", and a file directly in work gives an empty string.
		while (!(classFile = classFile.getParentFile()).equals(rootFolder)) {
			sPackage.insert(0, classFile.getName() + '.');
		}

		return (sPackage.toString());
	}

	/**
	 * 检查HTML文件所在的各级文件夹名是否都是合法的JAVA标识符，<br>
	 * 以便能作为包名使用。
	 * 
	 * @param f_http_file
	 *            某一HTML文件，这个文件的位置将影响所得到JAVA文件的位置。
	 * @throws MyException
	 *             某一文件夹名不是合法的JAVA标识符时抛出。
	 */
	public static void checkPackage(int requestHostNumber, File f_http_file)
			throws MyException {
		File rootFolder = new File(WebSystem.getWebPath(requestHostNumber));

		while (!(f_http_file = f_http_file.getParentFile())
				.equals(rootFolder)) {
			String tempDir = f_http_file.getName();

			// The reported position is 1-based, so a bad first character is reported "at 1" and a
			// bad character at index i is reported "at i + 1".
			if (!Character.isJavaIdentifierStart(tempDir.codePointAt(0))) {
				throw new MyException(
						"CreateJavaException", lg.getE_C_CreateJava(10)
								+ " \"" + tempDir + "\" at " + 1);
			}

			for (int i = 1; i < tempDir.length(); i++) {
				if (!Character.isJavaIdentifierPart(tempDir.codePointAt(i))) {
					throw new MyException(
							"CreateJavaException", lg.getE_C_CreateJava(10)
									+ " \"" + tempDir + "\" at " + (i + 1));
				}
			}
		}
	}

	/**
	 * 检查JAVA文件所在的各级文件夹名是否与其实际名称一致（例如只有大小写不同的双包名），<br>
	 * 不一致时删除该文件夹。
	 * 
	 * @param javaFile
	 *            某一JAVA文件。
	 * @return 返回null表示不需要删除或删除成功，否则为删除失败的文件夹路径。
	 */
	public static String checkTwoPackage(int requestHostNumber, File javaFile)
			throws IOException {
		StringBuilder sRootFile = new StringBuilder();
		sRootFile.append(WebSystem.getWebPath(requestHostNumber));
		sRootFile.append(workPath).append("com").append(File.separatorChar);
		sRootFile.append("fenbenia").append(File.separatorChar).append(
				"workfile");
		File rootFolder = new File(sRootFile.toString());

		while (!(javaFile = javaFile.getParentFile())
				.equals(rootFolder)) {
			// getCanonicalFile reports the name as stored on disk; when it differs from the name
			// in the path, for example only in letter case, the folder is treated as a duplicate
			// package and deleted with everything in it.
			if (javaFile.getName().equals(
					javaFile.getCanonicalFile().getName())) {
				continue;
			} // 判断是否双包名
			else if (DeleteAll.deleteAllFiles(javaFile)) {
				continue;
			} // 双包名已删除
			else {
				// Stops at the first folder that could not be deleted; folders nearer the file
				// were already handled in earlier passes of the loop.
				return (javaFile.getCanonicalPath());
			}
		}

		return (null);
	}
	
	/**
	 * 得到静态页面文件的路径，文件名为静态页面ID的MD5值。
	 * @param staticPageId
	 * @return
	 */
	public static String getStaticPageFile(int requestHostNumber, String staticPageId) {
		StringBuilder staticPageFile = new StringBuilder(WebSystem.getWebPath(requestHostNumber));
		staticPageFile.append(FileName.staticPagePath);
		// The file name is MD5Util.MD5Encode of the page id, appended directly to the static_page
		// folder path.
		staticPageFile.append(MD5Util.MD5Encode(staticPageId));
		return staticPageFile.toString();
	}
	
}
