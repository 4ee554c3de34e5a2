package com.elrorio.inet.mft.transport.web.storage.webdav.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Builds an XML answer (a WebDAV multistatus) and sends it to a writer at once.
 */
public class XMLWriter {

    public static final int OPENING = 0;
    public static final int CLOSING = 1;
    public static final int NO_CONTENT = 2;

    private final StringBuilder buffer = new StringBuilder();
    private final Writer writer;

    public XMLWriter(Writer writer) {
        this.writer = writer;
    }

    public void writeXMLHeader() {
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
    }

    /**
     * Writes an opening tag, a closing tag or an empty element. The name may carry attributes;
     * the namespace, when given, is the name's prefix.
     */
    public void writeElement(String namespace, String name, int type) {
        String qualified = namespace != null ? namespace + ':' + name : name;
        if (type == OPENING) {
            buffer.append('<').append(qualified).append('>');
        } else if (type == CLOSING) {
            buffer.append("</").append(qualified).append(">\n");
        } else {
            buffer.append('<').append(qualified).append("/>");
        }
    }

    public void writeProperty(String namespace, String name, String value) {
        writeElement(namespace, name, OPENING);
        writeText(value);
        writeElement(namespace, name, CLOSING);
    }

    public void writeText(String text) {
        if (text != null) {
            buffer.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
    }

    public void writeData(String data) {
        buffer.append("<![CDATA[").append(data).append("]]>");
    }

    public void sendData() throws IOException {
        writer.write(buffer.toString());
        writer.flush();
    }
}
