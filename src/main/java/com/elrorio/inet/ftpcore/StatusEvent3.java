package com.elrorio.inet.ftpcore;

public class StatusEvent3 extends ListingEvent {
   private String status;

   private static char[] decodeChars(String str) {
      char[] buffer = str.toCharArray();
      
      if(buffer.length == 1) {
         buffer[0] ^= '\u001B';
      }
      return buffer;
   }
   
   // Reverses the XOR masking applied to the embedded string constants.
   private static String decodeString(char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         int key;

         switch(i % 5) {
            case 0:
               key = 57;
               break;
            case 1:
               key = 124;
               break;
            case 2:
               key = 84;
               break;
            case 3:
               key = 102;
               break;
            default:
               key = 27;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
         
      return new String(chars).intern();
   }   
   
   static private final String prefix = decodeString(decodeChars(""));

   /**
    * Creates a new StatusEvent3 object.
    *
    */
   public StatusEvent3(Object source, String status) {
      super(source);
      this.status = status;
   }

   /**
    * Method getStatus
    *
    * @return String
    */
   public String getStatus() {
      return status;
   }

   /**
    * This method dispatches the event to the event listener
    *
    */
   @Override
   public void dispatchTo(InetEventListener listener) {
      if(listener != null) {
         listener.onDisconnected(this);
      }
   }

   /**
    * Method toString
    *
    * @return String
    */
   @Override
   public String toString() {
      return prefix + status;
   }
}
