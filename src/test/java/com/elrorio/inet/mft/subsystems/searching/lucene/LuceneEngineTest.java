package com.elrorio.inet.mft.subsystems.searching.lucene;

import static org.junit.Assert.assertEquals;

import com.elrorio.inet.mft.subsystems.searching.AccountKey;
import com.elrorio.inet.mft.subsystems.searching.queries.ContentQuery;
import com.elrorio.inet.mft.subsystems.searching.queries.NameQuery;
import com.elrorio.inet.mft.subsystems.searching.lucene.providers.TextContentProvider;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Searching: an account's files are indexed by name and text content, found by either, and dropped on deletion. */
public class LuceneEngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VirtualFile file(String name, String text) throws Exception {
        File real = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(real);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return new LocalVirtualFile(new VirtualLocalFileDescriptor("/docs/" + name, new AccessPermissions(),
            false, false, true, real.getAbsolutePath(), false));
    }

    @Test
    public void indexedFilesAreFoundByNameAndContent() throws Exception {
        File indexes = folder.newFolder("indexes");
        LuceneEngine engine = new LuceneEngine(
            new FSDirectoryManager(indexes.getPath(), "service", "groups", "accounts"), indexes.getPath(), 10000,
            new FileExtensionContentProvider().withProvider("txt", new TextContentProvider(Charset.forName("UTF-8"))));
        AccountKey key = new AccountKey("main", "alice");
        List<VirtualFile> files = new ArrayList<VirtualFile>(Arrays.asList(
            file("report1.txt", "quarterly figures"), file("notes.txt", "shopping list")));

        engine.index(key, files);

        assertEquals("[/docs/report1.txt]", engine.search(key, new NameQuery("report*")).toString());
        assertEquals("[/docs/notes.txt]", engine.search(key, new ContentQuery("shopping")).toString());

        engine.delete(key, files.get(0));
        assertEquals("[]", engine.search(key, new NameQuery("report*")).toString());
    }
}
