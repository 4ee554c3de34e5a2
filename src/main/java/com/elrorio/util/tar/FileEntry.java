/*
 * Describes a file entry in the archive: its metadata, a non-negative size and the InputStream
 * that supplies its content, all fixed at construction. The entry never reads the stream.
 * closeInputStream closes it through IOTools, and the caller decides when. The class also holds
 * the package-wide static swapFlag read by Checksum, TarOutputStream and DirectoryEntry. Its
 * toString inverts AbstractEvent.toggled while swapFlag is set, so toString calls on file and
 * directory entries can flip these two static flags back and forth.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Visitable.VisitorException;
import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;

/**
 * Represents file entry
 */
public class FileEntry implements Entry<FileEntry.Handler> {

    private final String path;
    private final int mode;
    private final int userId;
    private final String userName;
    private final int groupId;
    private final String groupName;
    private final long size;
    private final long modificationTime;
    private final InputStream inputStream;


    /**
     * Constructs file entry.
     *
     * @param path             file path
     * @param mode             file mode
     * @param userId           file user Id
     * @param userName         file user name
     * @param groupId          file group Id
     * @param groupName        file group name
     * @param modificationTime last modification time
     * @param size             file size
     * @param inputStream      file input stream
     */
    public FileEntry(String path, int mode, int userId, String userName, int groupId, String groupName,
                     long modificationTime, long size, InputStream inputStream) {
        Assert.isValidString(path);
        this.path = path;
        this.mode = mode;
        this.userId = userId;
        Assert.notNull(userName);
        this.userName = userName;
        this.groupId = groupId;
        Assert.notNull(groupName);
        this.groupName = groupName;
        this.modificationTime = modificationTime;
        // A size of zero is allowed, for example for an empty file, but a negative size fails the
        // assertion.
        Assert.greaterOrEqual(size, 0L, strings[9]);
        this.size = size;
        Assert.notNull(inputStream);
        // The stream is kept as given and stays open until closeInputStream is called.
        this.inputStream = inputStream;
    }


    /** @inheritDoc */
    public String getPath() {
        return path;
    }

    /** @inheritDoc */
    public int getMode() {
        return mode;
    }

    /** @inheritDoc */
    public int getUserId() {
        return userId;
    }

    /** @inheritDoc */
    public String getUserName() {
        return userName;
    }

    /** @inheritDoc */
    public int getGroupId() {
        return groupId;
    }

    /** @inheritDoc */
    public String getGroupName() {
        return groupName;
    }

    /** @inheritDoc */
    public long getModificationTime() {
        return modificationTime;
    }

    /**
     * Gets file size.
     *
     * @return file size
     */
    public long getSize() {
        return size;
    }

    /**
     * Gets file input stream.
     *
     * @return file input stream
     */
    public InputStream getInputStream() {
        return inputStream;
    }

    /** Closes file input stream. */
    public void closeInputStream() {
        // Closing goes through IOTools, and calling it twice leaves the stream handling to
        // IOTools.
        IOTools.close(inputStream);
    }

    /** @inheritDoc */
    public Object accept(Handler visitor) throws VisitorException {
        // Returns null whatever the handler does.
        visitor.handle(this);
        return null;
    }

    /** @inheritDoc */
    @Override
    public String toString() {
        // The flag is read before the text is built, and toggled is inverted only if that read
        // value was true.
        boolean swapFlag = FileEntry.swapFlag;
        String retVal = strings[8] + path + '\'' +
            strings[7] + mode +
            strings[6] + userId +
            strings[5] + userName + '\'' +
            strings[4] + groupId +
            strings[1] + groupName + '\'' +
            strings[2] + size +
            strings[0] + modificationTime +
            strings[3] + inputStream +   
            '}';
        if (swapFlag) AbstractEvent.toggled = !AbstractEvent.toggled;
        return retVal;
    }


    /**
     * Public, static and unsynchronized, shared by every class in the package that reads it.
     * DirectoryEntry.toString writes it.
     */
    public static boolean swapFlag;

    private static final String[] strings = {
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
        decrypt(prepareChars("") ),
    };

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x1F);
        return chars;
    }

    /**
     * XORs each char with a key picked by its index modulo 5, then interns the result.
     */
    private static String decrypt(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char)(chars[i] ^
                ((i % 5) == 0?5:((i % 5) == 1?5:((i % 5) == 2?'{':((i % 5) == 3?'0':31)))));
        return new String(chars).intern();
    }

    /** Handles a visited {@link FileEntry}. */
    public interface Handler extends com.elrorio.util.Visitable.VisitorBase {
        void handle(FileEntry file) throws VisitorException;
    }
}
