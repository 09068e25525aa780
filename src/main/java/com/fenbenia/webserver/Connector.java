/*
 * Opens a TLS server socket from the configured keystore settings. The keystore is loaded with its
 * store password, a SunX509 key manager factory is set up with the key password, and a TLS context
 * is built from its key managers. The socket is bound to the configured SSL port and has the
 * client-certificate requirement applied.
 */
package com.fenbenia.webserver;

import com.fenbenia.systemfile.WebSystem;

import java.io.FileInputStream;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class Connector
{
  public ServerSocket getSSLServer()
    throws Exception
  {
    KeyStore ks = KeyStore.getInstance(WebSystem.getSSLData().getKeystoreType());
    ks.load(new FileInputStream(WebSystem.getSSLData().getKeystoreFile()), WebSystem.getSSLData().getKeystorePass());

    KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
    kmf.init(ks, WebSystem.getSSLData().getKeyPass());

    SSLContext sslcontext = SSLContext.getInstance("TLS");
    // Null trust managers and a null random source make the context use the provider's defaults.
    sslcontext.init(kmf.getKeyManagers(), null, null);

    ServerSocketFactory ssf = sslcontext.getServerSocketFactory();

    // The second argument is the listen backlog, taken from the maximum connection number.
    SSLServerSocket serversocket = (SSLServerSocket)ssf.createServerSocket(WebSystem.getSSLData().getSSLPort(), WebSystem.getMaxConnectionNumber());

    // When true, handshakes fail for clients that present no certificate.
    serversocket.setNeedClientAuth(WebSystem.getSSLData().getNeedClientAuth());
    return serversocket;
  }
}
