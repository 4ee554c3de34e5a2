/*
 * Stand-in for the installer host's com.install4j.api.actions.AbstractUninstallAction (not served by
 * any registry): only the member this project's actions implement.
 */
package com.install4j.api.actions;

import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

/**
 * An action that the uninstaller runs while uninstalling.
 */
public abstract class AbstractUninstallAction {

    /**
     * Runs the action; false when it failed.
     */
    public abstract boolean uninstall(UninstallerContext context) throws UserCanceledException;
}
