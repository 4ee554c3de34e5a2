package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountEvent;
import com.elrorio.inet.vfs.AccountEventHandler;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.FileSystemEvent;
import com.elrorio.inet.vfs.FileSystemEventHandler;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.GroupEvent;
import com.elrorio.inet.vfs.GroupEventHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides common session handling functionality to subclasses.
 * <p>
 * A client session can be passed on to sub filters registered under a name.
 */
public abstract class AbstractSessionHandler extends AbstractHandlerRegistry
        implements ConnectionFilter, AccountEventHandler, GroupEventHandler, FileSystemEventHandler, SessionEventHandler5 {
  protected static final String initializedAttribute = decode(encode(""));

  protected static final String accountAttribute = decode(encode(""));

  protected static final String vfsEntryAttribute = decode(encode(""));

  protected static final String groupAttribute = decode(encode(""));

  protected static final PacketCodec[] defaultHandlers =
          new PacketCodec[]{
                  new ServiceRequestCodec(),
                  new ServiceAcceptCodec(),
                  new AuthRequestCodec(new MessageCodec2[]{
                          new PasswordMethodCodec(), new PublicKeyMethodCodec(),
                          new InteractiveMethodCodec()
                  }),
                  new AuthFailureCodec(),
                  new AuthSuccessCodec(),
                  new ClientMessageCodec(),
                  new RawBytesCodec()
          };

  protected final String baseDir;

  protected final Map children;

  private static final String[] strings = {decode(encode("")), decode(encode(""))};

  /**
   * Constructor.
   *
   * @param baseDir the text sent once per client session, if valid
   */
  protected AbstractSessionHandler(String baseDir) {
    this.baseDir = baseDir;
    children = new HashMap();
  }

  /**
   * Registers a filter.
   *
   * @param name the filter name
   * @param filter the filter
   */
  public void register(String name, ConnectionFilter filter) {
    Assert.notNull(name);
    Assert.notNull(filter);
    children.put(name, filter);
  }

  /**
   * Unregisters a previously registered filter.
   *
   * @param name the filter name
   */
  public void unregister(String name) {
    children.remove(name);
  }

  /**
   * Finds a filter.
   *
   * @param name the filter name
   *
   * @return    the filter or {@code null} if it has not been registered
   */
  public ConnectionFilter lookup(String name) {
    return (ConnectionFilter) children.get(name);
  }

  /**
   * Returns all filter names.
   *
   * @return  an array of filter names
   */
  public String[] getNames() {
    Collection names = children.keySet();
    return (String[]) (String[]) names.toArray(new String[names.size()]);
  }

  /**
   * Registers the default handlers with a client session and binds this
   * handler to it.
   *
   * @param context the connection context
   *
   * @return  always {@code true}
   */
  public boolean accepts(ClientSessionContext context) {
    registerHandlers(context, defaultHandlers);
    bindHandlers(context);
    return true;
  }

  /**
   * Handles an {@link AccountEvent}.
   *
   * @param event the event to handle
   */
  public void onAccount(AccountEvent event) {
    Account account = (Account) event.getContext().getAttribute(accountAttribute);
    if (account != null) {
      event.setAccount(account);
    }
  }

  /**
   * Handles a {@link GroupEvent}.
   *
   * @param event the event to handle
   */
  public void onGroup(GroupEvent event) {
    Group group = (Group) event.getContext().getAttribute(groupAttribute);
    if (group != null) {
      event.setGroup(group);
    }
  }

  /**
   * Handles a {@link FileSystemEvent}.
   *
   * @param event the event to handle
   */
  public void onFileSystem(FileSystemEvent event) {
    FileSystem vfsEntry =
            (FileSystem) event.getContext().getAttribute(vfsEntryAttribute);
    if (vfsEntry != null) {
      event.setFileSystem(vfsEntry);
    }
  }

  /**
   * Binds event handlers to a context.
   *
   * @param context the context to initialize
   */
  protected void bindHandlers(ClientSessionContext context) {
    context.bind(AccountEvent.class, this);
    context.bind(GroupEvent.class, this);
    context.bind(FileSystemEvent.class, this);
    context.bind(AuthenticationRequest.class, this);
    context.bind(EncryptedPayloadEvent.class, this);
    context.bind(SignedAuthRequest.class, this);
    context.bind(SignedRequest.class, this);
  }

  /**
   * Completes the authentication of a user by passing the client session
   * to the filter registered under a name; reports error code 7 if there is none.
   *
   * @param context the client session
   * @param userName the username
   * @param password the name of the filter to pass the session to
   */
  protected void authenticate(ClientSessionContext context, String userName,
                              String password) {
    context.unbind(TripleBytesCommand.class, this);
    if (forwardTo(context, password)) {
      runCleanup(context);
      MessageEvent event = new MessageEvent(context, userName, true, "");
      event.fire();
    } else {
      reportError(context, 7, strings[0]);
    }
  }

  /**
   * Fires a {@link ListPacket} and an unsuccessful {@link MessageEvent}.
   *
   * @param context the client session
   * @param userName the username
   * @param commands an array of names passed to the list packet
   * @param password the text passed to the message event
   */
  protected void dispatchResponse(ClientSessionContext context,
                                  String userName, String[] commands, String password) {
    runCommands(context, commands, false);
    MessageEvent event = new MessageEvent(context, userName, false, password);
    event.fire();
  }

  /**
   * Passes a client session to a registered filter.
   *
   * @param context the client session
   * @param dir the name of the filter to use
   *
   * @return    {@code true} if a filter is registered under that name; otherwise, {@code false}
   */
  protected boolean forwardTo(ClientSessionContext context, String dir) {
    ConnectionFilter filter = (ConnectionFilter) children.get(dir);
    if (filter != null) {
      filter.accepts(context);
      return true;
    }

    return false;
  }

  /**
   * Fires an {@link EncodedPairEvent} once per client session if the base text is valid.
   *
   * @param context the client session
   */
  protected void ensureInitialized(ClientSessionContext context) {
    if (StringTools.isValidString(baseDir) && context.getAttribute(initializedAttribute) == null) {
      EncodedPairEvent ev = new EncodedPairEvent(context, baseDir, strings[1]);
      ev.send();
      context.setAttribute(initializedAttribute, Boolean.TRUE);
    }
  }

  /**
   * Fires a {@link ListPacket}.
   *
   * @param context the connection context
   * @param commands the names to send
   * @param ignoreErrors the flag passed to the packet
   */
  protected void runCommands(ClientSessionContext context, String[] commands,
                             boolean ignoreErrors) {
    ListPacket connectionPacket = new ListPacket(context, commands, ignoreErrors);
    connectionPacket.send();
  }

  /**
   * Fires an {@link EmptyCommand}.
   *
   * @param context the client session
   */
  protected void runCleanup(ClientSessionContext context) {
    EmptyCommand event = new EmptyCommand(context);
    event.send();
  }

  private static char[] encode(String string) {
    char[] keyChars = string.toCharArray();
    if (keyChars.length == 1) {
      keyChars[0] = (char) (keyChars[0] ^ 12);
    }

    return keyChars;
  }

  private static String decode(char[] data) {
    char[] buf = data;
    int len = data.length;

    for (int i = 0; i < (len = len); i = i + 1) {
      char ch = buf[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 78;
          break;
        case 1:
          key = 47;
          break;
        case 2:
          key = 70;
          break;
        case 3:
          key = 79;
          break;
        default:
          key = 12;
          break;
      }
      buf[i] = (char) (ch ^ key);
    }

    return new String(buf).intern();
  }
}
