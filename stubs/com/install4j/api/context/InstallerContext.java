/*
 * Stand-in for the installer host's com.install4j.api.context.InstallerContext (not served by any
 * registry): only the members this project calls.
 */
package com.install4j.api.context;

import java.io.File;

/**
 * What an install action sees of the installation.
 */
public interface InstallerContext {

    File getInstallationDirectory();

    /**
     * The value of an installer variable, or null.
     */
    Object getVariable(String name);
}
