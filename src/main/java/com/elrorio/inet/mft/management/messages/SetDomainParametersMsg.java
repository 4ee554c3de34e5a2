/*
 * Holds a request to change a domain's description: the domain name and the new text, plus the
 * session context and id kept by ManagerMsg. createOutgoing first fires a GetIdRequest for a fresh
 * id and then calls the constructor, while the assembler calls the constructor directly with an id
 * read from the stream. accept hands the message to a SetDomainParametersMsg$Handler, and getName
 * and getParametersString build their text from the labels array.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Set domain parameters (description) request message.
 */
public class SetDomainParametersMsg extends ManagerMsg {

   private final String domainName;
   private final String newDescription;

   /**
    * Both labels are built once at class load; getName uses index 1 and getParametersString uses
    * index 0.
    */
   private static final String[] labels = new String[]{
         xorToString(prepareChars("")),
         xorToString(prepareChars(""))
   };

   public static SetDomainParametersMsg createOutgoing(ClientSessionContext context,
                                                       String domainName,
                                                       String newDescription) {
      // The id is fetched before any argument is checked, so a null domain name still costs one id
      // request before the constructor's assertion.
      long id = new GetIdRequest(context).fire().getId();
      return new SetDomainParametersMsg(context, id, domainName, newDescription);
   }

   public SetDomainParametersMsg(ClientSessionContext context, long id, String domainName, String newDescription) {
      super(context, id);

      // Each value goes through Assert.notNull before its field is assigned.
      Assert.notNull(domainName);
      this.domainName = domainName;
      Assert.notNull(newDescription);
      this.newDescription = newDescription;
   }

   public String getDomainName() {
      return domainName;
   }

   public String getNewDescription() {
      return newDescription;
   }

   @Override
   public String getName() {
      return labels[1];
   }

   /**
    * Appends the numeric id to a label; for id 42 the result is labels[0] followed by "42".
    */
   @Override
   public String getParametersString() { return labels[0] + id; }

   /**
    * The cast assumes a SetDomainParametersMsg$Handler; any other handler type raises
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((SetDomainParametersMsg$Handler) handler).handle(this);
   }

   private static char[] prepareChars(String s){
       char[] chars = s.toCharArray();
      // For a one-char input the char is XORed with 121 here and then with 55 at index 0 in
      // xorToString.
      if (chars.length == 1){ chars[0] = (char) (chars[0] ^ (char) 121);}
       return chars;
   }

   private static String xorToString(char[] chars){
      int i = 0;
      for(int j = chars.length; i < j; i++){
            // The constant depends on index mod 5, so chars 0, 5 and 10 all use 55, and the fifth
            // slot uses 121, the same value prepareChars applies.
            switch (i % 5){
                case 0: chars[i] = (char) (chars[i] ^ (char) 55); break;
                case 1: chars[i] = (char) (chars[i] ^ (char) 99); break;
                case 2: chars[i] = (char) (chars[i] ^ (char) 20); break;
                case 3: chars[i] = (char) (chars[i] ^ (char) 24); break;
                default: chars[i] = (char) (chars[i] ^ (char) 121); break;
            }
      }
      return new String(chars).intern();
   }
}
