/*
 * Carries a request to replace the Email service configuration, together with a Properties object
 * and the session context and id kept by ManagerMsg. createOutgoing obtains an id through
 * GetIdRequest and then calls the constructor, which the assembler also calls directly when it
 * rebuilds the message from a stream. accept dispatches to a
 * SetEmailServiceConfigurationMsg$Handler, and the labels array supplies the text for getName and
 * getParametersString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Properties;

/**
 * Set Email service configuration request message.
 */
public class SetEmailServiceConfigurationMsg extends ManagerMsg {

   private final EmailServiceConfiguration configuration;
   private final Properties properties;

   /**
    * Built once at class load; here getName uses index 0 and getParametersString uses index 1, the
    * reverse of some sibling messages.
    */
   private static final String[] labels = new String[]{
         xorToString(prepareChars("")),
         xorToString(prepareChars(""))
   };

   public static SetEmailServiceConfigurationMsg createOutgoing(ClientSessionContext context,
                                                                EmailServiceConfiguration configuration,
                                                                Properties properties) {
      // The id request runs before the constructor's checks, so a null argument is rejected only
      // after an id has been consumed.
      long id = new GetIdRequest(context).fire().getId();
      return new SetEmailServiceConfigurationMsg(context, id, configuration, properties);
   }

   public SetEmailServiceConfigurationMsg(ClientSessionContext context, long id,
                                          EmailServiceConfiguration configuration,
                                          Properties properties) {
      super(context, id);

      // Both values pass Assert.notNull before the final fields are set.
      Assert.notNull(configuration);
      this.configuration = configuration;
      Assert.notNull(properties);
      this.properties = properties;
   }

   public EmailServiceConfiguration getConfiguration() {
      return configuration;
   }

   /**
    * Returns the held Properties object itself, so a caller that changes it also changes what the
    * assembler's store writes.
    */
   public Properties getProperties() {
      return properties;
   }

   @Override
   public String getName() {
      return labels[0];
   }

   /**
    * For id 7 the result is labels[1] followed by "7".
    */
   @Override
   public String getParametersString() { return labels[1] + id; }

   /**
    * Any handler that is not a SetEmailServiceConfigurationMsg$Handler causes a ClassCastException
    * in this cast.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((SetEmailServiceConfigurationMsg$Handler) handler).handle(this);
   }

   private static char[] prepareChars(String s){
       char[] chars = s.toCharArray();
      // Only a one-char array is altered: its char is XORed with 87, the same constant xorToString
      // applies at index 4.
      if (chars.length == 1){ chars[0] = (char) (chars[0] ^ (char) 87);}
       return chars;
   }

   private static String xorToString(char[] chars){
      int i = 0;
      for(int j = chars.length; i < j; i++){
            // The index mod 5 picks the constant, so index 6 gets 107 and index 9 gets 87.
            switch (i % 5){
                case 0: chars[i] = (char) (chars[i] ^ (char) 82); break;
                case 1: chars[i] = (char) (chars[i] ^ (char) 107); break;
                case 2: chars[i] = (char) (chars[i] ^ (char) 72); break;
                case 3: chars[i] = (char) (chars[i] ^ (char) 36); break;
                default: chars[i] = (char) (chars[i] ^ (char) 87); break;
            }
      }
      return new String(chars).intern();
   }
}
