/*
 * A workflow action that packs a directory tree into a tar archive and can then delete the tree.
 * The framework learns the properties from the descriptor table, fills them through the setters
 * and calls execute. Execute resolves the archive path and streams each entry of the tree through
 * a ustar codec. It then optionally deletes the source and stores a result message. Display
 * strings and property names are built at class load by the two private helpers at the end of the
 * class.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.tar.Entry;
import com.elrorio.util.tar.EntryTools;
import com.elrorio.util.tar.TarOutputStream;
import com.elrorio.util.tar.ustar.UstarCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;

public class TarDirectoryAction extends AbstractAction {

    private static final String DESCRIPTION = decode(prepare(""));

    /**
     * Entry order: the required source directory, the optional destination file, and the delete
     * flag defaulting to false. The logging descriptor inherited from AbstractAction comes last.
     */
    private static final PropertyDescriptor[] DESCRIPTORS =
            new PropertyDescriptor[]{new PropertyDescriptor(decode(prepare("")), true,
                                                            new DirectoryField()),
                                     new PropertyDescriptor(decode(prepare("")), false, new FileField()),
                                     new PropertyDescriptor(decode(prepare("")), false, new BooleanField(false)),
                                     LOG_ACTION_DESCRIPTOR};
    private String directory;
    private String destination;
    private boolean deleteSource;
    /**
     * Index 0 and 1 wrap the absolute path in the result message; index 2 is the suffix
     * getArchiveFile appends when no destination is set.
     */
    private final static String[] STRINGS;

    static {
        STRINGS = new String[]{decode(prepare("")), decode(prepare("")), decode(prepare(""))};
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean getDeleteSource() {
        return deleteSource;
    }

    public void setDeleteSource(boolean deleteSource) {
        this.deleteSource = deleteSource;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        Assert.isValidString(directory);
        this.directory = directory;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        // Unlike setDirectory this value is not asserted, so null or an invalid string is stored
        // and later makes getArchiveFile fall back to the suffixed source path.
        this.destination = destination;
    }

    @Override
    protected void execute() throws Exception {
        // If setDirectory was never called, directory is still null and new File(null) throws a
        // NullPointerException here.
        File dir = new File(directory);
        File tar = getArchiveFile(dir);

        archiveFiles(dir, tar);
        // Runs only after archiveFiles returns normally; an exception while archiving leaves
        // execute before this line, so the source tree stays in place.
        deleteSource(dir);

        resultMessage = STRINGS[0] + dir.getAbsolutePath() + STRINGS[1];
    }

    private void archiveFiles(File dir, File tar) throws IOException {
        boolean stopAfterFirst = AbstractRemoteAction.flowFlag;
        // The stream is opened outside the try, so a failure to create the file leaves nothing to
        // close; once it is open, the finally block closes it whether or not encoding succeeds.
        TarOutputStream tos = new TarOutputStream(new FileOutputStream(tar), true);
        // Headers are encoded with the JVM's default charset, so how non-ASCII names are written
        // depends on that platform setting.
        DataCodec codec = new UstarCodec(Charset.defaultCharset().name());
        try {
            Iterator iterator = EntryTools.entriesForFile(dir, "").iterator();
            while (iterator.hasNext()) {
                codec.write((Entry) iterator.next(), tos);
                if (stopAfterFirst) {
                    break;
                }
            }
        } finally {
            IOTools.close(tos);
        }
    }

    private void deleteSource(File dir) {
        if(!deleteSource)
            return;

        FileTools.delete(dir, true);
    }

    public File getArchiveFile(File file) {
        // With no accepted destination and directory "/data/out", the archive is created next to
        // it as "/data/out" plus the STRINGS[2] suffix; a destination that passes
        // StringTools.isValidString is used unchanged.
        return StringTools.isValidString(destination) ? new File(destination) : new File(file + STRINGS[2]);
    }

    // Stored strings are XOR-masked; these two helpers remove the mask.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is masked twice, with 0x78 here and with 95 at index 0 in decode,
        // so its net mask is 0x78 ^ 95 = 0x27.
        if (chars.length == 1) {
            chars[0] ^= 0x78;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on position modulo 5: index 0 uses 95, index 4 uses 120, and
            // index 5 starts the cycle again with 95.
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded texts share one String instance.
        return new String(chars).intern();
    }

}
