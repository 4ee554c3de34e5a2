package com.elrorio.inet.mft.subsystems.searching;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.MutableSearchingServiceRequest;
import com.elrorio.inet.mft.NamedRequest;
import com.elrorio.inet.mft.SearchingServiceRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.subsystems.searching.lucene.FSDirectoryManager;
import com.elrorio.inet.mft.subsystems.searching.lucene.FileExtensionContentProvider;
import com.elrorio.inet.mft.subsystems.searching.lucene.LuceneEngine;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The searching service: a web user's search is answered from the indexes of the user's account and group; when
 * the account is deleted in its domain, its index goes too; the administrator's settings are stored.
 */
public class SearchingServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<SearchingServiceConfiguration> stored = new ArrayList<SearchingServiceConfiguration>();

    /** The files found, as the web's search handler asks; an account without an index has none to search. */
    private String search(CommonEventContext server, String login, String group) {
        try {
            return server.post(new NamedRequest("main", login, group, new NameQuery("report*"))).getTags().toString();
        } catch (Request.RequestException e) {
            return "no index";
        }
    }

    @Test
    public void searchesAreAnsweredFromTheAccountsIndex() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        Domain domain = new Domain(server, "main", "");
        File indexes = folder.newFolder("indexes");
        LuceneEngine engine = new LuceneEngine(new FSDirectoryManager(indexes.getPath(), "service", "groups",
            "accounts"), indexes.getPath(), 10000, new FileExtensionContentProvider());
        new SearchingService(new DataFile<SearchingServiceConfiguration>() {
            public boolean writeAllowed() { return true; }
            public boolean readAllowed() { return false; }
            public void write(SearchingServiceConfiguration data) { stored.add(data); }
            public SearchingServiceConfiguration read() { throw new UnsupportedOperationException(); }
        }, new SearchingServiceConfiguration(null, true, true, true, true), engine).start(server);
        List<VirtualFile> files = new ArrayList<VirtualFile>();
        files.add(new LocalVirtualFile(new VirtualLocalFileDescriptor("/docs/report1.txt", new AccessPermissions(),
            false, false, true, folder.newFile("report1.txt").getPath(), false)));
        engine.index(new AccountKey("main", "alice"), files);
        List<VirtualFile> shared = new ArrayList<VirtualFile>();
        shared.add(new LocalVirtualFile(new VirtualLocalFileDescriptor("/team/report2.txt", new AccessPermissions(),
            false, false, true, folder.newFile("report2.txt").getPath(), false)));
        engine.index(new GroupKey("main", "staff"), shared);

        assertEquals("[/docs/report1.txt]", search(server, "alice", null));
        assertEquals("no index", search(server, "bob", null));
        // a member of a group also finds the group's files
        assertEquals("[/docs/report1.txt, /team/report2.txt]", search(server, "alice", "staff"));

        new AccountDeletedEvent(domain, new Account("alice", "alice", new char[0], new VirtualFileDescriptor[0], null))
            .fire();
        for (int i = 0; i < 100 && !"no index".equals(search(server, "alice", null)); i++) {
            Thread.sleep(20);
        }
        assertEquals("no index", search(server, "alice", null));

        SearchingServiceConfiguration daily = new SearchingServiceConfiguration(86400000L, false, false, false, false);
        server.post(new SearchingServiceRequest(daily));
        assertEquals(1, stored.size());
        assertEquals(daily, server.post(new MutableSearchingServiceRequest()).getConfiguration());
    }
}
