/*
 * Creates a directory at a requested virtual-file-system path, then renders the listing view.
 * handle(PayloadEvent2) binds MakeDirMsg to this object on the session. handle(MakeDirMsg) rejects
 * an empty path; otherwise makeDirectory resolves the path, fires FileNode as the permission check
 * and creates the directory. It then sets the success key and fires NotifyEvent. Failures become
 * error keys on the ResponseResult, and the view is rendered in every case.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.MakeDirMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.FileNode;
import com.elrorio.inet.vfs.NotifyEvent;
import com.elrorio.util.event.PermissionException;

public class MakeDirMessageHandler extends AbstractMessageHandler
    implements
      MakeDirMsg.Handler {

  /**
   * Set once in the static block below and read by every request handled here.
   */
  private static final String attributeKey, ERROR_IO, SUCCESS_MSG,
      ERROR_ACCESS_DENIED, ERROR_EMPTY_DIR_NAME;

  static {
    attributeKey = decodeString(prepareKey(""));

    ERROR_IO = decodeString(prepareKey(""));

    SUCCESS_MSG = decodeString(prepareKey(""));

    ERROR_ACCESS_DENIED = decodeString(prepareKey(""));

    ERROR_EMPTY_DIR_NAME = decodeString(prepareKey(""));
  }

  public void handle(PayloadEvent2 payloadEvent) {
    ClientSessionContext cSession = payloadEvent
        .getPayload();
    cSession.setAttribute(attributeKey, MakeDirMsg.class);
    cSession.bind(MakeDirMsg.class, this);
  }

  public void handle(MakeDirMsg remoteMsg) {
    ClientSessionContext cSession = remoteMsg.getSession();
    String path = remoteMsg.getPath();
    ResponseResult result = remoteMsg.getResult();

    // Null and "" are treated alike and get the empty-name error. The view is still rendered.
    if (path != null && path.length() != 0) {
      makeDirectory(cSession, path, result);
    } else {
      result.setErrorKey(ERROR_EMPTY_DIR_NAME);
      if (skipFlag != 0) {
        makeDirectory(cSession, path, result);
      }
    }

    View view = createListView(remoteMsg);
    view.render(remoteMsg.getRequest(), remoteMsg.getResponse());
    remoteMsg.setHandled();
  }

  private void makeDirectory(ClientSessionContext cSession, String path,
      ResponseResult result) {
    try {
      VirtualFile vf = getVFS(cSession).resolve(path);
      checkOperationPermission(cSession, vf);
      vf.createDirectory();
      // The success key takes the resolved path from vf.getPath(), not the raw request string.
      result.setKey(SUCCESS_MSG, new String[]{vf.getPath()}, true);
      // The event fires only after createDirectory returns. Any failure jumps to a catch without
      // it.
      new NotifyEvent(cSession, getAccount(cSession), vf, true).fire();
    } catch (PermissionException e) {
      result.setErrorKey(ERROR_ACCESS_DENIED);
    } catch (Throwable e) {
      result.setErrorKey(ERROR_IO);
    }
  }

  /**
   * Protected, so a subclass can replace the permission check. Here, the FileNode event's
   * listeners decide by throwing PermissionException.
   */
  protected void checkOperationPermission(ClientSessionContext cSession,
      VirtualFile vf) throws PermissionException {
    new FileNode(cSession, getAccount(cSession), vf).fire();
  }

  // Decodes the obfuscated string constants.
  private static char[] prepareKey(String s) {
    // A one-character input gets one extra XOR here before decodeString. Inputs of any other
    // length pass through unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x56;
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
          key = 60;
          break;
        case 1:
          key = 15;
          break;
        case 2:
          key = 43;
          break;
        case 3:
          key = 83;
          break;
        default:
          key = 86;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
