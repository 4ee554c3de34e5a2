/*
 * Holds a domain, user name and password that are checked once in the constructor and have getters
 * but no setters. Equality, hashing and toString use only the domain and user name, so two tokens
 * that differ only in password are equal. The static strings table is built once in the static
 * initializer: each literal goes through scramble and then unscramble, and toString joins the
 * table's entries with the domain and user name.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class AuthToken implements Token {
   private String domain;
   private String username;
   private String password;
   public static int eventCount;
   private static final String[] strings;

   /**
    * Domain and user name go through Assert.isValidString, while the password is only checked with
    * Assert.notNull.
    */
   public AuthToken(String domain, String username, String password) {
      Assert.isValidString(domain);
      Assert.isValidString(username);
      Assert.notNull(password);
      this.domain = domain;
      this.username = username;
      this.password = password;
   }

   public String getDomain() {
      return this.domain;
   }

   public String getUsername() {
      return this.username;
   }

   public String getPassword() {
      return this.password;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         AuthToken authToken = (AuthToken)o;
         // The password is left out of the comparison.
         return !this.domain.equals(authToken.domain) ? false : this.username.equals(authToken.username);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Uses the same two fields as equals, so equal tokens always get equal hashes; the int
      // arithmetic wraps on overflow.
      return 29 * this.domain.hashCode() + this.username.hashCode();
   }

   @Override
   public String toString() {
      return strings[1] + this.getDomain() + strings[0] + this.getUsername();
   }

   private static char[] scramble(String value) {
      char[] data = value.toCharArray();
      if (data.length == 1) {
         int first = 0;
         data[first] = (char)(data[first] ^ 120);
      }

      return data;
   }

   /**
    * Each character is XORed in place with one of five keys picked by its index modulo 5, e.g.
    * index 7 gives 7 % 5 = 2 and key 95. The input array itself is changed, and the result is
    * interned.
    */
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
            key = 25;
            break;
         case 1:
            key = 79;
            break;
         case 2:
            key = 95;
            break;
         case 3:
            key = 89;
            break;
         default:
            key = 120;
         }

         target = chars;
         position = index;
         current = chars[index];

         target[position] = (char)(current ^ key);
         ++length;
      }

      return (new String(data2)).intern();
   }

   static {
      String[] str = new String[]{unscramble(scramble("")), unscramble(scramble(""))};
      strings = str;
   }
}
