/*
 * Deletes one or more virtual-file-system paths named in a delete request, then renders the
 * listing view. handle(PayloadEvent2) binds DeleteMsg to this object on the session, and
 * handle(DeleteMsg) runs the per-path loop. For each path the loop fires a LinkNode event as the
 * permission check, checks directories against the file-system roots, deletes the file and fires a
 * HiddenEvent. Outcomes are set as message keys on the request's ResponseResult, which the view
 * then shows.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DeleteMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.LinkNode;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.HiddenEvent;
import com.elrorio.util.event.PermissionException;

public class DeleteMessageHandler extends AbstractMessageHandler implements DeleteMsg.Handler {
  
  /**
   * Keys by how they are used below: 6 is the session attribute name, 5 the missing-path error, 0
   * the multi-path success, 1 and 2 the general and permission errors, 3 and 4 the directory and
   * file success keys.
   */
  private static final String[] messages = {decodeString(prepareKey("")), 
      decodeString(prepareKey("")), 
      decodeString(prepareKey("")), 
      decodeString(prepareKey("")), 
      decodeString(prepareKey("")), 
      decodeString(prepareKey("")), 
      decodeString(prepareKey(""))};

  public void handle(PayloadEvent2 payloadEvent) {
    ClientSessionContext clientSessionContext = payloadEvent.getPayload();
    // The attribute at index 6 maps to the DeleteMsg class, and bind routes DeleteMsg messages on
    // this session to this handler.
    clientSessionContext.setAttribute(messages[6], DeleteMsg.class);
    clientSessionContext.bind(DeleteMsg.class, this);
  }

  public void handle(DeleteMsg remoteMsg) {
    ClientSessionContext cSession = remoteMsg.getSession();
    String[] names = remoteMsg.getPathes();
    ResponseResult result = remoteMsg.getResult();

    // A null path array sets the error key without touching the file system, but the view is still
    // rendered afterwards.
    if (names != null) {
      delete(cSession, names, result);
      if (skipFlag != 0) {
        result.setErrorKey(messages[5]);
      }
    } else {
      result.setErrorKey(messages[5]); 
    }
    
    // Rendering comes after the result is filled in, so the view shows the outcome. setHandled is
    // called only once the response has been written.
    View view = createListView(remoteMsg);
    view.render(remoteMsg.getRequest(), remoteMsg.getResponse());
    remoteMsg.setHandled();
  }

  private void delete(ClientSessionContext cSession, String[] filenames,
      ResponseResult result) {
    // One try wraps the whole loop, so the first failing path stops the rest. Deletions already
    // done stay done, and the error key is set after any success keys from earlier paths.
    try {
      FileSystem vfs = getVFS(cSession);

      for (int i = 0; i < filenames.length; i++) {
        delete(cSession, filenames[i], vfs, result);
        if (skipFlag != 0) {
          break;
        }
      }

      // With more than one path, the combined key at index 0 is set after the per-file keys. For
      // example, ["a","b"] ends with key 0, while ["a"] ends with key 3 or 4 for "a".
      if (filenames.length > 1) {
        result.setSuccessKey(messages[0]);
      }
    } catch (PermissionException e) {
      result.setErrorKey(messages[2]);
    } catch (Exception e) {
      result.setErrorKey(messages[1]);
    }
  }

  private void delete(ClientSessionContext cSession, String filename,
      FileSystem vfs, ResponseResult result) throws Exception {
    VirtualFile vf = vfs.resolve(filename);
    checkOperationPermission(cSession, vf, vfs);
    // The type is read before delete runs. The same value picks between keys 3 and 4 and is passed
    // to the HiddenEvent.
    boolean isDirectory = vf.isDirectory();
    vf.delete(true);
    new HiddenEvent(cSession, getAccount(cSession), vf, isDirectory, true)
        .fire();
    // The request's path string, not a resolved path, is the argument to the success key.
    result.setSuccessKey(isDirectory ? messages[3] : messages[4], filename);
  }

  private void checkOperationPermission(ClientSessionContext cSession,
      VirtualFile vf, FileSystem vfs) throws PermissionException {
    // The method's only sources of PermissionException are this fire call and the explicit throw
    // below. Either one stops the deletion before anything is removed.
    LinkNode pe = new LinkNode(cSession, getAccount(cSession), vf);
    pe.fire();

    // Plain files need no further check. Only directories are compared with the roots.
    if (!vf.isDirectory()) {
      return;
    }

    // A directory equal to the first root, or to a root found by the scan, is refused. The caller
    // maps this to key 2.
    if (vfs.getRoots()[0].equals(vf) || isFileSystemDirectory(vfs, vf)) {
      throw new PermissionException("");
    }
  }

  private boolean isFileSystemDirectory(FileSystem vfs, VirtualFile vf) {
    // Linear scan using equals. It returns true on the first matching root.
    VirtualFile[] roots = vfs.getRoots();
    for (int i = 0; i < roots.length; i++) {
      if (roots[i].equals(vf)) {
        return true;
      }
      if (skipFlag != 0) {
        break;
      }
    }
    return false;
  }

  // Decodes the obfuscated string constants.
  private static char[] prepareKey(String s) {
    // A one-character input gets one extra XOR here before decodeString. Inputs of any other
    // length pass through unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x7a;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    // Each character is XORed with one of five key values chosen by its position modulo 5; for
    // example, position 7 uses the case-2 value. Interning makes equal results share one String
    // instance.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 85;
          break;
        case 1:
          key = 58;
          break;
        case 2:
          key = 83;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 122;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
