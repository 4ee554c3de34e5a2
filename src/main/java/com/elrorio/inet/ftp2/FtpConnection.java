package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftpcore.StatusEvent;
import com.elrorio.inet.ftpcore.StatusEvent4;
import com.elrorio.inet.ftpcore.ClientException;
import com.elrorio.inet.ftpcore.LineChannel;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Central class that defines the behavior for an FTP connection.
 */
public class FtpConnection implements LineChannel {
    public final static int DEFAULT_PORT = 21;

    public final static int DEFAULT_RETRIES = 0;
    public final static char PROTECTION_CLEAR = 'C';
    public final static char PROTECTION_SAFE = 'S';
    public final static char PROTECTION_CONFIDENTIAL = 'E';
    public final static char PROTECTION_PRIVATE = 'P';


    public final static String LINE_TERMINATOR;

    private FtpClient client = null;

    private Socket controlSocket = null;

    private Socket plainSocket = null;

    private Socket sslSocket;

    private SSLContext sslContext = null;

    private DataChannel transferHandler = null;

    private boolean protectedData = false;

    private boolean extendedPassive = false;

    private String externalAddress = null;

    protected String tunnelHost = null;

    protected boolean strictSsl = true;

    private boolean dataSecure = false;

    private String[] cipherSuites;

    private SslSessionHandler sslHandler = null;

    private FtpReply lastReply = null;
    private BufferedReader reader;
    private Socket readerSocket;

    private int portRangeStart = -1;
    private int portRangeEnd = -1;
    private String passiveAddress = null;
    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = MESSAGES[44];


    private Logger logger = null;

    private static final String[] MESSAGES;


    static {
        String[] messages = new String[50];

        LINE_TERMINATOR = decodeString(toXorChars(""));

        messages[0] = decodeString(toXorChars(""));
        messages[1] = decodeString(toXorChars(""));
        messages[2] = decodeString(toXorChars(""));
        messages[3] = decodeString(toXorChars(""));
        messages[4] = decodeString(toXorChars(""));
        messages[5] = decodeString(toXorChars(""));
        messages[6] = decodeString(toXorChars(""));
        messages[7] = decodeString(toXorChars(""));
        messages[8] = decodeString(toXorChars(""));
        messages[9] = decodeString(toXorChars(""));
        messages[10] = decodeString(toXorChars(""));
        messages[11] = decodeString(toXorChars(""));
        messages[12] = decodeString(toXorChars(""));
        messages[13] = decodeString(toXorChars(""));
        messages[14] = decodeString(toXorChars(""));
        messages[15] = decodeString(toXorChars(""));
        messages[16] = decodeString(toXorChars(""));
        messages[17] = decodeString(toXorChars(""));
        messages[18] = decodeString(toXorChars(""));
        messages[19] = decodeString(toXorChars(""));
        messages[20] = decodeString(toXorChars(""));
        messages[21] = decodeString(toXorChars(""));
        messages[22] = decodeString(toXorChars(""));
        messages[23] = decodeString(toXorChars(""));
        messages[24] = decodeString(toXorChars(""));
        messages[25] = decodeString(toXorChars(""));
        messages[26] = decodeString(toXorChars(""));
        messages[27] = decodeString(toXorChars(""));
        messages[28] = decodeString(toXorChars(""));
        messages[29] = decodeString(toXorChars(""));
        messages[30] = decodeString(toXorChars(""));
        messages[31] = decodeString(toXorChars(""));
        messages[32] = decodeString(toXorChars(""));
        messages[33] = decodeString(toXorChars(""));
        messages[34] = decodeString(toXorChars(""));
        messages[35] = decodeString(toXorChars(""));
        messages[36] = decodeString(toXorChars(""));
        messages[37] = decodeString(toXorChars(""));
        messages[38] = decodeString(toXorChars(""));
        messages[39] = decodeString(toXorChars(""));
        messages[40] = decodeString(toXorChars(""));
        messages[41] = decodeString(toXorChars(""));
        messages[42] = decodeString(toXorChars(""));
        messages[43] = decodeString(toXorChars(""));
        messages[44] = decodeString(toXorChars(""));
        messages[45] = decodeString(toXorChars(""));
        messages[46] = decodeString(toXorChars(""));
        messages[47] = decodeString(toXorChars(""));
        messages[48] = decodeString(toXorChars(""));
        messages[49] = decodeString(toXorChars(""));

        MESSAGES = messages;

    }

