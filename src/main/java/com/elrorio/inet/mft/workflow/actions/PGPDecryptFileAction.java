/*
 * Workflow action that decrypts a PGP file with a secret key ring and an optional verification
 * ring, both found by alias. It writes the output to a file derived from the source name and the
 * destination setting. execute resolves the output file first, then looks up both rings through
 * the inherited methods, then passes everything to the shared factory's decrypter with the
 * inherited PASSWORD. Output names are made by stripping a known extension or appending another,
 * using arrays that later static blocks fill in at class initialization, before any instance can
 * call adjustExtension.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.PathField;

import java.io.File;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class PGPDecryptFileAction extends PGPAction {

    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;
    private static final String decodedStrings[];
    private String file;
    private String destination;
    private String privateDecryptionKey;
    private String verificationKey;
    /**
     * Defaults to false, so the encrypted source is kept unless the flag is set.
     */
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

    /**
     * Unlike the other actions, these setters store values without an Assert check; a null file
     * fails only later, when new File(file) in execute throws NullPointerException.
     */
    public void setFile(String file) {
        this.file = file;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getPrivateDecryptionKey() {
        return privateDecryptionKey;
    }

    public void setPrivateDecryptionKey(String privateDecryptionKey) {
        this.privateDecryptionKey = privateDecryptionKey;
    }

    public String getVerificationKey() {
        return verificationKey;
    }

    public void setVerificationKey(String verificationKey) {
        this.verificationKey = verificationKey;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    @Override
    protected void execute() throws Exception {
        File f = new File(file);
        File dest = createDestinationFile(f, destination);
        // Either ring may be null when its alias is unset, because the lookups return null for
        // invalid strings; the decrypter receives them as they are.
        PGPSecretKeyRing decryptionRing = findDecryptionKeys(privateDecryptionKey);
        PGPPublicKeyRing verifyRing = findVerificationKeys(verificationKey);
        FACTORY.createDecrypter(decryptionRing, PASSWORD, verifyRing).decrypt(f, dest);
        // Deletion follows only a decrypt call that returned normally.
        if (deleteSource) {
            f.delete();
        }
        // Fragment 1 comes first, and fragment 0 sits between the source and destination paths.
        resultMessage = decodedStrings[1] + f.getAbsolutePath() + decodedStrings[0] + dest.getAbsolutePath();
    }

    /**
     * Handles three cases. With no valid destination, the output goes beside the source as
     * f.getParent() plus the adjusted name; a bare name such as data has a null parent and gives a
     * path relative to the working directory. An existing directory receives the adjusted name
     * inside it. Any other value, including a path that does not exist yet, is used as the output
     * file itself.
     */
    private File createDestinationFile(File f, String d) {
        if (!StringTools.isValidString(d)) {
            String s = f.getName();
            return new File(f.getParent(), adjustExtension(s));
        }
        File pfile = new File(d);
        if (pfile.isDirectory()) {
            String s = f.getName();
            return new File(pfile, adjustExtension(s));
        }
        else {
            return pfile;
        }
    }

    /**
     * Extensions are tried in array order, and the first suffix that matches is cut off, so with E
     * as EXTENSIONS[0] the name report + E becomes report. With no match, ADDED_EXTENSION is
     * appended. When the flag read below is set, the loop stops after testing the first entry.
     */
    private String adjustExtension(String fname) {
        boolean flag = AbstractRemoteAction.breakFlag;
        int i = 0;
        do {
            // The bound check sits at the top of the do body, so an empty EXTENSIONS array goes
            // straight to appending.
            if (i >= EXTENSIONS.length) break;
            String extension = EXTENSIONS[i];
            if (fname.endsWith(extension)) {
                return fname.substring(0, fname.length() - extension.length());
            }
            i++;
        } while (!flag);
        return fname + ADDED_EXTENSION;
    }
    private static char[] xorChars(String s) {

        char[] c = s.toCharArray();
        if(c.length == 1)
            c[0] = (char)(c[0] ^ 0x1d);

        return c;

    } // #xorChars(String)

    /**
     * Keys repeat every five indexes, 0x7d, 0x59, 0x7e, 0x7 and 0x1d for remainders 0 to 4; the
     * array is overwritten and the result is interned.
     */
    private static String decodeString(char[] c) {

        for(int i = 0; i < c.length; i++) {

            char ch = c[i];

            if((i % 5) == 3)
                ch = (char)(ch ^ 0x7);
            else if((i % 5) == 0)
                ch = (char)(ch ^ 0x7d);
            else if((i % 5) == 1)
                ch = (char)(ch ^ 0x59);
            else if((i % 5) == 2)
                ch = (char)(ch ^ 0x7e);
            else
                ch = (char)(ch ^ 0x1d);

            c[i] = ch;

        } // for
        return (new String(c)).intern();

    } // #decodeString(char[])

    static {

        DESCRIPTION = decodeString(xorChars(""));

        decodedStrings = new String[2];
        decodedStrings[0] = decodeString(xorChars(""));
        decodedStrings[1] = decodeString(xorChars(""));

        // A file field, a path field, two choice fields built with true and a boolean field
        // defaulting to false, followed by the log descriptor; only the first passes true as its
        // second argument.
        DESCRIPTORS = (new PropertyDescriptor[] {(
                new PropertyDescriptor(decodeString(xorChars("")), true, new FileField())), (
                new PropertyDescriptor(decodeString(xorChars("")), false, new PathField())), (
                new PropertyDescriptor(decodeString(xorChars("")), false, new ChoiceField(true))), (
                new PropertyDescriptor(decodeString(xorChars("")), false, new ChoiceField(true))), (
                new PropertyDescriptor(decodeString(xorChars("")), false, new BooleanField(false))),
                LOG_ACTION_DESCRIPTOR
        });

    } // #static
    /**
     * Declared after the descriptor block but read only by adjustExtension at run time, after
     * class initialization has filled it in.
     */
    private static final String EXTENSIONS[];

    static {
        EXTENSIONS = (new String[] {
                decodeString(xorChars("")),
                decodeString(xorChars(""))
        });

    } // #static
    private static final String ADDED_EXTENSION;

    static {
        // Set in its own static block at class initialization, so it is ready before
        // adjustExtension appends it.
        ADDED_EXTENSION = decodeString(xorChars(""));

    } // #static
} // PGPDecryptFileAction
