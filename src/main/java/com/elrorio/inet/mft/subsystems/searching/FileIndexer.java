package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds an uploaded file to the index of its account and, when the file lies in the group's folders,
 * of the account's group.
 */
class FileIndexer implements Runnable {

    private final SearchingEngine engine;
    private final EventContext context;
    private final Account account;
    private final VirtualFile file;
    private final FileSystemFactory fileSystemFactory;

    FileIndexer(SearchingEngine engine, EventContext context, Account account, VirtualFile file,
                FileSystemFactory fileSystemFactory) {
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        Assert.notNull(fileSystemFactory);
        this.fileSystemFactory = fileSystemFactory;
    }

    public void run() {
        String domainName = context.getName();
        try {
            FileSystem accountFiles = SearchingServiceTools.createAccountVFS(account.getResources(), domainName,
                account.getLogin(), fileSystemFactory);
            add(new AccountKey(domainName, account.getLogin()), accountFiles);
            if (account.getGroupName() == null) {
                return;
            }
            Group group = context.post(new GroupRequest(account.getGroupName())).getGroup();
            if (group != null) {
                add(new GroupKey(domainName, group.getName()), SearchingServiceTools.createGroupVFS(
                    group.getResources(), domainName, "", fileSystemFactory));
            }
        } catch (Exception e) {
            Logger.getLogger(FileIndexer.class.getName()).log(Level.WARNING,
                "indexing of " + file.getPath() + " failed", e);
        }
    }

    private void add(IndexKey key, FileSystem fileSystem) throws Exception {
        VirtualFile f = fileSystem.resolve(file.getPath());
        if (f.exists() && !f.isDirectory() && f.isIndexable()) {
            engine.add(key, CollectionTools.list(f));
        }
    }

    /** The files that may be indexed. */
    static Collection<VirtualFile> indexable(Collection<VirtualFile> files) {
        List<VirtualFile> result = CollectionTools.newLinkedList();
        for (VirtualFile f : files) {
            if (!f.isDirectory() && f.isIndexable()) {
                result.add(f);
            }
        }
        return result;
    }
}
