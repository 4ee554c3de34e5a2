package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contains file attributes (file, directory).
 */
public class PathEntry extends ProtocolMessage implements MessageVisitor {

    /**
     * Message type.
     */
    public static final int TYPE_ENTRY= 9;

    private final String path;

    private final ProfileData attrs;

    private static final String[] strings=
            new String[] {
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")),
                fromXorChars(toXorChars(""))
            };

    /**
     * Reads and instantiates an attribute entry.
     *
     * @param in The input stream.
     * @param charset The character encoding.
     *
     * @return ProtocolMessage The attribute entry.
     *
     * @exception IOException If there was a serialization problem.
     */
    public static ProtocolMessage readFrom(InputStream in, String charset) throws IOException {
        long id= UInt32.readValue(in);
        String name= LengthPrefixedIO.readString(in, charset);
        ProfileData attrs= ProfileData.read(in, charset);

        ProtocolMessage record= new PathEntry(name, attrs);
        record.setLength(id);

        return record;
    }

    /**
     * Creates a new instance of <code>PathEntry</code>.
     *
     * @param path The canonical path.
     * @param attrs The attributes.
     */
    public PathEntry(String path, ProfileData attrs) {
        this(TYPE_ENTRY, path, attrs);
    }

    protected PathEntry(int type, String path, ProfileData attrs) {
        super(type);

        Assert.notNull(path);
        Assert.notNull(attrs);

        this.path= path;
        this.attrs= attrs;
    }

    /**
     * Returns the canonical path.
     *
     * @return String The canonical path.
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Returns the attributes.
     *
     * @return ProfileData The attributes.
     */
    public ProfileData getAttrs() {
        return this.attrs;
    }

    /**
     * Serializes this attribute entry.
     *
     * @param out The output stream.
     * @param charset The character encoding.
     *
     * @exception IOException If there was an write problem.
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        LengthPrefixedIO.writeString(this.path, charset, out);
        this.attrs.write(out, charset);
    }

    /**
     * Accepts the visitor.
     *
     * @param visitor The visitor.
     *
     * @return ProtocolMessage The resulting record.
     *
     * @exception IOException If there was a serialization problem.
     */
    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    /**
     * Returns a string representation.
     *
     * @return String The string.
     */
    @Override
    public String toString() {
        StringBuffer result= new StringBuffer();
        result.append(strings[0]);
        result.append(strings[2]).append(this.path);
        result.append(strings[1]).append(this.attrs);

        return result.toString();
    }

    private static char[] toXorChars(String chars) {
        char[] result= chars.toCharArray();

        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 53);
        }
        return result;
    }

    private static String fromXorChars(char[] chars) {
        char[] cryptChars= chars;

        int length = cryptChars.length;
        for (int i = 0; (length = length) > i; ++i) {
            char key = 0;
            switch(i % 5) {
                case 0: key=16; break;
                case 1: key=126; break;
                case 2: key=73; break;
                case 3: key=89; break;
                default: key=53; break;
            }
            cryptChars[i]= (char)(cryptChars[i] ^ key);
        }

        return new String(cryptChars).intern();
    }

}