    /**
     * Static factory method for a Non-Secure Connection
     */
    public static FtpConnection createConnection(FtpClient client, ConnectionParameters parameters, SSLContext context, String[] cipherSuites, final Logger logger) throws ClientException {
        return new FtpConnection(client, parameters, context, cipherSuites, logger, false);
    }

    /**
     * Static Factory method for a Secured Connection
     */
    public static FtpConnection createSecureConnection(FtpClient client, ConnectionParameters parameters, SSLContext context, String[] cipherSuites, final Logger logger) throws ClientException {
        return new FtpConnection(client, parameters, context, cipherSuites, logger, true);
    }

    /**
     * Creates an FTP or FTPS connection.
     * @param connectionParameters Property object containing the FTP
     * connection parameters.
     * @param secure true if an FTPS connection is desired, false otherwise
     * @throws ClientException
     */
    protected FtpConnection(FtpClient client, ConnectionParameters connectionParameters, SSLContext context, String[] cipherSuites, final Logger logger, boolean secure) throws ClientException {

        Assert.notNull(connectionParameters);
        Assert.notNull(context);
        Assert.notNull(logger);

        this.client = client;
        this.logger = logger;
        this.sslContext = context;

        this.cipherSuites = cipherSuites;

        setSslHandler(client.getEventListener());

        try {
            controlSocket = connectionParameters.createSocket();
            if (secure) {
                controlSocket = wrapSslSocket(controlSocket, true);
            }
            loadProxySettings(connectionParameters);
            if (tunnelHost != null) {
                transferHandler = new DataConnection(this, this, client.getHostName(), connectionParameters.getHost(), 0, client.getTimeout(), secure, dataSecure);
            } else {
                transferHandler = new DataConnection(this, this, connectionParameters.getHost(), client.getHostName(), 0, client.getTimeout(), secure, dataSecure);
            }
            protectedData = secure;

            applyTimeout(controlSocket);

            readReply();
        } catch (Exception exc) {
            throw new ClientException(exc.getMessage(), exc);
        }

    }


    /**
     * Closes the FTP connection. All active sockets are closed and the socket
     * controlSocket is released.
     */
    public void disconnect() {
        closeSocket(controlSocket);
        closeSocket(plainSocket);
        if (transferHandler != null) {
            transferHandler.close();
        }
        controlSocket = null;
        plainSocket = null;
        transferHandler = null;
    }

    private void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * Return true if the connection has been closed, false otherwise
     */
    public boolean isClosed() {
        return controlSocket == null;
    }


    private void ensureConnected() {
        if (isClosed()) {
            throw new IllegalStateException(MESSAGES[23]);
        }
    }

    private boolean isFourPartAddress(final String string) {
        StringTokenizer stringTokenizer = new StringTokenizer(string.substring(
                0,
                string.length()),
                 "");
        return stringTokenizer.countTokens() == 4;
    }

    private void loadProxySettings(final ConnectionParameters connectionParameters) {
        proxyHost = connectionParameters.getProxyHost();
        proxyPort = connectionParameters.getProxyPort();
        proxyUser = connectionParameters.getProxyUserId();
        proxyPassword = connectionParameters.getProxyPassword();
        proxyType = connectionParameters.getProxyType();
    }


    /**
     * Get the external address
     * @return The external(outside firewall) address
     */
    public String getExternalAddress() {
        return externalAddress;
    }


    /**
     * Set the external address.
     * @param addr The address
     */
    public void setExternalAddress(String addr) {
        externalAddress = addr;
    }

