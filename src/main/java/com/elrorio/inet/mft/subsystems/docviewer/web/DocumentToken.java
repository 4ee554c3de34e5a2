package com.elrorio.inet.mft.subsystems.docviewer.web;

/**
 * A document asked for by the viewer: its name and the logical name it is known by to the converter.
 */
public class DocumentToken {

    private final String documentName;
    private final String logicalName;

    public DocumentToken(String documentName, String logicalName) {
        this.documentName = documentName;
        this.logicalName = logicalName;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getLogicalName() {
        return logicalName;
    }
}
