package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the index of the indexable files of an account anew.
 */
class AccountIndexer {

    private final String domainName;
    private final SearchingEngine engine;
    private final FileSystemFactory fileSystemFactory;

    AccountIndexer(String domainName, SearchingEngine engine, FileSystemFactory fileSystemFactory) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(fileSystemFactory);
        this.fileSystemFactory = fileSystemFactory;
    }

    void index(Account account) {
        try {
            engine.index(new AccountKey(domainName, account.getLogin()),
                FileIndexer.indexable(SearchingServiceTools.listFiles(SearchingServiceTools.createAccountVFS(
                    account.getResources(), domainName, account.getLogin(), fileSystemFactory))));
        } catch (Exception e) {
            Logger.getLogger(AccountIndexer.class.getName()).log(Level.WARNING,
                "indexing of account " + account.getLogin() + " failed", e);
        }
    }
}
