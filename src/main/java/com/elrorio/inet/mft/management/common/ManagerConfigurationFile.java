/*
 * Stores a ManagerConfiguration through a properties-backed DataFile. write maps each field to a
 * property key and hands the Properties to the wrapped PropertiesFile. read does the reverse and
 * supplies defaults for any missing keys. The key names, two strings and the shared crypter are
 * all built once in the static initializer. The crypter and the password key are passed to
 * PropertiesFile together, and that file decides how the password entry is handled. Read and write
 * permissions come straight from the wrapped file.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.DataProperties;
import com.elrorio.util.StringTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.PropertiesFile;

import java.io.IOException;
import java.util.Properties;

public class ManagerConfigurationFile implements DataFile<ManagerConfiguration> {
    private static final String LOG_KEY;
    private static final String HOST_KEY;
    private static final String TIMEOUT_KEY;
    private static final String PORT_KEY;
    private static final String PASSWORD_KEY;
    /**
     * One crypter for the whole class, created through StringCrypter.createBlowfishCrypter and
     * shared by every instance.
     */
    private static final StringCrypter CRYPTER;
    private final DataFile<Properties> base;
    private static final String[] strings;

    static {
        // Index 0 is the default host used by read, and index 1 is the toString prefix.
        String[] values = new String[2];
        LOG_KEY = decodeToString(decodeToChars(""));
        HOST_KEY = decodeToString(decodeToChars(""));
        TIMEOUT_KEY = decodeToString(decodeToChars(""));
        PORT_KEY = decodeToString(decodeToChars(""));
        PASSWORD_KEY = decodeToString(decodeToChars(""));
        values[0] = decodeToString(decodeToChars(""));
        values[1] = decodeToString(decodeToChars(""));
        strings = values;
        CRYPTER = StringCrypter.createBlowfishCrypter(StringTools.encode(decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))));
    }

    public ManagerConfigurationFile(DataSource source) {
        // All reads, writes and permission checks go through this wrapped file.
        this.base = new PropertiesFile(source, CRYPTER, PASSWORD_KEY);
    }

    public boolean writeAllowed() {
        return this.base.writeAllowed();
    }

    public boolean readAllowed() {
        return this.base.readAllowed();
    }

    public void write(ManagerConfiguration config) throws IOException {
        this.base.write(this.config2Properties(config));
    }

    public ManagerConfiguration read() throws IOException {
        return this.properties2Config(this.base.read());
    }

    public String toString() {
        return strings[1] + this.base + '}';
    }

    private Properties config2Properties(ManagerConfiguration config) {
        // DataProperties lets the int, long and boolean fields be set directly, one key per field.
        DataProperties out = new DataProperties();
        out.setProperty(HOST_KEY, config.getHost());
        out.setProperty(PORT_KEY, config.getPort());
        out.setProperty(PASSWORD_KEY, config.getPassword());
        out.setProperty(TIMEOUT_KEY, config.getConnectionTimeout());
        out.setProperty(LOG_KEY, config.getDebug());
        return out;
    }

    private ManagerConfiguration properties2Config(Properties prop) throws IOException {
        DataProperties dp = new DataProperties(prop);
        // Missing keys fall back to defaults: host strings[0], port 20880, an empty password,
        // timeout 0 and debug false. The values go through the constructor rather than the
        // setters, so a stored port such as 0 or 70000 is not range-checked here.
        return new ManagerConfiguration(dp.getProperty(HOST_KEY, strings[0]), dp.getProperty(PORT_KEY, 20880), dp.getProperty(PASSWORD_KEY, ""), dp.getProperty(TIMEOUT_KEY, 0), dp.getProperty(LOG_KEY, false));
    }

    private static char[] decodeToChars(String s) {
        char[] chars = s.toCharArray();
        // One-character inputs get an extra XOR with 22 first.
        if (chars.length == 1) {
            chars[0] ^= 22;
        }

        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decodeToString(char[] chars) {
        char[] type = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char c = type[index];
            char key;
            // The key is chosen by index % 5, so it repeats every five characters; the array is
            // rewritten in place.
            switch (index % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 22;
            }

            type[index] = (char) (c ^ key);
        }

        return (new String(type)).intern();
    }

}
