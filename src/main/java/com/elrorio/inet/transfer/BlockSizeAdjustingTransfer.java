package com.elrorio.inet.transfer;

import com.elrorio.inet.BaseException;
import com.elrorio.inet.Connector3;
import com.elrorio.inet.SftpChannel;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * Implementation of {@link Transfer} which helps to obtain an optimal
 * block size during transfer.
 */
public class BlockSizeAdjustingTransfer extends ConnectedTransfer {

    /**
     * Constructs the buffer with the specified buffer and block sizes.
     *
     * @param aBufferSize buffer size
     * @param aBlockSize block size
     */
    public BlockSizeAdjustingTransfer(long aBufferSize, int aBlockSize) {
        super(aBufferSize, aBlockSize);
    }


    /**
     * Constructs the object with default buffer and block sizes
     * (128KB and 32KB respectively).
     */
    public BlockSizeAdjustingTransfer() {
    }


    public synchronized void connect(Connector3 aConnector) throws IOException, BaseException {
        Assert.notNull(aConnector);
        
        connection = null;
        SftpChannel con = aConnector.openChannel(bufferSize, blockSize);

        // reopen with the transport's optimal block size when it differs
        long optimalBlockSize = con.getTransport().getOutputBufferSize();
        if (optimalBlockSize != con.getTransport().getLocalPacketSize()) {
            con.close();
            con = aConnector.openChannel(bufferSize, (int) optimalBlockSize);
        }
        
        connection = con;
    }

}