    /**
     * Set whether the data connection will be secured
     */
    public synchronized void setDataSecure(boolean pSecure) {
        dataSecure = pSecure;
        if (transferHandler != null && transferHandler instanceof DataConnection) {
            ((DataConnection) transferHandler).setSecure(pSecure);
        }
    }

    /**
     * Set the PASV address
     * @param address The address.
     */
    public void setPassiveAddress(String address) throws ClientException {
        if (isFourPartAddress(address)) {
            passiveAddress = address;
        } else {
            throw new ClientException(MESSAGES[4]);
        }
    }

    /**
     * Returns whether the data connection is secured
     */
    public synchronized boolean isDataSecure() {
        return dataSecure;
    }

    /**
     * Sends a command to the server and returns the server's reply
     * @param command The command to send
     * @return The servers reply to the command
     * @throws ClientException Upon comm error or error response
     */
    public synchronized FtpReply sendCommand(String command) throws ClientException {
        ensureConnected();
        writeCommand(command);
        return readReply();
    }

    /**
     * Returns the last reply read from the server.
     */
    public synchronized FtpReply getLastReply() {
        return lastReply;
    }

    public synchronized void writeCommand(String command) throws ClientException {
        Assert.notNull(command);
        try {
            OutputStream byteOutputStream = controlSocket.getOutputStream();
            if (client.getProxyUserName() != null) {
                byteOutputStream.write((command + LINE_TERMINATOR).getBytes(client.getProxyUserName()));
            } else {
                byteOutputStream.write((command + LINE_TERMINATOR).getBytes());
            }
            byteOutputStream.flush();
            client.fire(new StatusEvent(client, command));
            if (command != null && command.startsWith(MESSAGES[47])) {
                logger.info(MESSAGES[46]);
            } else {
                logger.info(command);
            }
        } catch (Exception exc) {
            logger.error(exc);
            throw new ClientException(exc.getMessage(), exc);
        }

    }

    /**
     * Retrieve the servers response to a previously issued command
     * @return The servers response
     * @throws ClientException Upon comm error or error response from Server
     */
    public synchronized FtpReply readReply() throws ClientException {
        try {
            BufferedReader reader = replyReader();
            FtpReply reply = FtpReply.read(reader);
            while (reply.isPreliminary()) {
                logger.info(reply.toString());
                reply = FtpReply.read(reader);
            }
            client.fire(new StatusEvent4(client, reply.toString()));
            logger.info(reply.toString());
            lastReply = reply;
            checkReply(reply);
            return reply;
        } catch (Exception exc) {
            throw new ClientException(exc.getMessage(), exc);
        }
    }

    /**
     * Returns the reader of the control socket's replies. One reader serves a socket, so that no
     * reply it has read ahead is lost.
     */
    private BufferedReader replyReader() throws IOException {
        if (reader == null || readerSocket != controlSocket) {
            readerSocket = controlSocket;
            reader = client.getProxyUserName() != null
                    ? new BufferedReader(new InputStreamReader(controlSocket.getInputStream(), client.getProxyUserName()))
                    : new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
        }
        return reader;
    }

    /**
     * Sends a command that starts a data transfer and reads only its first reply; the final
     * reply follows when the transfer is over.
     */
    synchronized FtpReply startTransfer(String command) throws ClientException {
        ensureConnected();
        writeCommand(command);
        try {
            FtpReply reply = FtpReply.read(replyReader());
            client.fire(new StatusEvent4(client, reply.toString()));
            logger.info(reply.toString());
            lastReply = reply;
            checkReply(reply);
            return reply;
        } catch (IOException exc) {
            throw new ClientException(exc.getMessage(), exc);
        }
    }

    public void sendLine(String line) throws ClientException {
        writeCommand(line);
    }

    /** Reads a whole reply, all its lines. */
    public String readLine() throws ClientException {
        return readReply().toString();
    }

    private static void checkReply(FtpReply reply) throws ClientException {
        if (reply.isError()) {
            throw new ClientException(reply.toString());
        } else {
            return;
        }
    }

    /**
     * Returns true if the connection is verifying the host for a secured
     * connection.
     */
    public boolean isVerifyingHost() {
        return strictSsl;
    }

