/*
 * Sends a web configuration to the manager together with tagged property sets and a byte array.
 * The constructor null-checks all three and keeps them, and execute opens a connection, registers
 * the one request assembler and sends a single message carrying them, with no reply awaited. The
 * getters return the same references that were given to the constructor.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetWebConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.EventContext;

public final class SetWebConfiguration extends ManagerTask {
    private static final ManagerMsgAssembler assemblers[] = {
        new SetWebConfigurationMsg$Assembler()
    };
    private final WebConfiguration configuration;
    private final TaggedProperties properties[];
    private final byte data[];

    public SetWebConfiguration(EventContext context, WebConfiguration conf, TaggedProperties props[], byte data[]) {
        super(context);
        // Each of the three inputs is null-checked just before its field is set.
        Assert.notNull(conf);
        configuration = conf;
        Assert.notNull(props);
        properties = props;
        Assert.notNull(data);
        this.data = data;
    }

    public WebConfiguration getConfiguration() {
        return configuration;
    }

    public TaggedProperties[] getProperties() {
        return properties;
    }

    /**
     * Returns the array reference held since construction.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        // Sent without waiting for an answer, so a completed execute shows only that the send
        // returned.
        sendMessage(SetWebConfigurationMsg.createOutgoing(ctx, configuration, properties, data));
    }
}
