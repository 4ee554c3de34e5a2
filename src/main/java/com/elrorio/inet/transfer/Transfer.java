package com.elrorio.inet.transfer;

import com.elrorio.inet.BaseException;
import com.elrorio.inet.Connection2;
import com.elrorio.inet.Connector3;

import java.io.IOException;

/**
 * Interface implemented by transfer implementations. 
 */
public interface Transfer {

    /**
     * Default buffer size
     */
    static final int DEFAULT_BUFFER_SIZE = 131072;

    /**
     * Default block size
     */
    static final int DEFAULT_BLOCK_SIZE = 32768;


    /**
     * Gets buffer size.
     *
     * @return buffer size
     */
    long getBufferSize();


    /**
     * Gets block size.
     *
     * @return block size
     */
    int getBlockSize();


    /**
     * Connects the transfer buffer using the given connector.
     *
     * @param aConnector connector
     * @throws java.io.IOException in case of any I/O error
     * @throws com.elrorio.inet.BaseException in case of a connection error
     */
    void connect(Connector3 aConnector) throws IOException, BaseException;


    Connection2 getStream();

}
