/*
 * Maps a DocumentViewerConfiguration onto a properties file inside a subdirectory of the projects
 * directory, using four keys: proxy host, proxy port, customer id and license key. read parses the
 * four values into a new configuration and records the file's modification time, so isModified can
 * report later changes on disk. write first reads the existing properties and overwrites only the
 * four keys, so other entries in the file are kept.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class ConfigurationFile implements DataFile<DocumentViewerConfiguration> {

    /**
     * labels[3] is the subdirectory name used in the file path; the other three entries are
     * toString fragments.
     */
    private static final String[] labels;
    
    private static final String FILENAME;
    
    private static final String PROXY_HOST;
    private static final String PROXY_PORT;
    private static final String CUSTOMER_ID;
    private static final String LICENSE_KEY;

    static {
        // All keys and labels are built once, here, when the class is initialized.
        String[] values = new String[4];

        LICENSE_KEY = decodeText(toCharBuffer(""));
        PROXY_HOST = decodeText(toCharBuffer(""));
        PROXY_PORT = decodeText(toCharBuffer(""));
        FILENAME = decodeText(toCharBuffer(""));
        CUSTOMER_ID = decodeText(toCharBuffer(""));
        
        values[0] = decodeText(toCharBuffer(""));
        values[1] = decodeText(toCharBuffer(""));
        values[2] = decodeText(toCharBuffer(""));
        values[3] = decodeText(toCharBuffer(""));
        
        labels = values;
    }

    private final File sourceFile;
    private final DataFile<Properties> base;

    public ConfigurationFile(File projectsDirectory) {
        // Resolves to projectsDirectory/labels[3]/FILENAME; no directories are created here.
        this.sourceFile = new File(projectsDirectory + File.separator + labels[3] + File.separator + FILENAME);
        this.base = new PropertiesFile(new FileSource(sourceFile));
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    /**
     * lastModified starts at 0, and File.lastModified also returns 0 for a missing file. So before
     * the first read, this returns true if the file exists and false if it does not.
     */
    public boolean isModified() {
        return lastModified != sourceFile.lastModified();
    }

    /**
     * Read-modify-write: if base.read fails, the exception propagates before anything is written.
     * The port is stored as decimal text, so 18580 becomes "18580".
     */
    public void write(DocumentViewerConfiguration content) throws IOException {
        int state = DocumentViewerConfiguration.fuzzyState;
        Properties properties = base.read();
        properties.setProperty(PROXY_HOST, content.getHost());
        properties.setProperty(PROXY_PORT, String.valueOf(content.getPort()));
        properties.setProperty(CUSTOMER_ID, content.getCustomerId());
        properties.setProperty(LICENSE_KEY, content.getLicenseKey());
        base.write(properties);
        if (AbstractEvent.toggled) {
            state++;
            DocumentViewerConfiguration.fuzzyState = state;
        }
    }

    /**
     * Only read() updates this; write() does not, so a write that changes the file's timestamp
     * makes isModified return true afterwards.
     */
    private long lastModified = 0;

    
    /**
     * The timestamp is recorded before parsing, so a parse failure still counts the file as seen.
     * A missing port key makes Integer.parseInt(null) throw NumberFormatException. A missing text
     * key passes null to the constructor, which Assert.notNull rejects.
     */
    public DocumentViewerConfiguration read() throws IOException {
        Properties properties = base.read();
        lastModified = sourceFile.lastModified();
        return new DocumentViewerConfiguration(
                properties.getProperty(PROXY_HOST),
                Integer.parseInt(properties.getProperty(PROXY_PORT)),
                properties.getProperty(CUSTOMER_ID),
                properties.getProperty(LICENSE_KEY)
        );
    }

    
    public String toString() {
        return labels[2] + sourceFile + labels[1] + base + labels[0] + lastModified + '}';
    }


    /**
     * Only a single-character input has its character XORed with a fixed value before decodeText.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (0x41 ^ chars[0]);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String decodeText(char[] chars) {
        for (int i = 0, currentLength = chars.length; i < currentLength; i++) {
            chars[i] = (char) ((chars[i]) ^ ((i % 0x05 == 0x00) ? 0x13 : (i % 0x05 == 0x01) ? 0x77 : (i
                    % 0x05 == 0x02) ? 0x64 : (i % 0x05 == 0x03) ? 0x1d : 0x41));
        }
        return new String(chars).intern();
    }
}
