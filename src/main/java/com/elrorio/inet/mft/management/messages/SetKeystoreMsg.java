/*
 * Carries a full keystore replacement made of certificates, public keys, key pairs and a PGP
 * keystore, along with the context and id kept by ManagerMsg. createOutgoing obtains an id through
 * GetIdRequest and then calls the constructor; the assembler calls the constructor directly after
 * decoding the four parts. accept hands the message to a SetKeystoreMsg$Handler, and getName and
 * getParametersString draw on the labels array.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

/**
 * Set Keystore props request message.
 */
public class SetKeystoreMsg extends ManagerMsg {

   private final CertificateMap certificates;
   private final PublicKeyMap publicKeys;
   private final KeyPairMap keyPairs;
   private final PgpKeystore pgpKeys;

   /**
    * Built once at class load; getName uses index 1 and getParametersString uses index 0.
    */
   private static final String[] labels = new String[]{
         xorToString(prepareChars("")),
         xorToString(prepareChars(""))
   };

   public static SetKeystoreMsg createOutgoing(ClientSessionContext context,
                                               CertificateMap certificates,
                                               PublicKeyMap publicKeys,
                                               KeyPairMap keyPairs,
                                               PgpKeystore pgpKeys) {
      // The id is obtained before any of the four arguments is checked, so a null argument still
      // uses up one id.
      long id = new GetIdRequest(context).fire().getId();
      return new SetKeystoreMsg(context, id, certificates, publicKeys, keyPairs, pgpKeys);
   }

   public SetKeystoreMsg(ClientSessionContext context, long id, CertificateMap certificates,
                         PublicKeyMap publicKeys, KeyPairMap keyPairs, PgpKeystore pgpKeys) {
      super(context, id);

      // Each of the four parts goes through Assert.notNull before its final field is assigned, in
      // declaration order.
      Assert.notNull(certificates);
      this.certificates = certificates;
      Assert.notNull(publicKeys);
      this.publicKeys = publicKeys;
      Assert.notNull(keyPairs);
      this.keyPairs = keyPairs;
      Assert.notNull(pgpKeys);
      this.pgpKeys = pgpKeys;
   }

   public CertificateMap getCertificates() {
      return certificates;
   }

   public PublicKeyMap getPublicKeys() {
      return publicKeys;
   }

   public KeyPairMap getKeyPairs() {
      return keyPairs;
   }

   /**
    * Returns the held PgpKeystore that the assembler writes last.
    */
   public PgpKeystore getPgpKeys() {
      return pgpKeys;
   }

   @Override
   public String getName() {
      return labels[1];
   }

   /**
    * For id 5 the result is labels[0] followed by "5".
    */
   @Override
   public String getParametersString() { return labels[0] + id; }

   /**
    * The cast assumes a SetKeystoreMsg$Handler; any other handler raises ClassCastException.
    */
   @Override
   protected void accept(EventHandler handler) {
      ((SetKeystoreMsg$Handler) handler).handle(this);
   }

   private static char[] prepareChars(String s){
       char[] chars = s.toCharArray();
      // Only a one-char array changes: its char is XORed with 57 here and then with 116 at index 0
      // in xorToString.
      if (chars.length == 1){ chars[0] = (char) (chars[0] ^ (char) 57);}
       return chars;
   }

   private static String xorToString(char[] chars){
      int i = 0;
      for(int j = chars.length; i < j; i++){
            // The constant repeats every five positions, so index 1 and index 6 both use 39, and
            // index 4 uses 57.
            switch (i % 5){
                case 0: chars[i] = (char) (chars[i] ^ (char) 116); break;
                case 1: chars[i] = (char) (chars[i] ^ (char) 39); break;
                case 2: chars[i] = (char) (chars[i] ^ (char) 7); break;
                case 3: chars[i] = (char) (chars[i] ^ (char) 22); break;
                default: chars[i] = (char) (chars[i] ^ (char) 57); break;
            }
      }
      return new String(chars).intern();
   }
}
