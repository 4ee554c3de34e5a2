package com.elrorio.inet.mft.transport.web.multipart;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the body of multipart requests into a {@link MultipartHttpServletRequest}.
 */
public interface MultipartResolver {

    void setMaxUploadSize(long maxUploadSize);

    void setUploadTempDir(File uploadTempDir);

    boolean isMultipart(HttpServletRequest request);

    MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException;

    /** Deletes the temporary files of the request. */
    void cleanupMultipart(MultipartHttpServletRequest request);
}
