/*
 * Listener for raw connections whose four callbacks all do nothing, so incoming data, errors,
 * closes and idle events are dropped. It fits where a listener must be supplied.
 */
package com.elrorio.util.net.connectors;

import com.elrorio.util.net.AsyncRawConnection;
import com.elrorio.util.net.AsyncRawConnection$Listener;
import com.elrorio.util.net.ConnectionException;

public class NullAsyncRawConnectionListener implements AsyncRawConnection$Listener {

    /**
     * The bytes from pos for length in buffer are neither read nor kept.
     */
    public void onData(AsyncRawConnection connection, byte[] buffer, int pos, int length) {
    }

    public void onError(AsyncRawConnection connection, ConnectionException error) {
    }

    public void onConnectionClosed(AsyncRawConnection connection) {
    }

    @Override
    public void onIdle(AsyncRawConnection connection) {
    }

}
