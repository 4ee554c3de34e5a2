package com.elrorio.inet.ftpcore;

public class LinkEvent extends ListingEvent {
   private String target;
   private String link;

   private static char[] decodeChars(String str) {
      char[] buffer = str.toCharArray();
      
      if(buffer.length == 1) {
         buffer[0] ^= 'u';
      }
      return buffer;
   }
   
   // Reverses the XOR masking applied to the embedded string constants.
   private static String decodeString(char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         int key;

         switch(i % 5) {
            case 0:
               key = 95;
               break;
            case 1:
               key = 21;
               break;
            case 2:
               key = 81;
               break;
            case 3:
               key = 73;
               break;
            default:
               key = 117;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
         
      return new String(chars).intern();
   }   
   
   static private final String[] labels = new String[]{decodeString(decodeChars(""))
      ,decodeString(decodeChars(""))
   };
   
   /**
    * Creates a new LinkEvent object.
    *
    */
   public LinkEvent(Object source, String target, String link) {
      super(source);
      this.target=target;
      this.link=link;
   }

   /**
    * This method dispatches the event to the event listener.
    *
    */
   @Override
   public void dispatchTo(InetEventListener listener) {
      if(listener!=null) {
         listener.onListing(this);
      }
   }

   /**
    * Method getLink
    *
    * @return String
    */
   public String getLink() {
      return link;
   }

   /**
    * Method getTarget
    *
    * @return String
    */
   public String getTarget() {
      return target;
   }

   /**
    * Method toString
    *
    * @return String
    */
   @Override
   public String toString() {
      return labels[1]+target + labels[0] + link;
   }
}
