package com.elrorio.inet.ftpcore;

import com.elrorio.inet.ftp2.FtpClient;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Abstract base for file transfer clients.
 *
 */
public abstract class FtpClientBase {
   static protected final int DEFAULT_TIMEOUT = 30000;
   static protected final int DEFAULT_PORT = 21;
   static protected final int SECURE_PORT = 22;
   static private final int DEFAULT_BUFFER_SIZE = 8192;
   static private final int NOT_SET = -1;
   private Vector listeners = new Vector();
   protected FtpClient listener = null;
   protected int timeout = DEFAULT_TIMEOUT;
   protected int restartOffset = NOT_SET;
   protected int bufferSize = DEFAULT_BUFFER_SIZE;
   protected String username = null;
   protected String serverInfo = null;
   protected int transferMode = 0;
   protected String remotePath = null;
   protected String currentDirectory = null;
   protected String password = null;
   protected String proxyUser = null;
   protected volatile boolean cancelled = false;
   protected String proxyPassword = null;
   protected String keyFile = null;
   protected boolean debug = false;
   protected PrintStream debugStream = System.out;
   protected boolean verbose = false;
   protected String encoding = null;
   protected String lastReply = null;
   static private final int DEFAULT_PROXY_PORT = 1080;
   
   static private final String DEFAULT_INITIAL_DIRECTORY;

   protected String socksHost = null;
   protected String socksUser = null;
   protected String proxyHost = null;
   protected int proxyPort = DEFAULT_PROXY_PORT;
   protected String initialDirectory = DEFAULT_INITIAL_DIRECTORY;

   /**
    * Method setListener
    *
    * @param listener FtpClient
    */
   public synchronized void setListener(FtpClient listener) {
      if(listener == null) {
         throw new NullPointerException();
      }
      this.listener = listener;
   }

   /**
    * Method getUsername
    *
    * @return String
    */
   public synchronized String getUsername() {
      return this.username;
   }

   /**
    * Method getPassword
    *
    * @return String
    */
   public synchronized String getPassword() {
      return password;
   }

   /**
    * Method setVerbose
    *
    * @param verbose boolean
    */
   public synchronized void setVerbose(boolean verbose) {
      this.verbose = verbose;
   }

   /**
    * Method setUsername
    *
    * @param username String
    */
   public synchronized void setUsername(String username) {
      this.username = username;
   }

   /**
    * Method setPassword
    *
    * @param password String
    */
   public synchronized void setPassword(String password) {
      this.password = password;
   }

   /**
    * Method getTransferMode
    *
    * @return int
    */
   public synchronized int getTransferMode() {
      return this.transferMode;
   }

   /**
    * Method setTransferMode
    *
    * @param transferMode int
    */
   public synchronized void setTransferMode(int transferMode) {
      this.transferMode = transferMode;
   }

   /**
    * Method getRemotePath
    *
    * @return String
    */
   public synchronized String getRemotePath() {
      return remotePath;
   }

   /**
    * Method setRemotePath
    *
    * @param remotePath String
    */
   public synchronized void setRemotePath(String remotePath) {
      this.remotePath = remotePath;
   }

   /**
    * Method setPassiveMode
    *
    * @param passiveMode boolean
    */
   public abstract void setPassiveMode(boolean passiveMode);

   /**
    * Method isConnected
    *
    * @return boolean
    */
   public abstract boolean isConnected();

   /**
    * Method getCurrentDirectory
    *
    * @return String
    */
   public synchronized String getCurrentDirectory() {
      return currentDirectory;
   }

   /**
    * Method setCurrentDirectory
    *
    * @param currentDirectory String
    */
   public synchronized void setCurrentDirectory(String currentDirectory) {
      this.currentDirectory = currentDirectory;
   }

   /**
    * Method getTimeout
    *
    * @return int
    */
   public synchronized int getTimeout() {
      return timeout;
   }

   /**
    * Method setTimeout
    *
    * @param timeout int
    */
   public synchronized void setTimeout(int timeout) {
      this.timeout = (timeout > 0) ? timeout : 0;
   }

   /**
    * Method setRestartOffset
    *
    * @param restartOffset int
    */
   public synchronized void setRestartOffset(int restartOffset) {
      this.restartOffset = restartOffset;
   }

   /**
    * Method getRestartOffset
    *
    * @return int
    */
   public synchronized int getRestartOffset() {
      return restartOffset;
   }

   public synchronized String getStatusLine() {
      return (getLastReply());
   }

   public synchronized void recordReply(String reply) {
      setLastReply(reply);
   }

   /**
    * Method setBinary
    *
    * @param binary boolean
    */
   public abstract void setBinary(boolean binary);

