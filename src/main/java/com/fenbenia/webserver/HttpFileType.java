/*
 * Decides what a GET or POST for a file under the web root asks for: a missing file, a folder, a
 * dynamic page (its name ends in the host's dhtml extension, in any case) or a static file, which
 * a POST may not address.
 */
package com.fenbenia.webserver;

import com.fenbenia.denum.RequestType;
import com.fenbenia.systemfile.WebSystem;

import java.io.File;

public class HttpFileType {
	public static RequestType cmd_get(File f_http_file, int requestHostNumber) {
		return fileType(f_http_file, requestHostNumber, RequestType.class_type, RequestType.get_type);
	}

	public static RequestType cmd_post(File f_http_file, int requestHostNumber) {
		return fileType(f_http_file, requestHostNumber, RequestType.post_type, RequestType.method_not_allowed_type);
	}

	private static RequestType fileType(File f_http_file, int requestHostNumber, RequestType dhtml, RequestType other) {
		if (!f_http_file.exists()) {
			return RequestType.err_file_not_found;
		} else if (f_http_file.isDirectory()) {
			return RequestType.list_type;
		} else if (f_http_file.getName().toLowerCase().endsWith(WebSystem.getDhtmlExtName(requestHostNumber))) {
			return dhtml;
		} else {
			return other;
		}
	}
}
