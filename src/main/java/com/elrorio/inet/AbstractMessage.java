/*
 * Base class for tagged messages. Each instance carries an int tag fixed at construction and a
 * mutable timestamp. writeTo emits only the tag, so subclasses call super first and then append
 * their body. Reading goes the other way through reflection: a public static factory on the given
 * class is looked up by the name in factoryMethodName with one InputStream parameter, then
 * invoked, and any failure is wrapped in DigestException.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.BuildFlags;
import com.elrorio.inet.transfer.ByteSource;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AbstractMessage {
    /**
     * Name of the static factory method found by reflection. It is decoded once at class load by
     * xorDecode.
     */
    private static final String factoryMethodName = xorDecode(toCharKey(""));
    private static final Class[] factoryParamTypes = {InputStream.class};
    protected final int tag;
    protected long timestamp = 0;

    public static AbstractMessage readFromStream(InputStream in, Class clazz) throws DigestException {
        try {
            // getMethod only sees public methods. A class lacking a matching one throws
            // NoSuchMethodException, which the generic catch wraps.
            Method m = clazz.getMethod(factoryMethodName, factoryParamTypes);
            // A null receiver is accepted because the factory is static.
            return (AbstractMessage) m.invoke(null, new Object[]{in});
        } catch (InvocationTargetException ite) {
            // Unwrap so callers see the factory's own exception. A thrown Error is not an
            // Exception, so the reflective wrapper is kept instead.
            Throwable t = ite.getTargetException();
            throw new DigestException(t instanceof Exception ? (Exception) t : ite);
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }

    public static AbstractMessage readFromSource(ByteSource byteSource, Class clazz) throws DigestException {
        try {
            Method m = clazz.getMethod(factoryMethodName, factoryParamTypes);
            return (AbstractMessage) m.invoke(null, new Object[]{byteSource});
        } catch (InvocationTargetException ite) {
            Throwable t = ite.getTargetException();
            throw new DigestException(t instanceof Exception ? (Exception) t : ite);
        } catch (Exception e) {
            throw new DigestException(e);
        }
    }

    protected AbstractMessage(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        // The stream form writes the tag through IntIO.writeUnsignedByte, while the BuildFlags
        // form uses writeInt.
        IntIO.writeUnsignedByte(tag, out);
    }

    public void writeTo(BuildFlags flags) throws IOException {
        Assert.notNull(flags);
        flags.writeInt(tag);
    }

    /**
     * Returns the input's chars. A one-char input has that char XORed with 1 first; any other
     * length passes through unchanged.
     */
    private static char[] toCharKey(String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1){
            chars[0] ^= 1;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, so the five keys repeat in
     * a cycle. The result is interned so equal strings share one instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 55;
                    break;
                case 1:
                    chars[i] ^= (char) 5;
                    break;
                case 2:
                    chars[i] ^= (char) 85;
                    break;
                case 3:
                    chars[i] ^= (char) 125;
                    break;
                default:
                    chars[i] ^= (char) 1;
            }
        }
        return new String(chars).intern();
    }
}
