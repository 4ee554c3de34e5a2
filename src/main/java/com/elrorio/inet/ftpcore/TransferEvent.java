/*
 * Records a transfer's local path, remote path, offset and length, and delivers itself to a
 * listener's onTimeout callback. toString interleaves the four values with four labels decoded
 * once at class load.
 */
package com.elrorio.inet.ftpcore;

public class TransferEvent extends ListingEvent {
   private String localPath;
   private String remotePath;
   private long offset;
   private long length;

   private static char[] decodeChars(String str) {
      char[] buffer = str.toCharArray();
      
      // Only a one-character input is XORed with 'B' here. Every input then goes through
      // decodeString.
      if(buffer.length == 1) {
         buffer[0] ^= 'B';
      }
      return buffer;
   }
   
   // Reverses the XOR masking applied to the embedded string constants.
   private static String decodeString(char[] chars) {
      // The key cycles with the index modulo 5. For example, index 4 uses 66, index 5 wraps back
      // to 89 and index 7 uses 125.
      for(int i = 0; i < chars.length; ++i) {
         int key;

         switch(i % 5) {
            case 0:
               key = 89;
               break;
            case 1:
               key = 19;
               break;
            case 2:
               key = 125;
               break;
            case 3:
               key = 34;
               break;
            default:
               key = 66;
               break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
         
      return new String(chars).intern();
   }   
   
   static private final String[] labels = new String[]{decodeString(decodeChars(""))
      ,decodeString(decodeChars(""))
      ,decodeString(decodeChars(""))
      ,decodeString(decodeChars(""))
   };

   /**
    * Values are stored as given, with no check on the sign or size of offset and length.
    */
   public TransferEvent(Object source, String localPath, String remotePath, long offset, long length) {
      super(source);
      this.localPath = localPath;
      this.remotePath = remotePath;
      this.offset = offset;
      this.length = length;
   }

   public String getRemotePath() {
      return remotePath;
   }

   public String getLocalPath() {
      return localPath;
   }

   public long getOffset() {
      return offset;
   }

   public long getLength() {
      return length;
   }

   @Override
   public void dispatchTo(com.elrorio.inet.ftpcore.InetEventListener listener) {
      // A null listener is ignored.
      if(listener != null) {
         listener.onTimeout(this);
      }
   }

   @Override
   public String toString() {
      // The labels are used from index 3 down to 0, placed before localPath, offset, length and
      // remotePath in that order. The two long values are appended in decimal, so an offset of
      // 1024 appears as "1024".
      return labels[3] + localPath + labels[2] + offset + labels[1] + length + labels[0] + remotePath;
   }
}
