package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.ClientException;

import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

/**
 * Selects a transfer implementation from the MIME primary type of a
 * file's path and delegates the transfer to it.
 */
class ContentTypeTransfer extends TransferStrategy {
    final FtpClient client;
    private static final String primaryType = decodeString(decodeChars(""));

    /**
     * Creates a new ContentTypeTransfer strategy
     * @param connection the FtpClient
     */
    public ContentTypeTransfer(FtpClient connection) {
        super(connection, 0);
        client = connection;
    }

    /**
     * Uses the file's content type to create the appropriate transfer strategy (based on the
     * file's path) and execute the transfer
     */
    @Override
    public long transfer(InputStream input, OutputStream output, String path,
    int direction, long totalSize, long offset) throws ClientException {

        return selectTransfer(path).transfer(input, output, path, direction, totalSize, offset);
    }

    // retrieves the transfer for the provided file path
    private TransferStrategy selectTransfer(String path) {
        return matchesPrimaryType(path) ? new AsciiTransfer(client)
            : new StreamTransfer(client);
    }

    // compares the primary MIME type mapped for the path
    private boolean matchesPrimaryType(String path) {
        MimetypesFileTypeMap map = new MimetypesFileTypeMap();
        String contentType = map.getContentType(path);

        try {
            MimeType type = new MimeType(contentType);
            return type.getPrimaryType().equals(primaryType);
        } catch (MimeTypeParseException ex) {}
        return false;
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 76;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 52;
                    break;
                case 1:
                    chars[i] ^= 120;
                    break;
                case 2:
                    chars[i] ^= 5;
                    break;
                case 3:
                    chars[i] ^= 108;
                    break;
                default:
                    chars[i] ^= 76;
            }
        }
        return new String(chars).intern();
    }
}
