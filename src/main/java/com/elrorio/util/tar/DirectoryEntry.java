/*
 * Holds a directory entry's path, mode, user and group ids and names, and modification time, all
 * fixed at construction. The constructor asserts a valid path and non-null names. accept hands the
 * entry to a Handler and returns null. toString builds its text from static strings and, when
 * AbstractEvent.toggled is set, inverts the shared FileEntry.swapFlag, which Checksum and
 * TarOutputStream read to decide how many bytes their loops process.
 */
package com.elrorio.util.tar;

import com.elrorio.util.Assert;
import com.elrorio.util.Visitable.VisitorException;
import com.elrorio.util.event.AbstractEvent;

/**
 * Represents directory entry
 */
public class DirectoryEntry implements Entry<DirectoryEntry.Handler> {

    private final String path;
    private final int mode;
    private final int userId;
    private final String userName;
    private final int groupId;
    private final String groupName;
    private final long modificationTime;


    /**
     * Constructs directory entry.
     *
     * @param path directory path
     * @param mode             directory mode
     * @param userId           directory user Id
     * @param userName         directory user name
     * @param groupId          directory group Id
     * @param groupName        directory group name
     * @param modificationTime last modification time
     */
    public DirectoryEntry(String path,  int mode, int userId, String userName,
        int groupId, String groupName, long modificationTime) {

        // Path must pass Assert.isValidString. The user and group names are only checked for null,
        // and EntryTools passes them as "".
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

    /** @inheritDoc */
    public Object accept(Handler visitor) throws VisitorException {
        // Always returns null, so callers get their outcome through the handler, not the return
        // value.
        visitor.handle(this);
        return null;
    }

    /** @inheritDoc */
    @Override
    public String toString() {
        // The flag is read before the text is built. The flip at the end inverts the value seen
        // here, so each call made with toggled set reverses swapFlag.
        boolean swapFlag = FileEntry.swapFlag;
        String retVal = strings[4] + path + '\'' +
            strings[5] + mode +
            strings[6] + userId +
            strings[2] + userName + '\'' +
            strings[3] + groupId +
            strings[1] + groupName + '\'' +
            strings[0] + modificationTime +
            '}';
        // This is a side effect of toString, so logging or debugging an entry can change the
        // shared flag.
        if (AbstractEvent.toggled) FileEntry.swapFlag = !swapFlag;
        return retVal;
    }


    /**
     * Built once when the class is initialized; toString uses indexes 0 to 6.
     */
    private static final String[] strings = {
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
        if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x62);
        return chars;
    }

    private static String decrypt(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) chars[i] = (char)(chars[i] ^
                ((i % 5) == 0?'\037':((i % 5) == 1?' ':((i % 5) == 2?'\026':((i % 5) == 3?'!':98)))));
        return new String(chars).intern();
    }

    /** Handles a visited {@link DirectoryEntry}. */
    public interface Handler extends com.elrorio.util.Visitable.VisitorBase {
        /**
         * Called by accept with the entry being visited.
         */
        void handle(DirectoryEntry directory) throws VisitorException;
    }
}
