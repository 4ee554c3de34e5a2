package com.elrorio.inet;

/**
 * Cipher factory whose transforms leave the data unchanged.
 */
public final class BlockCipherFactory2
    implements KeyExchange {

    /**
     * Creates a new instance of <code>BlockCipherFactory2</code>.
     */
    public BlockCipherFactory2() {
    }

    /**
     * Returns the required key length.
     *
     * @return int The key length.
     */
    public int getKeyLength() {
        return 0;
    }

    /**
     * Returns the block size.
     *
     * @return int The block size.
     */
    public int getBlockSize() {
        return 8;
    }

    /**
     * Returns an encryption implementation.
     *
     * @param key The key.
     * @param iv The initial vector.
     *
     * @return BlockTransform The transform.
     */
    public BlockTransform encrypt(byte[] key, byte[] iv) {
        return new ByteCopier();
    }

   /**
    * Returns a decryption implementation.
    *
    * @param key The key.
    * @param iv The initial vector.
    *
    * @return BlockTransform The transform.
    */
   public BlockTransform decrypt(byte[] key, byte[] iv) {
       return new ByteCopier();
   }
}