   /**
    * Method isBinary
    *
    * @return boolean
    */
   public abstract boolean isBinary();

   /**
    * Method isCancelled
    *
    * @return boolean
    */
   public boolean isCancelled() {
      return cancelled;
   }

   /**
    * Method cancel
    *
    */
   public void cancel() {
      cancelled = true;
   }

   /**
    * Method clearCancel
    *
    */
   public void clearCancel() {
      cancelled = false;
   }

   /**
    * Method connect
    *
    * @exception ClientException
    */
   public abstract void connect() throws ClientException;

   /**
    * Method setBlockSize
    *
    * @param blockSize int
    */
   public abstract void setBlockSize(int blockSize);

   /**
    * Method getReplyCode
    *
    * @return int
    */
   public abstract int getReplyCode();

   /**
    * Method setKeepAlive
    *
    * @param keepAlive boolean
    */
   public abstract void setKeepAlive(boolean keepAlive);

   /**
    * Method isKeepAlive
    *
    * @return boolean
    */
   public abstract boolean isKeepAlive();

   /**
    * Method getMaxRetries
    *
    * @return int
    */
   public abstract int getMaxRetries();

   /**
    * Method getRetryDelay
    *
    * @return int
    */
   public abstract int getRetryDelay();

   /**
    * Method setMaxRetries
    *
    * @param retries int
    */
   public abstract void setMaxRetries(int retries);

   /**
    * Method setRetryDelay
    *
    * @param delay int
    */
   public abstract void setRetryDelay(int delay);

   /**
    * Method setResumable
    *
    * @param resumable boolean
    * @exception ClientException
    */
   public abstract void setResumable(boolean resumable) throws ClientException;

   /**
    * Method quit
    *
    * @exception ClientException
    */
   public abstract void quit() throws ClientException;

   /**
    * Method rename
    *
    * @param from String
    * @param to String
    * @exception ClientException
    */
   public abstract void rename(String from, String to) throws ClientException;

   /**
    * Method abort
    *
    */
   public abstract void abort();

   /**
    * Method isAlive
    *
    * @return boolean
    */
   public abstract boolean isAlive();

   /**
    * Method readText
    *
    * @param remotePath String
    * @return String
    * @exception ClientException
    */
   public abstract String readText(String remotePath) throws ClientException;

   /**
    * Method readLine
    *
    * @param remotePath String
    * @return String
    * @exception ClientException
    */
   public abstract String readLine(String remotePath) throws ClientException;

   /**
    * Method exists
    *
    * @param remotePath String
    * @return boolean
    */
   public abstract boolean exists(String remotePath);

   /**
    * Method upload
    *
    * @param in InputStream
    * @param remotePath String
    * @param resume boolean
    * @param offset long
    * @param speed long
    * @param enableSpeedLimiting boolean
    * @return String
    * @exception ClientException
    */
   public abstract String upload(InputStream in, String remotePath, boolean resume, long offset, long speed, boolean enableSpeedLimiting) throws ClientException;

   /**
    * Method download
    *
    * @param out OutputStream
    * @param remotePath String
    * @param offset long
    * @exception ClientException
    */
   public abstract void download(OutputStream out, String remotePath, long offset) throws ClientException;

   /**
    * Method openInput
    *
    * @param remotePath String
    * @param offset long
    * @return InputStream
    * @exception ClientException
    */
   public abstract InputStream openInput(String remotePath, long offset) throws ClientException;

   /**
    * Method openOutput
    *
    * @param remotePath String
    * @param append boolean
    * @param startAt long
    * @return OutputStream
    * @exception ClientException
    */
   public abstract OutputStream openOutput(String remotePath, boolean append, long startAt) throws ClientException;

   /**
    * Method store
    *
    * @param in InputStream
    * @param remotePath String
    * @return String
    * @exception ClientException
    */
   public abstract String store(InputStream in, String remotePath) throws ClientException;

   /**
    * Method getFileSize
    *
    * @param remotePath String
    * @return long
    * @exception ClientException
    */
   public abstract long getFileSize(String remotePath) throws ClientException;

   /**
    * Method getModified
    *
    * @param remotePath String
    * @return Date
    * @exception ClientException
    */
   public abstract Date getModified(String remotePath) throws ClientException;

   /**
    * Method setModified
    *
    * @param remotePath String
    * @param date Date
    * @exception ClientException
    */
   public abstract void setModified(String remotePath, Date date) throws ClientException;

   /**
    * Method setAccessed
    *
    * @param remotePath String
    * @param date Date
    * @exception ClientException
    */
   public abstract void setAccessed(String remotePath, Date date) throws ClientException;

