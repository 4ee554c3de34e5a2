package com.elrorio.inet;

import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.Node;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transfer options for a session.
 *
 */
public class TransferOptions {

    protected static final int FLAG_ENCRYPTED = 1;

    protected static final int FLAG_SIGNED = 2;

    protected static final int FLAG_COMPRESSED = 4;

    protected static final int FLAG_AUTHENTICATED = 8;

    protected static final int FLAG_EXTENDED = 16;

    protected static final int FLAG_STRICT = 32;

    protected boolean encrypted= false;

    protected boolean signed= false;

    protected boolean compressed= false;

    protected boolean authenticated= false;

    protected boolean extended= false;

    protected boolean strict= false;

    private static final String[] strings=
            new String[] {
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
            };

    /**
     * Reads transfer options from the supplied <code>InputStream</code>.
     *
     * @param in The input stream.
     * @param charset The character encoding.
     *
     * @return TransferOptions The transfer options.
     *
     * @exception IOException If there was a serialization problem.
     */
    public static TransferOptions readFrom(InputStream in, String charset) throws IOException {
        boolean flag= ProfileData.debugFlag;
        TransferOptions options= new TransferOptions();
        int flags= UInt32.readInt(in);
        options.setEncrypted((flags & FLAG_ENCRYPTED) != 0);
        options.setSigned((flags & FLAG_SIGNED) != 0);
        options.setCompressed((flags & FLAG_COMPRESSED) != 0);
        options.setModes((flags & FLAG_AUTHENTICATED) != 0, (flags & FLAG_EXTENDED) != 0, (flags & FLAG_STRICT) != 0);
        if (flag) {
            AbstractEvent.toggled= !AbstractEvent.toggled;
        }

        return options;
    }

    /**
     * Builds and serializes the transfer options using the supplied options,
     * and configuration.
     *
     * @param options The options.
     * @param config The configuration.
     * @param out The output stream.
     * @exception IOException If there was a serialization problem.
     */
    public static void writeWithConfig(Node options, Field2 config, OutputStream out) throws IOException {
        fromConfig(options, config).writeTo(out);
    }

    /**
     * Builds transfer options using the supplied options and configuration.
     *
     * @param options The options.
     * @param config The configuration.
     * @return TransferOptions The transfer options.
     */
    protected static TransferOptions fromConfig(Node options, Field2 config) {
        Assert.notNull(options);
        Assert.notNull(config);

        boolean authenticated= (options.isStrict() || options.isExtended() || options.isAuthenticated());
        boolean extended= options.isExtended();
        boolean strict= options.isStrict();

          TransferOptions tfOptions= new TransferOptions();
          tfOptions.setModes(authenticated, extended, strict);
          tfOptions.setEncrypted(config.isEncrypted());
          tfOptions.setSigned(config.isSigned());
          tfOptions.setCompressed(config.isCompressed());

        return tfOptions;
    }

    /**
     * Creates a new instance of <code>TransferOptions</code>.
     */
    public TransferOptions() {
    }

    /**
     * Sets whether transfers are encrypted.
     *
     * @param encrypted <code>true</code> if transfers are encrypted, otherwise
     * <code>false</code>.
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted= encrypted;
    }

    /**
     * Returns whether transfers are encrypted.
     *
     * @return boolean <code>true</code> if transfers are encrypted, otherwise
     * <code>false</code>.
     */
    public boolean isEncrypted() {
        return this.encrypted;
    }

    /**
     * Sets whether transfers are signed.
     *
     * @param signed <code>true</code> if transfers are signed, otherwise
     * <code>false</code>.
     */
    public void setSigned(boolean signed) {
        this.signed= signed;
    }

    /**
     * Returns whether transfers are signed.
     *
     * @return boolean <code>true</code> if transfers are signed, otherwise
     * <code>false</code>.
     */
    public boolean isSigned() {
        return this.signed;
    }

    /**
     * Sets whether transfers are compresed.
     *
     * @param compressed <code>true</code> if transfers are compresed, otherwise
     * <code>false</code>.
     */
    public void setCompressed(boolean compressed) {
        this.compressed= compressed;
    }

