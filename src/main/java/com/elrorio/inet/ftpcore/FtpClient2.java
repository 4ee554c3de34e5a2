/*
 * Implements an FTP-style client over two channels: a control channel that carries text commands
 * and replies, and a data channel opened for each transfer or listing. Commands go out through
 * writeCommand, and readReplyLine collects one reply, with any continuation lines, into lastReply;
 * most methods then split lastReply into tokens to get their result, and sendLine adds an error
 * check through readReply. Every transfer or listing first calls sendAndCheck to set up the data
 * channel in passive or active mode and issue the command. It then reads or writes the data
 * stream, and in a finally block closes the data channel and may read one more reply. login must
 * run first, because it connects the control channel and opens the reader and writer that every
 * command uses.
 */
package com.elrorio.inet.ftpcore;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

public class FtpClient2 extends AbstractFtpClient {

    private static final String RESERVED_G = "";
    private static final String RESERVED_H = "";
    private static final String RESERVED_I = "";
    private static final String RESERVED_J = "";
    private static final String RESERVED_K = "";
    /**
     * Line terminator appended to every control command, used to rejoin listing lines, and used as
     * the wire-side line ending in ASCII copies.
     */
    private static final String lineSeparator;
    /**
     * Table of command texts and messages, read by fixed index throughout the class, so each index
     * must keep its position in the table.
     */
    private static final String[] encodedStrings;

    static {
        // Each entry is passed through decodeChars and then decodeString, and the filled array is
        // assigned to the final field only once, at the end.
        String[] strings = new String[59];
        lineSeparator = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[7] = decodeString(decodeChars(""));
        strings[8] = decodeString(decodeChars(""));
        strings[9] = decodeString(decodeChars(""));
        strings[10] = decodeString(decodeChars(""));
        strings[11] = decodeString(decodeChars(""));
        strings[12] = decodeString(decodeChars(""));
        strings[13] = decodeString(decodeChars(""));
        strings[14] = decodeString(decodeChars(""));
        strings[15] = decodeString(decodeChars(""));
        strings[16] = decodeString(decodeChars(""));
        strings[17] = decodeString(decodeChars(""));
        strings[18] = decodeString(decodeChars(""));
        strings[19] = decodeString(decodeChars(""));
        strings[20] = decodeString(decodeChars(""));
        strings[21] = decodeString(decodeChars(""));
        strings[22] = decodeString(decodeChars(""));
        strings[23] = decodeString(decodeChars(""));
        strings[24] = decodeString(decodeChars(""));
        strings[25] = decodeString(decodeChars(""));
        strings[26] = decodeString(decodeChars(""));
        strings[27] = decodeString(decodeChars(""));
        strings[28] = decodeString(decodeChars(""));
        strings[29] = decodeString(decodeChars(""));
        strings[30] = decodeString(decodeChars(""));
        strings[31] = decodeString(decodeChars(""));
        strings[32] = decodeString(decodeChars(""));
        strings[33] = decodeString(decodeChars(""));
        strings[34] = decodeString(decodeChars(""));
        strings[35] = decodeString(decodeChars(""));
        strings[36] = decodeString(decodeChars(""));
        strings[37] = decodeString(decodeChars(""));
        strings[38] = decodeString(decodeChars(""));
        strings[39] = decodeString(decodeChars(""));
        strings[40] = decodeString(decodeChars(""));
        strings[41] = decodeString(decodeChars(""));
        strings[42] = decodeString(decodeChars(""));
        strings[43] = decodeString(decodeChars(""));
        strings[44] = decodeString(decodeChars(""));
        strings[45] = decodeString(decodeChars(""));
        strings[46] = decodeString(decodeChars(""));
        strings[47] = decodeString(decodeChars(""));
        strings[48] = decodeString(decodeChars(""));
        strings[49] = decodeString(decodeChars(""));
        strings[50] = decodeString(decodeChars(""));
        strings[51] = decodeString(decodeChars(""));
        strings[52] = decodeString(decodeChars(""));
        strings[53] = decodeString(decodeChars(""));
        strings[54] = decodeString(decodeChars(""));
        strings[55] = decodeString(decodeChars(""));
        strings[56] = decodeString(decodeChars(""));
        strings[57] = decodeString(decodeChars(""));
        strings[58] = decodeString(decodeChars(""));
        encodedStrings = strings;
    }

    private static final int defaultType = 0;
    /**
     * Shared by all instances and used only by listFiltered; readParsedList uses the session's
     * parser instead.
     */
    private static final EntryParser listParser = new ListingParser();
    /**
     * Builds the name filters that compileRegex hands to listFiltered.
     */
    private static final RegexFactory regexFactory = new Perl5RegexFactory();

    /**
     * Starts true; sendAndCheck sets it to false when the passive command fails, and it stays
     * false until setPassiveMode is called again.
     */
    private boolean passiveMode = true;
    /**
     * Full text of the most recent reply, with each line followed by lineSeparator; readReplyLine
     * clears it at the start and sets it only after the whole reply has been read.
     */
    private String lastReply = "";
    /**
     * 1 and 2 are the types setTransferType sends commands for, and 0 is accepted with no command;
     * transferData copies in binary only for 2, and every other value goes through copyAscii.
     */
    private int transferType = 2;
    /**
     * Only stored and returned in this class; no transfer here reads it.
     */
    private int restartOffset = 0;
    /**
     * Port range passed to dataConnection.listen in active mode; both bounds start at 0, and the
     * setters keep min <= max.
     */
    private int localPortMin = 0;
    private int localPortMax = 0;

    private DataChannel controlConnection;
    private DataChannel dataConnection;
    /**
     * Created by openStreams after the control channel connects, and set back to null by
     * disconnectControl.
     */
    private BufferedReader controlReader;
    private BufferedWriter controlWriter;
    /**
     * Set once a passive data connect to the host from the reply fails; from then on, passive
     * connects go to this address instead of the host in the reply.
     */
    private String fallbackHost;
    /**
     * Taken from the server's reply after login and directory changes, and passed to the events
     * fired for transfers and file operations.
     */
    private String currentPath;

    /**
     * Decides whether sendAndCheck sends the transfer command after the data channel connects
     * (true) or before it connects (false).
     */
    private boolean useFirstAddress = true;
    /**
     * When set, parsePasvReply takes the address tokens from this string and only the port tokens
     * from the server reply.
     */
    private String listCharset = null;
    /**
     * Toggled through setFastMode; selects the second passive command, parseExtendedReply and the
     * one-token port form.
     */
    private boolean ipv6Mode = false;
    /**
     * When true, download fails if the size query fails, instead of going on with an unknown size
     * of -1.
     */
    private boolean strictMode = false;
    /**
     * When true, login calls resumeTransfer; otherwise login marks the data channel as not
     * resumable.
     */
    private boolean autoResume = false;

    /**
     * Uses port 21 and two new TcpChannels; sendAndCheck, parseExtendedReply and
     * getLocalAddressPort cast the channels to TcpChannel.
     */
    public FtpClient2() {
        serviceType = 21;
        controlConnection = new TcpChannel();

        dataConnection = new TcpChannel();
    }

