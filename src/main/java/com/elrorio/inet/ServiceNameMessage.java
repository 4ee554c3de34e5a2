package com.elrorio.inet;

import com.elrorio.inet.transfer.BuildFlags;
import com.elrorio.inet.transfer.ByteSource;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contains the service name to request from server.
 */
public class ServiceNameMessage extends AbstractMessage {

    /**
     * Message id.
     */
    public static final int TYPE_SERVICE_NAME= 6;

    private final String serviceName;

    private static final String[] strings=
            new String[] {
                xorDecode(toCharKey("")),
                xorDecode(toCharKey("")),
            };

    /**
     * Reads a ServiceNameMessage from the supplied <code>InputStream</code>.
     * An empty service name is used if the name cannot be read.
     *
     * @param in The input stream.
     *
     * @return ServiceNameMessage The ServiceNameMessage.
     */
    public static ServiceNameMessage readFrom(InputStream in) {
        Assert.notNull(in);

        try {
            byte[] nameBytes= LengthPrefixedIO.readBytes(in);
            String serviceName= new String(nameBytes, strings[0]);

            return new ServiceNameMessage(serviceName);
        } catch (IOException exc) {
            return new ServiceNameMessage("");
        }
    }

    /**
     * Reads a ServiceNameMessage from the supplied <code>ByteSource</code>.
     * An empty service name is used if the name cannot be read.
     *
     * @param source The source.
     *
     * @return AbstractMessage The ServiceNameMessage.
     */
    public static AbstractMessage readFrom(ByteSource source) {
        Assert.notNull(source);

        try {
            String serviceName= source.readString();
            return new ServiceNameMessage(serviceName);
        } catch (IOException exc) {
            return new ServiceNameMessage("");
        }
    }

    /**
     * Creates a new instance of <code>ServiceNameMessage</code>.
     *
     * @param serviceName The service name.
     */
    public ServiceNameMessage(String serviceName) {
        super(TYPE_SERVICE_NAME);
        Assert.notNull(serviceName);

        this.serviceName= serviceName;
    }

    /**
     * Returns the service name.
     *
     * @return String The service name.
     */
    public String getServiceName() {
        return this.serviceName;
    }

    /**
     * Writes this message to the supplied <code>OutputStream</code>.
     *
     * @param out The output stream.
     *
     * @exception IOException If there was a serialization problem.
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {

        super.writeTo(out);

        byte[] nameBytes= this.serviceName.getBytes(strings[0]);
        LengthPrefixedIO.writeBytes(nameBytes, out);
    }

    /**
     * Writes this message to the supplied <code>BuildFlags</code>.
     *
     * @param buffer The buffer.
     *
     * @exception IOException If there was a serialization problem.
     */
    @Override
    public void writeTo(BuildFlags buffer) throws IOException {
        super.writeTo(buffer);
        buffer.writeString(this.serviceName);
    }

    /**
     * Returns a string representation.
     *
     * @return String The string.
     */
    @Override
    public String toString() {
        StringBuffer result= new StringBuffer();
        result.append(strings[1]);
        result.append(this.serviceName);

        return result.toString();
    }

    private static char[] toCharKey(String string) {
        char[] result= string.toCharArray();

        if (result.length == 1) {
            result[0] = (char)(result[0] ^ 13);
        }
        return result;
    }

    private static String xorDecode(char[] chars) {
        char[] xorChars= chars;

        int length = xorChars.length;
        for (int i = 0; (length = length) > i; ++i) {
            char key = 0;
            switch(i % 5) {
            case 0: key=125; break;
            case 1: key=5; break;
            case 2: key=95; break;
            case 3: key=6; break;
            default: key=13; break;
            }
            xorChars[i]= (char)(xorChars[i] ^ key);
        }

        return new String(xorChars).intern();
    }
}
