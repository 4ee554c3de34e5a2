package com.elrorio.inet.util;

import java.beans.DefaultPersistenceDelegate;

/**
 * The range of ports a server hands out for data connections: the port range of
 * {@link com.elrorio.util.net.PortRange}, with its allocation failure and its XML persistence
 * delegate under the names the servers use.
 */
public class PortRange extends com.elrorio.util.net.PortRange {

    public PortRange(int minPort, int maxPort) {
        super(minPort, maxPort);
    }

    @Override
    public synchronized int allocatePort() throws AllocationException {
        try {
            return super.allocatePort();
        } catch (com.elrorio.util.net.PortRange$AllocationException e) {
            throw new AllocationException(e.getMessage());
        }
    }

    /** No port of the range is free. */
    public static class AllocationException extends com.elrorio.util.net.PortRange$AllocationException {

        public AllocationException(String message) {
            super(message);
        }
    }

    /** Writes a range to XML as its two bounds, which its constructor takes. */
    public static class Delegate extends DefaultPersistenceDelegate {

        public Delegate() {
            super(new String[] {"lowerBound", "upperBound"});
        }
    }
}
