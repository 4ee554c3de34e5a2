/*
 * Authenticates users against an LDAP directory and turns successful logins into local access
 * grants. authenticate opens a directory context with a DN built from userDNPattern and the
 * escaped login, and rejects the credentials on most failures. The service is attached to
 * AccountRequest events during construction. For each request, handle authenticates, finds or
 * creates the local account from a template, checks that it is enabled, unexpired and allowed to
 * log in, resolves its group, and assigns access with a file system from CommonFileSystemFactory.
 * Configuration is fixed at construction. All texts come from static strings filled by the class
 * initializer before any instance exists.
 */
package com.elrorio.inet.mft.subsystems.authentication.ldap;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.AccountTemplateEvent;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.UnhandledRequestException;
import com.elrorio.inet.mft.common.DomainService;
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
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LDAPAccessAuthenticationService
    extends DomainService
    implements AuthenticationService, RequestHandler {
    
    private final static String CONTEXT_FACTORY_CLASS;
    private final static String AUTHENTICATION_TYPE;
    private final static String SOCKET_FACTORY_PROPERTY;
    private final static String SOCKET_FACTORY_CLASS;
    private final static String SECURITY_PROTOCOL;
    private final static String LDAP_SCHEMA;

    private final String host;
    private final int port;
    private final boolean useSsl;
    private final String userDNPattern;
    private final String url;
    private final String template;
    private final boolean emptyPasswordAllowed;
    private final FileSystemFactory fileSystemFactory;

    /**
     * Filled once by the static initializer with 26 entries. The constructor, handle, toString and
     * the logging helpers index into it.
     */
    private static final String[] strings;

    public LDAPAccessAuthenticationService(EventContext context, String host, int port, boolean useSsl, String userDNPattern, String template, boolean emptyPasswordAllowed) {
        super(context);

        Assert.isValidString(host);
        this.host = host;
        // The port is checked against the bounds 0 and 65536 before it is stored, so the URL is
        // never built from a rejected port.
        Assert.inRangeExclusive(port, 0L, 65536L, strings[25]);
        this.port = port;
        this.useSsl = useSsl;

        Assert.isValidString(userDNPattern);
        this.userDNPattern = userDNPattern;
        // The port is passed as a string so MessageFormat does not apply number grouping;
        // formatted as a number, 10389 would become "10,389" in the URL.
        this.url = new MessageFormat(LDAP_SCHEMA).format(new Object[]{this.host, Integer.toString(this.port)});
        this.template = template;
        this.emptyPasswordAllowed = emptyPasswordAllowed;
        // A single factory is created per service and reused by every handled request.
        fileSystemFactory = new CommonFileSystemFactory(context);

        // The logger must be set before logServiceCreated reads it. bindEvents comes last so that
        // no request is handled before every field is assigned.
        logger = Logger.getLogger(strings[24]);
        logServiceCreated();
        bindEvents();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public String getUserDNPattern() {
        return userDNPattern;
    }

    public String getUrl() {
        return url;
    }

    public String getTemplate() {
        return template;
    }

    public boolean isEmptyPasswordAllowed() {
        return emptyPasswordAllowed;
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        // When empty passwords are not allowed, an empty password is rejected before any directory
        // connection is attempted.
        if (! emptyPasswordAllowed && credentials.getPassword().length() == 0) {
            throw new InvalidCredentialsException();
        }
        DirContext dirContext = null;
        try {
            // The login is DN-escaped and then substituted into userDNPattern through
            // Variables.usernameFilter; the resulting DN becomes the principal in the environment.
            Hashtable ldapEnvironment = createEnvironment(
                    (String) Variables.
                            usernameFilter(LDAPTools.escapeDN(credentials.getLogin())).
                            evaluate(userDNPattern),
                    credentials.getPassword());
            dirContext = new InitialDirContext(ldapEnvironment);
            // Listing the empty name runs an operation on the bound context. A
            // NameNotFoundException lets the method return normally. Every other exception,
            // including a failure to connect or bind in the constructor above, becomes
            // InvalidCredentialsException.
            dirContext.list("");
        } catch (NameNotFoundException nnfe) {
            // ok
        } catch (Exception e) {
            throw new InvalidCredentialsException();
        } finally {
            // Runs on every path, including when dirContext is still null because the constructor
            // threw.
            LDAPTools.close(dirContext);
        }
    }

    public boolean handle(AccountRequest request, EventContext context) throws Request.RequestException {
        try {
            String username = request.getUsername();
            String password = request.getPassword();
            String domain = request.getDomain();

            // Directory authentication comes first; if it fails, no local account is looked up or
            // created.
            authenticate(new Credentials(username, password, domain, this.context.getName()));

            // A missing account may be created only when the request is enabled and a template
            // name is configured.
            Account account = getAccount(username, password, request.isEnabled() && template != null);
            assertAccountValid(account);
            // The local password policy is checked after the directory login, through a posted
            // AccountPasswordRequest.
            assertLoginAllowed(account, password);

            Group group = getGroup(account);
            request.assignAccess(
                    account,
                    group,
                    fileSystemFactory.create(
                            account,
                            password,
                            group,
                            Variables.templateFilter(this.context.getName(), username)));
        } catch (AuthenticationException e) {
            // Specific failure types map to fixed messages. The plain Exceptions thrown by
            // getAccount and assertAccountValid fall through to the last catch, where they are
            // logged and rethrown with their own message.
            throw new Request.RequestException(request, strings[13]);
        } catch (AccessDeniedException e) {
            throw new Request.RequestException(request, strings[12]);
        } catch (UnhandledRequestException e) {
            throw new Request.RequestException(request, strings[14]);
        } catch (FileSystemFactory$CreationException e) {
            throw new Request.RequestException(request, strings[11]);
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        }
        // Reached only after access has been assigned; every failure path above throws instead.
        return true;
    }

    @Override
    public String toString() {
        // Builds a labelled dump of the configuration. A quote character is appended after each
        // string-valued field, and the superclass text comes last.
        return strings[21] +
                host +
                '\'' + strings[18] +
                port +
                strings[19] +
                useSsl +
                strings[22] +
                userDNPattern +
                '\'' + strings[17] +
                url +
                '\'' + strings[16] +
                template +
                '\'' + strings[20] +
                emptyPasswordAllowed +
                strings[23] +
                fileSystemFactory +
                strings[15] +
                super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.attach(this, AccountRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        context.detach(this, AccountRequest.class);
        super.unbindEvents();
    }

    /**
     * Builds the JNDI environment for one bind attempt, using the login DN as principal.
     */
    private Hashtable createEnvironment(String username, String password) {
        Hashtable env = new Hashtable();
        env.put(strings[5], CONTEXT_FACTORY_CLASS);
        env.put(strings[7], url);
        env.put(strings[6], AUTHENTICATION_TYPE);
        env.put(strings[8], username);

        // The socket factory and security protocol entries are added only for SSL connections.
        if (useSsl) {
            env.put(SOCKET_FACTORY_PROPERTY, SOCKET_FACTORY_CLASS);
            env.put(strings[10], SECURITY_PROTOCOL);
        }

        // The environment is logged before the password is added, so the FINE log never shows it.
        // Moving the password put above this call would write the password to the log.
        logEnvironment(env);
        env.put(strings[9], password);

        return env;
    }


    private Account getAccount(String username, String password, boolean createIfNeeded) throws Exception {
        // This posts the com.elrorio.inet.mft.AccountRequest lookup type, not the imported
        // AccountRequest that handle receives.
        Account account = context.post(new com.elrorio.inet.mft.AccountRequest(username)).getAccount();

        if (account != null) {
            return account;

        } else if (! createIfNeeded) {
            throw new Exception(String.format(strings[4], username));
        }

        // The template is fetched by firing an AccountTemplateEvent for the configured name. The
        // new account is then announced through AccountEvent before it is returned.
        Account tmpAccount = new AccountTemplateEvent(context, template).fire().getTemplate()
                .createAccount(username, password, Variables.templateFilter(context.getName(), username));
        new AccountEvent(context, tmpAccount).dispatch();

        return tmpAccount;
    }


    private void assertAccountValid(Account account) throws Exception {
        // A disabled or expired account raises a plain Exception, which handle reports with that
        // exception's message.
        if (! account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[2]);
        }
    }


    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        // The response is ignored; only a thrown RequestException stops the login.
        context.post(new AccountPasswordRequest(account, password));
    }


    private Group getGroup(Account account) throws Request.RequestException {
        return context.post(new GroupRequest(account.getGroupName())).getGroup();
    }


    private void logServiceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            String message = String.format(strings[3], context.getName());
            logger.log(Level.INFO, message);
        }
    }

    private void logEnvironment(Hashtable env) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[0] + env);
        }
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.FINE)) {
            // Errors are logged only at FINE, so unless FINE is enabled for this logger, failures
            // in handle surface only as request exception messages.
            logger.log(Level.FINE, strings[1], e);
        }
    }

    private static char[] toXorChars(String s) {
        char[] tmpChars = s.toCharArray();
        if (tmpChars.length == 1) {
            // Only a single-character input is XORed, with 101; longer or empty inputs pass
            // through unchanged.
            tmpChars[0] = (char) (tmpChars[0] ^ 101);
        }
        return tmpChars;
    }

    static {
        // Runs once at class load, before any constructor reads the constants or the strings
        // array.
        String[] values = new String[26];
        LDAP_SCHEMA = xorDecode(toXorChars(""));
        CONTEXT_FACTORY_CLASS = xorDecode(toXorChars(""));
        SECURITY_PROTOCOL = xorDecode(toXorChars(""));
        SOCKET_FACTORY_PROPERTY = xorDecode(toXorChars(""));
        SOCKET_FACTORY_CLASS = xorDecode(toXorChars(""));
        AUTHENTICATION_TYPE = xorDecode(toXorChars(""));
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        values[3] = xorDecode(toXorChars(""));
        values[4] = xorDecode(toXorChars(""));
        values[5] = xorDecode(toXorChars(""));
        values[6] = xorDecode(toXorChars(""));
        values[7] = xorDecode(toXorChars(""));
        values[8] = xorDecode(toXorChars(""));
        values[9] = xorDecode(toXorChars(""));
        values[10] = xorDecode(toXorChars(""));
        values[11] = xorDecode(toXorChars(""));
        values[12] = xorDecode(toXorChars(""));
        values[13] = xorDecode(toXorChars(""));
        values[14] = xorDecode(toXorChars(""));
        values[15] = xorDecode(toXorChars(""));
        values[16] = xorDecode(toXorChars(""));
        values[17] = xorDecode(toXorChars(""));
        values[18] = xorDecode(toXorChars(""));
        values[19] = xorDecode(toXorChars(""));
        values[20] = xorDecode(toXorChars(""));
        values[21] = xorDecode(toXorChars(""));
        values[22] = xorDecode(toXorChars(""));
        values[23] = xorDecode(toXorChars(""));
        values[24] = xorDecode(toXorChars(""));
        values[25] = xorDecode(toXorChars(""));
        strings = values;
    }

    private static String xorDecode(char[] input) {
        char[] tmpChars = input;
        for (int i = 0, n = tmpChars.length; i < n; ++i) {
            // The key cycles every five positions; for example, index 6 gives 6 % 5 = 1, so that
            // char is XORed with 51. The input array is overwritten in place.
            switch (i % 5) {
                case 0:
                    tmpChars[i] = (char) (tmpChars[i] ^ 122);
                    break;
                case 1:
                    tmpChars[i] = (char) (tmpChars[i] ^ 51);
                    break;
                case 2:
                    tmpChars[i] = (char) (tmpChars[i] ^ 15);
                    break;
                case 3:
                    tmpChars[i] = (char) (tmpChars[i] ^ 5);
                    break;
                default:
                    tmpChars[i] = (char) (tmpChars[i] ^ 101);
            }
        }
        return new String(tmpChars).intern();
    }
}
