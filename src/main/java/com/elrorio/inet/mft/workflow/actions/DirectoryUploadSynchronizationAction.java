/*
 * A workflow action that mirrors a local directory onto a remote server. Once the bean properties
 * and the inherited host, port, credential and transfer-mode fields are set, execute builds a
 * TransferSpec for the remote side and a configured TransferLogger, then calls synchronize on
 * them. Every file the client reports through its listener is passed on as an external
 * file-uploaded event. The client's output stream is closed in a finally block, so it is released
 * whether synchronization returns or throws. All string constants are built when the class loads,
 * by passing literals through xorChars and then decodeString.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.FileEntry2;
import com.elrorio.TransferListener2;
import com.elrorio.TransferLogger;
import com.elrorio.TransferSpec;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

import java.io.File;
import java.io.IOException;

public class DirectoryUploadSynchronizationAction extends AbstractFtpAction {

    /**
     * These constants are reused below as the options of the synchronization-mode choice field, so
     * a value picked there equals one of them.
     */
    private static final String SYNC_TIMESTAMP = decodeString(xorChars(""));
    private static final String SYNC_FILESIZE = decodeString(xorChars(""));
    private static final String SYNC_CHECKSUM = decodeString(xorChars(""));
    /**
     * These constants are reused as the options of the connection-type choice field, and the
     * chosen value is later handed to FtpSyncTools.setConnectionType.
     */
    private static final String FTP_REGULAR = decodeString(xorChars(""));
    private static final String SFTP_SSH = decodeString(xorChars(""));
    private static final String FTP_SSL = decodeString(xorChars(""));
    private static final String FTP_IMPLICIT = decodeString(xorChars(""));
    private static final String DESCRIPTION = decodeString(xorChars(""));
    /**
     * Descriptors are listed in the order the editor shows them, and the inherited
     * LOG_ACTION_DESCRIPTOR is appended last. The port field's arguments 21, 1 and 65535 match the
     * default FTP port and the TCP port range 1 to 65535.
     */
    private static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[]{
                    new PropertyDescriptor(decodeString(xorChars("")), true),
                    new PropertyDescriptor(decodeString(xorChars("")), true, new IntegerField(21, 1, 65535, 1)),
                    new PropertyDescriptor(decodeString(xorChars("")), true),
                    new PropertyDescriptor(decodeString(xorChars("")), true, new PasswordField()),
                    new PropertyDescriptor(decodeString(xorChars("")), true, new ChoiceField(new String[]
                            {FTP_REGULAR,
                                    SFTP_SSH,
                                    FTP_SSL,
                                    FTP_IMPLICIT})),
                    new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
                    new PropertyDescriptor(decodeString(xorChars("")), true),
                    new PropertyDescriptor(decodeString(xorChars("")), true, new ChoiceField(new String[]{
                            decodeString(xorChars("")),
                            decodeString(xorChars("")),
                            decodeString(xorChars(""))
                    })),
                    new PropertyDescriptor(decodeString(xorChars("")), true, new ChoiceField(new String[]
                            {SYNC_TIMESTAMP,
                                    SYNC_FILESIZE,
                                    SYNC_CHECKSUM})),
                    new PropertyDescriptor(decodeString(xorChars("")), false, new FileField()),
                    LOG_ACTION_DESCRIPTOR
            };
    /**
     * These stay null until their setters are called, and execute reads them without a null check.
     */
    private String connectionType;
    private String destinationDirectory;
    private String sourceDirectory;
    private String synchronizationMode;
    /**
     * execute puts the destination directory between strings[1] and strings[0], in that reverse
     * index order.
     */
    private static final String[] strings = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars(""))};


    /**
     * Returns the shared static array rather than a copy, so a caller that changes an element
     * changes it for every instance.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }


    public String getDescription() {
        return DESCRIPTION;
    }


    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }


    public String getConnectionType() {
        return connectionType;
    }


    public void setDestinationDirectory(String destinationDirectory) {
        this.destinationDirectory = destinationDirectory;
    }


    public String getDestinationDirectory() {
        return destinationDirectory;
    }


    public void setSourceDirectory(String sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }


    public String getSourceDirectory() {
        return sourceDirectory;
    }


    public void setSynchronizationMode(String synchronizationMode) {
        this.synchronizationMode = synchronizationMode;
    }


    public String getSynchronizationMode() {
        return synchronizationMode;
    }


    @Override
    protected void execute() throws Exception {
        // A null sourceDirectory makes the File constructor throw NullPointerException before any
        // connection is made.
        File source = new File(this.sourceDirectory);
        TransferSpec destination = createDestination();
        // The client is created outside the try, so if createClient throws there is no stream yet
        // for the finally block to close.
        TransferLogger client = createClient();
        try {
            client.synchronize(source, destination);
            // The result message is set only when synchronize returns normally. On an exception it
            // keeps its earlier value.
            this.resultMessage = (strings[1] + this.destinationDirectory + strings[0]);
        } finally {
            IOTools.close(client.getOutput());
        }
    }


    /**
     * Combines the inherited hostname, username, password and port with destinationDirectory.
     * Turning the connection-type string into settings is left to FtpSyncTools.
     */
    private TransferSpec createDestination() {
        TransferSpec destination = new TransferSpec(this.hostname, this.username, this.password);
        destination.setPort(this.port);
        destination.setRemoteDir(this.destinationDirectory);
        FtpSyncTools.setConnectionType(destination, this.connectionType);
        return destination;
    }


    /**
     * Sets the sync mode, then the transfer mode, then the debug stream, and registers the
     * listener last, all before the client is returned for use.
     */
    private TransferLogger createClient() throws IOException {
        TransferLogger client = new TransferLogger();
        FtpSyncTools.setSynchronizationMode(client, this.synchronizationMode);
        FtpSyncTools.setTransferMode(client, this.transferMode);
        FtpSyncTools.setDebugStream(client, createDebugStream());
        client.addLogListener(new TransferListener2() {

            @Override
            public void transfer(FileEntry2 event) {
                // The event path is wrapped in a File to get both forms. A relative path is
                // resolved against the JVM working directory by getAbsolutePath.
                File file = new File(event.getPath());
                // The qualified this reaches the enclosing action from inside the anonymous
                // listener. The event's start value is passed through unchanged.
                DirectoryUploadSynchronizationAction.this.fireExternalFileUploaded(file.getAbsolutePath(), file.getName(),
                        event.getStart());

            }
        }
        );
        return client;
    }


    // First step of decoding an obfuscated string constant.
    private static char[] xorChars(String s) {
        // Only arrays of length one are changed here. The same array is then XORed again in place
        // by decodeString.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x74;
        }
        return chars;
    }


    // Second step of decoding: XORs each char with a rotating key.
    private static String decodeString(char[] chars) {
        // The key cycles with period five over the index. For example, index 7 gives 7 % 5 = 2 and
        // so uses the third key, 82.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical instance, so equal decoded constants share one String
        // object.
        return new String(chars).intern();
    }


}