    public void setVerifyingHost(boolean sslHostVerify) {
        this.strictSsl = sslHostVerify;
    }

    /**
     * Sets wether to use extended passive mode or not.
     * @param extendedPassive
     */
    public synchronized void setExtendedPassive(boolean extendedPassive) {
        this.extendedPassive = extendedPassive;
    }

    /**
     * Returns whether the connection uses extended passive mode.
     */
    public synchronized boolean isExtendedPassive() {
        return extendedPassive;
    }

    /**
     * Sends the user name to the server and reads the returned reply
     * @param username The username for the server
     * @return The user's login reply object
     * @throws ClientException Upon comm error or error response
     */
    public FtpReply sendUser(String username) throws ClientException {
        Assert.notNull(username);
        return sendCommand(MESSAGES[2] + username);
    }

    /**
     * Sends the password to the server and reads the returned reply
     * @param password The password for the server
     * @return The servers password reply
     * @throws ClientException Upon comm error or error response
     */
    public FtpReply sendPassword(String password) throws ClientException {
        Assert.notNull(password);
        return sendCommand(MESSAGES[22] + password);
    }

    /**
     * Changes the working directory on the server.
     * @param directory The new root directory
     * @throws ClientException Upon comm error or error response
     */
    public void changeDirectory(String directory) throws ClientException {
        sendCommand(MESSAGES[13] + directory);
    }

    /**
     * Creates a directory on the FTP server.
     * @param directory The name of the directory to create on the remote host
     * @throws ClientException Upon comm error or error response
     */
    public void makeDirectory(String directory) throws ClientException {
        Assert.notNull(directory);
        sendCommand(MESSAGES[43] + directory);
    }

    /**
     * Sends an abort command.
     * @throws ClientException Upon comm error or error response
     */
    public void sendAbort() throws ClientException {
        sendCommand(MESSAGES[41]);
    }

    /**
     * Deletes the fileName parameter from the remote FTP server.
     * @param filename The filename to delete on the remote FTP server
     * @throws ClientException Upon comm error or error response
     */
    public void deleteFile(String filename) throws ClientException {
        Assert.notNull(filename);
        sendCommand(MESSAGES[9] + filename);
    }

    /**
     * Sends a no op command to ensure that the connection is still valid.
     * @throws ClientException Upon comm error or error response
     */
    public void sendNoOp() throws ClientException {
        sendCommand(MESSAGES[3]);

    }

    /**
     * Ends the session, ignoring any error reply.
     * @throws ClientException Upon comm error or error response
     */
    public void quietQuit() throws ClientException {
        try {
            sendCommand(MESSAGES[6]);
        } catch (ClientException ignored) {
        }
    }

    /**
     * Sends a port command and open a listen on the specified
     * parameters.
     * @param firstByte The first byte of the additional field used by the PORT
     *     command to determine the data connection
     * @param secondByte The second byte of the additional field used by the
     *     PORT command to determine the data connection
     * @throws ClientException Upon comm error or error response
     */
    public synchronized void openDataListener(int firstByte, int secondByte) throws ClientException {
        transferHandler.close();
        transferHandler = new ActiveDataListener(this, firstByte, secondByte, protectedData, sslContext);
        String portString = formatPortArgument(((ActiveDataListener) transferHandler).getLocalPort());
        sendCommand(MESSAGES[11] + portString);
    }

    private String formatPortArgument(int port) throws ClientException {
        String QuadOctetString = null;
        int firstByte = port / 256;
        int secondByte = port % 256;
        try {
            if (externalAddress == null) {
                QuadOctetString = this.controlSocket.getLocalAddress().getHostAddress().replace('.', ',');
            } else {
                QuadOctetString = externalAddress.replace('.', ',');
            }
            return QuadOctetString + ',' + firstByte + ',' + secondByte;
        } catch (Exception exc) {
            throw new ClientException(exc.getMessage(), exc);
        }
    }

