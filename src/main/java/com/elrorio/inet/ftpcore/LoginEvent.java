package com.elrorio.inet.ftpcore;

public class LoginEvent extends ListingEvent {
   private String user;
   private String password;

   /**
    * Creates a new LoginEvent object.
    *
    */
   public LoginEvent(Object source, String user, String password) {
      super(source);
      this.user=user;
      this.password=password;
   }

   /**
    * Method getPassword
    *
    * @return String
    */
   public String getPassword() {
      return password;
   }

   /**
    * This method dispatches the event to the event listener
    *
    */
   @Override
   public void dispatchTo(InetEventListener listener) {
      if(listener!=null) {
         listener.onSession(this);
      }
   }

   /**
    * Method getUser
    *
    * @return String
    */
   public String getUser() {
      return user;
   }

   private static char[] decodeChars(String str) {
      char[] buffer = str.toCharArray();
      
      if(buffer.length == 1) {
         buffer[0] ^= '2';
      }
      return buffer;
   }
   
   // Reverses the XOR masking applied to the embedded string constants.
   private static String decodeString(char[] chars) {
      for(int i = 0; i < chars.length; ++i) {
         int key;

         switch(i % 5) {
            case 0:
               key = 103;
               break;
            case 1:
               key = 15;
               break;
            case 2:
               key = 103;
               break;
            case 3:
               key = 56;
               break;
            default:
               key = 50;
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
    * Method toString
    *
    * @return String
    */
   @Override
   public String toString() {
      return labels[0] + this.user + labels[1] + this.password;
   }
}
