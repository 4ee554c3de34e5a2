/*
 * Handler contract for adding classes to a ClassRegistrationEvent; both managers implement it.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

public interface ServiceRegistrationHandler extends EventHandler {

    void register(ClassRegistrationEvent registrationEvent);
}
