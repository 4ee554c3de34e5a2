package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;

/**
 * Lists the current folder again; handled as a {@link ListMsg}.
 */
public class RefreshMsg extends ListMsg {

    public RefreshMsg(RequestContext request, ResponseContext response) throws Exception {
        super(request, response);
    }
}