    /**
     * The channels given here are used as they are; passive and active setup cast them to
     * TcpChannel, so channels of another type throw ClassCastException there.
     */
    public FtpClient2(DataChannel controlChannel, DataChannel dataChannel) {
        serviceType = 21;
        controlConnection = controlChannel;
        dataConnection = dataChannel;
    }

    /**
     * Returns the raw reply text, continuation lines included, each followed by lineSeparator.
     */
    public String getLastReply() {
        return lastReply;
    }

    @Override
    public synchronized void connect()
            throws ClientException {
        // Always asks login to send the login commands and choose a listing parser.
        login(true);
    }

    @Override
    public synchronized void login(boolean setList)
            throws ClientException {
        // Cleared first, so currentPath stays null if the path query further down fails.
        currentPath = null;
        // Any open session is closed first; disconnectData also sends the closing command on the
        // control channel and fires DisconnectEvent.
        if (isConnected()) {
            disconnectData();
        }

        if (proxyHost == null) {
            controlConnection.connect(host, serviceType, timeout, soTimeout);
        } else {
            controlConnection.connect(host, serviceType,
                    timeout, soTimeout, proxyHost, proxyPort, proxyUser,
                    proxyPassword, proxyType);
        }

        // Fired before any reply is read, so listeners see the connect even if the greeting later
        // turns out to be an error.
        fire(new ConnectEvent(this, host));
        openStreams();

        // readReply throws ClientException when the greeting is an error reply, so login stops
        // here.
        readReply();
        if (isMultiLineStart()) {
            readReply();
        }

        // With setList false, no user, password or account command is sent here, since only
        // setListParser calls sendLoginCommands.
        if (setList) {
            setListParser();
        }

        // A failed path query is ignored, so login succeeds with currentPath left null.
        try {
            currentPath = getPathFromReply();
        } catch (Exception ignored) {
        }

        if (autoResume) {
            resumeTransfer();
        } else {
            dataConnection.setResumable(false);
        }
    }

    /**
     * Sends the login commands, then chooses a parser only if the session has none, using the
     * second whitespace token of the system-type reply compared without case. An unknown type
     * falls back to UnixListingParser, and any exception, such as a reply with fewer than two
     * tokens, leaves the parser unset without failing the login. The final command is the one
     * setTransferType sends for type 2; the transferType field is not changed here.
     */
    @Override
    public synchronized void setListParser()
            throws ClientException {
        sendLoginCommands();
        if (session.getListParser() == null) {
            try {
                String syst = sendCommand(encodedStrings[29]);
                StringTokenizer st = new StringTokenizer(syst);
                st.nextToken();
                String systemType = st.nextToken();

                if (systemType.equalsIgnoreCase(encodedStrings[32])) {
                    session.setParser(new UnixListingParser());
                } else if (systemType.equalsIgnoreCase(encodedStrings[33])) {
                    session.setParser(new WindowsListingParser());
                } else if (systemType.equalsIgnoreCase(encodedStrings[30])) {
                    session.setParser(new NetwareListingParser());
                } else if (systemType.equalsIgnoreCase(encodedStrings[31])) {
                    session.setParser(new MlsdListingParser());
                } else {
                    session.setParser(new UnixListingParser());
                }
            } catch (Exception ignored) {
            }
        }
        sendLine(encodedStrings[11]);
    }

    /**
     * Closes the data channel before the control channel, and fires DisconnectEvent only if the
     * control channel was still connected.
     */
    @Override
    public synchronized void disconnectData() {
        if (dataConnection.isConnected()) {
            dataConnection.disconnect();
        }

        if (controlConnection.isConnected()) {
            disconnectControl();
            fire(new DisconnectEvent(this, host));
        }
    }

    /**
     * A connected socket alone is not enough: getWelcome sends a command and reads the reply as a
     * probe. If the probe throws, the message prefix test decides whether the session still counts
     * as connected. ConnectionLostEvent is fired only when the socket is connected but the probe
     * does not count.
     */
    @Override
    public synchronized boolean isConnected() {
        boolean result = false;
        boolean connected = controlConnection.isConnected();
        if (connected) {
            try {
                getWelcome();
                result = true;
            } catch (ClientException e) {
                if (e.getMessage().startsWith("")) {
                    result = true;
                }
            }
        }

        if (connected && !result) {
            fire(new ConnectionLostEvent(session, host));
        }

        return connected && result;
    }

    /**
     * Unlike sendCommand, neither reply read checks for an error code, so error replies are
     * returned instead of thrown.
     */
    @Override
    public synchronized String sendAndRead(String cmd)
            throws ClientException {
        writeCommand(cmd);
        readReplyLine();
        if (isMultiLineStart()) {
            readReplyLine();
        }

        return lastReply;
    }

    @Override
    public synchronized String sendCommand(String cmd)
            throws ClientException {
        // sendLine throws ClientException on an error reply, so callers only receive replies that
        // passed isErrorReply.
        sendLine(cmd);
        if (isMultiLineStart()) readReply();
        return lastReply;
    }

    /**
     * Checks the names collected by listDirectory for one that, after trimming, starts with the
     * trimmed feature; for example " X " matches the line "  X Y". Any ClientException while
     * listing gives false instead of being thrown.
     */
    @Override
    public boolean isFeatureSupported(String feature) {
        feature = feature.trim();
        try {
            Vector feat = listDirectory();

            for (int i = 0; i < feat.size(); i++) {
                if (((String) feat.elementAt(i)).trim().startsWith(feature)) {
                    return true;
                }
            }
        } catch (ClientException e) {
            return false;
        }

        return false;
    }

    /**
     * Without resume, one command, chosen by append, is sent through sendAndCheck, which sets up
     * the data channel. With a resume offset, sendAndCheck carries the offset command and the
     * store command follows on the control channel alone. The caller owns the returned stream,
     * which writes through dataConnection.
     */
    @Override
    public synchronized OutputStream openUploadStream(String remote,
                                                      boolean append, long resume)
            throws ClientException {
        Assert.notNull(remote, encodedStrings[2]);
        if (resume <= 0) {
            sendAndCheck((append ? encodedStrings[51] : encodedStrings[52]) + remote);
        } else {
            sendAndCheck(encodedStrings[1] + resume);
            sendLine(encodedStrings[52] + remote);
        }

        return new ConnectionOutputStream(this, dataConnection);
    }

    @Override
    public synchronized String upload(InputStream stream, String remote)
            throws ClientException {
        // resolve is true, so the server's reply to the upload command decides the returned name.
        return uploadInternal(stream, remote, false, 0, 0, true);
    }

    /**
     * Walks back from the last index until the character before i is '/' or i reaches 0; for
     * "a/b/c.txt", i stops at 4 and the result is "c.txt". The last character is never examined as
     * a separator, so "abc/" is returned whole, and an empty string throws
     * StringIndexOutOfBoundsException from substring(-1, 0).
     */
    private synchronized String fileNameOf(String fullfile) {
        String file = "";
        int i = 0;

        for (i = fullfile.length() - 1;
             i > 0 && fullfile.charAt(i - 1) != '/';
             i--) {
            ;
        }
        file = fullfile.substring(i, fullfile.length());
        return file;
    }