   /**
    * Method setCreated
    *
    * @param remotePath String
    * @param date Date
    * @exception ClientException
    */
   public abstract void setCreated(String remotePath, Date date) throws ClientException;

   /**
    * Method delete
    *
    * @param remotePath String
    * @exception ClientException
    */
   public abstract void delete(String remotePath) throws ClientException;

   /**
    * Method changeMode
    *
    * @param remotePath String
    * @param modeString String
    * @exception ClientException
    */
   public abstract void changeMode(String remotePath, String modeString) throws ClientException;

   /**
    * Method listNames
    *
    * @param listFlags String
    * @return Vector
    * @exception ClientException
    */
   public abstract Vector listNames(String listFlags) throws ClientException;

   /**
    * Method listEntries
    *
    * @param dirPath String
    * @return Vector
    * @exception ClientException
    */
   public abstract Vector listEntries(String dirPath) throws ClientException;

   /**
    * Method getWorkingDirectory
    *
    * @return String
    * @exception ClientException
    */
   public abstract String getWorkingDirectory() throws ClientException;

   /**
    * Method changeDirectory
    *
    * @param dirPath String
    * @exception ClientException
    */
   public abstract void changeDirectory(String dirPath) throws ClientException;

   /**
    * Method changeToParent
    *
    * @exception ClientException
    */
   public abstract void changeToParent() throws ClientException;

   /**
    * Method makeDirectory
    *
    * @param dirPath String
    * @exception ClientException
    */
   public abstract void makeDirectory(String dirPath) throws ClientException;

   /**
    * Method touch
    *
    * @param fileName String
    * @param isDirectory boolean
    * @exception ClientException
    */
   public abstract void touch(String fileName, boolean isDirectory) throws ClientException;

   /**
    * Method listNamesAsText
    *
    * @param lf String
    * @return String
    * @exception ClientException
    */
   public synchronized String listNamesAsText(String lf) throws ClientException {
      StringBuffer data = new StringBuffer();
      int i = 0;
      Vector v = listNames(lf);

      for(; i < v.size(); ++i) {
         data.append(v.elementAt(i).toString()).append(messages[2]);
      }
      return data.toString();
   }

   /**
    * Method getFileInfo
    *
    * @param remotePath String
    * @return FtpFileEntry
    * @exception ClientException
    */
   public abstract FtpFileEntry getFileInfo(String remotePath) throws ClientException;

   /**
    * Method listFiles
    *
    * @param dirPath String
    * @return Vector
    * @exception ClientException
    */
   public abstract Vector listFiles(String dirPath) throws ClientException;

   /**
    * Method listFiltered
    *
    * @param path String
    * @param wildCard String
    * @return Vector
    * @exception ClientException
    */
   public abstract Vector listFiltered(String path, String wildCard) throws ClientException;

   /**
    * Method listCurrent
    *
    * @return Vector
    * @exception ClientException
    */
   public abstract Vector listCurrent() throws ClientException;

   /**
    * Method getServerName
    *
    * @return String
    */
   public abstract String getServerName() throws ClientException;

   /**
    * Method getServerType
    *
    * @return String
    * @exception ClientException
    */
   public abstract String getServerType() throws ClientException;

   /**
    * Method getPort
    *
    * @return int
    */
   public abstract int getPort();

   /**
    * Method setPort
    *
    * @param port int
    * @exception ClientException
    */
   public abstract void setPort(int port) throws ClientException;

   /**
    * Method isSecure
    *
    * @return boolean
    */
   public abstract boolean isSecure();

   /**
    * Method setSecure
    *
    * @param secure boolean
    */
   public abstract void setSecure(boolean secure);

   public abstract void setHomeDirectory(String homeDirectory) throws ClientException;

   /**
    * Method setImplicit
    *
    * @param implicit boolean
    */
   public abstract void setImplicit(boolean implicit);

   /**
    * Method isCompressed
    *
    * @return boolean
    */
   public abstract boolean isCompressed();

   /**
    * Method getCompressionLevel
    *
    * @return int
    */
   public abstract int getCompressionLevel();

   public synchronized int getBufferSize() {
      return bufferSize;
   }

   public synchronized void setBufferSize(int bufferSize) {
      if(bufferSize <= 0) {
         throw new IllegalArgumentException(messages[3] + bufferSize);
      }
      this.bufferSize = bufferSize;
   }

   public abstract void disconnect() throws ClientException;

   public synchronized boolean isDebug() {
      return debug;
   }

   public synchronized void setDebug(boolean debug) {
      this.debug = debug;
   }

   public synchronized PrintStream getDebugStream() {
      return (debugStream);
   }

   public synchronized void setDebugStream(PrintStream printstream) {
      debugStream = printstream;
   }

