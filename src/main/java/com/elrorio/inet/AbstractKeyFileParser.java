/*
 * Decodes a text-armoured private key file into a KeyPair. decodeKeyPair passes the raw bytes to
 * parseEnvelope, which turns them into text and calls splitLines to check and drop the begin and
 * end marker lines. readHeaders then gathers the leading name/value lines into a map, and the
 * remaining lines are joined, Base64-decoded and read field by field into a KeyMaterial.
 * Subclasses supply the format name and toKeyHolder, which turns that material into a KeyPairSpec
 * whose generateKeyPair gives the result. Parse failures all surface as one
 * IllegalArgumentException message, while conversion failures become DigestException.
 */
package com.elrorio.inet;

import com.elrorio.util.Base64Format;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractKeyFileParser implements KeyPairDecoder {

    private static final String headerPrefix;
    private static final String footerPrefix;
    private static final String separator = "";
    private static final String charset;

    public static int guard;
    private static final String[] strings;


    @Override
    public KeyPair decodeKeyPair(byte[] keyEnvelope, String password) throws DigestException {
        Assert.notNull(keyEnvelope);
        Assert.notNull(password);

        // parseEnvelope runs outside the try, so a malformed envelope escapes as
        // IllegalArgumentException rather than DigestException.
        KeyMaterial keyMaterial = parseEnvelope(keyEnvelope);
        try {
            // Material flagged as using a custom algorithm is rejected before any subclass
            // conversion is attempted.
            if (keyMaterial.isCustomAlgorithm())
                throw new DigestException(strings[1]);
            KeyPairSpec keyHolder = toKeyHolder(keyMaterial);
            return keyHolder.generateKeyPair();
        } catch (IOException e) {
            throw new DigestException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new DigestException(e.getMessage());
        }
    }


    /**
     * Subclass hook that builds the key specification from parsed material; an IOException thrown
     * here reaches the caller of decodeKeyPair as a DigestException.
     */
    protected abstract KeyPairSpec toKeyHolder(KeyMaterial keyMaterial) throws IOException;

    protected abstract String getFormatName();


    /**
     * Any exception, from charset decoding to a truncated binary record, is collapsed into the
     * same IllegalArgumentException, so the original cause is not passed on.
     */
    private KeyMaterial parseEnvelope(byte[] keyEnvelope) {
        boolean f1 = guard!=0;

        Assert.notNull(keyEnvelope);

        try {
            String text = new String(keyEnvelope, charset);
            String[] lines = splitLines(text);

            @SuppressWarnings("unchecked")
            Map<String, String> keyParameters = new HashMap();

            // read headers
            int rownum = readHeaders(lines, keyParameters);

            // Body lines are concatenated with no separator before decoding, because the Base64
            // text is wrapped across several lines.
            StringBuffer buff = new StringBuffer();
            while (rownum < lines.length) {
                buff.append(lines[rownum]);
                ++rownum;
                if (f1) break;
            }

            byte[] blob = Base64Format.parseData(buff.toString());
            DataReader2 dr = new DataReader2(new ByteArrayInputStream(blob));
            // The leading integer of the record is read and discarded; the fields after it must
            // come in exactly this order: IV, cipher spec, key digest, encrypted private key.
            dr.readInt();

            byte[] cipherInitVector = dr.readBytes();

            String cipherSpec = dr.readString();
            byte[] keyDigest = dr.readBytes();
            byte[] encPrivateKey = dr.readBytes();

            return new KeyMaterial(getFormatName(), cipherSpec, keyParameters,
                    cipherInitVector, keyDigest, encPrivateKey);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    /**
     * The first line must start with the header prefix and the last with the footer prefix, and
     * both are removed. Empty input makes the first readLine return null, and a header-only input
     * leaves the list empty so remove(-1) throws; parseEnvelope reports both as its
     * IllegalArgumentException.
     */
    private String[] splitLines(String text) throws IOException {
        boolean f1 = guard!=0;

        BufferedReader reader = new BufferedReader(new StringReader(text));

        Assert.isTrue(reader.readLine().startsWith(headerPrefix),
                strings[0]);

        List lines = new ArrayList();
        for (String line = reader.readLine(); line!=null; line = reader.readLine()) {
            lines.add(line);
            if (f1) break;
        }

        Assert.isTrue(((String) lines.remove(lines.size()-1)).startsWith(footerPrefix),
                strings[0]);
        return (String[]) lines.toArray(new String[lines.size()]);
    }


    @SuppressWarnings("unchecked")
    private int readHeaders(String[] lines, Map keyParameters) {
        boolean f1 = guard!=0;

        int rownum = 0;
        int index = lines[rownum].indexOf(separator);
        while (rownum < lines.length && index>=0) {
            keyParameters.put(lines[rownum].substring(0, index).trim(),
                    (index<lines[rownum].length()-1) ?	lines[rownum].substring(index+1).trim() : "");
            ++rownum;
            index = lines[rownum].indexOf(separator);
            if (f1) break;
        }
        return rownum;
    }


    @Override
    public boolean equals(Object obj) {
        if (this==obj)
            return true;
        if (obj==null)
            return false;
        return (getClass().equals(obj.getClass()));
    }


    private static char[] toChars(String s) {
        char keyChars[] = s.toCharArray();
        if(keyChars.length == 1)
            keyChars[0] ^= 0x33;
        return keyChars;
    }

    // decodes an obfuscated string constant with a repeating five-character key
    private static String decodeXor(char st[]) {
        for (int i = 0; i < st.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 51;
                    break;
            }
            st[i] = (char) (st[i] ^ key);
        }
        String s = (new String(st));
        return s.intern();
    }

    static {
        footerPrefix = decodeXor(toChars(""));
        charset = decodeXor(toChars(""));
        headerPrefix = decodeXor(toChars(""));
        String as[] = new String[2];
        as[0] = decodeXor(toChars(""));
        as[1] = decodeXor(toChars(""));
        strings = as;
    }
}