    /**
     * Requests entering of passive mode
     * @throws ClientException Upon comm error or error response.
     */
    public synchronized void negotiatePassive(boolean retry) throws ClientException {
        FtpReply reply;
        String QuadOctetString;
        int port;
        if (!extendedPassive) {
            reply = sendCommand(MESSAGES[21]);
        } else {
            reply = sendCommand(MESSAGES[20]);
        }
        // Extract destination host and port

        String s = reply.getText();
        QuadOctetString = "";
        if (!extendedPassive) {
            if (s.indexOf('(') == -1) {
                StringTokenizer tokenizer = new StringTokenizer(s, "");
                if (tokenizer.countTokens() != 6) {
                    throw new ClientException(MESSAGES[19]);
                }
            } else {
                s = s.substring(s.indexOf('(') + 1, s.indexOf(')'));
            }
            if (StringTools.isValidString(passiveAddress)) {
                if (isFourPartAddress(passiveAddress)) {
                    QuadOctetString = passiveAddress;
                    for (int i = 0; i < 4; i++) {
                        s = s.substring(s.indexOf(',') + 1, s.length());
                    }
                } else {
                    throw new ClientException(MESSAGES[4]);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    QuadOctetString += s.substring(0, s.indexOf(','));
                    s = s.substring(s.indexOf(',') + 1, s.length());
                    if (i != 3) {
                        QuadOctetString += "";
                    }
                }
            }

            port = (256
                    * Integer.parseInt(s.substring(0, s.indexOf(',')))
                    + Integer.parseInt(s.substring(s.indexOf(',') + 1, s.length())));
        } else {
            QuadOctetString = this.controlSocket.getInetAddress().getHostAddress();
            String token = extractReplyToken(s);
            port = Integer.parseInt(token);
        }

        if (tunnelHost != null) {
            if (this.proxyHost == null) {
                transferHandler = new DataConnection(this, this, client.getHostName(), QuadOctetString, port, client.getTimeout(), protectedData, dataSecure);
            } else {
                transferHandler = new DataConnection(this,
                                                          this,
                                                          client.getHostName(),
                                                          QuadOctetString,
                                                          port,
                                                          client.getTimeout(),
                                                          protectedData,
                                                          dataSecure,
                                                          this.proxyHost,
                                                          proxyPort,
                                                          proxyUser,
                                                          proxyPassword,
                                                          proxyType);
            }
        } else {
            if (this.proxyHost == null) {
                transferHandler = new DataConnection(this,
                                                          this,
                                                          QuadOctetString,
                                                          client.getHostName(),
                                                          port,
                                                          client.getTimeout(),
                                                          protectedData,
                                                          dataSecure);
            } else {
                transferHandler = new DataConnection(this,
                                                          this,
                                                          QuadOctetString,
                                                          client.getHostName(),
                                                          port,
                                                          client.getTimeout(),
                                                          protectedData,
                                                          dataSecure,
                                                          this.proxyHost,
                                                          proxyPort,
                                                          proxyUser,
                                                          proxyPassword,
                                                          this.proxyType);
            }
        }

    }

    /**
     * Names the file to be renamed on the destination host.
     * @param from The original filename to rename
     * @throws ClientException Upon comm error or error response
     */
    public void renameFrom(String from) throws ClientException {
        Assert.notNull(from);
        sendCommand(MESSAGES[1] + from);
    }

    /**
     * Gives the new name of the file being renamed on the destination host.
     * @param to The name the file will have after this operation completes
     * @throws ClientException Upon comm error or error response
     */
    public void renameTo(String to) throws ClientException {
        Assert.notNull(to);
        sendCommand(MESSAGES[49] + to);
    }

    /**
     * Sets the transfer type.
     * @param type The type of data that will transfer.
     * @throws ClientException Upon comm error or error response
     */
    public void setTransferType(char type) throws ClientException {
        sendCommand(MESSAGES[31] + type);
    }

    /**
     * Specifies the offset used for resuming a stream based data transfer
     * operation.
     * @param offset Sets marker for the current transfer
     * @throws ClientException Upon comm error or error response
     */
    public void setRestartPosition(int offset) throws ClientException {
        sendCommand(MESSAGES[29] + offset);
    }

