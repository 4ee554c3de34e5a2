/*
 * Message of type 20 that carries a link path and a target path. readFrom reads a 32-bit length
 * and then the two length-prefixed strings in the given encoding, builds the message and sets the
 * length. writeTo runs the superclass write and then writes the two strings in the same order.
 * accept hands the message to a visitor that must be a Resolver and returns what the resolver
 * produces. toString builds a labelled text of both paths.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SymlinkMessage extends ProtocolMessage
    implements MessageVisitor
{

    public static ProtocolMessage readFrom(InputStream in, String encoding)
        throws IOException
    {
        // The length is read first but applied only after construction, because the public
        // constructor takes no length.
        long length = UInt32.readValue(in);
        String linkPath = LengthPrefixedIO.readString(in, encoding);
        String targetPath = LengthPrefixedIO.readString(in, encoding);
        ProtocolMessage symlink = new SymlinkMessage(linkPath, targetPath);
        symlink.setLength(length);
        return symlink;
    }

    public SymlinkMessage(String linkPath, String targetPath)
    {
        // The literal 20 is the same value as TYPE.
        super(20);
        // Both paths must be non-null; empty strings still pass.
        Assert.notNull(linkPath);
        Assert.notNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath()
    {
        return linkPath;
    }

    public String getTargetPath()
    {
        return targetPath;
    }

    @Override
    public void writeTo(OutputStream out, String encoding)
        throws IOException
    {
        super.writeTo(out, encoding);
        LengthPrefixedIO.writeString(linkPath, encoding, out);
        LengthPrefixedIO.writeString(targetPath, encoding, out);
    }

    public ProtocolMessage accept(RecordVisitor visitor)
        throws IOException
    {
        // A null visitor is rejected first. Any RecordVisitor that is not a Resolver then fails
        // the cast with ClassCastException.
        Assert.notNull(visitor);
        Resolver resolver = (Resolver)visitor;
        return resolver.resolve(this);
    }

    @Override
    public String toString()
    {
        boolean toggleSet = LocalizedMessage2.debugEnabled;
        StringBuffer result = new StringBuffer();
        // The labels are appended as strings[0], then strings[2] before linkPath, then strings[1]
        // before targetPath, so the label order differs from the array order.
        result.append(strings[0]);
        result.append(strings[2]).append(linkPath);
        result.append(strings[1]).append(targetPath);
        String text = result.toString();
        if(AbstractEvent.toggled)
            LocalizedMessage2.debugEnabled = !toggleSet;
        return text;
    }

    // XOR-decodes an obfuscated string literal
    private static char[] decodeChars(String string)
    {
        char chars[] = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x78;
        return chars;
    }

    private static String decodeString(char chars[])
    {
        // Walks the array from the last index down, XORing each char with one of five keys chosen
        // by index mod 5, then interns the result.
        for(int flags = chars.length; flags-- > 0;)
        {
            char c = chars[flags];
            switch(flags % 5)
            {
            case 0:
                c ^= 0x46;
                break;

            case 1:
                c ^= 0x31;
                break;

            case 2:
                c ^= 0x15;
                break;

            case 3:
                c ^= 0x1e;
                break;

            case 4:
                c ^= 0x78;
                break;
            }
            chars[flags] = c;
        }

        return (new String(chars)).intern();
    }

    /**
     * Must match the literal passed to super in the constructor.
     */
    public static final int TYPE = 20;
    /**
     * Never null after construction, because the constructor asserts both paths.
     */
    private final String linkPath;
    private final String targetPath;
    private static final String strings[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

}
