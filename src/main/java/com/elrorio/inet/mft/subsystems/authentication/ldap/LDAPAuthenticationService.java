/*
 * Authenticates users against an LDAP directory and, on an account request, turns a successful
 * lookup into a local account with a group and a file system. authenticate first binds as the
 * user, then binds with the search identity and checks that the configured filter matches that
 * user. handle repeats that search to read the user's attributes, finds or creates the account,
 * checks it, and posts password and group requests through the shared domain context. Each step
 * opens its own directory context and closes it before returning. The constructor registers the
 * service for AccountRequest events only after every field is set.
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
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.common.Domain;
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
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPAuthenticationService extends DomainService implements AuthenticationService, RequestHandler {

    /**
     * Directory connection settings shared by every context this class opens; each is decoded once
     * when the class initializes.
     */
    private static final String CONTEXT_FACTORY_CLASS = decrypt(fromValue(""));
    private static final String AUTHENTICATION_TYPE = decrypt(fromValue(""));
    private static final String SOCKET_FACTORY_PROPERTY = decrypt(fromValue(""));
    private static final String SOCKET_FACTORY_CLASS = decrypt(fromValue(""));
    private static final String SECURITY_PROTOCOL = decrypt(fromValue(""));

    /**
     * Subtree scope makes each search cover the base entry and everything below it, not only its
     * direct children.
     */
    private static final int SEARCH_SCOPE = SearchControls.SUBTREE_SCOPE;
    private static final String LDAP_SCHEMA = decrypt(fromValue(""));
    private final String host;
    private final int port;
    /**
     * Derived once from host and port in the constructor and reused for every connection.
     */
    private final String url;
    private final boolean useSsl;
    private final String userDN;
    /**
     * Templates: before the search bind, the escaped login is substituted into searchUserDN and
     * the user's password into password.
     */
    private final String searchUserDN;
    private final String password;
    private final String baseDN;
    private final String filterPattern;
    private final String template;
    /**
     * Optional; when null, createQuery puts the password into the filter unhashed.
     */
    private final Hasher hasher;
    private final FileSystemFactory fileSystemFactory;

    public LDAPAuthenticationService(Domain context, String host, int port, boolean useSsl, String userDN, String searchUserDN, String password, String baseDN, String filterPattern, String template, Hasher hasher) {
        super(context);
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidPort(port);
        this.port = port;
        // The port is passed as text so MessageFormat does not apply locale number formatting; an
        // integer such as 10389 could otherwise come out as "10,389".
        this.url = new MessageFormat(LDAP_SCHEMA).format(new Object[]{this.host, Integer.toString(this.port)});
        this.useSsl = useSsl;
        Assert.notNull(userDN);
        this.userDN = userDN;
        // With no separate search identity, the search bind falls back to the same DN template as
        // the user bind.
        this.searchUserDN = searchUserDN != null ? searchUserDN : userDN;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(baseDN);
        this.baseDN = baseDN;
        Assert.isValidString(filterPattern);
        this.filterPattern = filterPattern;
        this.template = template;
        this.hasher = hasher;
        fileSystemFactory = new CommonFileSystemFactory(context);
        logger = Logger.getLogger(decrypt(fromValue("")));
        logInstanceCreated();
        // Registration comes last, so no AccountRequest reaches handle before all fields are
        // assigned.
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

    public String getUserDN() {
        return userDN;
    }

    public String getSearchUserDN() {
        return searchUserDN;
    }

    public String getPassword() {
        return password;
    }

    public String getBaseDN() {
        return baseDN;
    }

    public String getFilterPattern() {
        return filterPattern;
    }

    public String getTemplate() {
        return template;
    }

    public Hasher getHasher() {
        return hasher;
    }

    /**
     * The user bind runs first; if it throws, the search check is skipped and that
     * InvalidCredentialsException reaches the caller.
     */
    public void authenticate(Credentials credentials) throws AuthenticationException {
        authenticateAccess(credentials);
        authenticateSearch(credentials);
    }

    public boolean handle(AccountRequest accountRequest, EventContext eventContext) throws Request.RequestException {
        DirContext ctx = null;
        NamingEnumeration results = null;
        try {
            String login = accountRequest.getUsername();
            String password = accountRequest.getPassword();
            String domain = accountRequest.getDomain();
            authenticate(new Credentials(login, password, domain, context.getName()));
            // A third connection with the same search identity as authenticateSearch, this time
            // kept open to read the matched entry's attributes.
            Hashtable env = createEnvironment((String) Variables.usernameFilter(LDAPTools.escapeDN(login)).evaluate(searchUserDN), (String) Variables.passwordFilter(password).evaluate(this.password));
            ctx = new InitialDirContext(env);
            // Unlike authenticateSearch, name and filter here receive the user's own password.
            String name = createName(login, password);
            String filter = createQuery(login, password);
            SearchControls controls = createSearchControls();
            logSearching(login, controls.getSearchScope());
            results = ctx.search(name, filter, controls);
            // No match means the filter does not find this user under the base; the generic
            // exception is logged and its message returned below.
            if (!results.hasMore()) {
                throw new Exception(decrypt(fromValue("")));
            }
            // Only the first match is used; any further entries are ignored.
            SearchResult result = (SearchResult) results.next();
            Attributes attributes = result.getAttributes();
            // An unknown user is created from the template only when the request is enabled and a
            // template is configured.
            Account account = getAccount(login, password, attributes, accountRequest.isEnabled() && template != null);
            assertAccountValid(account);
            assertLoginAllowed(account, password);
            Group group = getGroup(account);
            accountRequest.assignAccess(account, group, fileSystemFactory.create(account, password, group, Variables.templateFilter(context.getName(), login)));
            return true;
        } catch (AuthenticationException e) {
            throw new Request.RequestException(accountRequest, decrypt(fromValue("")));
        } catch (AccessDeniedException e) {
            throw new Request.RequestException(accountRequest, decrypt(fromValue("")));
        } catch (UnhandledRequestException e) {
            throw new Request.RequestException(accountRequest, decrypt(fromValue("")));
        } catch (FileSystemFactory$CreationException e) {
            throw new Request.RequestException(accountRequest, decrypt(fromValue("")));
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(accountRequest, e.getMessage());
        } finally {
            // Closed in finally, results before the context that produced them; either may still
            // be null if the failure came before it was opened.
            LDAPTools.close(results);
            LDAPTools.close(ctx);
        }
    }

    public String toString() {
        // The configured password is left out of the text.
        return decrypt(fromValue("")) + host + '\'' + decrypt(fromValue("")) + port + decrypt(fromValue("")) + url + '\'' + decrypt(fromValue("")) + useSsl + decrypt(fromValue("")) + userDN + '\'' + decrypt(fromValue("")) + searchUserDN + '\'' + decrypt(fromValue("")) + decrypt(fromValue("")) + baseDN + '\'' + decrypt(fromValue("")) + filterPattern + '\'' + decrypt(fromValue("")) + template + '\'' + decrypt(fromValue("")) + hasher + decrypt(fromValue("")) + fileSystemFactory + decrypt(fromValue("")) + super.toString();
    }

    protected synchronized void bindEvents() {
        super.bindEvents();
        context.attach(this, AccountRequest.class);
    }

    protected synchronized void unbindEvents() {
        // Detaches in the reverse order of bindEvents.
        context.detach(this, AccountRequest.class);
        super.unbindEvents();
    }

    private void authenticateAccess(Credentials credentials) throws InvalidCredentialsException {
        // An empty password is rejected before any connection is opened.
        if (credentials.getPassword().length() == 0) {
            throw new InvalidCredentialsException();
        }
        DirContext ctx = null;
        try {
            // The escaped login is substituted into userDN to form the bind DN; the user's
            // password is sent as given.
            Hashtable env = createEnvironment((String) Variables.usernameFilter(LDAPTools.escapeDN(credentials.getLogin())).evaluate(userDN), credentials.getPassword());
            ctx = new InitialDirContext(env);
            try {
                // Listing the empty name makes the context contact the server; a
                // NameNotFoundException still means the connection was accepted, so it counts as
                // success.
                ctx.list("");
            } catch (NameNotFoundException e) {
                return;
            }
            return;
        } catch (Exception e) {
            // Any other failure, including from creating the context, becomes
            // InvalidCredentialsException; the cause is neither kept nor logged.
            throw new InvalidCredentialsException();
        } finally {
            LDAPTools.close(ctx);
        }
    }

    private void authenticateSearch(Credentials credentials) throws InvalidCredentialsException {

        DirContext ctx = null;
        NamingEnumeration enumeration = null;
        try {
            String login = credentials.getLogin();
            String password = credentials.getPassword();
            Hashtable env = createEnvironment((String) Variables.usernameFilter(LDAPTools.escapeDN(login)).evaluate(searchUserDN), (String) Variables.passwordFilter(password).evaluate(this.password));
            ctx = new InitialDirContext(env);
            // Here name and filter receive the configured password rather than the user's.
            String name = createName(login, this.password);
            String filter = createQuery(login, this.password);
            SearchControls controls = createSearchControls();
            logSearching(login, controls.getSearchScope());
            enumeration = ctx.search(name, filter, controls);
            if (!enumeration.hasMore()) {
                // An empty result is turned into an exception so it takes the same logged,
                // InvalidCredentialsException path as connection errors.
                throw new Exception(decrypt(fromValue("")));
            }
        } catch (Exception e) {
            logError(e);
            throw new InvalidCredentialsException();
        } finally {
            LDAPTools.close(enumeration);
            LDAPTools.close(ctx);
        }
    }

    private Hashtable createEnvironment(String username, String password) {
        Hashtable env = new Hashtable();
        env.put(decrypt(fromValue("")), CONTEXT_FACTORY_CLASS);
        env.put(decrypt(fromValue("")), url);
        env.put(decrypt(fromValue("")), AUTHENTICATION_TYPE);
        env.put(decrypt(fromValue("")), username);
        if (useSsl) {
            env.put(SOCKET_FACTORY_PROPERTY, SOCKET_FACTORY_CLASS);
            env.put(decrypt(fromValue("")), SECURITY_PROTOCOL);
        }
        // Logged before the password is added, so the FINE log never shows the credential.
        logEnvironment(env);
        env.put(decrypt(fromValue("")), password);
        return env;
    }

    private String createName(String username, String password) {
        String escapedPassword = LDAPTools.escapeDN(password);
        // Login and password are DN-escaped because they are substituted into baseDN, which
        // becomes the search base name.
        return (String) Variables.authenticationFilter(LDAPTools.escapeDN(username), escapedPassword).evaluate(baseDN);
    }

    private String createQuery(String username, String password) {
        if (hasher != null) {
            // Hashing happens before escaping, so any special characters in the hash are escaped
            // as well.
            password = hasher.createHash(username, password);
        }
        // Filter escaping is used here because filter syntax reserves different characters from DN
        // syntax.
        return (String) Variables.authenticationFilter(LDAPTools.escapeFilter(username), LDAPTools.escapeFilter(password)).evaluate(filterPattern);
    }

    private SearchControls createSearchControls() {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SEARCH_SCOPE);
        return controls;
    }

    private Account getAccount(String username, String password, Attributes attributes, boolean createFromTemplate) throws Exception {
        // An existing account always wins; the template is not consulted then.
        Account account = context.post(new com.elrorio.inet.mft.AccountRequest(username)).getAccount();
        if (account != null) {
            return account;
        } else if (!createFromTemplate) {
            throw new Exception(String.format(decrypt(fromValue("")), username));
        } else {
            // The template receives variables built from the directory attributes, and the new
            // account is announced with an AccountEvent before it is returned.
            account = new AccountTemplateEvent(context, template).fire().getTemplate().createAccount(username, password, Variables.templateFilter(context.getName(), username, attributesMap(attributes)));
            AccountEvent accountEvent = new AccountEvent(context, account);
            accountEvent.dispatch();
            return account;
        }
    }

    private Map<String, String> attributesMap(Attributes attributes) throws Exception {
        // Translates each attribute ID into the key used for template variables.
        UnaryFunction mask = Variables.queryattrPattern();
        Map<String, String> map = CollectionTools.newMap();
        NamingEnumeration enumeration = attributes.getAll();
        while (enumeration.hasMore()) {
            Attribute attribute = (Attribute) enumeration.next();
            String key = attribute.getID();
            // Attribute.get returns only the first value, so extra values of a multi-valued
            // attribute are dropped.
            Object value = attribute.get();
            if (value == null) {
                logAttributeIsNull(key);
                continue;
            }
            // If two attribute IDs map to the same key, the later one overwrites the earlier.
            map.put((String) mask.evaluate(key), value.toString());
        }
        return map;
    }

    private void assertAccountValid(Account account) throws Exception {
        // Runs after getAccount, so an account just created from the template is checked too.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(decrypt(fromValue("")));
        }
    }

    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        AccountPasswordRequest request = new AccountPasswordRequest(account, password);
        // Whatever handles the request decides whether this password may log in; a failure comes
        // back as a RequestException.
        context.post(request);
    }

    private Group getGroup(Account account) throws Request.RequestException {
        // The group is looked up by the name stored on the account.
        return context.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private void logInstanceCreated() {
        if (logger.isLoggable(Level.INFO)) {
            String message = String.format(decrypt(fromValue("")), context.getName());
            logger.log(Level.INFO, message);
        }
    }

    private void logEnvironment(Hashtable environment) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, decrypt(fromValue("")) + environment);
        }
    }

    private void logSearching(String login, int searchScope) {
        // Returns before building the base and filter strings when FINE is off, so the template
        // evaluation costs nothing.
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        // A fixed constant takes the password's place, so the logged base and filter never contain
        // the caller's password.
        String message = String.format(decrypt(fromValue("")),
                (String) Variables.authenticationFilter(LDAPTools.escapeDN(login), LDAPTools.escapeDN(decrypt(fromValue("")))).evaluate(baseDN),
                (String) Variables.authenticationFilter(LDAPTools.escapeDN(login), LDAPTools.escapeDN(decrypt(fromValue("")))).evaluate(filterPattern),
                searchScope);
        logger.log(Level.FINE, message);
    }

    private void logAttributeIsNull(String key) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(decrypt(fromValue("")), key));
        }
    }

    private void logError(Exception e) {
        if (logger.isLoggable(Level.FINE)) {
            // Errors are logged only at FINE, with the exception attached.
            logger.log(Level.FINE, decrypt(fromValue("")), e);
        }
    }

    // Prepares an encoded string constant for decoding.
    private static char[] fromValue(String value) {
        char[] chars = value.toCharArray();
        // A one-character value gets an extra XOR before decrypt applies its key.
        if (chars.length == 1) {
            chars[0] ^= 0x18;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-character XOR key.
    private static String decrypt(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 24;
                    break;
            }
            // Works in place on the array, which toCharArray made as a fresh copy.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded constants share one instance.
        return new String(chars).intern();
    }
}
