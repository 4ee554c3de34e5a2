/*
 * Keeps user accounts and groups in memory, keyed by login and by group name, and mirrors each set
 * to its own XML file in a configured directory. The constructor creates the directory if needed
 * and loads both files into the caches, then binds the store to the domain's events, so no handler
 * runs before the caches are filled. Lookup requests and array events only read the caches. Update
 * and delete events change a cache first, rewrite the whole matching file from it, then fire an
 * updated or deleted event. Every handler is synchronized on the store, so a cache change and its
 * file write are not interleaved with another event's.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.AccountArrayEventHandler;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.DocumentEventHandler;
import com.elrorio.inet.mft.FilteredAccountEvent;
import com.elrorio.inet.mft.FilteredAccountEventHandler;
import com.elrorio.inet.mft.FolderEventHandler;
import com.elrorio.inet.mft.GroupArrayEvent;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.IndexEvent;
import com.elrorio.inet.mft.IndexEventHandler;
import com.elrorio.inet.mft.ItemEventHandler;
import com.elrorio.inet.mft.NameEvent;
import com.elrorio.inet.mft.NameEventHandler;
import com.elrorio.inet.mft.RecordEventHandler;
import com.elrorio.inet.mft.TemplateLookupEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptorDelegate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.QuotaDelegate;
import com.elrorio.util.ArrayTools;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request.RequestException;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.FileSource;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

public final class AccountStore extends DomainService implements AccountRequestHandler,
                                                                 IndexEventHandler,
                                                                 AccountArrayEventHandler,
                                                                 RecordEventHandler,
                                                                 ItemEventHandler,
                                                                 GroupRequestHandler,
                                                                 FolderEventHandler,
                                                                 DocumentEventHandler,
                                                                 NameEventHandler,
                                                                 FilteredAccountEventHandler {

    static {

        // Registers XML writer delegates for Account and Group once, when the class loads, before
        // any instance writes those arrays.
        XMLDataWriter.registerDelegate(Account.class, new VirtualFileDescriptorDelegate());
        XMLDataWriter.registerDelegate(Group.class, new QuotaDelegate());
    }

    /**
     * Base folder for both data files; they sit directly inside it.
     */
    private final File directory;

    /**
     * Holds every account as one array; each save rewrites the full array from the cache.
     */
    private final DataFile<Account[]> accountFile;
    /**
     * In-memory accounts keyed by login; lookups read it and saves are built from it.
     */
    private final KeyValueStore accountCache;

    /**
     * Holds every group as one array, rewritten in full on each save.
     */
    private final DataFile<Group[]> groupFile;
    /**
     * In-memory groups keyed by group name.
     */
    private final KeyValueStore groupCache;

    public AccountStore(Domain context, DirectoryGetter getter)
        throws IOException {

        super(context);

        directory = new File(getter.getDirectory());
        // Must run before the files are built; it fails through Assert when mkdirs fails or the
        // path exists but is not a directory.
        ensureDirectory();

        accountFile = new ComponentFile<Account[]>(new FileSource(new File(directory, accountFileName)),
                                                   new ComponentCodec<Account[]>(new XMLDataReader<Account[]>(),
                                                                                 new XMLDataWriter<Account[]>()));

        accountCache = new HashKeyValueStore();
        // A read failure surfaces here as IOException and aborts construction.
        loadAccounts();

        groupFile = new ComponentFile<Group[]>(new FileSource(new File(directory, groupFileName)),
                                               new ComponentCodec<Group[]>(new XMLDataReader<Group[]>(),
                                                                           new XMLDataWriter<Group[]>()));
        groupCache = new HashKeyValueStore();
        loadGroups();

        logStarted();

        // Events are bound last, so handlers only ever see fully loaded caches.
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public String getDirectory() {
        return directory.getAbsolutePath();
    }

    public void applyDirectory(DirectorySetter setter) {
        setter.setDirectory(directory.getAbsolutePath());
    }

    /**
     * Looks up the login in the cache and returns true whether or not it is found, so an unknown
     * login shows only as a request that carries no account.
     */
    public synchronized boolean handleAccountRequest(AccountRequest request, EventContext context)
        throws RequestException {
        Account account = (Account) accountCache.get(request.getName());

        if (null != account) {
            request.setAccount(account);
        }

        return true;
    }

    public synchronized void onIndexEvent(IndexEvent event) {
        // Reports the number of cached accounts as the index; for example, three accounts give 3.
        event.setIndex(accountCache.size());
    }

    public synchronized void onAccountArrayEvent(AccountArrayEvent event) {
        // Turns the cache values into a typed Account array; saveAccounts and
        // removeGroupFromAccounts take their account list from this handler too.
        Object[] accounts = accountCache.values();
        event.setAccounts(ArrayTools.copy(accounts, new Account[accounts.length]));
    }

    public synchronized void onAccountEvent(AccountEvent event) {
        Account account = event.getAccount();
        // A login already in the cache is overwritten. The cache changes before the save, so if
        // the save throws, memory keeps the new account, the event stays unhandled, no
        // AccountUpdatedEvent fires, and the error is only logged.
        accountCache.put(account.getLogin(), account);

        try {
            saveAccounts();
            event.setHandled();
            (new AccountUpdatedEvent(context, account)).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    public synchronized void onItemEvent(TemplateLookupEvent event) {

        // Removes the account whose login equals the event's name.
        final Account account = (Account) accountCache.remove(event.getName());

        // A name with no account is marked handled without saving or firing any event.
        if (null == account) {
            event.setHandled();
            return;
        }

        try {
            // If this save throws, the account is already gone from memory while the file still
            // holds it, and the event stays unhandled.
            saveAccounts();

            event.setHandled();

            (new AccountDeletedEvent(context, account)).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    public synchronized void onFilteredAccountEvent(FilteredAccountEvent event) {
        // Returns the cached account for the name if there is one; otherwise the event's config
        // builds one from the name, path and filter, and it is cached, saved and announced.
        Account account = (Account) accountCache.get(event.getName());

        try {
            if (null == account) {
                account = event.getConfig().createAccount(context,
                                                          event.getName(),
                                                          event.getPath(),
                                                          event.getFilter());

                accountCache.put(account.getLogin(), account);
                saveAccounts();

                (new AccountUpdatedEvent(context, account)).fire();
            }

            // Runs for both a found account and a new one; if creation or saving throws, the event
            // gets no account and the error is logged.
            event.setAccount(account);
        } catch (Exception e) {
            logError(e);
        }
    }

    public synchronized boolean handleGroupRequest(GroupRequest request, EventContext context)
        throws RequestException {
        // A null name is answered at once, with no cache lookup and no group set.
        if (null == request.getName()) {
            return true;
        }

        Group group = (Group) groupCache.get(request.getName());

        if (null != group) {
            request.setGroup(group);
        }

        return true;
    }

    public synchronized void onFolderEvent(GroupArrayEvent event) {
        // Copies the cached groups into a typed Group array; saveGroups uses this handler for its
        // snapshot.
        Object[] groups = groupCache.values();
        event.setGroups(ArrayTools.copy(groups, new Group[groups.length]));
    }

    public synchronized void onGroupEvent(GroupEvent event) {
        Group group = event.getGroup();
        // Same pattern as for accounts, keyed by group name: the cache changes first, then the
        // file is saved, then GroupUpdatedEvent fires only if the save succeeded.
        groupCache.put(group.getName(), group);

        try {
            saveGroups();
            event.setHandled();
            (new GroupUpdatedEvent(context, group)).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    public synchronized void onNameEvent(NameEvent event) {

        final Group group = (Group) groupCache.remove(event.getName());

        if (null == group) {
            event.setHandled();
            return;
        }

        // Member accounts are cleared before the groups file is saved. Each one goes through
        // onAccountEvent, so with two member accounts the accounts file is written twice and then
        // the groups file once.
        removeGroupFromAccounts(event.getName());

        try {
            saveGroups();

            event.setHandled();

            (new GroupDeletedEvent(context, group)).fire();
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    public String toString() {
        // Builds the text from strings[2], the directory path and strings[1].
        return strings[2] + directory + strings[1];
    }

    @Override
    protected synchronized void bindEvents() {
        // Request handlers are attached and events bound; unbindEvents must undo the same list.
        super.bindEvents();

        context.attach(this, AccountRequest.class);
        context.bind(IndexEvent.class, this);
        context.bind(AccountArrayEvent.class, this);
        context.bind(AccountEvent.class, this);
        context.bind(TemplateLookupEvent.class, this);

        context.attach(this, GroupRequest.class);
        context.bind(GroupArrayEvent.class, this);
        context.bind(GroupEvent.class, this);
        context.bind(NameEvent.class, this);
        context.bind(FilteredAccountEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Undoes bindEvents in the same order and calls the superclass last, the reverse of
        // bindEvents, which calls it first.
        context.detach(this, AccountRequest.class);
        context.unbind(IndexEvent.class, this);
        context.unbind(AccountArrayEvent.class, this);
        context.unbind(AccountEvent.class, this);
        context.unbind(TemplateLookupEvent.class, this);

        context.detach(this, GroupRequest.class);
        context.unbind(GroupArrayEvent.class, this);
        context.unbind(GroupEvent.class, this);
        context.unbind(NameEvent.class, this);
        context.unbind(FilteredAccountEvent.class, this);

        super.unbindEvents();
    }

    private void ensureDirectory() {
        if (!directory.exists()) {
            Assert.isTrue(directory.mkdirs(), strings[3]);
            return;
        }

        Assert.isTrue(directory.isDirectory(), strings[4]);
    }

    private void loadAccounts()
        throws IOException {
        // When reading is not allowed the cache stays empty and the store starts with no accounts.
        if (!accountFile.readAllowed()) {
            return;
        }

        try {
            Account[] storedAccounts = accountFile.read();

            // An entry with the same login as an earlier one replaces it in the cache.
            for (Account account : storedAccounts) {
                accountCache.put(account.getLogin(), account);
            }
        } catch (Exception e) {
            // Any read or decode failure is rethrown as IOException through IOTools.
            throw IOTools.ioException(e);
        }
    }

    private void loadGroups()
        throws IOException {
        if (!groupFile.readAllowed()) {
            return;
        }

        try {
            Group[] storedGroups = groupFile.read();

            for (Group group : storedGroups) {
                groupCache.put(group.getName(), group);
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private void saveAccounts()
        throws IOException {
        // Builds the array through the same handler the public array event uses; callers already
        // hold the store's lock, since every caller is synchronized.
        AccountArrayEvent event = new AccountArrayEvent(context);
        onAccountArrayEvent(event);
        try {
            accountFile.write(event.getAccounts());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    private void saveGroups()
        throws IOException {
        GroupArrayEvent event = new GroupArrayEvent(context);
        onFolderEvent(event);

        try {
            groupFile.write(event.getGroups());
        } catch (Exception e) {
            // Any write failure is rethrown as a new IOException that carries only the original
            // message.
            throw new IOException(e.getMessage());
        }
    }

    private void removeGroupFromAccounts(String group) {

        AccountArrayEvent event = new AccountArrayEvent(context);
        onAccountArrayEvent(event);

        for (Account account : event.getAccounts()) {
            // The group argument is the receiver of equals, so accounts whose group name is null
            // never match.
            if (group.equals(account.getGroupName())) {
                account.setGroupName(null);
                // Each cleared account is stored, saved and announced with AccountUpdatedEvent,
                // one at a time.
                onAccountEvent(new AccountEvent(context, account));
            }
        }
    }

    private void logStarted() {
        // Logs the start message, formatted with the domain's name, only when INFO is enabled.
        if (logger2.isLoggable(Level.INFO)) {
            logger2.log(Level.INFO, String.format(strings[0], context.getName()));
        }
    }

    private void logError(Exception exception) {
        // Logs at WARNING with strings[5] and the exception, only when that level is enabled.
        if (logger2.isLoggable(Level.WARNING)) {
            logger2.log(Level.WARNING, strings[5], exception);
        }
    }

    /**
     * Both file names are resolved once, when the class loads.
     */
    private static final String groupFileName = xorDecode(toXorChars(""));

    private static final String accountFileName = xorDecode(toXorChars(""));

    private static char[] toXorChars(String str) {
        char[] characters = str.toCharArray();
        // Only a one-character string gets this extra XOR with 0x5E; longer strings pass through
        // unchanged.
        if (characters.length == 1) characters[0] ^= 0x5E;
        return characters;
      }

      // Decodes a string constant with a repeating five-character XOR key
      private static String xorDecode(char[] characters) {
        // Position i picks its key by i % 5, so positions 0 and 5 share a key. The array is
        // changed in place, and the result is interned, so equal constants share one String
        // instance.
        for (int i = 0, n = characters.length; i < n; i++) {
            char xorChar;
            switch (i % 5) {
              case 0:
            xorChar = 0x7B;
            break;
              case 1:
            xorChar = 0x6E;
            break;
              case 2:
            xorChar = 0x1F;
            break;
              case 3:
            xorChar = 0x54;
            break;
              default:
            xorChar = 0x5E;
            break;
            }
            characters[i] = ((char)(characters[i] ^ xorChar));
          }
        return new String(characters).intern();
      }

    /**
     * Used by position: 0 is the start-log format that takes the domain name, 1 and 2 go around
     * the directory in toString, 3 and 4 are the directory assertion messages, and 5 is the
     * warning-log message.
     */
    private static final String[] strings = {
            xorDecode(
                    toXorChars(
                            /* 0 */ "")),
            xorDecode(
                    toXorChars(
                            /* 1 */ "")),
            xorDecode(
                    toXorChars(
                            /* 2 */ "")),
            xorDecode(
                    toXorChars(
                            /* 3 */ "")),
            xorDecode(
                    toXorChars(
                            /* 4 */ "")),
              xorDecode(
                    toXorChars(
                            /* 5 */ ""))
    };
}
