/*
 * Shared constants for classes that implement this interface: a server identity string assembled
 * at class load from the JVM's os.name, os.version and os.arch, the HTTP version, and the CRLF
 * terminator.
 */
package com.fenbenia.webserver;

public interface MyState {
    public static final String osName = System.getProperties().getProperty("os.name");
    public static final String osVer = System.getProperties().getProperty("os.version");
    public static final String osArch = System.getProperties().getProperty("os.arch");
    public static final String server_type = new StringBuilder("kangaroo-egg webserver 0.8 (").append(osName).append(" ver").append(osVer).append(" ").append(osArch).append(")").toString();
    public static final String httpVer = "HTTP/1.1";
    public static final String rt = "\r\n";
}
