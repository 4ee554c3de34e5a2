package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface StringParameterHandler extends EventHandler {
    void onStringParameter(StringParameterEvent event);
}