   public void addListener(InetEventListener listener) {
      Vector v = (Vector) listeners.clone();

      v.addElement(listener);
      synchronized(this) {
         listeners = v;
      }
   }

   public void removeListener(InetEventListener listener) {
      Vector v = (Vector) listeners.clone();

      v.removeElement(listener);
      synchronized(this) {
         listeners = v;
      }
   }

   /**
    * Method setProxyPassword
    *
    * @param proxyPassword String
    */
   public synchronized void setProxyPassword(String proxyPassword) {
      this.proxyPassword = proxyPassword;
   }

   /**
    * Method setKeyFile
    *
    * @param keyFile String
    */
   public synchronized void setKeyFile(String keyFile) {
      this.keyFile = keyFile;
   }

   protected synchronized void fireEvent(ListingEvent event) {
      Enumeration en = listeners.elements();

      while(en.hasMoreElements()) {
         InetEventListener listener = (InetEventListener) en.nextElement();

         event.dispatchTo(listener);
      }
   }

   protected synchronized boolean hasListeners() {
      return listeners.size() > 0;
   }

   protected synchronized InputStreamReader createReader(InputStream in) throws ClientException {
      try {
         return ((encoding != null) && (encoding.length() > 0)) ? 
                        new InputStreamReader(in, encoding) : new InputStreamReader(in);
      }
      catch(Exception e) {
         throw new ClientException(e.getMessage(), e);
      }
   }

   protected synchronized OutputStreamWriter createWriter(OutputStream out) throws ClientException {
      try {
         return (encoding != null && encoding.length() > 0) ? 
                        new OutputStreamWriter(out, encoding) : new OutputStreamWriter(out);
      } catch(UnsupportedEncodingException ex) {
         throw new ClientException(ex.getMessage(), ex);
      }
   }

  protected synchronized void debugLog(String s) {
      if(debug && s != null && s.trim().length() != 0) {
         if(s.startsWith(messages[1])) {
            debugStream.println(messages[0]);
         } else {
            debugStream.println(s);
         }
      }
   }

   protected void skipBytes(InputStream is, long byteCount) throws ClientException {
      try {
         is.skip(byteCount);
      } catch(IOException ex) {
         throw new ClientException(ex.getMessage(), ex);
      }
   }

   protected synchronized void cleanDirectory(String dirPath) throws ClientException {
      String currentDirectory = getWorkingDirectory();

      changeDirectory(dirPath);
      Vector vector = listNames("");

      for(int i = 0; i < vector.size(); i++) {
         FtpFileEntry entry = (FtpFileEntry) vector.elementAt(i);
         String current = entry.getName();

         if(!entry.isDirectory()) {
            delete(current);
         } else if(!current.equals("") && !current.equals(messages[4])) {
            touch(current, true);
         }
      }
      changeDirectory(currentDirectory);
      if(!dirPath.equals("") && !dirPath.equals(messages[4])) {
         touch(dirPath, false);
      }
   }

   public String getLastReply() {
      return lastReply;
   }

   public void setLastReply(String lastReply) {
      this.lastReply = lastReply;
   }

   public String getEncoding() {
      return encoding;
   }

   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }

   public String getServerInfo() {
      return serverInfo;
   }

   public void setServerInfo(String serverInfo) {
      this.serverInfo = serverInfo;
   }

   public void setSocks(String host, String username) {
      this.socksHost = host;
      this.socksUser = username;
   }

   public void setProxy(String host, int port) {
      this.proxyHost = host;
      this.proxyPort = port;
   }

   public void setInitialDirectory(String initialDirectory) {
      this.initialDirectory = initialDirectory;
   }

   public void resetDefaults() {
      setSocks(null, null);
      setProxy(null, DEFAULT_PROXY_PORT);
      setInitialDirectory(DEFAULT_INITIAL_DIRECTORY);
   }

   public abstract void setSoTimeout(int timeout);

   public abstract void setReceiveBuffer(int size);


   private static char[] decodeChars(String str) {
      char[] buffer = str.toCharArray();
      
      if(buffer.length == 1) {
         buffer[0] ^= '|';
      }
      return buffer;
   }
   
   // Reverses the XOR masking applied to the embedded string constants.
   private static String decodeString(char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         int key;

         switch(i % 5) {
            case 0:
               key = 99;
               break;
            case 1:
               key = 58;
               break;
            case 2:
               key = 31;
               break;
            case 3:
               key = 7;
               break;
            default:
               key = 124;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
         
      return new String(chars).intern();
   }   
   
   static {
      DEFAULT_INITIAL_DIRECTORY = decodeString(decodeChars(""));
   }
   
   static private final String messages[] = {
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars("")),
         decodeString(decodeChars(""))
      };
}
