package com.elrorio.inet.mft.transport.web.multipart;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request whose multipart body was read: its form fields are its parameters, its files are
 * given by field name.
 */
public interface MultipartHttpServletRequest extends HttpServletRequest {

    Iterator<String> getFieldNames();

    MultipartFile getFile(String name);

    MultipartFile[] getFileValues(String name);

    Map<String, MultipartFile[]> getFileMap();
}
