/*
 * Stand-in for the installer host's com.install4j.api.context.UserCanceledException (not served by
 * any registry).
 */
package com.install4j.api.context;

/**
 * Thrown when the user cancels the installation.
 */
public class UserCanceledException extends Exception {
}