    /**
     * Splits the reply on whitespace and returns the first token that contains the base name of
     * fullfile. When no token matches, or fullfile is null, the last token is returned, and with a
     * null itemList the result is empty. One trailing character is cut off when the suffix test at
     * the end passes.
     */
    private synchronized String findMatchingToken(String itemList, String fullfile) {
        String result = "";
        String file = "";

        if (fullfile != null && itemList != null) {
            file = fileNameOf(fullfile);
            StringTokenizer st = new StringTokenizer(itemList);
            while (st.hasMoreElements()) {
                String token = (String) st.nextElement();
                if (token.indexOf(file) != -1) {
                    result = token;
                    break;
                }
            }

            if (result.equals("")) { // return last token
                st = new StringTokenizer(itemList);
                while (st.hasMoreElements()) {
                    result = (String) st.nextElement();
                }
            }
        } else if (fullfile == null && itemList != null) {
            StringTokenizer st = new StringTokenizer(itemList);
            while (st.hasMoreElements()) {
                result = (String) st.nextElement();
            }
        }

        if (result.endsWith("")) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    @Override
    public synchronized String uploadInternal(InputStream stream, String remote,
                                              boolean append, long resume, long filesize, boolean resolve)
            throws ClientException {
        // Stays empty unless resolve is true; when it is true, it holds the name picked from the
        // reply.
        String resolved = "";

        // The local stream is advanced past the resume offset before any command is sent, so the
        // bytes sent begin where the remote copy stopped.
        skipBytes(stream, resume);
        if (autoType) {
            adjustTransferMode();
        }

        try {
            // With resolve, only the remote name, or nothing, goes with the command, and the name
            // is picked from the reply that sendAndCheck left in lastReply.
            if (resolve) {
                if (remote != null) {
                    sendAndCheck(encodedStrings[54] + remote);
                } else {
                    sendAndCheck(encodedStrings[53]);
                }

                resolved = findMatchingToken(lastReply, remote);
            } else {
                if (resume <= 0) {
                    sendAndCheck((append ? encodedStrings[51] : encodedStrings[52]) + remote);
                } else {
                    sendAndCheck(encodedStrings[1] + resume);
                    sendLine(encodedStrings[52] + remote);
                }
            }

            OutputStream out = dataConnection.getOutputStream();
            long now = System.currentTimeMillis();
            // Direction 0 is an upload, and the count starts at resume, so totalBytes includes the
            // bytes skipped above.
            long totalBytes = transferData(stream, out, 0,
                    resume, filesize);

            long time = System.currentTimeMillis() - now;
            // With no remote name, the event uses the name found in the reply.
            if (remote == null) {
                fire(new UploadEvent(session, resolved, currentPath,
                        totalBytes, time));
            } else {
                fire(new UploadEvent(session, remote, currentPath,
                        totalBytes, time));
            }
        } finally {
            // The data channel is closed before the closing reply is read; readReplyLine does not
            // check that reply for an error code.
            dataConnection.disconnect();

            if (isMultiLineStart()) {
                readReplyLine();
            }
        }

        return resolved;
    }

    @Override
    public synchronized InputStream openDownloadStream(String remote,
                                                       long resume) throws ClientException {
        // Same command layout as openUploadStream: with a resume offset, sendAndCheck carries the
        // offset command and the retrieve command follows on the control channel.
        Assert.notNull(remote, encodedStrings[2]);

        if (resume <= 0) {
            sendAndCheck(encodedStrings[0] + remote);
        } else {
            sendAndCheck(encodedStrings[1] + resume);
            sendLine(encodedStrings[0] + remote);
        }

        return new ConnectionInputStream(this, dataConnection);
    }

    @Override
    public synchronized void download(OutputStream stream, String remote,
                                      long resume) throws ClientException {
        // Stays -1 when the size query fails outside strict mode, and progress events then report
        // -1 as the file size.
        long filesize = -1;
        try {
            filesize = getFileSize(remote);
        } catch (ClientException ex) {
            if (strictMode) {
                throw ex;
            }
        }

        if (autoType) {
            adjustTransferMode();
        }

        try {
            if (resume <= 0) {
                sendAndCheck(encodedStrings[0] + remote);
            } else {
                sendAndCheck(encodedStrings[1] + resume);
                sendLine(encodedStrings[0] + remote);
            }

            InputStream in = dataConnection.getInputStream();

            long now = System.currentTimeMillis();
            // Direction 1 is a download, and the byte count starts at resume.
            long totalBytes = transferData(in, stream, 1, resume, filesize);

            long time = System.currentTimeMillis() - now;
            fire(new DownloadEvent(session, remote, currentPath, totalBytes, time));
        } finally {
            // The closing reply goes through readReply here, so an error reply throws from the
            // finally block and replaces any exception thrown in the try block.
            dataConnection.disconnect();
            if (isMultiLineStart()) {
                readReply();
            }
        }
    }

    /**
     * Parses the second whitespace token of the reply; a reply whose second token is 1024 gives
     * 1024. A reply with fewer than two tokens throws NoSuchElementException from the tokenizer
     * instead of a ClientException.
     */
    @Override
    public synchronized long getFileSize(String path)
            throws ClientException {
        sendLine(encodedStrings[38] + path);
        StringTokenizer st = new StringTokenizer(lastReply);
        st.nextToken();
        String size = st.nextToken();

        try {
            return Long.parseLong(size);
        } catch (NumberFormatException ex) {
            throw new ClientException(encodedStrings[37] + size);
        }
    }

    /**
     * Parses the second reply token with the pattern at index 5 in the time zone at index 8; a
     * token the pattern cannot read becomes a ClientException that carries the token.
     */
    @Override
    public synchronized Date getModifiedDate(String path)
            throws ClientException {
        sendLine(encodedStrings[6] + path);
        StringTokenizer st = new StringTokenizer(lastReply);

        st.nextToken();
        String date = st.nextToken();

        SimpleDateFormat df = new SimpleDateFormat(encodedStrings[5]);
        df.setTimeZone(TimeZone.getTimeZone(encodedStrings[8]));

        try {
            return df.parse(date);
        } catch (ParseException ex) {
            throw new ClientException(encodedStrings[7] + date);
        }
    }

    /**
     * Unlike setModifiedDate, no time zone is set on the formatter, so the JVM's default time zone
     * applies.
     */
    @Override
    public synchronized void setModifiedDateUtc(String file, Date date)
            throws ClientException {
        String dateString = new SimpleDateFormat(encodedStrings[5]).format(date);
        sendLine(encodedStrings[56] + dateString + " " + file);
    }

    /**
     * Same formatting as setModifiedDateUtc, with the command at index 4.
     */
    @Override
    public synchronized void setModifiedDateLocal(String file, Date date)
            throws ClientException {
        String dateString = new SimpleDateFormat(encodedStrings[5]).format(date);
        sendLine(encodedStrings[4] + dateString + " " + file);
    }

    /**
     * Formats in the same zone and with the same pattern that getModifiedDate parses with, and
     * sends the same command with the date and file added.
     */
    @Override
    public synchronized void setModifiedDate(String file, Date date)
            throws ClientException {
        TimeZone tz = TimeZone.getTimeZone(encodedStrings[8]);
        SimpleDateFormat sdf = new SimpleDateFormat(encodedStrings[5]);
        sdf.setTimeZone(tz);

        sendLine(encodedStrings[6] + sdf.format(date) + " " + file);
    }

    @Override
    public synchronized void removeDirectory(String path)
            throws ClientException {
        // The event is fired only when sendLine did not throw, so listeners see only removals the
        // server accepted.
        sendLine(encodedStrings[36] + path);
        fire(new RemoveDirectoryEvent(this, path, currentPath));
    }

    @Override
    public synchronized void rename(String oldName, String newName)
            throws ClientException {
        // If the first reply is an error, sendLine throws before the second command is sent, and
        // no event is fired.
        sendLine(encodedStrings[10] + oldName);
        sendLine(encodedStrings[9] + newName);
        fire(new RenameEvent(this, oldName, newName, currentPath));
    }

    /**
     * The command gets a space and the path only when the path is non-empty. Lines are read
     * through the reader from charset and rejoined with lineSeparator, so the server's own line
     * endings are replaced.
     */
    @Override
    public synchronized String readRawList(String path)
            throws ClientException {
        String command = encodedStrings[44];

        command +=
                ((path != null) && (path.length() > 0)) ? (" " + path) : "";
        StringBuffer b = new StringBuffer();

        try {
            sendAndCheck(command);
            InputStream in = dataConnection.getInputStream();
            InputStreamReader isr = charset(in);
            BufferedReader d = new BufferedReader(isr);

            String line = null;
            while ((line = d.readLine()) != null) {
                b.append(line).append(lineSeparator);
            }

            return b.toString();
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            dataConnection.disconnect();
            if (isMultiLineStart()) {
                readReplyLine();
            }
        }
    }

    /**
     * Parses the listing with the session's parser, the one setListParser chose, and fires a
     * ListEvent over all collected entries before returning them.
     */
    @Override
    public synchronized Vector readParsedList(String path)
            throws ClientException {
        String command = encodedStrings[44];

        command +=
                ((path != null) && (path.length() > 0)) ? (" " + path) : "";
        try {
            sendAndCheck(command);

            InputStream in = dataConnection.getInputStream();
            InputStreamReader isr = charset(in);
            BufferedReader d = new BufferedReader(isr);
            EntryParser parser = session.getListParser();

            Vector list = new Vector();
            for (Enumeration e = parser.parseListing(d); e.hasMoreElements(); ) {
                list.addElement(e.nextElement());
            }


            fire(new ListEvent(session, list.elements()));
            return list;
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            dataConnection.disconnect();

            if (isMultiLineStart()) {
                readReplyLine();
            }
        }
    }

    /**
     * Not synchronized; the builder calls back into this client through a SessionHandler to get
     * the entries.
     */
    @Override
    public FtpFileEntry getListing(String path)
            throws ClientException {
        EntryBuilder builder = new EntryBuilder();
        builder.setPath(path);
        builder.setListener(new SessionHandler(this));

        return builder.build();
    }

    /**
     * Uses the shared listParser, not the session parser, and keeps only the entries whose name
     * matches the compiled filter; a null or empty filter gives a PositiveRegex from compileRegex.
     * The path is appended straight after the command text, with no check for null or empty.
     */
    @Override
    public Vector listFiltered(String path, String filter)
            throws ClientException {
        Regex regex = compileRegex(filter);

        try {
            sendAndCheck(encodedStrings[50] + path);
            InputStream in = dataConnection.getInputStream();
            InputStreamReader isr = charset(in);
            BufferedReader d = new BufferedReader(isr);

            Vector list = new Vector();
            for (Enumeration e = listParser.parseListing(d); e.hasMoreElements(); ) {
                FtpFileEntry entry = (FtpFileEntry) e.nextElement();
                if (regex.matches(entry.getName())) {
                    list.addElement(entry);
                }
            }

            fire(new ListEvent(session, list.elements()));
            return list;
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            dataConnection.disconnect();

            if (isMultiLineStart()) {
                readReplyLine();
            }
        }
    }

    @Override
    public Vector listNames(String path)
            throws ClientException {
        // Passes a null filter, so compileRegex returns a PositiveRegex.
        return listFiltered(path, (String) null);
    }

    @Override
    public Vector listDirectory()
            throws ClientException {
        // isFeatureSupported relies on this list; the collector's array of names is copied into a
        // new Vector.
        NameCollector c = new NameCollector();
        c.setListener(new SessionHandler(this));

        return new Vector(Arrays.asList(c.collectNames()));
    }

    /**
     * Returns each line of the data stream as it is, without parsing and without firing a
     * ListEvent.
     */
    @Override
    public synchronized Vector listNamesOnly(String path) throws ClientException {
        String command = encodedStrings[49];
        command += (path != null && path.length() > 0) ? (" " +
                path) : "";

        try {
            sendAndCheck(command);

            InputStream in = dataConnection.getInputStream();
            InputStreamReader isr = charset(in);
            BufferedReader d = new BufferedReader(isr);

            Vector list = new Vector();
            String line = null;
            while ((line = d.readLine()) != null) {
                list.addElement(line);
            }
            return list;
        } catch (IOException ex) {
            throw new ClientException(ex.getMessage(), ex);
        } finally {
            dataConnection.disconnect();
            if (isMultiLineStart()) {
                readReplyLine();
            }
        }
    }

    /**
     * Returns the text between the first occurrence of the opening delimiter and the last
     * occurrence of the closing one. Any index failure is wrapped in a ClientException with the
     * message at index 28.
     */
    @Override
    public synchronized String getPathFromReply()
            throws ClientException {
        sendLine(encodedStrings[27]);
        try {
            return lastReply.substring(
                    lastReply.indexOf("") + 1,
                    lastReply.lastIndexOf(""));
        } catch (Exception ex) {
            throw new ClientException(encodedStrings[28], ex);
        }
    }

    @Override
    public synchronized void changeDirectory(String path)
            throws ClientException {
        sendLine(encodedStrings[15] + path);
        // The path is read back from the server instead of copied from the argument, so
        // currentPath holds the server's form of it.
        currentPath = getPathFromReply();
        fire(new PathChangeEvent(this, currentPath));
    }

    @Override
    public synchronized void changeToParent()
            throws ClientException {
        sendLine(encodedStrings[47]);
        currentPath = getPathFromReply();
        fire(new PathChangeEvent(this, currentPath));
    }

    @Override
    public synchronized void setStrictMode(boolean value) {
        this.strictMode = value;
    }

    @Override
    public synchronized boolean isStrictMode() {
        return strictMode;
    }

    @Override
    public synchronized void makeDirectory(String path)
            throws ClientException {
        sendLine(encodedStrings[14] + path);
        fire(new MakeDirectoryEvent(this, path, currentPath));
    }

    @Override
    public synchronized void deleteFile(String path, boolean recursive)
            throws ClientException {
        if (recursive) {
            // The recursive branch hands off to removeTree and fires no DeleteEvent here.
            removeTree(path);
        }

        else {
            sendLine(encodedStrings[46] + path);
            fire(new DeleteEvent(this, path, currentPath));
        }
    }

    @Override
    public synchronized String getSystemType()
            throws ClientException {
        sendLine(encodedStrings[29]);
        // Returns the text after the first space, trimmed; a reply without a space throws
        // StringIndexOutOfBoundsException from substring(-1).
        return lastReply.substring(lastReply.indexOf(" ")).trim();
    }

    @Override
    public synchronized String getWelcome()
            throws ClientException {
        // isConnected uses this command and its reply as its probe of the connection.
        sendLine(encodedStrings[3]);
        return lastReply;
    }

    @Override
    public synchronized int getMode() {
        // Reports 0 while autoType is set, whatever transferType holds.
        return autoType ? 0 : transferType;
    }

    @Override
    public synchronized void setFastMode(boolean value) {
        // Changes which passive command is sent and how the passive reply and port are parsed.
        ipv6Mode = value;
    }

    @Override
    public synchronized boolean isFastMode() {
        return ipv6Mode;
    }

    /**
     * A command is sent only when the type changes; for example, setTransferType(2) while
     * transferType is 2 sends nothing. Type 0 is recorded with no command. Any other value throws
     * before the field changes.
     */
    @Override
    public synchronized void setTransferType(int type)
            throws ClientException {
        switch (type) {
            case 1:
                if (transferType != 1) {
                    sendLine(encodedStrings[12]);
                }
                break;

            case 2:
                if (transferType != 2) {
                    sendLine(encodedStrings[11]);
                }
                break;

            case 0:
                // nothing to send
                break;

            default:
                throw new ClientException(encodedStrings[13] + type);
        }

        transferType = type;
    }

    /**
     * Looks up the MIME type of currentFile by name and compares its primary type with the text at
     * index 39. Text switches from 2 to 1, and non-text switches any other type to 2; for example,
     * with transferType 0 a text file leaves it at 0, so copyAscii is used. Any failure, including
     * one from setTransferType, is wrapped with the message at index 40.
     */
    private synchronized void adjustTransferMode()
            throws ClientException {
        MimetypesFileTypeMap ftm = new MimetypesFileTypeMap();
        String mimetype = ftm.getContentType(currentFile);
        try {
            boolean isText = new MimeType(mimetype).getPrimaryType().equals(encodedStrings[39]);
            if (isText && transferType == 2) {
                setTransferType(1);
            } else if (!isText && transferType != 2) {
                setTransferType(2);
            }
        } catch (Exception ex) {
            throw new ClientException(encodedStrings[40], ex);
        }
    }

    @Override
    public synchronized boolean isPassiveMode() {
        return passiveMode;
    }

    @Override
    public synchronized void setPassiveMode(boolean value) {
        passiveMode = value;
    }

    @Override
    public synchronized void setSendBufferSize(int size) {
        // Passed straight to the data channel, so the size applies to each data connection it
        // opens later.
        dataConnection.setSendBufferSize(size);
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) {
        dataConnection.setReceiveBufferSize(size);
    }

    @Override
    public synchronized void setCharset(String charset) throws ClientException {
        // The stored value makes parsePasvReply switch to parseCustomReply.
        if (isValidCharset(charset)) {
            this.listCharset = charset;
        } else {
            throw new ClientException(encodedStrings[21]);
        }
    }

    @Override
    public synchronized void setAutoResume(boolean value) {
        autoResume = value;
    }

    @Override
    public synchronized boolean isAutoResume() {
        return autoResume;
    }

    /**
     * Parses the first three characters of lastReply; a reply such as "550 text" gives 550, and a
     * shorter or non-numeric reply gives -1.
     */
    @Override
    public synchronized int getReplyCode() {
        try {
            return Integer.parseInt(lastReply.substring(0, 3));
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    public synchronized int getRestartOffset() {
        return restartOffset;
    }

    @Override
    public synchronized void setUseFirstAddress(boolean use) {
        useFirstAddress = use;
    }

    @Override
    public synchronized boolean isUseFirstAddress() {
        return useFirstAddress;
    }

    @Override
    public synchronized void setRestartOffset(int restartOffset) {
        this.restartOffset = restartOffset;
    }

    @Override
    public synchronized int getLocalPortMin() {
        return localPortMin;
    }

    @Override
    public synchronized int getLocalPortMax() {
        return localPortMax;
    }

    /**
     * Must not exceed the current maximum, and both bounds start at 0, so a range is set by
     * raising the maximum first: setLocalPortMax(2000) and then setLocalPortMin(1000). In the
     * other order, 1000 > 0 throws.
     */
    @Override
    public synchronized void setLocalPortMin(int minPort) {
        if (minPort > localPortMax)
            throw new IllegalArgumentException(encodedStrings[22]);

        localPortMin = minPort;
    }

    @Override
    public synchronized void setLocalPortMax(int maxPort) {
        // Must not be below the current minimum.
        if (maxPort < localPortMin)
            throw new IllegalArgumentException(encodedStrings[26]);
        localPortMax = maxPort;
    }

    // internals //////////////////////////////////////////////////////////////

    private synchronized void sendLoginCommands()
            throws ClientException {
        // user
        sendLine(encodedStrings[20] + user);

        // sendLine has already thrown if the user command got an error reply; the password is sent
        // only when the reply code is not 230 and a password is set.
        int replyCode = 0;
        try {
            replyCode = getReplyCode();
        } catch (Exception e) {
            throw new ClientException(encodedStrings[17] + lastReply);
        }

        // password
        if ((replyCode != 230) && (password != null)) {
            sendLine(encodedStrings[19] + password);
        }

        // account
        if (account != null) {
            // The account command is sent whenever an account is set, whatever the earlier replies
            // were.
            sendLine(encodedStrings[18] + account);
        }
    }

    @Override
    public synchronized void sendSiteCommand(String command, String arg)
            throws ClientException {
        // Joins the command text, the command, a separator from the table and the argument into
        // one line; an error reply throws from sendLine.
        sendLine(encodedStrings[35] + command + encodedStrings[34] + "" +
                arg + "");
    }


    private void disconnectControl() {
        try {
            // A failing closing command is ignored, so the socket is still closed and the streams
            // are still dropped.
            sendLine(encodedStrings[16]);
        } catch (Exception ignored) {
        }

        controlConnection.disconnect();
        controlReader = null;
        controlWriter = null;
    }

    public void writeCommand(String command)
            throws ClientException {
        // Checks the control socket before writing; the writer itself is not checked for null
        // here.
        requireConnected();
        // Fired before the write, so listeners see the command even when the write fails.
        fire(new CommandEvent(session, command));

        try {
            controlWriter.write(command + lineSeparator);
            // The flush sends the command now, before the caller blocks waiting for the reply.
            controlWriter.flush();
            logReply(command);
        } catch (IOException e) {
            throw new ClientMessageException(e.getMessage(), e);
        }
    }

    /**
     * Write plus one checked reply read; most commands in this class go through here.
     */
    private void sendLine(String command)
            throws ClientException {
        writeCommand(command);
        readReply();
    }

    private void resumeTransfer()
            throws ClientException {
        // The string checked for in the feature list is also sent as the command, and its reply is
        // read without an error check before the channel is marked resumable.
        if (isFeatureSupported(encodedStrings[43])) {
            writeCommand(encodedStrings[43]);
            readReplyLine();

            dataConnection.setResumable(true);
        } else {
            dataConnection.setResumable(false);
        }
    }

    private void readReply()
            throws ClientException {
        // Throws ClientException carrying the full reply text when isErrorReply matches.
        readReplyLine();
        if (isErrorReply()) {
            throw new ClientException(lastReply);
        }
    }

    @Override
    public void readReplyLine()
            throws ClientException {
        // Cleared first, so if reading fails the field is left empty and does not keep the
        // previous reply.
        lastReply = "";
        String line = null;
        StringBuffer lines = new StringBuffer();

        try {
            line = controlReader.readLine();
            // Blank lines before a reply are skipped: once the first line is blank after trimming,
            // lines are read until one is non-empty.
            if (line != null && line.trim().equals("")) {
                do {
                    line = controlReader.readLine();
                } while (line.equals(""));
            }

            logReply(line);
            if (line != null) {
                lines.append(line).append(lineSeparator);
            }

            // A line whose fourth character is '-' makes readMultiLine append the rest of the
            // reply.
            if (isMultiLineReply(line)) {
                readMultiLine(lines);
            }
        } catch (IOException e) {
            throw new ClientMessageException(e.getMessage(), e);
        }

        lastReply = lines.toString();

        // Listeners get the whole reply text, continuation lines included.
        ReplyEvent event = new ReplyEvent(session, lastReply);
        fire(event);
    }

    /**
     * Must run after the control channel connects and before any command is sent, because
     * writeCommand and readReplyLine use these streams. Without a charset, the platform default
     * encoding applies.
     */
    private void openStreams()
            throws ClientException {
        try {
            InputStream controlIn = controlConnection.getInputStream();
            OutputStream controlOut = controlConnection.getOutputStream();

            if (charset != null) {
                controlReader = new BufferedReader(
                        new InputStreamReader(controlIn, charset));
                controlWriter = new BufferedWriter(
                        new OutputStreamWriter(controlOut, charset));
            } else {
                controlReader = new BufferedReader(new InputStreamReader(controlIn));
                controlWriter = new BufferedWriter(new OutputStreamWriter(controlOut));
            }
        } catch (UnsupportedEncodingException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Wraps both streams in buffers and picks binary copying only when transferType is 2. Callers
     * pass direction 0 for uploads and 1 for downloads, and the copy methods choose the
     * line-ending mapping from it.
     */
    private long transferData(
            InputStream in, OutputStream out, int transferDirection, long resume,
            long filesize) throws ClientException {
        BufferedInputStream input =
                new BufferedInputStream(in);
        BufferedOutputStream output =
                new BufferedOutputStream(out);

        try {
            return transferType == 2 ?
                    copyBinary(input, output, transferDirection, resume, filesize) :
                    copyAscii(input, output, transferDirection, resume, filesize);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * The count starts at the offset passed as totalBytes and rises by each chunk; every chunk is
     * flushed and reported in a progress event when progress is enabled.
     */
    private long copyBinary(BufferedInputStream in, BufferedOutputStream out,
                            int transferDirection, long totalBytes, long filesize)
            throws IOException {
        byte[] buf = new byte[bufferSize];
        int bytesRead;
        // The aborted flag is checked after each read, so a chunk read just as the flag is set is
        // not written.
        while ((bytesRead = in.read(buf)) != -1 && !aborted) {
            out.write(buf, 0, bytesRead);
            out.flush();
            totalBytes += bytesRead;

            if (isProgressEnabled()) {
                fire(new ProgressEvent(session, currentFile, localPath,
                        transferDirection, totalBytes, filesize));
            }
        }

        return totalBytes;
    }

    /**
     * Rewrites line endings byte by byte: uploads map the local separator from the system property
     * at index 42 to the class's lineSeparator, and downloads map them the other way. Output is
     * collected in tmpBuf and written in blocks of about bufferSize. The returned count, which
     * starts at the resume offset, counts bytes written, so each replaced separator adds the
     * target length.
     */
    private long copyAscii(BufferedInputStream in, BufferedOutputStream out,
                           int transferDirection, long totalBytes, long filesize)
            throws IOException, ClientException {
        String lineSeparator =
                System.getProperties().getProperty(encodedStrings[42]);
        byte[] sourceBytes = null;
        byte[] targetBytes = null;

        if (transferDirection == 0) {
            sourceBytes = lineSeparator.getBytes();
            targetBytes = FtpClient2.lineSeparator.getBytes();
        } else {
            sourceBytes = FtpClient2.lineSeparator.getBytes();
            targetBytes = lineSeparator.getBytes();
        }

        int currentPosSrc = 0;
        long bufferLim = totalBytes + bufferSize;
        byte[] buf = new byte[bufferSize];
        int bytesRead;
        ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();

        while ((bytesRead = in.read(buf)) != -1 && !aborted) {
            for (int i = 0; i < bytesRead; i++) {
                // currentPosSrc counts how many leading bytes of the source separator have matched
                // so far; those bytes are held back until the match either completes or breaks.
                if (buf[i] == sourceBytes[currentPosSrc]) {
                    currentPosSrc++;

                    if (currentPosSrc == sourceBytes.length) {
                        tmpBuf.write(targetBytes);
                        totalBytes += targetBytes.length;
                        currentPosSrc = 0;
                    }
                } else {
                    // When a partial match breaks, the held bytes are written as they were, and
                    // the current byte is then written without charset conversion and without
                    // being tested as the start of a new match; with a source AB, input AA gives
                    // AA.
                    if (currentPosSrc > 0) {
                        tmpBuf.write(sourceBytes, 0, currentPosSrc);
                        totalBytes += currentPosSrc;
                        currentPosSrc = 0;
                    } else {
                        // Only bytes outside any partial match go through convertByte, remote to
                        // local on upload and local to remote on download.
                        if (transferDirection == 0) {
                            buf[i] = (byte) convertByte(buf[i], getRemoteCharset(),
                                    getLocalCharset());
                        } else {
                            buf[i] = (byte) convertByte(buf[i], getLocalCharset(),
                                    getRemoteCharset());
                        }
                    }

                    tmpBuf.write(buf[i]);
                    totalBytes++;
                }
            }

            // bufferLim is advanced only when progress events are enabled; otherwise, after the
            // first threshold, every later chunk is written at once.
            if (totalBytes >= bufferLim) {
                out.write(tmpBuf.toByteArray());
                out.flush();
                tmpBuf.reset();

                if (isProgressEnabled()) {
                    fire(new ProgressEvent(session, currentFile, localPath,
                            transferDirection, totalBytes, filesize));
                    bufferLim = totalBytes + bufferSize;
                }
            }
        }


        // Flushes what is left after the loop, and fires a final progress event whether or not
        // progress is enabled.
        byte[] remainder = tmpBuf.toByteArray();

        if ((remainder != null) && (remainder.length > 0)) {
            out.write(remainder);
            tmpBuf.reset();
        }

        out.flush();
        fire(new ProgressEvent(session, currentFile, localPath,
                transferDirection, totalBytes, filesize));
        return totalBytes;
    }

    public InputStream getDataInputStream()
            throws ClientException {
        return dataConnection.getInputStream();
    }

    /**
     * Sets up the data channel and then sends the given command. If the passive command fails,
     * passive mode is switched off and the recursive call does the whole active setup; the outer
     * call then skips both branches. In passive mode, the data target comes from the reply, and
     * locallyResolved is the peer address of the control socket, used as a fallback.
     */
    public void sendAndCheck(String command)
            throws ClientException {
        String locallyResolved = null;

        if (passiveMode) {

            try {
                sendPassiveCommand();
            } catch (ClientException e) {
                // fall back to active mode
                passiveMode = false;
                sendAndCheck(command);
            }

            if (passiveMode) {
                String[] reply = parsePasvReply(lastReply);
                locallyResolved = ((TcpChannel) controlConnection)
                        .getSocket().getInetAddress().getHostAddress();

                // With useFirstAddress false, the command goes out before the data connect; with
                // true, it goes out after the connect succeeds.
                if (!useFirstAddress) {
                    sendLine(command);
                }

                try {
                    if (proxyHost == null) {
                        // A fallbackHost recorded by an earlier failure replaces the reply's host,
                        // but the port still comes from the current reply.
                        dataConnection.connect(
                                fallbackHost != null ? fallbackHost : buildHost(reply),
                                parsePort(reply), timeout, soTimeout);
                    } else {
                        dataConnection.connect(
                                fallbackHost != null ? fallbackHost : buildHost(reply),
                                parsePort(reply), timeout, soTimeout,
                                proxyHost, proxyPort, proxyUser, proxyPassword,
                                proxyType);
                    }

                    if (useFirstAddress) {
                        sendLine(command);
                    }

                } catch (Exception ex) {
                    // When the reply's host is already the control peer, there is nothing to fall
                    // back to, so the failure is thrown. An error reply to the command sent in
                    // this try block also lands in this handler.
                    if (locallyResolved.equals(buildHost(reply))) {
                        throw new ClientException(
                                encodedStrings[23] + buildHost(reply), ex);
                    }

                    // Recorded, so later passive connects go straight to the peer address; this
                    // retry connects directly, without the proxy settings.
                    fallbackHost = locallyResolved;

                    logReply(encodedStrings[23] + buildHost(reply)
                            + encodedStrings[25] + locallyResolved);
                    dataConnection.connect(locallyResolved, parsePort(reply),
                            timeout, soTimeout);

                    if (useFirstAddress) {
                        sendLine(command);
                    }
                }
            }
        }

        // active mode
        else {
            // Active mode: listen on the local port range, tell the server the address and port
            // through the command at index 24, send the command, then apply the timeouts to the
            // data channel.
            dataConnection.listen(localPortMin, localPortMax, timeout);
            sendLine(encodedStrings[24] + getLocalAddressPort());
            sendLine(command);
            dataConnection.setTimeouts(timeout, soTimeout);
        }
    }

    public void closeData() {
        dataConnection.disconnect();
    }

    /**
     * Joins reply tokens 0 to 3 with the separator literal, giving the host that the data channel
     * connects to and that is compared with the control peer.
     */
    private String buildHost(String[] reply) {
        return reply[0] + "" + reply[1]
                + "" + reply[2] + "" + reply[3];
    }

    /**
     * countTokens is read before any token is taken, so the array holds exactly the remaining
     * tokens.
     */
    private String[] tokenize(StringTokenizer st) {
        String[] values = new String[st.countTokens()];
        int pos = 0;
        while (st.hasMoreTokens()) {
            values[pos++] = st.nextToken();
        }

        return values;
    }

    private boolean isValidCharset(String nlstCharset) {
        boolean valid = true;
        StringTokenizer st = new StringTokenizer(
                nlstCharset.substring(0, nlstCharset.length()),
                "");
        if (st.countTokens() == 4) {
            valid = true;
        }

        return valid;
    }

    /**
     * In the standard form, tokens 4 and 5 are the high and low bytes of the port; 19 and 136 give
     * 19*256+136 = 5000. In ipv6Mode, token 4 is the port itself.
     */
    private int parsePort(String[] reply) {
        if (!ipv6Mode) {
            return Integer.parseInt(reply[4]) * 256 + Integer.parseInt(reply[5]);
        } else {
            return Integer.parseInt(reply[4]);
        }
    }

    /**
     * Three ways to get the address tokens: parseExtendedReply in ipv6Mode, parseCustomReply when
     * listCharset is set, and otherwise the tokens inside the reply's delimited section. Without
     * that section, the second space-separated word of the reply is split instead. Fewer than six
     * tokens throws, and more than six are all returned.
     */
    private String[] parsePasvReply(String reply)
            throws ClientException {
        if (ipv6Mode) {
            return parseExtendedReply(reply);
        } else if (!StringTools.isValidString(listCharset)) {
            //           Standard parsing
            int pasvCmdFront = -1;
            int pasvCmdBack = -1;
            StringTokenizer st = null;

            if ((pasvCmdFront =
                    reply.indexOf(""))
                    == -1) {
                String attr = parseSimpleReply(reply);
                st = new StringTokenizer(attr, "");
            } else {
                pasvCmdBack = reply.indexOf("",
                        pasvCmdFront);

                String attr = reply.substring(pasvCmdFront + 1, pasvCmdBack);
                st = new StringTokenizer(attr, "");
            }

            int stLength = st.countTokens();
            if (stLength < 6) {
                throw new ClientException(encodedStrings[55]);
            }

            String[] address = new String[stLength];

            for (int i = 0; i < address.length; i++) {
                address[i] = st.nextToken();
            }

            return address;
        } else {
            return parseCustomReply(reply);
        }

    }

    /**
     * The address tokens come from listCharset, and the port is the last two tokens of the reply's
     * delimited section, so the result has two more entries than listCharset has tokens. parsePort
     * reads indexes 4 and 5, which hold the port only when listCharset splits into four tokens.
     */
    private String[] parseCustomReply(String reply)
            throws ClientException {
        if (isValidCharset(listCharset)) {
            StringTokenizer st = new StringTokenizer(
                    listCharset.substring(0, listCharset.length()),
                    "");
            int commandStart = reply.indexOf("");
            int commandEnd = reply.indexOf("");

            StringTokenizer rst = new StringTokenizer(
                    reply.substring(commandStart + 1, commandEnd), "");
            String[] replyArguments = tokenize(rst);

            int stLength = st.countTokens();
            String[] address = new String[stLength + 2];
            int i = 0;

            for (i = 0; i < stLength; i++) {
                address[i] = st.nextToken();
            }

            address[i] = replyArguments[replyArguments.length - 2];
            address[i + 1] = replyArguments[replyArguments.length - 1];

            return address;
        } else {
            throw new ClientException(encodedStrings[21]);
        }

    }

    /**
     * Takes the port from the first token of the reply's delimited section, which runs to the end
     * of the reply when only the opening marker is found. The address is the control socket's peer
     * address split into tokens, with the port appended after them. parsePort reads index 4 in
     * this mode, which holds the port when the address splits into four tokens.
     */
    private String[] parseExtendedReply(String reply)
            throws ClientException {
        int startPos;
        int endPos;
        if (reply.indexOf("") != -1) {
            startPos = reply.indexOf("");
            endPos = reply.indexOf("");
        } else {
            if (reply.indexOf("") != -1) {
                startPos = reply.indexOf("");
                endPos = reply.length();
            } else {
                throw new ClientException(encodedStrings[41]);
            }
        }

        String rawCommand = reply.substring(startPos + 1, endPos);
        StringTokenizer st = new StringTokenizer(
                rawCommand.substring(0, rawCommand.length()),
                "");
        String port = st.nextToken();
        String localServer = ((TcpChannel) controlConnection).
                getSocket().getInetAddress().getHostAddress();
        st = new StringTokenizer(
                localServer.substring(0, localServer.length()),
                "");
        int stlen = st.countTokens();

        String[] tokens = new String[stlen + 1];

        int i = 0;
        for (i = 0; i < stlen; i++) {
            tokens[i] = st.nextToken();
        }

        tokens[i] = port;

        return tokens;
    }

    /**
     * The reply must split into exactly two space-separated tokens; "code rest" gives "rest", and
     * any other count throws with the message at index 48.
     */
    private String parseSimpleReply(String reply)
            throws ClientException {
        StringTokenizer st = new StringTokenizer(reply, " ");

        if (st.countTokens() == 2) {
            st.nextToken();
            return st.nextToken();
        } else {
            throw new ClientException(encodedStrings[48]);
        }
    }

    /**
     * The address comes from the configured local host name if one is set, and otherwise from the
     * control socket's local address. Each byte is masked with 0xFF so it reads 0 to 255, and the
     * listening port is split into its high and low bytes; port 5000 gives 19 and 136.
     */
    private String getLocalAddressPort()
            throws ClientException {
        byte[] address = null;

        try {
            if (getLocalHostName() != null) {
                address = InetAddress.getByName(getLocalHostName()).getAddress();
            } else {
                address = ((TcpChannel) controlConnection).
                        getSocket().getLocalAddress().getAddress();
            }
        } catch (Exception ex) {
            throw new ClientException(ex.getMessage(), ex);
        }

        String addressString = "";

        for (int i = 0; i < address.length; i++) {
            addressString += (address[i] & 0xFF) + "";
        }

        int localPort = ((TcpChannel) dataConnection).getServerSocket().getLocalPort();
        addressString += Integer.toString((localPort >> 8) & 0xFF)
                + ""
                + Integer.toString(localPort & 0xFF);

        return addressString;
    }

    private void requireConnected()
            throws ClientException {
        // Checks only the control socket, not the reader or writer.
        if (!controlConnection.isConnected()) {
            throw new ClientException(encodedStrings[45]);
        }
    }

    /**
     * A fourth character of '-', as in "123-text", marks the first line of a reply that goes on.
     */
    private boolean isMultiLineReply(String line) {
        return line != null && line.length() > 3 &&
                line.charAt(3) == '-';
    }


    /**
     * The reply ends at the first later line that starts with the same three-digit code followed
     * by a space; for example, a reply opened by "211-" ends at a line starting "211 ". End of
     * stream also stops the read. Every line is logged and appended with lineSeparator.
     */
    private void readMultiLine(StringBuffer lines)
            throws IOException {
        String replyCode = lines.toString().substring(0, 3);
        String expectedCode = replyCode + " ";
        String line = null;

        while ((line = controlReader.readLine()) != null) {
            if (line == null) {
                continue;
            }

            logReply(line);
            lines.append(line).append(lineSeparator);

            if (line.startsWith(expectedCode)) {
                break;
            }
        }
    }

    private boolean isMultiLineStart() {
        // Prefix test on lastReply; callers use it after a transfer or command to decide whether
        // to read one more reply.
        return lastReply.startsWith("");
    }

    private void sendPassiveCommand()
            throws ClientException {
        // sendLine throws on an error reply, which is what makes sendAndCheck fall back to active
        // mode.
        if (!ipv6Mode) {
            sendLine(encodedStrings[58]);
        } else {
            sendLine(encodedStrings[57]);
        }

    }

    private boolean isErrorReply() {
        // readReply throws when either prefix test matches lastReply.
        return lastReply.startsWith("") ||
                lastReply.startsWith("");
    }

    /**
     * Returns the byte unchanged when either charset is missing or empty, or when both are the
     * same ignoring case. Otherwise it decodes the single byte in the source charset, encodes the
     * result in the target charset and keeps only the first byte of the encoding.
     */
    private int convertByte(int bin, String charsetSrc, String charsetDst)
            throws IOException {
        if (charsetSrc == null || charsetDst == null ||
                charsetSrc.length() == 0 || charsetDst.length() == 0) {
            return bin;
        } else if (charsetSrc.equalsIgnoreCase(charsetDst)) {
            return bin;
        }

        byte[] buffer = new byte[1];
        buffer[0] = (byte) bin;

        String stringVersion = new String(buffer, charsetSrc);
        byte[] newBuffer = stringVersion.getBytes(charsetDst);

        return newBuffer[0];
    }

    /**
     * A null or empty filter gives a PositiveRegex; a pattern the factory rejects is wrapped in a
     * ClientException.
     */
    private Regex compileRegex(String filter)
            throws ClientException {
        try {
            return StringTools.isValidString(filter) ?
                    regexFactory.create(filter) : new PositiveRegex();
        } catch (Exception e) {
            throw new ClientException(e.getMessage(), e);
        }
    }

    /**
     * Only single-character inputs are changed, by an XOR with a constant; longer arrays are
     * returned as toCharArray gave them.
     */
    private static char[] decodeChars(String enc) {
        char[] result = enc.toCharArray();

        if (result.length == 1)
            result[0] ^= 44;

        return result;
    }

    /**
     * XORs each character in place with one of five masks, chosen by its index modulo 5, and
     * interns the result so equal table entries share one String instance.
     */
    private static String decodeString(char[] enc) {
        for (int i = 0; i < enc.length; i++) {
            char mask = 0;

            switch (i % 5) {
                case 0:
                    mask = 0x3F;
                    break;
                case 1:
                    mask = 0x4A;
                    break;
                case 2:
                    mask = 0x16;
                    break;
                case 3:
                    mask = 0x04;
                    break;
                default:
                    mask = 0x2C;
                    break;
            }

            enc[i] ^= mask;
        }

        return new String(enc).intern();
    }
}
