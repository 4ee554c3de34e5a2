/*
 * Workflow action that PGP-encrypts one file, with optional signing, compression, PEM output and
 * deletion of the source. The setters store the configuration and execute reads it. execute first
 * resolves the output path, then looks up the encryption key and an optional signing key through
 * inherited helpers. It passes them to an encrypter from FACTORY and then sets resultMessage from
 * the source and destination paths.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSecretKey;

public class PGPEncryptFileAction extends PGPAction {


    /**
     * Seven action-specific descriptors followed by the shared LOG_ACTION_DESCRIPTOR; the second
     * constructor argument is true only for the first entry. getPropertyDescriptors returns this
     * array itself, so every caller sees the same instance.
     */
    private static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[]{
                    new PropertyDescriptor(decodeString(xorChars("")), true, new FileField()),
                    new PropertyDescriptor(decodeString(xorChars("")), false, new PathField()),
                    new PropertyDescriptor(decodeString(xorChars("")), false, new ChoiceField(true)),
                    new PropertyDescriptor(decodeString(xorChars("")), false, new ChoiceField(true)),
                    new PropertyDescriptor(decodeString(xorChars("")), false, new BooleanField(true)),
                    new PropertyDescriptor(decodeString(xorChars("")), false, new BooleanField(true)),
                    new PropertyDescriptor(decodeString(xorChars("")), false, new BooleanField(false)),
                    LOG_ACTION_DESCRIPTOR
            };

    private static final String DESCRIPTION = decodeString(xorChars(""));
    /**
     * Appended to the source file name when no destination is given, or when the destination is an
     * existing directory.
     */
    private static final String EXTENSION = decodeString(xorChars(""));
    private String file;
    /**
     * May be empty, a directory, or a full target file path; createDestinationFile decides which
     * case applies.
     */
    private String destination;
    private String publicEncryptionKey;
    private String privateSigningKey;
    private boolean compress;
    private boolean usePemFormat;
    private boolean deleteSource;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

   public String getFile() {
      return file;
   }
   public void setFile(String file) {
      this.file = file;
   }
   public String getDestination() {
      return destination;
   }
   public void setDestination(String destination) {
      this.destination = destination;
   }
   public String getPublicEncryptionKey() {
      return publicEncryptionKey;
   }
   public void setPublicEncryptionKey(String publicEncryptionKey) {
      this.publicEncryptionKey = publicEncryptionKey;
   }
   public String getPrivateSigningKey() {
      return privateSigningKey;
   }
   public void setPrivateSigningKey(String privateSigningKey) {
      this.privateSigningKey = privateSigningKey;
   }
   public boolean getCompress() {
      return compress;
   }
   public void setCompress(boolean compress) {
      this.compress = compress;
   }
   public boolean getUsePemFormat() {
    return usePemFormat;
 }
   public void setUsePemFormat(boolean usePemFormat) {
    this.usePemFormat = usePemFormat;
 }
   public boolean getDeleteSource() {
      return deleteSource;
   }
   public void setDeleteSource(boolean deleteSource) {
      this.deleteSource = deleteSource;
   }

    @Override
    protected void execute() throws Exception {
        File source = new File(file);
        File destinationFile = createDestinationFile(source, destination);
        PGPPublicKey encryptionKey = findEncryptionKey(publicEncryptionKey);
        PGPSecretKey signingKey = findSigningKey(privateSigningKey);
        // The private key is extracted only when a signing key was found, using the inherited
        // PASSWORD and strings[0]. With no signing key, privateKey stays null and the recipient
        // below is an empty string.
        PGPPrivateKey privateKey = signingKey != null ? signingKey.extractPrivateKey(PASSWORD, strings[0]) : null;
        // The recipient text is the user id of the signing key's public half, so it is only filled
        // in when signing.
        String recipient = signingKey != null ? getUserId(signingKey.getPublicKey()) : "";
        // The fourth encrypter argument is always false here; compress and usePemFormat are
        // forwarded unchanged from the configured properties.
        FACTORY.createEncrypter(encryptionKey, privateKey, recipient, false, compress, usePemFormat).encrypt(source, destinationFile);
        // Reached only if encrypt returned normally, so a failed encryption throws before the
        // source can be removed.
        if (deleteSource) {
            source.delete();
        }
        // Joins three strings entries with the absolute source and destination paths for the
        // workflow log.
        resultMessage = strings[1] + source.getAbsolutePath() + strings[2] + destinationFile.getAbsolutePath();
    }

   /**
    * Three cases. An invalid destination gives a sibling of the source, for example /in/a.txt
    * becomes /in/a.txt plus EXTENSION. An existing directory /out gives /out/a.txt plus EXTENSION.
    * Any other path is used as given. A path that does not exist yet is not a directory, so it is
    * treated as the target file. For a bare source name with no parent, new File(null, name)
    * resolves against the current directory.
    */
   private File createDestinationFile(File file, String destination) {
      if (!StringTools.isValidString(destination)) {
         return new File(file.getParent(), file.getName() + EXTENSION);
      } else {
         File destinationFile = new File(destination);
         if (destinationFile.isDirectory()) {
            return new File(destinationFile, file.getName() + EXTENSION);
         }
         return destinationFile;
      }
   }

    // Applies the single-character key to a one-character obfuscated literal
    private static char[] xorChars(String v) {
        char[] chars = v.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 82;
        }
        return chars;
    }

    // XOR-decodes an obfuscated literal with a repeating five-value key
    private static String decodeString(char[] chars) {
        for(int i = 0, size = chars.length; size > i; i++) {
            char current = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 54;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 20;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[i] = (char)(current ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Message pieces for execute: index 0 goes to extractPrivateKey, and indexes 1 and 2 frame the
     * paths in resultMessage. It is declared after the other static fields, but execute only runs
     * once class initialization has finished.
     */
    private static final String[] strings = new String[]{
    	decodeString(xorChars("")),
    	decodeString(xorChars("")),
    	decodeString(xorChars(""))
    };

}
