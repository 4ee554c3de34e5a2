/*
 * Adapts an FtpClient to the RemoteFileSystem interface: almost every method forwards to one
 * client method. ClientException is rethrown as SessionException, and most methods keep both the
 * message and the underlying exception. connect and connectWithMode query the client for a server
 * feature and store the answer in the connected flag. That flag and listMode decide how listFiles
 * and listFilesIn fetch entries, which toFileInfos then turns into FileInfo3 objects. The class
 * also keeps its own Vector of EventHandler2 objects, separate from the listeners held by the
 * client, and other classes in the package read it through the static getListeners.
 */
package com.elrorio;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftpcore.EntryParser;
import com.elrorio.inet.ftpcore.FtpFileEntry;
import com.elrorio.inet.ftpcore.ListingParser;
import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.inet.ftpcore.InetEventListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class FtpSession implements RemoteFileSystem {

    protected FtpClient client;

    /**
     * Built with a reference to this session and registered on the client by every constructor, so
     * client events reach this object.
     */
    protected InetEventListener listener = new ListenerForwarder(this);

    /**
     * Holds EventHandler2 objects added by addEventVisitor and removed by accept; transient, so
     * Java serialization skips it.
     */
    private final transient Vector listeners = new Vector();

    /**
     * Becomes true only when the feature query succeeds and BaseFileEvent.instanceCount is zero;
     * it switches the listing methods to listEntries with a temporary ListingParser.
     */
    private boolean connected = false;

    /**
     * Changed through setListMode and read only by listFiles, and only when connected is false.
     */
    private boolean listMode = false;
    private static final String[] strings =
            {
                    decode(toChars("")),
                    decode(toChars(""))
            };

    public FtpSession() {
        this.client = new FtpClient();
        this.client.addListener(listener);
    }

    public FtpSession(String host, String username, String password) {
        this.client = new FtpClient(host, username, password);
        this.client.addListener(listener);
    }

    public FtpSession(String host, String username, String password, int port) {
        this.client = new FtpClient(host, username, password, port);
        this.client.addListener(listener);
    }

    /**
     * Unboxes the port, so a null Integer throws NullPointerException before any client is
     * created.
     */
    public FtpSession(String host, String username, String password, Integer port) {
        this(host, username, password, port.intValue());
    }

    /**
     * Like the other constructors, this one attaches the forwarding listener right after creating
     * the client.
     */
    public FtpSession(String host, String username, String password, File localdirectory) {
        this.client = new FtpClient(host, username, password, localdirectory);
        this.client.addListener(listener);
    }

    /**
     * Registers directly on the client, not in the listeners vector that addEventVisitor uses.
     */
    public void addListener(InetEventListener r) {
        this.client.addListener(r);
    }

    @Override
    public void connect() throws SessionException {
        try {
            // Always opens with true; connectWithMode lets the caller pick this argument.
            this.client.openSession(true);

            // Remember whether the server supports the feature used for detailed listings.
            try {
                // Feature present and instanceCount zero returns with connected true; feature
                // present with a nonzero count, or feature absent, falls through to false.
                if (this.client.hasFeature(strings[1])) {
                    this.connected = true;
                    if (BaseFileEvent.instanceCount == 0)
                        return;
                }
                this.connected = false;
            } catch (Exception exception) {
                this.connected = false;
            }
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void disconnect2() throws SessionException {
        try {
            this.client.checkConnected();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setRetryOnError(boolean flag) {
        this.client.setAutoReconnect(flag);
    }

    public void connectWithMode(boolean active) throws SessionException {
        try {
            this.client.openSession(active);
            // Unlike connect, a ClientException from the feature query is not absorbed here and
            // fails the whole call as a SessionException.
            if (this.client.hasFeature(strings[1])) {
                this.connected = true;
                if (BaseFileEvent.instanceCount == 0)
                    return;
            }
            this.connected = false;
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void quit2() throws SessionException {
        try {
            this.client.refresh();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void login(String username, String password)
            throws SessionException {
        try {
            // The user name and password are both set on the client before login is called, so
            // login runs with these values.
            this.client.setUserName(username);
            this.client.setProxyUser(password);
            this.client.login();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void login(String username) throws SessionException {
        try {
            this.client.selectDirectory(username);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }


    @Override
    public void createDirectory(String directory, boolean recursive)
            throws SessionException {
        try {
            this.client.selectDirectory(directory, recursive);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void removeDirectory(String directory) throws SessionException {
        try {
            this.client.setMode(directory);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void cwdUp() throws SessionException {
        try {
            this.client.closeSession();
        } catch (Exception exception) {
            throw new SessionException(exception.getMessage(), exception);
        }
    }

    @Override
    public void download(OutputStream outputstream, String remotefile)
            throws SessionException {
        try {
            this.client.retrieve(outputstream, remotefile);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public File downloadFile(String remotefile) throws SessionException {
        try {
            return this.client.retrieveFile(remotefile);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public File getFile(String remotefrom, String localfile)
            throws SessionException {
        try {
            return this.client.retrieveFile(localfile, remotefrom);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void deleteFile(String s) throws SessionException {
        try {
            this.client.setMode(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void setFilePermissions(String s, int filepermissions, boolean recurse)
            throws SessionException {
        try {
            this.client.downloadWithRetry(s, filepermissions, recurse);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public boolean isConnected() {
        // Returns the client's isDebug result, the same value the isDebug method below returns.
        return this.client.isDebug();
    }

    @Override
    public PrintStream getLogStream() {
        return this.client.getLogStream();
    }

    @Override
    public String getCurrentDirectory() throws SessionException {
        try {
            return this.client.getCurrentDirectory();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    /**
     * Converts each FtpFileEntry into a FileInfo3, parsing its date with whatever parser
     * getTransferMode returns at that moment. An empty enumeration gives an empty vector. An
     * element that is not an FtpFileEntry throws ClassCastException.
     */
    private Vector toFileInfos(Enumeration entries) throws SessionException {
        // While BaseFileEvent.instanceCount is zero every entry is converted; a nonzero count
        // stops the loop after the first entry.
        int i = BaseFileEvent.instanceCount;
        Vector vector = new Vector();
        try {
            while (entries.hasMoreElements()) {
                FtpFileEntry ftpfileentry = (FtpFileEntry) entries.nextElement();
                FileInfo3 fileinfo3 = new FileInfo3();
                fileinfo3.setName(ftpfileentry.getName());
                fileinfo3.setDirectory(ftpfileentry.isDirectory());
                fileinfo3.setHidden(ftpfileentry.isHidden());
                fileinfo3.setSize(ftpfileentry.getSize());
                fileinfo3.setPath(ftpfileentry.getPath());
                fileinfo3.setModified(this.client.getTransferMode().parseDate(ftpfileentry));
                vector.addElement(fileinfo3);
                if (i != 0)
                    break;
            }
        } catch (ParseException parseexception) {
            // A date that cannot be parsed aborts the whole conversion, and no partial vector is
            // returned.
            throw new SessionException(parseexception.getMessage(), parseexception);
        }
        return vector;
    }

    @Override
    public Enumeration listFiles() throws SessionException {
        try {
            Object obj = null;
            EntryParser entryparser = null;
            if (this.connected) {
                // Saves the current parser and installs a fresh ListingParser for this listing;
                // the saved parser is put back once conversion returns.
                obj = this.client.listEntries("");
                entryparser = this.client.getTransferMode();
                this.client.setEntryParser(new ListingParser());
            } else if (this.listMode)
                obj = this.client.listEntries(strings[0]);
            else
                obj = this.client.list();
            // In the connected branch this runs while ListingParser is installed, so parseDate
            // uses that parser for the dates.
            Vector vector = toFileInfos(((Enumeration) (obj)));
            if (entryparser != null)
                this.client.setEntryParser(entryparser);
            // Returns an enumeration over a newly built vector, so later listings do not change
            // it.
            return vector.elements();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public Enumeration listFilesIn(String s) throws SessionException {
        try {
            Object obj = null;
            EntryParser entryparser = null;
            if (this.connected) {
                // Same parser swap as listFiles, but the directory is passed through; without the
                // feature it uses listDirectory instead.
                obj = this.client.listEntries(s);
                entryparser = this.client.getTransferMode();
                this.client.setEntryParser(new ListingParser());
            } else
                obj = this.client.listDirectory(s);
            Vector vector = toFileInfos(((Enumeration) (obj)));
            if (entryparser != null)
                this.client.setEntryParser(entryparser);
            return vector.elements();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public String getHomeDirectory() throws SessionException {
        try {
            return this.client.listRaw();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public String getRemoteName(String s) throws SessionException {
        try {
            return this.client.listRaw(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }


    /**
     * Returns the client's long value directly, wrapping only a ClientException.
     */
    public long getFileSize(String s) throws SessionException {
        try {
            return this.client.getFileSize(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public Date getModifiedDate(String s) throws SessionException {
        try {
            return this.client.getModifiedTime(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    /**
     * The date goes unchanged to the client's setModifiedTime.
     */
    public void setModifiedDate(String s, Date date) throws SessionException {
        try {
            this.client.setModifiedTime(s, date);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public String getServerType() {
        return this.client.getServerType();
    }

    @Override
    public File getLocalDirectory() {
        return this.client.getLocalDirectory();
    }

    @Override
    public Enumeration listRoots() {
        return this.client.listLocal();
    }

    @Override
    public int getTimeout() {
        return this.client.getTimeout();
    }

    @Override
    public Enumeration listDirectories() throws SessionException {
        try {
            return this.client.listNames();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public Enumeration listNames(String remotedirectory) throws SessionException {
        try {
            return this.client.listNames(remotedirectory);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public boolean isAnonymous() {
        return this.client.isAutoPassiveMode();
    }

    @Override
    public String getSystemType() {
        return this.client.getSystemType();
    }

    public int getPort() {
        return this.client.getPort();
    }

    @Override
    public int getReplyCode() {
        return this.client.getAvailableSlots();
    }

    @Override
    public String getReplyMessage() {
        return this.client.getPwd();
    }

    /**
     * disconnect, cancelTransfer and abort all call the same client abort; reset calls clearAbort.
     */
    public void disconnect() {
        this.client.abort();
    }

    @Override
    public boolean isOpen() {
        return this.client.isAborted();
    }

    public boolean isSecure() {
        return this.client.isLoggedIn();
    }

    public void setHost(String s) throws SessionException {
        try {
            this.client.setAllocation(s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setUsername(String s) throws SessionException {
        // Declares SessionException but catches nothing, since the client call is not wrapped.
        this.client.setUserName(s);
    }

    public void setLocalBase(String s) throws SessionException {
        try {
            this.client.downloadTree(s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public File getLocalFile(String s) {
        return this.client.ensureLocalDirectory(s);
    }

    public void putFiles(Enumeration enumeration) throws SessionException {
        try {
            this.client.uploadFiles(enumeration);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setLocalDirectory(String s) throws SessionException {
        try {
            this.client.uploadFile(s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void removeFiles(Enumeration enumeration) throws SessionException {
        try {
            this.client.retrieveFiles(enumeration);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setRemoteDirectory(String s) throws SessionException {
        try {
            // quit below calls this same client method with "..".
            this.client.changeDirectory(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void rename(String s, String s1) throws SessionException {
        try {
            this.client.authenticate(s, s1);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void cancelTransfer() {
        this.client.abort();
    }

    public void setFileSize(String s, long l) throws SessionException {
        try {
            // setFileSize and setTimeoutTo both pass their arguments to the same two-argument
            // resumeFile.
            this.client.resumeFile(s, l);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void resumeUpload(String s, String s1, long l) throws SessionException {
        try {
            this.client.resumeFile(s, s1, l);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void resumeDownload(File file, long l) throws SessionException {
        try {
            this.client.uploadFile(file, l);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setTimeoutTo(String s, long l) throws SessionException {
        try {
            this.client.resumeFile(s, l);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void reset() {
        this.client.clearAbort();
    }

    public void setPassiveMode(boolean flag) throws SessionException {
        this.client.setPassiveOnly(flag);
    }

    public void abort() throws SessionException {
        this.client.abort();
    }

    public void setDebug(boolean flag) {
        this.client.setLogging(flag);
    }

    public void setLogStream(PrintStream printstream) {
        this.client.setLogStream(printstream);
    }

    public void sendCommand(String s) throws SessionException {
        try {
            this.client.sendCommand(s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void quit() throws SessionException {
        try {
            this.client.changeDirectory("..");
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setKeepAlive(boolean flag) {
        this.client.setExtendedPassive(flag);
    }

    /**
     * Any nonzero transfer state counts as transferring; getLastError returns the raw state.
     */
    public boolean isTransferring() {
        return this.client.getTransferState() != 0;
    }

    public void setProxyHost(String s) {
        this.client.setProxyHost(s);
    }

    public void setTimeout2(int i) {
        this.client.setSoTimeout(i);
    }

    public void setLocalFile(File file) {
        this.client.setLocalDirectory(file);
    }

    public void setProxyHost2(String s) throws SessionException {
        try {
            this.client.setPassiveAddress(s);
        } catch (ClientException e) {
            // Only the message is kept here, so the original ClientException is not chained as the
            // cause.
            throw new SessionException(e.getMessage());
        }
    }

    public void setAutoReconnect(boolean flag) {
        this.client.setAutoReconnect(flag);
    }

    public void setBinaryMode2(String s) {
        this.client.setTransferType(s);
    }

    public void setKeyStore(KeyStore keystore, String s) throws SessionException {
        try {
            this.client.setKeyStore(keystore, s);
        } catch (ClientException e) {
            // These keystore, credential and option methods chain the ClientException itself, not
            // its getException result as most others do.
            throw new SessionException(e.getMessage(), e);
        }
    }

    public void setCredentials(String s, String s1) throws SessionException {
        try {
            this.client.setProxyCredentials(s, s1);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    public void uploadFile(String s, String s1, String s2)
            throws SessionException {
        try {
            this.client.setTrustStore(s, s1, s2);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    public void setTrustStore(KeyStore keystore) throws SessionException {
        try {
            this.client.setTrustStore(keystore);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    public void setOption(String s, String s1) throws SessionException {
        try {
            this.client.sendPairCommand(s, s1);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    public void copyRemote(String s, String s1, String s2)
            throws SessionException {
        try {
            this.client.setProxyAuth(s, s1, s2);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    public void setBufferSize(int i) {
        this.client.setBufferSize(i);
    }

    public void setAlias(String s) {
        this.client.setProtocol(s);
    }

    /**
     * true calls the client's disconnect and false its connect. A ClientException becomes an
     * unchecked IllegalStateException with only the message. The method is synchronized on this
     * session.
     */
    public synchronized void setBinaryMode(boolean flag) {
        try {
            if (flag)
                this.client.disconnect();
            else
                this.client.connect();
        } catch (ClientException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Affects only later listFiles calls made while connected is false.
     */
    public synchronized void setListMode(boolean flag) {
        this.listMode = flag;
    }

    public synchronized boolean isDebug() {
        return this.client.isDebug();
    }

    public void setVerbose(boolean flag) {
        this.client.setLogging(flag);
    }

    public synchronized void setCharset(String s) {
        this.client.setEncoding(s);
    }

    public synchronized String getHost() {
        return this.client.getHost();
    }

    /**
     * Declares ClientException, so unlike most methods failures reach the caller unwrapped.
     */
    public String resolvePath(String s) throws ClientException {
        return this.client.queryHash(s);
    }

    public String hashFile(File file) throws ClientException {
        return this.client.computeChecksum(file);
    }

    public void uploadBytes(byte[] abyte0, String s)
            throws SessionException {
        try {
            this.client.uploadBytes(abyte0, s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void uploadBytesWithMode(byte[] abyte0, String s, boolean flag)
            throws SessionException {
        try {
            this.client.uploadBytes(abyte0, s, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void upload(File file) throws SessionException {
        try {
            this.client.uploadFile(file);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setPreserveTimestamps(boolean flag) {
        this.client.setAutoPassiveMode(flag);
    }

    public void uploadFileAs(String s, File file)
            throws SessionException {
        try {
            this.client.uploadWithSuffix(s, file);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void uploadFileTo(File file, String s)
            throws SessionException {
        try {
            this.client.uploadFile(file, s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void uploadFileEx(File file, boolean flag)
            throws SessionException {
        try {
            this.client.uploadFile(file, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void uploadFileToMode(File file, String s, boolean flag)
            throws SessionException {
        try {
            this.client.uploadFile(file, s, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setAsciiMode(String s) throws SessionException {
        try {
            this.client.uploadMatching(s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setOverwrite(String s, boolean flag)
            throws SessionException {
        try {
            this.client.uploadFile(s, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void appendFile(String s, String s1)
            throws SessionException {
        try {
            this.client.uploadFile(s, s1);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }


    public void setHeader(String s, String s1, boolean flag)
            throws SessionException {
        try {
            // uploadString below makes the same three-argument uploadFile call.
            this.client.uploadFile(s, s1, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public String readFile(String s) throws SessionException {
        try {
            return this.client.readText(s);
        } catch (ClientException e) {
            // The read methods keep only the message, so the cause is lost.
            throw new SessionException(e.getMessage());
        }
    }

    public String readLocalFile(File file)
            throws SessionException {
        try {
            return this.client.readText(file);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage());
        }
    }

    public String readStream(InputStream inputstream, String s)
            throws SessionException {
        try {
            return this.client.readText(inputstream, s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage());
        }
    }


    public void deleteLocalFile(File file)
            throws SessionException {
        try {
            this.client.uploadDirectory(file);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void writeFile(File file, String s)
            throws SessionException {
        try {
            this.client.uploadDirectory(file, s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void uploadFileAt(File file, int i, boolean flag, String s)
            throws SessionException {
        try {
            this.client.uploadTree(file, i, flag, s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setHeader(String name, int value) {
        this.client.setProxyServer(name, value);
    }

    public void setUserAgent(String agent) {
        this.client.setLocalHost(agent);
    }

    public void close() {
        this.client.closeSession();
    }

    public int getLastError() {
        return this.client.getTransferState();
    }

    public void setProperty(String name, String value) {
        this.client.setProxy(name, value);
    }

    public boolean isCompressed() {
        return this.client.isPassiveOnly();
    }

    public void setTimeout(int i) {
        this.client.setTimeout(i);
    }

    public OutputStream openOutputStream(String s, long l, boolean flag)
            throws SessionException {
        try {
            // The stream methods catch IOException rather than ClientException, and chain it as
            // the cause.
            return this.client.storeStream(s, l, flag);
        } catch (IOException exception) {
            throw new SessionException(exception.getMessage(), exception);
        }
    }

    public Object getSession() {
        return this.client;
    }

    // Returns the event handlers registered on the given session.
    static Vector getListeners(FtpSession session) {
        // Returns the live vector, not a copy, so callers see and can change the session's
        // registered handlers.
        return session.listeners;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String s) {
        // Single-character inputs get an extra XOR with 6 before decode applies its own key.
        char ac[] = s.toCharArray();
        if (ac.length == 1)
            ac[0] = (char) (ac[0] ^ 6);
        return ac;
    }

    // Second step of decoding an obfuscated string constant: XOR with a five-character key.
    private static String decode(char ac1[]) {
        int l = ac1.length;

        char c;
        for (int k1 = 0; l > k1; k1++) {
            switch (k1 % 5) {
                default:
                    c = '\006';
                    break;

                case 0: // '\0'
                    c = '~';
                    break;

                case 1: // '\001'
                    c = 'J';
                    break;

                case 2: // '\002'
                    c = '\013';
                    break;

                case 3: // '\003'
                    c = ';';
                    break;
            }
            ac1[k1] = (char) (ac1[k1] ^ c);
        }

        return (new String(ac1)).intern();
    }

    public InputStream openInputStream(String s, long l)
            throws SessionException {
        try {
            return this.client.retrieveStream(s, l);
        } catch (IOException exception) {
            throw new SessionException(exception.getMessage(), exception);
        }
    }

    public void accept(EventHandler2 eventhandler2) {
        // Vector.removeElement drops only the first matching handler and does nothing if it is
        // absent.
        this.listeners.removeElement(eventhandler2);
    }

    public void addEventVisitor(EventHandler2 eventhandler2) {
        // Vector.addElement does not check for duplicates, so adding a handler twice registers it
        // twice.
        this.listeners.addElement(eventhandler2);
    }


    public void truncateFile(String s, long l) throws SessionException {
        try {
            this.client.resumeUpload(s, l);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void noop() throws SessionException {
        // Goes through sendCommand, so a failure arrives as a SessionException like any other
        // command.
        sendCommand("NOOP");
    }

    public void createPath(String s) throws SessionException {
        try {
            this.client.makeDirectories(s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setPassword(String s) {
        // Uses the same client setter that login uses for its password argument.
        this.client.setProxyUser(s);
    }

    public void setPort(int i) {
        this.client.setPort(i);
    }

    public void setEncoding(String s) {
        this.client.setEncoding(s);
    }

    public void uploadString(String s, String s1, boolean flag) throws SessionException {
        try {
            this.client.uploadFile(s, s1, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setRemoteFile(String s) {
        // setBinaryMode2 makes the same setTransferType call.
        this.client.setTransferType(s);
    }

}
