/*
 * Read-only session settings: welcome text, locales, command timeout and two blocking flags.
 */
package com.elrorio.inet.ftpsession;

import java.util.Locale;

public interface SessionSettings {

    String getWelcomeMessage();

    Locale[] getLocales();

    long getCommandConnectionTimeout();

    boolean isBlockBounceAttack();

    boolean isBlockPasvAttack();
}
