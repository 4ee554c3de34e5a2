/*
 * Authenticates users against a relational database by running one configured SQL pattern with the
 * login and password, optionally hashed, and treating a non-empty result as success. The same
 * query serves two paths: authenticate only checks credentials, while handle answers an
 * AccountRequest by finding the account through the event context, or creating it from a template
 * filled with the returned row's columns, then checking it and attaching group and file system.
 * Connections come from one pooled DataSource built in the constructor and shared by every call.
 * Construction also registers the service for AccountRequest events, so it takes requests as soon
 * as it exists.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.AccountTemplateEvent;
import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.UnhandledRequestException;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.subsystems.CommonFileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory;
import com.elrorio.inet.mft.subsystems.FileSystemFactory$CreationException;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationException;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.inet.mft.subsystems.authentication.InvalidCredentialsException;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.PooledDataSourceFactory;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Acts both as a direct AuthenticationService and as an event-driven RequestHandler. Both paths
 * share createStatement, so a change to parameter binding affects both.
 */
public class DBAuthenticationService extends DomainService implements AuthenticationService, RequestHandler {

    public static final String QUERY_STATEMENT;
    public static final String STORED_PROCEDURE_STATEMENT;

    private static final String USERNAME_QUOTED_PATTERN;
    private static final String PASSWORD_QUOTED_PATTERN;

    /**
     * Five-element key that decodeString cycles through. It is declared above the static block and
     * the strings array so that it is already set when their initializers call decodeString;
     * placed below them it would still be null at that point.
     */
    private static final char[] xorChars = new char[]{52, 107, 16, 70, 105};

    static {
        // Each constant is computed once at class load. STORED_PROCEDURE_STATEMENT is compared
        // with statementType in createStatement, and the two quoted patterns are handed, with the
        // login and password, to StatementBuilder entries.
        QUERY_STATEMENT = decodeString(toXorChars(""));
        STORED_PROCEDURE_STATEMENT = decodeString(toXorChars(""));
        USERNAME_QUOTED_PATTERN = decodeString(toXorChars(""));
        PASSWORD_QUOTED_PATTERN = decodeString(toXorChars(""));
    }

    private final String uri;
    private final String username;
    private final String password;
    private final String sqlPattern;
    private final String statementType;
    private final String template;
    private final Hasher hasher;
	private final FileSystemFactory fileSystemFactory;

	/**
	 * Built once from uri, username and password and shared by every request; getConnection
	 * synchronizes on it.
	 */
	private final DataSource dataSource;

    /**
     * uri and sqlPattern must be non-empty valid strings and username and password non-null,
     * otherwise Assert fails. The pool is created before sqlPattern is checked, so a bad pattern
     * fails after the pool already exists.
     */
    public DBAuthenticationService(EventContext context, String uri, String username, String password,
                                   String sqlPattern, String statementType, String template, Hasher hasher) throws Exception {
        super(context);

        Assert.isValidString(uri);
        this.uri = uri;

        Assert.notNull(username);
        this.username = username;

        Assert.notNull(password);
        this.password = password;
        this.dataSource = new PooledDataSourceFactory(this.uri, this.username, this.password).create();

        Assert.isValidString(sqlPattern);
        this.sqlPattern = sqlPattern;


        // These three may be null. A null statementType selects a plain prepared statement, a null
        // template turns off account creation in handle, and a null hasher binds the password
        // unchanged.
        this.statementType = statementType;
        this.template = template;
        this.hasher = hasher;
        fileSystemFactory = new CommonFileSystemFactory(this.context);
        // The logger must be assigned here, before logServiceCreated and the event binding, which
        // both run at the end of construction.
        logger = Logger.getLogger(strings[12]); //$NON-NLS-1$
        logServiceCreated();
        bindEvents();

    }

    public String getUri() {
        return uri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSqlPattern() {
        return sqlPattern;
    }

    public String getStatementType() {
        return statementType;
    }

    public String getTemplate() {
        return template;
    }

    public Hasher getHasher() {
        return hasher;
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();

            preparedStatement = createStatement(connection, credentials.getLogin(), credentials.getPassword());
            resultSet = preparedStatement.executeQuery();
            // Success needs only one row; the columns of that row are not read on this path.
            if (!resultSet.next()) {
                throw new InvalidCredentialsException();
            }
        } catch (AuthenticationException e) {
            throw e;
        } catch (Exception e) {
            throw new AuthenticationException(e);
        } finally {
            // Runs on success and on failure, so the pooled connection is handed back either way.
            DBTools.close(resultSet, preparedStatement, connection);
        }
    }

