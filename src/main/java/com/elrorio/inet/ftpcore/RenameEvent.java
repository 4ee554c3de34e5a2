/*
 * Carries the old and new names of a rename and delivers itself to a listener's onResponse
 * callback. toString joins the two names with two labels built once at class load.
 */
package com.elrorio.inet.ftpcore;

public class RenameEvent extends ListingEvent {
   private String from;
   private String to;

   /**
    * Creates a new RenameEvent object.
    *
    */
   public RenameEvent(Object source, String from,String to) {
      super(source);
      this.from=from;
      this.to=to;
   }

   @Override
   public void dispatchTo(InetEventListener listener) {
      // A null listener is skipped, so dispatch never fails on it.
      if(listener!=null) {
         listener.onResponse(this);
      }
   }

   /**
    * Method getFrom
    *
    * @return String
    */
   public String getFrom() {
      return from;
   }

   /**
    * Method getTo
    *
    * @return String
    */
   public String getTo() {
      return to;
   }

   /**
    * Only a one-character input has that character XORed with '?'. Longer input passes through
    * unchanged before decodeString applies its own keys.
    */
   private static char[] decodeChars(String str) {
      char[] buffer = str.toCharArray();
      
      if(buffer.length == 1) {
         buffer[0] ^= '?';
      }
      return buffer;
   }
   
   // Reverses the XOR masking applied to the embedded string constants.
   private static String decodeString(char[] chars) {
      // Each character is XORed with a key chosen by its index modulo 5, so the keys repeat every
      // five characters. For example, index 6 gives 6 % 5 = 1, which uses key 99. The result is
      // interned.
      for(int i = 0; i < chars.length; ++i) {
         int key;

         switch(i % 5) {
            case 0:
               key = 26;
               break;
            case 1:
               key = 99;
               break;
            case 2:
               key = 18;
               break;
            case 3:
               key = 26;
               break;
            default:
               key = 63;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
         
      return new String(chars).intern();
   }   
   
   /**
    * Built once, when the class is initialised, before any event's toString can run.
    */
   static private final String[] labels = new String[]{decodeString(decodeChars(""))
      ,decodeString(decodeChars(""))
   };

   /**
    * Method toString
    *
    * @return String
    */
   @Override
   public String toString() {
      // labels[1] comes first and labels[0] sits between the two names, so the array order is the
      // reverse of the output order.
      return labels[1]+from + labels[0] + to;
   }
}
