package com.elrorio.inet.session;

import com.elrorio.inet.IntIO;
import com.elrorio.inet.UInt32;
import com.elrorio.inet.transfer.BuildFlags;
import com.elrorio.inet.transfer.ByteSource;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * The base class of protocol messages.
 */
public abstract class ProtocolMessage {
    //~ Static fields/initializers -----------------------------------------------------------------------------------

    /**
     * The name of the static method looked up on message classes
     */
    private static final String FACTORY_METHOD_NAME = converted("");

    /**
     * The parameter types of the looked up method
     */
    private static final Class[] PARAM_TYPES = {InputStream.class, String.class};

    /**
     * Placed between the exception class name and its message
     */
    private static final String MESSAGE_SEPARATOR = converted("");

    //~ Instance fields ----------------------------------------------------------------------------------------------

    /**
     * The message type id
     */
    protected final int typeId;

    /**
     * The message length
     */
    protected long length = 0;

    //~ Methods ------------------------------------------------------------------------------------------------------

    /**
     * Reads a protocol message from the given input stream by invoking the static factory method of the given class.
     *
     * @param $inputStream the stream to read the message from
     * @param $clazz       the class of the message
     * @param $encoding    the encoding
     *
     * @return the new message read from the input stream
     *
     * @throws MessagingException if the message could not be read
     */
    public static ProtocolMessage readFrom(InputStream $inputStream,
                                           Class $clazz, String $encoding)
            throws MessagingException {
        try {
            return (ProtocolMessage) $clazz.getMethod(FACTORY_METHOD_NAME, PARAM_TYPES)
                    .invoke(null, new Object[]{$inputStream, $encoding});
        } catch (InvocationTargetException $e) {
            Throwable $t = $e.getTargetException();
            throw new MessagingException($t.getClass().getName() + MESSAGE_SEPARATOR +
                    $t.getMessage(), $e);
        } catch (Exception $e) {
            Exception cause = null;
            if ($e instanceof MessagingException) {
                cause = ((MessagingException) $e).getException();
            } else {
                cause = $e;
            }
            throw new MessagingException($e.getClass().getName() + MESSAGE_SEPARATOR +
                    $e.getMessage(), cause);
        }
    }

    /**
     * Reads a protocol message from the given byte source by invoking the static factory method of the given class.
     *
     * @param $source the source to read the message from
     * @param $clazz  the class of the message
     *
     * @return the new message read from the byte source
     *
     * @throws MessagingException if the message could not be read
     */
    public static ProtocolMessage readFrom2(ByteSource $source, Class $clazz)
            throws MessagingException {
        try {
            return (ProtocolMessage) $clazz.getMethod(FACTORY_METHOD_NAME, PARAM_TYPES)
                    .invoke(null, new Object[]{$source});
        } catch (InvocationTargetException $e) {
            Throwable $t = $e.getTargetException();
            throw new MessagingException($t.getClass().getName() + MESSAGE_SEPARATOR +
                    $t.getMessage(), $e);
        } catch (Exception $e) {
            Exception cause = null;
            if ($e instanceof MessagingException) {
                cause = ((MessagingException) $e).getException();
            } else {
                cause = $e;
            }
            throw new MessagingException($e.getClass().getName() + MESSAGE_SEPARATOR +
                    $e.getMessage(), cause);
        }
    }

    /**
     * Creates a new instance of ProtocolMessage.
     *
     * @param $typeId the message type id
     */
    protected ProtocolMessage(int $typeId) {
        typeId = $typeId;
    }

    /**
     * Gets the message type id
     *
     * @return the message type id
     */
    public int getTypeId() {
        return typeId;
    }

    /**
     * Sets the message length.
     *
     * @param $length the new message length
     */
    public void setLength(long $length) {
        length = $length;
    }

    /**
     * Gets the message length.
     *
     * @return the message length
     */
    public long getLength() {
        return length;
    }

    /**
     * Writes the message type id and length to the given stream.
     *
     * @param $target   the stream to write the message to
     * @param $encoding the encoding
     *
     * @throws IOException if an I/O error occurs
     */
    public void writeTo(OutputStream $target, String $encoding) throws IOException {
        Assert.notNull($target);
        IntIO.writeUnsignedByte(typeId, $target);
        UInt32.writeUInt32Checked(length, $target);
    }

    /**
     * Writes the message type id and length to the given sink.
     *
     * @param $sink the sink to write the message to
     *
     * @throws IOException if an I/O error occurs
     */
    public void writeFields(BuildFlags $sink) throws IOException {
        Assert.notNull($sink);
        $sink.writeInt(typeId);
        $sink.writeLong(length);
    }

    // decoding of the obfuscated strings
    private static char[] toXorChars(String $encodedString) {
        final char[] xorChars = $encodedString.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 76;
        }
        return xorChars;
    }

    private static String fromXorChars(char[] $xorChars) {
        final char[] result = $xorChars;
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] ^= (i % 5 == 0) ? 44 : (i % 5 == 1) ? 88 : (i % 5 == 2) ? 83 : (i % 5 == 3) ? 106 : 76;
        }
        return new String(result).intern();
    }

    private static String converted(String $maskedString) {
        return fromXorChars(toXorChars($maskedString));
    }

}
