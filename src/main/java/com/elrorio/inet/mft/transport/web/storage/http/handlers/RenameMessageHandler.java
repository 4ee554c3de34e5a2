/*
 * Renames a virtual file from a source path to a destination path, then renders the listing view.
 * handle(PayloadEvent2) binds RenameMsg to this object on the session. handle(RenameMsg) rejects a
 * missing path; otherwise rename resolves both paths and fires TargetEvent with both files as the
 * permission check. It then renames, sets the success key with both request strings and fires
 * MoveEvent2. Failures become error keys on the ResponseResult.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.RenameMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.TargetEvent;
import com.elrorio.inet.vfs.MoveEvent2;
import com.elrorio.util.event.PermissionException;

public class RenameMessageHandler extends AbstractMessageHandler
    implements
      RenameMsg.Handler {

  /**
   * Set once in the static block below and read by every request handled here.
   */
  private static final String attributeKey, ERROR_EMPTY_FILENAME,
      ERROR_ACCESS_DENIED, ERROR_IO, SUCCESS_MSG;

  static {
    attributeKey = decodeString(prepareKey(""));
    
    SUCCESS_MSG = decodeString(prepareKey(""));
    
    ERROR_EMPTY_FILENAME = decodeString(prepareKey(""));

    ERROR_IO = decodeString(prepareKey(""));

    ERROR_ACCESS_DENIED = decodeString(prepareKey(""));
  }

  public void handle(PayloadEvent2 payloadEvent) {
    ClientSessionContext cSession = payloadEvent
        .getPayload();
    cSession.setAttribute(attributeKey, RenameMsg.class);
    cSession.bind(RenameMsg.class, this);
  }

  public void handle(RenameMsg remoteMsg) {
    ClientSessionContext cSession = remoteMsg.getSession();
    String source = remoteMsg.getSource();
    String destination = remoteMsg.getDestination();
    ResponseResult result = remoteMsg.getResult();

    // Only null is rejected here. Unlike the directory handler, an empty string goes on to be
    // resolved.
    if (source == null || destination == null) {
      result.setErrorKey(ERROR_EMPTY_FILENAME);
      if (skipFlag != 0) {
        rename(cSession, source, destination, result);
      }
    } else {
      rename(cSession, source, destination, result);
    }

    View view = createListView(remoteMsg);
    view.render(remoteMsg.getRequest(), remoteMsg.getResponse());
    remoteMsg.setHandled();
  }

  private void rename(ClientSessionContext cSession, String source,
      String destination, ResponseResult result) {
    try {
      FileSystem vfs = getVFS(cSession);

      // Both paths are resolved before the permission check so that the TargetEvent can see source
      // and target together.
      VirtualFile vfs_source = vfs.resolve(source);
      VirtualFile vfs_destination = vfs.resolve(destination);

      checkOperationPermission(cSession, vfs_source, vfs_destination);
      vfs_source.rename(vfs_destination);
      // The arguments are the raw request strings, in source-then-destination order.
      result.setSuccessKey(SUCCESS_MSG, new String[]{source, destination});
      // The event fires only after the rename returns. Any failure is caught before reaching it.
      new MoveEvent2(cSession, getAccount(cSession), vfs_source, vfs_destination,
          true).fire();
    } catch (PermissionException e) {
      result.setErrorKey(ERROR_ACCESS_DENIED);
    } catch (Exception e) {
      result.setErrorKey(ERROR_IO);
    }
  }

  /**
   * Protected, so a subclass can replace the check. Here, the TargetEvent's listeners decide by
   * throwing PermissionException.
   */
  protected void checkOperationPermission(ClientSessionContext cs,
      VirtualFile f1, VirtualFile f2) throws PermissionException {
    new TargetEvent(cs, getAccount(cs), f1, f2).fire();
  }

  // Decodes the obfuscated string constants.
  private static char[] prepareKey(String s) {
    // A one-character input gets one extra XOR here before decodeString. Inputs of any other
    // length pass through unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x42;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    // Each character is XORed with one of five key values chosen by its position modulo 5. The
    // result is interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 77;
          break;
        case 1:
          key = 23;
          break;
        case 2:
          key = 71;
          break;
        case 3:
          key = 21;
          break;
        default:
          key = 66;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
