/*
 * Carries an email service configuration together with a Properties object, on top of the context
 * and id from ManagerMsg. Outgoing instances get their id from a GetIdRequest. Incoming ones are
 * built by EmailServiceConfigurationMsg$Assembler with the id already read. Both payload fields
 * are final and null-checked in the constructor. accept passes the message to an
 * EmailServiceConfigurationMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

public class EmailServiceConfigurationMsg extends ManagerMsg{

    private final EmailServiceConfiguration configuration;
    private final Properties properties;

    /**
     * Obtains the id by firing a GetIdRequest on the same context before constructing the message.
     */
    public static EmailServiceConfigurationMsg createOutgoing(ClientSessionContext context, EmailServiceConfiguration configuration, Properties properties) {
        return new EmailServiceConfigurationMsg(context, new GetIdRequest(context).fire().getId(), configuration, properties);
    }

    /**
     * The configuration is checked before the properties. A null configuration fails first, even
     * when the properties are also null.
     */
    public EmailServiceConfigurationMsg(ClientSessionContext context, long id, EmailServiceConfiguration configuration, Properties properties) {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
        Assert.notNull(properties);
        this.properties = properties;
    }

    public EmailServiceConfiguration getConfiguration() {
        return configuration;
    }

    public Properties getProperties() {
        // Returns the stored Properties object itself, so entries changed through it change this
        // message's payload.
        return properties;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * Casts without checking. The handler must implement EmailServiceConfigurationMsg$Handler.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((EmailServiceConfigurationMsg$Handler) eventHandler).handle(this);
    }

    /**
     * strings[1] is returned as the name, and strings[0] is the prefix used before the id.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare(""))};

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 72;
        return chars;
    }

    /**
     * XORs each char in place with one of five values chosen by i % 5.
     */
    private static String decode(char[] chars) {
        for (int n = chars.length, i = 0; n > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0: yield 82;
                case 1: yield 69;
                case 2: yield 122;
                case 3: yield 101;
                default: yield 72;
            };
        }
        return new String(chars).intern();
    }
}
