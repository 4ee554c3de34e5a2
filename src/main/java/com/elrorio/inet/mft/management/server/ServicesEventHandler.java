/*
 * Contract for handlers notified of ServiceDescriptorsEvent through onConfigChange.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServicesEventHandler extends EventHandler {

    public void onConfigChange(ServiceDescriptorsEvent event);


}
