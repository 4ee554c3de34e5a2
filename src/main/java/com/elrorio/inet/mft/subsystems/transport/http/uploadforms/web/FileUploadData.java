package com.elrorio.inet.mft.subsystems.transport.http.uploadforms.web;

import com.elrorio.util.Assert;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values an upload form was filled in with for an uploaded file.
 */
public class FileUploadData implements Serializable {

    private final String form;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public FileUploadData(String form) {
        Assert.notNull(form);
        this.form = form;
    }

    public String getForm() {
        return form;
    }

    /** Keeps the values of a form element; several values (a multiselect) are joined with commas. */
    public void setValue(String name, String[] values) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; values != null && i < values.length; i++) {
            if (i > 0) value.append(", ");
            value.append(values[i]);
        }
        this.values.put(name, value.toString());
    }

    public Collection<String> getNames() {
        return values.keySet();
    }

    public String getValue(String name) {
        return values.get(name);
    }
}
