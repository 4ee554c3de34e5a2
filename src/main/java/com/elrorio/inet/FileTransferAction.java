package com.elrorio.inet;

import com.elrorio.inet.transfer2.TransferSession;

import java.io.IOException;

/**
 * A processor that, given its marker, moves the corresponding
 * <i>TransferSession</i> to the parent directory and sets its download buffer size.
 */
public final class FileTransferAction extends TypedProcessor {
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Class getType() {
        return NoneAlgorithm.class;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void process(Marker marker, TransferSession session)
        throws IOException {
        // enforce argument checking
        checkType(marker);
        
        session.setDirectory(session.getDirectory().getParentFile());
        session.send(registry);
    }
}
