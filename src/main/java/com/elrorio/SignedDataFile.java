/*
 * Persists one Settings record as text: the fields in fieldNames order, each followed by
 * separator, then separator again and the formatted signature. write serializes the record,
 * encodes it with the charset named by strings[5], signs those bytes and writes data, separator
 * and signature together. read splits the text and rebuilds a record from the raw field strings.
 * It then serializes that record again to get back the signed bytes, and verifies them against the
 * last field before decoding any value. Reading only works when signer, format, separator and
 * fieldNames match those used for writing.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.BinaryDataFormat;
import com.elrorio.util.HexFormat;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.MemorySource;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * Stores key-value records in a file together with a signature of their contents.
 *
 */
public class SignedDataFile implements DataFile<Settings> {

    private static final String EMPTY = "";

    private final DataSource source;

    private final Signer signer;

    private final BinaryDataFormat format;

    private final String separator;

    private final String[] fieldNames;

    private static final String[] strings = { xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")),
                  xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")) };

    /**
     * Every argument must be non-null. fieldNames is kept as passed and fixes both the order of
     * fields in the text and the fields read expects.
     */
    public SignedDataFile(final DataSource source, final Signer signer, final BinaryDataFormat format, final String separator, final String... fieldNames) {
        Assert.notNull(source);
        this.source = source;
        Assert.notNull(signer);
        this.signer = signer;
        Assert.notNull(format);
        this.format = format;
        Assert.notNull(separator);
        this.separator = separator;
        Assert.notNull(fieldNames);
        this.fieldNames = fieldNames;
    }

    public SignedDataFile(final DataSource source, final Signer signer, final String... fieldNames) {
        this(source, signer, new HexFormat(EMPTY), EMPTY, fieldNames);
    }

    /**
     * Wraps the key pair in a DigitalSigner; otherwise it is the same as the signer-only
     * constructor.
     */
    public SignedDataFile(final DataSource source, final PublicKey publicKey, final PrivateKey privateKey, final String... fieldNames) {
        this(source, new DigitalSigner(publicKey, privateKey), new HexFormat(EMPTY), EMPTY, fieldNames);
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    /**
     * The signature covers only the serialized record, trailing separator included, not the
     * separator and signature appended after it. The stream is closed in finally even if the write
     * fails.
     */
    public void write(final Settings item) throws IOException {
        int z = Settings.loopGuard;
        final String data = serializeRecord(item);
        final byte[] bytes = StringTools.encode(data,
                                                strings[5]);
        // Signing happens before source.getOutputStream is called, so a signing failure throws
        // before any stream is opened.
        final String sig = format.format(signer.sign(bytes));
        final OutputStream stream = source.getOutputStream();
        try {
            byte[] concatenated = StringTools.encode(data + separator + sig,
                                                     strings[5]);
            stream.write(concatenated);
        } finally {
            IOTools.close(stream);
        }
        if ( AbstractEvent.toggled ) {
            z++;
            Settings.loopGuard = z;
        }
    }

    public Settings read() throws IOException {
        int z = Settings.loopGuard;
        final InputStream stream = source.getInputStream();
        try {
            // The buffer length comes from available(), which InputStream defines as an estimate
            // of the bytes readable without blocking.
            final byte[] buf = new byte[stream.available()];
            IOTools.read(buf, stream);
            final String content = StringTools.decode(buf,
                                                      strings[5]);
            // String.split treats separator as a regular expression. With fields a and b,
            // separator ";" and values x and y, write produced "x;y;;SIG". That splits into [x, y,
            // "", SIG], and the last element is the signature.
            final String[] fields = content.split(separator);
            final Settings rawRecords = new Settings();
            for (int i = 0; i < fieldNames.length; i++) {
                // Raw strings are stored undecoded, and encodeField returns Strings as they are.
                // Serializing this record therefore gives back the same text that was signed.
                rawRecords.setValue(fieldNames[i], fields[i]);
            }
            final byte[] bytes = StringTools.encode(serializeRecord(rawRecords),
                                                    strings[5]);
            // Verification happens before decodeField, so no value is deserialized from content
            // whose signature failed.
            verifySignature(bytes, fields[fields.length-1]);
            final Settings records = new Settings();
            for (int i = 0; i < fieldNames.length; i++) {
                // Each value is either the deserialized object or, if decoding fails, the raw
                // string.
                records.setValue(fieldNames[i], decodeField(fields[i]));
        	if ( z != 0 ) {
        	    AbstractEvent.toggled = !AbstractEvent.toggled;
        	    break;
        	}
            }
            return records;
        } catch (RuntimeException e) {
            throw new DataFileException(e);
        } finally {
            IOTools.close(stream);
        }
    }

    @Override
    public String toString() {
        return strings[4] + source +
               strings[1] + signer +
               strings[0] + format +
               strings[3] + separator + '\'' +
               strings[2] + Arrays.asList(fieldNames) +
               '}';
    }

    /**
     * Each field is followed by separator, including the last one; for example, x and y with ";"
     * give "x;y;". A value that is not Serializable fails the cast with ClassCastException.
     */
    private String serializeRecord(final Settings records) throws IOException {
        int z = Settings.loopGuard;
        final StringBuffer buf = new StringBuffer();
        for (int i = 0; i < fieldNames.length; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            final String field = fieldNames[i];
            final Serializable val = (Serializable) records.getValue(field);
            buf.append(encodeField(val));
    	    if ( z != 0 ) break;
        }
        buf.append(separator);
        return buf.toString();
    }

    /**
     * Strings are stored verbatim. Any other value, null included, is Java-serialized and then
     * Base64-encoded.
     */
    private String encodeField(final Serializable obj) throws IOException {
        if (obj instanceof String) {
            return (String) obj;
        }
        return Base64Format.formatData(serializeObject(obj));
    }

    /**
     * Any failure, whether the text is not Base64 or not a serialized object, returns the input
     * text unchanged.
     */
    private Serializable decodeField(final String str) {
        try {
            final byte[] bytes = Base64Format.parseData(str);
            return deserializeObject(bytes);
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Closing the ObjectOutputStream flushes it, so all bytes are in the MemorySource before
     * getBuffer is called.
     */
    private byte[] serializeObject(final Serializable obj) throws IOException {
        final MemorySource source = new MemorySource();
        final ObjectOutputStream stream = new ObjectOutputStream(source.getOutputStream());
        stream.writeObject(obj);
        stream.close();
        return source.getBuffer();
    }

    private Serializable deserializeObject(final byte[] bytes) throws Exception {
        final MemorySource source = new MemorySource(bytes);
        return (Serializable) new ObjectInputStream(source.getInputStream()).readObject();
    }

    /**
     * The signature text is parsed with the same format that produced it in write; a failed check
     * throws IntegrityException.
     */
    private void verifySignature(final byte[] data, final String signature) throws IntegrityException {
        final byte[] sig = format.parse(signature);
        if (!signer.verify(data, sig)) {
            throw new IntegrityException(strings[6]);
        }
    }

    /**
     * Only a single-character string is XORed with 0x28 here; longer strings go to xorDecode
     * unchanged.
     */
    private static char[] xorToChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    /**
     * The key cycles every five positions by i % 5, and the array is changed in place before the
     * String is interned.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
