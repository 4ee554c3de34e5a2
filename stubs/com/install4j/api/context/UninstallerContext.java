/*
 * Stand-in for the installer host's com.install4j.api.context.UninstallerContext (not served by any
 * registry): only the member this project calls.
 */
package com.install4j.api.context;

import java.io.File;

/**
 * What an uninstall action sees of the installation.
 */
public interface UninstallerContext {

    File getInstallationDirectory();
}
