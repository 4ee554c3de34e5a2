package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Event handler for {@link HexDataCommand} events.
 *
 */
public interface HexDataCommandHandler extends EventHandler {
    void onHexDataCommand(HexDataCommand request);
}
