/*
 * Streams a single virtual file to the HTTP response as a download. If an error is recorded before
 * the response is committed, it renders the listing view instead. handle(PayloadEvent2) binds
 * DownloadMsg to this object on the session. handle(DownloadMsg) checks the path; download then
 * resolves the file, fires SizeEvent as the permission check, calls checkSecurity, sets the
 * headers and fires CloseEvent. It then copies the stream through StreamTransfer and fires
 * TimeoutEvent with the byte count and a success flag. Failures become error keys on the
 * ResponseResult.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mime.MessageException;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.storage.http.messages.DownloadMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.TimeoutEvent;
import com.elrorio.inet.vfs.CloseEvent;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadMessageHandler extends AbstractMessageHandler
    implements
      DownloadMsg.Handler {
  
  /**
   * Keys by how they are used below: 11 is the session attribute name and 0 the invalid-path
   * error. 9, 8 and 10 are the permission, security and other errors, and 12 the content type. 13
   * is the name of the header set from getContentDispositionValue. 7 is the URL-encoding charset,
   * 4 and 6 the replaceAll pattern and replacement, 3 and 5 the two disposition prefixes, and 2
   * and 1 the agent header name and the marker searched in it.
   */
  private static final String[] messages = {
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey("")), 
          decodeString(prepareKey(""))};


  public void handle(PayloadEvent2 payloadEvent) {
    ClientSessionContext cSession = payloadEvent.getPayload();
    cSession.setAttribute(messages[11], DownloadMsg.class);
    cSession.bind(DownloadMsg.class, this);
  }

  public void handle(DownloadMsg remoteMsg) {
    ResponseResult result = remoteMsg.getResult();
    
    if (!StringTools.isValidString(remoteMsg.getPath())) {
      result.setErrorKey(messages[0]);
      
      if (skipFlag != 0) {
        download(remoteMsg);
      }
    } else {
      download(remoteMsg);
    }
    
    // The list view is rendered only if no bytes have reached the client yet. reset clears the
    // download status, headers and buffer first. Once the response is committed, part of the file
    // has already gone out and no error page can follow.
    if (result.isError() && !remoteMsg.getResponse().isCommitted()) {
      remoteMsg.getResponse().reset();
      View view = createListView(remoteMsg);
      view.render(remoteMsg.getRequest(), remoteMsg.getResponse());
    }
    
    remoteMsg.setHandled();
  }

  private void download(DownloadMsg remoteMsg) {
    ClientSessionContext cSession = remoteMsg.getSession();
    String path = remoteMsg.getPath();
    HttpServletResponse response = remoteMsg.getResponse();
    ResponseResult result = remoteMsg.getResult();
    try {
      VirtualFile vf = getVFS(cSession).resolve(path);
      checkOperationPermission(cSession, vf);
      checkSecurity(vf, remoteMsg.getRequest());
      // The stream is opened at offset 0, so the whole file is sent.
      InputStream in = vf.getInputStream(0L);
      OutputStream out = response.getOutputStream();
      TransferMode transfer = new StreamTransfer();
      // The listener collects the byte total and any transfer error, and both are read for the
      // TimeoutEvent after the copy.
      DownloadListener listener = new DownloadListener(cSession, getAccount(cSession), vf);
      // Headers are set before any byte is written. setHeaders calls response.reset, which the
      // servlet API does not allow on a committed response.
      setHeaders(remoteMsg.getRequest(), response, vf);
      new CloseEvent(cSession, getAccount(cSession), vf).fire();
      transfer.transferCompressed(in, out, listener);
      out.flush();
      // The success flag is true only when the listener recorded no error. If the transfer throws,
      // this event is skipped and a catch sets the key instead.
      new TimeoutEvent(cSession, getAccount(cSession), vf, listener.getTotalBytes(),
          listener.getError() == null).fire();
    } catch (PermissionException e) {
      result.setErrorKey(messages[9]);
    } catch (SecurityException se) {
      result.setErrorKey(messages[8]);
    } catch (Exception e) {
      result.setErrorKey(messages[10]);
    }

  }

  private void checkOperationPermission(ClientSessionContext cs, VirtualFile vf) throws PermissionException {
    // Firing SizeEvent is the only permission check here. A PermissionException from it stops the
    // download before any stream is opened.
    new SizeEvent(cs, getAccount(cs), vf).fire();
  }

  private void setHeaders(HttpServletRequest request, HttpServletResponse response, VirtualFile vf) throws Exception {
    // Reset buffer
    response.reset();
    // reset discards any status, headers and buffered output set earlier, so the status is set to
    // 200 again.
    response.setStatus(HttpServletResponse.SC_OK);
    // set headers
    response.setContentType(messages[12]);
    response.setHeader(messages[13], getContentDispositionValue(request, vf.getName()));
    response.setContentLength((int)vf.getLength());
  }

  private String getContentDispositionValue(HttpServletRequest request, String fname) throws UnsupportedEncodingException, MessageException {
    // The name is URL-encoded with the charset at index 7, then every match of the pattern at
    // index 4 is replaced by index 6. The result follows the prefix at index 3 or 5, depending on
    // the agent check.
    String encoded = URLEncoder.encode(fname, messages[7]).replaceAll(messages[4], messages[6]);
    if (isMSIE(request)) {
      return messages[3] + encoded;
    } else {
      return messages[5] + encoded;
    }
  }

  private boolean isMSIE(HttpServletRequest request) {
    String agent = request.getHeader(messages[2]);
    // A missing agent header counts as false, and so does a header that lacks the marker.
    return agent != null && agent.indexOf(messages[1]) != -1;
  }

  // Decodes the obfuscated string constants.
  private static char[] prepareKey(String s) {
    // A one-character input gets one extra XOR here before decodeString. Inputs of any other
    // length pass through unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x59;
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
          key = 1;
          break;
        case 1:
          key = 73;
          break;
        case 2:
          key = 24;
          break;
        case 3:
          key = 27;
          break;
        default:
          key = 89;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
