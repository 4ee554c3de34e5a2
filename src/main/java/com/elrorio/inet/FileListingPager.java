/*
 * Holds a folder's full entry list and returns it in pages of at most ten. When the pager is
 * unbound from its session, it fires a ModeEvent for the account and folder.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.ModeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;

public class FileListingPager extends AutoUnbindHandler {
    private static final int PAGE_SIZE = 10;
    private final Account account;
    private final VirtualFile folder;
    private final FileInfo[] entries;
    /**
     * Index of the first entry not yet returned; it only grows.
     */
    private int offset;

    public FileListingPager(ClientSessionContext context, Account account,
                            final FileInfo[] entries,
                            final VirtualFile folder) throws IOException {
        super(context);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(folder);
        this.folder = folder;
        Assert.notNull(entries);
        this.entries = entries;
        offset = 0;
    }

    public FileInfo[] nextPage() {
        int remaining = entries.length - offset;
        // Returns null once all entries are consumed, and also on the first call for an empty
        // listing.
        if (remaining == 0) {
            return null;
        }

        // Example: 23 entries give pages of 10, 10 and 3, then null.
        int size = remaining < PAGE_SIZE ? remaining : PAGE_SIZE;
        FileInfo[] page = new FileInfo[size];
        System.arraycopy(entries, offset, page, 0, page.length);
        offset += page.length;

        return page;
    }

    @Override
    public void unbind() {
        super.unbind();
        // Fired after the superclass unbind, on the inherited eventBus, with true as its last
        // argument.
        new ModeEvent(eventBus, account, folder, true).fire();
    }
}
