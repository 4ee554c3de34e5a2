/*
 * Stand-in host for the installer (not served by any registry): runs one install or uninstall action
 * of this project the way the installer would, with the installation folder and the installer
 * variables given on the command line.
 */
package com.install4j.api;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage: StandInHost ACTION_CLASS INSTALL_DIR [name=value ...]. A value of digits only is an Integer.
 */
public class StandInHost implements InstallerContext, UninstallerContext {

    private final File installationDirectory;
    private final Map variables = new HashMap();

    public StandInHost(File installationDirectory) {
        this.installationDirectory = installationDirectory;
    }

    public File getInstallationDirectory() {
        return installationDirectory;
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StandInHost ACTION_CLASS INSTALL_DIR [name=value ...]");
            System.exit(2);
        }
        StandInHost host = new StandInHost(new File(args[1]));
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            String value = args[i].substring(eq + 1);
            host.setVariable(args[i].substring(0, eq), value.matches("\\d+") ? (Object) Integer.valueOf(value) : value);
        }
        Object action = Class.forName(args[0]).newInstance();
        boolean done = action instanceof AbstractInstallAction
                ? ((AbstractInstallAction) action).install(host)
                : ((AbstractUninstallAction) action).uninstall(host);
        System.out.println(done ? "action done" : "action failed");
        System.exit(done ? 0 : 1);
    }
}
