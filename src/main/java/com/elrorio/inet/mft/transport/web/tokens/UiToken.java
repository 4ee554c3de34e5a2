/*
 * Names a kind of user interface by a type string and offers two shared constants, APPLET and
 * HTML, whose strings are built by scramble and then unscramble while the class initializes.
 * isHtmlUi and isAppletUi compare type strings, not references, so a separately constructed
 * UiToken with the same string also matches.
 */
package com.elrorio.inet.mft.transport.web.tokens;

public class UiToken implements Token {
   public static final UiToken APPLET = new UiToken(unscramble(scramble("")));
   public static final UiToken HTML = new UiToken(unscramble(scramble("")));
   private String type;

   public UiToken(String type) {
      // The type is stored without a check; a null type makes both checks return false, because
      // String.equals(null) is false.
      this.type = type;
   }

   public boolean isHtmlUi() {
      return HTML.type.equals(this.type);
   }

   public boolean isAppletUi() {
      return APPLET.type.equals(this.type);
   }

   private static char[] scramble(String value) {
      char[] data = value.toCharArray();
      if (data.length == 1) {
         int first = 0;
         data[first] = (char)(data[first] ^ 77);
      }

      return data;
   }

   private static String unscramble(char[] value) {
      int length = 0;
      char[] data2 = value;
      int count = value.length;

      while(count > length) {
         int index = length;
         char[] chars = data2;
         int key;
         char[] target;
         int position;
         char current;
         switch(length % 5) {
         case 0:
            key = 113;
            break;
         case 1:
            key = 116;
            break;
         case 2:
            key = 70;
            break;
         case 3:
            key = 76;
            break;
         default:
            key = 77;
         }

         target = chars;
         position = index;
         current = chars[index];

         target[position] = (char)(current ^ key);
         ++length;
      }

      return (new String(data2)).intern();
   }
}
