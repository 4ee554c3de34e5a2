package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * Key pair and certificate chain record.
 */
public final class KeyPairRecord {

    private final KeyPair keyPair;
    private Certificate[] certificates;
    private Date creationDate;
    public static int breakFlag;

    /**
     * Constructs a key pair record.
     * @param keyPair key pair
     * @param certificates certificate chain
     * @param creationDate created date
     */
    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates, Date creationDate) {

        Assert.notNull(keyPair);

        this.keyPair = keyPair;

        setCertificates(certificates);
        setCreationDate(creationDate);
    }

    /**
     * Constructs a key pair record.
     * @param keyPair key pair
     * @param certificates certificate chain
     */
    public KeyPairRecord(KeyPair keyPair, Certificate[] certificates) {

        this(keyPair, certificates, new Date());
    }

    /**
     * Constructs a key pair record.
     * @param keyPair key pair
     */
    public KeyPairRecord(KeyPair keyPair) {

        this(keyPair, new Certificate[0]);
    }

    /**
     * Returns the key pair.
     * @return key pair
     */
    public KeyPair getKeyPair() {

        return keyPair;
    }

    /**
     * Returns the public key from the key pair.
     * @return public key
     */
    public PublicKey getPublic() {

        return keyPair.getPublic();
    }

    /**
     * Returns the private key from the key pair.
     * @return private key
     */
    public PrivateKey getPrivate() {

        return keyPair.getPrivate();
    }

    /**
     * Returns the certificate chain.
     * @return certificate chain (leaf to root)
     */
    public Certificate[] getCertificates() {

        return certificates;
    }

    /**
     * Sets the certificate chain.
     * @param certificates certificate chain (leaf to root)
     */
    public void setCertificates(Certificate[] certificates) {

        Assert.notNull(certificates);

        this.certificates = certificates;
    }

    /**
     * Returns the created date.
     * @return created date
     */
    public Date getCreationDate() {

        return creationDate;
    }

    /**
     * Sets the created date.
     * @param creationDate created date
     */
    public void setCreationDate(Date creationDate) {

        Assert.notNull(creationDate);

        this.creationDate = creationDate;
    }

}
