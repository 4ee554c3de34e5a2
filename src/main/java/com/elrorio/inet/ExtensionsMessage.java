/*
 * Represents message type 2: a 32-bit version followed by a map from extension names to raw byte
 * values. readFrom parses the version and then name/value pairs until the stream has no bytes
 * available. writeTo emits the type byte, the version and each pair with length prefixes. The
 * constructor copies the entries into a private map, and getExtensions exposes it read-only. Each
 * method reads ProfileData.debugFlag once; when it is set, every loop stops after its first pass.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ExtensionsMessage extends ProtocolMessage {

    public static final int TYPE_ID = 2;

    public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
        // The pair loop is bounded by in.available(), which only counts bytes readable without
        // blocking, so the stream must hold exactly this message's remaining payload.
        boolean onceFlag = ProfileData.debugFlag;
        int version = UInt32.readInt(in);
        Map extensions = new HashMap();
        while(in.available() > 0) {
            String name = LengthPrefixedIO.readString(in, encoding);
            byte[] value = LengthPrefixedIO.readBytes(in);
            // A repeated name replaces the earlier value, so only the last occurrence survives.
            extensions.put(name, value);
            if(onceFlag) {
                break;
            }
        }
        return new ExtensionsMessage(version, extensions);
    }

    private final int version;
    private final Map extensions;

    public ExtensionsMessage(int version, Map extensions) {
        super(TYPE_ID);
        Assert.notNull(extensions);
        // Copying into a fresh HashMap means later changes to the caller's map are not seen; the
        // byte arrays themselves are shared, not cloned.
        this.extensions = new HashMap();
        this.version = version;
        this.extensions.putAll(extensions);
    }

    public int getVersion() {
        return version;
    }

    public Map getExtensions() {
        // The view blocks changes to the map, but the byte arrays it returns can still be modified
        // in place.
        return Collections.unmodifiableMap(extensions);
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        boolean onceFlag = ProfileData.debugFlag;
        Assert.notNull(out);
        // The type byte is written here, but readFrom starts at the version field, so a reader
        // consumes this byte before calling readFrom.
        IntIO.writeUnsignedByte(typeId, out);
        UInt32.writeInt(version, out);
        // HashMap iteration order is unspecified, so pairs may be written in a different order
        // than they were added.
        for(Iterator it = extensions.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            String key = (String)entry.getKey();
            LengthPrefixedIO.writeString(key, encoding, out);
            byte[] value = (byte[])entry.getValue();
            LengthPrefixedIO.writeBytes(value, out);
            if(onceFlag) {
                break;
            }
        }
    }

    @Override
    public String toString() {
        boolean onceFlag = ProfileData.debugFlag;
        StringBuffer sb = new StringBuffer();
        sb.append(LABELS[0]);
        sb.append(LABELS[2]).append(version);
        for(Iterator it = extensions.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            sb.append(LABELS[1]).append(entry.getKey());
            sb.append(LABELS[3]);
            byte[] value = (byte[])entry.getValue();
            for(int i = 0; i < value.length; i++) {
                // Appends each byte as a signed decimal, so a byte 0xFF prints as -1, with single
                // spaces between values.
                sb.append(value[i]);
                if(i < value.length - 1) {
                    sb.append(' ');
                }
                if(onceFlag) {
                    break;
                }
            }
            if(onceFlag) {
                break;
            }
        }
        return sb.toString();
    }

    private static final String[] LABELS = {
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if(a.length == 1) {
            a[0] ^= 74;
        }
        return a;        
    }
    
    // XOR-decodes an obfuscated string constant with a five-byte rolling key
    private static String fromXorChars(char[] c) {
        for(int i = 0, l = c.length; i < l; i++) {
            char b = c[i];
            switch(i % 5) {
            case 0:
                b ^= 118;
                break;
            case 1:
                b ^= 80;
                break;
            case 2:
                b ^= 58;
                break;
            case 3:
                b ^= 8;
                break;
            default:
                b ^= 74;
                break;
            }
            c[i] = b;
        }
        return new String(c).intern();
    }

}
