package com.elrorio.inet.ftpsession;

import java.util.Locale;

public interface SessionSettings {

    String getArgument();

    Locale[] getLocales();

    long getOffset();

    boolean isTlsActive();

    boolean isSecure();
}
