/*
 * Fetches the web configuration from the management server. It sends GetWebConfigurationMsg and
 * expects a WebConfigurationMsg reply instead of an OkMsg, then copies the reply's configuration,
 * default ciphers, login resources and logo into fields that callers read after the task ends.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetWebConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.WebConfigurationMsg$Assembler;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

public final class WebConfigurationTask extends ManagerTask {

    public WebConfigurationTask(EventContext context) {
        super(context);
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public String[] getDefaultCiphers() {
        return defaultCiphers;
    }

    public TaggedProperties[] getLoginResources() {
        return loginResources;
    }

    public byte[] getLogo() {
        return logo;
    }

    @Override
    protected void execute()
        throws Exception {
        // Only these two fields are reset at the start, so after a failed run they are null while
        // defaultCiphers and logo keep the values from the last successful run.
        configuration = null;
        loginResources = null;

        ClientSessionContext conn = openConnection();

        registerAssemblers(conn, assemblers);

        // The cast cannot fail, because checkReply throws unless the reply's class is exactly
        // WebConfigurationMsg.
        WebConfigurationMsg reply = (WebConfigurationMsg) sendAndAwait(GetWebConfigurationMsg.createOutgoing(conn),
                                                                       WebConfigurationMsg.class);
        configuration = reply.getConfiguration();
        defaultCiphers = reply.getDefaultCiphers();
        loginResources = reply.getLoginResources();
        logo = reply.getLogo();
    }

    /**
     * Both the outgoing request's assembler and the reply's assembler are registered on the
     * session.
     */
    private static final ManagerMsgAssembler[] assemblers = {
        new GetWebConfigurationMsg$Assembler(),
        new WebConfigurationMsg$Assembler(),
    };

    private WebConfiguration configuration;
    private String[] defaultCiphers;
    private TaggedProperties[] loginResources;
    private byte[] logo;
}
