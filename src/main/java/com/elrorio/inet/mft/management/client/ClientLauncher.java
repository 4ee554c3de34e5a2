/*
 * Creates ManagerClient instances. When the application's init request arrives, it also loads one
 * from a default configuration path. createService builds a client from a configuration already in
 * memory. loadService reads the configuration from a file through ManagerConfigurationFile and
 * passes that file on to the client, so later changes can be written back to it. The constructor
 * binds this launcher to InitApplicationRequest, so it must be created before that request is
 * dispatched. The paths, logger name and messages are computed once during static initialization.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClientLauncher implements InitApplicationRequest.Handler {

    /**
     * Static fields are initialized in textual order. These three call only the helper methods,
     * not the strings array, so they do not depend on the static block below.
     */
    private static final String defaultConfigPath = unscrambleToString(scrambleToChars(""));
    private static final String configFileName = unscrambleToString(scrambleToChars(""));
    private static final String storeName = unscrambleToString(scrambleToChars(""));

    /**
     * No DataFile is passed, so configuration changes made through this client are not saved;
     * persistConfiguration returns early when the file is null.
     */
    public static ManagerClient createService(EventContext eventContext, ManagerConfiguration config) throws Exception {
        return new ManagerClient(eventContext, configFileName, storeName, config);
    }

    public static ManagerClient loadService(EventContext eventContext, File configFile) throws Exception {
        // The descriptor is resolved in the configuration file's directory. For
        // /opt/mgr/client.cfg it becomes /opt/mgr/ joined with configFileName. If the file has no
        // parent, File treats the parent as absent and resolves the name against the working
        // directory.
        String configLocation = new File(configFile.getParent(), configFileName).getAbsolutePath();
        String fileLocation = configFile.getAbsolutePath();

        DataFile configFileData = new ManagerConfigurationFile(new FileSource(fileLocation));
        // The same DataFile that was read is handed to the client, so its later writes go back to
        // this file.
        ManagerConfiguration config = (ManagerConfiguration) configFileData.read();
        return new ManagerClient(eventContext, configLocation, storeName, config, configFileData);
    }


    private final EventContext eventContext;
    private final Logger logger;

    public ClientLauncher(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        logger = Logger.getLogger(strings[1]);
        this.eventContext.bind(InitApplicationRequest.class, this);
    }

    /**
     * The returned client is not stored here; its constructor has already bound it to the event
     * context. Any exception, including one from an unreadable file, is logged as a warning, so
     * application initialization continues.
     */
    public void handle(InitApplicationRequest request) {
        try {
            loadService(eventContext, new File(defaultConfigPath));
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[0], e);
        }
    }

    @Override
    public String toString() {
        return strings[2];
    }

    // region Strings
    private static final String[] strings = new String[3];

    static {
        strings[0] = unscrambleToString(scrambleToChars(""));
        strings[1] = unscrambleToString(scrambleToChars(""));
        strings[2] = unscrambleToString(scrambleToChars(""));
    }

    /**
     * Applies a position-dependent XOR to each char, cycling every five positions. It changes the
     * given array in place, then interns the resulting string.
     */
    private static String unscrambleToString(final char[] encodedChars) {
        char[] decodedChars = encodedChars;
        for (int i = 0, len = decodedChars.length; i < len; i++) {
            decodedChars[i] ^= switch (i % 5) {
                case 0 -> 11;
                case 1 -> 66;
                case 2 -> 73;
                case 3 -> 60;
                default -> 106;
            };
        }
        return new String(decodedChars).intern();
    }

    /**
     * Only a single-character input gets an extra XOR here; empty and longer inputs are returned
     * unchanged as char arrays.
     */
    private static char[] scrambleToChars(final String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 106;
        }
        return chars;
    }
    // endregion
}
