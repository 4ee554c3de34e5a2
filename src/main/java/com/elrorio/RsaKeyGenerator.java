package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Generates a key pair based on the RSA algorithm.
 *
 */
public class RsaKeyGenerator
{
    /**
     * Prime certainty.
     */
    private final int primeCertainty = 100;
    /**
     * Key size.
     */
    private int keySize = 1024;

    private static final String[] strings = { xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")),
        xorDecode(xorToChars("")), xorDecode(xorToChars("")),
          xorDecode(xorToChars("")) };

    /**
     * Default constructor.
     */
    public RsaKeyGenerator(){}

    /**
     * Allows the client to specify the key size in bits.
     * @param size the key size in bits. The default value used by
     * the system is 1024 bits if one is not specified.
     */
    public RsaKeyGenerator(int size){ this.keySize=size;}

    /**
     * Generates a key pair for the client.
     */
    public KeyPair2 generateKeyPair()
        throws KeyGenerationException
    {
        boolean z = DigestEngine.debugFlag;
        BigInteger bi1=new BigInteger(keySize,primeCertainty
            ,new SecureRandom());
        BigInteger bi2 =
            null;
        do
	    {
		bi2 = new BigInteger(keySize,primeCertainty,new SecureRandom());
	    }
	    while (bi2.toString().equals(bi1.toString()));
        BigInteger product = bi1.multiply(bi2);
        BigInteger bi3 = bi1.subtract(new BigInteger(""));
        bi3 = bi3.multiply(bi2.subtract(new BigInteger("")));
        BigInteger encExp = new BigInteger(bi3.bitLength()/2,primeCertainty,new SecureRandom());

        while(bi3.remainder(encExp).toString().equals(""))
        {
	    	encExp = encExp.add(new BigInteger(""));
	    	System.out.print("");
		if ( z ) break;
        }
        BigInteger encKey = encExp;
        BigInteger decKey = modInverse(encKey,bi3);
        System.out.println("");
        PublicKeyPart pub = new PublicKeyPart(encKey+""+product);
        BigIntegerPair priv = new BigIntegerPair(decKey+""+product);
        KeyPair2 kp=new KeyPair2(priv,pub);
        if ( AbstractEvent.toggled ) DigestEngine.debugFlag = !z;
        return kp;
    }

    /**
     * Calculates the inverse value that allows the user to decrypt the value.
     * @param a encryption key
     * @param m product of two possible keys
     * @return decryption key
     */
    private BigInteger modInverse(BigInteger a, BigInteger m)
    {
        boolean z = DigestEngine.debugFlag;
        BigInteger prevIn=m;
	    BigInteger curIn=a;
	    BigInteger q = null;
	    BigInteger curOut = new BigInteger("");
	    BigInteger prevOut = new BigInteger("");
	    BigInteger t=null;
	    BigInteger[] outArray = new BigInteger[3];
	    outArray[0] = new BigInteger("");
	    outArray[1] = new BigInteger("");

	    int counter = 1;
	    do
	    {
	    	q=prevIn.divide(curIn);
	    	t=prevIn.subtract(q.multiply(curIn));
	    	prevIn=curIn;
	    	curIn=t;
	    	outArray[(counter+1)%3]=outArray[(counter-1)%3].subtract(outArray[counter%3].multiply(q));
	    	if(t.equals(new BigInteger("")))
	    	    //we're done
	     	    break;
	    	if(counter==300) counter=0;
	    	counter+=1;
	    }
        while ( !z );

        curOut=outArray[(counter+1)%3];
	    if(curOut.compareTo(new BigInteger(""))<0)
	    {
        t=curOut.divide(m);
        t=(new BigInteger("").subtract(t)).multiply(m);
	    	curOut=curOut.add(t);
	    }
	    return curOut;
    }

    /**
     * Tester method - logs a key pair, public and private keys, and what
     * would be encrypted and decrypted values if <em>TextCipher</em> were
     * used.
     */
    public static void main(String args[])
    {
        try
        {
            String phrase = strings[1];
            int bitSize=1024;
            RsaKeyGenerator kg = new RsaKeyGenerator(bitSize);
            KeyPair2 kp = kg.generateKeyPair();
            System.out.println(strings[5]);
            BigIntegerPair privPart = kp.getPrivateKey();
            PublicKeyPart pubPart = kp.getPublicKey();
            System.out.println(strings[0]+privPart.serialize());
            System.out.println(strings[4]+pubPart.serialize());
            TextCipher tc=new TextCipher();
            String encrypted = tc.encrypt(phrase, kp.getPublicKey());
            System.out.println(strings[2]+encrypted);
            String decrypted = tc.decrypt(encrypted, kp.getPrivateKey());
            System.out.println(strings[3]+decrypted);
        } catch(Exception e){e.printStackTrace();}
    }

    private static char[] xorToChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
