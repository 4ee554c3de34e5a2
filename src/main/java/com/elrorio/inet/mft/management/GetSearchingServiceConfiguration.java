/*
 * Reads the searching service configuration from the manager. execute resets the result, opens a
 * connection, registers the request and reply assemblers, sends a request that carries no
 * arguments and waits for a reply of the configuration message class. That reply's configuration
 * is what getConfiguration returns afterwards, and it is null before a run or after one that
 * throws.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.event.EventContext;

public final class GetSearchingServiceConfiguration extends ManagerTask {
    /**
     * Shared across instances and registered on each connection that execute opens.
     */
    private static final ManagerMsgAssembler assemblers[] = {
        new GetSearchingServiceConfigurationMsg$Assembler(), new SearchingServiceConfigurationMsg$Assembler()
    };
    private SearchingServiceConfiguration configuration;

    public GetSearchingServiceConfiguration(EventContext context) {
        super(context);
    }

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        // Set to null first, so a thrown exception cannot leave an earlier value in place.
        configuration = null;
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        // The class passed in selects the reply to wait for, and the cast depends on it.
        SearchingServiceConfigurationMsg msg = (SearchingServiceConfigurationMsg)sendAndAwait(GetSearchingServiceConfigurationMsg.createOutgoing(ctx), SearchingServiceConfigurationMsg.class);
        configuration = msg.getConfiguration();
    }
}
