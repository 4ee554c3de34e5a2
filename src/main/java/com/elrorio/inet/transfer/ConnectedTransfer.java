/*
 * Holds the SftpChannel that subclasses open in connect and hands it out as a Connection2; it
 * stays null until a subclass assigns it.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.Connection2;
import com.elrorio.inet.SftpChannel;

/**
 * Abstract class for {@link com.elrorio.inet.Connection2}-based transfer buffer implementations.
 */
public abstract class ConnectedTransfer extends TransferBuffer {

    protected SftpChannel connection;


    public ConnectedTransfer(long aBufferSize, int aBlockSize) {
        super(aBufferSize, aBlockSize);
    }


    protected ConnectedTransfer() {
    }


    public Connection2 getStream() {
        return connection;
    }

}
