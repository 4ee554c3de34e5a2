/*
 * Declares the operations a data connection offers: setting timeouts, send and receive windows,
 * retries and verbosity, opening a plain or secure connection to a host, exposing its input and
 * output streams, reporting connection state and closing.
 */
package com.elrorio.inet.ftpcore;

import java.io.InputStream;
import java.io.OutputStream;

public interface DataChannel {
   public abstract void setTimeouts(
      int connectTimeout,
      int readTimeout,
      int writeTimeout) throws ClientException;

   public abstract void setWindow(int sendWindow, int receiveWindow) throws ClientException;

   public abstract void open(
      String host,
      int port,
      int retries,
      int proxyPort) throws ClientException;

   /**
    * Takes the same host, port, retry count and proxy port as open, plus the proxy host, proxy
    * password and proxy user, and a key file with its pass.
    */
   public abstract void openSecure(
      String host,
      int port,
      int retries,
      int proxyPort,
      String proxyHost,
      int proxyPassword,
      String proxyUser,
      String keyFile,
      String pass) throws ClientException;

   public abstract void close();

   public abstract boolean isConnected();
   
   public abstract InputStream getInputStream() throws ClientException;

   public abstract OutputStream getOutputStream() throws ClientException;

   public abstract String getHost();

   public abstract void setVerbose(boolean verbose);

   public abstract void setTimeout(int timeout);

   public abstract void setRetryCount(int retryCount);
}
