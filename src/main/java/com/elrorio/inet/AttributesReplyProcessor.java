package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

/**
 * {@link AttributesQuery} of protocol version 4: asks for the attributes with flags and reads
 * the attributes reply of that version.
 */
public class AttributesReplyProcessor extends ErrorWrapper {

    @Override
    protected ProtocolMessage createRequest() {
        ExtendedFlags flags = new ExtendedFlags();
        flags.setArchived();
        flags.setEncrypted2();
        flags.setArchive();
        flags.setHidden();
        return flag ? new FlaggedFileRecord(path, flags) : new FlaggedStringPacket(path, flags);
    }

    @Override
    protected boolean isExpectedReply(ProtocolMessage message) {
        return message.getClass().equals(SequencedPacket.class);
    }
}
