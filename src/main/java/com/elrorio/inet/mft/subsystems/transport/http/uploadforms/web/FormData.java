package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The upload form data of an HTTP session, kept until the files are uploaded: one set of values for all
 * the files of a batch form, else a set for each file.
 */
public class FormData implements Serializable {

    public static final String SESSION_ATTRIBUTE = FormData.class.getName();

    private final boolean batch;
    private final Map<String, FileUploadData> files = new HashMap<String, FileUploadData>();

    public FormData(String form, boolean batch) {
        Assert.notNull(form);
        this.batch = batch;
    }

    public synchronized void setFileData(String filename, FileUploadData data) {
        files.put(batch ? null : filename, data);
    }

    public synchronized FileUploadData getFileData(String filename) {
        return files.get(batch ? null : filename);
    }
}
