/*
 * One cookie for DRequest.getCookies and DResponse.addCookie. A name that is a reserved cookie
 * attribute, starts with '$', or holds a character that is not allowed in a token is refused.
 * toString gives the Set-Cookie value, with expires only when a max age of zero or more is set.
 */
package com.fenbenia.dqm;

import com.fenbenia.fc.ProcessDate;
import com.fenbenia.systemfile.WebSystem;

public class DCookie {

	private static final String[] reservedNames = { "comment", "discard", "domain",
			"expires", "max-age", "path", "secure", "version", "httponly" };
	private static final String separators = "()<>@,;:\\\"/[]?={} \t";

	private final String name;
	private final String value;
	private int maxAge = -1;
	private String path;

	public DCookie(final String name, final String value) {
		if (!isToken(name)) {
			throw new IllegalArgumentException(name + WebSystem.getLg().getE_D_DCookie(0));
		}
		this.name = name;
		this.value = value;
	}

	private static boolean isToken(final String name) {
		if (name == null || name.length() == 0 || name.charAt(0) == '$') {
			return false;
		}
		for (String reserved : reservedNames) {
			if (reserved.equalsIgnoreCase(name)) {
				return false;
			}
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 0x21 || c > 0x7e || separators.indexOf(c) != -1) {
				return false;
			}
		}
		return true;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * 设置有效秒数，负数表示浏览器关闭时失效
	 */
	public void setMaxAge(final int seconds) {
		this.maxAge = seconds;
	}

	public void setPath(final String path) {
		this.path = path;
	}

	public String toString(final ProcessDate pDate) {
		StringBuilder sb = new StringBuilder(this.name).append('=').append(this.value);
		if (this.maxAge >= 0) {
			sb.append("; expires=").append(
					pDate.dateToOldCookieGmt(System.currentTimeMillis() + this.maxAge * 1000L));
		}
		if (this.path != null) {
			sb.append("; path=").append(this.path);
		}
		return sb.toString();
	}
}
