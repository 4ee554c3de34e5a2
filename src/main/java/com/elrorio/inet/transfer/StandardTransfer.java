package com.elrorio.inet.transfer;

import com.elrorio.inet.BaseException;
import com.elrorio.inet.Connector3;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Implementation of {@link Transfer} that connects with the configured buffer and block sizes.
 */
public final class StandardTransfer extends ConnectedTransfer {

    /**
     * Constructs the buffer with the specified buffer and block sizes.
     *
     * @param aBufferSize buffer size
     * @param aBlockSize block size
     */
    public StandardTransfer(long aBufferSize, int aBlockSize) {
        super(aBufferSize, aBlockSize);
    }


    /**
     * Constructs the object with default buffer and block sizes
     * (128KB and 32KB respectively).
     */
    public StandardTransfer() {
    }


    public synchronized void connect(Connector3 aConnector) throws IOException, BaseException {
        Assert.notNull(aConnector);
        connection = aConnector.openChannel(bufferSize, blockSize);
    }

}