    /**
     * Specifies the byte range for a data or listing transfer.
     * @param firstOffset Start offset for range to transfer.
     * @param lastOffset End offset for range to transfer.
     * @exception ClientException Upon comm error or error response
     */
    public void setRestartRange(int firstOffset, int lastOffset) throws ClientException {
        sendCommand(MESSAGES[29] + firstOffset + MESSAGES[28]
                + lastOffset);
    }

    /**
     * Executes SITE specific command
     * @param site Command to send to the FTP server
     * @throws ClientException Upon comm error or error response
     */
    public void sendSiteCommand(String site) throws ClientException {
        sendCommand(MESSAGES[17] + site);
    }

    /**
     * Starts storing the named file and returns a socket to which the file
     * can be written.
     * @param filename Name of file to store
     * @return Socket for uploading data.
     * @throws ClientException Upon comm error or error response
     */
    public synchronized Socket openUpload(String filename) throws ClientException {
        Assert.notNull(filename, MESSAGES[25]);
        return transferHandler.openDataSocket(MESSAGES[26] + filename);
    }

    /**
     * Starts retrieving the named file and returns a socket from which the
     * file can be read.
     * @param filename The filename associated with the transferHandler
     * @return A socket for accessing the transferHandler via the data connection
     * @throws ClientException Upon comm error or error response
     */
    public synchronized Socket openDownload(String filename) throws ClientException {
        Assert.notNull(filename, MESSAGES[25]);
        return transferHandler.openDataSocket(MESSAGES[24] + filename);
    }

    /**
     * Requests a directory listing and returns a socket to which the FTP host
     * writes the directory contents.
     * @param directory The name of the directory to open for listing content
     * leave null for default server directory
     * @return The socket to which the directory contents is written
     * @throws ClientException Upon comm error or error response
     */
    public synchronized Socket openList(String directory) throws ClientException {
        if (directory != null) {
            return transferHandler.openDataSocket(MESSAGES[39] + directory);
        } else {
            return transferHandler.openDataSocket(MESSAGES[40]);
        }
    }

    /**
     * Requests a name listing and returns a socket to which the FTP host
     * writes the directory contents.
     * @param directory The name of the directory to open for listing
     * @return The socket to which the directory contents is written.
     * @throws ClientException Upon comm error or error response
     */
    public synchronized Socket openNameList(String directory) throws ClientException {
        return transferHandler.openDataSocket(MESSAGES[38] + directory);
    }

    /**
     * Authenticate the user (username and password)
     * @param username The name of the user.
     * @param password The password for the user
     * @throws ClientException Upon comm error or error response
     */
    public synchronized void login(String username, String password) throws ClientException {
        Assert.notNull(username);
        Assert.notNull(password);
        sendCommand(MESSAGES[34] + username);
        sendCommand(MESSAGES[35] + password);
    }

    /**
     * Re-initializes the state of the connection and flushes all I/O and
     * account information.
     * @throws ClientException Upon comm error or error response
     */
    public void sendReinitialize() throws ClientException {
        sendCommand(MESSAGES[48]);
    }

    /**
     * Sets the transfer mode
     * @param mode One character string to specify transfer mode
     * @throws ClientException Upon comm error or error response
     */
    public void setMode(String mode) throws ClientException {
        Assert.notNull(mode);
        sendCommand(MESSAGES[45] + mode);
    }

    /**
     * Sets the file structure
     * @param structure One character(String) to specify file structure
     * @throws ClientException Upon comm error or error response
     */
    public void setStructure(String structure) throws ClientException {
        Assert.notNull(structure);
        sendCommand(MESSAGES[32] + structure);
    }

    /**
     * Allows the user to specify the type of allocation the FTP server
     * must use for storing a file.
     * @param allocation Allocation to use.
     * @throws ClientException Upon comm error or error response
     */
    public void setAllocation(String allocation) throws ClientException {
        Assert.notNull(allocation);
        sendCommand(MESSAGES[42] + allocation);
    }


