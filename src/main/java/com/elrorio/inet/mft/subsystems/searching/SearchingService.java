/*
 * Keeps a search index in step with account, group and file changes, and answers search requests
 * against it. The configuration is loaded from a data file at start, falling back to a default. It
 * can be read or replaced through requests, and it decides which change events trigger reindexing
 * and whether a periodic indexing task exists. A DomainEventService reports domains becoming
 * available, unavailable or destroyed; this service binds its event handlers to each available
 * domain's context and unbinds them when the domain goes away. Indexing and deletion work goes to
 * one single-thread executor, so those tasks run one at a time in submission order, while searches
 * run on the calling thread.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEventHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedEventHandler;
import com.elrorio.inet.mft.datastore.GroupDeletedEventHandler;
import com.elrorio.inet.mft.datastore.GroupUpdatedEventHandler;
import com.elrorio.inet.mft.NamedRequest;
import com.elrorio.inet.mft.NamedRequestHandler;
import com.elrorio.inet.mft.SearchingServiceRequest;
import com.elrorio.inet.mft.SearchingServiceRequestHandler;
import com.elrorio.inet.mft.MutableSearchingServiceRequest;
import com.elrorio.inet.mft.MutableSearchingServiceRequestHandler;
import com.elrorio.inet.mft.VisitRequest;
import com.elrorio.inet.mft.VisitRequestHandler;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.DomainEventService;
import com.elrorio.inet.mft.subsystems.DomainEventService$Listener;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance is registered as the domain listener, as the handler for four request types and as
 * the handler for eight domain event types, so every handler shares the same configuration field,
 * engine and executor.
 */
