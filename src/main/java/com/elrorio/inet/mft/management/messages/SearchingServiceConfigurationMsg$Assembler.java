package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes and reads a {@link SearchingServiceConfigurationMsg}. */
public class SearchingServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 301;
    }

    public Class getMessageClass() {
        return SearchingServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream out) throws IOException {
        SearchingServiceConfigurationMsg m = (SearchingServiceConfigurationMsg) msg;
        XmlObjectAssembler.store(m.getConfiguration(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        SearchingServiceConfiguration configuration = (SearchingServiceConfiguration) XmlObjectAssembler.restore(in);
        return new SearchingServiceConfigurationMsg(context, id, configuration);
    }
}
