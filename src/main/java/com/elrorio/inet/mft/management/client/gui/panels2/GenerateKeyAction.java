/*
 * Builds an OpenPGP secret key ring from a dialog's name, email, algorithm choice and key size,
 * and adds it to the keyring panel. actionPerformed keeps showing the dialog until
 * generateAndStore succeeds or the user cancels. generateKeyRing chooses between two paths: an RSA
 * signing master with an RSA encryption subkey, or a DSA master with an ElGamal encryption subkey.
 * Both rings are sealed with the class passphrase under Blowfish. Labels, the logger name, the
 * provider name and the ElGamal group values all come from the static strings table, which
 * decodeString fills when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;

public class GenerateKeyAction extends ContextAction {

   // Passphrase that protects the generated secret keys.
   private static final char[] passphrase = decodeString(xorChars("")).toCharArray();
   /**
    * Destination for new rings, and also the lookup that rejects a user ID already present.
    */
   private final PgpKeyringPanel keyRingStore;
   private final Logger logger;
   /**
    * Fifteen values looked up by position, so reordering shifts every use. Entries 0 and 1 must be
    * hexadecimal text because createElGamalKeyPair parses them with radix 16.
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
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
           decodeString(xorChars("")),
   };


   public GenerateKeyAction(EventContext context, PgpKeyringPanel keyRingStore) {
      super(context, strings[8], strings[7]);
      Assert.notNull(keyRingStore);
      this.keyRingStore = keyRingStore;
      logger = Logger.getLogger(strings[6]);
   }


   /**
    * The same panel instance is shown again after each failed attempt. The loop ends only on
    * success or when confirm returns false.
    */
   public void actionPerformed(ActionEvent e) {
      SizedInputPanel panel = new SizedInputPanel(context);
      StandardDialog dialog = new StandardDialog(null, new StringResource(context, strings[5]).toString(), panel,
              context);
      while (dialog.confirm()) {
         if (generateAndStore(panel.getFirstValue(), panel.getSecondValue(), panel.getUnit(), panel.getSelectedSize())) {
            break;
         }
      }
   }


   /**
    * Returns true only when a ring was added. A duplicate ID or any exception returns false after
    * the user has been told, which makes the dialog reappear. With an empty email the user ID is
    * just id, e.g. "Ann". Otherwise it is id, entry 14 and email joined together; the trailing ""
    * adds nothing.
    */
   private boolean generateAndStore(String id, String email, String unit, int size) {
      try {
         String userId = email.length() > 0 ? id + strings[14] + email + "" : id;
         if (keyRingStore.hasNodeNamed(userId)) {
            showKeyExists(userId);
            return false;
         } else {
            PGPSecretKeyRing ring = generateKeyRing(unit, size, userId);
            keyRingStore.addSecretKeyRing(userId, ring);
            return true;
         }
      } catch (Exception e) {
         // Any failure from generation or storage lands here. It is logged at WARNING with its
         // stack trace, and its message is shown to the user.
         logger.log(Level.WARNING, strings[12], e);
         new Notification(context, strings[9], strings[13]).show(e.getMessage());
         return false;
      }
   }


   private PGPSecretKeyRing generateKeyRing(String unit, int size, String userId) throws Exception {
      // The unit is compared to entry 11 ignoring case. Every other value, including an empty one,
      // takes the DSA/ElGamal path.
      return unit.equalsIgnoreCase(strings[11]) ? generateRsaKeyRing(size, userId) : generateElGamalKeyRing(size, userId);
   }


   /**
    * Generates two independent RSA key pairs of the requested size: the master signs and certifies
    * the user ID, and the subkey encrypts. Both share the creation time now. In the generator,
    * true asks for a SHA-1 checksum on the secret keys, and the two nulls add no hashed or
    * unhashed signature subpackets. Entry 3 is the provider throughout.
    */
   private PGPSecretKeyRing generateRsaKeyRing(int size, String userId) throws Exception {
      Date now = new Date();
      String nameCertainly = strings[3];
      PGPKeyPair master = new PGPKeyPair(PGPPublicKey.RSA_SIGN,
              generateKeyPair(strings[11], null, size),
              now, nameCertainly);
      SecureRandom random = new SecureRandom();
      PGPKeyRingGenerator gen = new PGPKeyRingGenerator(PGPSignature.DEFAULT_CERTIFICATION,
              master,
              userId,
              PGPEncryptedData.BLOWFISH,
              passphrase,
              true,
              null,
              null,
              random,
              nameCertainly);
      PGPKeyPair sub = new PGPKeyPair(PGPPublicKey.RSA_ENCRYPT,
              generateKeyPair(strings[11], null, size),
              now,
              nameCertainly);
      gen.addSubKey(sub);
      return gen.generateSecretKeyRing();
   }


   /**
    * The DSA master is sized by size and certified with POSITIVE_CERTIFICATION. The ElGamal subkey
    * ignores size, because its length follows from the fixed group in createElGamalKeyPair.
    */
   private PGPSecretKeyRing generateElGamalKeyRing(int size, String userId) throws Exception {
      Date now = new Date();
      String nameCertainly = strings[3];
      PGPKeyPair master = new PGPKeyPair(PGPPublicKey.DSA,
              generateKeyPair(strings[4], null, size),
              now,
              nameCertainly);
      SecureRandom random = new SecureRandom();
      PGPKeyRingGenerator gen = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION,
              master,
              userId,
              PGPEncryptedData.BLOWFISH,
              passphrase,
              true,
              null,
              null,
              random,
              nameCertainly);
      gen.addSubKey(createElGamalKeyPair(now, nameCertainly));
      return gen.generateSecretKeyRing();
   }


   /**
    * Parses g from entry 0 and p from entry 1. The generator is then initialised from the spec
    * alone, since a strength of 0 skips the size step.
    */
   private PGPKeyPair createElGamalKeyPair(Date now, String nameCertainly) throws Exception {
      BigInteger g = new BigInteger(strings[0], 16);
      BigInteger p = new BigInteger(strings[1], 16);
      ElGamalParameterSpec paramSpec = new ElGamalParameterSpec(p, g);
      return new PGPKeyPair(PGPPublicKey.ELGAMAL_ENCRYPT,
              generateKeyPair(strings[2], paramSpec, 0),
              now,
              nameCertainly
      );
   }


   /**
    * Entry 3 is the provider name passed to the JCA lookup. With a spec and strength 0 only the
    * spec applies. With a null spec and a non-zero strength only the size applies. If both were
    * given, the later initialize(strength) would win. With neither, the provider's defaults are
    * used.
    */
   private KeyPair generateKeyPair(String algorithm, AlgorithmParameterSpec spec, int strength) throws Exception {
      KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, strings[3]);
      if (spec != null) {
         generator.initialize(spec);
      }
      if (strength != 0) {
         generator.initialize(strength);
      }
      return generator.generateKeyPair();
   }


   private void showKeyExists(String userId) {
      // Shows the conflicting user ID so the user can change it before the dialog returns.
      new Notification(context, strings[9], strings[10]).show(userId);
   }


   /**
    * toCharArray yields a fresh array, so decodeString can overwrite it in place. Only a
    * one-character input is changed, XORed with 30; empty and longer inputs pass through
    * unchanged.
    */
   private static char[] xorChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 30;
      }
      return chars;
   }


   /**
    * Each char is XORed with a key picked by index % 5 from 71, 107, 29, 10 and 30. For example,
    * index 7 gives 7 % 5 = 2, so key 29. A single char gets 30 from xorChars and then 71 here, a
    * net XOR of 89. Because XOR undoes itself, running the routine twice restores the input.
    * intern makes equal results share one String.
    */
   private static String decodeString(char[] array) {
      int length = array.length;
      for (int index = 0; length > index; ++index) {
         char element = array[index];
         switch (index % 5) {
            case 0:
               element ^= 71;
               break;
            case 1:
               element ^= 107;
               break;
            case 2:
               element ^= 29;
               break;
            case 3:
               element ^= 10;
               break;
            default:
               element ^= 30;
         }
         array[index] = element;
      }
      return new String(array).intern();
   }
}
