/*
 * Reads a key pair from a file through a SecurityProvider and rejects every write. getKeyPair
 * reads the whole file into memory, has the provider parse it with the stored password, and wraps
 * the result in a KeyPairRecord. setKeyPair always throws an IOException. The store, the file and
 * the password are each required to be non-null.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.security.SecurityProvider;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class KeyPairFileStore implements KeyPairImporter, KeyPairExporter {
   protected SecurityProvider keyStore;
   protected File file;
   protected char[] password;
   private static final String errorMessage = unscramble(scramble(""));

   public KeyPairFileStore(SecurityProvider keyStore, File file, char[] passphrase) {
      setKeyStore(keyStore);
      setFile(file);
      setPassword(passphrase);
   }

   public KeyPairFileStore(SecurityProvider keyStore, File file) {
      // A zero-length array keeps the password non-null for setPassword's assertion.
      this(keyStore, file, new char[0]);
   }

   public synchronized SecurityProvider getKeyStore() {
      return keyStore;
   }

   public synchronized void setKeyStore(SecurityProvider keyStore) {
      Assert.notNull(keyStore);
      this.keyStore = keyStore;
   }

   public synchronized File getFile() {
      return file;
   }

   public synchronized void setFile(File file) {
      Assert.notNull(file);
      this.file = file;
   }

   public char[] getPassword() {
      return password;
   }

   public void setPassword(char[] password) {
      Assert.notNull(password);
      this.password = password;
   }

   public synchronized KeyPairRecord getKeyPair() throws IOException {
      FileInputStream in = new FileInputStream(file);
      try {
         // The buffer is sized from the file length so the whole file is read into one array.
         byte[] contents = new byte[(int)file.length()];
         IOTools.read(contents, in);
         // The password is handed to the provider as a String built from the char array.
         return new KeyPairRecord(keyStore.loadKeyPair(contents, new String(password)));
      }
      finally {
         // Runs in finally, so the stream is closed even when reading or parsing throws.
         IOTools.close(in);
      }
   }

   public synchronized void setKeyPair(KeyPairRecord keyPair) throws IOException {
      // Export is not supported; the IOException carries the decoded error message.
      throw new IOException(errorMessage);
   }

   private static char[] scramble(String string) {
      char[] chars = string.toCharArray();

      if(chars.length == 1) {
         chars[0] ^= '\u0037';
      }
      return chars;
   }

   // XOR-decodes a string constant with a five-character key
   private static String unscramble(char[] chars) {
      for(int i=0, count=chars.length; i<count; ++i) {
         char key;

         // Position 6 gives 6 % 5 = 1, so that character is XORed with '@'.
         switch(i%5) {
            case 0: key='R'; break;
            case 1: key='@'; break;
            case 2: key='\n'; break;
            case 3: key='t'; break;
            default: key='7';
         }

         chars[i] ^= key;
      }

      return new String(chars).intern();
   }
}
