/*
 * Parses a multipart POST with commons-fileupload into a DefaultMultipartHttpServletRequest. The
 * request's existing parameters are copied first, and then parsed items are appended: form fields
 * go as strings to the parameter map, and other items go as CommonsMultipartFile values to the
 * file map. An upload progress token is created before parsing and fed by an
 * UploadProgressListener. The token is removed if parsing fails or if no files were found.
 * putParameterValues grows an array per name, so repeated field names keep their values in arrival
 * order.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.multipart.DefaultMultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.UploadProgressListener;
import com.elrorio.inet.mft.transport.web.tokens.UploadProgressToken;
import com.elrorio.util.event.AbstractEvent;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class CommonsMultipartResolver extends AbstractMultipartResolver {

  private static final String uploadErrorPrefix = decodeToString(decodeToChars(""));

  @Override
  public MultipartHttpServletRequest resolveMultipart(HttpServletRequest httpServletRequest) throws MultipartException {
    int counter = CommonsMultipartFile.sharedCounter;
    // Starting from the container's parameters keeps query-string values alongside the form fields
    // parsed below.
    Map<String, String[]> parameters = new HashMap<>(httpServletRequest.getParameterMap());
    Map<String, MultipartFile[]> multipartFiles = new HashMap<>();
    // Writes each container parameter again from getParameterValues, replacing the copied entry
    // for that name.
    populateParameters(parameters, httpServletRequest);

    DiskFileItemFactory factory = new DiskFileItemFactory();
    // Items too large to keep in memory are written to uploadTempDir. A null directory leaves the
    // factory on the JVM's default temporary directory.
    factory.setRepository(uploadTempDir);

    RequestContext context = new RequestContext(httpServletRequest);
    UploadProgressListener listener = new UploadProgressListener(context);
    // The token must exist before parseRequest, because the listener looks it up on every update
    // and records nothing when it is absent.
    UploadProgressToken.newInstance(context);

    ServletFileUpload uploadHandler = new ServletFileUpload(factory);
    // A request that exceeds this limit makes parseRequest throw a FileUploadException, which is
    // handled below.
    uploadHandler.setSizeMax(maxUploadSize);
    uploadHandler.setProgressListener(listener);

    try {
      List<FileItem> items = uploadHandler.parseRequest(httpServletRequest);

      for (FileItem fileItem : items) {
        String fieldName = fileItem.getFieldName();
        if (fileItem.isFormField()) {
          putParameterValues(parameters, fieldName, fileItem.getString());
          if (counter == 0) {
            continue;
          }
          AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        putParameterValues(multipartFiles, fieldName, new CommonsMultipartFile(fileItem));
        if (counter != 0) {
          break;
        }
      }
    } catch (FileUploadException e) {
      // Dropping the token on failure keeps a progress entry from outliving the failed upload. The
      // parser's message is appended to a fixed prefix.
      UploadProgressToken.removeToken(context);
      throw new MultipartException(uploadErrorPrefix + e.getMessage());
    }

    // If only form fields arrived there is no file upload to track, so the token is dropped here.
    // Otherwise it is left in place after this method returns.
    if (multipartFiles.isEmpty()) {
      UploadProgressToken.removeToken(context);
    }

    return new DefaultMultipartHttpServletRequest(httpServletRequest, parameters, multipartFiles);
  }

  private void populateParameters(Map<String, String[]> parameters, HttpServletRequest httpServletRequest) {
    int counter = CommonsMultipartFile.sharedCounter;
    Enumeration names = httpServletRequest.getParameterNames();
    while (names.hasMoreElements()) {
      String paramName = (String) names.nextElement();
      parameters.put(paramName, httpServletRequest.getParameterValues(paramName));
      if (counter != 0) {
        break;
      }
    }
  }

  /**
   * Appends value to the array stored under key, creating a one-element array when the key is new.
   * For key "tag" holding {"a"} and value "b", the result is {"a","b"}. Growing an array keeps the
   * existing array's component type, so a String[] from the container stays a String[]. A new
   * array takes value's runtime class as its type.
   */
  private synchronized <T> void putParameterValues(Map<String, T[]> map, String key, T value) {
    @SuppressWarnings("unchecked")
    T[] existingValuesArray = (T[]) map.get(key);
    T[] newValuesArray;

    if (existingValuesArray != null) {

      //noinspection unchecked
      newValuesArray = (T[]) Array.newInstance(existingValuesArray.getClass().getComponentType(),
          existingValuesArray.length + 1);

      System.arraycopy(existingValuesArray, 0, newValuesArray, 0, existingValuesArray.length);
      newValuesArray[existingValuesArray.length] = value;

      if (CommonsMultipartFile.sharedCounter != 0) {
        //noinspection unchecked
        newValuesArray = (T[]) Array.newInstance(value.getClass(), 1);
        newValuesArray[0] = value;
      }

    } else {
      //noinspection unchecked
      newValuesArray = (T[]) Array.newInstance(value.getClass(), 1);
      newValuesArray[0] = value;
    }

    map.put(key, newValuesArray);
  }
  private static char[] decodeToChars(String in) {
    char[] carr = in.toCharArray();
    if (carr.length == 1)
      carr[0] ^= 69;
    return carr;
  }

  private static String decodeToString(char[] in) {
    for (int i = 0, len = in.length; i < len; i++)
      in[i] ^= ((i % 5) == 0 ? 73 : (i % 5) == 1 ? 116 : (i % 5) == 2 ? 24 : (i % 5) == 3 ? 93 : 69);

    return new String(in).intern();
  }
}
