/*
 * Represents a request to set the event service of a named domain, holding the domain name and a
 * ServiceDescriptor along with the context and id kept by ManagerMsg. New outgoing messages come
 * from createOutgoing, which gets an id from GetIdRequest; the assembler uses the constructor
 * directly with an id taken from the stream. accept routes the message to a
 * SetEventServiceMsg$Handler, and the two labels feed getName and getParametersString.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Set event service request message.
 */
public class SetEventServiceMsg extends ManagerMsg {

   private final String domainName;
   private final ServiceDescriptor descriptor;

   /**
    * Evaluated once at class load; getName reads index 1 and getParametersString reads index 0.
    */
   private static final String[] labels = new String[]{
         xorToString(prepareChars("")),
         xorToString(prepareChars(""))
   };

   public static SetEventServiceMsg createOutgoing(ClientSessionContext context,
                                                   String domainName,
                                                   ServiceDescriptor descriptor) {
      // An id is consumed even when a later argument check fails, because this request runs first.
      long id = new GetIdRequest(context).fire().getId();
      return new SetEventServiceMsg(context, id, domainName, descriptor);
   }

   public SetEventServiceMsg(ClientSessionContext context, long id, String domainName, ServiceDescriptor descriptor) {
      super(context, id);

      // Both arguments are checked with Assert.notNull before assignment, and the fields are
      // final.
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(descriptor);
      this.descriptor = descriptor;
   }

   public String getDomainName() {
      return domainName;
   }

   /**
    * Returns the descriptor reference that the assembler's store serializes.
    */
   public ServiceDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public String getName() {
      return labels[1];
   }

   /**
    * With id 100 this yields labels[0] followed by "100".
    */
   @Override
   public String getParametersString() { return labels[0] + id; }

   /**
    * Dispatch relies on the handler being a SetEventServiceMsg$Handler; any other type fails the
    * cast with ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((SetEventServiceMsg$Handler) handler).handle(this);
   }

   private static char[] prepareChars(String s){
       char[] chars = s.toCharArray();
      // A one-char input is XORed with 71 here and then with 101 at index 0 in xorToString; other
      // lengths skip this step.
      if (chars.length == 1){ chars[0] = (char) (chars[0] ^ (char) 71);}
       return chars;
   }

   private static String xorToString(char[] chars){
      int i = 0;
      for(int j = chars.length; i < j; i++){
            // The constant cycles every five chars, so index 5 reuses 101 and index 8 reuses 11.
            switch (i % 5){
                case 0: chars[i] = (char) (chars[i] ^ (char) 101); break;
                case 1: chars[i] = (char) (chars[i] ^ (char) 117); break;
                case 2: chars[i] = (char) (chars[i] ^ (char) 126); break;
                case 3: chars[i] = (char) (chars[i] ^ (char) 11); break;
                default: chars[i] = (char) (chars[i] ^ (char) 71); break;
            }
      }
      return new String(chars).intern();
   }
}
