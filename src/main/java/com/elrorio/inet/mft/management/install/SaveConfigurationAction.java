/*
 * Installer action that turns the host, port and password installer variables into two manager
 * configuration files inside the installation directory. The manager file gets timeout 600000; the
 * same object then gets 300000 before it is written to the client file. An existing file is
 * replaced only after the user confirms, and declining skips just that file. Any exception is
 * shown in an error dialog and the method returns false.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfigurationFile;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.serialization.FileSource;

import java.io.File;

public final class SaveConfigurationAction extends AbstractInstallAction {

    private static final String MANAGER_CONFIG_FILE = decode(xorChars(""));
    private static final String CLIENT_CONFIG_FILE = decode(xorChars(""));

    private static final int DEFAULT_CLIENT_TIMEOUT = 300000;
    private static final int DEFAULT_MANAGER_TIMEOUT = 600000;

    /**
     * Index 0 is appended after the file path in the confirmation text and index 1 is its title.
     * Indexes 2, 3 and 4 name the port, host and password installer variables.
     */
    private static final String[] strings = new String[] {
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
    };

    public boolean install(InstallerContext context) throws UserCanceledException {
        try {
            String host = (String)context.getVariable(strings[3]);
            // The cast unboxes an Integer, so a missing variable gives NullPointerException and a
            // value of another type gives ClassCastException; both end in the error dialog.
            int port = (Integer)context.getVariable(strings[2]);
            String password = (String)context.getVariable(strings[4]);
            ManagerConfiguration managerConfig = new ManagerConfiguration(host, port, password, DEFAULT_MANAGER_TIMEOUT, false);
            File managerConfigFile = new File(context.getInstallationDirectory(), MANAGER_CONFIG_FILE);
            // Short-circuit evaluation asks for confirmation only when the file already exists.
            if (!managerConfigFile.exists() || confirmFileOverwriting(managerConfigFile)) {
                new ManagerConfigurationFile(new FileSource(managerConfigFile.getAbsolutePath())).write(managerConfig);
            }
            File clientConfigFile = new File(context.getInstallationDirectory(), CLIENT_CONFIG_FILE);
            if (!clientConfigFile.exists() || confirmFileOverwriting(clientConfigFile)) {
                // The timeout is lowered only inside this branch and after the manager write, so
                // the manager file always keeps 600000.
                managerConfig.setConnectionTimeout(DEFAULT_CLIENT_TIMEOUT);
                new ManagerConfigurationFile(new FileSource(clientConfigFile.getAbsolutePath())).write(managerConfig);
            }
            return true;
        } catch (Throwable t) {
            Util.showErrorMessage(t.getMessage());
            return false;
        }
    }

    /**
     * Builds a dialog with no parent, using the absolute path followed by strings[0] as the
     * message; show() supplies the user's answer.
     */
    private boolean confirmFileOverwriting(File file) throws UserCanceledException {
        return new Confirmation(null, strings[1], file.getAbsolutePath() + strings[0]).show();
    }

    /**
     * Applies the single-character XOR only to one-character input, before decode runs its
     * positional key.
     */
    private static char[] xorChars(String str){
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }
        return chars;
    }

    // XOR-decodes a string constant in place with a five-value key.
    private static String decode(char[] chars){
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 0x3e;
                case 1 -> 0x11;
                case 2 -> 0x64;
                case 3 -> 0x5b;
                default -> 0x25;
            };
        }
        return (new String(chars)).intern();
    }

}
