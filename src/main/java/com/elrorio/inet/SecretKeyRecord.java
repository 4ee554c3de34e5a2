package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

public class SecretKeyRecord {
    public static final String DEFAULT_NAME;
    static {
      final char[] c_name = toCharArrayMasked("");
      DEFAULT_NAME = unmaskString(c_name);
    }

    private final String name;
    private final String transform;
    private final String label;
    private final byte[] key;
    private final byte[] payload;
    private final String metadata;
    public SecretKeyRecord(final String name, final String transform, final String label,
            final byte[] key, final byte[] payload, final String metadata) {
      super();
      
      final boolean bool = AbstractPemKeyReader.debug;
      Assert.notNull(name);
      Assert.notNull(transform);
      Assert.notNull(label);
      Assert.notNull(key);
      Assert.notNull(payload);
      Assert.notNull(metadata);

      this.name = name;
      this.transform = transform;
      this.label = label;
      this.key = (byte[])key.clone();
      this.payload = (byte[])payload.clone();
      this.metadata = metadata;
      if (bool) { AbstractEvent.toggled = !AbstractEvent.toggled; }
    }
    /**
     * Returns entry name.
     *
     * @return name
     */
    public String getName() {
        return name;
    }
    /**
     * Returns whether cipher transform used for encrypting payload is different
     * than default.
     *
     * @return whether cipher transform used for encrypting payload is different
     *  than default
     */
    public boolean needsRekey() {
      return !transform.equalsIgnoreCase(DEFAULT_NAME);
    }
    /**
     * Returns transform used for encrypting payload.
     *
     * @return transform used for encrypting payload
     */
    public String getTransform() {
        return transform;
    }
    /**
     * Returns secret key label.
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }
    /**
     * Returns key bytes.
     *
     * @return key bytes
     */
    public byte[] getKey() {
        return (byte[])key.clone();
    }
    /**
     * Returns encrypted secret key material.
     *
     * @return encrypted key material
     */
    public byte[] getPayload() {
      return (byte[])payload.clone();
    }
    /**
     * Returns metadata.
     *
     * @return metadata
     */
    public String getMetadata() {
        return metadata;
    }
    /**
     * Returns record whose payload is converted from its transform to the default one.
     *
     * @return key record
     *
     * @throws DigestException if error occurs converting payload
     */
    public SecretKeyRecord reencrypt(final CipherRegistry formatter, final CipherParams secret)
            throws DigestException {
        Assert.notNull(formatter);
        Assert.notNull(secret);

        if (!needsRekey()) {
            return this;
        }
        try {
            final byte[] bytes = formatter.createDecryptCipher(transform, secret).doFinal(payload);
            return new SecretKeyRecord(name, DEFAULT_NAME, label, key, bytes, metadata);
        } catch (final Exception e) {
            throw new DigestException(e.getMessage());
        }
    }
    /**
     * Encrypts payload with specified cipher transform and passphrase.
     *
     * @param transform transform
     *
     * @return key record
     *
     * @throws DigestException if error occurs encrypting payload
     */
    public SecretKeyRecord rekey(final String transform, final CipherRegistry registry,
            final CipherParams s) throws DigestException {
        Assert.isValidString(transform);
        Assert.notNull(registry);
        Assert.notNull(s);

        try {
            return new SecretKeyRecord(name, transform, label, key,
                    registry.createEncryptCipher(transform, s).doFinal(payload), metadata);
        } catch (final Exception e) {
            throw new DigestException(e.getMessage());
        }
    }
    @Override
    public String toString() {
        return name + LABELS[2] + ((needsRekey()) ? LABELS[1] : LABELS[0]);
    }

    private static final String[] LABELS = {
        unmaskString(toCharArrayMasked("")),
        unmaskString(toCharArrayMasked("")),
        unmaskString(toCharArrayMasked(""))
    };
    private static char[] toCharArrayMasked(final String source) {
      final char[] chars = source.toCharArray();
      if (chars.length == 1) {
        chars[0] ^= 54;
      }
      return chars;
    }
    private static String unmaskString(final char[] chars) {
      for (int index = 0, total = chars.length; index < total; index++) {
        chars[index] ^= switch(index % 5) {
          case 0 -> 5;
          case 1 -> 31;
          case 2 -> 34;
          case 3 -> 71;
          default -> 54;
        };
      }
      return new String(chars).intern();
    }
}
