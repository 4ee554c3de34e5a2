package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** Carries the security service configuration. */
public class SecurityServiceConfigurationMsg extends ManagerMsg {

    private final SecurityServiceConfiguration configuration;

    public static SecurityServiceConfigurationMsg createOutgoing(ClientSessionContext context, SecurityServiceConfiguration configuration) {
        return new SecurityServiceConfigurationMsg(context, new GetIdRequest(context).fire().getId(), configuration);
    }

    public SecurityServiceConfigurationMsg(ClientSessionContext context, long id, SecurityServiceConfiguration configuration) {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SecurityServiceConfiguration getConfiguration() {
        return configuration;
    }

    public String getName() {
        return "SecurityServiceConfiguration";
    }

    public String getParametersString() {
        return "id=" + id;
    }

    protected void accept(EventHandler handler) {
        ((SecurityServiceConfigurationMsg$Handler) handler).handle(this);
    }
}
