/*
 * Holds an encrypted key blob with its label, cipher algorithm name, string options, salt and
 * checksum. The constructor copies the options map and every array on the way in, and the array
 * getters return copies. decrypt and reencrypt each return a new instance built through a
 * CipherRegistry and leave this one unchanged. An algorithm that matches DEFAULT_ALGORITHM,
 * ignoring case, counts as plain. The constructor and reencrypt also read and change the static
 * AbstractKeyFileParser.guard and AbstractEvent.toggled.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KeyMaterial
{
    /**
     * isCustomAlgorithm compares against this ignoring case, and decrypt puts it on its result.
     */
    public static final String DEFAULT_ALGORITHM = decode(toChars(""));

    private final String label;
    private final String algorithm;
    private final Map options;
    private final byte[] salt;
    private final byte[] cipherText;
    private final byte[] checksum;

    public KeyMaterial(String label, String algorithm, Map options, byte[] salt, byte[] cipherText, byte[] checksum)
    {
        // guard is read at entry; if it is non-zero, AbstractEvent.toggled is flipped once when
        // construction ends.
        int guard = AbstractKeyFileParser.guard;
        Assert.notNull(label);
        Assert.notNull(algorithm);
        Assert.notNull(options);
        Assert.notNull(salt);
        Assert.notNull(cipherText);
        Assert.notNull(checksum);
        this.label = label;
        this.algorithm = algorithm;
        // Copies keep later changes to the caller's map or arrays out of this object; the map copy
        // is shallow.
        this.options = new HashMap(options);
        this.salt = salt.clone();
        this.cipherText = cipherText.clone();
        this.checksum = checksum.clone();
        if(guard != 0)
        {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isCustomAlgorithm()
    {
        return !algorithm.equalsIgnoreCase(DEFAULT_ALGORITHM);
    }

    public String getAlgorithm()
    {
        return algorithm;
    }

    public String getOption(String name)
    {
        // Returns null for an absent name; an option stored with a value that is not a String
        // throws ClassCastException at this cast.
        return (String)options.get(name);
    }

    public Iterator optionNames()
    {
        // The iterator runs over the internal map's key set, so calling its remove changes this
        // object's options.
        return options.keySet().iterator();
    }

    public byte[] getSalt()
    {
        return salt.clone();
    }

    public byte[] getCipherText()
    {
        return cipherText.clone();
    }

    public byte[] getChecksum()
    {
        return checksum.clone();
    }

    public KeyMaterial decrypt(CipherRegistry registry, CipherParams params) throws DigestException
    {
        Assert.notNull(registry);
        Assert.notNull(params);
        // Plain material comes back as the same instance, and the registry is never used.
        if(!isCustomAlgorithm())
        {
            return this;
        }
        try
        {
            // Any exception from making or running the cipher is rethrown as DigestException with
            // only its message.
            byte[] plainText = registry.createDecryptCipher(algorithm, params).doFinal(cipherText);
            // The result keeps label, options, salt and checksum, holds the plain text as its
            // cipher text, and marks itself as using the default algorithm.
            return new KeyMaterial(label, DEFAULT_ALGORITHM, options, salt, plainText, checksum);
        }
        catch(Exception cipherexception)
        {
            throw new DigestException(cipherexception.getMessage());
        }
    }

    public KeyMaterial reencrypt(String algorithm, CipherRegistry registry, CipherParams params) throws DigestException
    {
        int guard = AbstractKeyFileParser.guard;
        Assert.isValidString(algorithm);
        Assert.notNull(registry);
        Assert.notNull(params);
        KeyMaterial keymaterial;
        try
        {
            // cipherText is encrypted as it stands, whatever the current algorithm; decrypt
            // followed by reencrypt with a new name wraps the plain text under that name.
            byte[] encrypted = registry.createEncryptCipher(algorithm, params).doFinal(cipherText);
            keymaterial = new KeyMaterial(label, algorithm, options, salt, encrypted, checksum);
        }
        catch(Exception cipherexception)
        {
            throw new DigestException(cipherexception.getMessage());
        }
        // When toggled is set, the guard value read at entry plus one is written back; for example
        // a guard of 0 becomes 1.
        if(AbstractEvent.toggled)
        {
            guard++;
            AbstractKeyFileParser.guard = guard;
        }
        return keymaterial;
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
        {
            // 0x2f is 47, the same key decode uses at positions where k % 5 is 4.
            ac[0] = (char)(ac[0] ^ 0x2f);
        }
        return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char ac[])
    {
        for(int k = 0, l = ac.length; k < l; k++)
        {
            int j;
            switch(k % 5)
            {
            case 0: // '\0'
                j = 127;
                break;

            case 1: // '\001'
                j = 68;
                break;

            case 2: // '\002'
                j = 80;
                break;

            case 3: // '\003'
                j = 59;
                break;

            default:
                j = 47;
                break;
            }
            ac[k] = (char)(ac[k] ^ j);
        }

        return (new String(ac)).intern();
    }
}
