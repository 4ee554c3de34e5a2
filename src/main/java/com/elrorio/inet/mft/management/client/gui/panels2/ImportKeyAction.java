/*
 * Imports an OpenPGP key file, chosen in a dialog, into the keyring panel. actionPerformed repeats
 * the dialog until importKey succeeds or the user cancels. importKey first reads the file as a
 * secret key ring, re-encrypting it from the entered password to the class passphrase. If that
 * read fails for any reason other than a duplicate user ID, it retries the file as a public key
 * ring. A duplicate user ID stops the import with a message. Only when both reads fail are the
 * collected exceptions logged and a general failure shown.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;

public class ImportKeyAction extends ContextAction {

   private final PgpKeyringPanel keyRingStore;
   private final Logger logger;
   // Passphrase that protects imported secret keys in the store.
   private static final char[] passphrase = decodeString(xorChars("")).toCharArray();
   /**
    * Nine values looked up by position. Entry 7 is the provider for re-encryption, and entry 3 is
    * the logger name.
    */
   private static final String[] strings = new String[]{
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
   };


   public ImportKeyAction(EventContext context, PgpKeyringPanel keyRingStore) {
      super(context, strings[4], strings[5]);
      Assert.notNull(keyRingStore);
      this.keyRingStore = keyRingStore;
      logger = Logger.getLogger(strings[3]);
   }


   /**
    * The same panel instance is shown again after each failed import, until success or cancel.
    */
   public void actionPerformed(ActionEvent e) {
      FileAndPasswordPanel panel = new FileAndPasswordPanel(context);
      StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[0]).toString(), panel,
              context);
      while (dialog.confirm()) {
         if (importKey(panel.getPath(), panel.getPassword())) {
            break;
         }
      }
   }


   // Tries the file as a secret key ring first, then as a public key ring.
   private boolean importKey(String path, char[] pwd) {
      // Holds the exception from each failed read, so they are logged only when neither format
      // works.
      List<Exception> failures = new ArrayList<>();
      try {
         importSecretKey(path, pwd);
         return true;
      } catch (ActionException e) {
         showError(e.getMessage());
         return false;
      } catch (Exception e) {
         failures.add(e);
      }
      try {
         importPublicKey(path);
         return true;
      } catch (ActionException e) {
         showError(e.getMessage());
         return false;
      } catch (Exception e) {
         failures.add(e);
      }
      logExceptions(failures);
      new Notification(context, strings[2], strings[6]).show();
      return false;
   }


   /**
    * Logs each exception at INFO with its stack trace. When the shared static
    * PgpKeyringPanel.guard is non-zero, the loop stops after the first entry.
    */
   private void logExceptions(List<Exception> failures) {
      int guard = PgpKeyringPanel.guard;
      for (Object failure : failures) {
         Exception e = (Exception) failure;
         logger.log(Level.INFO, strings[8], e);
         if (guard != 0) {
            break;
         }
      }
   }


   private void importSecretKey(String path, char[] password) throws Exception {
      InputStream keyIn = null;
      try {
         // getDecoderStream accepts both ASCII-armoured and binary key data. The finally block
         // closes the stream whether parsing succeeds or throws.
         keyIn = PGPUtil.getDecoderStream(new FileInputStream(path));
         PGPSecretKeyRing ring = new PGPSecretKeyRing(keyIn);
         // The name comes from the first user ID on the ring's master key. A ring with no user ID
         // makes next() throw NoSuchElementException, which importKey treats as a failed secret
         // read.
         String userId = (String) ring.getSecretKey().getPublicKey().getUserIDs().next();
         if (keyRingStore.hasNodeNamed(userId)) {
            throw new ActionException(userId, null);
         } else {
            // Decrypts with the user's password and re-encrypts under the class passphrase with
            // Blowfish. A wrong password throws here, so nothing is added.
            ring = PGPSecretKeyRing.copyWithNewPassword(ring, password, passphrase,
                    PGPEncryptedData.BLOWFISH, new SecureRandom(), strings[7]);
            keyRingStore.addSecretKeyRing(userId, ring);
         }
      } finally {
         IOTools.close(keyIn);
      }
   }


   private void importPublicKey(String path) throws Exception {
      InputStream keyIn = null;
      try {
         keyIn = PGPUtil.getDecoderStream(new FileInputStream(path));
         PGPPublicKeyRing ring = new PGPPublicKeyRing(keyIn);
         String userId = (String) ring.getPublicKey().getUserIDs().next();
         if (keyRingStore.hasNodeNamed(userId)) {
            throw new ActionException(userId, null);
         } else {
            // Public rings carry no secret material, so they are stored as read, with no password
            // step.
            keyRingStore.addPublicKeyRing(userId, ring);
         }
      } finally {
         IOTools.close(keyIn);
      }
   }


   private void showError(String message) {
      new Notification(context, strings[2], strings[1]).show(message);
   }


   /**
    * Only a one-character input is changed, XORed with 10. The fresh array from toCharArray is
    * then overwritten in place by decodeString.
    */
   private static char[] xorChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 10;
      }
      return chars;
   }


   /**
    * Each char is XORed with a key picked by index % 5 from 15, 70, 61, 21 and 10. For example,
    * index 6 gives key 70. A single char gets 10 from xorChars and then 15, a net XOR of 5. intern
    * makes equal results share one String.
    */
   private static String decodeString(char[] array) {
      int length = array.length;
      for (int index = 0; length > index; ++index) {
         char element = array[index];
         switch (index % 5) {
            case 0:
               element ^= 15;
               break;
            case 1:
               element ^= 70;
               break;
            case 2:
               element ^= 61;
               break;
            case 3:
               element ^= 21;
               break;
            default:
               element ^= 10;
         }
         array[index] = element;
      }
      return new String(array).intern();
   }
}
