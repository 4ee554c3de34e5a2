package com.elrorio.inet.ftpcore;

public class TextEvent extends ListingEvent {
   private String text;

   private static char[] decodeChars(String str) {
      char[] buffer = str.toCharArray();
      
      if(buffer.length == 1) {
         buffer[0] ^= 'v';
      }
      return buffer;
   }
   
   // Reverses the XOR masking applied to the embedded string constants.
   private static String decodeString(char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         int key;

         switch(i % 5) {
            case 0:
               key = 64;
               break;
            case 1:
               key = 58;
               break;
            case 2:
               key = 119;
               break;
            case 3:
               key = 37;
               break;
            default:
               key = 118;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
         
      return new String(chars).intern();
   }   
   
   
   static private final String prefix = decodeString(decodeChars(""));

   /**
    * Creates a new TextEvent object.
    *
    */
   public TextEvent(Object source, String text) {
      super(source);
      this.text = text;
   }

   /**
    * Method getText
    *
    * @return String
    */
   public String getText() {
      return text;
   }

   /**
    * This method dispatches the event to the event listener
    *
    */
   @Override
   public void dispatchTo(com.elrorio.inet.ftpcore.InetEventListener listener) {   
      if(listener != null) {
         listener.onConnected(this);
      }
   }

   /**
    * Method toString
    *
    * @return String
    */
   @Override
   public String toString() {
      return prefix+ text;
   }
}
