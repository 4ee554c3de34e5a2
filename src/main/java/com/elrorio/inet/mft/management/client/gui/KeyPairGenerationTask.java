package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.gui.keys.CertificateGenerator;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.StringResource;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;

public class KeyPairGenerationTask extends LongTask {

    private static final String title;
    private static final String provider = decodeString(xorChars(""));

    private final String algorithm;
    private final int keySize;
    private final CertificateGenerator certificateFactory;
    private KeyPair keyPair;
    private Certificate certificate;

    public KeyPairGenerationTask(EventContext eventContext, String algorithm, int keySize, CertificateGenerator certificateFactory) {
        super(
                new StringResource(eventContext, title).toString(),
                true
        );
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        this.keySize = keySize;

        Assert.notNull(certificateFactory);
        this.certificateFactory = certificateFactory;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public KeyPairGenerationTask runAndCheck() throws Throwable {
        start();
        assertSuccess();
        return this;
    }

    @Override
    protected void execute() throws Exception {
        keyPair = createKeyPair();
        certificate = certificateFactory.generateCertificate(keyPair);
    }

    private KeyPair createKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);
        generator.initialize(keySize, new SecureRandom());
        return generator.generateKeyPair();
    }

    static
    {
        title = decodeString(xorChars(""));
    }

    private static char[] xorChars(String paramString)
    {
        char[] arrayOfChar = paramString.toCharArray();
        // single-character literals carry an extra XOR
        if (arrayOfChar.length == 1) {
            arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x42));
        }
        return arrayOfChar;
    }

    private static String decodeString(char[] paramArrayOfChar)
    {
        // reverses the rotating XOR applied to string literals
        int i = paramArrayOfChar.length;
        for(int j = 0; j < i; j++)
        {
            paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ ")\u007F\u0001OB".charAt(j % 5)));
        }
        return new String(paramArrayOfChar).intern();
    }
}
