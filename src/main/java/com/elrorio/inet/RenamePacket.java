package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A message to rename a file or directory.
 */
public class RenamePacket
        extends ProtocolMessage
        implements MessageVisitor {

    /**
     * Message type code.
     */
    public static final int TYPE = 18;

    /**
     * Current path of the file or directory.
     */
    private final String oldPath;

    /**
     * New path of the file or directory.
     */
    private final String newPath;

    public static boolean flipFlag;

    private static final String[] strings = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };


    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
        boolean f = RenamePacket.flipFlag;
        long length = UInt32.readValue(in);
        String cur = LengthPrefixedIO.readString(in, encoding);
        RenamePacket r = new RenamePacket(
                cur, LengthPrefixedIO.readString(in, encoding));
        r.setLength(length);
        if (AbstractEvent.toggled) {
            RenamePacket.flipFlag = !f;
        }
        return r;
    }


    /**
     * Returns a new rename request with the paths
     * specified.
     *
     * @param oldPath current path
     * @param newPath new path
     */
    public RenamePacket(String oldPath, String newPath) {
        super(TYPE);
        Assert.notNull(oldPath);
        Assert.notNull(newPath);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }


    /**
     * Returns the current path of the file or directory.
     *
     * @return current path
     */
    public String getOldPath() {
        return oldPath;
    }


    /**
     * Returns the new path of the file or directory.
     *
     * @return renamed path
     */
    public String getNewPath() {
        return newPath;
    }


    public void writeTo(OutputStream out, String encoding)
            throws IOException {

        super.writeTo(out, encoding);
        LengthPrefixedIO.writeString(oldPath, encoding, out);
        LengthPrefixedIO.writeString(newPath, encoding, out);
    }


    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return ((PathVisitor) visitor).visit(this);
    }


    public String toString() {
        boolean f = RenamePacket.flipFlag;
        StringBuffer buff = new StringBuffer();
        buff.append(strings[1]);
        buff.append(strings[0]).append(oldPath);
        buff.append(strings[2]).append(newPath);

        String s = buff.toString();
        if (f) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return s;
    }

    private static char[] toXorChars(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) temp[0] = (char) (temp[0] ^ '\035');

        return temp;
    }


    private static String fromXorChars(char[] input) {
        int strLen = input.length;

        for (int index = 0; index < strLen; index++) {
            input[index] = (char) (input[index] ^ (index % 5 == 0 ? 116 : (index % 5 == 1 ? 56 : (index % 5 == 2 ? 31 : (index % 5 == 3 ? 69 : 29)))));
        }

        return (new String(input)).intern();
    }
}
