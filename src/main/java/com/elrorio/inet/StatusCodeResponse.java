package com.elrorio.inet;

import com.elrorio.inet.listing.FileType;
import com.elrorio.inet.session.ProtocolMessage;

/**
 * {@link ReplyRequest} of protocol version 4: sends the permissions in the attributes of that version.
 */
public class StatusCodeResponse extends ResponseChecker {

    @Override
    protected ProtocolMessage buildRequest() {
        PathEntry request = (PathEntry) super.buildRequest();
        Header header = new Header();
        header.setDescriptor(FileType.UNKNOWN);
        header.setPayload(request.getAttrs().getPayload());
        return new PathEntry(username, header);
    }
}
