/*
 * Connects to a WebDAV server through a WebdavResource from the Apache WebDAV client library,
 * implements RemoteFileSystem on top of it, and passes transfer and directory events to registered
 * EventHandler2 listeners. connect() creates the shared resource and records basePath, so most
 * remote calls need it to have run first. Each remote target is built from getRemotePrefix(),
 * which joins basePath to the resource's current path, so changeDirectory changes the working
 * state for every other method. Tree walks such as mirror, removeTree and uploadDirectoryTree move
 * with changeDirectory and restore the previous remote and local directories in finally blocks.
 * Loops that check isOpen() stop between items once disconnect() sets the cancel flag.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.DiskIterator;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.webdav.lib.WebdavListener;
import org.apache.webdav.lib.WebdavProgressEvent;
import org.apache.webdav.lib.WebdavResource;
import org.apache.webdav.lib.WebdavResources;

public class WebdavFileStore implements RemoteFileSystem, EventHandler2, WebdavListener {

    /**
     * Table of message and prefix strings, filled once by the static initializer at class load.
     * Methods read entries by fixed index, so an index here must stay in step with every place
     * that reads it.
     */
    private static final String[] messages = new String[21];

    /**
     * Constants used in the path joins, prefix tests, trims and splits throughout. Changing one
     * changes how every remote path is built and taken apart.
     */
    private static final String EMPTY_PATH = "";

    private static final String EMPTY_SUFFIX = "";

    private static final String EMPTY_NAME = "";

    /**
     * Set by disconnect(), possibly from another thread, and read through isOpen() inside the
     * transfer loops. Being volatile, a running loop sees the change at its next check without any
     * locking.
     */
    protected volatile boolean cancelled;

    /**
     * Created lazily by getLocalDirectory(). Tree walks swap it for a subdirectory while they work
     * and put the old value back in their finally blocks.
     */
    private File localDirectory;

    private PrintStream output;

    private String url;

    private String password;

    private String username;

    /**
     * Registered EventHandler2 receivers in insertion order. addEventVisitor appends without
     * checking for duplicates, and the dispatch methods skip null entries.
     */
    private final Vector listeners;

    /**
     * Hierarchical path of the URL as it stood at connect(). getCurrentDirectory strips it and
     * getRemotePrefix adds it back, so callers work with paths relative to the connect URL.
     */
    private String basePath;

    /**
     * Shared WebdavResource created by connect(). Its current path is the remote working
     * directory, so a changeDirectory call anywhere moves the target of every later remote call.
     */
    private WebdavResource resource;

    private boolean debug;

    private boolean connected;

    /**
     * Shared factory that compileRegex uses to build name filters for listings, lookups and
     * pattern uploads.
     */
    private static final RegexFactory regexFactory = new Perl5RegexFactory();

    private int retryLimit;

    /**
     * Directory that resolvePath left when it moved into a spec's parent. restoreWorkingPath
     * changes back to it, and resolvePath resets it at the start of each call so an old value is
     * not reused.
     */
    private String restorePath;

    public WebdavFileStore() {
        this(null);
    }

    public WebdavFileStore(String url) {
        this(url, null, null);
    }

    /**
     * Only stores the connection settings and creates an empty listener list. No network activity
     * happens until connect().
     */
    public WebdavFileStore(String url, String username, String password) {
        this.restorePath = EMPTY_PATH;
        {
            this.url = url;
            this.username = username;
            this.password = password;
            listeners = new Vector();
            basePath = EMPTY_PATH;
        }
    }

    public void noop() {
    }

    public void setCompression(boolean compression) {
    }

    public void abort() {
    }

    public void setTimeout(int timeout) {
    }

    public int getLastError() {
        throw new UnsupportedOperationException(messages[13]);
    }

    public boolean isSecure() {
        return connected;
    }

    /**
     * When already connected, the resource's debug level is raised at once. Otherwise the flag is
     * kept and connect() applies it to the new resource.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        if (resource != null && connected) {
            resource.setDebug(3);
        }
    }

    public boolean isConnected() {
        return debug;
    }

    /**
     * Besides keeping the stream for getLogStream(), this redirects System.out for the whole JVM.
     */
    public void setOutput(PrintStream output) {
        System.setOut(output);
        this.output = output;
    }

    public PrintStream getLogStream() {
        return output;
    }

    public void changeDirectory(String path) throws SessionException {
        // Saved before any change so that a failed move can put the resource back where it was.
        String previousPrefix = getRemotePrefix();
        try {
            // The path is widened in steps: joined to the previous prefix, then given basePath in
            // front, then given a suffix. Each step applies only when its test fails, so a path
            // that already has a part keeps it unchanged.
            if (!path.startsWith(EMPTY_PATH)) {
                path = previousPrefix + path + EMPTY_PATH;
            }
            if (!path.startsWith(basePath)) {
                path = basePath + path;
            }
            if (!path.endsWith(EMPTY_PATH)) {
                path += EMPTY_PATH;
            }
            // If the resource cannot reach the new path, control goes to the catch block below
            // before listeners hear anything.
            resource.setPath(path);
            // Listeners learn of the new directory through onConnect, using the path relative to
            // basePath.
            onConnect(new FileMessageEvent(this, getCurrentDirectory()));
        } catch (Exception ex) {
            // A failure during the rollback is swallowed so that the caller sees the original
            // error as the SessionException message.
            try {
                resource.setPath(previousPrefix);
            } catch (IOException ioex) {
            }
            throw new SessionException(ex.getMessage());
        }
     }

    /**
     * Inverse of the prefixing in changeDirectory. For example, with basePath /dav and resource
     * path /dav/docs, stripping the base leaves /docs before the suffix and prefix checks run.
     */
    public String getCurrentDirectory() {
        String path = resource.getPath();
        if (path.startsWith(basePath)) {
            path = path.substring(basePath.length());
        }
        if (!path.endsWith(EMPTY_PATH)) {path += EMPTY_PATH;}
        if (!path.startsWith(EMPTY_PATH)) {path = EMPTY_PATH + path;}
        return path;
    }

    /**
     * Lists the children of the current remote directory, keeps those whose names match spec, and
     * maps each one to a FileInfo3. When StringTools.isValidString rejects spec, compileRegex
     * supplies a PositiveRegex instead of a compiled pattern.
     */
    public Enumeration listEntries(String spec) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        Regex nameRegex = compileRegex(spec);
        Vector entries = new Vector();
        try {
            // A single listing call on the library. Any failure in it or in the mapping below is
            // wrapped whole in a SessionException.
            WebdavResource[] resources = resource.listWebdavResources();
            int i = 0;
            while (i < resources.length) {
                WebdavResource webdavResource = resources[i];
                if (nameRegex.matches(webdavResource.getName())) {
                    FileInfo3 entry = toRemoteEntry(webdavResource);
                    entries.addElement(entry);
                }
                ++i;
                if(b){
                    break;
                }
            }
            // The enumeration is backed by a fresh Vector, so later directory changes do not alter
            // what the caller reads.
            return entries.elements();
        } catch (Exception ex) {
            throw new SessionException(ex);
        }
    }

    public Enumeration listFiles() throws SessionException {
        return listEntries(EMPTY_SUFFIX);
    }

    public String getHomeDirectory() throws SessionException {
        return getRemoteName(EMPTY_SUFFIX);
    }

    /**
     * Builds a text listing from the resource's basic listing. Each row is a String array whose
     * last field is the file name; a matching row is joined by joinPath and followed by
     * messages[18].
     */
    public String getRemoteName(String spec) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        Regex nameRegex = compileRegex(spec);
        try {
            Vector entries = resource.listBasic();
            StringBuffer result = new StringBuffer();
            Enumeration enumeration = entries.elements();
            while (enumeration.hasMoreElements()) {
                String[] fields = (String[]) enumeration.nextElement();
                // The name test uses only the last field, while the text added to the result joins
                // all fields of the row.
                String fileName = fields[fields.length - 1];
                if (nameRegex.matches(fileName)) {
                    result.append(joinPath(fields)).append(messages[18]);
                }
                if(b){break;}
            }
            return result.toString();
        }
        catch (Exception ex) {
            throw new SessionException(ex);
        }
    }

    /**
     * Moves one level up. It returns silently when already at basePath plus EMPTY_PATH. Otherwise
     * it cuts the last segment off the prefix, and listeners hear of the new directory through
     * onConnect.
     */
    public synchronized void quit() throws SessionException {
        try {
            String prefix = getRemotePrefix();
            if (prefix.equals(basePath + EMPTY_PATH)) return;
            String parent;
            try {
                // The trailing character is dropped first so that lastIndexOf finds the separator
                // before the last segment and not the one that ends the string.
                String trimmed = prefix.endsWith(EMPTY_PATH)?prefix.substring(0, prefix.length()-1):prefix;
                parent = trimmed.substring(0, trimmed.lastIndexOf(EMPTY_PATH));
            }
            catch (Exception e) {
                resource.setPath(prefix);
                parent = resource.getHttpURL().getCurrentHierPath();
            }
            // The parent gets the same suffix that changeDirectory expects before the resource is
            // moved there.
            if (!parent.endsWith(EMPTY_PATH)) {parent += EMPTY_PATH;}
            resource.setPath(parent);
            onConnect(new FileMessageEvent(this, getCurrentDirectory()));
        }
        catch (Exception ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    public Object getSession() {
        return null;
    }

    public void setLastModified(String spec, Date modified) throws SessionException {
        throw new SessionException(messages[14]);
    }

    /**
     * resolvePath may move into the spec's parent directory. The child is then looked up by full
     * prefix plus bare name, and restoreWorkingPath moves back once the date is read.
     */
    public Date getLastModified(String spec) throws SessionException {
        String fileName = resolvePath(spec);
        try {
            WebdavResources resources = resource.getChildResources();
            WebdavResource childResource = resources.getResource(getRemotePrefix() + fileName);
            long modified = childResource.getGetLastModified();
            // Runs only after a successful lookup, so the working directory is put back before the
            // date is returned.
            restoreWorkingPath();
            return new Date(modified);
        }
        catch (IOException ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    /**
     * Acts only when resolvePath recorded a directory. It goes through changeDirectory, so
     * listeners also hear of the move back.
     */
    private void restoreWorkingPath() throws SessionException {
        if (StringTools.isValidString(restorePath)) {
            changeDirectory(restorePath);
        }
    }

    /**
     * Splits spec into a directory part and a final name. When there is a directory part, it
     * records the current directory in restorePath, changes into that part, and returns the bare
     * name, so the caller can address the file inside the new current directory.
     */
    private String resolvePath(String spec) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        String fileName;
        restorePath = EMPTY_PATH;
        fileName = spec;
        if (containsSeparator(spec)) {
            // In the branch for a spec taken as relative, the directory part is everything before
            // the last EMPTY_PATH, and it is entered as given.
            if (isRelativeToCurrent(spec)) {
                restorePath  = getCurrentDirectory();
                String path = spec.substring(0, spec.lastIndexOf(EMPTY_PATH));
                fileName = spec.substring(spec.lastIndexOf(EMPTY_PATH) + 1);
                changeDirectory(path);
                if(!b){
                    return fileName;
                }
            }
            // When spec starts with messages[12], its first two characters are dropped before the
            // split below.
            if (spec.startsWith(messages[12])) {
                spec = spec.substring(2);
            }
            // indexOf > 0 requires the match to come after the first character. The directory part
            // is then joined to the current directory before changing into it.
            if (spec.indexOf(EMPTY_PATH) > 0) {
                String path = spec.substring(0, spec.lastIndexOf(EMPTY_PATH));
                fileName = spec.substring(spec.lastIndexOf(EMPTY_PATH) + 1);
                restorePath = getCurrentDirectory();
                changeDirectory(restorePath + path);
                if(!b){
                    return fileName;
                }
            }
            fileName = spec;
        }
        return fileName;
    }

    private boolean containsSeparator(String spec) {
        return spec.indexOf(EMPTY_PATH) >= 0;
    }

    /**
     * indexOf(...) <= 0 accepts both "not found" (-1) and "found at the very start" (0). A spec
     * led by messages[12] is excluded.
     */
    private boolean isRelativeToCurrent(String spec) {
        return spec.indexOf(getCurrentDirectory()) <= 0 && !spec.startsWith(messages[12]);
    }

    /**
     * Same resolve, look up and restore sequence as getLastModified, but returns the length the
     * library reports for the child. Any failure, including one in resolvePath, is rewrapped with
     * its message.
     */
    public long getContentLength(String spec) throws SessionException {
        try {
            String fileName = resolvePath(spec);
            WebdavResources resources = resource.getChildResources();
            WebdavResource childResource = resources.getResource(getRemotePrefix() + fileName);
            long length = childResource.getGetContentLength();
            restoreWorkingPath();
            return length;
        }
        catch (Exception ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getServerType() {
        return url;
    }

    /**
     * Hands the prefixed name and restartAt to the library and returns its stream as is. The
     * caller owns the stream and must close it.
     */
    public InputStream openStream(String name, long restartAt) throws SessionException {
        try {
            return resource.getMethodData(getRemotePrefix() + name, restartAt);
        }
        catch (Exception ex) {
            throw new SessionException(EMPTY_PATH, ex);
        }
    }

    /**
     * Assert.isTrue checks that the directory exists and is a directory before it is stored. The
     * failure message is messages[0] followed by the path.
     */
    public void setLocalDirectory(File localDirectory) {
        Assert.isTrue(localDirectory.exists() && localDirectory.isDirectory(),
                messages[0] + localDirectory.toString()
        );
        this.localDirectory = localDirectory;
    }

    public File getLocalDirectory() {
        // Lazy default: the first call without a set directory computes one through
        // initLocalDirectory.
        if (localDirectory == null) {
            initLocalDirectory();
        }
        return localDirectory;
    }

    /**
     * Enumerates the local directory through DiskIterator with fixed flag arguments.
     * uploadDirectoryTree casts its elements to File.
     */
    public Enumeration listRoots() {
        return new DiskIterator(getLocalDirectory().toString(), EMPTY_NAME, false, true, false);
    }

    public int getTimeout() {
        return 0;
    }

    public Enumeration listDirectories() throws SessionException {
        return listMatching(EMPTY_SUFFIX);
    }

    public Enumeration listMatching(String regex) throws SessionException {
        throw new SessionException(messages[20]);
    }

    /**
     * Returns the write end of a pipe. A daemon StreamUploadThread reads the other end and sends
     * the data to target, so the caller must close the returned stream for the reader to see end
     * of data.
     */
    public OutputStream openOutputStream(String fileName, long restartAt, boolean resume) throws SessionException {
        try {
            String target = getRemotePrefix() + fileName;
            PipedOutputStream output = new PipedOutputStream();
            PipedInputStream input = new PipedInputStream(output);
            Thread thread = new StreamUploadThread(this, target, input, restartAt);
            // As a daemon thread it does not keep the JVM alive, so an upload still running at
            // exit can be cut off.
            thread.setDaemon(true);
            thread.start();
            return output;
        }
        catch (IOException ex) {
            throw new SessionException(EMPTY_PATH, ex);
        }
    }

    public void setRecursive(boolean recursive) {
    }

    public boolean isAnonymous() {
        return false;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSystemType() {
        return password;
    }

    public void setPort(int port) {
    }

    public int getPort() {
        return 0;
    }

    public void setHeader(String key, String value) {
    }

    public void setAttempts(String prefix, int attempts) {
    }

    public void setLabel(String label) {
    }

    public void close() {
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getReplyCode() {
        return retryLimit;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReplyMessage() {
        return username;
    }

    public void setLocale(String locale) {
    }

    public String getHost() {
        throw new UnsupportedOperationException(messages[10]);
    }

    /**
     * Appends the handler with no duplicate check. accept() is the matching removal.
     */
    public void addEventVisitor(EventHandler2 eventHandler) {
        listeners.addElement(eventHandler);
    }

    /**
     * Forwards the event to registered handlers in insertion order and skips null entries.
     * changeDirectory and quit raise it with the new current directory.
     */
    public void onConnect(FileMessageEvent event) {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            EventHandler2 handler = (EventHandler2) it.next();
            if (handler != null) {
                handler.onConnect(event);
            }
            if(b){break;}
        }
    }

    public void onDisconnect(TextEvent event) {
    }

    /**
     * Opens the resource, takes basePath from the URL's hierarchical path, applies debug,
     * registers this object as the library listener, and announces the URL through onCreate. Any
     * error, including an unsupported scheme from createUrl, becomes a SessionException that
     * carries only the message text.
     */
    public void connect() throws SessionException {
        try {
            resource = openResource();
            connected = true;
            // basePath is read once here. Later path arithmetic in changeDirectory and
            // getCurrentDirectory relies on it matching the start of the resource path.
            basePath = resource.getHttpURL().getCurrentHierPath();
            if (debug) {
                resource.setDebug(3);
            }
            // Registration means the library's progress callbacks reach progress(), which passes
            // them on as onDelete events.
            resource.addWebdavListener(this);
            onCreate(new LabelEvent(this, url));
        }
        catch (Exception ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    /**
     * Same dispatch pattern as onConnect, for the LabelEvent that connect() raises after opening
     * the resource.
     */
    public void onCreate(LabelEvent event) {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            EventHandler2 handler = (EventHandler2) it.next();
            if (handler != null) {
                handler.onCreate(event);
            }
            if(b){break;}
        }
    }

    /**
     * Same dispatch pattern as onConnect, for the FolderEvent that makeDirectory raises after a
     * successful create.
     */
    public void onFolder(FolderEvent event) {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            EventHandler2 handler = (EventHandler2) it.next();
            if (handler != null) {
                handler.onFolder(event);
            }
            if(b){break;}
        }
    }

    /**
     * Same dispatch pattern as onConnect, for the FileEvent that removeEntry raises after removing
     * a tree.
     */
    public void onFile(FileEvent event) {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            EventHandler2 handler = (EventHandler2) it.next();
            if (handler != null) {
                handler.onFile(event);
            }
            if(b){break;}
        }
    }

    /**
     * Removes path through removeEntry without recursion, so removeTree deletes the directory
     * itself only if it ends up holding nothing but special entries.
     */
    public void login(String path) throws SessionException {
        removeEntry(path, false);
    }

    /**
     * The path is reported through onFile only after removeTree returns without throwing.
     */
    public void removeEntry(String path, boolean recurse) throws SessionException {
        removeTree(path, recurse);
        onFile(new FileEvent(this, path, getCurrentDirectory()));
    }

    /**
     * Same dispatch pattern as onConnect, for the LinkEvent that delete raises after a successful
     * delete.
     */
    public void onLink(LinkEvent event) {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            EventHandler2 handler = (EventHandler2) it.next();
            if (handler != null) {
                handler.onLink(event);
            }
            if(b){break;}
        }
    }

    /**
     * Sends a delete for the prefixed name. A false result becomes an exception built from
     * messages[9] and the name, and success is reported through onLink with the unprefixed name.
     */
    public synchronized void delete(String fileName) throws SessionException {
        try {
            if (!resource.deleteMethod(getRemotePrefix() + fileName)) {
                throw new Exception(messages[9] + fileName);
            }
            onLink(new LinkEvent(this, fileName, getCurrentDirectory()));
        }
        catch (Exception ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    /**
     * Clears connected first, then closes the resource, detaches this listener and announces the
     * URL through onMessage. uploadWithRetry and uploadDirectoryWithRetry call it before connect()
     * to reconnect between attempts.
     */
    public void cwdUp() throws SessionException {
        try {
            connected = false;
            if (resource != null) {
                resource.close();
                resource.removeWebdavListener(this);
                onMessage(new MessageEvent(this, url));
            }
        }
        catch (Exception ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    /**
     * Same dispatch pattern as onConnect, for the MessageEvent that cwdUp raises after closing the
     * resource.
     */
    public void onMessage(MessageEvent event) {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            EventHandler2 handler = (EventHandler2) it.next();
            if (handler != null) {
                handler.onMessage(event);
            }
            if(b){break;}
        }
    }

    /**
     * Same dispatch pattern as onConnect, for the FileSegmentEvent that download and downloadRange
     * raise when a transfer ends.
     */
    public void onRename(FileSegmentEvent event) {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            EventHandler2 handler = (EventHandler2) it.next();
            if (handler != null) {
                handler.onRename(event);
            }
            if(b){break;}
        }
    }

    public File fetch(String fileName) throws SessionException {
        return download(fileName, fileName);
    }

    /**
     * Fetches the remote file into a file of the same relative name under the local directory. The
     * finally block reports the result through onRename and removes the local file when the fetch
     * failed, so a failed download leaves no local copy.
     */
    public synchronized File download(String localFileName, String remoteFileName) throws SessionException {
        int flag = BaseFileEvent.instanceCount;
        File localFile = new File(getLocalDirectory(), localFileName);
        boolean error = false;
        // Runs before the fetch because the library writes straight to localFile and needs its
        // parent directories to exist.
        ensureParentDirs(localFile);
        long started = System.currentTimeMillis();
        File result;
        try {
            if (!resource.getMethod(getRemotePrefix() + remoteFileName, localFile)) {
                throw new Exception(messages[11] + remoteFileName);
            }
            result = localFile;
        }
        catch (Exception ex) {
            error = true;
            throw new SessionException(ex.getMessage());
        }
        finally {
            // The length is read before any delete, so a failed transfer reports whatever had been
            // written, or 0 when the file was never created.
            onRename(new FileSegmentEvent(
                    this,
                    localFileName,
                    getCurrentDirectory() + remoteFileName,
                    localFile.length(),
                    (System.currentTimeMillis() - started),
                    error
                )
            );
            // The file is deleted after listeners are told, so handlers that run during onRename
            // can still see the file on disk.
            if (error) {
                localFile.delete();
            }
        }
        if (AbstractEvent.toggled) {
            flag++;
            BaseFileEvent.instanceCount = flag;
        }
        return result;
    }

    public void downloadTo(OutputStream out, String remoteFileName) throws SessionException {
        throw new SessionException(messages[16]);
    }

    /**
     * Copies a remote directory into a matching local subdirectory. It changes into the remote
     * directory, creates the local one unless the name equals messages[15], fetches plain files,
     * recurses into directories that are not special entries, and restores both working
     * directories in finally.
     */
    public void mirror(String remoteDirectory) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        String previousPrefix = getRemotePrefix();
        // changeDirectory runs before the try, so if it fails there is nothing to restore and the
        // finally block is never reached.
        changeDirectory(getRemotePrefix() + remoteDirectory);
        File previousDirectory = getLocalDirectory();
        try {
            remoteDirectory = normalizePath(remoteDirectory);
            // normalizePath reduces the remote path to its last segment, which becomes the name of
            // the local subdirectory.
            if(!remoteDirectory.equals(messages[15])){setLocalDirectory(ensureLocalDirectory(remoteDirectory));}
            Enumeration files = listFiles();
            // isOpen() lets disconnect() stop the walk between entries. Files already fetched stay
            // on disk.
            while (files.hasMoreElements() && !isOpen()) {
                FileInfo3 entry = (FileInfo3) files.nextElement();
                if (!entry.isDirectory()) {
                    // Rejects names that would resolve outside the local directory before anything
                    // is written there.
                    checkLocalTarget(entry.getName());
                    fetch(entry.getName());
                    if(!b){
                        continue;
                    }
                }
                if (!isSpecialEntry(entry)){
                    checkLocalTarget(normalizePath(entry.getName()));
                    mirror(entry.getName());
                }
                if(b){
                    break;
                }
            }
        }
        finally {
            changeDirectory(previousPrefix);
            setLocalDirectory(previousDirectory);
        }
    }

    /**
     * Copies a remote directory tree into a local one, with retries. It changes into the remote
     * directory, creates the local counterpart, lists the remote files and empty directories,
     * recreates the empty ones locally, and then fetches the files through uploadFiles,
     * reconnecting between failed attempts.
     */
    public void uploadWithRetry(String localDirectory, int retry, boolean update) throws SessionException {
        String previousRemoteDirectory = getCurrentDirectory();
        changeDirectory(localDirectory);
        File previousLocalDirectory = getLocalDirectory();
        String name = normalizePath(localDirectory);
        if(!name.equals(messages[15])){setLocalDirectory(ensureLocalDirectory(name));}
        Vector allRemoteDirs = collectRemoteDirs(localDirectory);
        Vector allRemoteFiles = collectRemoteFiles(localDirectory);
        createEmptyDirs(allRemoteFiles, new File(localDirectory));
        String remoteDirectory = getCurrentDirectory();
        File localDirectoryRef = getLocalDirectory();
        boolean succeded = false;
        // The remote listings are gathered once, before the loop. A retry works on the same
        // Vector, which uploadFiles has already shortened by the entries it finished.
        do {
            try {
                uploadFiles(remoteDirectory, localDirectoryRef, update, allRemoteDirs);
                succeded = true;
            }
            catch (Exception ex) {
                if (retry == 0) {
                    throw new SessionException(ex.getMessage());
                }
                cwdUp();
                connect();
            }
        }
        while (!(retry-- <= 0 || succeded));
        // Both working directories are restored only after a successful pass.
        if (succeded) {
            changeDirectory(previousRemoteDirectory);
            setLocalDirectory(previousLocalDirectory);
        }
    }

    /**
     * Consumes allRemoteDirs from the front. For each remote file path it resets both working
     * directories, descends to the file's directory relative to remoteDirectory (creating the
     * local counterpart), and fetches the file by name.
     */
    private void uploadFiles(String remoteDirectory, File localDirectory, boolean update, Vector allRemoteDirs) throws IOException, SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        File rootFile = new File(remoteDirectory);
        while (allRemoteDirs.size() > 0 && !isOpen()) {
            changeDirectory(remoteDirectory);
            setLocalDirectory(localDirectory);
            // Reads element 0 rather than iterating, because entries are removed only after they
            // succeed.
            String path = (String) allRemoteDirs.elementAt(0);
            File file = new File(path);
            String seg = FileTools.getRelativePath(rootFile, file);
            if (seg != null && !seg.equals(EMPTY_PATH)) {
                checkLocalTarget(seg);
                changeDirectory(seg);
                setLocalDirectory(ensureLocalDirectory(seg));
            }
            checkLocalTarget(file.getName());
            fetch(file.getName());
            // Removal comes after the fetch, so if the fetch throws, the entry stays at the front
            // and the next retry starts with it.
            allRemoteDirs.remove(0);
            if(b){break;}
        }
    }

    /**
     * Creates a local directory for each listed remote path, taken relative to file, so remote
     * directories with no files still appear locally. An IOException from the relative-path step
     * becomes a SessionException.
     */
    private void createEmptyDirs(Vector emptyDirs, File file) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        Enumeration iter = emptyDirs.elements();
        while (iter.hasMoreElements()) {
            String fileName = (String) iter.nextElement();
            File dir = new File(fileName);
            try {
                String segment = FileTools.getRelativePath(file, dir, false);
                if (StringTools.isValidString(segment)) {
                    ensureLocalDirectory(segment);
                }
            }
            catch (IOException ex) {
                throw new SessionException(ex.getMessage());
            }
            if(b){break;}
        }
    }

    /**
     * Collects absolute paths of the plain files beneath localDirectory, descending into each
     * subdirectory before moving on to the next sibling.
     */
    private Vector listFilesRecursive(File localDirectory) {
        boolean b = BaseFileEvent.instanceCount != 0;
        Vector files = new Vector();
        File list[] = localDirectory.listFiles();
        int i = 0;
        while (i < list.length) {
            if (list[i].isDirectory()) {
                files.addAll(listFilesRecursive(list[i]));
                if(b){
                    files.add(list[i].getAbsolutePath());
                }
            }
            else {
                files.add(list[i].getAbsolutePath());
            }
            ++i;
            if(b){break;}
        }
        return files;
    }

    /**
     * Walks the current remote directory depth first and returns, qualified by curDir, the
     * directories that hold nothing but special entries. Plain files and special entries are
     * skipped.
     */
    private Vector collectRemoteFiles(String curDir) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        Vector files = new Vector();
        if (!curDir.endsWith(EMPTY_PATH) && !curDir.endsWith(EMPTY_PATH)) {
            curDir += EMPTY_PATH;
        }
        for (Enumeration iter = listFiles(); iter.hasMoreElements();) {
            FileInfo3 entry = (FileInfo3) iter.nextElement();
            if (!entry.isDirectory() || isSpecialEntry(entry)) {
                if(b){break;}
                continue;
            }
            // An empty directory is recorded and not entered, since there is nothing below it to
            // collect.
            if (isEmptyDirectory(entry.getName())) {
                files.add(curDir + entry.getName());
                if(!b){continue;}
            }
            String previousDir = getCurrentDirectory();
            // The walk enters the child and comes back because listFiles reads only the resource's
            // current directory.
            changeDirectory(entry.getName());
            //go down the tree
            files.addAll(collectRemoteFiles(curDir + entry.getName()));
            changeDirectory(previousDir);
            if(b){break;}
        }
        return files;
    }

    /**
     * Walks the current remote directory depth first and returns the path of each plain file
     * found, qualified by the directory it was listed in. curDir is read from getCurrentDirectory
     * at each level, so paths reflect where the walk actually stands.
     */
    private Vector collectRemoteDirs(String prefix) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        Vector files = new Vector();
        String curDir = getCurrentDirectory();
        if (!curDir.endsWith(EMPTY_PATH) && !curDir.endsWith(EMPTY_PATH)) {
            curDir += EMPTY_PATH;
        }
        for (Enumeration iter = listFiles(); iter.hasMoreElements();) {
            FileInfo3 entry = (FileInfo3) iter.nextElement();
            // A directory is entered, walked and left, and is not itself added to the result. Only
            // plain files reach the add below.
            if (entry.isDirectory()) {
                if (isSpecialEntry(entry)) {
                    if(b){break;}
                    continue;
                }
                String previousDir = getCurrentDirectory();
                changeDirectory(entry.getName());
                //go down the tree
                files.addAll(collectRemoteDirs(curDir));
                changeDirectory(previousDir);
                if(!b){continue;}
            }
            files.add(curDir + entry.getName());
            if(b){break;}
        }
        return files;
    }

    /**
     * Sets the cancel flag that the batch loops check and, while connected, asks the resource to
     * interrupt. The connection is not closed here; cwdUp does that.
     */
    public void disconnect() {
        cancelled = true;
        if (connected) {
            resource.interrupt();
        }
    }

    /**
     * True after disconnect() until setEventVisitor() or reset() clears the flag.
     */
    public boolean isOpen() {
        return cancelled;
    }

    /**
     * Rejects a name containing EMPTY_PATH with messages[4], so each call creates a single level;
     * makeDirectories handles deeper paths. A false result from mkcol becomes an exception, and
     * success is reported through onFolder.
     */
    public void makeDirectory(String remoteDirectory) throws SessionException {
        if (remoteDirectory.indexOf(EMPTY_PATH) >= 0) {
            throw new SessionException(messages[4]);
        }
        try {
            if (!resource.mkcolMethod(getRemotePrefix() + remoteDirectory)) {
                throw new Exception(messages[3] + remoteDirectory);
            }
            onFolder(new FolderEvent(this, remoteDirectory, getCurrentDirectory()));
        }
        catch (Exception ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    /**
     * Walks spec one segment at a time from the current directory, entering existing directories
     * and creating missing ones, then returns to the starting prefix. For segments a then b where
     * only a exists, it enters a, fails to enter b, rolls back into a, creates b there, enters it,
     * and finally goes back to where it began.
     */
    public void makeDirectories(String spec) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        String routPrefix = getRemotePrefix();
        // A spec that begins with the current prefix is made relative by stripping that prefix.
        if (spec.indexOf(routPrefix) == 0) {
            spec = spec.substring(routPrefix.length());
        }
        for (StringTokenizer tokenizer = new StringTokenizer(spec, EMPTY_PATH); tokenizer.hasMoreElements();) {
            String segment = (String) tokenizer.nextElement();
            String previousPrefix = getRemotePrefix();
            try {
                String path = segment + EMPTY_PATH;
                changeDirectory(getRemotePrefix() + path);
            }
            catch (SessionException notFound) {
                // A failed enter is taken to mean "not found". Going back to the previous prefix
                // undoes any partial move before the segment is created in the right place.
                changeDirectory(previousPrefix);
                makeDirectory(segment);
                changeDirectory(getRemotePrefix() + segment);
            }
            if(b){break;}
        }
        // Restores the prefix captured before the loop, so the caller's working directory is
        // unchanged afterwards.
        changeDirectory(routPrefix);
    }

    /**
     * Resolves directoryName under the local directory and creates any missing ancestors and the
     * directory itself before returning it.
     */
    public File ensureLocalDirectory(String directoryName) {
        File localDirectory = new File(getLocalDirectory(), directoryName);
        ensureParentDirs(localDirectory);
        if (!localDirectory.exists()) {
            localDirectory.mkdir();
        }
        return localDirectory;
    }

    /**
     * Fetches each name in the enumeration into the local directory, and stops early once isOpen()
     * reports cancellation.
     */
    public void removeAll(Enumeration fileNames) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        while (fileNames.hasMoreElements() && !isOpen()) {
            String spec = fileNames.nextElement().toString();
            if (spec !=  null) {
                fetch(spec);
            }
            if(b){break;}
        }
    }

    /**
     * Fetches the plain files of the current remote directory whose names match pattern. Each name
     * is checked against the local directory before any data is written.
     */
    public synchronized void removeMatching(String pattern) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        Regex nameRegex = compileRegex(pattern);
        for (Enumeration fileNames = listFiles(); fileNames.hasMoreElements() && !isOpen();) {
            FileInfo3 entry = (FileInfo3) fileNames.nextElement();
            String fileName = entry.getName();
            if (!entry.isDirectory() && nameRegex.matches(fileName)) {
                checkLocalTarget(fileName);
                fetch(fileName);
            }
            if(b){break;}
        }
    }

    /**
     * Sends each named file, resolved under the local directory, through uploadPath. Null elements
     * are skipped, and cancellation stops the loop between items.
     */
    public void uploadAll(Enumeration fileNames) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        while (fileNames.hasMoreElements() && !isOpen()) {
            String spec = (String) fileNames.nextElement();
            if (spec !=  null) {
                uploadPath(spec);
            }
            if(b){break;}
        }
    }

    /**
     * Uploads the entries of the local directory whose names match pattern. A directory among them
     * goes through uploadFileAs, which sends it as a whole tree.
     */
    public synchronized void uploadMatching(String pattern) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        Regex nameRegex = compileRegex(pattern);
        File[] files = getLocalDirectory().listFiles();
        int i = 0;
        while (i < files.length && !isOpen()) {
            if (nameRegex.matches(files[i].getName())) {
                uploadFile(files[i]);
            }
            ++i;
            if(b){break;}
        }
    }

    /**
     * Same dispatch pattern as onConnect, for the CompleteEvent that the upload methods raise from
     * their finally blocks.
     */
    public void onUpdate(CompleteEvent event) {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            EventHandler2 handler = (EventHandler2) it.next();
            if (handler != null) {
                handler.onUpdate(event);
            }
            if(b){break;}
        }
    }

    /**
     * Same dispatch pattern as onConnect, for the FileLocationEvent that rename raises after a
     * successful move.
     */
    public void onCopy(FileLocationEvent event) {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            EventHandler2 handler = (EventHandler2) it.next();
            if (handler != null) {
                handler.onCopy(event);
            }
            if(b){break;}
        }
    }

    /**
     * Removes the first occurrence of the handler from the listener list. A handler added twice
     * stays registered once.
     */
    public void accept(EventHandler2 eventHandler) {
        listeners.removeElement(eventHandler);
    }

    /**
     * Same dispatch pattern as onConnect, for the FileEntryEvent that progress() builds from
     * library callbacks.
     */
    public void onDelete(FileEntryEvent event) {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            EventHandler2 handler = (EventHandler2) it.next();
            if (handler != null) {
                handler.onDelete(event);
            }
            if(b){break;}
        }
    }

    /**
     * Library callback registered in connect(). It turns each progress report into a
     * FileEntryEvent that holds the source, file name, current directory, bytes so far and total
     * bytes, and sends it through onDelete.
     */
    public void progress(WebdavProgressEvent event) {
        onDelete(new FileEntryEvent(
                event.getSource(), event.getFileName(), getCurrentDirectory(),
                0, event.getBytes(), event.getTotalBytes()
        ));
    }

    public void onMove(NamedEvent arg0) {}

    /**
     * Looks for oldName among the current directory's children. If the match is a collection, both
     * names get EMPTY_PATH appended before the move. Success fires onCopy with the unprefixed
     * names; a false result throws with messages[19] and the old name.
     */
    public synchronized void rename(String oldFileName, String newFileName) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        String oldName = getRemotePrefix() + oldFileName;
        String newName = getRemotePrefix() + newFileName;
        WebdavResource webdavResource;
        try {
            WebdavResource[] resources = resource.listWebdavResources();
            int i = 0;
            int len = resources.length;
            while (i < len) {
                webdavResource = resources[i];
                // The comparison uses the prefixed name, and the loop stops at the first match.
                if (webdavResource.getName().equals(oldName)) {
                    if (webdavResource.isCollection()) {
                        oldName += EMPTY_PATH;
                        newName += EMPTY_PATH;
                    }
                    break;
                }
                ++i;
                if(b){break;}
            }
            // A move is attempted even when no child matched, using the names without the
            // collection suffix.
            if (resource.moveMethod(oldName, newName)) {
                onCopy(new FileLocationEvent(this, oldFileName, newFileName, getCurrentDirectory()));
            } else {
                // Raised inside the try, so the catch below rewraps it with the same message.
                throw new SessionException(messages[19] + oldFileName);
            }
        }
        catch (Exception ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    /**
     * Clears the cancel flag so that batch loops run again after a disconnect().
     */
    public void setEventVisitor() {
        cancelled = false;
    }

    public void resumeDownload(String remoteFileName, long restartAt) throws SessionException {
        downloadRange(remoteFileName, remoteFileName, restartAt);
    }

    /**
     * Fetches bytes restartAt through size - 1 of the remote file into localFile, with size taken
     * from getContentLength. The finally block reports the result through onRename with the full
     * size, and removes the local file only when the fetch failed and left it empty.
     */
    public void downloadRange(String localFileName, String remoteFileName, long restartAt) throws SessionException {
        boolean done = false;
        File localFile = new File(getLocalDirectory(), localFileName);
        long size = getContentLength(remoteFileName);
        long started = System.currentTimeMillis();
        try {
            // Size 100 accepts restartAt 0 through 99, and 100 returns at once. The return sits
            // inside the try, so the finally block still raises onRename for that case.
            if (restartAt > size - 1) {
                return;
            }
            // The library receives the range restartAt to size - 1 and the total size, so the
            // remote file's last byte ends the range.
            if (!resource.getMethod(getRemotePrefix() + remoteFileName,
                        localFile, restartAt, size - 1, size)) {
                throw new Exception(messages[11] + remoteFileName);
            }
        }
        catch (Exception ex) {
            done = true;
            throw new SessionException(ex.getMessage());
        }
        finally {
            // Here `done` is true only on failure, so listeners read it as an error flag.
            onRename(new FileSegmentEvent(this, localFileName,
                    getCurrentDirectory() + remoteFileName, size,
                    (System.currentTimeMillis() - started), done
                )
            );
            // A failed resume that already has bytes on disk keeps them, so a later call can
            // resume from that point again.
            if (done && localFile.length() == 0) {
                localFile.delete();
            }
        }
    }

    /**
     * Sends the local file from restartAt through its last byte to the same name under the remote
     * prefix, and reports the outcome through onUpdate.
     */
    public void resumeUpload(File localFile, long restartAt) throws SessionException {
        long duration;
        boolean error = false;
        String localFileName = localFile.getName();
        long total;
        // A 10-byte file accepts restartAt 0 through 9. restartAt 10 returns before the try, so no
        // event is raised for that case.
        if (restartAt > (total = localFile.length()) - 1) {
            return;
        }
        long started = System.currentTimeMillis();
        try {
            if (!resource.putMethod(getRemotePrefix() + localFileName, localFile, restartAt, total - 1, total)) {
                throw new Exception(messages[1] + localFile.getName());
            }
        }
        catch (Exception ex) {
            error = true;
            throw new SessionException(ex.getMessage());
        }
        finally {
            // -1 marks a failed transfer for listeners. On success the whole file length is
            // reported, not only the bytes sent.
            long length = error ? -1L : localFile.length();
            duration = System.currentTimeMillis() - started;
            onUpdate(new CompleteEvent(
                    this,
                    localFile.getName(),
                    getCurrentDirectory()+localFileName,
                    length,
                    duration
                )
            );
        }
    }

    /**
     * new File with a bare name resolves against the process working directory, not against
     * localDirectory.
     */
    public void resumeUploadByName(String localFileName, long restartAt) throws SessionException {
        resumeUpload(new File(localFileName), restartAt);
    }

    /**
     * PUTs the array and reports the outcome through onUpdate, giving length -1 on failure and the
     * array length on success.
     */
    public void uploadBytes(byte array[], String remoteFileName) throws SessionException {
        String localFileName = remoteFileName;
        boolean error = false;
        long started = System.currentTimeMillis();
        try {
            // remoteFileName goes to the library as given, with no getRemotePrefix() in front.
            if (!resource.putMethod(remoteFileName, array)) {
                throw new Exception(messages[17]);
            }
        }
        catch (Exception ex) {
            error = true;
            throw new SessionException(ex.getMessage());
        }
        finally {
            long duration = System.currentTimeMillis() - started;
            long length = error ? -1L : array.length;
            onUpdate(new CompleteEvent(
                    this,
                    localFileName,
                    getCurrentDirectory(),
                    length,
                    duration
                )
            );
        }
    }

    public void uploadBytes(byte array[], String remoteFileName, boolean overwrite) throws SessionException {
        uploadBytes(array, remoteFileName);
    }

    public synchronized void uploadFile(File localFile) throws SessionException {
        uploadFile(localFile, false);
    }

    public synchronized void uploadPath(String localFileName) throws SessionException {
        uploadName(localFileName, false);
    }

    public synchronized void uploadName(String localFileName, boolean update) throws SessionException {
        uploadAs(localFileName, localFileName, update);
    }

    public void uploadWithName(String localFileName, String remoteFileName) throws SessionException {
        uploadAs(localFileName, remoteFileName, false);
    }

    /**
     * The local name is resolved under the local directory before being handed to uploadFileAs.
     */
    public synchronized void uploadAs(String localFileName, String remoteFileName, boolean update) throws SessionException {
        uploadFileAs(new File(getLocalDirectory(), localFileName), remoteFileName, update);
    }

    public synchronized void uploadFile(File localFile, boolean update) throws SessionException {
        uploadFileAs(localFile, localFile.getName(), update);
    }

    public synchronized void uploadAs(File localFile, String remoteFileName) throws SessionException {
        uploadFileAs(localFile, remoteFileName, false);
    }

    /**
     * A directory is sent as a whole tree through uploadDirectory, and remoteFileName is not used
     * for it. A file is PUT to the prefix plus remoteFileName, and onUpdate reports the outcome
     * with length -1 on failure.
     */
    public synchronized void uploadFileAs(File localFile, String remoteFileName, boolean update) throws SessionException {
        if (localFile.isDirectory()) {
            uploadDirectory(localFile);
            return;
        }
        boolean error = false;
        long started = System.currentTimeMillis();
        try {
            if (!resource.putMethod(getRemotePrefix() + remoteFileName, localFile)) {
                throw new Exception(messages[1] + localFile.getName());
            }
        }
        catch (Exception ex) {
            error = true;
            throw new SessionException(ex.getMessage());
        }
        finally {
            long duration = System.currentTimeMillis() - started;
            long length = error ? -1L : localFile.length();
            onUpdate(new CompleteEvent(
                    this,
                    localFile.getName(),
                    getCurrentDirectory() + remoteFileName,
                    length,
                    duration
                )
            );
        }
    }

    /**
     * With a valid remoteDirectory, the file is first PUT under a name built from the local file
     * name and remoteDirectory. Unless cancelled, any remote file with the plain name is then
     * deleted and the upload renamed onto it, so the plain name changes only after the whole
     * upload has arrived. Without remoteDirectory, this is a plain uploadFile.
     */
    public void uploadInto(String remoteDirectory, File localFile) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        if (StringTools.isValidString(remoteDirectory)) {
            // When remoteDirectory starts with EMPTY_PATH it is appended directly. Otherwise
            // EMPTY_PATH is inserted between the file name and remoteDirectory.
            String path = remoteDirectory.startsWith(EMPTY_PATH)?localFile.getName() + remoteDirectory :
                    localFile.getName() + EMPTY_PATH + remoteDirectory;
            uploadAs(localFile, path);
            if(!isOpen()) {
                String temp = localFile.getName();
                // Delete and rename failures are ignored one by one, so a missing old file does
                // not stop the rename.
                try {
                    delete(temp);
                }
                catch (SessionException ex) {
                }
                try {
                    rename(path, temp);
                }
                catch (SessionException ex) {
                }
            }
            if(!b){return;}
        }
        uploadFile(localFile, false);
    }

    public void uploadDirectory(File localDirectory) throws SessionException {
        uploadDirectoryTree(localDirectory, null);
    }

    /**
     * Creates a remote directory named after localDirectory, enters it, uploads its files through
     * uploadInto with attrib, and recurses into subdirectories that isSkippable lets through. Both
     * working directories are restored in finally.
     */
    public void uploadDirectoryTree(File localDirectory, String attrib) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        Assert.isTrue(localDirectory.exists() && localDirectory.isDirectory(),
                messages[0] + localDirectory.getAbsolutePath()
        );
        // A failure from makeDirectory, such as a directory that already exists, is ignored; the
        // changeDirectory below is what fails if the directory is truly unreachable.
        try {makeDirectory(localDirectory.getName());}
        catch (SessionException ex) {}
        String previousPrefix = getRemotePrefix();
        File previousDirectory = null;
        try {
            changeDirectory(getRemotePrefix() + localDirectory.getName() + EMPTY_PATH);
            previousDirectory = getLocalDirectory();
            setLocalDirectory(localDirectory);
            Enumeration allLocalFiles = listRoots();
            while (allLocalFiles.hasMoreElements() && !isOpen()) {
                File localFile = (File) allLocalFiles.nextElement();
                if (localFile.isFile()) {
                    uploadInto(attrib, localFile);
                    if(!b){continue;}
                }
                // Reached for non-files, so a subdirectory is walked with the same attrib and its
                // own remote directory.
                if (!isSkippable(localFile)){
                    uploadDirectoryTree(localFile, attrib);
                }
                if(b){break;}
            }
        }
        finally {
            changeDirectory(previousPrefix);
            setLocalDirectory(previousDirectory);
        }
    }

    /**
     * Upload counterpart of uploadWithRetry. It creates and enters the remote directory, snapshots
     * the local tree, creates remote directories for empty local ones, then uploads entries,
     * reconnecting between failed attempts. The retry count follows the same retry-- <= 0 rule.
     */
    public void uploadDirectoryWithRetry(File localDirectory, int retry, boolean update, String attrib) throws SessionException {
        Assert.isTrue(localDirectory.exists() && localDirectory.isDirectory(),
                messages[0] + localDirectory.getAbsolutePath()
        );
        try {makeDirectory(localDirectory.getName());}
        catch (SessionException ex) {}
        String previousRemoteDirectory = getCurrentDirectory();
        changeDirectory(localDirectory.getName());
        File previousLocalDirectory = getLocalDirectory();
        setLocalDirectory(localDirectory);
        // The file list is taken once, before the loop, so every attempt works from the same
        // snapshot and files added meanwhile are not sent.
        Vector allLocalFiles = listFilesRecursive(localDirectory);
        String remoteDirectory = getCurrentDirectory();
        // Empty local directories are created up front because uploadEntries only creates the
        // directories that hold files.
        createRemoteDirs(FileTools.getEmptyDirList(localDirectory), localDirectory);
        boolean succeded = false;
        do {
            try {
                uploadEntries(allLocalFiles, remoteDirectory, localDirectory, attrib, update);
                succeded = true;
            }
            catch (Exception ex) {
                if (retry == 0) {
                    throw new SessionException(ex.getMessage());
                }
                cwdUp();
                connect();
            }
        }
        while (!(retry-- <= 0 || succeded));
        if (succeded) {
            changeDirectory(previousRemoteDirectory);
            setLocalDirectory(previousLocalDirectory);
        }
    }

    /**
     * For each local file, returns to remoteDirectory and moves into the file's relative parent
     * path, creating that path the first time it is seen. The seen paths are tracked in
     * remoteEntries through addIfAbsent. Plain files are then sent through uploadInto.
     */
    private void uploadEntries(Vector localEntries, String remoteDirectory, File rootFile, String attrib, boolean update) throws SessionException, IOException {
        boolean b = BaseFileEvent.instanceCount != 0;
        Vector remoteEntries = new Vector();
        Iterator iterator = localEntries.iterator();
        while (iterator.hasNext() && !isOpen()) {
            String spec = (String) iterator.next();
            File file = new File(spec);
            // Starting every entry from remoteDirectory keeps the relative path correct no matter
            // where the previous entry left the resource.
            changeDirectory(remoteDirectory);
            String seg = FileTools.getRelativePath(rootFile, file);
            if (StringTools.isValidString(seg)) {
                if (addIfAbsent(remoteEntries, seg)) {
                    // createRemotePath leaves the current directory inside the new path, so the
                    // file below lands there without another move.
                    createRemotePath(seg);
                    if(b){changeDirectory(seg);}
                }
                else {
                    changeDirectory(seg);
                }
            }
            if (file.isFile()) {
                uploadInto(attrib, file);
            }
            if(b){break;}
        }
    }

    /**
     * Two paths count as the same when their last names match and their parents are equal, with
     * two null parents also counting as equal. Returns true and appends spec only when nothing
     * matches. The scan is linear in the number of paths seen.
     */
    private boolean addIfAbsent(Vector paths, String spec) {
        boolean b = BaseFileEvent.instanceCount != 0;
        File path = new File(spec);
        String parent = path.getParent();
        for (Iterator iter = paths.iterator(); iter.hasNext();) {
            File other = new File((String) iter.next());
            String cur = other.getParent();
            if (path.getName().equals(other.getName()) && (cur ==  null && parent ==  null || (cur != null && cur.equals(parent)))) {
                return false;
            }
            if(b){break;}
        }
        paths.add(spec);
        return true;
    }

    /**
     * For each empty local directory, creates its path relative to rootFile on the remote side,
     * then returns to the starting remote directory so that the next relative path starts from the
     * same place.
     */
    private void createRemoteDirs(Vector localDirs, File rootFile) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        try {
            Enumeration iterator = localDirs.elements();
            String remoteDirectory = getCurrentDirectory();
            if (!remoteDirectory.endsWith(EMPTY_PATH) && !remoteDirectory.endsWith(EMPTY_PATH)) {
                remoteDirectory += EMPTY_PATH;
            }
            while (iterator.hasMoreElements()) {
                String path = (String) iterator.nextElement();
                File file = new File(path);
                String seg = FileTools.getRelativePath(rootFile, file, false);
                createRemotePath(seg);
                // Needed because createRemotePath leaves the resource at the bottom of the path it
                // just made.
                changeDirectory(remoteDirectory);
                if(b){break;}
            }
        }
        catch (IOException ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    /**
     * Recurses on the parent first so that directories are created top-down, each call leaving the
     * current directory one level deeper. On a platform using / as separator, a/b/c creates or
     * enters a, then b, then c.
     */
    private void createRemotePath(String spec) throws SessionException {
        File file = new File(spec);
        if (file.getParent() != null) {
            createRemotePath(file.getParent());
        }
        spec = file.getName();
        try {
            makeDirectory(spec);
        }
        catch (SessionException ex) {
        }
        // makeDirectory errors are ignored above, so an existing level is just entered. If the
        // level neither existed nor could be made, this call throws.
        changeDirectory(spec);
    }

    /**
     * Compiles a fresh ORO Perl5 pattern on every call and tests whether it occurs anywhere in
     * spec (contains, not a whole-string match). A bad pattern surfaces as a SessionException.
     */
    private static boolean matchesPattern(String spec, String pattern) throws SessionException {
        try {
            return new Perl5Matcher().contains(spec, new Perl5Compiler().compile(pattern));
        }
        catch (Exception ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    /**
     * Deletes the entries of the current remote directory whose names contain a match for pattern,
     * stopping between entries once cancelled.
     */
    public synchronized void deleteMatching(String pattern) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        for (Enumeration fileNames = listFiles(); fileNames.hasMoreElements() && !isOpen();) {
            FileInfo3 entry = (FileInfo3) fileNames.nextElement();
            String fileName = entry.getName();
            if (matchesPattern(fileName, pattern)) {
                if (entry.isDirectory()) {
                    // Directories go through login, which removes their files and deletes the
                    // directory itself only if nothing but special entries remain.
                    login(fileName);
                    if(b){delete(fileName);}
                }
                else {
                    delete(fileName);
                }
            }
            if(b){break;}
        }
    }

    public String uploadFromPath(String localFileName) throws SessionException {
        return uploadFromFile(new File(localFileName));
    }

    /**
     * Opens the file, uploads it under a unique name, and returns that name.
     */
    public String uploadFromFile(File localFile) throws SessionException {
        FileInputStream input = null;
        try {
            input = new FileInputStream(localFile);
             return uploadStream(input, localFile.getName());
        } catch (Exception ex) {
            throw new SessionException(ex.getMessage());
        }
        finally {
            // Runs whether the upload succeeds or throws, so the file handle is released on every
            // path.
            IOTools.close(input);
        }
     }

    /**
     * Picks a name not yet used in the current remote directory, PUTs the stream there and returns
     * the chosen name so the caller can find the upload. The completion event always reports
     * length 0.
     */
    public synchronized String uploadStream(InputStream input, String name) throws SessionException {
        long started = System.currentTimeMillis();
        try {
            // Reassigns name, so the finally block reports the unique name once one was chosen,
            // and the original name if makeUniqueName threw.
            name = makeUniqueName(name);
            if (!resource.putMethod(getRemotePrefix() + name, input)) {
                throw new Exception(messages[1] + name);
            }
            return name;
        }
        catch (Exception ex) {
            throw new SessionException(ex.getMessage());
        }
        finally {
            // Runs on success and on failure alike, so listeners see one completion per call
            // whatever the outcome.
            long duration = System.currentTimeMillis() - started;
            onUpdate(new CompleteEvent(
                    this,
                    name,
                    getCurrentDirectory(),
                    0l,
                    duration
                )
            );
        }
    }

    // RemoteFileSystem members, done by the methods above that do their work

    public void createDirectory(String path, boolean recurse) throws SessionException {
        removeEntry(path, recurse);
    }

    public void removeDirectory(String fileName) throws SessionException {
        delete(fileName);
    }

    public void download(OutputStream out, String remoteFileName) throws SessionException {
        downloadTo(out, remoteFileName);
    }

    public File downloadFile(String fileName) throws SessionException {
        return fetch(fileName);
    }

    public File getFile(String remoteFileName, String localFileName) throws SessionException {
        return download(localFileName, remoteFileName);
    }

    public void deleteFile(String fileName) throws SessionException {
        delete(fileName);
    }

    public void setFilePermissions(String directory, int retry, boolean update) throws SessionException {
        uploadWithRetry(directory, retry, update);
    }

    public Enumeration listFilesIn(String spec) throws SessionException {
        return listEntries(spec);
    }

    public Enumeration listNames(String regex) throws SessionException {
        return listMatching(regex);
    }

    public long getFileSize(String spec) throws SessionException {
        return getContentLength(spec);
    }

    public Date getModifiedDate(String spec) throws SessionException {
        return getLastModified(spec);
    }

    public void setModifiedDate(String spec, Date modified) throws SessionException {
        setLastModified(spec, modified);
    }

    public void setCharset(String charset) {
        setLocale(charset);
    }

    public void setHost(String remoteDirectory) throws SessionException {
        makeDirectory(remoteDirectory);
    }

    public File getLocalFile(String directoryName) {
        return ensureLocalDirectory(directoryName);
    }

    public void setLocalBase(String remoteDirectory) throws SessionException {
        mirror(remoteDirectory);
    }

    public void putFiles(Enumeration fileNames) throws SessionException {
        uploadAll(fileNames);
    }

    public void setLocalDirectory(String localFileName) throws SessionException {
        uploadPath(localFileName);
    }

    public void removeFiles(Enumeration fileNames) throws SessionException {
        removeAll(fileNames);
    }

    public void setRemoteDirectory(String path) throws SessionException {
        changeDirectory(path);
    }

    public void reset() {
        setEventVisitor();
    }

    public void setFileSize(String remoteFileName, long restartAt) throws SessionException {
        resumeDownload(remoteFileName, restartAt);
    }

    public void truncateFile(String localFileName, long restartAt) throws SessionException {
        resumeUploadByName(localFileName, restartAt);
    }

    public void resumeUpload(String localFileName, String remoteFileName, long restartAt) throws SessionException {
        downloadRange(localFileName, remoteFileName, restartAt);
    }

    public void resumeDownload(File localFile, long restartAt) throws SessionException {
        resumeUpload(localFile, restartAt);
    }

    public void setPassiveMode(boolean flag) {
        setCompression(flag);
    }

    public void setLogStream(PrintStream output) {
        setOutput(output);
    }

    public void createPath(String spec) throws SessionException {
        makeDirectories(spec);
    }

    public void setUserAgent(String agent) {
        setLabel(agent);
    }

    public void setLocalFile(File localDirectory) {
        setLocalDirectory(localDirectory);
    }

    public void setKeepAlive(boolean flag) {
        setRecursive(flag);
    }

    public void setBufferSize(int size) {
        setRetryLimit(size);
    }

    public void setEncoding(String encoding) {
        setLocale(encoding);
    }

    public void uploadBytesWithMode(byte array[], String remoteFileName, boolean overwrite) throws SessionException {
        uploadBytes(array, remoteFileName, overwrite);
    }

    public void upload(File localFile) throws SessionException {
        uploadFile(localFile);
    }

    public void uploadFileEx(File localFile, boolean update) throws SessionException {
        uploadFile(localFile, update);
    }

    public void uploadFileAs(String remoteDirectory, File localFile) throws SessionException {
        uploadInto(remoteDirectory, localFile);
    }

    public void uploadFileTo(File localFile, String remoteFileName) throws SessionException {
        uploadAs(localFile, remoteFileName);
    }

    public void uploadFileToMode(File localFile, String remoteFileName, boolean update) throws SessionException {
        uploadFileAs(localFile, remoteFileName, update);
    }

    public void setAsciiMode(String pattern) throws SessionException {
        uploadMatching(pattern);
    }

    public void setOverwrite(String localFileName, boolean update) throws SessionException {
        uploadName(localFileName, update);
    }

    public void appendFile(String localFileName, String remoteFileName) throws SessionException {
        uploadWithName(localFileName, remoteFileName);
    }

    public void uploadString(String localFileName, String remoteFileName, boolean update) throws SessionException {
        uploadAs(localFileName, remoteFileName, update);
    }

    public String readFile(String localFileName) throws SessionException {
        return uploadFromPath(localFileName);
    }

    public String readLocalFile(File localFile) throws SessionException {
        return uploadFromFile(localFile);
    }

    public String readStream(InputStream input, String name) throws SessionException {
        return uploadStream(input, name);
    }

    public void deleteLocalFile(File localDirectory) throws SessionException {
        uploadDirectory(localDirectory);
    }

    public void writeFile(File localDirectory, String attrib) throws SessionException {
        uploadDirectoryTree(localDirectory, attrib);
    }

    public void uploadFileAt(File localDirectory, int retry, boolean update, String attrib) throws SessionException {
        uploadDirectoryWithRetry(localDirectory, retry, update, attrib);
    }

    public void setHeader(String prefix, int attempts) {
        setAttempts(prefix, attempts);
    }

    public void setProperty(String key, String value) {
        setHeader(key, value);
    }

    public void setRemoteFile(String url) {
        setUrl(url);
    }

    public InputStream openInputStream(String name, long restartAt) throws SessionException {
        return openStream(name, restartAt);
    }

    /**
     * Joins basePath to the current directory, then removes one leading character per pass while
     * the prefix starts with messages[8]. Every remote target in this class is built from this
     * value.
     */
    public String getRemotePrefix() {
        boolean b = BaseFileEvent.instanceCount != 0;
        String prefix = basePath + getCurrentDirectory();
        // The loop rechecks after each single-character cut, so repeated leading occurrences are
        // all removed.
        while (prefix.startsWith(messages[8])) {
            prefix = prefix.substring(1, prefix.length());
            if(b){break;}
        }
        return prefix;
    }

    /**
     * Compares the local name with EMPTY_NAME. uploadDirectoryTree skips such entries instead of
     * recursing into them.
     */
    private static boolean isSkippable(File localFile) {
        String name = localFile.getName();
        return name.equals(EMPTY_NAME) || name.equals(EMPTY_NAME) || name.equals(EMPTY_NAME);
    }

    /**
     * Compares the remote entry name with EMPTY_NAME. Tree walks and empty checks skip such
     * entries so they never descend into them.
     */
    private static boolean isSpecialEntry(FileInfo3 entry) {
        String name = entry.getName();
        return name.equals(EMPTY_NAME) || name.equals(EMPTY_NAME) || name.equals(EMPTY_NAME);
    }

    /**
     * Trims the path and, when it ends with EMPTY_PATH, drops one trailing character. It then
     * returns the text after the last EMPTY_PATH, or the whole path if there is none. mirror and
     * uploadWithRetry use the result as the local directory name.
     */
    private String normalizePath(String path) {
        path = path.trim();
        if (path.equals(EMPTY_PATH) || path.equals(EMPTY_NAME)) {
            return path;
        }
        if (path.endsWith(EMPTY_PATH) || path.endsWith(EMPTY_PATH)) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.indexOf(EMPTY_PATH) != -1) {
            return path.substring(path.lastIndexOf(EMPTY_PATH) + 1);
        }
        if (path.indexOf(EMPTY_PATH) != -1) {
            return path.substring(path.lastIndexOf(EMPTY_PATH) + 1);
        }
        return path;
    }

    /**
     * Enters the directory and returns false at the first entry that is not special. Reaching the
     * end means only special entries, or none, were listed.
     */
    private boolean isEmptyDirectory(String dir) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        String previousPrefix = getRemotePrefix();
        changeDirectory(previousPrefix + dir);
        try {
            Enumeration entries = listEntries(EMPTY_SUFFIX);
            while (entries.hasMoreElements()) {
                FileInfo3 fileInfo = (FileInfo3) entries.nextElement();
                if (!isSpecialEntry(fileInfo)) {
                    return false;
                }
                if(b){break;}
            }
        }
        finally {
            // Runs on every exit, including the early return false, so the caller's directory is
            // restored in each case.
            changeDirectory(previousPrefix);
        }
        return true;
    }

    /**
     * Puts messages[2] between consecutive fields but not before the first. For example, [a, b, c]
     * becomes a, messages[2], b, messages[2], c.
     */
    private String joinPath(String fields[]) {
        boolean b = BaseFileEvent.instanceCount != 0;
        StringBuffer buff = new StringBuffer();
        int i = 0;
        while (i < fields.length) {
            if (i > 0) {
                buff.append(messages[2]);
            }
            buff.append(fields[i]);
            ++i;
            if(b){break;}
        }
        return buff.toString();
    }

    /**
     * Checks prefix+suffix against the listed names. On a clash with a suffix that passes
     * StringTools.isValidString, it parses the suffix, increments it and tries again; otherwise it
     * tries again with EMPTY_SUFFIX.
     */
    private String uniqueName(String prefix, List allNames, String suffix) {
        boolean b = BaseFileEvent.instanceCount != 0;
        String name = prefix + suffix;
        Iterator iter = allNames.iterator();
        while (iter.hasNext()) {
            FileInfo3 fileInfo = (FileInfo3) iter.next();
            if (fileInfo.getName().equals(name)) {
                if (StringTools.isValidString(suffix)) {
                    // A suffix that is not an integer makes Integer.parseInt throw
                    // NumberFormatException. With suffix 1 and a clash on report1, the next try is
                    // report2.
                    int val = Integer.parseInt(suffix);
                    name = uniqueName(prefix, allNames, Integer.toString(++val));
                    if(!b){return name;}
                }
                name = uniqueName(prefix, allNames, EMPTY_SUFFIX);
                if(!b){return name;}
            }
            if(b){break;}
        }
        return name;
    }

    /**
     * The candidates come from listing the current directory with the name itself used as a regex,
     * so only names that pattern accepts are compared.
     */
    private String makeUniqueName(String name) throws SessionException {
        return uniqueName(name, Collections.list(listEntries(name)), EMPTY_SUFFIX);
    }

    /**
     * Canonicalises both the local directory and base plus name, which resolves .. segments and
     * links. The target is accepted only if it is the base itself or lies under the base followed
     * by a separator. For example, with base /data, ../etc/x becomes /etc/x and is rejected.
     */
    private void checkLocalTarget(String name) throws SessionException {
        try {
            File base = getLocalDirectory().getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String basePrefix = base.getPath();
            // The separator is appended so that a sibling such as /data2 does not pass the prefix
            // test for base /data.
            if (!basePrefix.endsWith(File.separator)) {
                basePrefix += File.separator;
            }
            // An IOException from getCanonicalFile is also turned into a SessionException below,
            // so an unresolvable name never reaches the write.
            if (!target.getPath().equals(base.getPath()) && !target.getPath().startsWith(basePrefix)) {
                throw new SessionException("Invalid file name: " + name);
            }
        }
        catch (IOException ex) {
            throw new SessionException(ex.getMessage());
        }
    }

    /**
     * Creates missing ancestors top-down by recursing before mkdir, because mkdir makes only one
     * level. It stops climbing at the first ancestor that already exists.
     */
    private void ensureParentDirs(File local) {
        String dirs = local.getParent();
        File parent = new File(dirs);
        if (!parent.exists()) {
            ensureParentDirs(parent);
            parent.mkdir();
        }
    }

    /**
     * Copies the last name segment, the collection flag, the content length and the last-modified
     * millis from the library resource into a FileInfo3.
     */
    private FileInfo3 toRemoteEntry(WebdavResource entry) {
        FileInfo3 result = new FileInfo3();
        result.setName(baseName(entry.getName()));
        result.setDirectory(entry.isCollection());
        result.setSize(entry.getGetContentLength());
        result.setModified(new Date(entry.getGetLastModified()));
        return result;
    }

    /**
     * Returns the last piece after splitting on EMPTY_PATH, or EMPTY_NAME when the split yields
     * nothing.
     */
    private String baseName(String path) {
        String split[] = StringTools.split(path, EMPTY_PATH, false);
        return split.length > 0?split[split.length - 1]:EMPTY_NAME;
    }

    /**
     * Enters startDir, deletes its plain files, recurses into subdirectories when recurse is set,
     * and goes back to the original prefix in finally. After that, with recurse it deletes
     * startDir itself; without recurse it deletes startDir only if nothing but special entries
     * remain.
     */
    private void removeTree(String startDir, boolean recurse) throws SessionException {
        boolean b = BaseFileEvent.instanceCount != 0;
        String basedir = getRemotePrefix();
        try {
            // One trailing character is trimmed so that startDir can be given a single EMPTY_PATH
            // suffix both when entering it and when deleting it.
            if (startDir.endsWith(EMPTY_PATH)) {
                startDir = startDir.substring(0, startDir.length() - 1);
            }
            changeDirectory(getRemotePrefix() + startDir + EMPTY_PATH);
            Enumeration files = listEntries(EMPTY_SUFFIX);
            while (files.hasMoreElements()) {
                FileInfo3 file = (FileInfo3) files.nextElement();
                if (!file.isDirectory()) {
                    delete(file.getName());
                    if(!b){continue;}
                }
                if (recurse && !isSpecialEntry(file)){
                    removeTree(file.getName(), recurse);
                }
                if(b){break;}
            }
        }
        finally {
            changeDirectory(basedir);
        }
        // The whole directory is deleted only when startDir equals neither EMPTY_PATH nor
        // messages[15], so those values never reach a recursive delete.
        if (!startDir.equals(EMPTY_PATH) && !startDir.equals(messages[15]) && recurse) {
            delete(startDir + EMPTY_PATH);
            if(!b){return;}
        }
        // isEmptyDirectory enters and leaves startDir again, so this check reflects the deletes
        // just made.
        if (!recurse && isEmptyDirectory(startDir)) {
            delete(startDir);
        }
    }

    /**
     * Holds the lock on this while computing the default. The canonical path has backslashes
     * replaced with forward slashes.
     */
    private void initLocalDirectory() {
        synchronized (this) {
            File file = new File(EMPTY_PATH);
            String path = EMPTY_PATH;
            try {
                // If canonicalisation throws, the path keeps its initial value and the directory
                // is built from that.
                path = file.getCanonicalPath().replace('\\', '/');
            }
            catch (IOException ex) {
            }
            localDirectory = new File(path);
        }
    }

    /**
     * Sets user info on the URL only when StringTools.isValidString accepts the username, and the
     * password travels with it.
     */
    private WebdavResource openResource() throws Exception {
        WebdavResource result = null;
        HttpURL httpURL = createUrl();
        if (StringTools.isValidString(username)) {
            httpURL.setUserinfo(username, password);
        }
        result = new WebdavResource(httpURL);
        return result;
    }

    /**
     * Returns an HttpsURL when the lowercased URL starts with messages[7], and an HttpURL when it
     * starts with messages[6], tested in that order. Any other start raises URIException with
     * messages[5] and the URL.
     */
    private HttpURL createUrl() throws URIException {
        if (url.toLowerCase().startsWith(messages[7])) {
            return new HttpsURL(url);
        }
        if (url.toLowerCase().startsWith(messages[6])) {
            return new HttpURL(url);
        }
        throw new URIException(messages[5] + url);
    }

    /**
     * A pattern that StringTools.isValidString rejects gets a PositiveRegex. A pattern that fails
     * to compile becomes a SessionException wrapping the cause.
     */
    private Regex compileRegex(String pattern) throws SessionException {
        try {
            return StringTools.isValidString(pattern) ? regexFactory.create(pattern) : new PositiveRegex();
        }
        catch (Exception ex) {
            throw new SessionException(ex);
        }
    }

    /**
     * Static package-level access to another instance's shared resource. It returns null until
     * that instance has run connect().
     */
    static WebdavResource resourceOf(WebdavFileStore self) {
        return self.resource;
    }
    
    static {
        // Fills the message table once, at class load. Each entry passes through toMaskedChars and
        // then unmask before it is stored.
        messages[9] = unmask(toMaskedChars(""));
        messages[18] = unmask(toMaskedChars(""));
        messages[3] = unmask(toMaskedChars(""));
        messages[4] = unmask(toMaskedChars(""));
        messages[8] = unmask(toMaskedChars(""));
        messages[15] = unmask(toMaskedChars(""));
        messages[0] = unmask(toMaskedChars(""));
        messages[7] = unmask(toMaskedChars(""));
        messages[17] = unmask(toMaskedChars(""));
        messages[19] = unmask(toMaskedChars(""));
        messages[16] = unmask(toMaskedChars(""));
        messages[5] = unmask(toMaskedChars(""));
        messages[13] = unmask(toMaskedChars(""));
        messages[6] = unmask(toMaskedChars(""));
        messages[1] = unmask(toMaskedChars(""));
        messages[14] = unmask(toMaskedChars(""));
        messages[2] = unmask(toMaskedChars(""));
        messages[12] = unmask(toMaskedChars(""));
        messages[11] = unmask(toMaskedChars(""));
        messages[10] = unmask(toMaskedChars(""));
        messages[20] = unmask(toMaskedChars(""));
    }

    /**
     * Copies the string into a char array. A one-character input also gets its only char XORed
     * with 80 here, before unmask applies its own keys.
     */
    private static char[] toMaskedChars(String string){ 
    	char[] values = string.toCharArray();
    	int length = values.length;
    	if(length==1){values[0]^=80;}
    	return values;

    }

    // Reverses the repeating five-key XOR mask applied to the message table.
    private static String unmask(char[] values){
            // The key depends on position: index i uses the key for i % 5, so the sixth character
            // reuses the first key. The array is changed in place.
            int length = values.length;
            for(int i=0, mask = 0;length>i;i++){
                switch(i%5){
                    case 0:{mask=95;}break;
                    case 1:{mask=73;}break;
                    case 2:{mask=83;}break;
                    case 3:{mask=53;}break;
                    case 4:{mask=80;}break;
                }
                values[i]^=mask;
            }
            // intern() makes equal table entries share one String instance.
            return (new String(values)).intern();
    }

}
