/*
 * Hook that takes a requested URL and returns the URL to use in its place.
 */
package com.fenbenia.webserver;

import java.net.URL;

public interface RequestRedirect {
    public URL redirectURL(URL requestURL);
}
