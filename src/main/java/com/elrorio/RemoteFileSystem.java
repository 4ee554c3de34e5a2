/*
 * Declares the contract for a remote file session: connecting and logging in, moving between
 * remote and local directories, listing, uploading, downloading, renaming and deleting files, and
 * reading reply codes. Operations that touch the remote side declare the checked SessionException,
 * while most local setters and getters do not. Listings come back as raw Enumeration values with
 * no declared element type, so callers cast each element. Handlers of type EventHandler2 attach
 * through accept and addEventVisitor, and the event classes in this package dispatch to that same
 * type.
 */
package com.elrorio;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;

public interface RemoteFileSystem
{

    /**
     * Transfer mode codes as plain int constants; nothing in the interface forces a caller to pass
     * one of these three values.
     */
    public static final int MODE_ASCII = 0;
    public static final int MODE_BINARY = 1;
    public static final int MODE_AUTO = 2;
    /**
     * Directory names for the current and parent directory, shared by every implementation as
     * interface constants.
     */
    public static final String CURRENT_DIR = ".";
    public static final String PARENT_DIR = "..";

    /**
     * connect and login both declare SessionException; the interface itself fixes no order between
     * them, so any required sequence is set by the implementation.
     */
    public void connect()
            throws SessionException;

    public void login(String s)
            throws SessionException;

    public void createDirectory(String s, boolean flag)
            throws SessionException;

    public void removeDirectory(String s)
            throws SessionException;

    public void cwdUp()
            throws SessionException;

    public void download(OutputStream outputStream, String s)
            throws SessionException;

    /**
     * downloadFile returns a java.io.File, unlike download, which writes into a caller-supplied
     * OutputStream and returns nothing.
     */
    public File downloadFile(String s)
            throws SessionException;

    public File getFile(String s, String s1)
            throws SessionException;

    public void deleteFile(String s)
            throws SessionException;

    public void setFilePermissions(String s, int i, boolean flag)
            throws SessionException;

    /**
     * isConnected, isOpen and isSecure are status queries that declare no exception, so they can
     * be called outside a try block.
     */
    public boolean isConnected();

    public PrintStream getLogStream();


    public String getCurrentDirectory()
            throws SessionException;

    public Enumeration listFiles()
            throws SessionException;

    public Enumeration listFilesIn(String s)
            throws SessionException;

    public String getHomeDirectory()
            throws SessionException;

    public String getRemoteName(String s)
            throws SessionException;

    public long getFileSize(String s)
            throws SessionException;


    public Date getModifiedDate(String s)
            throws SessionException;

    public void setModifiedDate(String s, Date date)
            throws SessionException;


    public String getServerType();

    public File getLocalDirectory();

    public Enumeration listRoots();


    public int getTimeout();


    public Enumeration listDirectories()
            throws SessionException;

    public Enumeration listNames(String s)
            throws SessionException;

    public boolean isAnonymous();

    public String getSystemType();

    public int getPort();

    /**
     * getReplyCode and getReplyMessage declare no exception, so they can be read after a call that
     * threw SessionException.
     */
    public int getReplyCode();

    public String getReplyMessage();

    public void setCharset(String s);

    public String getHost();

    /**
     * disconnect, close and reset declare no checked exception, whereas quit and abort do, so
     * teardown through quit must sit inside exception handling.
     */
    public void disconnect();

    public boolean isOpen();

    public boolean isSecure();

    public void setHost(String s)
            throws SessionException;

    public void setUsername(String s)
            throws SessionException;

    public File getLocalFile(String s);

    public void setLocalBase(String s)
            throws SessionException;

    /**
     * putFiles and removeFiles take a raw Enumeration, so the element type they accept is fixed
     * only by the implementation.
     */
    public void putFiles(Enumeration enumeration)
            throws SessionException;

    public void setLocalDirectory(String s)
            throws SessionException;

    public void removeFiles(Enumeration enumeration)
            throws SessionException;

    public void setRemoteDirectory(String s)
            throws SessionException;

    public void rename(String s, String s1)
            throws SessionException;

    public void reset();

    public void setFileSize(String s, long l)
            throws SessionException;

    public void resumeUpload(String s, String s1, long l)
            throws SessionException;

    public void resumeDownload(File file, long l)
            throws SessionException;

    /**
     * truncateFile takes the size as a long, so sizes beyond the int range can be passed.
     */
    public void truncateFile(String remoteFileName, long size) throws SessionException;

    public void noop() throws SessionException;

    public void setPassiveMode(boolean flag)
            throws SessionException;

    public void abort() throws SessionException;

    public void setDebug(boolean flag);

    public void setLogStream(PrintStream printstream);

    public void createPath(String s)
            throws SessionException;

    public void quit()
            throws SessionException;

    public void setUserAgent(String s);

    public void setLocalFile(File file);

    public void setKeepAlive(boolean flag);

    public void setPassword(String s);

    public void setPort(int i);

    public void setBufferSize(int i);

    public void setEncoding(String s);

    /**
     * The upload methods accept byte arrays, Strings and local Files; the variants with a trailing
     * boolean take one more flag than the plain forms.
     */
    public void uploadBytes(byte abyte0[], String s)
            throws SessionException;

    public void uploadBytesWithMode(byte abyte0[], String s, boolean flag) throws SessionException;

    public void upload(File file)
            throws SessionException;

    public void uploadFileEx(File uploadFile, boolean recurseSubdirs)
            throws SessionException;

    public void uploadFileAs(String s, File file)
            throws SessionException;


    public void uploadFileTo(File file, String s)
            throws SessionException;

    public void uploadFileToMode(File file, String s, boolean flag) throws SessionException;

    public void setAsciiMode(String s)
            throws SessionException;

    public void setOverwrite(String s, boolean flag)
            throws SessionException;

    public void appendFile(String s, String s1)
            throws SessionException;

    public void uploadString(String s, String s1, boolean flag)
            throws SessionException;

    public String readFile(String s)
            throws SessionException;

    public String readLocalFile(File file)
            throws SessionException;

    public String readStream(InputStream inputstream, String s)
            throws SessionException;

    public void deleteLocalFile(File file)
            throws SessionException;


    public void writeFile(File file, String s)
            throws SessionException;

    public void uploadFileAt(File file, int i, boolean flag, String s)
            throws SessionException;

    /**
     * accept and addEventVisitor both take an EventHandler2, the handler type that LabelEvent and
     * TextEvent call back into from dispatch.
     */
    public void accept(EventHandler2 eventhandler2);

    public void setTimeout(int i);


    public int getLastError();

    public void addEventVisitor(EventHandler2 eventhandler2);

    public void setHeader(String s, int i);

    public void setProperty(String s, String s1);

    public void setRemoteFile(String s);

    public void close();

    /**
     * openInputStream and openOutputStream return java.io streams, so the actual reading and
     * writing happen through the returned objects.
     */
    public InputStream openInputStream(String s, long l)
            throws SessionException;

    public Object getSession();

    public OutputStream openOutputStream(String s, long l, boolean flag)
            throws SessionException;

}
