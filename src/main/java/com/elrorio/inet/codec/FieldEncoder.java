package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.BuildFlags;

/**
 * Hands out a fresh {@link BuildFlags} for each message a writer encodes.
 */
public class FieldEncoder {

    public BuildFlags next() {
        return new BuildFlags();
    }
}
