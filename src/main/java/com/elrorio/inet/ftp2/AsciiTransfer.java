/*
 * Copies a text-mode transfer byte by byte, swapping one separator sequence for another and
 * passing every other byte through FtpClient.convertChar. Output collects in an in-memory buffer.
 * The buffer is written to the destination once the running count reaches the client's buffer
 * size, and again at the end. A TransferProgressEvent is fired at those points, and the client's
 * abort flag ends the copy early.
 */
package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftpcore.TransferProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class AsciiTransfer extends TransferStrategy {

    final FtpClient client;

    /**
     * Both strings are built once at class load; index 1 is used as a system property key and
     * index 0 as the fixed separator.
     */
    private static final String[] encodedStrings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    public AsciiTransfer(FtpClient client) {
        super(client, 1);
        this.client = client;
    }

    @Override
    public long transfer(InputStream from, OutputStream to, String fileName, int direction, long rangeEnd, long rangeStart) throws ClientException {
        try {
            byte[] valueToChange;
            byte[] changeToValue;
            long bytesTransferred = 0;
            String cString = System.getProperties().getProperty(encodedStrings[1]);
            if (direction == 0) {
                valueToChange = cString.getBytes();
                changeToValue = encodedStrings[0].getBytes();
            } else {
                valueToChange = encodedStrings[0].getBytes();
                changeToValue = cString.getBytes();
            }
            int byteIn = -1;
            // Counts how many leading bytes of valueToChange have matched so far; with a two-byte
            // sequence, the first match sets 1 and the second writes changeToValue and resets to
            // 0.
            int carriageControlIndex = 0;
            long transferNotificationLimit = bytesTransferred + client.getBufferSize();
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // Replaces each complete separator sequence with the other one and converts all other bytes between encodings
            while ((byteIn = from.read()) != -1 && !client.isAborted()) {
                if (byteIn == valueToChange[carriageControlIndex]) {
                    carriageControlIndex++;
                    if (carriageControlIndex == valueToChange.length) {
                        byteStream.write(changeToValue);
                        bytesTransferred += changeToValue.length;
                        carriageControlIndex = 0;
                    }
                } else {
                    // After a partial match, the held prefix is written back unchanged and the
                    // current byte is written without conversion.
                    if (carriageControlIndex > 0) {
                        byteStream.write(valueToChange, 0, carriageControlIndex);
                        bytesTransferred += carriageControlIndex;
                        carriageControlIndex = 0;
                    } else if (direction == 0) {
                        byteIn = FtpClient.convertChar(byteIn, client.getLocalHost(), client.getProxyUserName());
                    } else {
                        byteIn = FtpClient.convertChar(byteIn, client.getProxyUserName(), client.getLocalHost());
                    }
                    byteStream.write(byteIn);
                    bytesTransferred++;
                }
                // With a buffer size of 4096, the first flush happens at 4096 counted bytes, and
                // the limit moves to 8192 only when listeners are registered.
                if (bytesTransferred >= transferNotificationLimit) {
                    to.write(byteStream.toByteArray());
                    to.flush();
                    byteStream.reset();
                    if (client.hasEventListeners()) {
                        client.fire(new TransferProgressEvent(this, fileName, fileName, direction, bytesTransferred + rangeStart, rangeEnd));
                        transferNotificationLimit = bytesTransferred + client.getBufferSize();
                    }
                }
            }
            byte[] bytes = byteStream.toByteArray();
            if (bytes != null && bytes.length > 0) {
                to.write(bytes);
                byteStream.reset();
            }
            to.flush();
            // Fired even when no listeners are registered, unlike the events inside the loop.
            client.fire(new TransferProgressEvent(this, fileName, fileName, direction, bytesTransferred + rangeStart, rangeEnd));
            return bytesTransferred;
        } catch (IOException exc) {
            // A handshake failure is absorbed and the method falls through to return 0.
            if (exc instanceof SSLHandshakeException) {
                // nothing to do here
            } else {
                throw new ClientException(exc.getMessage(), exc);
            }
        }
        return 0;
    }

    /**
     * Only a one-character string is changed, XORed with 36; longer ones pass through as they are.
     */
    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 36;
        }

        return chars;
    }

    /**
     * Each char is XORed with a key picked by index mod 5, so index 6 uses 103; the result is
     * interned.
     */
    private static String xorDecode(final char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 7;
                    continue;
                case 1:
                    chars[i] ^= 103;
                    continue;
                case 2:
                    chars[i] ^= 30;
                    continue;
                case 3:
                    chars[i] ^= 126;
                    continue;
                default:
                    chars[i] ^= 36;
            }
        }
        return new String(chars).intern();
    }
}
