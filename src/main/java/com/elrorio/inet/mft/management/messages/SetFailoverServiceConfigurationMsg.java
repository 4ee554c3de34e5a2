/*
 * Holds a request to replace the Failover service configuration, storing only that configuration
 * beside the context and id kept by ManagerMsg. createOutgoing fetches an id with GetIdRequest
 * before constructing the message, while the assembler constructs it directly from a decoded id.
 * accept forwards the message to a SetFailoverServiceConfigurationMsg$Handler, and the labels
 * array provides the strings for getName and getParametersString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Set Failover service configuration request message.
 */
public class SetFailoverServiceConfigurationMsg extends ManagerMsg {

   private final FailoverServiceConfiguration configuration;

   /**
    * Initialized once at class load; getName returns index 0 and getParametersString uses index 1.
    */
   private static final String[] labels = new String[]{
         xorToString(prepareChars("")),
         xorToString(prepareChars(""))
   };

   public static SetFailoverServiceConfigurationMsg createOutgoing(ClientSessionContext context,
                                                                   FailoverServiceConfiguration configuration) {
      // The id is requested before the null check, so a null configuration still triggers one
      // GetIdRequest.
      long id = new GetIdRequest(context).fire().getId();
      return new SetFailoverServiceConfigurationMsg(context, id, configuration);
   }

   public SetFailoverServiceConfigurationMsg(ClientSessionContext context, long id,
                                             FailoverServiceConfiguration configuration) {
      super(context, id);

      // Checked with Assert.notNull before the final field is set.
      Assert.notNull(configuration);
      this.configuration = configuration;
   }

   /**
    * Returns the held object itself, the same instance the assembler's store writes.
    */
   public FailoverServiceConfiguration getConfiguration() {
      return configuration;
   }

   @Override
   public String getName() {
      return labels[0];
   }

   /**
    * For id 12 the result is labels[1] followed by "12".
    */
   @Override
   public String getParametersString() { return labels[1] + id; }

   /**
    * Only a SetFailoverServiceConfigurationMsg$Handler passes this cast; other handlers raise
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((SetFailoverServiceConfigurationMsg$Handler) handler).handle(this);
   }

   private static char[] prepareChars(String s){
       char[] chars = s.toCharArray();
      // Only a one-char array is touched; its char is XORed with 48, which matches the constant
      // for index 4 in xorToString.
      if (chars.length == 1){ chars[0] = (char) (chars[0] ^ (char) 48);}
       return chars;
   }

   private static String xorToString(char[] chars){
      int i = 0;
      for(int j = chars.length; i < j; i++){
            // The constant is chosen from index mod 5, so index 2 and index 7 both use 23.
            switch (i % 5){
                case 0: chars[i] = (char) (chars[i] ^ (char) 42); break;
                case 1: chars[i] = (char) (chars[i] ^ (char) 79); break;
                case 2: chars[i] = (char) (chars[i] ^ (char) 23); break;
                case 3: chars[i] = (char) (chars[i] ^ (char) 97); break;
                default: chars[i] = (char) (chars[i] ^ (char) 48); break;
            }
      }
      return new String(chars).intern();
   }
}