    /**
     * Returns a String identifying the current destination host's operating
     * system.
     * @return The string identifying the operating system.
     * @throws ClientException Upon comm errror/err response
     */
    public String getSystemType() throws ClientException {
        return sendCommand(MESSAGES[12]).getText();

    }

    /**
     * Obtains a socket back from the FTP server for a machine readable listing
     * of the given path; an empty path lists the current working directory.
     * @param directory The file / directory to match on the server
     * @return The socket to receive the data
     * @throws ClientException Upon comm error or error response
     */
    public synchronized Socket openMachineListing(String directory) throws ClientException {
        Assert.notNull(directory);
        StringBuffer command = new StringBuffer().append(
                MESSAGES[33]).append(
                (directory != null)
                        && (directory.length() > 0) ? (" " + directory)
                                : "");
        return transferHandler.openDataSocket(command.toString());
    }

    /**
     * Obtains a socket back from the FTP server for a listing of the given
     * path; an empty path lists the current working directory.
     * @param directory The file / directory to match on the server
     * @return The socket to receive the data
     * @throws ClientException Upon comm error or error response
     */
    public synchronized Socket openNameListing(String directory) throws ClientException {
        Assert.notNull(directory);
        StringBuffer command = new StringBuffer().append(
                MESSAGES[30]).append(
                (directory.length() > 0) ? (" " + directory) : "");
        return transferHandler.openDataSocket(command.toString());
    }

    /**
     * Retrieves the system status text.
     * @throws ClientException Upon com error or error response
     */
    public String getSystemStatus() throws ClientException {
        return sendCommand(MESSAGES[15]).getText();
    }

    /**
     * Retrieve the help text from the FTP server in the form of a string
     * @throws ClientException Upon comm error or error response
     */
    public String getHelpText() throws ClientException {
        return sendCommand(MESSAGES[10]).getText();
    }

    /**
     * Queries the server about the given feature and returns the reply text.
     * @throws ClientException On com error or error response
     */
    public String queryFeature(String feature) throws ClientException {
        return sendCommand(MESSAGES[14] + feature).getText();
    }

    /**
     * Queries the server about the given option and returns the reply text.
     * @throws ClientException On com error or error response
     */
    public String queryOption(String feature) throws ClientException {
        return sendCommand(MESSAGES[16] + feature).getText();
    }

    /**
     * Sends a status command and returns the reply.
     * @throws ClientException Upon com error or error response
     */
    public FtpReply sendStatus() throws ClientException {
        FtpReply reply = null;
        reply = sendCommand(MESSAGES[18]);
        return reply;
    }

    /**
     * Requests TLS on the control connection and wraps its socket.
     */
    public synchronized void negotiateTls(String protocol) throws ClientException {
        sendCommand(MESSAGES[27] + protocol);
        // wrap the socket of the control connection
        plainSocket = controlSocket;
        controlSocket = wrapSslSocket(controlSocket, false);
    }

    /**
     * Returns the first token of the reply part that follows the marker.
     * @param testString the reply text
     * @return the first token of that part
     */
    private String extractReplyToken(String testString) throws ClientException {
        int beginIndex;
        int endIndex;
        if (testString.indexOf("") != -1) {
            beginIndex = testString.indexOf("");
            endIndex = testString.indexOf("");
        } else if (testString.indexOf("") != -1) {
            beginIndex = testString.indexOf("");
            endIndex = testString.length();
        } else {
            throw new ClientException(MESSAGES[5]);
        }
        testString = testString.substring(beginIndex + 1, endIndex);
        StringTokenizer tokenizer = new StringTokenizer(testString.substring(
                0,
                testString.length()),
                 "");
        return tokenizer.nextToken();
    }

