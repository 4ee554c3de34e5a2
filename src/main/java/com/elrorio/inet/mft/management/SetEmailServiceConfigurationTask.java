/*
 * Sends an email service configuration together with a Properties set in one message. The
 * constructor null-checks both. Execute opens a session, registers the shared assembler, and sends
 * the message, reading no reply. Only the configuration is exposed through a getter; the
 * properties stay inside the task.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetEmailServiceConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.util.Properties;

public final class SetEmailServiceConfigurationTask extends ManagerTask
{
   private final EmailServiceConfiguration configuration;
   /**
    * Held by reference, so entries the caller adds before execute runs are part of the object
    * passed to createOutgoing.
    */
   private final Properties properties;

   private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] {
      new SetEmailServiceConfigurationMsg$Assembler()
   };

   public SetEmailServiceConfigurationTask(EventContext eventContext,
                                           EmailServiceConfiguration configuration, Properties properties)
   {
      super(eventContext);

      Assert.notNull(configuration);
      this.configuration = configuration;

      Assert.notNull(properties);
      this.properties = properties;
   }

   /**
    * Returns the same object that was passed to the constructor and is later sent.
    */
   public EmailServiceConfiguration getConfiguration()
   {
      return configuration;
   }

   @Override
   protected void execute() throws Exception
   {
      ClientSessionContext session = openConnection();
      registerAssemblers(session, assemblers);

      sendMessage(SetEmailServiceConfigurationMsg.createOutgoing(session, configuration, properties));
   }
}
