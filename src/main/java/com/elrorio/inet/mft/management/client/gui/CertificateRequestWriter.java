/*
 * Turns a generated key pair into a PKCS#10 certificate signing request and writes it to a file.
 * The writer binds itself to KeyPairGenerationEvent when constructed and unbinds in destroy. For
 * each event, handle builds the request from the event's key name and key pair, frames the Base64
 * encoding with fixed text, and writes it to the event's alias as a path. Success marks the event
 * handled; any failure is stored on the event instead.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.security.KeyPair;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;

class CertificateRequestWriter implements Destroyable, EventResultHandler {

    private static final String matchingSignatureAlgorithm = decodeString(stringToChars(""));
    private static final String defaultSignatureAlgorithm = decodeString(stringToChars(""));
    private final EventContext context;
    private static final String[] strings = new String[]{
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
    };

    public CertificateRequestWriter(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(KeyPairGenerationEvent.class, this);
    }

    public void handle(KeyPairGenerationEvent event) {
        try {
            String request = buildCsr(event.getKeyName(), event.getKeyPair());
            // The alias is used directly as a file path, so a relative alias resolves against the
            // process working directory.
            File file = new File(event.getAlias());
            IOTools.writeFile(request, file, strings[3]);
            event.setHandled();
        } catch (Throwable t) {
            event.setError(t);
        }
    }

    public void destroy() {
        context.unbind(KeyPairGenerationEvent.class, this);
    }

    private String buildCsr(String commonName, KeyPair pair) throws Exception {
        // The key name must be a distinguished name string, for example "CN=host"; otherwise
        // X500Principal throws IllegalArgumentException, which handle records on the event.
        X500Principal subject = new X500Principal(commonName);
        String signatureAlgorithm = selectSignatureAlgorithm(pair);
        // Signed with the pair's private key over its public key; the null argument means the
        // request carries no attributes.
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(signatureAlgorithm, subject, pair.getPublic(), null, pair.getPrivate());
        byte[] rawData = request.getEncoded();
        StringBuffer buffer = new StringBuffer(strings[1]);
        buffer.append(Base64Format.formatData(rawData)).append(strings[0]);
        buffer.append(strings[2]);
        return buffer.toString();
    }

    private String selectSignatureAlgorithm(KeyPair pair) {
        // A case-insensitive match of the public key's algorithm name against a table entry picks
        // one signature algorithm; any other key type gets the default.
        return pair.getPublic().getAlgorithm().equalsIgnoreCase(strings[4]) ? matchingSignatureAlgorithm : defaultSignatureAlgorithm;
    }

    private static char[] stringToChars(String data) {
        char[] test = data.toCharArray();
        if (test.length == 1) {
            test[0] ^= 'O';
        }
        return test;
    }

    // Reverses the build-time string obfuscation.
    private static String decodeString(char[] data) {
        int i = 0;
        int length = data.length;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 79;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }
}