public class SearchingService extends AbstractService<EventContext>
    implements DomainEventService$Listener, MutableSearchingServiceRequestHandler, SearchingServiceRequestHandler,
        AccountUpdatedEventHandler, AccountDeletedEventHandler, GroupUpdatedEventHandler, GroupDeletedEventHandler,
        FileUploadEvent.Handler, FileDeleteEvent.Handler, FileRenameEvent.Handler, DirectoryDeleteEvent.Handler,
        VisitRequestHandler, NamedRequestHandler {

    /**
     * Persistent store for the configuration: it is read once in actualStart and rewritten
     * whenever a new configuration is accepted or a change fails.
     */
    private final DataFile<SearchingServiceConfiguration> configurationFile;
    /**
     * Returned by restoreConfiguration in place of the stored configuration when the file may not
     * be read or reading it throws.
     */
    private final SearchingServiceConfiguration defaultConfiguration;
    /**
     * Shared by every indexer, deleter and search; the handlers here only build keys and tasks
     * around it.
     */
    private final SearchingEngine engine;
    private final Logger logger;

    /**
     * Created in actualStart and shut down in actualStop. Being single-threaded, it runs queued
     * tasks strictly in submission order, which the rename handler relies on so the old entry is
     * removed before the new file is indexed.
     */
    private ExecutorService taskExecutor;
    /**
     * Read by the event handlers on each event, so a replacement set through a request takes
     * effect for the next event without rebinding anything.
     */
    private SearchingServiceConfiguration configuration;
    private DomainEventService domainEventService;
    /**
     * Holds at most one task: startIndexingTask cancels the previous one before creating another.
     * It stays null when the configuration has no indexing period.
     */
    private TimerTask indexingTask;
    public static boolean searchingEnabled;

    /**
     * Each argument is checked with Assert.notNull before it is stored, and the instance is logged
     * as created, including its toString at CONFIG level.
     */
    public SearchingService(DataFile<SearchingServiceConfiguration> configurationFile,
                     SearchingServiceConfiguration defaultConfiguration, SearchingEngine engine) {
        Assert.notNull(configurationFile);
        this.configurationFile = configurationFile;
        Assert.notNull(defaultConfiguration);
        this.defaultConfiguration = defaultConfiguration;
        Assert.notNull(engine);
        this.engine = engine;
        logger = Logger.getLogger(stringTable[27]);
        logInstanceCreated();
    }

    /**
     * Called for each domain that becomes available; it binds this service's eight event handlers
     * to that domain's context.
     */
    @Override
    public void onDomainAvailable(DomainEventService service, EventContext context) {
        attachDomainEvents(context);
    }

    @Override
    public void onDomainUnavailable(DomainEventService service, EventContext context) {
        detachDomainEvents(context);
    }

    /**
     * Queues deletion of the whole domain index, keyed by the domain name only. A failure to
     * queue, such as a rejected submission after the executor is shut down, is logged rather than
     * propagated to the domain service.
     */
    @Override
    public void onDomainDestroyed(DomainEventService service, EventContext context) {
        logDeletingDomainIndex(context.getName());
        try {
            taskExecutor.submit(new IndexDeleter(engine, new DomainKey(context.getName())));
        } catch (Exception e) {
            logErrorDeletingDomainIndex(e, context.getName());
        }
    }

    /**
     * Serves a read of the settings by putting the current configuration object into the request;
     * it always reports the request as handled.
     */
    @Override
    public boolean handle(MutableSearchingServiceRequest request, EventContext context) throws Request.RequestException {
        request.setConfiguration(configuration);
        return true;
    }

    /**
     * Replaces the configuration. The file is written first, and the in-memory field changes only
     * after that write succeeds. The indexing task is then rebuilt from the new period.
     */
    @Override
    public boolean handle(SearchingServiceRequest request, EventContext context) throws Request.RequestException {
        SearchingServiceConfiguration configuration = request.getConfiguration();
        logSettingNewConfiguration(configuration);
        try {
            storeConfiguration(configuration);
            this.configuration = configuration;
            startIndexingTask();
            return true;
        } catch (Exception e) {
            logErrorStoringServiceConfiguration(e);
            safeStoreConfiguration(this.configuration);
            throw new Request.RequestException(request, stringTable[2], e);
        }
    }

    /**
     * Reindexes an updated account only when the configuration asks for it. The indexer is built
     * on the event thread, and its index call runs later on the executor.
     */
    @Override
    public void handle(AccountUpdatedEvent event) {
        if (!configuration.isUpdateAccountIndexUponUpdating()) {
            return;
        }
        logCreatingAccountIndex(event.getDomainName(), event.getLogin());
        try {
            AccountIndexer indexer =
                new AccountIndexer(event.getDomainName(), engine, new CommonFileSystemFactory(event.getContext()));
            final Account account = event.getAccount();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    indexer.index(account);
                }
            };
            taskExecutor.submit(task);
        } catch (Throwable e) {
            logErrorCreatingAccountIndex(e, event.getDomainName(), event.getLogin());
        }
    }

    /**
     * Unlike the update handler, no configuration flag is checked, so deleting an account always
     * queues removal of the index stored under its domain and login.
     */
    @Override
    public void handle(AccountDeletedEvent event) {
        logDeletingAccountIndex(event.getDomainName(), event.getLogin());
        try {
            taskExecutor.submit(new IndexDeleter(engine, new AccountKey(event.getDomainName(), event.getLogin())));
        } catch (Throwable e) {
            logErrorDeletingAccountIndex(e, event.getDomainName(), event.getLogin());
        }
    }

    /**
     * Mirrors the account update handler for groups, gated by its own configuration flag.
     */
    @Override
    public void handle(GroupUpdatedEvent event) {
        if (!configuration.isUpdateGroupIndexUponUpdating()) {
            return;
        }
        logCreatingGroupIndex(event.getDomainName(), event.getGroupName());
        try {
            GroupIndexer indexer =
                new GroupIndexer(event.getDomainName(), "", engine, new CommonFileSystemFactory(event.getContext()));
            final Group group = event.getGroup();
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    indexer.index(group);
                }
            };
            taskExecutor.submit(task);
        } catch (Throwable e) {
            logErrorCreatingGroupIndex(e, event.getDomainName(), event.getGroupName());
        }
    }

    /**
     * Queues removal of the index stored under the group's domain and name, again without
     * consulting the configuration.
     */
    @Override
    public void handle(GroupDeletedEvent event) {
        logDeletingGroupIndex(event.getDomainName(), event.getGroupName());
        try {
            taskExecutor.submit(new IndexDeleter(engine, new GroupKey(event.getDomainName(), event.getGroupName())));
        } catch (Throwable e) {
            logErrorDeletingGroupIndex(e, event.getDomainName(), event.getGroupName());
        }
    }

    /**
     * Only regular files are indexed: a directory upload returns before any logging or queuing,
     * and so does any upload when the upload flag is off.
     */
    @Override
    public void handle(FileUploadEvent event) {
        if (!configuration.isUpdateFileIndexUponUpload()) {
            return;
        }
        EventContext context = event.getContext();
        final VirtualFile file = event.getFile();
        final Account account = event.getAccount();
        if (file.isDirectory()) {
            return;
        }
        logCreatingFileIndex(event.getContext().getName(), event.getUsername(), file);
        try {
            // The FileIndexer itself is the task submitted, built from the event's context,
            // account and file, so all the work happens on the executor thread.
            taskExecutor.submit(new FileIndexer(engine, context, account, file, new CommonFileSystemFactory(context, false)));
        } catch (Throwable e) {
            logErrorCreatingFileIndex(e, event.getContext().getName(), event.getUsername(), file);
        }
    }

    /**
     * File deletion is not gated by configuration; deleteFileIndex itself skips directories and
     * events that carry no account.
     */
    @Override
    public void handle(FileDeleteEvent event) {
        EventContext context = event.getContext();
        final VirtualFile file = event.getFile();
        final Account account = event.getAccount();
        try {
            deleteFileIndex(file, account, context);
        } catch (Throwable e) {
            logErrorDeletingFileIndex(e, context.getName(), account.getLogin(), file);
        }
    }

    /**
     * Handled as a delete of the old path followed by an index of the new path. Both go through
     * the single-thread executor in that order, so the old entry's removal runs before the new
     * file is indexed.
     */
    @Override
    public void handle(FileRenameEvent event) {
        if (!configuration.isUpdateFileIndexUponRename()) {
            return;
        }
        EventContext context = event.getContext();
        final VirtualFile file = event.getFile();
        final VirtualFile newFile = event.getNewFile();
        final Account account = event.getAccount();
        // Without an account there is no key to index under, so the rename is ignored entirely.
        if (account == null) {
            return;
        }
        logRenamingFileIndex(context.getName(), account.getLogin(), file);
        try {
            // Each side is checked separately. For a rename of /a.txt to /b.txt by account u1 in
            // group g1, three tasks are queued in order: the account-key and group-key deleters
            // for /a.txt, then one FileIndexer for /b.txt.
            if (!file.isDirectory()) {
                deleteFileIndex(file, account, context);
            }
            if (!newFile.isDirectory()) {
                taskExecutor.submit(new FileIndexer(engine, context, account, newFile,
                        new CommonFileSystemFactory(context, false)));
            }
        } catch (Throwable e) {
            logErrorRenamingFileIndex(e, context.getName(), account.getLogin(), file);
        }
    }

    /**
     * Delegates to deleteFileIndex, with the same directory and null-account checks as a file
     * delete.
     */
    @Override
    public void handle(DirectoryDeleteEvent event) {
        EventContext context = event.getContext();
        final VirtualFile file = event.getFile();
        final Account account = event.getAccount();
        try {
            deleteFileIndex(file, account, context);
        } catch (Throwable e) {
            logErrorDeletingFileIndex(e, context.getName(), account.getLogin(), file);
        }
    }

    /**
     * Starts a full reindex by queuing an indexer built on the service's own context rather than
     * the request's. The request returns true once the task is queued, not when indexing finishes.
     */
    @Override
    public boolean handle(VisitRequest request, EventContext context) throws Request.RequestException {
        logStartingIndexing();
        try {
            taskExecutor.submit(new SearchingService$Indexer(this.context, engine));
            return true;
        } catch (Throwable e) {
            logErrorStartingIndexing();
            throw new Request.RequestException(request, stringTable[5], e);
        }
    }

    /**
     * Runs a search on the caller's thread, using the request's name as the domain and its path as
     * the account login. With name d1, path u1 and description g1, it searches AccountKey(d1, u1),
     * then GroupKey(d1, g1) with the same options, and sets the combined collection on the
     * request.
     */
    @Override
    public boolean handle(NamedRequest request, EventContext context) throws Request.RequestException {
        logSearchRequest(request);
        try {
            AccountKey key = new AccountKey(request.getName(), request.getPath());
            Collection tags = engine.search(key, request.getOptions());
            // Without a description only account hits are returned; group hits are appended to the
            // collection the engine returned for the account search.
            if (request.getDescription() != null) {
                GroupKey groupKey = new GroupKey(request.getName(), request.getDescription());
                tags.addAll(engine.search(groupKey, request.getOptions()));
            }
            request.setTags(tags);
            return true;
        } catch (Throwable e) {
            throw new Request.RequestException(request, e);
        }
    }

    /**
     * Included in the CONFIG-level creation log, so it reports the file, the default
     * configuration, the current configuration and the engine.
     */
    @Override
    public String toString() {
        return stringTable[24] + configurationFile +
            stringTable[26] + defaultConfiguration +
            stringTable[25] + configuration +
            stringTable[23] + engine +
            '}';
    }

    /**
     * Order matters here. The configuration and executor are set before the domain service starts,
     * so any domain it reports gets handlers that can read the configuration and submit work. The
     * indexing task is created last because it needs both.
     */
    @Override
    protected void actualStart() throws Exception {
        configuration = restoreConfiguration();
        logServiceStarted();
        taskExecutor = Executors.newSingleThreadExecutor();
        // The domain service is created on this service's context and started with this service as
        // its listener; the cast applies to start's return value.
        domainEventService = (DomainEventService) new DomainEventService(context).start(this);
        attach();
        startIndexingTask();
    }

    /**
     * Event sources are shut off before the executor. shutdown lets already queued tasks finish
     * but rejects new submissions, which the handlers catch and log if any still arrive.
     */
    @Override
    protected void actualStop() {
        domainEventService.stop();
        detach();
        stopIndexingTask();
        taskExecutor.shutdown();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * Registers the four request handlers on the service's own context. detach removes the same
     * four, so the two lists must change together.
     */
    private void attach() {
        context.attach(this, MutableSearchingServiceRequest.class);
        context.attach(this, SearchingServiceRequest.class);
        context.attach(this, VisitRequest.class);
        context.attach(this, NamedRequest.class);
    }

    private void detach() {
        context.detach(this, MutableSearchingServiceRequest.class);
        context.detach(this, SearchingServiceRequest.class);
        context.detach(this, VisitRequest.class);
        context.detach(this, NamedRequest.class);
    }

    /**
     * Binds to the context of one domain, as passed by the domain service, not to the service's
     * own context; attach and unbind pairs must stay matched per event type.
     */
    private void attachDomainEvents(EventContext context) {
        context.bind(AccountUpdatedEvent.class, this);
        context.bind(AccountDeletedEvent.class, this);
        context.bind(GroupUpdatedEvent.class, this);
        context.bind(GroupDeletedEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(FileRenameEvent.class, this);
        context.bind(DirectoryDeleteEvent.class, this);
    }

    /**
     * Undoes attachDomainEvents for one domain context when the domain service reports it
     * unavailable.
     */
    private void detachDomainEvents(EventContext context) {
        context.detach(this, NamedRequest.class);
        context.unbind(AccountUpdatedEvent.class, this);
        context.unbind(AccountDeletedEvent.class, this);
        context.unbind(GroupUpdatedEvent.class, this);
        context.unbind(GroupDeletedEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(FileRenameEvent.class, this);
        context.unbind(DirectoryDeleteEvent.class, this);
    }

    /**
     * Never throws: an unreadable file, or any Throwable while reading, yields the default
     * configuration instead, with the reason logged.
     */
    private SearchingServiceConfiguration restoreConfiguration() {
        if (!configurationFile.readAllowed()) {
            logConfigurationFileNotAvailable();
            return defaultConfiguration;
        }
        try {
            return configurationFile.read();
        } catch (Throwable e) {
            logErrorRestoringConfiguration(e);
            return defaultConfiguration;
        }
    }

    private void storeConfiguration(SearchingServiceConfiguration configuration) throws Exception {
        configurationFile.write(configuration);
    }

    /**
     * Used only on the failure path of a configuration change, where a second exception must not
     * hide the first. Its own failure is only logged.
     */
    private void safeStoreConfiguration(SearchingServiceConfiguration configuration) {
        try {
            storeConfiguration(configuration);
        } catch (Throwable e) {
            logErrorStoringOriginalConfiguration(e);
        }
    }

    /**
     * The previous task is cancelled first, so calling this on every configuration change never
     * leaves two tasks alive. A null period means no periodic indexing task exists until a
     * configuration with a period is set.
     */
    private void startIndexingTask() {
        stopIndexingTask();
        Long indexingPeriod = configuration.getIndexingPeriod();
        if (indexingPeriod == null) {
            return;
        }
        indexingTask =
            new SearchingService$IndexingTask(taskExecutor, context, engine, indexingPeriod);
    }

    /**
     * Clearing the field after cancelling makes a repeated call do nothing, which
     * startIndexingTask and actualStop both rely on.
     */
    private void stopIndexingTask() {
        if (indexingTask != null) {
            indexingTask.cancel();
        }
        indexingTask = null;
    }

    /**
     * Queues up to two deletions for one regular file. For account u1 in group g1 of domain d1,
     * FileIndexDeleters are queued for AccountKey(d1, u1) and then GroupKey(d1, g1); with no group
     * name, only the first is queued. Directories and a null account queue nothing.
     */
    private void deleteFileIndex(VirtualFile file, Account account, EventContext context) throws Exception {
        if (file.isDirectory() || account == null) {
            return;
        }
        logDeletingFileIndex(context.getName(), account.getLogin(), file);
        taskExecutor.submit(new FileIndexDeleter(engine, new AccountKey(context.getName(), account.getLogin()), file));
        if(account.getGroupName() == null) {
            return;
        }
        taskExecutor.submit(new FileIndexDeleter(engine, new GroupKey(context.getName(), account.getGroupName()), file));
    }

    /**
     * The CONFIG message is nested under the INFO check. CONFIG is a lower level than INFO, so a
     * logger that drops INFO also drops CONFIG, and the early return loses nothing.
     */
    private void logInstanceCreated() {
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, stringTable[13]);
        if(!logger.isLoggable(Level.CONFIG)) return;
        logger.log(Level.CONFIG, stringTable[14] + this);
    }

    private void logServiceStarted() {
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, stringTable[32]);
        if(!logger.isLoggable(Level.CONFIG)) return;
        logger.log(Level.CONFIG, stringTable[33] + configuration);
    }

    private void logServiceStopped() {
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, stringTable[3]);
    }

    private void logServiceDisposed() {
        if (!logger.isLoggable(Level.INFO)) return;
        logger.log(Level.INFO, stringTable[19]);
    }

    private void logConfigurationFileNotAvailable() {
        if (!logger.isLoggable(Level.CONFIG)) return;
        logger.log(Level.CONFIG, stringTable[8]);
    }

    private void logErrorRestoringConfiguration(Throwable e) {
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, stringTable[30], e);
    }

    private void logErrorStoringServiceConfiguration(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, stringTable[2], e);
    }

    private void logErrorStoringOriginalConfiguration(Throwable e) {
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, stringTable[16], e);
    }

    /**
     * Each helper checks the level first, so String.format and concatenation run only when the
     * message will actually be written.
     */
    private void logDeletingDomainIndex(String domainName) {
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, String.format(stringTable[1], domainName));
    }

    private void logErrorDeletingDomainIndex(Throwable e, String domainName) {
        if (!logger.isLoggable(Level.WARNING)) return;
        String message = String.format(stringTable[7], domainName);
        logger.log(Level.WARNING, message, e);
    }

    private void logSettingNewConfiguration(SearchingServiceConfiguration configuration) {
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, stringTable[28] + configuration);
    }

    /**
     * Arguments are passed login first and domain second, and the format entry's placeholders must
     * follow that order; the group helpers pass group name, then domain.
     */
    private void logCreatingAccountIndex(String domainName, String login) {
        if (!logger.isLoggable(Level.FINE)) return;
        String message = String.format(stringTable[31], login, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorCreatingAccountIndex(Throwable e, String domainName, String login) {
        if (!logger.isLoggable(Level.WARNING)) return;
        String message = String.format(stringTable[15], login, domainName);
        logger.log(Level.WARNING, message, e);
    }

    private void logDeletingAccountIndex(String domainName, String login) {
        if (!logger.isLoggable(Level.FINE)) return;
        String message = String.format(stringTable[18], login, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorDeletingAccountIndex(Throwable e, String domainName, String login) {
        if (!logger.isLoggable(Level.WARNING)) return;
        String message = String.format(stringTable[35], login, domainName);
        logger.log(Level.WARNING, message, e);
    }

    private void logCreatingGroupIndex(String domainName, String groupName) {
        if (!logger.isLoggable(Level.FINE)) return;
        String message = String.format(stringTable[20], groupName, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorCreatingGroupIndex(Throwable e, String domainName, String groupName) {
        if (!logger.isLoggable(Level.WARNING)) return;
        String message = String.format(stringTable[0], groupName, domainName);
        logger.log(Level.WARNING, message, e);
    }

    private void logDeletingGroupIndex(String domainName, String groupName) {
        if (!logger.isLoggable(Level.FINE)) return;
        String message = String.format(stringTable[34], groupName, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorDeletingGroupIndex(Throwable e, String domainName, String groupName) {
        if (!logger.isLoggable(Level.WARNING)) return;
        String message = String.format(stringTable[12], groupName, domainName);
        logger.log(Level.WARNING, message, e);
    }

    /**
     * File messages pass the file path, the user name and the domain, in that order, to match
     * their format entries.
     */
    private void logCreatingFileIndex(String domainName, String username, VirtualFile file) {
        if (!logger.isLoggable(Level.FINE)) return;
        String message = String.format(stringTable[22], file.getPath(), username, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorCreatingFileIndex(Throwable e, String domainName, String username, VirtualFile file) {
        if (!logger.isLoggable(Level.WARNING)) return;
        String message = String.format(stringTable[21], file.getPath(), username, domainName);
        logger.log(Level.WARNING, message, e);
    }

    private void logDeletingFileIndex(String domainName, String username, VirtualFile file) {
        if (!logger.isLoggable(Level.FINE)) return;
        String message = String.format(stringTable[10], file.getPath(), username, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorDeletingFileIndex(Throwable e, String domainName, String username, VirtualFile file) {
        if (!logger.isLoggable(Level.WARNING)) return;
        String message = String.format(stringTable[6], file.getPath(), username, domainName);
        logger.log(Level.WARNING, message, e);
    }

    private void logRenamingFileIndex(String domainName, String username, VirtualFile file) {
        if (!logger.isLoggable(Level.FINE)) return;
        String message = String.format(stringTable[29], file.getPath(), username, domainName);
        logger.log(Level.FINE, message);
    }

    private void logErrorRenamingFileIndex(Throwable e, String domainName, String username, VirtualFile file) {
        if (!logger.isLoggable(Level.WARNING)) return;
        String message = String.format(stringTable[9], file.getPath(), username, domainName);
        logger.log(Level.WARNING, message, e);
    }

    private void logStartingIndexing() {
        if (!logger.isLoggable(Level.FINE)) return;
        logger.log(Level.FINE, stringTable[17]);
    }

    private void logErrorStartingIndexing() {
        if (!logger.isLoggable(Level.WARNING)) return;
        logger.log(Level.WARNING, stringTable[11]);
    }

    /**
     * Logged at FINER, below the FINE level used for index changes, since it fires on every search
     * request.
     */
    private void logSearchRequest(NamedRequest request) {
        if (!logger.isLoggable(Level.FINER)) return;
        String message = String.format(stringTable[4], request.getPath(), request.getName(), request.getOptions());
        logger.log(Level.FINER, message);
    }

    /**
     * Message and logger-name texts, referenced by position throughout the class. Each entry is
     * built at class initialisation by toXorChars and then xorDecode, and since indexes are
     * positional, entries must not be reordered or removed.
     */
    private static final String[] stringTable = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Applies an extra XOR with 0x7a only when the input is exactly one character long; any other
     * input is returned as its char array unchanged.
     */
    private static char[] toXorChars(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7a;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed key characters, chosen by position
     * modulo 5. For example, index 7 gives 7 % 5 = 2 and uses the third key. It then returns the
     * interned String.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= '#';
                    break;
                case 1:
                    c ^= '@';
                    break;
                case 2:
                    c ^= '\u0012';
                    break;
                case 3:
                    c ^= 'S';
                    break;
                default:
                    c ^= 'z';
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
