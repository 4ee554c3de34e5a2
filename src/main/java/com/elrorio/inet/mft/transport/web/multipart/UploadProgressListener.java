/*
 * Records commons-fileupload parse progress into the UploadProgressToken attached to a request
 * context. The parser calls update repeatedly, and each call that finds a token stores the bytes
 * read so far. The first such call also stores the total length. When the parser reports a length
 * of zero or less, the total is read from a request header parsed as a long, falling back to -1.
 */
package com.elrorio.inet.mft.transport.web.multipart;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.util.Assert;

import org.apache.commons.fileupload.ProgressListener;

public class UploadProgressListener implements ProgressListener {

  protected final RequestContext context;
  /**
   * Set after the first token update, so the total length is written once per listener.
   */
  private boolean contentLengthSet;
  private static final String contentLengthHeaderName = decodeToString(decodeToChars(""));

  public UploadProgressListener(RequestContext context) {
    Assert.notNull(context);

    this.context = context;
  }

  @Override
  public final void update(long bytesRead, long contentLength, int items) {
    UploadProgressToken uploadProgressToken = UploadProgressToken.getToken(context);

    if (uploadProgressToken != null) {
      // With no token nothing is recorded and contentLengthSet stays false, so a token that
      // appears later still receives the total.
      setBytesUploaded(uploadProgressToken, bytesRead);

      if (!contentLengthSet) {
        setContentLength(uploadProgressToken, contentLength);
        contentLengthSet = true;
      }
    }
  }

  protected void setBytesUploaded(UploadProgressToken token, long bytesUploaded) {
    token.setBytesUploaded(bytesUploaded);
  }

  protected void setContentLength(UploadProgressToken token, long contentLength) {
    token.setContentLength(contentLength > 0 ? contentLength : getContentLength(context, -1L));
  }

  private long getContentLength(RequestContext context, long defaultContentLength) {
    try {
      // String.valueOf turns a missing header into the text "null", which fails to parse and so
      // falls through to the default.
      return Long.parseLong(String.valueOf(context.getRequest().getHeader(contentLengthHeaderName)));
    } catch (NumberFormatException e) {
      return defaultContentLength;
    }
  }
  private static char[] decodeToChars(String in) {
    char[] carr = in.toCharArray();
    if (carr.length == 1)
      carr[0] ^= 16;
    return carr;
  }

  private static String decodeToString(char[] in) {
    for (int i = 0, len = in.length; i < len; i++)
      in[i] ^= ((i % 5) == 0 ? 'V' : (i % 5) == 1 ? ';' : (i % 5) == 2 ? 'E' : (i % 5) == 3 ? 'z' : 16);

    return new String(in).intern();
  }
}
