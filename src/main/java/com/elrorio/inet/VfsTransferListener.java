/*
 * Receives transfer progress for one session, account, virtual file and StreamTransferTask, and
 * turns it into events and a final reply code. Each chunk fires a SeekEvent with the chunk size
 * and then a ContentNode event with the running total. On completion it sends 426 if the task was
 * canceled, 451 after a failure (logged at WARNING), and otherwise 226 or 250 depending on
 * isPersistent. In every case it then fires a TimeoutEvent with the total and a success flag.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.TransferEvent;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ContentNode;
import com.elrorio.inet.vfs.ListingEvent;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.TimeoutEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.PermissionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VfsTransferListener extends BaseHandler implements TransferEvent
{
  private final ClientSessionContext session;
  private final Account account;
  private final VirtualFile vfs;
  private final StreamTransferTask monitor;
  private final Logger logger;
  /**
   * Index 0 is the warning message and index 1 the logger name; both are decoded when the class
   * initialises.
   */
  private static final String[] strings = { decode(toXorChars("")), decode(toXorChars("")) };
  
  public VfsTransferListener(ClientSessionContext session, Account account, VirtualFile vfs, StreamTransferTask monitor)
  {
    // Each argument is checked before it is stored, so a null aborts construction.
    Assert.notNull(session);
    this.session = session;
    Assert.notNull(account);
    this.account = account;
    Assert.notNull(vfs);
    this.vfs = vfs;
    Assert.notNull(monitor);
    this.monitor = monitor;
    this.logger = Logger.getLogger(strings[1]);
  }
  
  public void dataTransferred(TransferMode handler, long amount, long total)
  {
    // The SeekEvent carries this chunk's amount; the running total goes to reportProgress.
    new SeekEvent(session, account, vfs, amount, true).fire();
    reportProgress(total);
  }
  
  public void transferCompleted(TransferMode handler, long total, Throwable error)
  {
    int i;
    // Cancellation is checked first, so a canceled transfer reports 426 even when error is set.
    if (monitor.isCanceled())
    {
      new ListingEvent(session, account, vfs).fire();
      sendMessage(session, 426);
    }
    else if (error != null)
    {
      logger.log(Level.WARNING, strings[0], error);
      sendMessage(session, 451);
    }
    else
    {
      // E.g. a persistent task gets 226, any other task 250.
      i = monitor.isPersistent() ? 226 : 250;
      sendMessage(session, i);
    }
    // The flag is error == null, so a canceled transfer without an error still reports true.
    new TimeoutEvent(session, account, vfs, total, error == null).fire();
  }
  
  private void reportProgress(long total)
  {
    try
    {
      new ContentNode(session, account, vfs, total).fire();
    }
    catch (PermissionException e)
    {
      // A refused ContentNode event becomes an unchecked SecurityException with no message, which
      // passes out of dataTransferred to its caller.
      throw new SecurityException();
    }
  }
  
  // Masks the character of a one-character constant.
  private static char[] toXorChars(String text)
  {
    char[] chars = text.toCharArray();
    if (chars.length == 1) {
      // Only a one-character constant is changed, by XOR with 0x20.
      chars[0] = ((char)(chars[0] ^ 0x20));
    }
    return chars;
  }
  
  // Reverses the XOR masking applied to string constants.
  private static String decode(char[] chars)
  {
    for (int k = 0; k < chars.length; k++)
    {
      int key;
      // The key repeats every five characters, e.g. index 3 uses key 125.
      switch (k % 5)
      {
      case 0: 
        key = 72;
        break;
      case 1: 
        key = 114;
        break;
      case 2: 
        key = 89;
        break;
      case 3: 
        key = 125;
        break;
      default: 
        key = 32;
      }
      chars[k] = ((char)(chars[k] ^ key));
    }
    return new String(chars).intern();
  }
}
