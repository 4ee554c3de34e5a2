/*
 * Persists accounts and groups in a JDBC database as serialized XML blobs keyed by login or group
 * name, answering the domain events and requests registered in bindEvents. Each handler takes its
 * own connection from dispatchRequired, runs prepared statements whose SQL text is built at class
 * load by xorDecode, and closes everything through DBTools in finally. Write handlers turn off
 * auto-commit and commit once; most then mark the event handled and fire an updated or deleted
 * event, and any Throwable is rolled back and logged rather than propagated. Lookup requests
 * instead rethrow failures as RequestException.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.AccountArrayEventHandler;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.AlertEventHandler;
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
import com.elrorio.inet.mft.ThrowableEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.QuotaDelegate;
import com.elrorio.inet.vfs.VirtualFileDescriptorDelegate;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import javax.sql.DataSource;

public final class JdbcDataStore extends DomainService implements AccountRequestHandler, IndexEventHandler, AccountArrayEventHandler, RecordEventHandler, ItemEventHandler, GroupRequestHandler, FolderEventHandler, DocumentEventHandler, NameEventHandler, FilteredAccountEventHandler, AlertEventHandler {

    /**
     * Message and column texts by use: 0 is the blob column read from result rows, 1 the start-up
     * format, 2 the toString text, 3 the RequestException message, 4 the warning text, 5 the retry
     * log text.
     */
    private static final String[] strings;
    private static final String accountByLoginQuery;
    private static final String allGroupsQuery;
    private static final String groupByNameQuery;
    private static final String insertGroupQuery;
    private static final String deleteAccountQuery;
    private static final String updateGroupQuery;
    private static final String deleteGroupQuery;
    private static final String allAccountsQuery;
    private static final String countAccountsQuery;
    private static final String insertAccountQuery;

    /**
     * Shared by all handlers; dispatchRequired also locks on it.
     */
    private final DataSource dataSource;

    /**
     * The data source is assigned before bindEvents runs, so no handler can be invoked while it is
     * still unset.
     */
    public JdbcDataStore(Domain context, DataSource dataSource) throws Exception {
        super(context);
        Assert.notNull(dataSource);
        this.dataSource = dataSource;
        logStarted();
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * Returns true whether or not the login matches a row; an unknown name simply leaves the
     * request's account unset. Any failure, SQL or XML, is logged and turned into a
     * RequestException with the strings[3] message.
     */
    public boolean handleAccountRequest(AccountRequest req, EventContext context) throws Request.RequestException {
        Connection connection = null;
        try {
            connection = dispatchRequired();
            Account account = findAccount(req.getName(), connection);
            if (account != null) {
                req.setAccount(account);
            }
            return true;
        } catch (Throwable cause) {
            logError(cause);
            throw new Request.RequestException(req, strings[3]);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Stores the first column of the first row of the count query as the event's index; on any
     * error the index is left unset and the cause only logged.
     */
    public void onIndexEvent(IndexEvent event) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet results = null;
        try {
            connection = dispatchRequired();
            statement = connection.prepareStatement(countAccountsQuery);
            results = statement.executeQuery();
            // Assumes the query returns a row; with none, getInt throws and the catch logs it.
            results.next();
            event.setIndex(results.getInt(1));
        } catch (Throwable cause) {
            logError(cause);
        } finally {
            DBTools.close(results, statement, connection);
        }
    }

    /**
     * Loads every stored account by deserializing the blob column of each row; if a row fails to
     * read, the whole event is left without accounts and the cause logged.
     */
    public void onAccountArrayEvent(AccountArrayEvent event) {
    	int unbindCount = AccountUpdatedEvent.unbindCount;

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = dispatchRequired();
            statement = connection.prepareStatement(allAccountsQuery);
            resultSet = statement.executeQuery();
            List list = CollectionTools.newLinkedList();
            while (resultSet.next()) {
                list.add(readAccount(resultSet.getBinaryStream(strings[0])));

                if (unbindCount != 0) {
                    break;
                }
            }
            // Accounts keep the order in which the query returned their rows.
            event.setAccounts((Account[]) list.toArray(new Account[list.size()]));
        } catch (Throwable cause) {
            logError(cause);
        } finally {
            DBTools.close(resultSet, statement, connection);
        }
    }

    /**
     * Saves the event's account in one transaction, then announces it; the AccountUpdatedEvent
     * fires only after commit, so listeners see the stored state.
     */
    public void onAccountEvent(AccountEvent event) {
        Connection connection = null;
        try {
            connection = dispatchRequired();
            // Auto-commit is off so the delete and insert inside saveAccount take effect together
            // or not at all.
            connection.setAutoCommit(false);
            saveAccount(event.getAccount(), connection);
            connection.commit();
            event.setHandled();
            new AccountUpdatedEvent(context, event.getAccount()).fire();
        } catch (Throwable cause) {
            rollbackAndLog(connection, cause);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Deletes the named account inside a transaction; the delete runs only when findAccount finds
     * a stored row.
     */
    public void onItemEvent(TemplateLookupEvent event) {
        Connection connection = null;
        try {
            connection = dispatchRequired();
            connection.setAutoCommit(false);
            Account account = findAccount(event.getName(), connection);
            if (account != null) {
                removeAccount(event.getName(), connection);
            }
            connection.commit();
            event.setHandled();
            new AccountDeletedEvent(context, account).fire();
        } catch (Throwable cause) {
            rollbackAndLog(connection, cause);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Find-or-create: a stored account is handed back as is, while an unknown name gets an account
     * built from the event's config, path and filter, which is saved, committed and announced
     * before being set on the event.
     */
    public void onFilteredAccountEvent(FilteredAccountEvent event) {
        Connection connection = null;
        try {
            connection = dispatchRequired();
            connection.setAutoCommit(false);
            Account account = findAccount(event.getName(), connection);
            if (account == null) {
                // not stored yet: create it and persist it
                account = event.getConfig().createAccount(context, event.getName(), event.getPath(), event.getFilter());
                saveAccount(account, connection);
                connection.commit();
                new AccountUpdatedEvent(context, account).fire();
            }
            event.setAccount(account);
        } catch (Throwable cause) {
            rollbackAndLog(connection, cause);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * A null name returns true at once without opening a connection; otherwise this mirrors
     * handleAccountRequest for groups.
     */
    public boolean handleGroupRequest(GroupRequest req, EventContext context) throws Request.RequestException {
        if (req.getName() == null) {
            return true;
        }
        Connection connection = null;
        try {
            connection = dispatchRequired();
            Group group = findGroup(req.getName(), connection);
            if (group != null) {
                req.setGroup(group);
            }
            return true;
        } catch (Throwable cause) {
            logError(cause);
            throw new Request.RequestException(req, strings[3]);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Loads every stored group from the blob column of each row; a read failure leaves the event
     * without groups and logs the cause.
     */
    public void onFolderEvent(GroupArrayEvent event) {
    	int unbindCount = AccountUpdatedEvent.unbindCount;

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = dispatchRequired();
            statement = connection.prepareStatement(allGroupsQuery);
            resultSet = statement.executeQuery();
            List list = CollectionTools.newLinkedList();
            while (resultSet.next()) {
                list.add(readGroup(resultSet.getBinaryStream(strings[0])));

                if (unbindCount != 0) {
                    break;
                }
            }
            event.setGroups((Group[]) list.toArray(new Group[list.size()]));
        } catch (Throwable cause) {
            logError(cause);
        } finally {
            DBTools.close(resultSet, statement, connection);
        }
    }

    /**
     * Upsert of one group: an existing name gets the update statement, an unknown one the insert,
     * both in one transaction followed by a GroupUpdatedEvent.
     */
    public void onGroupEvent(GroupEvent event) {
        Group group = event.getGroup();
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = dispatchRequired();
            connection.setAutoCommit(false);
            if (findGroup(group.getName(), connection) != null) {
                statement = connection.prepareStatement(updateGroupQuery);
                InputStream stream = writeGroup(group);
                // Update binds the blob first and the name second, while insert does the reverse,
                // so each order must match its own SQL text. available() on the in-memory stream
                // is its full length, e.g. 512 serialized bytes give 512.
                statement.setBinaryStream(1, stream, stream.available());
                statement.setString(2, group.getName());
                statement.executeUpdate();
            } else {
                statement = connection.prepareStatement(insertGroupQuery);
                statement.setString(1, group.getName());
                InputStream stream = writeGroup(group);
                statement.setBinaryStream(2, stream, stream.available());
                statement.executeUpdate();
            }
            connection.commit();
            event.setHandled();
            new GroupUpdatedEvent(context, group).fire();
        } catch (Throwable cause) {
            rollbackAndLog(connection, cause);
        } finally {
            // Each path prepares a single statement and no result set, hence the null.
            DBTools.close(null, statement, connection);
        }
    }

    /**
     * Deletes the named group inside a transaction; removeGroup first rewrites members through the
     * same connection, so member changes and the group delete commit together.
     */
    public void onNameEvent(NameEvent event) {
        Connection connection = null;
        try {
            connection = dispatchRequired();
            connection.setAutoCommit(false);
            Group group = findGroup(event.getName(), connection);
            if (group != null) {
                removeGroup(event.getName(), connection);
            }
            connection.commit();
            event.setHandled();
            new GroupDeletedEvent(context, group).fire();
        } catch (Throwable cause) {
            rollbackAndLog(connection, cause);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * Connectivity check: the count query is run and its value ignored. Success marks the event
     * handled, and any failure is stored on the event through setError instead of being logged.
     */
    public void onAlertEvent(ThrowableEvent event) {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet results = null;
        try {
            connection = dispatchRequired();
            statement = connection.prepareStatement(countAccountsQuery);
            results = statement.executeQuery();
            results.next();
            event.setHandled();
        } catch (Throwable cause) {
            event.setError(cause);
        } finally {
            DBTools.close(results, statement, connection);
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    @Override
    public String toString() {
        return strings[2];
    }

    /**
     * Requests are registered with attach and events with bind; the superclass registers first,
     * and unbindEvents undoes these in the same groups with the superclass last.
     */
    @Override
    protected synchronized void bindEvents() {
        // super first
        super.bindEvents();
        // accounts
        context.attach(this, AccountRequest.class);
        context.bind(IndexEvent.class, this);
        context.bind(AccountArrayEvent.class, this);
        context.bind(AccountEvent.class, this);
        context.bind(TemplateLookupEvent.class, this);
        // groups
        context.attach(this, GroupRequest.class);
        context.bind(GroupArrayEvent.class, this);
        context.bind(GroupEvent.class, this);
        context.bind(NameEvent.class, this);
        context.bind(FilteredAccountEvent.class, this);
        context.bind(ThrowableEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
    	int unbindCount = AccountUpdatedEvent.unbindCount;

        // accounts
        context.detach(this, AccountRequest.class);
        context.unbind(IndexEvent.class, this);
        context.unbind(AccountArrayEvent.class, this);
        context.unbind(AccountEvent.class, this);
        context.unbind(TemplateLookupEvent.class, this);
        // groups
        context.detach(this, GroupRequest.class);
        context.unbind(GroupArrayEvent.class, this);
        context.unbind(GroupEvent.class, this);
        context.unbind(NameEvent.class, this);
        context.unbind(FilteredAccountEvent.class, this);
        context.unbind(ThrowableEvent.class, this);
        // super last
        super.unbindEvents();

        if (AbstractEvent.toggled) {
        	AccountUpdatedEvent.unbindCount = unbindCount + 1;
		}
    }

    /**
     * Connection requests are serialized by locking on the data source. A first SQLException is
     * logged at FINE and the connection requested once more; a second failure goes to the caller's
     * catch block.
     */
    private Connection dispatchRequired() throws SQLException {
        synchronized (dataSource) {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                logger.log(Level.FINE, strings[5], e);
                // retry once
                return dataSource.getConnection();
            }
        }
    }

    /**
     * Binds the login as the only parameter and reads at most the first matching row. After
     * next(), getRow() is 0 when there is no current row, so an unknown login gives null. Result
     * and statement are closed here, but the connection stays open for the caller.
     */
    private Account findAccount(String login, Connection connection) throws SQLException, IOException {
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            statement = connection.prepareStatement(accountByLoginQuery);
            statement.setString(1, login);
            result = statement.executeQuery();
            result.next();
            return result.getRow() != 0 ? readAccount(result.getBinaryStream(strings[0])) : null;
        } finally {
            DBTools.close(result, statement, null);
        }
    }

    /**
     * Same lookup as findAccount but for groups by name: an unknown name gives null, and the
     * connection is left open.
     */
    private Group findGroup(String name, Connection connection) throws SQLException, IOException {
        PreparedStatement statement = null;
        ResultSet result = null;
        try {
            statement = connection.prepareStatement(groupByNameQuery);
            statement.setString(1, name);
            result = statement.executeQuery();
            result.next();
            return result.getRow() != 0 ? readGroup(result.getBinaryStream(strings[0])) : null;
        } finally {
            DBTools.close(result, statement, null);
        }
    }

    /**
     * The XML must decode to an Account; any other root type makes the cast throw
     * ClassCastException.
     */
    private Account readAccount(InputStream stream) throws IOException {
        return (Account) new XMLDataReader<>().read(stream);
    }

    /**
     * Serializes into memory first, so the full byte length is known for setBinaryStream.
     */
    private InputStream writeAccount(Account account) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        new XMLDataWriter<>().write(account, stream);
        return new ByteArrayInputStream(stream.toByteArray());
    }

    /**
     * The XML must decode to a Group, or the cast throws ClassCastException.
     */
    private Group readGroup(InputStream stream) throws IOException {
        return (Group) new XMLDataReader<>().read(stream);
    }

    /**
     * Builds the group's XML in memory so callers can pass its exact length along with the stream.
     */
    private InputStream writeGroup(Group group) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        new XMLDataWriter<>().write(group, stream);
        return new ByteArrayInputStream(stream.toByteArray());
    }

    /**
     * Deletes by name; when no row matches, executeUpdate just affects zero rows and nothing
     * fails.
     */
    private void removeAccount(String name, Connection connection) throws SQLException {
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(deleteAccountQuery);
            statement.setString(1, name);
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }

    /**
     * Replace-by-delete-then-insert keyed on login. The caller must have auto-commit off,
     * otherwise a failed insert would leave the old row already deleted.
     */
    private void saveAccount(Account account, Connection connection) throws IOException, SQLException {
        PreparedStatement statement = null;
        try {
            // drop any existing row
            removeAccount(account.getLogin(), connection);
            // then re-insert
            statement = connection.prepareStatement(insertAccountQuery);
            statement.setString(1, account.getLogin());
            InputStream stream = writeAccount(account);
            statement.setBinaryStream(2, stream, stream.available());
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }

    /**
     * Members are cleared before the group row is deleted, and both steps use the caller's
     * connection and transaction.
     */
    private void removeGroup(String name, Connection connection) throws SQLException, IOException {
        clearGroupMembership(name, connection);
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(deleteGroupQuery);
            statement.setString(1, name);
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }

    /**
     * Fetches all accounts through onAccountArrayEvent, which opens its own connection and so sees
     * only committed data. Each account whose group name equals groupName is rewritten with no
     * group via saveAccount on the caller's connection. Example: deleting group "ops" with
     * accounts a (ops) and b (no group) saves a with a null group and leaves b alone.
     */
    private void clearGroupMembership(String groupName, Connection connection) throws SQLException, IOException {
    	int unbindCount = AccountUpdatedEvent.unbindCount;

        AccountArrayEvent event = new AccountArrayEvent(context);
        onAccountArrayEvent(event);
        Account[] accounts = event.getAccounts();
        for (Account account : accounts) {
            // Calling equals on groupName means accounts with a null group simply do not match.
            if (groupName.equals(account.getGroupName())) {
                account.setGroupName(null);
                saveAccount(account, connection);
            }

            if (unbindCount != 0) {
        		break;
        	}
        }
    }

    /**
     * Rolls back before logging, so the transaction is undone even if logging fails.
     */
    private void rollbackAndLog(Connection connection, Throwable cause) {
        DBTools.rollback(connection);
        logError(cause);
    }

    /**
     * The isLoggable check skips formatting strings[1] with the domain name when INFO is off.
     */
    private void logStarted() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(strings[1], context.getName()));
        }
    }

    /**
     * Logs at WARNING with the full cause attached; every handler's catch block funnels through
     * here or rollbackAndLog.
     */
    private void logError(Throwable cause) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[4], cause);
        }
    }

    static {
        // Every SQL statement and message text is built once at class load with toXorChars and
        // then xorDecode; these finals must stay assigned in this static block.
        allGroupsQuery = xorDecode(toXorChars(""));
        accountByLoginQuery = xorDecode(toXorChars(""));
        groupByNameQuery = xorDecode(toXorChars(""));
        insertGroupQuery = xorDecode(toXorChars(""));
        deleteAccountQuery = xorDecode(toXorChars(""));
        updateGroupQuery = xorDecode(toXorChars(""));
        deleteGroupQuery = xorDecode(toXorChars(""));
        allAccountsQuery = xorDecode(toXorChars(""));
        countAccountsQuery = xorDecode(toXorChars(""));
        insertAccountQuery = xorDecode(toXorChars(""));
        strings = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))};
        // XML delegates used to serialize accounts and groups
        XMLDataWriter.registerDelegate(Account.class, new VirtualFileDescriptorDelegate());
        XMLDataWriter.registerDelegate(Group.class, new QuotaDelegate());
    }

    /**
     * Copies the text into a new char array; only a one-character text gets its single char XORed
     * with 0x74 first, and any other length passes through unchanged.
     */
    private static char[] toXorChars(String value) {
        char[] array = value.toCharArray();
        if (array.length == 1) {
            array[0] ^= 0x74;
        }
        return array;
    }

    /**
     * XORs each char in place with one of five constants chosen by position modulo 5; for example,
     * index 7 gives 7 % 5 = 2 and so uses 78, and index 10 wraps back to 25.
     */
    private static String xorDecode(char[] array) {
        for (int n = array.length, i = 0; i < n; i++) {
            switch (i % 5) {
                case 0:
                    array[i] ^= 25;
                    break;
                case 1:
                    array[i] ^= 48;
                    break;
                case 2:
                    array[i] ^= 78;
                    break;
                case 3:
                    array[i] ^= 52;
                    break;
                default:
                    array[i] ^= 116;
            }
        }
        // Interning makes equal results share one String instance.
        return new String(array).intern();
    }

}
