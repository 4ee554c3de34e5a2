/*
 * Describes a sort request as a column index and a direction, validated at construction and fixed
 * afterwards. Equality and hashing cover both fields. The text from toString joins entries of the
 * static strings table with the runtime class and the direction flag, and it does not include the
 * column. The table is filled once in the static initializer from scramble and unscramble.
 */
package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.util.Assert;

public class SortOrderToken implements Token {
   private int column;
   private boolean ascending;
   private static final String[] strings;

   public SortOrderToken(int column, boolean ascending) {
      // Negative column indices are rejected through Assert.greaterOrEqual, which is passed
      // strings[0] as well.
      Assert.greaterOrEqual(column, 0L, strings[0]);
      this.column = column;
      this.ascending = ascending;
   }

   public boolean isAscending() {
      return this.ascending;
   }

   public int getColumn() {
      return this.column;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         SortOrderToken that = (SortOrderToken)o;
         return this.column != that.column ? false : this.ascending == that.ascending;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Example: column 3 ascending gives 29 * 3 + 1 = 88, and descending gives 87.
      return 29 * this.column + (this.ascending ? 1 : 0);
   }

   @Override
   public String toString() {
      return strings[1] + this.getClass() + strings[2] + this.isAscending();
   }

   /**
    * Only one-character input is changed, by XOR with 73; longer input passes through unchanged.
    */
   private static char[] scramble(String value) {
      char[] data = value.toCharArray();
      if (data.length == 1) {
         int first = 0;
         data[first] = (char)(data[first] ^ 73);
      }

      return data;
   }

   /**
    * Uses the same in-place XOR as the other token classes, with keys 71, 25, 105, 118 and 73
    * chosen by index modulo 5, and interns the result.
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
            key = 71;
            break;
         case 1:
            key = 25;
            break;
         case 2:
            key = 105;
            break;
         case 3:
            key = 118;
            break;
         default:
            key = 73;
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
      String[] str = new String[]{unscramble(scramble("")), unscramble(scramble("")), unscramble(scramble(""))};
      strings = str;
   }
}
