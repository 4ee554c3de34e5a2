/*
 * Carries a byte payload and a destination FileAttributes for a channel event that is dispatched
 * to DataEventHandler3.handle5. The text constructor encodes its string with the same charset
 * constant that getPayloadText decodes with, so the text survives the round trip through bytes.
 * That constructor also takes the id from readTimestamp(context). Name, labels and charset come
 * from a static table built once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataEvent3 extends ChannelEvent {
   private final byte[] payload;
   private final FileAttributes destination;
   private static final String[] strings = new String[]{unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask("")), unmask(toCharMask(""))};

   public DataEvent3(ClientSessionContext context, long id, byte[] payload, FileAttributes destination) {
      super(context, id);
      // Both payload and destination are checked for null before being stored, so the getters
      // never return null.
      Assert.notNull(payload);
      this.payload = payload;
      Assert.notNull(destination);
      this.destination = destination;
   }

   public DataEvent3(ClientSessionContext context, String text, FileAttributes destination) {
      // readTimestamp runs as an argument to this(...), before the superclass constructor, so it
      // can only use the context and not this instance.
      this(context, readTimestamp(context), StringTools.encode(text, strings[1]), destination);
   }

   public byte[] getPayload() {
      return this.payload;
   }

   public String getPayloadText() {
      return StringTools.decode(this.payload, strings[1]);
   }

   public FileAttributes getDestination() {
      return this.destination;
   }

   @Override
   public String getName() {
      return strings[0];
   }

   @Override
   public String getParametersString() {
      // The inherited timestamp, the decoded payload and the destination's toString are each
      // preceded by a label constant.
      return strings[3] + this.timestamp + strings[4] + this.getPayloadText() + strings[2] + this.destination + "";
   }

   /**
    * The handler is cast to DataEventHandler3, so dispatching to any other handler type throws
    * ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((DataEventHandler3) handler).handle5(this);
   }

   /**
    * Only a one-character array is changed before unmask runs over it.
    */
   private static char[] toCharMask(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 6;
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String unmask(char[] chars) {
      // The key is chosen by i % 5, so the same five keys repeat along the array.
      for (int i = 0; i < chars.length; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 93;
               break;
            case 1:
               key = 105;
               break;
            case 2:
               key = 48;
               break;
            case 3:
               key = 43;
               break;
            default:
               key = 6;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
