package com.elrorio.inet.transfer2;

import com.elrorio.inet.config.Connection2;
import com.elrorio.inet.config.HostSettings;
import com.elrorio.inet.security.SessionInfo;
import com.elrorio.inet.security.SessionLogHandler;
import com.elrorio.inet.command.CommandVisitor;
import com.elrorio.inet.command.Lookup;
import com.elrorio.inet.command.Search;
import com.elrorio.inet.transfer.BlockSizeAdjustingTransfer;
import com.elrorio.inet.transfer.ConnectionFactory;
import com.elrorio.inet.transfer.SessionConnector;
import com.elrorio.inet.transfer.SocketConnection2;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.validation.AddressValidator;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A client that connects to a host and uploads and downloads files.
 */
public final class TransferClient
{
    private static final String[] errorMessages;

    private static final OperationFactory operations;
    private static final String label;

    private static final File EMPTY_FILE;
    private static final RegexFactory regexFactory;

    static
    {
        label = unscrambleChars(scrambleChars(""));
        errorMessages = new String[] {
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars("")),
            unscrambleChars(scrambleChars(""))
        };
        operations = new OperationFactory();
        EMPTY_FILE = new File("");
        regexFactory = new Perl5RegexFactory();
    }

    private HostSettings settings;
    private ConnectionFactory loggerConfig;
    private Connector connector;
    private Logger logger = null;
    private File directory;
    private int uploadBlockSize;
    private int downloadBlockSize;
    private boolean preserveTimestamps;
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;
    private List listeners;
    private EventRelay eventRelay;
    private SocketConnection2 connection;

    /**
     * Creates a new instance using the host settings supplied by the given {@link HostSettings} instance.
     *
     * @param  settings     the settings instance.
     * @param  loggerConfig the connection configuration to use.
     * @throws RuntimeException if {@link LicenseValidator} reports a failure.
     * @throws IllegalArgumentException if <code>settings</code> or <code>loggerConfig</code> is null.
     */
    public TransferClient(final HostSettings settings, final ConnectionFactory loggerConfig)
    {
        Assert.notNull(settings);
        Assert.notNull(loggerConfig);

        final LicenseValidator licenseValidator;
        licenseValidator = new LicenseValidator();

        if (!licenseValidator.isValid()) {
            throw new RuntimeException(licenseValidator.getMessage());
        }

        this.settings = new HostSettings(settings);
        this.loggerConfig = loggerConfig;
        directory = EMPTY_FILE;
        uploadBlockSize = 0;
        downloadBlockSize = 0;
        listeners = new ArrayList();
        eventRelay = new EventRelay(this, null);
        logger = loggerConfig.getLogger();
    }

    /**
     * Creates a new instance using the host settings supplied by the given {@link HostSettings} instance.
     * This constructor uses a default connection configuration.
     *
     * @param  settings the settings instance.
     * @throws RuntimeException if {@link LicenseValidator} reports a failure.
     * @throws IllegalArgumentException if <code>settings</code> is null.
     */
    public TransferClient(final HostSettings settings)
    {
        this(settings, new ConnectionFactory());
        loggerConfig.getOptions().setHandler(settings.getServerVerifier());
    }

    /**
     * Returns the settings instance containing the configuration.
     *
     * @return a new instance.
     */
    public HostSettings getSettings()
    {
        return new HostSettings(settings);
    }

    /**
     * Returns the connection configuration of this client.
     *
     * @return the configuration instance.
     */
    public ConnectionFactory getLoggerConfig()
    {
        return loggerConfig;
    }

    /**
     * Returns the host to which upload and download requests will be made.
     *
     * @return the host.
     */
    public String getHost()
    {
        return settings.getHost();
    }

    /**
     * Returns the port number to use for the connection.
     *
     * @return the port.
     */
    public int getPort()
    {
        return settings.getPort();
    }

    /**
     * Returns the local directory used for transfers.
     *
     * @return a directory.
     */
    public File getDirectory()
    {
        return directory;
    }

    /**
     * Sets the local directory used for transfers.
     *
     * @param  directory the local directory.
     * @throws IllegalArgumentException if <code>directory</code> is null or isn't a directory.
     */
    public void setDirectory(final File directory)
    {
        Assert.isTrue((directory != null) && directory.exists() && directory.isDirectory(), errorMessages[1]);

        this.directory = directory;
    }

    /**
     * Returns the maximum size of each block of data written during upload.
     *
     * @return the block size, in bytes (0 if not set).
     */
    public int getUploadBlockSize()
    {
        return uploadBlockSize;
    }

    /**
     * Sets the maximum block size during uploads.
     *
     * @param  blockSize the block size in bytes, or 0 for no explicit size.
     * @throws IllegalArgumentException if <code>blockSize</code> is negative.
     */
    public void setUploadBlockSize(final int blockSize)
    {
        Assert.isTrue((blockSize > 0) || (blockSize == 0), errorMessages[3]);

        uploadBlockSize = blockSize;
    }

    /**
     * Returns the maximum size of each block of data read during downloads.
     *
     * @return the block size, in bytes (0 if not set).
     */
    public int getDownloadBlockSize()
    {
        return downloadBlockSize;
    }

    /**
     * Sets the maximum block size during downloads.
     *
     * @param  blockSize the block size in bytes, or 0 for no explicit size.
     * @throws IllegalArgumentException if <code>blockSize</code> is negative.
     */
    public void setDownloadBlockSize(final int blockSize)
    {
        Assert.isTrue((blockSize > 0) || (blockSize == 0), errorMessages[3]);

        downloadBlockSize = blockSize;
    }

    /**
     * Returns whether file timestamps are preserved on upload/download.
     *
     * @return true if enabled, false otherwise.
     */
    public boolean isPreserveTimestamps()
    {
        return preserveTimestamps;
    }

    /**
     * Enables/disables timestamp preservation on upload/download.
     *
     * @param  preserveTimestamps enable/disable timestamp preservation.
     */
    public void setPreserveTimestamps(final boolean preserveTimestamps)
    {
        this.preserveTimestamps = preserveTimestamps;
    }

    /**
     * Returns whether or not logging has been enabled.
     *
     * @return true if logging is enabled.
     */
    public boolean isLogging()
    {
        return (loggerConfig.getLogLevel() != Logger.Level.OFF);
    }

    /**
     * Enables/disables logging.
     *
     * @param  logging true to enable logging, false to disable.
     */
    public void setLogging(final boolean logging)
    {
        final Logger.Level level;
        level = (logging
                     ? Logger.Level.FINE
                     : Logger.Level.OFF);

        loggerConfig.setLogLevel(level);
        logger.setLevel(level);
    }

    /**
     * Sets the stream to which logging output will be written.
     *
     * @param  stream the new logging stream.
     * @throws IllegalStateException if this client is connected.
     */
    public void setLogStream(final PrintStream stream)
    {
        if (isConnected()) {
            throw new IllegalStateException(errorMessages[5]);
        }

        logger.close();
        loggerConfig.setLogStream(stream);
        logger = loggerConfig.getLogger();
    }

    /**
     * Returns the stream to which logging output is written.
     *
     * @return a stream.
     */
    public synchronized PrintStream getLogStream()
    {
        return logger.getStream();
    }

    /**
     * Adds a listener for events.
     *
     * @param  listener the event listener.
     * @throws IllegalArgumentException if <code>listener</code> is null.
     */
    public void addListener(final CommandVisitor listener)
    {
        Assert.notNull(listener);

        if (listeners.contains(listener)) {
            return;
        }

        final LinkedList newListeners;
        newListeners = new LinkedList(listeners);
        newListeners.add(listener);

        synchronized (this) {
            listeners = newListeners;
        }
    }

    /**
     * Removes a listener for events.
     *
     * @param  listener the event listener.
     */
    public void removeListener(final CommandVisitor listener)
    {
        if (!listeners.contains(listener)) {
            return;
        }

        final LinkedList newListeners;
        newListeners = new LinkedList(listeners);
        newListeners.remove(listener);

        synchronized (this) {
            listeners = newListeners;
        }
    }

    /**
     * Returns session-specific information.
     *
     * @return Session information, or null if none is available.
     */
    public SessionInfo getSessionInfo()
    {
        final AddressValidator sessionInfo = loggerConfig.getOptions().getHandler();

        return (sessionInfo instanceof SessionLogHandler)
            ? ((SessionLogHandler)sessionInfo).getSessionInfo()
            : null;
    }

    /**
     * Connects to the configured host and port.
     *
     * @throws IllegalStateException if this client is already connected.
     * @throws TransferException if the client cannot connect.
     */
    public synchronized void connect() throws TransferException
    {
        Assert.isValidState(!isConnected(), errorMessages[4]);

        final ConnectionParameters connectionParams;
        connectionParams = settings.getConnectionParameters();

        connectionParams.setSendBuffer(sendBufferSize);
        connectionParams.setReceiveBuffer(receiveBufferSize);

        final Connection2 security;
        security = settings.getConnectionSettings();

        try {
            connector = new SessionConnector(loggerConfig, connectionParams, security, new BlockSizeAdjustingTransfer());
            eventRelay.notifyListeners(new Lookup(this, getHost(), getPort()));
        }
        catch (final Exception e) {
            throw new TransferException(e.getMessage());
        }
    }

    /**
     * Ends all upload and download activity.
     */
    public synchronized void disconnect()
    {
        if (isConnected()) {
            connector.close();
            connector = null;
            eventRelay.notifyListeners(new Search(this, getHost(), getPort()));
        }
    }

    /**
     * Determines whether this client is connected to the server specified by its settings.
     *
     * @return true if a connection is open.
     */
    public synchronized boolean isConnected()
    {
        return (connector != null);
    }

    /**
     * Closes the connection of the current transfer, if any.
     */
    public void abortTransfer()
    {
        final SocketConnection2 current = connection;

        if (current != null) {
            current.close();
        }
    }

    /**
     * Sets the send buffer size for the connection.
     *
     * @param  bufferSize the size of the buffer.
     */
    public synchronized void setSendBufferSize(final int bufferSize)
    {
        this.sendBufferSize = bufferSize;
    }

    /**
     * Sets the receive buffer size for the connection.
     *
     * @param  bufferSize the size of the buffer.
     */
    public synchronized void setReceiveBufferSize(final int bufferSize)
    {
        this.receiveBufferSize = bufferSize;
    }

    /**
     * Downloads the specified file to the given output stream.
     *
     * @param  out    the destination stream.
     * @param  source the remote directory of the file.
     * @param  mode   the name of the file to download.
     * @throws IllegalArgumentException if <code>out</code> is null.
     * @throws IllegalArgumentException if <code>source</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is not a valid String.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public synchronized void downloadStream(final OutputStream out,
                                         final String source,
                                         final String mode) throws IOException
    {
        Assert.notNull(out);
        Assert.notNull(source);
        Assert.isValidString(mode);
        Assert.isValidState(isConnected(), errorMessages[0]);

        final StreamDownloadTask task;
        task = operations.createFetchToStream();

        configure(task, source, mode, downloadBlockSize);
        task.setOutput(out);

        connection = (SocketConnection2)connector.openConnection();
        task.execute(connection);
    }

    /**
     * Downloads the specified file, saving it with the same name in this client's current directory.
     *
     * @param  source the remote directory of the file.
     * @param  name   the name of the file to download and of the local copy.
     * @return the downloaded file.
     * @throws IllegalArgumentException if <code>source</code> is null.
     * @throws IllegalArgumentException if <code>name</code> is not a valid String.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public synchronized File downloadFile(final String source, final String name) throws IOException
    {
        Assert.notNull(source);
        Assert.isValidString(name);
        Assert.isValidState(isConnected(), errorMessages[0]);

        final File localFile;
        localFile = new File(directory, name);

        final FileOutputStream fileOutputStream;
        fileOutputStream = new FileOutputStream(localFile);

        final StreamDownloadTask task;
        task = operations.createFetchToStream();

        configure(task, source, name, downloadBlockSize);
        task.setOutput(fileOutputStream);

        connection = (SocketConnection2)connector.openConnection();

        try {
            task.execute(connection);
        }
        finally {
            IOTools.close(fileOutputStream);
        }

        if (preserveTimestamps) {
            localFile.setLastModified(task.getExpectedLength());
        }

        return localFile;
    }

    /**
     * Downloads the specified files, saving each one with the same name in this client's current directory.
     *
     * @param  type the remote directory of the files.
     * @param  it   the names of the files to download.
     * @throws IllegalArgumentException if <code>it</code> is null.
     * @throws IllegalArgumentException if <code>type</code> is null.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void downloadFiles(final String type, final Enumeration it) throws IOException
    {
        boolean aborting;
        aborting = TransferTask.abortFlag;

        Assert.notNull(type);
        Assert.notNull(it);
        Assert.isValidState(isConnected(), errorMessages[0]);

        while (it.hasMoreElements()) {
            downloadFile(type, (String)it.nextElement());

            if (aborting) {
                break;
            }
        }
    }

    /**
     * Downloads the specified files, saving each one with the same name in this client's current directory.
     *
     * @param  type the remote directory of the files.
     * @param  it   the names of the files to download.
     * @throws IllegalArgumentException if <code>it</code> is null.
     * @throws IllegalArgumentException if <code>type</code> is null.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void downloadFiles(final String type, final Iterator it) throws IOException
    {
        boolean aborting;
        aborting = TransferTask.abortFlag;

        Assert.notNull(type);
        Assert.notNull(it);
        Assert.isValidState(isConnected(), errorMessages[0]);

        while (it.hasNext()) {
            downloadFile(type, (String)it.next());

            if (aborting) {
                break;
            }
        }
    }

    /**
     * Downloads the specified files, saving each one with the same name in this client's current directory.
     *
     * @param  type    the remote directory of the files.
     * @param  sources the names of the files to download.
     * @throws IllegalArgumentException if <code>sources</code> is null.
     * @throws IllegalArgumentException if <code>type</code> is null.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void downloadFiles(final String type, final String[] sources) throws IOException
    {
        boolean aborting;
        aborting = TransferTask.abortFlag;

        Assert.notNull(type);
        Assert.notNull(sources);
        Assert.isValidState(isConnected(), errorMessages[0]);

        for (int i=0; (i < sources.length); i++) {
            downloadFile(type, sources[i]);

            if (aborting) {
                break;
            }
        }
    }

    /**
     * Downloads the specified remote directory into this client's current directory.
     *
     * @param  sourceDir the remote directory holding the directory to download.
     * @param  mode      the name of the directory to download.
     * @throws IllegalArgumentException if <code>sourceDir</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is an invalid String.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void downloadToDirectory(final String sourceDir, final String mode) throws IOException
    {
        Assert.notNull(sourceDir);
        Assert.isValidString(mode);
        Assert.isValidState(isConnected(), errorMessages[0]);

        final DirectoryDownloadTask task;
        task = operations.createFetchToDirectory();

        configure(task, sourceDir, mode, downloadBlockSize);
        task.setDirectory(directory);

        connection = (SocketConnection2)connector.openConnection();
        task.execute(connection);
    }

    /**
     * Downloads the specified remote directory into this client's current directory.
     *
     * @param  sourceDir the remote directory holding the directory to download.
     * @param  mode      the name of the directory to download.
     * @throws IllegalArgumentException if <code>sourceDir</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is an invalid String.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void downloadIntoDirectory(final String sourceDir, final String mode) throws IOException
    {
        Assert.notNull(sourceDir);
        Assert.isValidString(mode);
        Assert.isValidState(isConnected(), errorMessages[0]);

        final DirectoryDownloadTask task;
        task = operations.createFetchToDirectory();

        configure(task, sourceDir, mode, downloadBlockSize);
        task.setDirectory(directory);

        connection = (SocketConnection2)connector.openConnection();
        task.execute(connection);
    }

    /**
     * Uploads the contents from an input stream to the specified file.
     *
     * @param  inputStream the source stream.
     * @param  target      the remote directory.
     * @param  mode        the name of the remote file.
     * @throws IllegalArgumentException if <code>inputStream</code> is null.
     * @throws IllegalArgumentException if <code>target</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is an invalid String.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadStream(final InputStream inputStream,
                             final String target,
                             final String mode) throws IOException
    {
        Assert.notNull(inputStream);
        Assert.notNull(target);
        Assert.isValidString(mode);
        Assert.isValidState(isConnected(), errorMessages[0]);

        final StreamUploadTask task;
        task = operations.createStoreFromStream();

        configure(task, target, mode, uploadBlockSize);
        task.setInput(inputStream);

        connection = (SocketConnection2)connector.openConnection();
        task.execute(connection);
    }

    /**
     * Uploads the contents of a byte array to the specified file.
     *
     * @param  in     the source array.
     * @param  name   the remote directory.
     * @param  mode   the name of the remote file.
     * @throws IllegalArgumentException if <code>name</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is an invalid String.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadBytes(final byte[] in, final String name, final String mode) throws IOException
    {
        uploadStream(new ByteArrayInputStream(in), name, mode);
    }

    /**
     * Uploads the specified file under its own name.
     *
     * @param  localFile the file to upload.
     * @param  mode      the remote directory.
     * @throws IllegalArgumentException if <code>mode</code> is null.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadFile(final File localFile, final String mode) throws IOException
    {
        uploadFile(localFile, mode, localFile.getName());
    }

    /**
     * Uploads the specified file.
     *
     * @param  localFile  the file to upload.
     * @param  remoteFile the remote directory.
     * @param  mode       the name of the remote file.
     * @throws IllegalArgumentException if <code>localFile</code> is null.
     * @throws IllegalArgumentException if <code>remoteFile</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is an invalid String.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadFile(final File localFile, final String remoteFile, final String mode) throws IOException
    {
        Assert.notNull(localFile);
        Assert.notNull(remoteFile);
        Assert.isValidString(mode);
        Assert.isValidState(isConnected(), errorMessages[0]);

        final FileInputStream fileInputStream;
        fileInputStream = new FileInputStream(localFile);

        final StreamUploadTask task;
        task = operations.createStoreFromStream();

        configure(task, remoteFile, mode, uploadBlockSize);

        task.setOffset(localFile.lastModified());
        task.setInput(fileInputStream);

        connection = (SocketConnection2)connector.openConnection();

        try {
            task.execute(connection);
        }
        finally {
            IOTools.close(fileInputStream);
        }
    }

    /**
     * Uploads the named file from this client's current directory under the same name.
     *
     * @param  localFile the remote directory.
     * @param  mode      the name of the local file, also used as the remote name.
     * @throws IllegalArgumentException if <code>localFile</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is an invalid String.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadLocalFile(final String localFile, final String mode) throws IOException
    {
        uploadFromDirectory(mode, localFile, mode);
    }

    /**
     * Uploads the specified file from this client's current directory.
     *
     * @param  localFile the name of the file in this client's current directory.
     * @param  toDir     the remote directory.
     * @param  mode      the name of the remote file.
     * @throws IllegalArgumentException if <code>toDir</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is an invalid String.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadFromDirectory(final String localFile,
                                    final String toDir,
                                    final String mode) throws IOException
    {
        uploadFile(new File(directory, localFile), toDir, mode);
    }

    /**
     * Uploads the specified files.
     *
     * @param  mode the remote directory.
     * @param  it   an enumeration of local file names.
     * @throws IllegalArgumentException if <code>it</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is null.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadFiles(final String mode, final Enumeration it) throws IOException
    {
        boolean aborting;
        aborting = TransferTask.abortFlag;

        Assert.notNull(mode);
        Assert.notNull(it);
        Assert.isValidState(isConnected(), errorMessages[0]);

        while (it.hasMoreElements()) {
            uploadLocalFile(mode, (String)it.nextElement());

            if (aborting) {
                break;
            }
        }
    }

    /**
     * Uploads the specified files.
     *
     * @param  mode the remote directory.
     * @param  it   an iterator of local file names.
     * @throws IllegalArgumentException if <code>it</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is null.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadFiles(final String mode, final Iterator it) throws IOException
    {
        boolean aborting;
        aborting = TransferTask.abortFlag;

        Assert.notNull(mode);
        Assert.notNull(it);
        Assert.isValidState(isConnected(), errorMessages[0]);

        while (it.hasNext()) {
            uploadLocalFile(mode, (String)it.next());

            if (aborting) {
                break;
            }
        }
    }

    /**
     * Uploads the specified files.
     *
     * @param  mode  the remote directory.
     * @param  files an array of local file names.
     * @throws IllegalArgumentException if <code>files</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is null.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadFiles(final String mode, final String[] files) throws IOException
    {
        boolean aborting;
        aborting = TransferTask.abortFlag;

        Assert.notNull(mode);
        Assert.notNull(files);
        Assert.isValidState(isConnected(), errorMessages[0]);

        for (int i=0; (i < files.length); i++) {
            uploadLocalFile(mode, files[i]);

            if (aborting) {
                break;
            }
        }
    }

    /**
     * Uploads the files in this client's current directory whose names match the given regular expression.
     *
     * @param  mode  the remote directory.
     * @param  regex the regular expression in Perl 5 format.
     * @throws IllegalArgumentException if <code>regex</code> is an invalid String or cannot be compiled.
     * @throws IllegalArgumentException if <code>mode</code> is null.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadMatching(final String mode, final String regex) throws IOException
    {
        boolean aborting;
        aborting = TransferTask.abortFlag;

        Assert.notNull(mode);
        Assert.isValidString(regex);
        Assert.isValidState(isConnected(), errorMessages[0]);

        final Regex compiledRegex;
        compiledRegex = compileRegex(regex);

        final File[] localFiles;
        localFiles = this.directory.listFiles();

        if (localFiles == null) {
            throw new IOException(errorMessages[2]);
        }

        final List matchingFiles;
        matchingFiles = new ArrayList();

        int currFile;
        File file;

        for (currFile=0; currFile < localFiles.length; currFile++) {
            file = localFiles[currFile];

            if (file.isFile() && compiledRegex.matches(file.getName())) {
                matchingFiles.add(file.getName());
            }

            if (aborting) {
                break;
            }
        }

        uploadFiles(mode, matchingFiles.iterator());
    }

    /**
     * Uploads the files of the specified directory.
     *
     * @param  localDir  the directory to upload.
     * @param  remoteDir the remote directory to which to upload.
     * @param  mode      the name of the directory on the server.
     * @throws IllegalArgumentException if <code>localDir</code> is not a directory.
     * @throws IllegalArgumentException if <code>remoteDir</code> is null.
     * @throws IllegalArgumentException if <code>mode</code> is an invalid String.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadDirectory(final File localDir, final String remoteDir, final String mode) throws IOException
    {
        Assert.isTrue((localDir != null) && localDir.exists() && localDir.isDirectory(), errorMessages[1]);
        Assert.notNull(remoteDir);
        Assert.isValidString(mode);
        Assert.isValidState(isConnected(), errorMessages[0]);

        final FilesUploadTask task;
        task = operations.createStoreDirectory();

        configure(task, remoteDir, mode, uploadBlockSize);

        final File[] files;
        files = localDir.listFiles();

        if (files == null) {
            throw new IOException(errorMessages[2]);
        }

        task.setFiles(files);

        connection = (SocketConnection2)connector.openConnection();
        task.execute(connection);
    }

    /**
     * Uploads the specified directory to a directory of the same name.
     *
     * @param  localDir the directory to upload.
     * @param  mode     the remote directory to which to upload.
     * @throws IllegalArgumentException if <code>localDir</code> is not a directory.
     * @throws IllegalArgumentException if <code>mode</code> is null.
     * @throws IllegalStateException if this client is not connected.
     * @throws IOException if an I/O problem occurs.
     */
    public void uploadDirectory(final File localDir, final String mode) throws IOException
    {
        uploadDirectory(localDir, mode, localDir.getName());
    }

    private void configure(final TransferTask task, final String target, final String mode, final int blockSize)
    {
        task.setHost(target);
        task.setRemoteDir(mode);
        task.setTimeout(blockSize);
        task.setSecure(preserveTimestamps);
        task.setOptions(eventRelay);
    }

    private Regex compileRegex(final String regex)
    {
        try {
            return (StringTools.isValidString(regex))
                ? regexFactory.create(regex)
                : new PositiveRegex();
        }
        catch (final Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    static List getListeners(final TransferClient client)
    {
        return client.listeners;
    }

    private static char[] scrambleChars(final String s)
    {
        final char[] c;
        c = s.toCharArray();

        if (c.length == 1) {
            c[0] ^= (char)43;
        }

        return c;
    }

    private static String unscrambleChars(final char[] c)
    {
        final int len;
        len = c.length;

        for (int i=0; i < len; i++) {
            char decodeChar;

            switch (i % 5) {
                case 0:
                    decodeChar = 'S';
                    break;

                case 1:
                    decodeChar = '\f';
                    break;

                case 2:
                    decodeChar = '\t';
                    break;

                case 3:
                    decodeChar = '\u0011';
                    break;

                default:
                    decodeChar = '+';
                    break;
            }

            c[i] = (char)(c[i] ^ decodeChar);
        }

        return new String(c).intern();
    }
}
