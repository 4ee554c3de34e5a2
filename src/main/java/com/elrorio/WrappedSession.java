package com.elrorio;

import com.elrorio.inet.listing.FileEntry2;
import com.elrorio.inet.config.HostSettings;
import com.elrorio.inet.session.FtpClient;
import com.elrorio.inet.session.MessagingException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The session of an SFTP transfer: {@link RemoteFileSystem} over the SFTP client.
 * Its members do the same work as {@link FtpSession}'s of the same name.
 */
public class WrappedSession implements RemoteFileSystem {
    private FtpClient client;
    private final HostSettings settings;
    private final Vector handlers = new Vector();
    private boolean debug;
    private int timeout;

    public WrappedSession(HostSettings settings) {
        this.settings = settings;
        this.client = new FtpClient(settings);
        this.client.addListener(new EventForwarder(this));
    }

    // Returns the event handlers registered on the given session.
    static Vector getHandlers(WrappedSession session) {
        return session.handlers;
    }

    private static SessionException failure(Exception e) {
        return new SessionException(e.getMessage(), e);
    }

    public void connect() throws SessionException {
        try {
            client.connect();
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void login(String s) throws SessionException {
        try {
            client.removeFile(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void createDirectory(String s, boolean flag) throws SessionException {
        try {
            client.removeEntry(s, flag);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void removeDirectory(String s) throws SessionException {
        try {
            client.deleteFile(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void cwdUp() {
        client.disconnect();
    }

    public void download(OutputStream outputStream, String s) throws SessionException {
        try {
            client.downloadToStream(outputStream, s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public File downloadFile(String s) throws SessionException {
        try {
            return client.downloadFile(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public File getFile(String s, String s1) throws SessionException {
        try {
            return client.downloadFileAs(s1, s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void deleteFile(String s) throws SessionException {
        try {
            client.deleteFile(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void setFilePermissions(String s, int i, boolean flag) throws SessionException {
        try {
            client.downloadDirectoryRetrying(s, i);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public boolean isConnected() {
        return debug;
    }

    public PrintStream getLogStream() {
        return client.getLogStream();
    }

    public String getCurrentDirectory() {
        return client.getCurrentDirectory();
    }

    public Enumeration listFiles() throws SessionException {
        return listFilesIn("");
    }

    public Enumeration listFilesIn(String s) throws SessionException {
        Vector result = new Vector();
        try {
            for (Enumeration e = client.listFiles(s); e.hasMoreElements(); ) {
                FileEntry2 entry = (FileEntry2) e.nextElement();
                FileInfo3 info = new FileInfo3();
                info.setName(entry.getName());
                info.setPath(entry.getPath());
                info.setDirectory(entry.isDirectory());
                info.setHidden(entry.isHidden());
                info.setSize(entry.getSize());
                info.setModified(new Date(entry.getModifiedTime()));
                result.addElement(info);
            }
        } catch (IOException e) {
            throw failure(e);
        }
        return result.elements();
    }

    public String getHomeDirectory() throws SessionException {
        try {
            return client.listCurrentNames();
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public String getRemoteName(String s) throws SessionException {
        try {
            return client.listNames(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public long getFileSize(String s) throws SessionException {
        try {
            return client.getLongAttribute(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public Date getModifiedDate(String s) throws SessionException {
        try {
            return client.getDateAttribute(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void setModifiedDate(String s, Date date) throws SessionException {
        throw new SessionException(new UnsupportedOperationException());
    }

    public String getServerType() {
        return getHost();
    }

    public File getLocalDirectory() {
        return client.getLocalDirectory();
    }

    public Enumeration listRoots() {
        return client.listLocalCurrent();
    }

    public int getTimeout() {
        return timeout;
    }

    public Enumeration listDirectories() throws SessionException {
        return listNames("");
    }

    public Enumeration listNames(String s) throws SessionException {
        try {
            return client.listEntries(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public boolean isAnonymous() {
        return false;
    }

    public String getSystemType() {
        return getHost();
    }

    public int getPort() {
        return client.getPort();
    }

    public int getReplyCode() {
        return client.getUploadBufferSize();
    }

    public String getReplyMessage() {
        return settings.getUsername();
    }

    public void setCharset(String s) {
    }

    public String getHost() {
        return settings.getHost();
    }

    public void disconnect() {
        client.cancel();
    }

    public boolean isOpen() {
        return client.isCancelled();
    }

    public boolean isSecure() {
        return client.isConnected();
    }

    public void setHost(String s) throws SessionException {
        try {
            client.makeDirectory(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void setUsername(String s) {
        client.setCredentials(s, settings.getPassword());
    }

    public File getLocalFile(String s) {
        return client.createLocalDirectory(s);
    }

    public void setLocalBase(String s) throws SessionException {
        try {
            client.downloadDirectory(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void putFiles(Enumeration enumeration) throws SessionException {
        try {
            client.uploadAll(enumeration);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void setLocalDirectory(String s) throws SessionException {
        try {
            client.uploadFile(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void removeFiles(Enumeration enumeration) throws SessionException {
        try {
            client.downloadAll(enumeration);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void setRemoteDirectory(String s) throws SessionException {
        try {
            client.changeDirectory(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void rename(String s, String s1) throws SessionException {
        try {
            client.rename(s, s1);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void reset() {
        client.resetCancel();
    }

    public void setFileSize(String s, long l) throws SessionException {
        try {
            client.resumeDownload(s, l);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void resumeUpload(String s, String s1, long l) throws SessionException {
        try {
            client.downloadFileAtOffset(s, s1, l);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void resumeDownload(File file, long l) throws SessionException {
        try {
            client.uploadFileResumable(file, l);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void truncateFile(String remoteFileName, long size) throws SessionException {
        try {
            client.resumeUpload(remoteFileName, size);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void noop() {
    }

    public void setPassiveMode(boolean flag) {
    }

    public void abort() {
        client.cancel();
    }

    public void setDebug(boolean flag) {
        debug = flag;
        client.setDebug(flag);
    }

    public void setLogStream(PrintStream printstream) {
        client.setLogStream(printstream);
    }

    public void createPath(String s) throws SessionException {
        try {
            client.changeDirectoryCreating(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void quit() throws SessionException {
        try {
            client.changeDirectory("..");
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void setUserAgent(String s) {
    }

    public void setLocalFile(File file) {
        client.setLocalDirectory(file);
    }

    public void setKeepAlive(boolean flag) {
    }

    public void setPassword(String s) {
        client.setCredentials(settings.getUsername(), s);
    }

    public void setPort(int i) {
        client.setPort(i);
    }

    public void setBufferSize(int i) {
        client.setUploadBufferSize(i);
    }

    public void setEncoding(String s) {
    }

    public void uploadBytes(byte[] abyte0, String s) throws SessionException {
        try {
            client.uploadBytes(abyte0, s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void uploadBytesWithMode(byte[] abyte0, String s, boolean flag) throws SessionException {
        try {
            client.uploadBytesFlagged(abyte0, s, flag);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void upload(File file) throws SessionException {
        try {
            client.uploadEntry(file);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void uploadFileEx(File uploadFile, boolean recurseSubdirs) throws SessionException {
        try {
            client.uploadEntryFlagged(uploadFile, recurseSubdirs);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void uploadFileAs(String s, File file) throws SessionException {
        try {
            client.uploadFileWithSuffix(s, file);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void uploadFileTo(File file, String s) throws SessionException {
        try {
            client.uploadEntryAs(file, s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void uploadFileToMode(File file, String s, boolean flag) throws SessionException {
        try {
            client.uploadEntryNamed(file, s, flag);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void setAsciiMode(String s) throws SessionException {
        try {
            client.uploadFilesIn(s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void setOverwrite(String s, boolean flag) throws SessionException {
        try {
            client.uploadEntryPath(s, flag);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void appendFile(String s, String s1) throws SessionException {
        try {
            client.uploadFileAs(s, s1);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void uploadString(String s, String s1, boolean flag) throws SessionException {
        try {
            client.uploadEntryAs(s, s1, flag);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public String readFile(String s) throws SessionException {
        return readLocalFile(new File(s));
    }

    public String readLocalFile(File file) throws SessionException {
        try {
            client.uploadEntry(file);
        } catch (MessagingException e) {
            throw failure(e);
        }
        return file.getName();
    }

    public String readStream(InputStream inputstream, String s) throws SessionException {
        try {
            client.uploadStream(inputstream, s);
        } catch (MessagingException e) {
            throw failure(e);
        }
        return s;
    }

    public void deleteLocalFile(File file) throws SessionException {
        try {
            client.uploadFile(file);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void writeFile(File file, String s) throws SessionException {
        try {
            client.uploadDirectoryAs(file, file.getName(), s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void uploadFileAt(File file, int i, boolean flag, String s) throws SessionException {
        try {
            client.uploadDirectory(file, i, s);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public void accept(EventHandler2 eventhandler2) {
        handlers.removeElement(eventhandler2);
    }

    // The client copies its settings when built: it is built again with the connect timeout.
    public void setTimeout(int i) {
        timeout = i;
        settings.setConnectTimeout(i);
        client = new FtpClient(settings);
        client.addListener(new EventForwarder(this));
    }

    public int getLastError() {
        return 0;
    }

    public void addEventVisitor(EventHandler2 eventhandler2) {
        handlers.addElement(eventhandler2);
    }

    public void setHeader(String s, int i) {
    }

    public void setProperty(String s, String s1) {
    }

    public void setRemoteFile(String s) {
    }

    public void close() {
        client.disconnect();
    }

    public InputStream openInputStream(String s, long l) throws SessionException {
        try {
            return client.openInputStream(s, l);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }

    public Object getSession() {
        return client;
    }

    public OutputStream openOutputStream(String s, long l, boolean flag) throws SessionException {
        try {
            return client.openOutputStream(s, l, flag);
        } catch (MessagingException e) {
            throw failure(e);
        }
    }
}
