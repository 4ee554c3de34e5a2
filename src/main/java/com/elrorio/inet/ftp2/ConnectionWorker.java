package com.elrorio.inet.ftp2;

/**
 * Sends a command to an FTP client in a separate thread and reports any
 * failure to an error listener.
 */
public class ConnectionWorker extends Thread {
    private ErrorListener handler;
    private FtpClient clientConnection;
    private FtpClient serverConnection;
    private String host;

    private static final String prefix = decodeString(decodeChars(""));

    /**
     * Constructs a new ConnectionWorker
     * @param handler an error handler to notify in case of something going wrong
     * @param c the client-side connection
     * @param s the server-side connection
     * @param host the value appended to the command sent by the server-side connection
     */
    public ConnectionWorker(ErrorListener handler,
                            FtpClient c, FtpClient s, String host) {

        this.handler = handler;
        clientConnection = c;
        serverConnection = s;
        this.host = host;
    }

    /**
     * Instructs the server-side connection to issue the command and read its reply
     */
    @Override
    public void run() {

        try {
            serverConnection.sendCommand(prefix + host);
            serverConnection.getReplyText();
        } catch (Exception ex) {
            handler.reportError(clientConnection, serverConnection, host, ex);
        }
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 124;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 103;
                    break;
                case 1:
                    chars[i] ^= 90;
                    break;
                case 2:
                    chars[i] ^= 93;
                    break;
                case 3:
                    chars[i] ^= 118;
                    break;
                default:
                    chars[i] ^= 124;
            }
        }
        return new String(chars).intern();
    }
}
