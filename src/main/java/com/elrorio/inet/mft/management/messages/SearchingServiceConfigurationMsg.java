package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** Carries the searching service configuration. */
public class SearchingServiceConfigurationMsg extends ManagerMsg {

    private final SearchingServiceConfiguration configuration;

    public static SearchingServiceConfigurationMsg createOutgoing(ClientSessionContext context, SearchingServiceConfiguration configuration) {
        return new SearchingServiceConfigurationMsg(context, new GetIdRequest(context).fire().getId(), configuration);
    }

    public SearchingServiceConfigurationMsg(ClientSessionContext context, long id, SearchingServiceConfiguration configuration) {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return "SearchingServiceConfiguration";
    }

    public String getParametersString() {
        return "id=" + id;
    }

    protected void accept(EventHandler handler) {
        ((SearchingServiceConfigurationMsg$Handler) handler).handle(this);
    }
}
