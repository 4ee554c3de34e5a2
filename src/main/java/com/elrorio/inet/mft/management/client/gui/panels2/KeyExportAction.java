/*
 * Exports the PGP keyring selected in a PgpKeyringPanel to ASCII-armored files. actionPerformed
 * finds the selected ring and shows a KeyFilePanel in a dialog, reopening it until an export
 * succeeds or the user cancels. A secret ring is written re-encrypted under the passphrase the
 * user gave, followed by a public ring rebuilt from its keys. A public ring is written as it is.
 * Each writer logs its failure and returns false instead of throwing, and a false result brings
 * the dialog back.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class KeyExportAction extends ContextAction {

    /**
     * The passphrase the held secret keys are unlocked with, both when re-encrypting them and when
     * extracting private keys. It is set once in the static block.
     */
    private static final char[] keyPassword;

    private final PgpKeyringPanel panelHost;
    private final Logger logger;

    private static final String[] strings = new String[]{
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        decodeString(stringToChars("")),
    };

    static {
        keyPassword = decodeString(stringToChars("")).toCharArray();
    }

    public KeyExportAction(EventContext context, PgpKeyringPanel panelHost) {
        super(context, strings[5], strings[6]);
        Assert.notNull(panelHost);
        this.panelHost = panelHost;
        // The logger name comes from the string table.
        this.logger = Logger.getLogger(strings[7]);
    }

    public void actionPerformed(ActionEvent ae) {
        Object selectedKeyRing = getSelectedKeyRing();
        if (selectedKeyRing == null) {
            return;
        }

        boolean isSecret = selectedKeyRing instanceof PGPSecretKeyRing;
        // The panel is told whether the ring is secret, and later supplies the file names and
        // passphrase.
        KeyFilePanel panel = new KeyFilePanel(context, isSecret);
        StandardDialog exportDialog = new StandardDialog(
            null, new StringResource(context, strings[8]).toString(),
            panel, context
        );

        // The dialog shows at least once, and cancelling returns at once. Each failed export
        // reopens the same panel with its entries kept, so the user can change a file name or the
        // passphrase.
        do {
            if (!exportDialog.confirm()) {
                return;
            }
        } while (!exportKeyRing(
            selectedKeyRing, panel.getKeyFile(), panel.getPassword(), panel.getPublicKeyFile()
        ));
    }

    /**
     * Returns a PGPPublicKeyRing, a PGPSecretKeyRing, or null for any other selection.
     */
    private Object getSelectedKeyRing() {
        JPanel selectedPanel = panelHost.getSelectedPanel();
        if (selectedPanel instanceof PublicKeyRingPanel) {
            return ((PublicKeyRingPanel) selectedPanel).getPublicKeyRing();
        }
        if (selectedPanel instanceof SecretKeyRingPanel) {
            return ((SecretKeyRingPanel) selectedPanel).getSecretKeyRing();
        }
        return null;
    }

    private boolean exportKeyRing(Object keyRing, String privateKeyFile,
                                  char[] passphrase, String publicKeyFile) {
        // For a secret ring, && skips the public file when the secret export fails. Any other ring
        // is cast to PGPPublicKeyRing, which holds because getSelectedKeyRing returns only those
        // two types.
        if (keyRing instanceof PGPSecretKeyRing) {
            PGPSecretKeyRing secretKeyRing = (PGPSecretKeyRing) keyRing;
            return exportSecretKeyRing(secretKeyRing, privateKeyFile, passphrase)
                && exportPublicKeyFromSecret(secretKeyRing, publicKeyFile);
        }
        PGPPublicKeyRing publicKeyRing = (PGPPublicKeyRing) keyRing;
        return exportPublicKeyRing(publicKeyRing, publicKeyFile);
    }

    private boolean exportSecretKeyRing(PGPSecretKeyRing secretKeyRing, String privateKeyFile,
                                        char[] passphrase) {
        // A file name that StringTools.isValidString rejects skips this file and still counts as
        // success, so only one of the two files need be given.
        if (!StringTools.isValidString(privateKeyFile)) {
            return true;
        }

        FileOutputStream fos = null;
        ArmoredOutputStream out = null;
        try {
            // Declining the overwrite returns false, which reopens the dialog in actionPerformed.
            if (!canWriteFile(privateKeyFile)) {
                return false;
            }
            fos = new FileOutputStream(privateKeyFile);
            out = new ArmoredOutputStream(fos);

            // The copy is unlocked with keyPassword and locked with the user's passphrase before
            // being encoded. The ring held in memory is not changed.
            PGPSecretKeyRing.copyWithNewPassword(
                secretKeyRing, keyPassword, passphrase,
                4, new SecureRandom(), strings[0]
            ).encode(out);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[2], e);
            return false;
        } finally {
            // The armored stream is closed before the file stream, so the armor trailer is flushed
            // into the file first.
            IOTools.close(out);
            IOTools.close(fos);
        }
        return true;
    }

    private boolean exportPublicKeyRing(PGPPublicKeyRing publicKeyRing, String publicKeyFile) {
        if (!StringTools.isValidString(publicKeyFile)) {
            return true;
        }

        FileOutputStream fos = null;
        ArmoredOutputStream out = null;
        try {
            if (!canWriteFile(publicKeyFile)) {
                return false;
            }
            fos = new FileOutputStream(publicKeyFile);
            out = new ArmoredOutputStream(fos);
            publicKeyRing.encode(out);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[1], e);
            return false;
        } finally {
            IOTools.close(out);
            IOTools.close(fos);
        }
        return true;
    }

    /**
     * Rebuilds a public ring from a secret ring. The first secret key, unlocked with keyPassword,
     * becomes the master key pair under the first user ID of its public key. Each later secret key
     * is unlocked and added as a subkey, and the generated public ring is written out.
     */
    private boolean exportPublicKeyFromSecret(PGPSecretKeyRing secretKeyRing, String publicKeyFile) {
        int guard = PgpKeyringPanel.guard;
        if (!StringTools.isValidString(publicKeyFile)) {
            return true;
        }
        FileOutputStream fos = null;
        ArmoredOutputStream out = null;
        try {
            // logic to extract public key from secret key
            fos = new FileOutputStream(publicKeyFile);
            out = new ArmoredOutputStream(fos);

            PGPKeyPair keyPair = new PGPKeyPair(
                secretKeyRing.getPublicKey(),
                secretKeyRing.getSecretKey().extractPrivateKey(keyPassword, strings[0])
            );

            PGPKeyRingGenerator krgen = new PGPKeyRingGenerator(
                16, keyPair,
                keyPair.getPublicKey().getUserIDs().next().toString(),
                0, null, true, null, null, new SecureRandom(), strings[0]
            );

            int counter = 0;
            for (Iterator keys = secretKeyRing.getSecretKeys(); keys.hasNext(); ) {
                PGPSecretKey key = (PGPSecretKey) keys.next();
                // The first key is skipped because it is already the master key. For a master key
                // and two subkeys, the first pass continues and the next two passes add the
                // subkeys.
                if (counter++ == 0) {
                    continue;
                }
                keyPair = new PGPKeyPair(
                    key.getPublicKey(),
                    key.extractPrivateKey(keyPassword, strings[0])
                );
                krgen.addSubKey(keyPair);
                // When PgpKeyringPanel.guard is not zero, only the first subkey is added.
                if (guard != 0) {
                    break;
                }
            }

            krgen.generatePublicKeyRing().encode(out);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[1], e);
            return false;
        } finally {
            IOTools.close(out);
            IOTools.close(fos);
        }
        return true;
    }

    /**
     * A missing file can be written at once. An existing file is written only if the user
     * confirms, and the dialog is shown its absolute path.
     */
    private boolean canWriteFile(String file) {
        File keyFile = new File(file);
        return !keyFile.exists() || confirmOverwrite(keyFile.getAbsolutePath());
    }

    private boolean confirmOverwrite(String file) {
        Confirmation confirm = new Confirmation(context, strings[4], strings[3]);
        return confirm.show(file);
    }

    /**
     * Only a one-char string has its char XORed with 105; other strings pass through unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] charString = s.toCharArray();
        if (charString.length == 1) {
            charString[0] = (char) (charString[0] ^ 105);
        }
        return charString;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5, then interns the result.
     */
    private static String decodeString(char[] charString) {
        for (int counter = 0; counter < charString.length; counter++) {
            charString[counter] = (char) (charString[counter] ^ switch (counter % 5) {
                case 0: yield 72;
                case 1: yield 10;
                case 2: yield 27;
                case 3: yield 33;
                default: yield 105;
            });
        }
        return (new String(charString)).intern();
    }
}
