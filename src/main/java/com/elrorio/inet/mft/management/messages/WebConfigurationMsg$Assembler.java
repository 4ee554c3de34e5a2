/*
 * Serializes WebConfigurationMsg for message type 11 as four consecutive length-prefixed blocks:
 * the configuration, the default ciphers and the login resources as XML, then the raw logo bytes.
 * restore reads the blocks in the same order, so store and restore must change together;
 * reordering only one would make restore cast the wrong object.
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

public class WebConfigurationMsg$Assembler implements ManagerMsgAssembler {

    public int getMessageType() {
        return 11;
    }

    public Class getMessageClass() {
        return WebConfigurationMsg.class;
    }

    public void store(ManagerMsg msg, OutputStream stream) throws IOException {
        WebConfigurationMsg casted = (WebConfigurationMsg) msg;
        // Each XML block carries its own length prefix, so each restore call in restore consumes
        // exactly one object.
        XmlObjectAssembler.store(casted.getConfiguration(), stream);
        XmlObjectAssembler.store(casted.getDefaultCiphers(), stream);
        XmlObjectAssembler.store(casted.getLoginResources(), stream);
        LengthPrefixedIO.writeBytes(casted.getLogo(), stream);
    }

    public ManagerMsg restore(ClientSessionContext context, long id, InputStream stream) throws IOException {
        WebConfiguration configuration = (WebConfiguration) XmlObjectAssembler.restore(stream);
        String ciphers[] = (String[]) XmlObjectAssembler.restore(stream);
        TaggedProperties loginResources[] = (TaggedProperties[]) XmlObjectAssembler.restore(stream);
        // The logo is read as raw bytes rather than XML, matching the writeBytes call in store.
        byte[] logo = LengthPrefixedIO.readBytes(stream);
        return new WebConfigurationMsg(context, id, configuration, ciphers, loginResources, logo);
    }


}
