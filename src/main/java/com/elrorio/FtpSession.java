package com.elrorio;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftpcore.EntryParser;
import com.elrorio.inet.ftpcore.FtpFileEntry;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftpcore.ListingParser;
import com.elrorio.inet.ftps.FtpsClient;
import com.elrorio.inet.ftps.FtpsListener;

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

    protected FtpsClient client;

    protected FtpListener listener = new ListenerAdapter(this);

    private final transient Vector listeners = new Vector();

    private boolean connected = false;

    private boolean listMode = false;
    private static final String[] strings =
            {
                    decode(toChars("")),
                    decode(toChars(""))
            };

    public FtpSession() throws SessionException {
        this.client = new FtpsClient();
        this.client.addFtpListener(listener);
    }

    public FtpSession(String host, String username, String password) throws SessionException {
        this.client = new FtpsClient(host, username, password);
        this.client.addFtpListener(listener);
    }

    public FtpSession(String host, String username, String password, int port) throws SessionException {
        this.client = new FtpsClient(host, username, password, port);
        this.client.addFtpListener(listener);
    }

    public FtpSession(String host, String username, String password, Integer port) throws SessionException {
        this(host, username, password, port.intValue());
    }

    public FtpSession(String host, String username, String password, File localdirectory)
            throws SessionException {
        this.client = new FtpsClient(host, username, password, localdirectory);
        this.client.addFtpListener(listener);
    }

    public void addListener(FtpsListener r) {
        this.client.addListener(r);
    }

    @Override
    public void connect() throws SessionException {
        try {
            this.client.connect();

            // Remember whether the server supports the feature used for detailed listings.
            try {
                if (this.client.isFeatureSupported(strings[1])) {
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

    @Override
    public void disconnect2() throws SessionException {
        try {
            this.client.disconnectSession();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void setRetryOnError(boolean flag) {
        this.client.setRetryOnError(flag);
    }

    @Override
    public void connectWithMode(boolean active) throws SessionException {
        try {
            this.client.connectWithMode(active);
            if (this.client.isFeatureSupported(strings[1])) {
                this.connected = true;
                if (BaseFileEvent.instanceCount == 0)
                    return;
            }
            this.connected = false;
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void quit2() throws SessionException {
        try {
            this.client.quitSession();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void login(String username, String password)
            throws SessionException {
        try {
            this.client.login(username, password);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void login(String username) throws SessionException {
        try {
            this.client.loginUser(username);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }


    @Override
    public void createDirectory(String directory, boolean recursive)
            throws SessionException {
        try {
            this.client.createDirectory(directory, recursive);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void removeDirectory(String directory) throws SessionException {
        try {
            this.client.removeDirectory(directory);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void cwdUp() throws SessionException {
        try {
            this.client.cwdUp();
        } catch (Exception exception) {
            throw new SessionException(exception.getMessage(), exception);
        }
    }

    @Override
    public void download(OutputStream outputstream, String remotefile)
            throws SessionException {
        try {
            this.client.download(outputstream, remotefile);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public File downloadFile(String remotefile) throws SessionException {
        try {
            return this.client.downloadFile(remotefile);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public File getFile(String remotefrom, String localfile)
            throws SessionException {
        try {
            return this.client.getFile(remotefrom, localfile);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void deleteFile(String s) throws SessionException {
        try {
            this.client.deleteFile(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public void setFilePermissions(String s, int filepermissions, boolean recurse)
            throws SessionException {
        try {
            this.client.setFilePermissions(s, filepermissions, recurse);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    @Override
    public boolean isConnected() {
        return this.client.isConnected();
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

    private Vector toFileInfos(Enumeration entries) throws SessionException {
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
                fileinfo3.setModified(this.client.getEntryParser().parseDate(ftpfileentry));
                vector.addElement(fileinfo3);
                if (i != 0)
                    break;
            }
        } catch (ParseException parseexception) {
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
                obj = this.client.listDetails("");
                entryparser = this.client.getEntryParser();
                this.client.setEntryParser(new ListingParser());
            } else if (this.listMode)
                obj = this.client.listWithOptions(strings[0]);
            else
                obj = this.client.listFiles();
            Vector vector = toFileInfos(((Enumeration) (obj)));
            if (entryparser != null)
                this.client.setEntryParser(entryparser);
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
                obj = this.client.listDetailsIn("", s);
                entryparser = this.client.getEntryParser();
                this.client.setEntryParser(new ListingParser());
            } else
                obj = this.client.listFilesIn(s);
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
            return this.client.getHomeDirectory();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public String getRemoteName(String s) throws SessionException {
        try {
            return this.client.getRemoteName(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }


    public long getFileSize(String s) throws SessionException {
        try {
            return this.client.getFileSize(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public Date getModifiedDate(String s) throws SessionException {
        try {
            return this.client.getModifiedDate(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setModifiedDate(String s, Date date) throws SessionException {
        try {
            this.client.setModifiedDate(s, date);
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
        return this.client.listRoots();
    }

    @Override
    public int getTimeout() {
        return this.client.getTimeout();
    }

    @Override
    public Enumeration listDirectories() throws SessionException {
        try {
            return this.client.listDirectories();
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
        return this.client.isAnonymous();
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
        return this.client.getReplyCode();
    }

    @Override
    public String getReplyMessage() {
        return this.client.getReplyMessage();
    }

    public void disconnect() {
        this.client.disconnect();
    }

    @Override
    public boolean isOpen() {
        return this.client.isOpen();
    }

    public boolean isSecure() {
        return this.client.isSecure();
    }

    public void setHost(String s) throws SessionException {
        try {
            this.client.setHost(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setUsername(String s) throws SessionException {
        try {
            this.client.setUsername(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setLocalBase(String s) throws SessionException {
        try {
            this.client.setLocalBase(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public File getLocalFile(String s) {
        return this.client.getLocalFile(s);
    }

    public void putFiles(Enumeration enumeration) throws SessionException {
        try {
            this.client.putFiles(enumeration);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setLocalDirectory(String s) throws SessionException {
        try {
            this.client.setLocalDirectory(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void removeFiles(Enumeration enumeration) throws SessionException {
        try {
            this.client.removeFiles(enumeration);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setRemoteDirectory(String s) throws SessionException {
        try {
            this.client.setRemoteDirectory(s);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void rename(String s, String s1) throws SessionException {
        try {
            this.client.rename(s, s1);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void cancelTransfer() {
        this.client.cancelTransfer();
    }

    public void setFileSize(String s, long l) throws SessionException {
        try {
            this.client.setFileSize(s, l);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void resumeUpload(String s, String s1, long l) throws SessionException {
        try {
            this.client.resumeUpload(s, s1, l);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void resumeDownload(File file, long l) throws SessionException {
        try {
            this.client.resumeDownload(file, l);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setTimeoutTo(String s, long l) throws SessionException {
        try {
            this.client.setTimeoutTo(s, l);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void reset2() throws SessionException {
        try {
            this.client.reset();
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception.getException());
        }
    }

    public void setPassiveMode(boolean flag) throws SessionException {
        try {
            this.client.setPassiveMode(flag);
        } catch (ClientException clientexception) {
            throw new SessionException(clientexception.getMessage(), clientexception);
        }
    }

    public void abort() throws SessionException {
        try {
            this.client.abort();
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setDebug(boolean flag) {
        this.client.setDebug(flag);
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
            this.client.quit();
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setKeepAlive(boolean flag) {
        this.client.setKeepAlive(flag);
    }

    public boolean isTransferring() {
        return this.client.isTransferring();
    }

    public void setProxyHost(String s) {
        this.client.setProxyHost(s);
    }

    public void setTimeout2(int i) {
        this.client.setSocketTimeout(i);
    }

    public void setLocalFile(File file) {
        this.client.setLocalFile(file);
    }

    public void setProxyHost2(String s) throws SessionException {
        try {
            this.client.setProxyAddress(s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage());
        }
    }

    public void setAutoReconnect(boolean flag) {
        this.client.setAutoReconnect(flag);
    }

    public void setBinaryMode2(String s) {
        this.client.setTransferMode(s);
    }

    @Override
    public void setKeyStore(KeyStore keystore, String s) throws SessionException {
        try {
            this.client.setKeyStore(keystore, s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    @Override
    public void setCredentials(String s, String s1) throws SessionException {
        try {
            this.client.setCredentials(s, s1);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    @Override
    public void uploadFile(String s, String s1, String s2)
            throws SessionException {
        try {
            this.client.uploadFile(s, s1, s2);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    @Override
    public void setTrustStore(KeyStore keystore) throws SessionException {
        try {
            this.client.setTrustStore(keystore);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    @Override
    public void setProperty(String s, String s1) throws SessionException {
        try {
            this.client.setProperty(s, s1);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    @Override
    public void copyRemote(String s, String s1, String s2)
            throws SessionException {
        try {
            this.client.copyRemote(s, s1, s2);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e);
        }
    }

    public void setBufferSize(int i) {
        this.client.setBufferSize(i);
    }

    public void setAlias(String s) {
        this.client.setAlias(s);
    }

    @Override
    public synchronized void setBinaryMode(boolean flag) {
        this.client.setBinaryMode(flag);
    }

    public synchronized void setListMode(boolean flag) {
        this.listMode = flag;
    }

    public synchronized boolean isDebug() {
        return this.client.isDebug();
    }

    public void setVerbose(boolean flag) {
        this.client.setVerbose(flag);
    }

    public synchronized void setCharset(String s) {
        this.client.setCharset(s);
    }

    public synchronized String getHost() {
        return this.client.getHost();
    }

    public String resolvePath(String s) throws ClientException {
        return this.client.resolvePath(s);
    }

    public String hashFile(File file) throws ClientException {
        return this.client.hashFile(file);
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
            this.client.uploadBytesWithMode(abyte0, s, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void upload(File file) throws SessionException {
        try {
            this.client.upload(file);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setPreserveTimestamps(boolean flag) {
        this.client.setPreserveTimestamps(flag);
    }

    public void uploadFileAs(String s, File file)
            throws SessionException {
        try {
            this.client.uploadFileAs(s, file);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void uploadFileTo(File file, String s)
            throws SessionException {
        try {
            this.client.uploadFileTo(file, s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void uploadFileEx(File file, boolean flag)
            throws SessionException {
        try {
            this.client.uploadFileEx(file, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void uploadFileToMode(File file, String s, boolean flag)
            throws SessionException {
        try {
            this.client.uploadFileToMode(file, s, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setAsciiMode(String s) throws SessionException {
        try {
            this.client.setAsciiMode(s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setOverwrite(String s, boolean flag)
            throws SessionException {
        try {
            this.client.setOverwrite(s, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void appendFile(String s, String s1)
            throws SessionException {
        try {
            this.client.appendFile(s, s1);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }


    public void setHeader(String s, String s1, boolean flag)
            throws SessionException {
        try {
            this.client.setHeader(s, s1, flag);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public String readFile(String s) throws SessionException {
        try {
            return this.client.readFile(s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage());
        }
    }

    public String readLocalFile(File file)
            throws SessionException {
        try {
            return this.client.readLocalFile(file);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage());
        }
    }

    public String readStream(InputStream inputstream, String s)
            throws SessionException {
        try {
            return this.client.readStream(inputstream, s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage());
        }
    }


    public void deleteLocalFile(File file)
            throws SessionException {
        try {
            this.client.deleteLocalFile(file);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void writeFile(File file, String s)
            throws SessionException {
        try {
            this.client.writeFile(file, s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void uploadFileAt(File file, int i, boolean flag, String s)
            throws SessionException {
        try {
            this.client.uploadFileAt(file, i, flag, s);
        } catch (ClientException e) {
            throw new SessionException(e.getMessage(), e.getException());
        }
    }

    public void setHeader2(String name, int value) {
        this.client.setIntAttribute(name, value);
    }

    public void setUserAgent(String agent) {
        this.client.setUserAgent(agent);
    }

    public void close() {
        this.client.close();
    }

    public int getLastError() {
        return this.client.getLastError();
    }

    public void setProperty2(String name, String value) {
        this.client.setAttribute(name, value);
    }

    public boolean isCompressed() {
        return this.client.isCompressed();
    }

    public void setTimeout(int i) {
        this.client.setTimeout(i);
    }

    public OutputStream openOutputStream(String s, long l, boolean flag)
            throws SessionException {
        try {
            return this.client.openOutputStream(s, l, flag);
        } catch (IOException exception) {
            throw new SessionException(exception.getMessage(), exception);
        }
    }

    public Object getSession() {
        return this.client;
    }

    // Returns the event handlers registered on the given session.
    static Vector getListeners(FtpSession session) {
        return session.listeners;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toChars(String s) {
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
            return this.client.openInputStream(s, l);
        } catch (IOException exception) {
            throw new SessionException(exception.getMessage(), exception);
        }
    }

    public void accept(EventHandler2 eventhandler2) {
        this.listeners.removeElement(eventhandler2);
    }

    public void addEventVisitor(EventHandler2 eventhandler2) {
        this.listeners.addElement(eventhandler2);
    }

}
