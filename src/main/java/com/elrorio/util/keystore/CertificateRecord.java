package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

/**
 * A certificate of a key store, with the date it was added.
 */
public final class CertificateRecord {

    private final Certificate certificate;
    private Date creationDate;

    public CertificateRecord(Certificate certificate, Date creationDate) {
        Assert.notNull(certificate);
        this.certificate = certificate;
        setCreationDate(creationDate);
    }

    public CertificateRecord(Certificate certificate) {
        this(certificate, new Date());
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public PublicKey getPublicKey() {
        return certificate.getPublicKey();
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

}
