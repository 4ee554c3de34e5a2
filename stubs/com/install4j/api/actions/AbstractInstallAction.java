/*
 * Stand-in for the installer host's com.install4j.api.actions.AbstractInstallAction (not served by
 * any registry): only the member this project's actions implement.
 */
package com.install4j.api.actions;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

/**
 * An action that the installer runs while installing.
 */
public abstract class AbstractInstallAction {

    /**
     * Runs the action; false when it failed.
     */
    public abstract boolean install(InstallerContext context) throws UserCanceledException;
}
