/*
 * Copies files from one FTP client to another. It can copy a single file, the files in the
 * source's current directory whose names match a pattern, or a whole directory tree.
 * mirrorDirectory walks the source listing recursively, creating and entering matching directories
 * on the target, and passes each plain file to transferFile; transferMatching calls transferFile
 * too. transferFile sets up each transfer with two commands, runs it on two threads, and notifies
 * registered listeners before and after. Each add or remove replaces the listener list rather than
 * editing it in place.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Transfers files and directories between two clients.
 */

public class DirectorySynchronizer {

  //////////////////////////////////////////////////////////////////////////////

  private Vector listeners = new Vector();

  /**
   * One pattern factory is shared by all instances; compileFilter is its only user.
   */
  private static final RegexFactory regexFactory;
  static {
    regexFactory = new Perl5RegexFactory();
  }

  //////////////////////////////////////////////////////////////////////////////

  public DirectorySynchronizer() {
    super();
  }

  //////////////////////////////////////////////////////////////////////////////

  public void addListener(DirectorySyncListener listener) {
    // Copy-then-swap: the new listener goes into a clone and only the field assignment is locked,
    // so a Vector already handed out is never changed. Adding the same listener twice makes it
    // receive each event twice.
    Vector temp = (Vector) listeners.clone();
    temp.addElement(listener);

    // Replaces vector data
    synchronized (this) {
      listeners = temp;
    }
  }

