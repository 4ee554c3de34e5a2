/*
 * Serialises an EmailServiceConfigurationMsg, message type 24, as two consecutive
 * XmlObjectAssembler objects: the EmailServiceConfiguration, then a Properties object. restore
 * reads and casts them in that same sequence, so the two methods must change together.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class EmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 24;
    }

    public Class getMessageClass() {
        return EmailServiceConfigurationMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        EmailServiceConfigurationMsg msg = (EmailServiceConfigurationMsg) m;
        XmlObjectAssembler.store(msg.getConfiguration(), out);
        // Written second, so restore must read the Properties only after the configuration.
        XmlObjectAssembler.store(msg.getProperties(), out);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
        EmailServiceConfiguration configuration = (EmailServiceConfiguration) XmlObjectAssembler.restore(in);
        // Fails with ClassCastException if the second object in the stream is not a Properties.
        Properties properties = (Properties) XmlObjectAssembler.restore(in);
        return new EmailServiceConfigurationMsg(context, id, configuration, properties);
    }
}
