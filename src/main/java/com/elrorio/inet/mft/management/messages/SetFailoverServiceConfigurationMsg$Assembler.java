/*
 * Serializes a SetFailoverServiceConfigurationMsg for message type 28 as a single
 * XmlObjectAssembler object holding its FailoverServiceConfiguration. restore decodes one object,
 * casts it, and wraps it in a new message with the supplied context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetFailoverServiceConfigurationMsg$Assembler
  implements ManagerMsgAssembler
{
  public int getMessageType()
  {
    return 28;
  }

  public Class getMessageClass() {
    return SetFailoverServiceConfigurationMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream out) throws IOException {
    SetFailoverServiceConfigurationMsg message = (SetFailoverServiceConfigurationMsg)msg;
    XmlObjectAssembler.store(message.getConfiguration(), out);
  }

  public ManagerMsg restore(ClientSessionContext ctx, long id, InputStream in) throws IOException {
    // The cast throws ClassCastException if the stream holds some other object type.
    FailoverServiceConfiguration configuration = (FailoverServiceConfiguration)XmlObjectAssembler.restore(in);
    return new SetFailoverServiceConfigurationMsg(ctx, id, configuration);
  }
}
