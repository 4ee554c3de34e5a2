/*
 * Checks logins against PAM through a jpam Pam object and turns a successful AccountRequest into
 * granted access. The constructor stores the template and debug flag, sets the Pam logger level,
 * builds a file-system factory for the domain, logs a message and attaches itself for
 * AccountRequest. handle authenticates the user, finds or creates the account, checks it, and
 * posts password and group requests on the context. It then assigns access with a new file system,
 * and each kind of failure becomes a RequestException with its own message.
 */
package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.RequestHandler;
import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.mft.AccessDeniedException;
import com.elrorio.inet.mft.AccountTemplateEvent;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.UnhandledRequestException;
import com.elrorio.inet.mft.AccountPasswordRequest;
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
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jpam.Pam;

public class PamAuthenticationService extends DomainService implements AuthenticationService, RequestHandler {
    private final String template;
    /**
     * When true the Pam logger is set to FINE; when false it logs only WARNING and above.
     */
    private final boolean debugEnabled;
    private final Pam pam;
    private final FileSystemFactory fileSystemFactory;
    /**
     * Filled at class initialisation and read by index: 0 for toString, 1 for the creation log
     * format, 2 to 5 for account errors, and 6 to 9 for RequestException texts.
     */
    private static final String[] messages;

    public PamAuthenticationService(Domain domain, String template, boolean debugEnabled) {
        super(domain);
        this.template = template;
        this.debugEnabled = debugEnabled;
        pam = new Pam();
        setupPamLoggingLevel();
        fileSystemFactory = new CommonFileSystemFactory(domain);
        logServiceCreated();
        // Attached last, after every field is set, because an AccountRequest can arrive as soon as
        // the service is attached.
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public String getTemplate() {
        return template;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // authenticateSuccessful returns false for rejected credentials, and that becomes an
            // InvalidCredentialsException.
            boolean authenticated = pam.authenticateSuccessful(credentials.getLogin(), credentials.getPassword());
            if(!authenticated) {
                throw new InvalidCredentialsException();
            }
        } catch(AuthenticationException e) {
            throw e;
        } catch(Exception e) {
            throw new AuthenticationException(e);
        }
    }

    public boolean handle(AccountRequest request, EventContext eventContext) throws Request.RequestException {
        boolean eventFlipEnabled = PamAuthenticationServiceDescriptor.eventFlipEnabled;
        try {
            String username = request.getUsername();
            String password = request.getPassword();
            String domain = request.getDomain();
            // PAM runs first, so bad credentials never lead to an account lookup or creation; the
            // context name goes in as the fourth Credentials argument.
            authenticate(new Credentials(username, password, domain, context.getName()));
            // An unknown user is created from the template only when the request is enabled and a
            // template is set; otherwise getAccount throws.
            Account account = getAccount(username, password, request.isEnabled() && null != template);
            assertAccountValid(account);
            assertLoginAllowed(account, password);
            Group group = getGroup(account);
            request.assignAccess(account, group, fileSystemFactory.create(account, password, group, Variables.templateFilter(context.getName(), username)));
        } catch(AuthenticationException e) {
            throw new Request.RequestException(request, messages[9]);
        } catch(AccessDeniedException e) {
            throw new Request.RequestException(request, messages[7]);
        } catch(UnhandledRequestException e) {
            throw new Request.RequestException(request, messages[8]);
        } catch(FileSystemFactory$CreationException e) {
            throw new Request.RequestException(request, messages[6]);
        } catch(Exception e) {
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        }
        if(eventFlipEnabled) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return true;
    }

    @Override
    public String toString() {
        return messages[0];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // Attached after the superclass bindings, and unbindEvents detaches in the reverse order.
        context.attach(this, AccountRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        context.detach(this, AccountRequest.class);
        super.unbindEvents();
    }

    private void setupPamLoggingLevel() {
        Logger.getLogger(Pam.class.getName()).setLevel(debugEnabled ? Level.FINE : Level.WARNING);
    }

    private void assertAccountValid(Account account) throws Exception {
        // A disabled or expired account is refused even after PAM has accepted the password.
        if(!account.isEnabled() || account.isExpired()) {
            throw new Exception(messages[2]);
        }
    }

    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        // Another handler can refuse the login by throwing RequestException; the reply itself is
        // not inspected.
        context.post(new AccountPasswordRequest(account, password));
    }

    private Group getGroup(Account account) throws Request.RequestException {
        return context.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private Account getAccount(String username, String password, boolean createIfMissing) throws Exception {
        Account account = context.post(new com.elrorio.inet.mft.AccountRequest(username)).getAccount();
        if(null != account) {
            return account;
        }
        if(!createIfMissing) {
            throw new Exception(PamAuthenticationService.messages[4]+username+PamAuthenticationService.messages[5]);
        }
        // Fetches the named template through AccountTemplateEvent and creates the account with the
        // same name filter the file system uses; AccountEvent is dispatched with it before it is
        // returned.
        Account template = new AccountTemplateEvent(context, this.template).fire().getTemplate().createAccount(username, password, Variables.templateFilter(context.getName(), username));
        new AccountEvent(context, template).dispatch();
        return template;
    }

    private void logServiceCreated() {
        // The level check skips String.format when INFO is disabled.
        if(logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, String.format(messages[1], context.getName()));
        }
    }

    private void logError(Exception e) {
        if(logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, messages[3], e);
        }
    }

    static {
        String[] messages1 = new String[]{"", "", "", "", "", "", "", "", "", ""};
        for(int i=0; i<messages1.length; i++) {
            messages1[i] = decodeString(toXorChars(messages1[i]));
        }
        messages = messages1;
    }



    private static char[]toXorChars(String s) {
        char[] array = s.toCharArray();
        if(array.length==1) array[0]^=26;
        return array;
    }

    private static String decodeString(char[]s) {
        int l = s.length;
        for(int i=0; i<l; i++) {
            switch (i % 5) {case 0: s[i]^=30;break;case 1: s[i]^=26;break;case 2: s[i]^=2;break;case 3: s[i]^=23;break;default: s[i]^=26;break;}
        }
        return new String(s).intern();
    }
}
