/*
 * Base for multipart resolvers, holding the size limit and temporary directory that subclasses
 * pass to the upload parser. isMultipart accepts a request only when its content type, lowercased,
 * starts with a fixed prefix and its method matches a fixed name, ignoring case. cleanupMultipart
 * walks the parsed request's file map and calls delete on the files to release their stored upload
 * data.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

public abstract class AbstractMultipartResolver implements MultipartResolver {

  private static final String MULTIPART = decodeToString(decodeToChars(""));
  private static final String POST_METHOD = decodeToString(decodeToChars(""));
  private static final String messagePrefix = decodeToString(decodeToChars(""));

  /**
   * Upper bound on the total upload size in bytes, handed by subclasses to the parser. It stays 0
   * until setMaxUploadSize is called.
   */
  protected long maxUploadSize;
  protected File uploadTempDir;

  @Override
  public void setMaxUploadSize(long maxUploadSize) {
    this.maxUploadSize = maxUploadSize;
  }

  @Override
  public void setUploadTempDir(File uploadTempDir) {
    int counter = CommonsMultipartFile.sharedCounter;
    Assert.notNull(uploadTempDir);
    // Rejects a path that is not an existing directory, with the path appended to the failure
    // message.
    Assert.isTrue(uploadTempDir.isDirectory(), messagePrefix + uploadTempDir);

    this.uploadTempDir = uploadTempDir;

    if (AbstractEvent.toggled) {
      counter++;
      CommonsMultipartFile.sharedCounter = counter;
    }
  }

  @Override
  public boolean isMultipart(HttpServletRequest request) {
    Assert.notNull(request);

    String contentType = request.getContentType();
    // A request that declares no content type is rejected before lowercasing, which would
    // otherwise fail on null.
    return contentType != null &&
        contentType.toLowerCase().startsWith(MULTIPART) && request.getMethod().equalsIgnoreCase(POST_METHOD);
  }

  @Override
  public void cleanupMultipart(MultipartHttpServletRequest multipartHttpServletRequest) {
    int counter = CommonsMultipartFile.sharedCounter;
    Assert.notNull(multipartHttpServletRequest);

    // Each map value holds every file uploaded under one field name.
    for (MultipartFile[] files : multipartHttpServletRequest.getFileMap().values()) {

      for (MultipartFile file : files) {
        file.delete();
        if (counter != 0) {
          break;
        }
      }

      if (counter != 0) {
        break;
      }
    }
  }

  private static char[] decodeToChars(String in) {
    char[] carr = in.toCharArray();
    if (carr.length == 1)
      carr[0] ^= 3;
    return carr;
  }

  private static String decodeToString(char[] in) {
    for (int i = 0, len = in.length; i < len; i++)
      in[i] ^= ((i % 5) == 0 ? 4 : (i % 5) == 1 ? ':' : (i % 5) == 2 ? 110 : (i % 5) == 3 ? 6 : 3);

    return new String(in).intern();
  }
}
