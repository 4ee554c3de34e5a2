package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import java.security.PublicKey;
import java.util.Date;

/**
 * A public key of a key store, with the date it was added.
 */
public final class PublicKeyRecord {

    private final PublicKey key;
    private Date creationDate;

    public PublicKeyRecord(PublicKey key, Date creationDate) {
        Assert.notNull(key);
        this.key = key;
        setCreationDate(creationDate);
    }

    public PublicKeyRecord(PublicKey key) {
        this(key, new Date());
    }

    public PublicKey getKey() {
        return key;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

}
