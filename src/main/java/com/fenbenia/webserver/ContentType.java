/*
 * MIME types of static files by extension, looked up without regard to case; null when the
 * extension is unknown.
 */
package com.fenbenia.webserver;

import java.util.HashMap;

/**
 * Extension lookup table built once when the class loads and only read after that. No extension is
 * mapped to more than one type.
 */
public class ContentType {

	/**
	 * Keys are lowercase extensions with no leading dot, so every lookup must lowercase its
	 * argument first.
	 */
	private static final HashMap<String, String> types = new HashMap<>();

	static {
		// Extensions and types alternate here: even index is the key, the next odd index its type.
		// The length must stay even, because the loop reads pairs[i + 1].
		String[] pairs = { "html", "text/html", "htm", "text/html", "txt", "text/plain",
				"css", "text/css", "js", "application/javascript", "xml", "text/xml",
				"json", "application/json", "csv", "text/csv", "gif", "image/gif",
				"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
				"bmp", "image/bmp", "ico", "image/x-icon", "svg", "image/svg+xml",
				"webp", "image/webp", "pdf", "application/pdf", "zip", "application/zip",
				"gz", "application/gzip", "tar", "application/x-tar", "jar", "application/java-archive",
				"mp3", "audio/mpeg", "wav", "audio/wav", "mp4", "video/mp4", "avi", "video/x-msvideo",
				"swf", "application/x-shockwave-flash", "doc", "application/msword",
				"xls", "application/vnd.ms-excel", "woff", "font/woff", "woff2", "font/woff2" };
		for (int i = 0; i < pairs.length; i += 2) {
			types.put(pairs[i], pairs[i + 1]);
		}
	}

	/**
	 * Lowercases before the lookup, so "PNG" becomes "png" and gives "image/png". An extension not
	 * in the table gives null, and a null argument throws NullPointerException.
	 */
	public static String getContentType(String extName) {
		return types.get(extName.toLowerCase());
	}
}
