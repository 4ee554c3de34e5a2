/*
 * Holds an ordered list of string tokens and moves it to and from streams as a length-prefixed
 * byte block through LengthPrefixedIO. Tokens are joined with a separator constant and split again
 * on the same separator. A list read from a stream keeps its source bytes, so writeTo can write
 * them back unchanged; a list built from an array is re-encoded from toString. Equality and
 * hashing use the token array, ordering uses the joined text, and findFirstShared returns the
 * first token of this list that also appears in another.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public final class TokenList implements Comparable {
   /**
    * Used both to join tokens and as the StringTokenizer delimiter set. StringTokenizer treats
    * each character as a delimiter and never returns empty tokens.
    */
   private static final String separator = "";
   private static final String nullToken = "";
   private final byte[] sourceBytes;
   private String[] tokens;
   /**
    * Index 0 is the charset for the readTokens, readFrom and writeTokens path, index 1 is the
    * message when no token is shared, and index 2 is the charset for joinToBytes and decodeText.
    */
   private static final String[] strings = {unmask(toCharMask("")),
           unmask(toCharMask("")),
           unmask(toCharMask(""))};

   public static byte[] readAll(InputStream stream) throws IOException {
      return LengthPrefixedIO.readBytes(stream);
   }

   public static void writeAll(byte[] bytes, OutputStream stream) throws IOException {
      LengthPrefixedIO.writeBytes(bytes, stream);
   }

   /**
    * The separator goes only between values; an empty array yields the encoding of an empty
    * string.
    */
   public static byte[] joinToBytes(String[] values) {
      StringBuffer buffer = new StringBuffer();

      for (int i = 0; i < values.length; ++i) {
         if (i > 0) {
            buffer.append(separator);
         }

         buffer.append(values[i]);
      }

      return StringTools.encode(buffer.toString(), strings[2]);
   }

   public static String[] splitText(byte[] bytes) {
      // Decodes with the same charset as joinToBytes, then splits with StringTools.split; the
      // false flag is passed through as given.
      return StringTools.split(decodeText(bytes), separator, false);
   }

   public static String decodeText(byte[] bytes) {
      return StringTools.decode(bytes, strings[2]);
   }

   /**
    * Decodes with the strings[0] charset. Because StringTokenizer skips empty tokens, an empty
    * token written between separators does not come back.
    */
   public static String[] readTokens(InputStream stream) throws IOException {
      byte[] bytes = LengthPrefixedIO.readBytes(stream);
      String text = new String(bytes, strings[0]);
      StringTokenizer tokenizer = new StringTokenizer(text, separator);
      String[] result = new String[tokenizer.countTokens()];

      for (int i = 0; i < result.length; ++i) {
         result[i] = tokenizer.nextToken();
      }

      return result;
   }

   /**
    * Parses the same way as readTokens but keeps the raw bytes, so writeTo can later write them
    * back exactly.
    */
   public static TokenList readFrom(InputStream stream) throws IOException {
      byte[] bytes = LengthPrefixedIO.readBytes(stream);
      StringTokenizer tokenizer = new StringTokenizer(new String(bytes, strings[0]), separator);
      String[] result = new String[tokenizer.countTokens()];

      for (int i = 0; i < result.length; ++i) {
         result[i] = tokenizer.nextToken();
      }

      return new TokenList(result, bytes);
   }

   public static void writeTokens(String[] values, OutputStream stream) throws IOException {
      Assert.notNull(values);
      Assert.notNull(stream);
      TokenList list = new TokenList(values);
      // Encodes the joined text with strings[0], the same charset that readTokens and readFrom
      // decode with.
      LengthPrefixedIO.writeBytes(list.toString().getBytes(strings[0]), stream);
   }

   public TokenList(String[] tokens) {
      this(tokens, null);
   }

   /**
    * sourceBytes is null for lists built from an array; writeTo uses that to pick its path.
    */
   private TokenList(String[] tokens, byte[] sourceBytes) {
      Assert.notNull(tokens);
      this.sourceBytes = sourceBytes;
      this.tokens = tokens;
   }

   public String[] getTokens() {
      // Returns a copy of the array, so callers cannot replace entries in the list's own array.
      return (String[]) this.tokens.clone();
   }

   @Override
   public String toString() {
      StringBuffer buffer = new StringBuffer();

      // Adds the separator only between tokens, so n tokens get n - 1 separators, the same layout
      // as joinToBytes.
      for (int i = 0; i < this.tokens.length; ++i) {
         buffer.append(this.tokens[i]);
         if (i < this.tokens.length - 1) {
            buffer.append(separator);
         }
      }

      return buffer.toString();
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TokenList)) {
         return false;
      } else {
         TokenList list = (TokenList) other;
         // Compares tokens element by element; sourceBytes is ignored, so lists read from a stream
         // and built from an array can be equal.
         return Arrays.equals(this.tokens, list.tokens);
      }
   }

   @Override
   public int hashCode() {
      int hash = 0;

      for (int i = 0; i < this.tokens.length; ++i) {
         // Each step multiplies by 39 and adds the next token's hash, with int overflow wrapping.
         // For example, for ["a", "b"]: 97 * 39 + 98 = 3881.
         hash = hash * 39 + this.tokens[i].hashCode();
      }

      return hash;
   }

   public int compareTo(Object other) {
      // Orders lists by comparing their joined text; a non-TokenList argument throws
      // ClassCastException.
      TokenList list = (TokenList) other;
      return this.toString().compareTo(list.toString());
   }

   public void writeTo(OutputStream stream) throws IOException {
      Assert.notNull(stream);
      // A list read from a stream is written back byte for byte. Otherwise the tokens are joined
      // and encoded again through writeTokens.
      if (this.sourceBytes != null) {
         LengthPrefixedIO.writeBytes(this.sourceBytes, stream);
      } else {
         writeTokens(this.tokens, stream);
      }
   }

   public String findFirstShared(TokenList other) {
      // For each token of this list, in order, contains scans the other list. For example, this
      // [x, y] against other [y, x] returns x.
      List otherTokens = Arrays.asList(other.tokens);

      for (int i = 0; i < this.tokens.length; ++i) {
         if (otherTokens.contains(this.tokens[i])) {
            return this.tokens[i];
         }
      }

      // Reached when no token is shared, including when either list is empty.
      throw new NoSuchElementException(strings[1]);
   }

   /**
    * Only a one-character array is changed before unmask.
    */
   private static char[] toCharMask(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x63;
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String unmask(char[] chars) {
      // The key is chosen by i % 5, so it cycles through five values.
      for (int i = 0; i < chars.length; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 125;
               break;
            case 1:
               key = 28;
               break;
            case 2:
               key = 107;
               break;
            case 3:
               key = 101;
               break;
            default:
               key = 99;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