    /**
     * This method wraps a socket and turns it into a secure socket
     */
    private Socket wrapSslSocket(Socket socket, boolean waitUntilData) throws ClientException {
        SSLSocketFactory factory = sslContext.getSocketFactory();
        String peer = socket.getInetAddress().getHostName();
        int port = socket.getPort();
        try {
            SSLSocket newSocket = (SSLSocket) factory.createSocket(socket,
                                                                        peer,
                                                                        port,
                                                                        waitUntilData);

            newSocket.setUseClientMode(true);
            if (sslHandler != null && !sslHandler.isSessionNeeded()) {

                sslHandler.handleSession(newSocket.getSession());
            }
            if (cipherSuites != null) {
                newSocket.setEnabledCipherSuites(cipherSuites);
            }
            return newSocket;
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Sends the protection buffer size command. An error whose message starts
     * with a known prefix is ignored.
     * @exception ClientException on any communications problem
     */
    public void sendProtectionBufferSize() throws ClientException {
        try {
            sendCommand(MESSAGES[8]);
        } catch (ClientException exc) {
            if (!exc.getMessage().startsWith(MESSAGES[7])) {
                throw exc;
            }
        }
    }

    /**
     * Sets the protection level.
     * @param level One of the PROTECTION constants defined in this class
     * @exception ClientException on any communications problem
     */
    public synchronized void setProtectionLevel(char level) throws ClientException {
        sendCommand(MESSAGES[0] + level);
        protectedData = (level == PROTECTION_PRIVATE);
    }

    private void applyTimeout(Socket socket) throws ClientException {
        try {
            socket.setSoTimeout(client.getTimeout());
        } catch (Exception exc) {
            throw new ClientException(exc.getMessage(), exc);
        }
    }

    public void setPortRangeStart(int portRangeStart) {
        this.portRangeStart = portRangeStart;

    }

    public void setPortRangeEnd(int portRangeEnd) {
        this.portRangeEnd = portRangeEnd;

    }

    public Socket openUniqueStore(String filename) throws ClientException {
        StringBuffer command = new StringBuffer().append(MESSAGES[37]).append(
                (filename.length() > 0) ? (" " + filename) : "");
        return transferHandler.openDataSocket(command.toString());
    }

    public SslSessionHandler getSslHandler() {
        return sslHandler;
    }

    public void setSslHandler(SslSessionHandler sslHandler) {
        this.sslHandler = sslHandler;
    }

    /**
     * Sends the shutdown command, closes the secured control socket when host
     * verification is on and falls back to the plain control socket if one
     * was kept.
     */
    public void shutdown() throws ClientException {
        sendCommand(MESSAGES[36]);
        restoreSocket();
    }

    private void restoreSocket() throws ClientException {
        if (strictSsl) {
            if (controlSocket instanceof SSLSocket) {
                try {
                    controlSocket.close();
                } catch (Exception e) {
                    throw new ClientException(e.getMessage());
                }
            }

        }
        if (plainSocket != null) {
            try {
                keepSslSocket();
                controlSocket = plainSocket;
            } catch (Exception exc) {
                throw new ClientException(exc.getMessage(), exc);
            }
        }
    }

    private void keepSslSocket() {
        if (controlSocket instanceof SSLSocket) {
            sslSocket = controlSocket;
        }
    }

    static Socket wrapSocketOf(FtpConnection connection, Socket socket, boolean waitUntilData) throws ClientException {
        return connection.wrapSslSocket(socket, waitUntilData);
    }

    static void applyTimeoutTo(FtpConnection connection, Socket socket) throws ClientException {
        connection.applyTimeout(socket);
    }

    static int getPortRangeStart(FtpConnection connection) {
        return connection.portRangeStart;
    }

    static int getPortRangeEnd(FtpConnection connection) {
        return connection.portRangeEnd;
    }

    static Logger getLogger(FtpConnection connection) {
        return connection.logger;
    }

    static FtpClient getClient(FtpConnection connection) {
        return connection.client;
    }

    private static char[] toXorChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 48;
        }

        return chars;
    }

    private static String decodeString(final char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 17;
                    continue;
                case 1:
                    chars[i] ^= 124;
                    continue;
                case 2:
                    chars[i] ^= 85;
                    continue;
                case 3:
                    chars[i] ^= 47;
                    continue;
                default:
                    chars[i] ^= 48;
            }
        }
        return new String(chars).intern();
    }
}
