/*
 * Yields the literal contents of an OpenPGP message as an InputStream. The constructor parses
 * everything up front. It decrypts with decryptKeys when they are given, unwraps one compression
 * layer, and, for a signed message with verificationKeys, prepares a one-pass signature. Each read
 * passes literal bytes through and feeds them to that signature. close closes the streams, then
 * checks the trailing signature and, for integrity-protected data, the integrity check, reporting
 * any mismatch as an IOException. Verification only sees the bytes actually read, so content must
 * be read to the end before close.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchProviderException;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;

public class
     PgpDecryptStream
        extends
            InputStream{

    private final InputStream source;
    /**
     * The factory is left positioned just after the literal data packet, so close can read the
     * trailing signature list. For compressed messages it is the inner, decompressing factory.
     */
    private final PGPObjectFactory factory;
    /**
     * Null when the message is unsigned or no verification keys were given. In that case reads
     * skip the update step and close skips verification.
     */
    private final PGPOnePassSignature signature;
    private final InputStream literalData;
    /**
     * Assigned inside decryptObject, and only when decrypt keys are given. It stays null for input
     * that was not decrypted, which skips the integrity check in close.
     */
    private PGPPublicKeyEncryptedData encryptedData;

    public
        PgpDecryptStream(
            InputStream source,
            PGPSecretKeyRing decryptKeys,
            char[] decryptPassPhrase,
            PGPPublicKeyRing verificationKeys)
                throws
                    IOException {

                Assert.notNull(source);
                this.source = source;
                try {
                    // PGPUtil.getDecoderStream accepts both ASCII-armored and binary input.
                    PGPObjectFactory factory = new PGPObjectFactory(PGPUtil.getDecoderStream(this.source));
                    Object messageObject = decryptObject(factory, decryptKeys, decryptPassPhrase);
                    // Only one compression layer is unwrapped. Replacing the factory makes every
                    // later nextObject call read from the decompressed stream.
                    if (messageObject instanceof PGPCompressedData) {
                        PGPCompressedData compressedData = (PGPCompressedData) messageObject;
                        factory = new PGPObjectFactory(new BufferedInputStream(compressedData.getDataStream()));
                        messageObject = factory.nextObject();
                    }
                    this.factory = factory;

                    if (messageObject instanceof PGPLiteralData) {
                        // Unsigned data
                        signature = null;
                        literalData = ((PGPLiteralData) messageObject).getInputStream();

                    } else if (messageObject instanceof PGPOnePassSignatureList) {
                        // Signed data
                        if (verificationKeys != null) {
                            // Only the first one-pass signature in the list is used. messages[0]
                            // is passed as the security provider name, here and in the other
                            // Bouncy Castle calls. findVerificationKey reads the signature field,
                            // so the assignment must come before initVerify.
                            signature = ((PGPOnePassSignatureList) messageObject).get(0);
                            signature.initVerify(findVerificationKey(verificationKeys), messages[0]);
                        } else {
                            signature = null;
                        }

                        // In a signed message the literal data packet follows the signature list.
                        // Any other object fails the cast, and that failure is wrapped below.
                        // Without verification keys the data is still returned, only unverified.
                        literalData = ((PGPLiteralData) this.factory.nextObject()).getInputStream();
                    } else {
                        // After decryption and decompression, anything other than literal data or
                        // a one-pass signature list is rejected, such as an encrypted list read
                        // without decrypt keys.
                        throw new IOException(messages[3]);
                    }
                } catch (MissingSecretKeyException e) {
                    throw
                        new IOException(messages[4] + e.getKeyId() + messages[6]);
                } catch (MissingPublicKeyException e) {
                    throw
                        new IOException(messages[5] + e.getKeyId() + messages[6]);
                } catch (Exception e) {
                    throw toIOException(e);
                }
            }

    public
        int
            read()
                throws
                    IOException{

                // The byte is read before the signature is updated; the end-of-stream value -1 is
                // not fed to the signature.
                int res = literalData.read();
                try {
                    updateSignature(res);
                    return res;
                } catch (Exception e) {
                    throw toIOException(e);
                }
            }

    public
        int
            read(byte[] b, int off, int len)
                throws
                    IOException{

                // res is -1 at end of stream, and updateSignature skips only that value; a count
                // of 0 passes through as an empty update.
                int res = literalData.read(b, off, len);
                try {
                    updateSignature(b, off, res);
                    return res;
                } catch (Exception e) {
                    throw toIOException(e);
                }
            }

    public
        void
            close()
                throws
                    IOException{

                // Both streams are closed before verification, so a failed check still releases
                // them. Verification errors are then rethrown as IOException.
                IOTools.close(literalData);
                IOTools.close(source);
                try {
                    verifySignature();
                    // The integrity check applies only to integrity-protected packets, and it
                    // covers only the decrypted data read so far.
                    if (encryptedData != null && encryptedData.isIntegrityProtected() && !encryptedData.verify()) {
                        throw
                            new PGPException("integrity check failed");
                    }
                } catch (Exception e) {
                    throw toIOException(e);
                }
            }

    private
        Object
            decryptObject(
                PGPObjectFactory factory,
                PGPSecretKeyRing decryptKeys,
                char[] decryptPassPhrase)
                    throws
                        Exception{

                // Without keys, the first non-marker object is returned as it stands.
                if (decryptKeys == null) {
                    return nextDataObject(factory);
                } else {
                    Iterator encryptedObjects = findEncryptedDataList(factory).getEncryptedDataObjects();
                    // Walks the encrypted-data entries until one whose key id is in decryptKeys,
                    // or until the list runs out. For example, with entries [A, B] and a ring
                    // holding only B, A is skipped and B is kept. If nothing matches, the last
                    // entry stays, and findPrivateKey then reports its key id as missing. An empty
                    // list makes next() throw, and that error is wrapped by the constructor.
                    do {
                        encryptedData = (PGPPublicKeyEncryptedData) encryptedObjects.next();
                    } while (decryptKeys.getSecretKey(encryptedData.getKeyID()) == null && encryptedObjects.hasNext());
                    PGPPrivateKey privateKey = findPrivateKey(decryptKeys, encryptedData.getKeyID(), decryptPassPhrase);
                    // Returns the first object inside the decrypted stream, which the constructor
                    // then treats as compressed data, literal data or a signature list.
                    return
                        new PGPObjectFactory(
                            encryptedData.getDataStream(privateKey, messages[0])).nextObject();
                }
            }

    private
        PGPPrivateKey
            findPrivateKey(
                PGPSecretKeyRing keyRing,
                long keyId,
                char[] pass)
                    throws
                        PGPException,
                        NoSuchProviderException,
                        MissingSecretKeyException{

                // A pass phrase that fails to unlock the key surfaces as an exception from
                // extractPrivateKey, and the constructor wraps it in IOException.
                PGPSecretKey secretKey = keyRing.getSecretKey(keyId);
                if (secretKey == null) {
                    throw
                        new MissingSecretKeyException(keyId, null);
                } else {
                    return
                        secretKey.extractPrivateKey(
                            pass,
                            messages[0]);
                }
            }

    private
        PGPPublicKey
            findVerificationKey(PGPPublicKeyRing keyRing)
                throws
                    PGPException,
                    MissingPublicKeyException{

                // Looks the key up by the id stored in the one-pass signature. A null result
                // becomes MissingPublicKeyException, which the constructor turns into a message
                // carrying that id.
                PGPPublicKey publicKey = keyRing.getPublicKey(signature.getKeyID());
                if (publicKey == null) {
                    throw
                        new MissingPublicKeyException(
                            signature.getKeyID(),
                            null);
                } else {
                    return publicKey;
                }
            }

    private
        Object
            nextDataObject(PGPObjectFactory factory)
                throws
                    Exception{

                // Marker packets are skipped. Reaching the end of the stream before any other
                // object is an error.
                Object next;
                do {
                    next = factory.nextObject();
                    if (next == null) {
                        throw
                            new Exception(
                                messages[7]);
                    }
                } while (next instanceof PGPMarker);

                return next;
           }

    /**
     * Every object before the encrypted data list is discarded, not just markers. Reaching the end
     * of the stream without one raises messages[1].
     */
    private PGPEncryptedDataList findEncryptedDataList(PGPObjectFactory factory) throws IOException {
        Object object;
        do {
            object = factory.nextObject();
            if (object == null) {
                throw new IOException(messages[1]);
            }
        } while (!(object instanceof PGPEncryptedDataList));
        return (PGPEncryptedDataList) object;
    }
    
    private
        void
            updateSignature(int read)
                throws
                    Exception{

                if (read != -1 && signature != null) {
                    signature.update(
                        (byte) read);
                }
            }

    private
        void
            updateSignature(byte[] buffer, int offset, int length)
                throws
                    Exception{

                if (length != -1 && signature != null) {
                    signature.update(buffer, offset, length);
                }
            }

    private
        void
            verifySignature()
                throws
                    Exception{

                if (signature == null) {
                    return;
                }
                // Once the literal data has been consumed, the next object is expected to be the
                // signature list; only its first signature is compared.
                PGPSignatureList signatureList = (PGPSignatureList) factory.nextObject();
                if (!signature.verify(signatureList.get(0))) {
                    throw
                        new Exception(messages[2]);
                }
            }

    private
        IOException
            toIOException(Exception e) {

                // The new exception copies the original message and keeps the original exception
                // as its cause, so the stack trace is preserved.
                IOException ioException = new IOException(e.getMessage());
                ioException.initCause(e);
                return ioException;
            }

    /**
     * Entries are used by role: 0 is the provider name; 1 is a missing encrypted list; 2 is a
     * signature mismatch; 3 is an unsupported message; 4 and 5 prefix a missing secret or public
     * key id, and 6 follows it; 7 is an empty message.
     */
    private static final String[] messages = {
       unmaskString(toMaskedChars("")),
            unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")),
                    unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")),
                unmaskString(toMaskedChars("")),
               unmaskString(toMaskedChars("")),
           unmaskString(toMaskedChars(""))
    };

    public static boolean guard;

    private static
        char[]
            toMaskedChars(String s){

                // Only a one-character input is XORed, with 0x2d; other lengths pass through
                // unchanged.
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x2d;
                }
                return chars;
            }

    private static
        String
            unmaskString(char[] chars){

                // Same position-keyed XOR as the codec, cycling through 64, 13, 89, 83 and 45. For
                // example, position 7 uses 89 because 7 % 5 is 2.
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 64;
                            break;
                        case 1:
                            key = 13;
                            break;
                        case 2:
                            key = 89;
                            break;
                        case 3:
                            key = 83;
                            break;
                        default:
                            key = 45;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                return new String(chars).intern();
            }

}
