package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the index of the indexable files of a group anew.
 */
class GroupIndexer {

    private final String domainName;
    private final String home;
    private final SearchingEngine engine;
    private final FileSystemFactory fileSystemFactory;

    /** @param home what the home variable of the group's paths stands for */
    GroupIndexer(String domainName, String home, SearchingEngine engine, FileSystemFactory fileSystemFactory) {
        Assert.notNull(domainName);
        this.domainName = domainName;
        this.home = home;
        Assert.notNull(engine);
        this.engine = engine;
        Assert.notNull(fileSystemFactory);
        this.fileSystemFactory = fileSystemFactory;
    }

    void index(Group group) {
        try {
            engine.index(new GroupKey(domainName, group.getName()),
                FileIndexer.indexable(SearchingServiceTools.listFiles(SearchingServiceTools.createGroupVFS(
                    group.getResources(), domainName, home, fileSystemFactory))));
        } catch (Exception e) {
            Logger.getLogger(GroupIndexer.class.getName()).log(Level.WARNING,
                "indexing of group " + group.getName() + " failed", e);
        }
    }
}
