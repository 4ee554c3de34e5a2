/*
 * Callback contract for handlers that receive StatisticsEvent instances.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

public interface DomainEventHandler extends EventHandler {

    void handle(StatisticsEvent event);

}
