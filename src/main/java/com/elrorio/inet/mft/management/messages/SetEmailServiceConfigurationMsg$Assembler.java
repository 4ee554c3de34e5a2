/*
 * Serializes a SetEmailServiceConfigurationMsg for message type 25 by handing its two parts to
 * XmlObjectAssembler: first the EmailServiceConfiguration, then the Properties. restore reads the
 * two objects back in that order, casts each to its expected type and rebuilds the message with
 * the given context and id.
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

public class SetEmailServiceConfigurationMsg$Assembler
  implements ManagerMsgAssembler
{
  public int getMessageType()
  {
    return 25;
  }

  public Class getMessageClass() {
    return SetEmailServiceConfigurationMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream out) throws IOException {
    SetEmailServiceConfigurationMsg message = (SetEmailServiceConfigurationMsg)msg;
    XmlObjectAssembler.store(message.getConfiguration(), out);
    XmlObjectAssembler.store(message.getProperties(), out);
  }

  public ManagerMsg restore(ClientSessionContext ctx, long id, InputStream in) throws IOException {
    // If the first object in the stream is not an EmailServiceConfiguration, this cast throws
    // ClassCastException; reading in store's order keeps both casts lined up.
    EmailServiceConfiguration configuration = (EmailServiceConfiguration)XmlObjectAssembler.restore(in);
    Properties properties = (Properties)XmlObjectAssembler.restore(in);
    return new SetEmailServiceConfigurationMsg(ctx, id, configuration, properties);
  }
}
