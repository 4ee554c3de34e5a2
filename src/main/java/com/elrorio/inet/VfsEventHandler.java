/*
 * A ConnectionFilter that binds this instance to session, account, group and file-system events on
 * every context it accepts. The notify and session handlers store the account, group and file
 * system as context attributes under fixed keys, and the matching query handlers read them back.
 * handle runs session setup in a fixed order: it fires PayloadEvent2, registers sessionStore,
 * receives a CountEvent, dispatches a SessionEvent and then fires ContextEvent3 with retries. Any
 * failure during setup is logged at FINE and the context is disconnected.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.AccountEventHandler;
import com.elrorio.inet.vfs.AccountNotifyEvent;
import com.elrorio.inet.vfs.AccountNotifyHandler;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.FileSystemEvent;
import com.elrorio.inet.vfs.FileSystemEventHandler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupEvent;
import com.elrorio.inet.vfs.GroupEventHandler;
import com.elrorio.inet.vfs.GroupNotifyEvent;
import com.elrorio.inet.vfs.GroupNotifyHandler;
import com.elrorio.inet.vfs.SessionEventHandler2;
import com.elrorio.inet.vfs.VfsEvent2;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VfsEventHandler extends CommonEventContext
  implements ConnectionFilter, MessageHandler, AccountEventHandler,
             AccountNotifyHandler, GroupEventHandler,
             GroupNotifyHandler, FileSystemEventHandler, SessionEventHandler2 {
  /**
   * This is a per-instance channel, and handle takes the first message of each session from it.
   */
  protected final MessageChannel2 registry = new MessageChannel2();
  protected final Logger logger = Logger.getLogger(VfsEventHandler.strings[1]);

  /**
   * This is static, so every handler instance and every session share the same serializer object.
   */
  protected static final IntMessageSerializer sessionStore = new IntMessageSerializer();

  // @formatter:off
  private static final String dcKey = xorDecode(toXorChars(""));
  /**
   * dcKey holds the file system, groupKey holds the group and accountKey holds the account. Each
   * key is written by a notify or session handler and read by a query handler.
   */
  private static final String groupKey = xorDecode(toXorChars(""));
  private static final String accountKey = xorDecode(toXorChars(""));
  // @formatter:on

    /*
     * (non-Javadoc)
     *
     * @see
     * com.elrorio.inet.ConnectionFilter#accepts(com.elrorio.inet.ClientSessionContext
     * )
     */

  public boolean accepts(ClientSessionContext context) {
    // Binding happens before the return, and the filter accepts every context.
    bindEvents(context);
    return true;
  }

  public void handle(HandledEvent event) {
    ClientSessionContext context = event.getSessionContext();
    new PayloadEvent2(this, context).fire();
    // The attribute key is the serializer's type code boxed as an Integer, not a string key.
    context.setAttribute(new Integer(sessionStore.getTypeCode()), sessionStore);

    try {
      // A received message that is not a CountEvent raises ClassCastException, which the catch
      // below turns into a disconnect.
      CountEvent countEvent = (CountEvent)registry.receive(context);
      new SessionEvent(context, countEvent).dispatch();
      dispatchWithRetry(context, countEvent);
      // The event is marked handled only when every step before it succeeded.
      event.setHandled();
    } catch (Exception e) {
      logError(e);
      context.disconnect();
    }
  }

  /**
   * When no account is stored, the event is left unchanged. Unlike the notify handlers, the query
   * handlers never call setHandled.
   */
  public void onAccount(AccountEvent accountEvent) {
    Account account =
      (Account)accountEvent.getContext().getAttribute(accountKey);
    if (account != null)
      accountEvent.setAccount(account);
  }

  public void onAccountNotify(AccountNotifyEvent accountNotifyEvent) {
    // Each notification overwrites any account previously stored for this context.
    accountNotifyEvent.getContext().setAttribute(accountKey,
                                                 accountNotifyEvent.getAccount());
    accountNotifyEvent.setHandled();
  }

  public void onGroup(GroupEvent groupEvent) {
    Group group = (Group)groupEvent.getContext().getAttribute(groupKey);
    if (group != null)
      groupEvent.setGroup(group);
  }

  public void onGroupNotify(GroupNotifyEvent groupNotifyEvent) {
    groupNotifyEvent.getContext().setAttribute(groupKey,
                                               groupNotifyEvent.getGroup());
    groupNotifyEvent.setHandled();
  }

  public void onFileSystem(FileSystemEvent fileSystemEvent) {
    FileSystem fileSystem =
      (FileSystem)fileSystemEvent.getContext().getAttribute(dcKey);
    if (fileSystem != null)
      fileSystemEvent.setFileSystem(fileSystem);
  }

  /**
   * The payload goes under dcKey, the same key that onFileSystem reads. That payload is therefore
   * what later FileSystemEvents receive after the cast to FileSystem.
   */
  public void onSession(VfsEvent2 sessionEvent) {
    sessionEvent.getContext().setAttribute(dcKey, sessionEvent.getPayload());
    sessionEvent.setHandled();
  }

  /**
   * HandledEvent must be bound here, because handle runs only for contexts that passed through
   * accepts.
   */
  protected void bindEvents(ClientSessionContext context) {
    context.bind(HandledEvent.class, this);
    context.bind(AccountEvent.class, this);
    context.bind(AccountNotifyEvent.class, this);
    context.bind(GroupEvent.class, this);
    context.bind(GroupNotifyEvent.class, this);
    context.bind(FileSystemEvent.class, this);
    context.bind(VfsEvent2.class, this);
  }

  /**
   * Tries ContextEvent3 with decreasing counts until one fire succeeds. For example, with a count
   * of 3, it fires with 3; after a HandleException it tries 2, then 1, and then throws. A count of
   * 0 or below skips the loop and throws immediately. Exceptions other than HandleException
   * propagate on the first attempt without a retry.
   */
  protected void dispatchWithRetry(ClientSessionContext context, CountEvent countEvent)
    throws Exception {
    int events = countEvent.getCount();
    while (events > 0)
      try {
        new ContextEvent3(this, context, events).fire();
        return;
      } catch (HandleException e) {
        events--;
      }

    // The message ends with the original count, not the last count tried.
    throw new Exception(VfsEventHandler.strings[2] + countEvent.getCount());
  }

  private void logError(Exception e) {
    // The level is checked first so that nothing is logged unless FINE is enabled.
    if (!logger.isLoggable(Level.FINE))
      return;
    logger.log(Level.FINE, VfsEventHandler.strings[0], e);
  }

    /**
     * Returns the characters of the given string; a single character is XOR-ed with the key.
     *
     * @param string the encoded string
     * @return its characters
     */
    private static char[] toXorChars(String string) {
        char[] string_char_array = string.toCharArray();
        if (string_char_array.length == 1)
            string_char_array[0] ^= 0x3E;
        return string_char_array;
    }


    /**
     * @param string_char_array String of characters to be decoded.
     * @return The decoded string.
     */
    private static String xorDecode(char[] string_char_array) {
        char[] decode_k = {81, 119, 14, 120, 62};
        for (int loop_count = string_char_array.length, i = 0; loop_count > i; i++) {
            string_char_array[i] = (char) (string_char_array[i] ^ decode_k[i % decode_k.length]);
        }
        return new String(string_char_array).intern();
    }

    /**
     * These are initialised with the class; they supply the log message, the logger name and the
     * retry failure prefix.
     */
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),};
}
