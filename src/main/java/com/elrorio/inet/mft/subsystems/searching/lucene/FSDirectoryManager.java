/*
 * Resolves each index key to a folder on disk and opens or deletes a Lucene file-system directory
 * there. Key types are told apart by double dispatch: indexKey.accept(this) calls back the
 * matching visit overload, which builds the path from the configured folder names. Domain indexes
 * sit at base/domain/service, and group and account indexes sit one level deeper under their type
 * folder and id.
 */
package com.elrorio.inet.mft.subsystems.searching.lucene;

import com.elrorio.inet.mft.subsystems.searching.AccountKey;
import com.elrorio.inet.mft.subsystems.searching.AccountKey$Handler;
import com.elrorio.inet.mft.subsystems.searching.DomainKey;
import com.elrorio.inet.mft.subsystems.searching.DomainKey$Handler;
import com.elrorio.inet.mft.subsystems.searching.GroupKey;
import com.elrorio.inet.mft.subsystems.searching.GroupKey$Handler;
import com.elrorio.inet.mft.subsystems.searching.IndexKey;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.Visitable;

import java.io.File;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class FSDirectoryManager implements DirectoryManager, DomainKey$Handler, GroupKey$Handler, AccountKey$Handler {

    private final String baseDirectory;
    private final String serviceDirectory;
    private final String groupsDirectory;
    private final String accountsDirectory;

    /**
     * All four folder names must be non-null and stay fixed for the life of the manager.
     */
    public FSDirectoryManager(String baseDirectory, String serviceDirectory, String groupsDirectory, String accountsDirectory) {
        Assert.notNull(baseDirectory);
        this.baseDirectory = baseDirectory;
        Assert.notNull(serviceDirectory);
        this.serviceDirectory = serviceDirectory;
        Assert.notNull(groupsDirectory);
        this.groupsDirectory = groupsDirectory;
        Assert.notNull(accountsDirectory);
        this.accountsDirectory = accountsDirectory;
    }

    public Directory getDirectory(IndexKey indexKey) throws DirectoryManager.FactoryException {
        try {
            // The cast relies on each visit overload returning a File. The folder is created
            // before FSDirectory opens it, so the first request for a new key does not find its
            // path missing.
            File directory = (File) indexKey.accept(this);
            FileTools.createDirectory(directory);
            return FSDirectory.getDirectory(directory);
        } catch (Exception e) {
            // A VisitorException from path resolution is rewrapped here too, so callers handle
            // only FactoryException.
            throw new DirectoryManager.FactoryException(e);
        }
    }

    public void deleteDirectory(IndexKey indexKey) throws DirectoryManager.FactoryException {
        try {
            File indexDir = (File) indexKey.accept(this);
            // A key whose folder was never created is a no-op, not an error.
            if( indexDir.exists() )
                FileTools.delete(indexDir, true);
        } catch (Exception e) {
            throw new DirectoryManager.FactoryException(e);
        }
    }

    public Object visit(DomainKey key) throws Visitable.VisitorException {
        try {
            // Example: base /idx, domain d and service svc give /idx/d/svc.
            return new File(new File(baseDirectory, key.getDomain()), serviceDirectory);
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    public File visit(GroupKey key) throws Visitable.VisitorException {
        try {
            // With groups folder groups and group g, the example above becomes
            // /idx/d/svc/groups/g.
            return getDirectory(key.getDomain(), groupsDirectory, key.getGroup());
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    public File visit(AccountKey key) throws Visitable.VisitorException {
        try {
            // Same layout as groups but under the accounts folder, so an account and a group with
            // equal ids stay apart while the two folder names differ.
            return getDirectory(key.getDomain(), accountsDirectory, key.getAccount());
        } catch (Exception e) {
            throw new Visitable.VisitorException(e);
        }
    }

    @Override
    public String toString() {
        // Includes the base, groups and accounts folders but not the service folder; the label
        // pieces come from the strings table.
        return new StringBuilder()
                .append(strings[2])
                .append(baseDirectory)
                .append(strings[1])
                .append(groupsDirectory)
                .append('\'')
                .append(strings[0])
                .append(accountsDirectory)
                .append('\'')
                .append('}')
                .toString();
    }

    //--<Utils>--------------------------------------------------------------------------------------------------------
    public File getDirectory(String domain, String type, String indexKey) throws Exception {
        // Builds base/domain/service/type/id without touching the disk; type selects the groups or
        // accounts folder.
        return new File(new File(new File(new File(baseDirectory, domain), serviceDirectory), type), indexKey);
    }
    //--</Utils>-------------------------------------------------------------------------------------------------------

    private static final String strings[] = {
            unmask(toMaskedChars("")),
            unmask(toMaskedChars("")),
            unmask(toMaskedChars(""))
    };

    /**
     * A one-character input gets an extra XOR before unmask.
     */
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 123);

        return chars;
    }

    private static String unmask(char maskedChars[]) {
        // Each character is XORed in place with a key character chosen by its position modulo 5,
        // so the key repeats every five characters; the result is interned.
        for (int pos = 0, len = maskedChars.length; len > pos; ++pos)
            maskedChars[pos] = (char) (maskedChars[pos] ^ switch (pos % 5) {
                case 0:
                    yield 'Z';
                case 1:
                    yield 'X';
                case 2:
                    yield '\024';
                case 3:
                    yield 'Q';
                default:
                    yield '{';
            });
        return new String(maskedChars).intern();
    }
}
