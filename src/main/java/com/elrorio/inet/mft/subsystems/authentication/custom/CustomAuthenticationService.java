/*
 * Authenticates users of a domain by handing login and password to a pluggable implementation
 * object, then gives the request access to an account, a group and a file system. Each
 * AccountRequest reaches handle, which runs a fixed sequence: authenticate, getAccount,
 * assertAccountValid, assertLoginAllowed, getGroup, and finally a file system built by the shared
 * factory and assigned to the request. getAccount either finds an existing account by posting a
 * lookup or, when allowed, creates one from the configured template and announces it with an
 * AccountEvent. The constructor subscribes the service to AccountRequest events and unbindEvents
 * removes it. Known failure types become RequestExceptions carrying entries of the static message
 * table.
 */
package com.elrorio.inet.mft.subsystems.authentication.custom;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.AccountTemplateEvent;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.UnhandledRequestException;
import com.elrorio.inet.mft.authentication.Authentication;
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
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CustomAuthenticationService extends DomainService implements AuthenticationService, RequestHandler {

    /**
     * Must be an Authentication or an AuthenticationService for authenticate to accept it; it is
     * checked with Assert.notNull before it is stored.
     */
    private final Object implementation;
    /**
     * Name of the account template used to create missing accounts; when null, an unknown user is
     * rejected instead of created.
     */
    private final String template;
    /**
     * Built once from the domain and reused for every request to create the file system that the
     * request is given.
     */
    private final FileSystemFactory fileSystemFactory;
    /**
     * Message texts are looked up by index throughout the class, so the order of these entries
     * matters. Each entry is computed when the class loads, by passing a literal through
     * toXorChars and then xorDecode.
     */
    private static final String[] messages = {xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * The steps run in a set order: fields first, then the logger that logServiceCreated needs,
     * then bindEvents last, so AccountRequests can only arrive once the service is fully set up.
     */
    public CustomAuthenticationService(Domain domain, Object implementation, String template) {
        super(domain);
        com.elrorio.util.Assert.notNull(implementation);
        this.implementation = implementation;
        this.template = template;
        this.fileSystemFactory = new CommonFileSystemFactory(domain);
        this.logger = Logger.getLogger(messages[13]);
        logServiceCreated();
        bindEvents();
    }

    public Object getImplementation() {
        return implementation;
    }

    public String getTemplate() {
        return template;
    }

    /**
     * An Authentication implementation is checked first: if perform returns false for the login
     * and password, InvalidCredentialsException is thrown. An AuthenticationService implementation
     * is called directly and any exception it throws passes through. Any other type of
     * implementation fails with an AuthenticationException naming its class.
     */
    public void authenticate(Credentials credsRef) throws AuthenticationException {
        if (!(implementation instanceof Authentication)) {
            if (!(implementation instanceof AuthenticationService)) {
                throw new AuthenticationException(messages[0] + implementation.getClass().getName());
            }
            ((AuthenticationService) implementation).authenticate(credsRef);
            if (CustomAuthenticationServiceFactory.eventCounter == 0) {
                return;
            } else {
                throw new AuthenticationException(messages[0] + implementation.getClass().getName());
            }
        }
        if (!((Authentication) implementation).perform(credsRef.getLogin(), credsRef.getPassword())) {
            throw new InvalidCredentialsException();
        }
    }

    /**
     * Returns true once access has been assigned. Every failure leaves as a
     * Request.RequestException tied to the same request.
     */
    public boolean handle(AccountRequest requestRef, EventContext contextParam) throws Request.RequestException {
        boolean createFromTemplate;
        int i = CustomAuthenticationServiceFactory.eventCounter;
        try {
            String username = requestRef.getUsername();
            String password = requestRef.getPassword();
            String domain = requestRef.getDomain();
            // The credentials combine the request's username, password and domain with this
            // service's context name.
            authenticate(new Credentials(username, password, domain, this.context.getName()));
            boolean enabled = requestRef.isEnabled();
            // For example, an enabled request with no template configured gives false, so a user
            // without an account fails in getAccount and is not created.
            if (!enabled || this.template == null) {
                createFromTemplate = false;
            } else {
                createFromTemplate = true;
            }
            Account account = getAccount(username, password, createFromTemplate);
            // The account is checked for enabled and expired before the password request and the
            // group lookup are posted.
            assertAccountValid(account);
            assertLoginAllowed(account, password);
            Group group = getGroup(account);
            // Variables.templateFilter is given the context name and the username, the same
            // arguments getAccount uses when it creates an account.
            requestRef.assignAccess(account, group, this.fileSystemFactory.create(account, password, group, Variables.templateFilter(this.context.getName(), username)));
            if (i == 0) {
                return true;
            }
            AbstractEvent.toggled = !AbstractEvent.toggled;
            return true;
        } catch (AuthenticationException e) {
            throw new Request.RequestException(requestRef, messages[12]);
        } catch (AccessDeniedException e) {
            throw new Request.RequestException(requestRef, messages[11]);
        } catch (UnhandledRequestException e) {
            throw new Request.RequestException(requestRef, messages[10]);
        } catch (FileSystemFactory$CreationException e) {
            throw new Request.RequestException(requestRef, messages[9]);
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(requestRef, e.getMessage());
        }
    }

    @Override
    public String toString() {
        int i = CustomAuthenticationServiceFactory.eventCounter;
        String text = messages[1] + implementation + messages[3] + template + '\'' + messages[4] + fileSystemFactory + messages[2] + super.toString();
        if (AbstractEvent.toggled) {
            CustomAuthenticationServiceFactory.eventCounter = i + 1;
        }
        return text;
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        this.context.attach(this, AccountRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        this.context.detach(this, AccountRequest.class);
        super.unbindEvents();
    }

    /**
     * An existing account is returned even when createFromTemplate is true. Otherwise the call
     * fails with messages[5] formatted with the username, or fires an AccountTemplateEvent to get
     * the template, creates the account and dispatches an AccountEvent announcing it. The plain
     * Exception thrown here reaches the last, logging catch in handle.
     */
    private Account getAccount(String username, String password, boolean createFromTemplate) throws Exception {
        Account account = this.context.post(new com.elrorio.inet.mft.AccountRequest(username)).getAccount();
        if (account != null) {
            return account;
        }
        if (!createFromTemplate) {
            throw new Exception(String.format(messages[5], username));
        }
        Account created = new AccountTemplateEvent(this.context, this.template).fire().getTemplate().createAccount(username, password, Variables.templateFilter(this.context.getName(), username));
        new AccountEvent(this.context, created).dispatch();
        return created;
    }

    /**
     * Either condition alone rejects the account; the plain Exception is logged by handle.
     */
    private void assertAccountValid(Account account) throws Exception {
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(messages[8]);
        }
    }

    /**
     * The reply from post is not used. Only a Request.RequestException thrown by post stops the
     * login.
     */
    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        this.context.post(new AccountPasswordRequest(account, password));
    }

    /**
     * The group is looked up by the name stored on the account.
     */
    private Group getGroup(Account account) throws Request.RequestException {
        return this.context.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    /**
     * The format of messages[7] with the context name is only built when INFO is enabled.
     */
    private void logServiceCreated() {
        if (this.logger.isLoggable(Level.INFO)) {
            String format = messages[7];
            Object[] args = new Object[1];
            args[0] = this.context.getName();
            this.logger.log(Level.INFO, String.format(format, args));
        }
    }

    /**
     * The exception is passed to the logger so its stack trace is recorded with messages[6].
     */
    private void logError(Exception exceptionRef) {
        if (this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, messages[6], exceptionRef);
        }
    }

    // Decodes the obfuscated message strings.
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x4f;
        }
        return cs;
    }

    /**
     * Each character is XORed with one of five keys chosen by index modulo 5, so the keys repeat
     * every five characters; for instance, indices 0 and 5 share a key. The result is interned.
     */
    private static String xorDecode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 79;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
