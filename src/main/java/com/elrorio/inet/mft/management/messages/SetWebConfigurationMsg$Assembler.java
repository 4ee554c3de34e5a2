/*
 * Serialises SetWebConfigurationMsg as message type 12. The web configuration and the resource
 * array go out as two XML objects, then the logo as length-prefixed raw bytes. restore reads them
 * in the same order and passes all three to the constructor along with the session context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.TaggedProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetWebConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 12;
    }

    public Class getMessageClass() {
        return SetWebConfigurationMsg.class;
    }

    public void store(ManagerMsg m, OutputStream out) throws IOException {
        SetWebConfigurationMsg msg = (SetWebConfigurationMsg) m;
        XmlObjectAssembler.store(msg.getConfiguration(), out);
        XmlObjectAssembler.store(msg.getResources(), out);
        LengthPrefixedIO.writeBytes(msg.getLogoData(), out);
    }

    public ManagerMsg restore(ClientSessionContext cc, long id, InputStream in) throws IOException {
        WebConfiguration configuration =
                (WebConfiguration) XmlObjectAssembler.restore(in);
        TaggedProperties[] resources =
                (TaggedProperties[]) XmlObjectAssembler.restore(in);
        // The logo bytes are read last, matching store; this message has no domain-name field.
        byte[] logoData = LengthPrefixedIO.readBytes(in);
        return new SetWebConfigurationMsg(cc, id, configuration, resources, logoData);
    }
}
