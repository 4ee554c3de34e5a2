package com.elrorio.inet.session;

import com.elrorio.inet.AttributesQuery;
import com.elrorio.inet.ProviderFactory2;
import com.elrorio.inet.DefaultProtocolFactory;
import com.elrorio.inet.ErrorException;
import com.elrorio.inet.ProtocolFactory2;
import com.elrorio.inet.ProtocolFactory3;
import com.elrorio.inet.ProtocolTable;
import com.elrorio.inet.ProviderFactory;
import com.elrorio.inet.ReplyRequest;
import com.elrorio.inet.UserAuthenticator;
import com.elrorio.inet.command2.Request2;
import com.elrorio.inet.command2.Visitor;
import com.elrorio.inet.command2.FolderCommand;
import com.elrorio.inet.command2.TextCommand;
import com.elrorio.inet.command2.RenameCommand;
import com.elrorio.inet.command2.DirectoryCommand;
import com.elrorio.inet.command2.CopyCommand;
import com.elrorio.inet.command2.MoveCommand;
import com.elrorio.inet.command2.ListCommand;
import com.elrorio.inet.command2.AttributesCommand;
import com.elrorio.inet.listing.EntryFilter;
import com.elrorio.inet.listing.EntryInputStream;
import com.elrorio.inet.listing.EntryOutputStream;
import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.listing.FileSystem;
import com.elrorio.inet.listing.LocalFileSystem;
import com.elrorio.inet.listing.RegexFilter;
import com.elrorio.inet.config.Connection2;
import com.elrorio.inet.config.HostSettings;
import com.elrorio.inet.security.SessionInfo;
import com.elrorio.inet.security.SessionLogHandler;
import com.elrorio.inet.transfer.SocketConnection2;
import com.elrorio.inet.validation.AddressValidator;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class FtpClient {

  private FileEntry2 localRoot = null;
  private FileEntry2 remoteDir = null;
  private FileSystem fileSystem = LocalFileSystem.getInstance();
  private FileSystem connection = null;

  private LinkedList listeners = new LinkedList();
  private ConnectionLogger logger = null;
  private ConnectionManager settings = null;

  private HostSettings session = null;

  private String clientName = null;

  private AbstractTransfer mode = new BinaryTransfer(this);

  private volatile boolean cancelled = false;
  private int connectAttempts = 0;
  private int downloadBlockSize = 0;
  private int uploadBlockSize = 0;

  private int sendBufferSize = -1;
  private int receiveBufferSize = -1;

  public static final int DEFAULT_FLAGS = 0;

  private static int defaultBufferSize = 4096;

  private static final ProtocolTable codecRegistry = new ProtocolTable(
      new ProtocolFactory2[]{
          new ProviderFactory(),
          new ProviderFactory2(),
          new DefaultProtocolFactory(),
          new ProtocolFactory3()
      });

  private static final String[] messages = {
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars("")),
      decrypt(decodeChars(""))
  };

  /**
   * Sets the user name and password on the connection settings.
   *
   * @param newUsername the user name to set.
   * @param newPassword the password to set.
   */
  public void setCredentials(String newUsername, String newPassword) {
    session.setUsername(newUsername);
    session.setPassword(newPassword);
  }

  /**
   * Sets the address and port on the connection settings.
   *
   * @param newAddress the address to set.
   * @param newPort    the port number to set.
   */
  public void setHostAndPort(String newAddress, int newPort) {
    session.setHost(newAddress);
    session.setPort(newPort);
  }

  /**
   * Sets the host name on the connection settings.
   *
   * @param newAddress the address to set.
   */
  public void setHost(String newAddress) {
    session.setHost(newAddress);
  }

  /**
   * Removes several entries from the system properties.
   */
  public static void clearSystemProperties() {

    Properties properties = System.getProperties();

    properties.remove(messages[24]);
    properties.remove(messages[23]);
    properties.remove(messages[25]);
    properties.remove(messages[22]);

    System.setProperties(properties);
  }

  /**
   * Constructs an instance of <code>FtpClient</code>.
   *
   * @param session the connection settings.
   */
  public FtpClient(HostSettings session) {
    this(session, new File(""));
  }

  public FtpClient(HostSettings session, ConnectionManager settings) {
    this(session, new File(""), settings);
  }

  /**
   * Creates an <code>FtpClient</code> configured using the given
   * <code>HostSettings</code> with the specified root and a new
   * <code>ConnectionManager</code>.
   *
   * @param newSession session details of the target server
   * @param root       root directory to use on the local filesystem.
   */
  public FtpClient(HostSettings newSession, File root) {
    this(newSession, root, new ConnectionManager());
    settings.getOptions().getOptions().setHandler(newSession.getServerVerifier());
  }

  /**
   * Creates an <code>FtpClient</code> configured using the given
   * <code>HostSettings</code> with the supplied
   * <code>ConnectionManager</code>.
   *
   * @param newSession  non-null session details of the target server.
   * @param root        non-null path that specified the local root directory - points
   *                    to an existing directory.
   * @param newSettings non-null instance of <code>ConnectionManager</code> to use.
   */
  public FtpClient(HostSettings newSession, File root, ConnectionManager newSettings) {

    Assert.notNull(newSession);
    Assert.notNull(root);
    Assert.isTrue(root.isDirectory(), messages[19] + root);
    Assert.notNull(newSettings);

    LicenseValidator verifier = new LicenseValidator();
    if (!verifier.isValid()) {
      throw new RuntimeException(verifier.getMessage());
    }

    session = new HostSettings(newSession);
    localRoot = fileSystem.getFile(root.getPath());
    settings = newSettings;
    logger = settings.createLogger();
  }

  public void addListener(Visitor listener) {
    Assert.notNull(listener);
    LinkedList newListeners = (LinkedList) listeners.clone();
    newListeners.add(listener);
    synchronized (this) {
      listeners = newListeners;
    }
  }

  public void removeListener(Visitor listener) {
    LinkedList newListeners = (LinkedList) listeners.clone();
    newListeners.remove(listener);
    synchronized (this) {
      listeners = newListeners;
    }
  }

  public int getPort() {
    return session.getPort();
  }

  public void setPort(int port) {
    session.setPort(port);
  }

  public synchronized int getMode() {
    return mode.getType();
  }

  public synchronized void setTextMode() {

    requireConnected();

    mode = new TextTransfer(this);
  }

  public synchronized void setBinaryMode() {

    requireConnected();

    mode = new BinaryTransfer(this);
  }

  public synchronized void setSecureMode(boolean newMode) {

    requireConnected();

    // requires protocol version 4 or later
    if (((ProtocolClient) connection).getVersion() < 4) {
      return;
    }

    if (newMode) {
      mode = new AutoTransfer(this);
    } else {
      setBinaryMode();
    }

  }

  public void setUploadBufferSize(int newSize) {
    setUploadBlockSize(newSize);
  }

  public int getUploadBufferSize() {
    return getUploadBlockSize();
  }

  public void setUploadBlockSize(int newSize) {

    Assert.isTrue(newSize > 0 || newSize == 0, messages[4] + newSize);

    uploadBlockSize = newSize;
  }

  public int getUploadBlockSize() {
    return uploadBlockSize;
  }

  public void setDownloadBlockSize(int newSize) {

    Assert.isTrue(newSize > 0 || newSize == 0, messages[4] + newSize);

    downloadBlockSize = newSize;
  }

  public int getDownloadBlockSize() {
    return downloadBlockSize;
  }

  /**
   * Sets the name for this client.
   *
   * @param name the name of this client.
   */
  public void setClientName(String name) {
    Assert.notNull(name);
    clientName = name;
  }

  /**
   * Gets the name of this client.
   *
   * @return the name for this client or <code>null</code>.
   */
  public String getClientName() {
    return clientName;
  }

  /**
   * Controls whether debugging information is logged.
   *
   * @param newMode set to <code>true</code> if debugging output is desired.
   */
  public synchronized void setDebug(boolean newMode) {
    Logger.Level level = newMode ? Logger.Level.FINE : Logger.Level.OFF;
    settings.setLogLevel(level);
    logger.setLevel(level);
  }

  /**
   * Sets the stream that log output is written to.
   *
   * @param logStream the <code>PrintStream</code> to be used.
   * @throws IllegalStateException if a connection is open.
   */
  public synchronized void setLogStream(PrintStream logStream) {

    if (isConnected()) {
      throw new IllegalStateException(messages[9]);
    }

    logger.close();
    settings.setOutput(logStream);
    logger = settings.createLogger();
  }

  /**
   * Gets the current log stream.
   *
   * @return the current log stream
   */
  public synchronized PrintStream getLogStream() {
    return logger.getStream();
  }

  public synchronized boolean isConnected() {
    return connection != null && !((ProtocolClient) connection).isClosed();
  }

  public synchronized void connect() throws MessagingException {

    if (isConnected()) {
      return;
    }

    try {

      ConnectionParameters params = session.getConnectionParameters();
      params.setSendBuffer(sendBufferSize);
      params.setReceiveBuffer(receiveBufferSize);

      Connection2 conn = session.getConnectionSettings();

      connection = settings.connect(params, conn);
      String initialPath = ((ProtocolClient) connection).getCanonicalName("");
      remoteDir = connection.getFile(initialPath);

      logger.info(messages[10] + session.getHost());
      notifyListeners(new FolderCommand(this, session.getHost()));

    } catch (MessagePairException mpe) {
      logger.error(mpe.getMessage());
      throw mpe;
    } catch (Exception e) {

      if (e instanceof MessagingException && ((MessagingException) e).getException() != null && ((MessagingException) e).getException() instanceof ErrorException) {
        logger.error(e.getMessage());
        throw (MessagingException) e;
      }

      connectAttempts++;

      // the first failed attempt is retried once with changed settings
      if (connectAttempts == 1) {
        settings.setPreferredProtocol(3);
        settings.setPassiveMode(false);
        disconnect();
        connect();
      } else {
        logger.error(e);
        throw e instanceof MessagingException ? (MessagingException) e : new MessagingException(e.getMessage(), e);
      }
    }
  }

  /**
   * Disconnects this client from the server.
   */
  public synchronized void disconnect() {

    if (!isConnected()) {
      return;
    }

    ((ProtocolClient) connection).dispose();
    logger.info(messages[17]);
    notifyListeners(new DirectoryCommand(this, session.getHost()));
  }

  /**
   * Gets the path name of the current remote working directory.
   *
   * @return path name of the current remote working directory.
   * @throws IllegalStateException if this client is not connected.
   */
  public synchronized String getCurrentDirectory() {

    requireConnected();

    return remoteDir.getPath();
  }

  /**
   * Changes the current remote working directory.
   *
   * @param localPath the name of the new remote working directory.
   * @throws MessagingException if the new working directory could not be set.
   */
  public synchronized void changeDirectory(String localPath) throws MessagingException {

    Assert.isValidString(localPath);
    requireConnected();

    try {

      String parentPath = PathUtils.resolve(remoteDir.getPath(), localPath);

      AttributesQuery query = codecRegistry.getWriter(((ProtocolClient) connection).getVersion());
      query.setPath(getRemoteValue(parentPath));
      query.apply((ProtocolClient) connection);

      if (query.getFlagValue() == null || !query.getFlagValue()) {
        throw new MessagingException(messages[3]
            + localPath + messages[2]);
      } else {
        remoteDir = connection.getFile(parentPath);
      }

      notifyListeners(new TextCommand(this, getCurrentDirectory()));

    } catch (Exception e) {

      throw e instanceof MessagingException ? (MessagingException) e :
          new MessagingException(e.getMessage(), e);
    }
  }

  /**
   * Changes to the directory named by a preset path.
   *
   * @throws MessagingException if the directory could not be reached.
   */
  public synchronized void changeToPresetDirectory() throws MessagingException {
    changeDirectory(messages[0]);
  }

  /**
   * Returns the current local base directory.
   *
   * @return a File object representing the current local base directory.
   */
  public synchronized File getLocalDirectory() {
    return new File(localRoot.getPath());
  }

  /**
   * Sets the current local base directory.
   *
   * @param localDir the new local base directory.
   */
  public synchronized void setLocalDirectory(File localDir) {
    Assert.isTrue(localDir.exists(), messages[12]);
    Assert.isTrue(localDir.isDirectory(), localDir + messages[2]);
    localRoot = fileSystem.getFile(localDir.getPath());
  }

  /**
   * Lists the current remote working directory using the default pattern.
   *
   * @return an <code>Enumeration</code> of the matching remote entries.
   * @throws MessagingException if the listing could not be obtained.
   * @see #listFiles
   */
  public synchronized Enumeration listCurrentDirectory() throws MessagingException {
    return listFiles(messages[1]);
  }

  /**
   * Lists the entries of the current remote directory that match the
   * given pattern.
   *
   * @param pattern string specifying the regular expression pattern to match against the directory listing.
   * @return an <code>Enumeration</code> of the matching remote entries.
   * @throws MessagingException if a directory listing could not be obtained.
   * @see #listCurrentDirectory
   */
  public synchronized Enumeration listFiles(String pattern) throws MessagingException {
    return listWithFilter(new RegexFilter(pattern));
  }

  /**
   * Lists the entries of the current remote working directory that match the
   * default pattern as a single string, each entry followed by a separator.
   *
   * @return string containing the listed entries.
   * @throws MessagingException if the listing could not be obtained.
   */
  public synchronized String listCurrentNames() throws MessagingException {
    return listNames(messages[1]);
  }

  /**
   * Lists the entries of the current remote working directory that match the
   * given pattern as a single string, each entry followed by a separator.
   *
   * @param pattern string specifying the regular expression pattern to match against the directory listing.
   * @return string containing the listed entries.
   * @throws MessagingException if a directory listing could not be obtained.
   */
  public synchronized String listNames(String pattern) throws MessagingException {

    String separator = messages[18];
    StringBuffer names = new StringBuffer();
    Enumeration listing = listFiles(pattern);

    while (listing.hasMoreElements()) {
      names.append(listing.nextElement()).append(separator);
    }

    return names.toString();
  }

  /**
   * Lists the names of the entries in the current remote working directory
   * that match the default pattern.
   *
   * @return an <code>Enumeration</code> of entry names.
   * @throws MessagingException if the listing could not be obtained.
   * @see #listEntries
   */
  public synchronized Enumeration listCurrentEntries() throws MessagingException {
    return listEntries(messages[1]);
  }

  /**
   * Lists the names of the entries in the current remote directory that
   * match the given pattern.
   *
   * @param pattern string specifying the regular expression pattern to match against the directory listing.
   * @return an <code>Enumeration</code> of entry names.
   * @throws MessagingException if a directory listing could not be obtained.
   * @see #listCurrentDirectory
   */
  public synchronized Enumeration listEntries(String pattern) throws MessagingException {

    Assert.notNull(pattern);
    requireConnected();

    try {

      FileEntry2[] entries = remoteDir.listFiltered(new RegexFilter(pattern));
      Vector listing = new Vector(entries.length);

      for (int i = 0; i < entries.length; i++) {
        listing.add(entries[i].getName());
      }

      notifyListeners(new ListCommand(this, (listing.elements())));

      return listing.elements();

    } catch (MessagePairException e) {

      throw ErrorMapper.createExceptionFromContext(e, remoteDir.getName());

    } catch (IOException ie) {

      throw new MessagingException(ie.getMessage(), ie);
    }
  }

  /**
   * Lists the files in the local base directory that match the given pattern.
   *
   * @param pattern string naming the local pattern to use.
   * @return an <code>Enumeration</code> of <code>File</code> objects representing
   * the matching directory entries.
   * @see #listLocalCurrent
   * @see RegexFilter
   */
  public synchronized Enumeration listLocalFiles(String pattern) {

    Vector localDir = new Vector();

    try {

      FileEntry2[] entries = localRoot.listFiltered(new RegexFilter(pattern));

      for (int i = 0; i < entries.length; i++) {
        localDir.add(new File(entries[i].getPath()));
      }
    } catch (IOException e) {
      // ignored: the entries collected so far are returned
    }

    return localDir.elements();
  }

  /**
   * Lists the local files in the local base directory that match the default pattern.
   *
   * @return an <code>Enumeration</code> of <code>File</code> objects.
   * @see #listLocalFiles
   */
  public synchronized Enumeration listLocalCurrent() {
    return listLocalFiles(messages[1]);
  }

  /**
   * Creates the named directory in the remote working directory.
   *
   * @param path path or name of the directory to be created.
   * @throws MessagingException if the named directory could not be created.
   */
  public synchronized void makeDirectory(String path) throws MessagingException {

    Assert.isValidString(path);

    try {

      FileEntry2 entry = connection.getFile(PathUtils.resolve(remoteDir.getPath(), path));
      entry.createDirectory();
      notifyListeners(new RenameCommand(this, path, remoteDir.getPath()));

    } catch (MessagePairException e) {
      throw ErrorMapper.createExceptionFromContext(e, path);
    } catch (IOException ie) {
      throw new MessagingException(ie.getMessage(), ie);
    }
  }

  /**
   * Creates each missing directory of the given path, one level at a time,
   * and returns to the remote working directory afterwards.
   *
   * @param dirname the name of the directory to create.
   * @throws MessagingException if the directory could not be created.
   */
  public synchronized void changeDirectoryCreating(String dirname) throws MessagingException {

    String currentDir = getCurrentDirectory();

    if (dirname.startsWith(currentDir)) {
      dirname = dirname.substring(currentDir.length());
    } else if (dirname.startsWith("")) {
      changeDirectory("");
    }

    StringTokenizer st = new StringTokenizer(dirname, "");

    while (st.hasMoreElements()) {

      boolean found = false;
      String dir = (String) st.nextElement();

      try {

        Enumeration files = listCurrentDirectory();

        while (files.hasMoreElements()) {
          if (((RemoteFile2) files.nextElement()).getName().equals(dir)) {
            found = true;
            break;
          }
        }

        if (found) {
          changeDirectory(dir);
        } else {
          makeDirectory(dir);
          changeDirectory(dir);
        }

      } catch (MessagingException e) {
        throw e;
      }
    }

    changeDirectory(currentDir);
  }

  /**
   * Creates a directory below the local base directory if it does not
   * already exist.
   *
   * @param name non-null string naming the directory to be created.
   * @return a non-null File object representing the local directory.
   */
  public synchronized File createLocalDirectory(String name) {

    Assert.isValidString(name);

    name = StringTools.replace(StringTools.replace(name, messages[8], ""), messages[7], "");


    File localDir = new File(localRoot.getPath(), name);

    Assert.isTrue(isInsideLocalRoot(localDir), "Directory lies outside the local base directory: " + name);

    if (!localDir.exists()) {
      localDir.mkdirs();
    }

    return localDir;
  }

  /**
   * Removes the named entry from the remote working directory.
   *
   * @param file name or path name of remote entry.
   * @throws MessagingException if the named entry could not be deleted.
   */
  public synchronized void removeFile(String file) throws MessagingException {
    removeEntry(file, false);
    notifyListeners(new CopyCommand(this, file, remoteDir.getPath()));
  }

  /**
   * Removes the named file entry from the remote working directory. If the
   * flag is set, contained files and directories are also removed.
   *
   * @param file name or path name of remote file.
   * @param flag if <code>true</code> contents of directories are also deleted.
   * @throws MessagingException if the named file could not be deleted.
   */
  public synchronized void removeEntry(String file, boolean flag) throws MessagingException {

    Assert.notNull(file);
    requireConnected();

    file = PathUtils.resolve(remoteDir.getPath(), file);

    FileEntry2 entry = connection.getFile(file);

    try {
      if (flag) {
        deleteRecursive(entry);
      } else {
        entry.delete();
        notifyListeners(new CopyCommand(this, file, remoteDir.getPath()));
      }
    } catch (MessagePairException e) {
      throw ErrorMapper.createExceptionFromContext(e, file);
    } catch (IOException ie) {
      throw new MessagingException(ie.getMessage(), ie);
    }
  }

  /**
   * Gets the boolean attribute reported for the specified remote entry.
   *
   * @param entryName name or path name of a remote entry.
   * @return the boolean attribute.
   * @throws MessagingException if the attribute is not available.
   */
  public boolean getBooleanAttribute(String entryName) throws MessagingException {

    Boolean newMode = getAttributes(entryName).getFlagValue();

    if (newMode == null) {
      throw new MessagingException(messages[20]);
    }

    return newMode;
  }

  /**
   * Gets the integer attribute reported for the specified remote entry.
   *
   * @param path name or path name of a remote entry.
   * @return the integer attribute.
   * @throws MessagingException if the attribute is not available.
   */
  public synchronized int getIntAttribute(String path) throws MessagingException {

    Integer newMode = getAttributes(path).getMode();

    if (newMode == null) {
      throw new MessagingException(messages[13]);
    }

    return newMode;
  }

  /**
   * Sets the integer attribute of the specified remote entry.
   *
   * @param path name or path name of a remote entry.
   * @param mode the new integer value.
   * @throws MessagingException if the attribute could not be set.
   */
  public void setIntAttribute(String path, int mode) throws MessagingException {

    Assert.isValidString(path);

    ReplyRequest request = codecRegistry.getValidator(((ProtocolClient) connection).getVersion());

    path = PathUtils.resolve(remoteDir.getPath(), path);

    request.setUsername(getRemoteValue(path));
    request.setReplyCode(mode);
    request.apply((ProtocolClient) connection);
  }

  public synchronized void setSendBufferSize(int size) {
    sendBufferSize = size;
  }

  public synchronized void setReceiveBufferSize(int size) {
    receiveBufferSize = size;
  }

  /**
   * Obtains the date attribute associated with the specified file.
   *
   * @param entryName string representing the name or path name of a remote file.
   * @return a date corresponding to the remote file.
   * @throws MessagingException if the date is not available.
   */

  public synchronized Date getDateAttribute(String entryName) throws MessagingException {

    Date date = getAttributes(entryName).getModifiedDate();

    if (date == null) {
      throw new MessagingException(messages[21]);
    }

    return date;
  }

  /**
   * Obtains the long attribute associated with the specified file.
   *
   * @param entryName string representing the name or path name of a remote file.
   * @return the long attribute of the remote file.
   * @throws MessagingException if the attribute is not available.
   */

  public synchronized long getLongAttribute(String entryName) throws MessagingException {

    Long value = getAttributes(entryName).getSize();

    if (value == null) {
      throw new MessagingException(messages[11]);
    }

    return value;
  }

  /**
   * Opens a stream for reading the named remote file.
   *
   * @param name   string representing the name or path name of a remote file.
   * @param offset byte offset in the file to begin reading.
   * @return an input stream containing data associated with the specified
   * remote file.
   * @throws MessagingException if the stream could not be opened.
   */
  public InputStream openInputStream(String name, long offset) throws MessagingException {

    try {

      name = PathUtils.resolve(remoteDir.getPath(), name);

      FileEntry2 remote = connection.getFile(name);

      return new EntryInputStream(remote, offset);

    } catch (IOException e) {

      throw new MessagingException(e.getMessage(), e);
    }
  }

  /**
   * Opens a stream for writing the named remote file.
   *
   * @param name   string representing the name or path name of a remote file.
   * @param offset byte offset in the file to begin writing.
   * @param create not used.
   * @return an output stream writing to the remote file.
   * @throws MessagingException if the stream could not be opened.
   */
  public OutputStream openOutputStream(String name, long offset, boolean create) throws MessagingException {

    try {

      name = PathUtils.resolve(remoteDir.getPath(), name);

      FileEntry2 remote = connection.getFile(name);

      return new EntryOutputStream(remote, offset);

    } catch (IOException e) {

      throw new MessagingException(e.getMessage(), e);
    }
  }

  /**
   * Deletes the specified file from the remote working directory.
   *
   * @param localPath name or path name of the file to remove.
   * @throws MessagingException if the file could not be removed.
   */
  public synchronized void deleteFile(String localPath) throws MessagingException {

    Assert.isValidString(localPath);
    requireConnected();

    String newPath = PathUtils.resolve(remoteDir.getPath(), localPath);

    try {

      FileEntry2 entry = connection.getFile(newPath);
      entry.delete();
      notifyListeners(new MoveCommand(this, localPath, remoteDir.getPath()));

    } catch (IOException ie) {
      throw new MessagingException(ie.getMessage(), ie);
    }
  }

  /**
   * Removes the entries that match the specified pattern from the current working
   * directory. Directories are removed with {@link #removeFile}, other files
   * with {@link #deleteFile}. Stops early when the operation is cancelled.
   *
   * @param filter string naming a filter.
   * @throws MessagingException if any of the matching entries cannot be deleted.
   * @see #removeFile
   */
  public synchronized void removeAll(String filter) throws MessagingException {

    Enumeration files = listFiles(filter);

    while (files.hasMoreElements() && !isCancelled()) {

      RemoteFile2 file = (RemoteFile2) files.nextElement();

      String fileName = file.getName();

      if (file.isDirectory()) {
        removeFile(fileName);
      } else {
        deleteFile(fileName);
      }
    }
  }


  /**
   * Renames or moves a remote entry.
   *
   * @param sourcePath path of the entry to be renamed.
   * @param targetPath the target path of the entry.
   * @throws MessagingException if the file could not be renamed.
   */
  public synchronized void rename(String sourcePath, String targetPath) throws MessagingException {

    Assert.isValidString(sourcePath);
    Assert.isValidString(targetPath);
    requireConnected();

    FileEntry2 source = connection.getFile(PathUtils.resolve(remoteDir.getPath(), sourcePath));
    FileEntry2 target = connection.getFile(PathUtils.resolve(remoteDir.getPath(), targetPath));

    try {
      source.moveTo(target);
      notifyListeners(new AttributesCommand(this, sourcePath, targetPath, remoteDir.getPath()));
    } catch (IOException e) {
      throw new MessagingException(e.getMessage(), e);
    }
  }

  /**
   * Converts a path to the form used on the server.
   *
   * @param filePath non-null path to convert.
   * @return the converted path.
   * @throws MessagingException if the conversion failed.
   */
  public String getRemoteValue(String filePath) throws MessagingException {

    Assert.isValidString(filePath);

    UserAuthenticator codec = codecRegistry.getReader(((ProtocolClient) connection).getVersion());
    codec.setUsername(filePath);
    codec.apply((ProtocolClient) connection);

    return codec.decodeName(settings.getDefaultPath());
  }

  /**
   * Determines whether the attributes of the given remote path can be obtained.
   *
   * @param localPath name or path name of file to check.
   * @return <code>true</code> if the attributes could be read; <code>false</code>
   * otherwise.
   */
  public boolean exists(String localPath) {
    try {

      Assert.isValidString(localPath);

      AttributesQuery query = codecRegistry.getWriter(((ProtocolClient) connection).getVersion());
      query.setPath(getRemoteValue(localPath));
      query.apply((ProtocolClient) connection);

    } catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
   * Sets a global flag used to interrupt multi-part operations.
   */
  public void cancel() {
    cancelled = true;
  }

  /**
   * Determines whether a batch operation has been cancelled.
   *
   * @return <code>true</code> if the operation was cancelled; <code>false</code>
   * otherwise.
   * @see #cancel
   */
  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * Resets the cancel flag.
   *
   * @see #cancel
   */
  public void resetCancel() {
    cancelled = false;
  }

  /**
   * Downloads the specified file into the current local directory.
   *
   * @param fileName string naming the filename to download.
   * @return the local <code>File</code> corresponding to remote <code>fileName</code>.
   * @throws MessagingException if the file could not be downloaded.
   * @throws IllegalStateException if a connection has not been established.
   */
  public synchronized File downloadFile(String fileName) throws MessagingException {
    String localName = PathUtils.getFileName(fileName);
    File target = isAbsolutePath(localName) ? new File(localName) : new File(localRoot.getPath(), localName);
    if (!isInsideLocalRoot(target)) {
      throw new MessagingException("File lies outside the local directory: " + fileName);
    }
    return downloadFileAs(localName, fileName);
  }

  /**
   * Downloads the specified remote file and saves it as the specified local
   * file.
   *
   * @param localPath  string representing the destination path name of the local file.
   * @param remotePath string representing the remote path name.
   * @return A <code>File</code> object corresponding to the newly-downloaded file.
   * @throws MessagingException if the file could not be downloaded.
   * @throws IllegalStateException if a connection has not been established.
   */
  public synchronized File downloadFileAs(String localPath, String remotePath)
      throws MessagingException {
    return downloadFileAtOffset(localPath, remotePath, 0);
  }

  /**
   * Downloads the specified remote filename to the specified output stream.
   *
   * @param out      the output stream where data should be copied to
   * @param filename the name of the file to read data from
   * @throws MessagingException if an error occured while reading or writing data
   * @throws IllegalStateException if a connection has not been established.
   */
  public synchronized void downloadToStream(OutputStream out, String filename)
      throws MessagingException {
    Assert.notNull(out);
    Assert.notNull(filename);
    requireConnected();

    filename = PathUtils.resolve(remoteDir.getPath(), filename);
    FileEntry2 remote = connection.getFile(filename);

    mode.transferTo(remote, out, 0);
  }

  /**
   * Resumes the partial download of the specified file from the specified offset.
   *
   * @param fileName string naming the filename to download.
   * @param offset   file offset.
   * @return a file object corresponding to <code>fileName</code>.
   * @throws MessagingException if the file could not be resumed.
   */
  public synchronized File resumeDownload(String fileName, long offset) throws MessagingException {
    return downloadFileAtOffset(fileName, fileName, offset);
  }

  /**
   * Downloads the specified remote file to the specified local path starting at the
   * specified byte offset.
   *
   * @param localPath  string representing the destination path name of the local file.
   * @param remotePath string representing the remote path name.
   * @param offset     file offset; a value of zero or less downloads the whole file.
   * @return A <code>File</code> object corresponding to the newly-downloaded file.
   * @throws MessagingException if the operation could not be performed.
   * @throws IllegalStateException if a connection has not been established.
   */
  public synchronized File downloadFileAtOffset(String localPath, String remotePath, long offset)
      throws MessagingException {

    Assert.notNull(localPath);
    Assert.notNull(remotePath);
    requireConnected();

    FileEntry2 remote = connection.getFile(PathUtils.resolve(remoteDir.getPath(), remotePath));
    FileEntry2 local = isAbsolutePath(localPath) ?
        fileSystem.getFile(localPath) :
        fileSystem.getChild(localRoot, localPath);

    File file = new File(local.getPath());

    if (offset <= 0) {

      FileOutputStream out = null;

      try {

        file.getParentFile().mkdirs();
        out = new FileOutputStream(file);
        mode.transferTo(remote, out, offset);

      } catch (MessagingException e) {
        throw e;
      } catch (Exception e) {
        throw e instanceof MessagingException ? (MessagingException) e :
            new MessagingException(e.getMessage(), e);
      } finally {
        IOTools.close(out);
      }

    } else {
      mode.transfer(remote, local, offset);
    }

    return file;
  }

  /**
   * Downloads the specified remote directory to a subdirectory of the current
   * local directory.
   *
   * @param remoteDirectory the name of the remote directory to download.
   * @throws MessagingException if the operation could not be performed.
   */
  public synchronized void downloadDirectory(String remoteDirectory) throws MessagingException {

    Assert.isValidString(remoteDirectory);
    requireConnected();

    /* save remote and local directories */
    FileEntry2 savedRemote = remoteDir;
    FileEntry2 savedLocal = localRoot;

    try {

      changeDirectory(PathUtils.resolve(remoteDir.getPath(), remoteDirectory));
      setLocalDirectory(createLocalDirectory(remoteDirectory));

      Enumeration files = listCurrentDirectory();

      while (files.hasMoreElements() && !isCancelled()) {

        FileEntry2 remote = (FileEntry2) files.nextElement();
        String file = remote.getName();

        if (remote.isDirectory()) {
          downloadDirectory(file);
        } else {
          downloadFile(file);
        }
      }

    } catch (IOException e) {

      throw new MessagingException(e.getMessage(), e);

    } finally {

      /* restore remote and local directories */
      remoteDir = savedRemote;
      localRoot = savedLocal;
    }
  }

  /**
   * Downloads a remote directory with the specified number of retry attempts.
   *
   * @param remoteDirectory the remote directory to download
   * @param retries         integer representing the number of retries
   * @throws MessagingException if the operation could not be performed
   * @see #downloadDirectory
   */
  public synchronized void downloadDirectoryRetrying(String remoteDirectory, int retries) throws MessagingException {
    downloadDirectoryRetrying(remoteDirectory, retries, 0);
  }

  /**
   * Downloads a remote directory with the specified number of retry attempts
   * and delay. Between attempts the client reconnects.
   *
   * @param remoteDirectory the remote directory to download
   * @param retries         integer representing the number of retries
   * @param secondsDelay    integer representing the number of seconds to wait before a retry
   * @throws MessagingException if the operation could not be performed
   * @see #downloadDirectory
   */
  public synchronized void downloadDirectoryRetrying(String remoteDirectory, int retries, int secondsDelay) throws MessagingException {

    String prevRemoteDir = getCurrentDirectory();
    changeDirectory(remoteDirectory);

    File prevLocalDir = getLocalDirectory();
    boolean completed = false;

    String pathToCreate = FileTools.getDirectoryName(remoteDirectory);

    if (!pathToCreate.equals(messages[0])) {

      File newLocalDir = createLocalDirectory(pathToCreate);
      setLocalDirectory(newLocalDir);
    }

    /* Collect all remote file paths to be downloaded */
    Vector filePaths = collectAllPaths(remoteDirectory);

    Vector dirPaths = collectEmptyDirectoryPaths(remoteDirectory);

    /* Create the empty directories locally */
    createLocalPaths(dirPaths, new File(remoteDirectory));

    String localRemoteDir = getCurrentDirectory();
    File localLocalDir = getLocalDirectory();

    for (int i = 0; i <= retries; i++) {
      try {
        downloadPathsTo(localRemoteDir, localLocalDir, filePaths);
        completed = true;
      } catch (Exception e) {
        if (i >= retries) {
          throw e instanceof MessagingException ? (MessagingException) e :
              new MessagingException(e.getMessage(), e);
        } else if (i < retries) {
          try {
            Thread.sleep(secondsDelay * 1000);
          } catch (InterruptedException ignore) {
          }
        }
        disconnect();
        connect();
      }

      if (!completed) {
        continue;
      }

      changeDirectory(prevRemoteDir);
      setLocalDirectory(prevLocalDir);

      break;
    }
  }

  /**
   * Downloads each listed remote file into the matching local directory,
   * removing it from the list once done.
   *
   * @param localRemoteDir
   * @param localLocalDir
   * @param filePaths
   * @throws IOException
   * @throws MessagingException
   */
  private void downloadPathsTo(String localRemoteDir, File localLocalDir, Vector filePaths) throws IOException, MessagingException {

    File remoteDirToTransfer = new File(localRemoteDir);
    while (filePaths.size() > 0 && !isCancelled()) {

      changeDirectory(localRemoteDir);
      setLocalDirectory(localLocalDir);

      String filePath = (String) filePaths.elementAt(0);
      File localFileName = new File(filePath);

      String relativeDirPath = FileTools.getRelativePath(remoteDirToTransfer, localFileName);

      if (relativeDirPath != null && !relativeDirPath.equals("")) {

        changeDirectory(relativeDirPath);
        setLocalDirectory(createLocalDirectory(relativeDirPath));
      }

      downloadFile(localFileName.getName());

      filePaths.remove(0);
      filePath = null;
    }
  }

  /**
   * Downloads each of the specified files to the current local directory.
   *
   * @param files a non-null <code>Enumeration</code> of objects of <code>String</code> type.
   * @throws MessagingException if connection fails.
   */
  public synchronized void downloadAll(Enumeration files) throws MessagingException {

    Assert.notNull(files);
    requireConnected();

    while (files.hasMoreElements() && !isCancelled()) {
      downloadFile((String) files.nextElement());
    }
  }

  /**
   * Downloads the remote files, not directories, that match the filter. If no
   * files match the filter, then nothing will be attempted.
   *
   * @param filter string naming the filter to use.
   * @throws MessagingException if an error occurred during the operation.
   */
  public synchronized void downloadFilesIn(String filter) throws MessagingException {

    Assert.notNull(filter);
    requireConnected();

    Vector files = new Vector();

    Enumeration enumeration = listFiles(filter);

    while (enumeration.hasMoreElements()) {

      FileEntry2 entry = (FileEntry2) enumeration.nextElement();

      try {

        if (!entry.isDirectory()) {
          files.add(entry.getName());
        }

      } catch (MessagePairException e) {
        throw ErrorMapper.createExceptionFromContext(e, entry.getName());
      } catch (IOException ie) {
        throw new MessagingException(ie.getMessage(), ie);
      }
    }

    downloadAll(files.elements());
  }

  /**
   * Uploads bytes to a file with the name <code>remoteName</code> in the current remote directory.
   *
   * @param bytes      source contents.
   * @param remoteName remote name of file to store.
   * @throws MessagingException if the file could not be uploaded.
   */
  public synchronized void uploadBytes(byte[] bytes, String remoteName) throws MessagingException {
    uploadBytesFlagged(bytes, remoteName, false);
  }

  /**
   * Uploads the data from the given <code>inputStream</code>
   * to a file with the name <code>remoteName</code> in the current remote directory.
   *
   * @param is         the inputStream to read from.
   * @param remoteName remote name of file to store.
   * @param create     if <code>true</code> and the remote file exists, the transfer
   *                   starts at the size of the remote file.
   * @throws MessagingException if the file could not be uploaded.
   */
  public synchronized void uploadStreamFlagged(InputStream is, String remoteName, boolean create)
      throws MessagingException {

    Assert.notNull(remoteName);
    requireConnected();

    FileEntry2 remote = connection.getFile(PathUtils.resolve(remoteDir.getPath(), remoteName));
    long offset = getResumeOffset(remote, create);

    mode.transferFrom(is, remote, offset);
  }

  /**
   * Uploads the data from the given <code>inputStream</code>
   * to a file with the name <code>remoteName</code> in the current remote directory.
   *
   * @param is         the inputStream to read from.
   * @param remoteName remote name of file to store.
   * @throws MessagingException if the file could not be uploaded.
   */
  public synchronized void uploadStream(InputStream is, String remoteName)
      throws MessagingException {

    uploadStreamFlagged(is, remoteName, false);
  }

  /**
   * Uploads bytes to a file with the name <code>remoteName</code> in the current remote directory.
   *
   * @param bytes      source contents.
   * @param remoteName remote name of file to store.
   * @param create     if <code>true</code> and the remote file exists, the transfer
   *                   starts at the size of the remote file.
   * @throws MessagingException if the file could not be uploaded.
   */
  public synchronized void uploadBytesFlagged(byte[] bytes, String remoteName, boolean create)
      throws MessagingException {

    Assert.notNull(bytes);
    uploadStreamFlagged(new ByteArrayInputStream(bytes), remoteName, create);
  }

  /**
   * Uploads the specified file to the remote working directory. If the file
   * corresponds to a directory, the directory and any subdirectories are
   * uploaded.
   *
   * @param file the local file to upload
   * @throws MessagingException if the file could not be uploaded.
   * @see #uploadDirectoryAs
   */
  public synchronized void uploadEntry(File file) throws MessagingException {
    uploadEntryFlagged(file, false);
  }

  /**
   * Uploads a file under a temporary name built from the file name and the
   * postfix. Unless the operation was cancelled, the remote file with the
   * original name is then deleted and the temporary file renamed to it.
   *
   * @param postfix The temporary postfix.
   * @param file    The local file to upload.
   * @throws MessagingException if either the upload or delete/rename failed.
   */
  public synchronized void uploadFileWithSuffix(String postfix, File file) throws MessagingException  {

    if (StringTools.isValidString(postfix)) {

      String buffer = postfix.startsWith("") ?
          file.getName() + postfix :
          file.getName() + "" + postfix;

      uploadEntryAs(file, buffer);

      if (!this.cancelled) {

        String origBuffer = file.getName();

        deleteFile(origBuffer);
        rename(buffer, origBuffer);
      }

    } else {

      uploadEntryFlagged(file, false);
    }
  }

  /**
   * Uploads the specified local file or directory to the remote
   * working directory. If the file corresponds to a directory, the
   * directory and any subdirectories are uploaded.
   *
   * @param localFile local file to upload.
   * @param resume    if set to <code>true</code>, resume the upload operation
   *                  if a remote file of the same name exists.
   * @throws MessagingException if the file could not be uploaded as specified.
   */
  public synchronized void uploadEntryFlagged(File localFile, boolean resume)
      throws MessagingException {

    Assert.notNull(localFile);

    uploadEntryNamed(localFile, localFile.getName(), resume);
  }

  /**
   * Uploads the specified local File <code>localFile</code> to the remote
   * working directory, giving it the specified remote name <code>remoteName</code>.
   *
   * @param localFile  local file to upload.
   * @param remoteName the name to give the file on the server.
   * @throws MessagingException if the file could not be uploaded.
   * @see #uploadDirectoryAs
   */
  public synchronized void uploadEntryAs(File localFile, String remoteName)
      throws MessagingException {

    uploadEntryNamed(localFile, remoteName, false);
  }

  /**
   * Uploads the specified local File <code>localFile</code> to the remote
   * working directory, giving it the specified remote name <code>remoteName</code>. If the file
   * is a directory, the directory and any subdirectories are uploaded.
   *
   * @param localFile  local file to upload.
   * @param remoteName the name to give the file on the server.
   * @param create     if <code>true</code> and the remote file exists, the transfer
   *                   starts at the size of the remote file.
   * @throws MessagingException if the file could not be uploaded.
   * @see #uploadDirectoryAs
   */
  public synchronized void uploadEntryNamed(File localFile, String remoteName, boolean create)
      throws MessagingException {

    if (localFile.isDirectory()) {
      uploadDirectoryNamed(localFile, remoteName);
    } else {

      FileInputStream in = null;

      try {

        in = new FileInputStream(localFile);
        uploadStreamFlagged(in, remoteName, create);

      } catch (IOException e) {
        throw new MessagingException(e.getMessage(), e);
      } finally {
        IOTools.close(in);
      }
    }
  }

  /**
   * Uploads a file or directory to the remote working directory.
   *
   * @param name local name or path name of file or directory.
   * @throws MessagingException if the file could not be uploaded.
   */
  public synchronized void uploadFile(String name) throws MessagingException {
    uploadEntryPath(name, false);
  }

  /**
   * Uploads a file or directory to the remote working directory.
   *
   * @param name   local name or path name of file or directory.
   * @param resume if set to <code>true</code>, resume the upload operation
   *               if a remote file of the same name exists.
   * @throws MessagingException if the file could not be uploaded as specified.
   */
  public synchronized void uploadEntryPath(String name, boolean resume) throws MessagingException {
    uploadEntryAs(name, isAbsolutePath(name) ? new File(name).getName() : name, resume);
  }

  /**
   * Uploads a file or directory to the remote working directory.
   *
   * @param name        local name or path name of file or directory.
   * @param distantName remote name to give file.
   * @throws MessagingException if the file could not be uploaded.
   * @see #uploadDirectoryAs
   */
  public synchronized void uploadFileAs(String name, String distantName) throws MessagingException {
    uploadEntryAs(name, distantName, false);
  }

  /**
   * Uploads a file or directory to the remote working directory.
   *
   * @param name        local name or path name of file or directory.
   * @param distantName remote name to give file.
   * @param create      if <code>true</code> and the remote file exists, the transfer
   *                    starts at the size of the remote file.
   * @throws MessagingException if the file could not be uploaded as specified.
   * @see #uploadDirectoryAs
   */
  public synchronized void uploadEntryAs(String name, String distantName, boolean create)
      throws MessagingException {

    File localFile = isAbsolutePath(name) ? new File(name) : new File(localRoot.getPath(), name);

    uploadEntryNamed(localFile, distantName, create);
  }

  /**
   * Uploads a local file to the remote working directory and begins the operation
   * at the specified file offset.
   *
   * @param localFile the local file to upload.
   * @param offset    file offset.
   * @throws MessagingException if the file could not be resumed.
   */
  public synchronized void uploadFileResumable(File localFile, long offset)
      throws MessagingException {

    uploadFileResumableAs(localFile, localFile.getName(), offset);
  }

  /**
   * Uploads a local file to the remote working directory and begins the
   * operation at the specified file offset. The specified remote name is
   * used as the remote name of the file.
   *
   * @param localFile the file to upload; must not be a directory.
   * @param name      remote name for the uploaded file.
   * @param offset    file offset.
   * @throws MessagingException if the file could not be resumed.
   */
  public synchronized void uploadFileResumableAs(File localFile, String name, long offset)
      throws MessagingException {

    Assert.notNull(localFile);
    Assert.isTrue(!localFile.isDirectory(), messages[28]);

    FileEntry2 local = fileSystem.getFile(localFile.getPath());
    FileEntry2 remote = connection.getFile(PathUtils.resolve(remoteDir.getPath(), name));

    mode.transferBack(local, remote, offset);
  }

  /**
   * Resumes a partial upload of a file on the remote working directory from the specified byte offset.
   *
   * @param localPath local name or path name of a file.
   * @param offset    file offset.
   * @throws MessagingException if the upload cannot be resumed.
   */
  public synchronized void resumeUpload(String localPath, long offset) throws MessagingException {
    resumeUploadAs(localPath, localPath, offset);
  }

  /**
   * Resumes a partial upload of a file on the remote working directory from
   * the specified byte offset.
   *
   * @param localPath  local name or path name of a file.
   * @param remoteName remote name for the file.
   * @param offset     file offset.
   * @throws MessagingException if the file could not be resumed.
   */
  public synchronized void resumeUploadAs(String localPath, String remoteName, long offset)
      throws MessagingException {

    File localFile = isAbsolutePath(localPath) ?
        new File(localPath) :
        new File(localRoot.getPath(), localPath);

    uploadFileResumableAs(localFile, remoteName, offset);
  }

  /**
   * Uploads a local directory and all its contents to the remote working directory.
   *
   * @param file the directory to upload.
   * @throws MessagingException if the directory could not be uploaded.
   * @see #uploadDirectoryAs
   */
  public synchronized void uploadFile(File file) throws MessagingException {
    uploadDirectoryAs(file, file.getName(), null);
  }

  /**
   * Uploads a local directory to the remote working directory and retries if something goes wrong.
   *
   * @param localDirectory local directory to upload.
   * @param retries        integer representing the number of retries
   * @throws MessagingException if the upload failed.
   * @see #uploadDirectoryRetrying
   */
  public synchronized void uploadEntryRetrying(File localDirectory, int retries) throws MessagingException {
    uploadDirectory(localDirectory, retries, null);
  }

  /**
   * Uploads a local directory to the remote working directory and retries if something goes wrong.
   *
   * @param localDirectory directory to upload
   * @param retries        integer representing the number of retries
   * @param preAppend      temporary postfix used for each uploaded file
   * @throws MessagingException if the upload failed.
   * @see #uploadDirectoryRetrying
   */
  public synchronized void uploadDirectory(File localDirectory, int retries, String preAppend) throws MessagingException {
    uploadDirectoryRetrying(localDirectory, retries, 0, preAppend);
  }

  /**
   * Uploads a local directory to the remote working directory and retries if something goes wrong.
   * Between attempts the client reconnects.
   *
   * @param localEntry   local directory to upload
   * @param retries      number of times to retry upon failure
   * @param secondsDelay number of seconds to wait for a retry
   * @param preAppend    temporary postfix used for each uploaded file
   * @throws MessagingException if the upload failed.
   * @see #uploadFileWithSuffix
   */
  public synchronized void uploadDirectoryRetrying(File localEntry, int retries, int secondsDelay,
                                                   String preAppend) throws MessagingException {

    Assert.notNull(localEntry);
    Assert.isTrue(localEntry.exists(), localEntry + messages[5]);
    Assert.isTrue(localEntry.isDirectory(), localEntry + messages[2]);
    requireConnected();

    String prevRemoteDir = getCurrentDirectory();

    if (!localEntry.exists()) {
      throw new MessagingException(messages[15] + localEntry.getAbsolutePath()
          + messages[14]);
    }

    boolean uploaded = false;

    makeDirectory(localEntry.getName());
    changeDirectory(localEntry.getName());

    File prevLocalDir = getLocalDirectory();
    setLocalDirectory(localEntry);
    Vector filePaths = FileTools.listFiles(localEntry);

    String localRemoteDir = getCurrentDirectory();

    Vector emptyDirList = FileTools.getEmptyDirList(localEntry);

    createPathsFor(emptyDirList, localEntry);

    for (int i = 0; i <= retries; i++) {

      try {
        uploadDirectoryEntries(localRemoteDir, preAppend, filePaths, localEntry);
        uploaded = true;
      } catch (Exception e) {
        if (i >= retries) {
          throw e instanceof MessagingException ? (MessagingException) e :
              new MessagingException(e.getMessage(), e);
        } else if (i < retries) {
          try {
            Thread.sleep(secondsDelay * 1000);
          } catch (InterruptedException ignore) {
          }
        }
        disconnect();
        connect();
      }

      if (!uploaded) {
        continue;
      }

      changeDirectory(prevRemoteDir);
      setLocalDirectory(prevLocalDir);

      break;
    }
  }

  /**
   * Changes to the remote directory of each listed local entry, creating it
   * if needed, then uploads the entry if it is a file.
   *
   * @param localRemoteDir the remote directory to start from.
   * @param preAppend      temporary postfix used for each uploaded file
   * @param filePaths      list of each directory and file in this folder
   * @param localEntry     base folder being uploaded
   * @throws MessagingException if the upload failed.
   * @throws IOException        if a relative path could not be determined.
   */
  private void uploadDirectoryEntries(String localRemoteDir, String preAppend, Vector filePaths, File localEntry)
      throws MessagingException, IOException {

    while (filePaths.size() > 0 && !isCancelled()) {

      changeDirectory(localRemoteDir);

      String filePath = (String) filePaths.elementAt(0);
      File localFilePath = new File(filePath);

      String dirPath = FileTools.getRelativePath(localEntry, localFilePath);

      if (StringTools.isValidString(dirPath)) {

        changeDirectoryCreating(localRemoteDir + dirPath);

      } else {

        dirPath = localRemoteDir;
      }

      changeDirectory(dirPath);

      if (localFilePath.isFile()) {
        uploadFileWithSuffix(preAppend, localFilePath);
      }

      filePaths.remove(filePath);
    }
  }

  /**
   * Uploads the specified local directory and its contents to the remote working directory.
   *
   * @param localPath local directory.
   * @param entryName remote name to give the directory.
   * @throws MessagingException if the directory could not be uploaded.
   * @see #uploadDirectoryAs
   */
  private synchronized void uploadDirectoryNamed(File localPath,
                                                 String entryName) throws MessagingException {
    uploadDirectoryAs(localPath, entryName, null);
  }

  /**
   * Uploads the specified local directory and its contents to the remote working directory,
   * creating the remote directory if it does not exist.
   *
   * @param localDir  local directory.
   * @param entryName remote name to give the directory.
   * @param preAppend if not null, each file is uploaded under a temporary name
   *                  with this postfix and renamed at the end.
   * @throws MessagingException if the directory could not be uploaded.
   * @see #uploadFileWithSuffix
   */
  public synchronized void uploadDirectoryAs(File localDir, String entryName, String preAppend)
      throws MessagingException {

    Assert.notNull(localDir);
    Assert.isTrue(localDir.exists(), localDir + messages[5]);
    Assert.isTrue(localDir.isDirectory(), localDir + messages[2]);
    Assert.notNull(entryName);
    requireConnected();

    /* save current paths */
    FileEntry2 savedRemote = remoteDir;
    FileEntry2 savedLocal = localRoot;

    try {

      FileEntry2 remote = connection.getChild(remoteDir, entryName);

      if (!remote.exists()) {
        remote.createDirectory();
      }

      changeDirectory(entryName);
      setLocalDirectory(localDir);

      Enumeration files = listLocalFiles(messages[6]);

      while (files.hasMoreElements() && !isCancelled()) {

        File localEntry = (File) files.nextElement();

        if (localEntry.isDirectory()) {

          uploadDirectoryAs(localEntry, localEntry.getName(), preAppend);

        } else {

          uploadFileWithSuffix(preAppend, localEntry);
        }
      }

    } catch (MessagingException e) {

      throw e;

    } catch (IOException e) {

      throw new MessagingException(e.getMessage(), e);

    } finally {

      /* restore remote and local paths */
      remoteDir = savedRemote;
      localRoot = savedLocal;
    }
  }

  /**
   * Uploads each of the specified local files or directories to the current remote working
   * directory.
   *
   * @param files a non-null <code>Enumeration</code> of objects of <code>String</code> type.
   * @throws MessagingException if connection fails.
   */
  public synchronized void uploadAll(Enumeration files) throws MessagingException {

    Assert.notNull(files);
    requireConnected();

    while (files.hasMoreElements() && !isCancelled()) {
      uploadFile((String) files.nextElement());
    }
  }

  /**
   * Uploads the local files that match <code>filter</code>. If no files
   * match the <code>filter</code>, then nothing will be attempted. Directories
   * are skipped.
   *
   * @param filter string naming the filter to use.
   * @throws MessagingException if an error occurred during the operation.
   */
  public synchronized void uploadFilesIn(String filter) throws MessagingException {

    Assert.notNull(filter);
    requireConnected();

    Vector files = new Vector();
    Enumeration localFiles = listLocalFiles(filter);

    while (localFiles.hasMoreElements()) {

      File file = (File) localFiles.nextElement();

      if (!file.isDirectory()) {
        files.add(file.getName());
      }
    }

    uploadAll(files.elements());
  }

  /**
   * Gets the server information held by the configured verifier, if any.
   *
   * @return the <code>ServerInfo</code> or null
   */
  public SessionInfo getServerInfo() {

    AddressValidator security = settings.getOptions().getOptions().getHandler();

    if (security instanceof SessionLogHandler) {
      return ((SessionLogHandler) security).getSessionInfo();
    }

    return null;
  }

  /**
   * Delivers an event to all registered listeners.
   *
   * @param event the event object containing information about the event
   * @see Visitor
   * @see Request2
   */
  private void notifyListeners(Request2 event) {
    for (Visitor listener : (LinkedList<Visitor>) listeners) {
      event.accept(listener);
    }
  }

  private static long getResumeOffset(FileEntry2 entry, boolean resume)
      throws MessagingException {
    try {
      return resume ? (entry.exists() ? entry.getSize() : 0) : 0;
    } catch (IOException e) {
      throw new MessagingException(e.getMessage(), e);
    }
  }

  private boolean isInsideLocalRoot(File file) {
    try {
      String base = new File(localRoot.getPath()).getCanonicalPath();
      String path = file.getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return path.equals(base) || path.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  private boolean isAbsolutePath(String filePath) {

    boolean c1 = filePath.startsWith("");
    boolean c2 = (filePath.length() > 2) && Character.isLetter(filePath.charAt(0))
        && (filePath.charAt(1) == ':')
        && ((filePath.charAt(2) == '\\') || (filePath.charAt(2) == '/'));
    boolean c3 = filePath.startsWith(messages[26]);
    boolean c4 = filePath.indexOf(messages[27]) >= 0;
    boolean c5 = !filePath.startsWith(messages[0]) && !filePath.startsWith("");

    return (c1 || c2 || c3 || c4) && c5;
  }

  /*
   * Checks whether the given remote directory contains no entries other than
   * the ones whose names are skipped.
   */
  private boolean isEmptyDirectory(FileEntry2 entry) throws MessagingException {

    boolean isEmpty = true;
    String prevDir = getCurrentDirectory();

    changeDirectory(entry.getName());

    Enumeration enumeration = listCurrentDirectory();
    while (enumeration.hasMoreElements()) {

      FileEntry2 entryName = (FileEntry2) enumeration.nextElement();

      if (!entryName.getName().equals("") && !entryName.getName().equals(messages[0])) {
        isEmpty = false;
        break;
      }
    }

    changeDirectory(prevDir);

    return isEmpty;
  }

  /**
   * Recursively collects the paths of the empty directories below the current
   * remote directory, prefixed with <code>localRoot</code>.
   */
  private Vector collectEmptyDirectoryPaths(String localRoot) throws MessagingException {

    Vector paths = new Vector();

    Enumeration files = listCurrentDirectory();
    try {
      while (files.hasMoreElements()) {

        FileEntry2 file = (FileEntry2) files.nextElement();

        if (file.isDirectory()) {

          if (!file.getName().equals("") && !file.getName().equals(messages[0])) {

            if (isEmptyDirectory(file)) {

              paths.add(localRoot + "" + file.getName());

            } else {

              String prevDir = getCurrentDirectory();

              changeDirectory(file.getName());

              paths.addAll(collectEmptyDirectoryPaths(localRoot + "" + file.getName()));

              changeDirectory(prevDir);
            }
          }
        }
      }
    } catch (IOException e) {
      throw new MessagingException(e.getMessage(), e);
    }

    return paths;
  }

  /**
   * Recursively collects the paths of all files below the current remote
   * directory.
   */
  private Vector collectAllPaths(String localRoot) throws MessagingException {

    Enumeration files = listCurrentDirectory();
    Vector listing = new Vector();
    String temp = getCurrentDirectory();

    while (files.hasMoreElements()) {

      FileEntry2 file = (FileEntry2) files.nextElement();

      try {

        if (file.isDirectory()) {

          if (!file.getName().equals("") && !file.getName().equals(messages[0])) {

            String prevDir = getCurrentDirectory();

            changeDirectory(file.getName());

            listing.addAll(collectAllPaths(temp + "" + file.getName()));

            changeDirectory(prevDir);
          }
        } else {
          listing.add(temp + "" + file.getName());
        }

      } catch (IOException e) {
        throw new MessagingException(e.getMessage(), e);
      }
    }

    return listing;
  }

  private Enumeration listWithFilter(EntryFilter filter) throws MessagingException {

    requireConnected();

    try {

      FileEntry2[] entries = remoteDir.listFiltered(filter);
      Vector listing = new Vector(Arrays.asList(entries));

      notifyListeners(new ListCommand(this, (listing.elements())));

      return listing.elements();

    } catch (MessagePairException e) {
      throw ErrorMapper.createExceptionFromContext(e, remoteDir.getName());
    } catch (IOException ie) {
      throw new MessagingException(ie.getMessage(), ie);
    }
  }

  private byte[] newDownloadBuffer() {

    if (downloadBlockSize != 0) {
      return new byte[downloadBlockSize];
    }

    if (((ProtocolClient) connection).getConnection() instanceof SocketConnection2) {
      int largestChunkSize = (int) ((SocketConnection2) ((ProtocolClient) connection).getConnection()).getChannel().getTransport().getLocalPacketSize() - 13;
      return new byte[largestChunkSize > 0 ? largestChunkSize : defaultBufferSize];
    }

    return new byte[defaultBufferSize];
  }

  private byte[] newUploadBuffer() {

    if (uploadBlockSize != 0) {
      return new byte[uploadBlockSize];
    }

    if (((ProtocolClient) connection).getConnection() instanceof SocketConnection2) {
      int partialSize = (int) ((SocketConnection2) ((ProtocolClient) connection).getConnection()).getChannel().getTransport().getOutputBufferSize() - 45;
      return new byte[partialSize > 0 ? partialSize : defaultBufferSize];
    }

    return new byte[defaultBufferSize];
  }

  private void deleteRecursive(FileEntry2 entry) throws MessagingException {

    try{

      if (!entry.isDirectory()) {
        entry.delete();
        notifyListeners(new MoveCommand(this, entry.getName(),
            entry.getParent().getPath()));
      } else {

        FileEntry2[] entries = entry.list();

        for (int i = 0; i < entries.length; i++) {

          RemoteFile2 file = (RemoteFile2) entries[i];

          if (file.isDirectory()) {
            deleteRecursive(file);
          } else {

            file.delete();
            notifyListeners(new MoveCommand(this, file.getName(),
                file.getParent().getPath()));
          }
        }

        entry.delete();
      }

      notifyListeners(new CopyCommand(this, entry.getName(), entry.getParent()
          .getPath()));

    } catch (MessagePairException e) {
      throw ErrorMapper.createExceptionFromContext(e, entry.getPath());
    } catch (IOException ie) {
      throw new MessagingException(ie.getMessage(), ie);
    }
  }

  private void requireConnected() {
    if (!isConnected()) {
      throw new IllegalStateException(messages[16]);
    }
  }

  private AttributesQuery getAttributes(String path) throws MessagingException {

    Assert.isValidString(path);

    AttributesQuery query = codecRegistry.getWriter(((ProtocolClient) connection).getVersion());
    query.setPath(getRemoteValue(PathUtils.resolve(remoteDir.getPath(), path)));
    query.apply((ProtocolClient) connection);

    return query;
  }

  /**
   * Creates the remote directories for all paths in the list.
   *
   * @param filePaths the file paths to use
   * @param localDir  the local home directory associated with the <code>filePaths</code>
   * @throws MessagingException if the operation could not be performed
   */
  private void createPathsFor(Vector filePaths, File localDir) throws MessagingException {

    String prevRemoteDir = getCurrentDirectory();
    Enumeration enumeration = filePaths.elements();

    while (enumeration.hasMoreElements()) {

      String filePath = (String) enumeration.nextElement();
      File localFileName = new File(filePath);

      try {

        String relativeDirPath = FileTools.getRelativePath(localDir, localFileName, false);

        if (StringTools.isValidString(relativeDirPath))
          changeDirectoryCreating(prevRemoteDir + relativeDirPath);

      } catch (IOException e) {
        throw new MessagingException(e.getMessage(), e);
      }
    }
  }


  /**
   * Creates the local directories for all paths in the list.
   *
   * @param filePaths the file paths to use
   * @param localDir  the base directory associated with the <code>filePaths</code>
   * @throws MessagingException if the operation could not be performed
   */
  private void createLocalPaths(Vector filePaths, File localDir)
      throws MessagingException {

    Enumeration enumeration = filePaths.elements();

    while (enumeration.hasMoreElements()) {

      String filePath = (String) enumeration.nextElement();
      File localFileName = new File(filePath);

      try {

        String relativeDirPath = FileTools.getRelativePath(localDir, localFileName, false);

        if (StringTools.isValidString(relativeDirPath))
          createLocalDirectory(relativeDirPath);

      } catch (IOException e) {
        throw new MessagingException(e.getMessage(), e);
      }
    }
  }

  static void dispatchTo(FtpClient client, Request2 event) {
    client.notifyListeners(event);
  }

  static byte[] getDownloadBuffer(FtpClient client) {
    return client.newDownloadBuffer();
  }

  static FileEntry2 getRemoteDirOf(FtpClient client) {
    return client.remoteDir;
  }

  static byte[] getUploadBuffer(FtpClient client) {
    return client.newUploadBuffer();
  }

  static FileSystem getConnectionOf(FtpClient client) {
    return client.connection;
  }

  static String getClientNameOf(FtpClient client) {
    return client.clientName;
  }

  private static char[] decodeChars(String value) {
    char[] data = value.toCharArray();
    if (data.length == 1) data[0] ^= '\u0038';
    return data;
  }

  private static String decrypt(char[] buffer) {
    int len = buffer.length;
    for (int i = 0; len > i; i++) buffer[i] ^= i%5 == 0 ? '\u0071' :
        i%5 == 1 ? '\u0003' :
            i%5 == 2 ? '\u0055' :
                i%5 == 3 ? '\u0070' : '\u0038';
    return new String(buffer).intern();
  }
}