    /**
     * Returns whether transfers are compressed.
     *
     * @return boolean <code>true</code> if transfers are compressed, otherwise
     * <code>false</code>.
     */
    public boolean isCompressed() {
        return this.compressed;
    }

    /**
     * Sets the operation modes for this session. The extended and strict modes
     * require the authenticated mode.
     *
     * @param authenticated The authenticated mode.
     * @param extended The extended mode.
     * @param strict The strict mode.
     *
     * @exception IllegalArgumentException If extended or strict mode is
     * requested without authenticated mode.
     */
    public void setModes(boolean authenticated, boolean extended, boolean strict) {
        this.authenticated= authenticated;

        if ((extended) && (!this.authenticated)) {
            throw new IllegalArgumentException(strings[0]);
        }

        this.extended= extended;

        if ((strict) && (!this.authenticated)) {
            throw new IllegalArgumentException(strings[1]);
        }

        this.strict= strict;
    }

    /**
     * Returns whether the authenticated mode is enabled.
     *
     * @return boolean <code>true</code> if the authenticated mode is enabled,
     * otherwise <code>false</code>.
     */
    public boolean isAuthenticated() {
        return this.authenticated;
    }

    /**
     * Returns whether the extended mode is enabled.
     *
     * @return boolean <code>true</code> if the extended mode is enabled,
     * otherwise <code>false</code>.
     */
    public boolean isExtended() {
        return this.extended;
    }

    /**
     * Returns whether the strict mode is enabled.
     *
     * @return boolean <code>true</code> if strict mode is enabled, otherwise
     * <code>false</code>.
     */
    public boolean isStrict() {
        return this.strict;
    }

    /**
     * Serializes these transfer options to the supplied
     * <code>OutputStream</code>.
     *
     * @param out The output stream.
     * @exception IOException If there was a serialization problem.
     */
    public void writeTo(OutputStream out) throws IOException{
        Assert.notNull(out);

        new UInt32(toFlags()).writeTo(out);
    }

    /**
     * Converts this set of transfer options to a set of flags.
     *
     * @return int The set of flags.
     */
    protected int toFlags() {
          int flags= 0;

          if (isEncrypted()) {
              flags|= FLAG_ENCRYPTED;
          }

          if (isSigned()) {
              flags|= FLAG_SIGNED;
          }

          if (isCompressed()) {
            flags|= FLAG_COMPRESSED;
          }

        if (isAuthenticated()) {
            flags|= FLAG_AUTHENTICATED;
      }

        if (isExtended()) {
            flags|= FLAG_EXTENDED;
        }

        if (isStrict()) {
            flags|= FLAG_STRICT;
        }

          return flags;
    }

    /**
     * Returns a set of options based on this set of transfer options.
     *
     * @return Node A set of options.
     */
    public Node toOptions() {
        Node result= new Node();
        result.setCompressed(isCompressed());
        result.setAuthenticated(isAuthenticated());
        result.setExtended(isExtended());
        result.setStrict(isStrict());

        return result;
    }

    /**
     * Returns a configuration based on this set of transfer options.
     *
     * @return Field2 A configuration.
     */
    public Field2 toConfig() {
        Field2 result= new Field2();
        result.setEncrypted(this.encrypted);
        result.setSigned(this.signed);
        result.setCompressed(this.compressed);

        return result;
    }

    private static char[] decodeChars(String chars) {
        char[] result= chars.toCharArray();

        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 64);
        }
        return result;
    }

    private static String decodeString(char[] chars) {
        char[] cryptChars= chars;

        int length = cryptChars.length;
        for (int i = 0; (length = length) > i; ++i) {
            char key = 0;
            switch(i % 5) {
            case 0: key=40; break;
            case 1: key=61; break;
            case 2: key=44; break;
            case 3: key=22; break;
            default: key=64; break;
            }
            cryptChars[i]= (char)(cryptChars[i] ^ key);
        }

        return new String(cryptChars).intern();
    }
}