    public boolean handle(AccountRequest request, EventContext context) throws Request.RequestException {
        // The static flag is read once on entry, so a change during the call does not affect the
        // toggle at the end.
        boolean loopOnce = StatementBuilder$Entry.loopOnce;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            connection = getConnection();
            String username = request.getUsername();
            String password = request.getPassword();
            preparedStatement = createStatement(connection, username, password);
            resultSet = preparedStatement.executeQuery();
            if (!resultSet.next()) {
                throw new AuthenticationException();
            }
            // Account creation from the template is allowed only when the request is enabled and a
            // template is configured.
            Account account = getAccount(username, password, resultSet, request.isEnabled() && template != null);
            // The order matters. The account must exist before its state is checked, and it must
            // pass the enabled and expiry check before the password request and group lookup are
            // posted.
            assertAccountValid(account);
            assertLoginAllowed(account, password);
            Group group = getGroup(account);
            request.assignAccess(account, group,
                    fileSystemFactory.create(account, password, group, Variables.templateFilter(this.context.getName(), username)));
        } catch (AuthenticationException e) {
            throw new Request.RequestException(request, strings[17]); 
        } catch (AccessDeniedException e) {
            throw new Request.RequestException(request, strings[16]); 
        } catch (UnhandledRequestException e) {
            throw new Request.RequestException(request, strings[18]); 
        } catch (FileSystemFactory$CreationException e) {
            throw new Request.RequestException(request, strings[15]);
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        } finally {
            DBTools.close(resultSet, preparedStatement, connection);
        }
        // This is reached only after the try block succeeds, because every catch throws.
        if (loopOnce) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        // Returns true on every normal exit; failures are reported only by exception.
        return true;
    }

    @Override
    public String toString() {
        // Includes the connection URI, user name, SQL pattern and collaborators but not the
        // password field.
        return strings[2]//$NON-NLS-1$
                + uri + '\'' +
                strings[5]//$NON-NLS-1$
              + username + '\'' +
                strings[9]//$NON-NLS-1$
                 + strings[0]//$NON-NLS-1$
               + sqlPattern + '\'' +
                strings[1]//$NON-NLS-1$
               + statementType + '\'' +
                strings[6]//$NON-NLS-1$
               + template + '\'' +
                strings[7]//$NON-NLS-1$
             + hasher + strings[8]//$NON-NLS-1$
                 + fileSystemFactory + strings[3]//$NON-NLS-1$
                 + dataSource + strings[4]//$NON-NLS-1$
                 + super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();  
        // Registers for AccountRequest after the superclass bindings; unbindEvents detaches in the
        // reverse order.
        context.attach(this, AccountRequest.class); 
    }

    @Override
    protected synchronized void unbindEvents() {
        context.detach(this, AccountRequest.class); 
        super.unbindEvents();  
    }

    /**
     * Makes one retry. The first SQLException is logged at FINE and a second attempt is made; if
     * that also fails, its exception goes to the caller.
     */
    private Connection getConnection() throws SQLException {
        synchronized (dataSource) {
            try {
                Connection connection = dataSource.getConnection();
                return connection;
            }
            catch (SQLException e) {
                logger.log(Level.FINE, strings[20], e); 
                return dataSource.getConnection();
            }

        }
    }

    private PreparedStatement createStatement(Connection connection, String username, String password) throws SQLException {
        if (hasher != null) {
            // For example, with a hasher set, the value bound is createHash(login, password)
            // rather than the typed password, so the stored column must hold the same hash.
            password = hasher.createHash(username, password);
        }

        StatementBuilder statementBuilder = new StatementBuilder();
        statementBuilder.addEntry(new StatementBuilder$StringEntry(USERNAME_QUOTED_PATTERN, username));
        statementBuilder.addEntry(new StatementBuilder$StringEntry(PASSWORD_QUOTED_PATTERN, password));
        // Uses equals on the constant, so a null statementType falls through to a prepared
        // statement; only an exact match produces a callable one.
        return STORED_PROCEDURE_STATEMENT.equals(statementType) ?
                statementBuilder.createCallableStatement(sqlPattern, connection) :
                statementBuilder.createPreparedStatement(sqlPattern, connection);
    }

    /**
     * Gets the existing account through a posted AccountRequest. If there is none and creation is
     * not allowed, it fails with a message formatted with the username. Otherwise it builds the
     * account from the named template, with variables taken from the current result-set row, and
     * announces it with an AccountEvent. The password passed in is the one from the request, not
     * the hashed one.
     */
    private Account getAccount(String username, String password, ResultSet resultSet, boolean templateExists) throws Exception {
        Account account = context.post(
                new com.elrorio.inet.mft.AccountRequest(username)
        ).getAccount();
        if (account != null) {
            return account;
        }

        if (!templateExists) {
            throw new Exception(String.format(strings[10], username)); 
        }
        account = new AccountTemplateEvent(context, template)
                        .fire()
                        .getTemplate()
                        .createAccount(username, password, Variables.templateFilter(context.getName(), username, attributesMap(resultSet)));

        new AccountEvent(context, account).dispatch();

        return account;
    }

    /**
     * Reads the current row only. For each column it stores the value's text under two keys, the
     * column name passed through the dbcolumn pattern and through the queryattr pattern. For
     * example, a row with three named non-null columns yields up to six entries. A column with a
     * null name or a null value is logged at FINE and skipped unless loopOnce is set; when it is
     * set, the loop ends after the first column.
     */
    private Map<String, String> attributesMap(ResultSet resultSet) throws Exception {
        boolean loopOnce = StatementBuilder$Entry.loopOnce;
        ResultSetMetaData metaData = resultSet.getMetaData();
        UnaryFunction dbColumnFunction = Variables.dbcolumnPattern();
        UnaryFunction queryAttrFunction = Variables.queryattrPattern();
        Map<String, String> map = CollectionTools.newMap();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
        	String columnName = metaData.getColumnName(i);
        	if (columnName == null) {
        		logColumnNotAvailable(i); 
        		if (!loopOnce)
        			continue;
        	}
            Object value = resultSet.getObject(i);
            if (value == null) {
                logColumnValueNotAvailable(columnName); 
                if (!loopOnce)
                    continue;
            }
            
            map.put((String)dbColumnFunction.evaluate(columnName), value.toString());
            map.put((String)queryAttrFunction.evaluate(columnName), value.toString());
            if (loopOnce)
                break;
        }
        return map;
    }

    private void assertAccountValid(Account account) throws Exception {
        // Either condition alone rejects the account; the message is the same for both.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[21]); 
        }
    }

    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        // Only posts the request; any refusal surfaces as the RequestException thrown by post.
        context.post(new AccountPasswordRequest(account, password));
    }

    private Group getGroup(Account account) throws Request.RequestException {
        // Looks up the group by the name stored on the account.
        return context.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private void logServiceCreated() {
        // Each log helper checks the level first, so String.format runs only when the message will
        // be written.
        if (logger.isLoggable(Level.INFO)) {
            String message = String.format(strings[14], context.getName()); 
            logger.log(Level.INFO, message);
        }
    }

    private void logColumnNotAvailable(int columnIndex) {
        if (logger.isLoggable(Level.FINE)) {
        	logger.log(Level.FINE, String.format(strings[13], columnIndex)); 	
        }
    }

    private void logColumnValueNotAvailable(String columnName) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[19], columnName)); 
        }
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[11], e); 
        }
    }

    /**
     * A single-character input has that character XORed with 105 before decoding. Longer inputs
     * are left as they are. toCharArray returns a new array, so decodeString may change it in
     * place.
     */
    private static char[] toXorChars(String xorString) {
        char[] chars = xorString.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 105;
        return chars;
    }

    /**
     * XORs each character with the key entry at index i mod 5; for example, character 7 uses
     * xorChars[2]. The result is interned, so equal decoded strings share one instance.
     */
    private static String decodeString(char[] data) {
        char[] result = data;
        for (int i = 0, n = result.length; i < n; i++) {
            result[i] = (char) (result[i] ^ xorChars[i % 5]);
        }
        return new String(result).intern();
    }

    /**
     * Messages and labels are looked up only by position, so reordering this array changes which
     * text every log call, error and toString part uses.
     */
    private static final String[] strings = new String[] {
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
		decodeString(toXorChars("")),
    };

}
