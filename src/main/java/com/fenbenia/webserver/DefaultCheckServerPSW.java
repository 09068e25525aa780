/*
 * The built-in password check chosen by needPassword with the class name "default". Its three
 * parameters from webconfig.xml are the title shown in the login prompt, the one user name and
 * its password.
 */
package com.fenbenia.webserver;

public class DefaultCheckServerPSW implements CheckServerPSW {

	private final String pswTitle;
	private final String user;
	private final String password;

	public DefaultCheckServerPSW(String pswTitle, String user, String password) {
		this.pswTitle = pswTitle;
		this.user = user;
		this.password = password;
	}

	public String getPswTitle() {
		return pswTitle;
	}

	public boolean checkPSW(String user, String password, String path, String query) {
		return this.user.equals(user) && this.password.equals(password);
	}
}