  /**
   * An absent listener is ignored. removeElement drops only the first occurrence, so a listener
   * added twice stays registered once.
   */
  public void removeListener(DirectorySyncListener listener) {
    if (!listeners.contains(listener)) {
      return;
    }

    // Copies existing vector
    Vector temp = (Vector) listeners.clone();
    temp.removeElement(listener);

    // Replaces vector data
    synchronized (this) {
      listeners = temp;
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private void requireConnected(FtpClient source, FtpClient target) throws ClientException {
    // Opens a session on whichever side is not yet connected; mirrorDirectory and transferFile
    // both call this before using either client.
    if (!source.isConnected()) {
      source.openSession(true);
    }
    if (!target.isConnected()) {
      target.openSession(true);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  public void mirrorDirectory(FtpClient source, FtpClient target, String path) throws ClientException {
    requireConnected(source, target);
    // Holds a listing or transfer failure so that both working directories can be restored before
    // it is rethrown.
    ClientException exception = null;

    // Saves current directory
    String sourceDir = source.getCurrentDirectory();
    String targetDir = target.getCurrentDirectory();

    // Appends given name to both directories
    source.changeDirectory(path);
    // Failures while creating the target path are ignored; if the directory is still missing, the
    // changeDirectory below is what throws.
    try {
      target.makeDirectories(path);
    } catch (Exception ex) {
    }
    target.changeDirectory(path);

    try {
      // Retrieves source directory listing
      Enumeration files = source.list();

      // Transfers files and mirrors subdirectories recursively
      while (files.hasMoreElements()) {
        // Entry names are relative, which works because both clients now sit inside path. A
        // subdirectory recurses one level deeper, so mirroring a and then its child b enters a/b
        // on both sides.
        FtpFileEntry entry = (FtpFileEntry) files.nextElement();

        if (!entry.isDirectory()) {
          transferFile(source, target, entry.getName());
        } else {
          mirrorDirectory(source, target, entry.getName());
        }
      }
    } catch (ClientException ex) {
      exception = ex;
    } finally {
      // Restores current dir
      source.changeDirectory(sourceDir);
      // Restoring both directories lets a recursive caller continue its own listing from the
      // parent directory, whether or not this level failed.
      target.changeDirectory(targetDir);
    }

    if (exception != null) {
      throw exception;
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  /*
   * Transfers a single file from the source to the target.
   */
  public void transferFile(FtpClient source, FtpClient target, String path) throws ClientException {
    // Listeners get onSyncStart before any command is sent and onSyncComplete only after the
    // second thread ends. If a command throws, no completion event follows.
    requireConnected(source, target);

    // Fire starting event
    fireTransferStarted(source, target, path);

    // Takes the fifth token of the source reply without its first character
    String answer = source.sendCommand(strings[1]);
    StringTokenizer tokens = new StringTokenizer(answer);

    // The reply must contain at least five whitespace-separated tokens, or nextToken throws
    // NoSuchElementException.
    for (int i = 0; i < 4; i++) {
      tokens.nextToken();
    }
    String token = tokens.nextToken();
    // lastIndexOf("") returns the token's length, so only the first character is removed: a token
    // "(1,2,3)" becomes "1,2,3)".
    token = token.substring(1, token.lastIndexOf(""));

    // Passes the token on to the target
    target.sendCommand(strings[0] + token);

    // Starts the first transfer thread
    new RemoteCommandThread(this, source, target, path).start();

    // Starts the second transfer thread and waits for it to finish
    LocalCommandThread local = new LocalCommandThread(this, source, target, path);
    // Only this second thread is awaited, by polling every 100 ms; the first thread is started and
    // not joined.
    local.start();
    while (local.isAlive()) {
      try {
        // An interrupt during the sleep is swallowed, and polling continues until the thread has
        // ended.
        Thread.sleep(100);
      } catch (Exception ex) {
      }
    }

    // Fire completed event
    fireTransferCompleted(source, target, path);
  }

  /*
   * Transfers the files whose names match the filter.
   */
  public void transferMatching(FtpClient source, FtpClient target, String filter) throws ClientException {
    // The filter is compiled once, before the listing; a compile failure surfaces as
    // ClientException.
    Regex regex = compileFilter(filter);

    // Retrieves source directory listing
    Enumeration files = source.list();

    // Enumerates all files & transfers only matches
    while (files.hasMoreElements()) {
      FtpFileEntry entry = (FtpFileEntry) files.nextElement();
      String name = entry.getName();

      // Directories are skipped and not descended into, so only the source's current directory is
      // scanned. The connection check happens later, inside transferFile, so the source must
      // already be connected for list().
      if (!entry.isDirectory()) {
        if (regex.matches(name)) {
          transferFile(source, target, name);
        }
      }
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  /*
   * Events propagation.
   */
  protected void fireTransferStarted(FtpClient source, FtpClient target, String path) {
    ProgressEvent event = new ProgressEvent(source, target, path);

    // Dispatches event to listeners
    for (int i = 0; i < listeners.size(); i++) {
      // A listener that throws a runtime exception ends the loop, and later listeners miss this
      // event.
      DirectorySyncListener listener = (DirectorySyncListener) listeners.elementAt(i);
      listener.onSyncStart(event);
    }
  }

  protected void fireTransferCompleted(FtpClient source, FtpClient target, String path) {
    StatusEvent2 event = new StatusEvent2(source, target, path);

    // Dispatches event to listeners
    for (int i = 0; i < listeners.size(); i++) {
      DirectorySyncListener listener = (DirectorySyncListener) listeners.elementAt(i);
      listener.onSyncComplete(event);
    }
  }

  /**
   * Builds an ErrorEvent2 holding the cause and delivers it through onSyncError in registration
   * order.
   */
  protected void fireTransferFailed(FtpClient source, FtpClient target, String path, Exception cause) {
    ErrorEvent2 event = new ErrorEvent2(source, target, path, cause);

    // Dispatches event to listeners
    for (int i = 0; i < listeners.size(); i++) {
      DirectorySyncListener listener = (DirectorySyncListener) listeners.elementAt(i);
      listener.onSyncError(event);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private Regex compileFilter(String filter) throws ClientException {
    try {
      // A filter that StringTools.isValidString rejects is not compiled; a PositiveRegex is
      // returned in its place.
      return StringTools.isValidString(filter) ? regexFactory.create(filter) : new PositiveRegex();
    } catch (Exception e) {
      // Any compile error, checked or not, is wrapped so that callers only have to handle
      // ClientException.
      throw new ClientException(e);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  private static final String strings[] = {
    decodeString(toXorChars("")), decodeString(toXorChars(""))
  };

  /**
   * Only a one-character input is XORed with 62 first. Longer input passes through unchanged, and
   * decodeString then applies its own key at every position.
   */
  private static char[] toXorChars(String s) {
    char chars[] = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 62;
    }
    return chars;
  }

  private static String decodeString(char chars[]) {
    int length = chars.length;
    for (int i = 0; i < length; i++) {
      // The key cycles with i % 5 through 65, 5, 16, 121, 62; for example, position 7 (7 % 5 = 2)
      // uses 16.
      chars[i] =
          (char) (chars[i] ^
              (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 62 : 121 : 16 : 5 : 65));
    }
    // Interning makes equal results share a single String instance.
    return (new String(chars)).intern();
  }

  //////////////////////////////////////////////////////////////////////////////

}
