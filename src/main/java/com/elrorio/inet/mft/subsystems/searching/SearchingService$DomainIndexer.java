package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.GroupArrayEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryProcedure;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the indexes of all the accounts and groups of a domain anew.
 */
public class SearchingService$DomainIndexer extends UnaryProcedure<Domain> {

    private final SearchingEngine engine;

    public SearchingService$DomainIndexer(SearchingEngine engine) {
        Assert.notNull(engine);
        this.engine = engine;
    }

    @Override
    public void evaluate(Domain domain) {
        try {
            CommonFileSystemFactory factory = new CommonFileSystemFactory(domain);
            AccountIndexer accountIndexer = new AccountIndexer(domain.getName(), engine, factory);
            for (Account account : new AccountArrayEvent(domain).fire().getAccounts()) {
                accountIndexer.index(account);
            }
            GroupIndexer groupIndexer = new GroupIndexer(domain.getName(), "", engine, factory);
            for (Group group : new GroupArrayEvent(domain).fire().getGroups()) {
                groupIndexer.index(group);
            }
        } catch (Exception e) {
            Logger.getLogger(SearchingService$DomainIndexer.class.getName()).log(Level.WARNING,
                "indexing of domain " + domain.getName() + " failed", e);
        }
    }
}
