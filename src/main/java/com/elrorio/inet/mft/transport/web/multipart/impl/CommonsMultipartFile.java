/*
 * Adapts a commons-fileupload FileItem to the MultipartFile interface. The size is captured at
 * construction, so getSize and isEmpty keep answering after the underlying item is deleted.
 * getBytes and getInputStream first run an availability check, which throws IllegalStateException
 * when the stored data is gone. Null results from the item are replaced by an empty array or an
 * empty stream.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.io.FilenameUtils;

public class CommonsMultipartFile implements MultipartFile, Serializable {

  private FileItem fileItem;
  private long size;
  public static int sharedCounter;

  private static final String unavailableMessage = decodeToString(decodeToChars(""));

  public CommonsMultipartFile(FileItem fileItem) {
    Assert.notNull(fileItem);

    this.fileItem = fileItem;
    // This snapshot is also what isAvailable compares against for items that are neither in memory
    // nor disk-backed.
    this.size = this.fileItem.getSize();
  }

  @Override
  public String getName() {
    // FilenameUtils.getName strips any directory part the client sent, so "C:\dir\a.txt" and
    // "/dir/a.txt" both give "a.txt".
    return FilenameUtils.getName(fileItem.getName());
  }

  @Override
  public String getFieldName() {
    return fileItem.getFieldName();
  }

  @Override
  public long getSize() {
    return size;
  }

  @Override
  public boolean isEmpty() {
    return getSize() == 0;
  }

  @Override
  public String getContentType() {
    return fileItem.getContentType();
  }

  @Override
  public byte[] getBytes() throws IOException {
    assertAvailable();
    byte[] bytes = fileItem.get();
    // Callers never receive null here, because an item with no content gives a zero-length array.
    return bytes != null ? bytes : new byte[0];
  }

  @Override
  public InputStream getInputStream() throws IOException {
    assertAvailable();
    InputStream inputStream = fileItem.getInputStream();
    return inputStream != null ? inputStream : new ByteArrayInputStream(new byte[0]);
  }

  @Override
  public void delete() {
    fileItem.delete();
  }

  private boolean isAvailable() {
    boolean result = true;

    // In-memory items count as readable. A disk item is checked by whether its backing file still
    // exists. Any other item is checked by whether its current size still equals the size captured
    // at construction.
    if (!fileItem.isInMemory()) {
      result = (fileItem instanceof DiskFileItem
          ? ((DiskFileItem)fileItem).getStoreLocation().exists() : fileItem.getSize() == size);
    }

    return result;
  }

  private void assertAvailable() {
    if (!isAvailable()) {
      throw new IllegalStateException(unavailableMessage);
    }
  }
  private static char[] decodeToChars(String in) {
    char[] carr = in.toCharArray();
    if (carr.length == 1)
      carr[0] ^= 69;
    return carr;
  }

  private static String decodeToString(char[] in) {
    for (int i = 0, len = in.length; i < len; i++)
      in[i] ^= ((i % 5) == 0 ? 87 : (i % 5) == 1 ? 36 : (i % 5) == 2 ? 3 : (i % 5) == 3 ? 83 : 69);

    return new String(in).intern();
  }
}
