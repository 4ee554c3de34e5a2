/*
 * Provides the base for a Diffie-Hellman style key exchange step. accepts registers a fixed pair
 * of packet codecs on the session, calls the onHandshakeComplete hook, which is empty here, and
 * always admits the connection. Subclasses call generateKeyPair for a key pair over the group
 * formed from the modulus and prime fields, and computeSharedSecret to raise the peer's value to
 * their private exponent and encode the result as a length-prefixed byte string. Both helpers
 * rethrow every failure unchecked as RuntimeException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public abstract class DiffieHellmanHandshake
        extends AbstractHandlerRegistry
        implements ConnectionFilter {

    public static final BigInteger TWO = BigInteger.valueOf(2);
    /**
     * The constant is parsed from hexadecimal text at class load.
     */
    public static final BigInteger PRIME = new BigInteger(xorDecode(toXorChars("")), 16);

    protected static final String ALGORITHM_NAME = xorDecode(toXorChars(""));
    /**
     * Shared by every instance, so accepts registers these same codec objects for every session.
     */
    protected static final PacketCodec[] validators = {new ByteBlockCodec(), new SignedKeyReplyCodec()};

    protected final BigInteger prime;
    protected final BigInteger modulus;
    protected final String provider;

    protected final Logger logger;
    private static final String loggerName = xorDecode(toXorChars(""));


    /**
     * provider may be null, which makes generateKeyPair use the default provider lookup; prime and
     * modulus must be non-null.
     */
    protected DiffieHellmanHandshake(BigInteger prime, BigInteger modulus, String provider) {
        Assert.notNull(prime);
        this.prime = prime;
        Assert.notNull(modulus);
        this.modulus = modulus;
        this.provider = provider;
        this.logger = Logger.getLogger(loggerName);
    }


    public boolean accepts(ClientSessionContext context) {
        // Codecs are registered before onHandshakeComplete runs, so an override of the hook finds
        // them already registered.
        registerHandlers(context, validators);
        onHandshakeComplete(context);
        return true;
    }


    protected void onHandshakeComplete(ClientSessionContext context) {
    }


    /**
     * Generates a valid DH key pair.
     * <p>Key pairs are regenerated until the public value <code>y</code>
     * lies in the range (1, modulus).
     *
     * @return	valid DH key pair.
     */
    protected KeyPair generateKeyPair() {
        try {
            KeyPairGenerator keyGen = (provider != null)	?	KeyPairGenerator.getInstance(ALGORITHM_NAME, provider)
                    :	KeyPairGenerator.getInstance(ALGORITHM_NAME);
            // DHParameterSpec takes (p, g), so the modulus field is used as p and the prime field
            // as the generator g.
            keyGen.initialize(new DHParameterSpec(modulus, prime));

            //
            // repeat until valid key pair is generated
            //
            BigInteger y;
            do {
                KeyPair keyPair = keyGen.genKeyPair();
                y = ((DHPublicKey) keyPair.getPublic()).getY();
                // Only 1 < y < modulus is kept. For example, with modulus 23, a y of 0, 1, or 23
                // and above is discarded and a new pair is generated. The loop has no retry limit.
                if (y.compareTo(BigInteger.ONE)> 0 && y.compareTo(modulus)<0)
                    return keyPair;
            } while(true);

        } catch (Exception e) {
            // Checked exceptions from provider lookup or generation are wrapped unchecked, so
            // callers need no throws clause.
            throw new RuntimeException(e);
        }
    }


    /**
     * Computes the shared secret.
     *
     * @param privateKey	my private key <code>x</code>.
     * @param publicKey	the peer's public value <code>E</code>.
     */
    protected byte[] computeSharedSecret(BigInteger privateKey, BigInteger publicKey) {
        // k = E ^ x mod p
        BigInteger k = publicKey.modPow(privateKey, modulus);
        // toByteArray gives the two's-complement form, so a secret whose top bit is set gains a
        // leading zero byte before it is length-prefixed.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            LengthPrefixedIO.writeBytes(k.toByteArray(), baos);
            return baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    private static char[] toXorChars(String s) {
        char keyChars[] = s.toCharArray();
        if(keyChars.length == 1)
            keyChars[0] ^= 0x66;
        return keyChars;
    }

    // decodes an obfuscated string constant with a repeating five-character key
    private static String xorDecode(char st[]) {
        for (int i = 0; i < st.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 102;
                    break;
            }
            st[i] = (char) (st[i] ^ key);
        }
        String s = (new String(st));
        return s.intern();
    }

}
