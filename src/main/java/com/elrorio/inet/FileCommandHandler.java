package com.elrorio.inet;

import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

/**
 * Handles the file related commands and registers the codecs for them.
 */
public class FileCommandHandler extends BaseHandler
    implements ConnectionEventHandler3, FirstPacketHandler, HeaderHandler, StatusHandler, SessionEventHandler, MakeDirectoryHandler,
    TransferListener, ProbeHandler, ControlEventHandler, RequestEventHandler, ReplyHandler3, ArgumentEventHandler,
    OutcomeHandler, SessionEventHandler2, TypeVisitor, ListingHandler3, MessageEventHandler4, ResultEventHandler5,
    RangeEventHandler, RangeParameterListener {

  /**
   * Session attribute key under which the pending rename source is kept.
   */
  protected static final String pendingSourceKey;

  protected static final CommandCodec[] handlers;

  private static final String[] strings;

  static {
    pendingSourceKey = decodeString(decodeChars(""));
    strings = new String[]{decodeString(decodeChars("")),
                           decodeString(decodeChars("")),
                           decodeString(decodeChars("")),
                           decodeString(decodeChars("")),
                           decodeString(decodeChars(""))};
    handlers = new CommandCodec[]{new MessageNoSerializer(), new MessageTypeHandler(),
                                  new MarkerCodec(), new TextCodec(), new MakeDirectoryCodec(),
                                  new NamedTextCodec(), new EmptyMessageSerializer(),
                                  new EmptyMessageCodec6(), new NameStringCodec(),
                                  new StringMessageSerializer(), new KeyValueCodec(),
                                  new ReplyCodec(), new NameCodec3(), new DatedTextCodec(),
                                  new TimestampSerializer(), new DateMessageCodec(), new NamedMessageCodec(),
                                  new FileInfoCodec(), new RangeParameterCodec()};
  }

  /**
   * Registers the codecs and binds the events for the session.
   *
   * @param event The event to handle.
   */
  public void handle(PayloadEvent2 event) {
    ClientSessionContext sessionContext = event.getPayload();
    registerHandlers(sessionContext);
    bindEvents(sessionContext);
  }

  /**
   * This implementation sends the reply 202 to the client, or 530 if the file system is not available.
   *
   * @param event The LongEvent to handle.
   */
  public void handle(LongEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      getFileSystem(sessionContext);
      sendMessage(sessionContext, 202);
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Changes to the parent directory.
   *
   * @param event The event to handle.
   */
  public void handleHeader(ExitEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    handleSession(new StringArgumentEvent(sessionContext, com.elrorio.inet.vfs.PathUtils.parentDir()));
    event.setHandled();
  }

  /**
   * Changes to the parent directory.
   *
   * @param event The event to handle.
   */
  public void handleStatus(NoArgCommand event) {
    ClientSessionContext sessionContext = event.getContext();
    handleSession(new StringArgumentEvent(sessionContext, com.elrorio.inet.vfs.PathUtils.parentDir()));
    event.setHandled();
  }

  /**
   * Changes the working directory to the path of the event and replies 250.
   * Waits for a running transfer first and notifies listeners after the change.
   *
   * @param event The StringArgumentEvent to handle.
   */
  public void handleSession(StringArgumentEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      waitForTransfer(sessionContext);
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile sourceWorkingDir = fileSystem.getCurrent();
      com.elrorio.inet.vfs.VirtualFile newWorkingDir = fileSystem.resolve(event.getArgument());
      beforeList(fileSystem, newWorkingDir);
      fileSystem.changeDirectory(newWorkingDir.getPath());
      sendMessage(sessionContext, 250);
      new com.elrorio.inet.vfs.DestinationEvent(sessionContext, getAccount(sessionContext),
                                                                sourceWorkingDir, newWorkingDir, true).fire();
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 550);
    } finally {
      event.setHandled();
    }
  }

  /**
   * This implementation does the following:
   * <p/>
   * Gets the client file system.
   * If the path already exists the command fails.
   * Otherwise checks the permission, makes the directory and replies 257 with its path.
   *
   * @param event MakeDirectoryEvent to handle.
   */
  public void handleMakeDirectory(MakeDirectoryEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.VirtualFile newDir = getFileSystem(sessionContext).resolve(event.getPath());
      if(newDir.exists()) {
        throw new Exception(strings[0]);
      }
      checkCreateDirectory(sessionContext, newDir);
      newDir.createDirectory();
      String absoluteName = newDir.getPath() + com.elrorio.inet.vfs.PathUtils.separator();
      sendText(sessionContext, 257, "" + absoluteName + "");
      new com.elrorio.inet.vfs.NotifyEvent(sessionContext, getAccount(sessionContext), newDir, true).fire();
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 550);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Forwards to handleMakeDirectory.
   *
   * @param event StringEvent2 to handle.
   */
  public void onTransferEvent(StringEvent2 event) {
    ClientSessionContext sessionContext = event.getContext();
    handleMakeDirectory(new MakeDirectoryEvent(sessionContext, event.getText()));
    event.setHandled();
  }

  /**
   * This implementation sends current working directory to the client.
   *
   * @param event EmptyMessage2 to handle.
   */
  public void handle(EmptyMessage2 event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile workingDir = fileSystem.getCurrent();
      String commandResponse = "" + workingDir.getPath() + com.elrorio.inet.vfs.PathUtils.separator() + "";
      sendText(sessionContext, 257, commandResponse);
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Forwards to handlePrintWorkingDirectory.
   *
   * @param event DataEvent4 to handle.
   */
  public void handle(DataEvent4 event) {
    ClientSessionContext sessionContext = event.getContext();
    handle(new EmptyMessage2(sessionContext));
    event.setHandled();
  }

  /**
   * This implementation does the following:
   * <p/>
   * Gets the client file system.
   * Removes the directory the pathname represents, otherwise replies 550.
   *
   * @param event StringCommand to handle
   */
  public void handleRequest(StringCommand event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile file = fileSystem.resolve(event.getToken());
      if(file.isDirectory()) {
        checkRemoveDirectory(sessionContext, file, fileSystem);
        file.delete(false);
        sendMessage(sessionContext, 250);
        new com.elrorio.inet.vfs.HiddenEvent(sessionContext, getAccount(sessionContext), file, true, true).fire();
      } else {
        sendMessage(sessionContext, 550);
      }
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 550);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Forwards to handleRequest.
   *
   * @param event StringMessage to handle.
   */
  public void handle(StringMessage event) {
    ClientSessionContext sessionContext = event.getContext();
    handleRequest(new StringCommand(sessionContext, event.getPassword()));
    event.setHandled();
  }

  /**
   * This implementation does the following:
   * <p/>
   * Gets the client file system.
   * Deletes the pathname if it is not a directory, otherwise replies 550.
   *
   * @param event ArgumentEvent to handle
   */
  public void handle(ArgumentEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile file = fileSystem.resolve(event.getArgument());
      if(file.isDirectory()) {
        sendMessage(sessionContext, 550);
      } else {
        checkDeleteFile(sessionContext, file);
        file.delete(false);
        sendMessage(sessionContext, 250);
        new com.elrorio.inet.vfs.HiddenEvent(sessionContext, getAccount(sessionContext), file, false, true).fire();
      }
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 550);
    } finally {
      event.setHandled();
    }
  }

  /**
   * This implementation does the following:
   * <p/>
   * Gets the client file system.
   * Gets the pathname the client wants to rename.
   * Stores it in the session as the pending rename source and replies 350.
   *
   * @param event ValidStringEvent to handle
   */
  public void handle(ValidStringEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile fileToRename = fileSystem.resolve(event.getValue());
      if(fileToRename == null) {
        throw new Exception();
      }
      sessionContext.setAttribute(pendingSourceKey, fileToRename);
      sendMessage(sessionContext, 350);
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 550);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Renames the pending rename source to the path of the event.
   * Replies 503 if no rename source is pending.
   *
   * @param event ValidatedTextEvent to handle.
   */
  public void handle(ValidatedTextEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile fileToRename = (com.elrorio.inet.vfs.VirtualFile)
                                                                             sessionContext.getAttribute(pendingSourceKey);
      com.elrorio.inet.vfs.VirtualFile newFileName = fileSystem.resolve(event.getText());
      if(fileToRename != null) {
        checkRename(sessionContext, fileToRename, newFileName, fileSystem);
        fileToRename.rename(newFileName);
        sendMessage(sessionContext, 250);
        new com.elrorio.inet.vfs.MoveEvent2(sessionContext,
                                                         getAccount(sessionContext), fileToRename, newFileName, true).fire();
      } else {
        sendMessage(sessionContext, 503);
      }
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 553);
    } finally {
      sessionContext.removeAttribute(pendingSourceKey);
      event.setHandled();
    }
  }

  /**
   * This implementation does the following:
   * <p/>
   * Gets the client file system.
   * If a date is provided then sets the last modified time of the file.
   * Otherwise tells the client when the file was last modified if it exists.
   * If the pathname does not represent an existing file then tells the client that the file does not exist.
   *
   * @param event LogEvent to handle.
   */
  public void visitType(LogEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile file = fileSystem.resolve(event.getText());
      Date date = event.getDate();
      if(date != null) {
        checkModifyTime(sessionContext, file);
        file.setModificationTime(date.getTime());
        sendMessage(sessionContext, 200);
      } else if(file.exists()) {
        long lastModified = file.getModificationTime();
        String format = strings[3];
        if(lastModified % 1000 == 0) {
          format = strings[4];
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
        sendText(sessionContext, 213, dateFormat.format(new Date(lastModified)));
      } else {
        sendMessage(sessionContext, 550);
      }
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 550);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Sets the modification time of an existing file and replies 213.
   *
   * @param event DatedMessageEvent to handle.
   */
  public void handle(DatedMessageEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.VirtualFile file = getFileSystem(sessionContext).resolve(event.getMessage());
      Date date = event.getDate();
      if(file.exists()) {
        checkModifyTime(sessionContext, file);
        file.setModificationTime(date.getTime());
        String fmt = strings[1];
        String fmtDate = event.getFormattedDate();
        Object[] arguments = new Object[]{fmtDate, file.getPath()};
        sendText(sessionContext, 213, new MessageFormat(fmt).format(arguments));
      } else {
        sendMessage(sessionContext, 550);
      }
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 550);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Sets the modification time of an existing file and replies 213.
   *
   * @param event TimestampedEvent to handle.
   */
  public void handle(TimestampedEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile file = fileSystem.resolve(event.getDescription());
      Date date = event.getTimestamp();
      if(file.exists()) {
        checkModifyTime(sessionContext, file);
        file.setModificationTime(date.getTime());
        String fmt = strings[2];
        String fmtDate = event.formatTimestamp();
        Object[] arguments = new Object[]{fmtDate, file.getPath()};
        String dateString = new MessageFormat(fmt).format(arguments);
        sendText(sessionContext, 213, dateString);
      } else {
        sendMessage(sessionContext, 550);
      }
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 550);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Replies 213 with the length of the file, or 550 if it does not exist.
   *
   * @param event TextCommand to handle.
   */
  public void onEvent(TextCommand event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile file = fileSystem.resolve(event.getArgument());
      if(!file.exists()) {
        throw new Exception();
      }
      long count = file.getLength();
      sendText(sessionContext, 213, Long.toString(count));
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 550);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Replies 250 with the hexadecimal CRC32 checksum of the requested part of the file.
   *
   * @param event The RangeEvent to handle.
   */
  public void onTransferEvent(RangeEvent event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile source = fileSystem.resolve(event.getText());
      Long minimum = event.getMinimum();
      Long maximum = event.getMaximum();
      InputStream inputStream = source.getInputStream((minimum != null) ? minimum.longValue() : 0);
      try {
        String checkSum = Long.toHexString(
            InputStreamUtils.checksum(inputStream, (maximum != null) ? maximum.longValue() : Long.MAX_VALUE));
        sendText(sessionContext, 250, checkSum);
      } finally {
        IOTools.close(inputStream);
      }
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 450);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Replies 250 with the hex formatted data computed over the requested part of the file.
   *
   * @param event  The RangeParameter to handle.
   */
  public void onEvent(RangeParameter event) {
    ClientSessionContext sessionContext = event.getContext();
    try {
      com.elrorio.inet.vfs.FileSystem fileSystem = getFileSystem(sessionContext);
      com.elrorio.inet.vfs.VirtualFile source = fileSystem.resolve(event.getText());
      Long minimum = event.getMin();
      Long maximum = event.getMax();
      InputStream inputStream = source.getInputStream((minimum != null) ? minimum.longValue() : 0);
      try {
        byte[] array = InputStreamUtils.readBytes(inputStream, (maximum != null) ? maximum.longValue() : Long.MAX_VALUE);
        String arrayString = HexFormat.formatData(array, "");
        sendText(sessionContext, 250, arrayString);
      } finally {
        IOTools.close(inputStream);
      }
    } catch(ProtocolFailureException e) {
      sendMessage(sessionContext, 530);
    } catch(Throwable e) {
      sendMessage(sessionContext, 450);
    } finally {
      event.setHandled();
    }
  }

  /**
   * Registers the command codecs on the session.
   *
   * @param sessionContext The ClientSessionContext.
   */
  protected void registerHandlers(ClientSessionContext sessionContext) {
    addAttributes(sessionContext, handlers);
  }

  /**
   * Binds this handler to the file command events of the session.
   *
   * @param sessionContext The ClientSessionContext.
   */
  protected void bindEvents(ClientSessionContext sessionContext) {
    sessionContext.bind(LongEvent.class, this);
    sessionContext.bind(ExitEvent.class, this);
    sessionContext.bind(NoArgCommand.class, this);
    sessionContext.bind(StringArgumentEvent.class, this);
    sessionContext.bind(MakeDirectoryEvent.class, this);
    sessionContext.bind(StringEvent2.class, this);
    sessionContext.bind(EmptyMessage2.class, this);
    sessionContext.bind(DataEvent4.class, this);
    sessionContext.bind(StringCommand.class, this);
    sessionContext.bind(StringMessage.class, this);
    sessionContext.bind(ArgumentEvent.class, this);
    sessionContext.bind(ValidStringEvent.class, this);
    sessionContext.bind(ValidatedTextEvent.class, this);
    sessionContext.bind(LogEvent.class, this);
    sessionContext.bind(DatedMessageEvent.class, this);
    sessionContext.bind(TimestampedEvent.class, this);
    sessionContext.bind(TextCommand.class, this);
    sessionContext.bind(RangeEvent.class, this);
    sessionContext.bind(RangeParameter.class, this);
  }

  /**
   * Called before the working directory changes. Does nothing by default.
   *
   * @param newWorkingDir The new working directory.
   * @param fileSystem The file system.
   * @throws InvalidPathException If the new working directory is not valid.
   */
  protected void beforeList(com.elrorio.inet.vfs.FileSystem fileSystem, com.elrorio.inet.vfs.VirtualFile newWorkingDir)
      throws InvalidPathException {
  }

  /**
   * Checks if a file can be deleted. If the file cannot be deleted then a PermissionException will be thrown.
   *
   * @param file The virtual file.
   * @param sessionContext The ClientSessionContext.
   * @throws PermissionException  If the user does not have permissions to remove file.
   * @throws ProtocolFailureException If an error occurs.
   */
  protected void checkDeleteFile(ClientSessionContext sessionContext, com.elrorio.inet.vfs.VirtualFile file)
      throws PermissionException, ProtocolFailureException {
    com.elrorio.inet.vfs.LinkNode event = new com.elrorio.inet.vfs.LinkNode(sessionContext,
                                                                           getAccount(sessionContext), file);
    event.fire();
  }

  /**
   * Checks if a directory can be deleted. If the directory cannot be deleted then a PermissionException will be thrown.
   * A SecurityException is thrown if the directory is the working directory or one of the root directories.
   *
   * @param fileSystem The current file system.
   * @param sessionContext The ClientSessionContext.
   * @param file The virtual file.
   * @throws PermissionException If the user does not have permissions to remove directory.
   * @throws ProtocolFailureException If an error occurs.
   */
  protected void checkRemoveDirectory(ClientSessionContext sessionContext,
      com.elrorio.inet.vfs.VirtualFile file, com.elrorio.inet.vfs.FileSystem fileSystem)
      throws PermissionException, ProtocolFailureException {
    checkDeleteFile(sessionContext, file);
    com.elrorio.inet.vfs.VirtualFile session = fileSystem.getCurrent();
    if(session.equals(file) || containsChild(file, fileSystem)) {
      throw new SecurityException();
    }
  }

  /**
   * Tells whether the provided file equals one of the root directories of the file system.
   *
   * @param file        The virtual file.
   * @param fileSystem The file system.
   * @return boolean True if the directory is found otherwise false.
   */
  protected boolean containsChild(com.elrorio.inet.vfs.VirtualFile file, com.elrorio.inet.vfs.FileSystem fileSystem) {
    com.elrorio.inet.vfs.VirtualFile[] filesInDir = fileSystem.getRoots();
    for(int i = 0; i < filesInDir.length; i++) {
      if(filesInDir[i].equals(file)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Checks if a directory can be created. If the directory cannot be created then a PermissionException will be thrown.
   *
   * @param file The virtual file.
   * @param sessionContext The ClientSessionContext.
   * @throws PermissionException If the user does not have permissions to create directory.
   * @throws ProtocolFailureException If an error occurs.
   */
  protected void checkCreateDirectory(ClientSessionContext sessionContext, com.elrorio.inet.vfs.VirtualFile file)
      throws PermissionException, ProtocolFailureException {
    com.elrorio.inet.vfs.FileNode event = new com.elrorio.inet.vfs.FileNode(sessionContext,
                                                                           getAccount(sessionContext), file);
    event.fire();
  }


  /**
   * Checks if a file can be renamed. If the file cannot be renamed then a PermissionException will be thrown.
   * A SecurityException is thrown if the file is one of the root directories.
   *
   * @param file The virtual file.
   * @param target The new name of the file.
   * @param fileSystem The file system.
   * @param sessionContext The ClientSessionContext.
   * @throws PermissionException If the user does not have permissions to rename file.
   * @throws ProtocolFailureException If an error occurs.
   */
  protected void checkRename(ClientSessionContext sessionContext, com.elrorio.inet.vfs.VirtualFile file,
                             com.elrorio.inet.vfs.VirtualFile target, com.elrorio.inet.vfs.FileSystem fileSystem)
      throws PermissionException, ProtocolFailureException {
    new com.elrorio.inet.vfs.TargetEvent(sessionContext, getAccount(sessionContext), file, target).fire();
    if(containsChild(file, fileSystem)) {
      throw new SecurityException();
    }
  }


  /**
   * Checks if a file can be modified. If the file cannot be modified then a PermissionException will be thrown.
   *
   * @param file The virtual file.
   * @param sessionContext The ClientSessionContext.
   * @throws PermissionException  If the user does not have permissions to modify file.
   * @throws ProtocolFailureException If an error occurs.
   */
  protected void checkModifyTime(ClientSessionContext sessionContext, com.elrorio.inet.vfs.VirtualFile file)
      throws PermissionException, ProtocolFailureException {
    new com.elrorio.inet.vfs.MoveEvent(sessionContext, getAccount(sessionContext), file).fire();
  }

  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if(chars.length == 1) {
      chars[0] ^= 104;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    for(int i = 0, length = chars.length; i < length; i++) {
      char c = chars[i];
      int key;
      switch(i % 5) {
        case 0: {
          key = 69;
          break;
        }
        case 1: {
          key = 103;
          break;
        }
        case 2: {
          key = 59;
          break;
        }
        case 3: {
          key = 76;
          break;
        }
        default: {
          key = 104;
          break;
        }
      }
      chars[i] = (char) (c ^ key);
    }
    return new String(chars).intern();
  }

    /**
     * {@link SessionEvent}s are not bound to this handler: nothing to do.
     */
    public void handle(SessionEvent event) {
    }
}
