/*
 * Authenticates users against a Windows domain over NTLM and serves account requests for one
 * server domain. The constructor checks its settings, builds a file-system factory and then
 * attaches the service to AccountRequest events, so handle runs only on a fully built object. For
 * each request, handle logs on to the SMB host, finds or creates the local account, checks that it
 * is usable, gets its group and file system, and assigns access to the request. Failures come back
 * as Request.RequestException, with a message chosen by the type of exception caught.
 */
package com.elrorio.inet.mft.subsystems.authentication.ntlm;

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
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.util.logging.Level;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbSession;

public class NtlmService extends DomainService implements AuthenticationService, RequestHandler {
    /**
     * Host name resolved by UniAddress for each logon; it must pass Assert.isValidString in the
     * constructor.
     */
    private final String host;
    private final String windowsDomain;
    /**
     * Name of the account template; when it is null, getAccount is never allowed to create
     * accounts.
     */
    private final String template;
    private final FileSystemFactory fileSystemFactory;
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public NtlmService(EventContext context, String host, String windowsDomain, String template) {
        super(context);
        Assert.isValidString(host);
        this.host = host;
        Assert.isValidString(windowsDomain);
        this.windowsDomain = windowsDomain;
        this.template = template;
        // Built before bindEvents so the factory exists before the first request can arrive.
        this.fileSystemFactory = new CommonFileSystemFactory(context);
        logServiceCreated();
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    public void authenticate(Credentials credentials) throws AuthenticationException {
        try {
            // The host name is resolved again on every call and a new SMB logon is made; nothing
            // is cached between requests.
            SmbSession.logon(
                    UniAddress.getByName(host),
                    new NtlmPasswordAuthentication(windowsDomain, credentials.getLogin(), credentials.getPassword()));
        } catch (Exception e) {
            // Any failure, whether a bad password, an unreachable host or a resolution error,
            // surfaces as the same InvalidCredentialsException.
            throw new InvalidCredentialsException();
        }
    }

    public boolean handle(AccountRequest request, EventContext context) throws Request.RequestException {
        int flag = NtlmServiceDescriptor.controlFlag;
        try {
            String username = request.getUsername();
            String password = request.getPassword();
            String domain = request.getDomain();
            // Authentication comes first, so bad credentials never trigger an account lookup or
            // the creation of a new account.
            authenticate(new Credentials(username, password, domain, this.context.getName()));

            // Creating a missing account is allowed only when the request reports enabled and a
            // template is set; otherwise getAccount throws, and the generic catch below turns that
            // into a RequestException.
            Account account = getAccount(username, password, request.isEnabled() && this.template != null);
            assertAccountValid(account);
            // Posting the password request lets other handlers veto the login by throwing
            // Request.RequestException.
            assertLoginAllowed(account, password);
            Group group = getGroup(account);

            request.assignAccess(
                    account,
                    group,
                    this.fileSystemFactory.create(
                            account, password, group, Variables.templateFilter(this.context.getName(), username)));
        } catch (AuthenticationException e) {
            // The catches run from specific to general; each known failure maps to a fixed strings
            // entry, while anything else is logged at FINE and passes its own message on.
            throw new Request.RequestException(request, strings[8]);
        } catch (AccessDeniedException e) {
            throw new Request.RequestException(request, strings[10]);
        } catch (UnhandledRequestException e) {
            throw new Request.RequestException(request, strings[7]);
        } catch (FileSystemFactory$CreationException e) {
            throw new Request.RequestException(request, strings[9]);
        } catch (Exception e) {
            logError(e);
            throw new Request.RequestException(request, e.getMessage());
        }
        if (AbstractEvent.toggled) {
            flag += 1;
            NtlmServiceDescriptor.controlFlag = flag;
        }
        return true;
    }

    public String getHost() {
        return host;
    }

    public String getWindowsDomain() {
        return windowsDomain;
    }

    public String getTemplate() {
        return template;
    }

    @Override
    public String toString() {
        // Joins fixed label strings with host, domain and template, each closed by a quote, then
        // appends the DomainService description.
        return strings[3] + host + '\'' + strings[4] + windowsDomain + '\'' + strings[1] + template + '\'' + strings[2] + super.toString();
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        // This subscription is what routes AccountRequest events to handle.
        this.context.attach(this, AccountRequest.class);
    }

    @Override
    protected synchronized void unbindEvents() {
        // Detaches in the reverse order of bindEvents, before the superclass releases its own
        // bindings.
        this.context.detach(this, AccountRequest.class);
        super.unbindEvents();
    }

    private void assertAccountValid(Account account) throws Exception {
        // A disabled account or an expired one both raise the same plain Exception, which handle
        // reports through its generic catch.
        if (!account.isEnabled() || account.isExpired()) {
            throw new Exception(strings[5]);
        }
    }

    private void assertLoginAllowed(Account account, String password) throws Request.RequestException {
        this.context.post(new AccountPasswordRequest(account, password));
    }

    private Group getGroup(Account account) throws Request.RequestException {
        return this.context.post(new GroupRequest(account.getGroupName())).getGroup();
    }

    private Account getAccount(String username, String password, boolean createAllowed) throws Exception {
        // This is the mft AccountRequest used for lookup, a different class from the inet
        // AccountRequest that handle receives; a null account means no such user.
        Account account = this.context.post(new com.elrorio.inet.mft.AccountRequest(username)).getAccount();
        if (account != null) {
            return account;
        } else if (!createAllowed) {
            throw new Exception(String.format(NtlmService.strings[0], username));
        }
        // A new account is built from the named template using the same template filter as the
        // file system, then an AccountEvent is dispatched so other listeners learn of the account.
        account = new AccountTemplateEvent(this.context, this.template).fire().getTemplate()
                .createAccount(username, password, Variables.templateFilter(this.context.getName(), username));
        new AccountEvent(this.context, account).dispatch();
        return account;
    }

    private void logServiceCreated() {
        // The level check comes before String.format, so no message is built when INFO is off.
        if (logger2.isLoggable(Level.INFO)) {
            logger2.log(Level.INFO, String.format(strings[6], context.getName()));
        }
    }

    private void logError(Exception e) {
        if (logger2.isLoggable(Level.FINE)) {
            logger2.log(Level.FINE, strings[11], e);
        }
    }

    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        // XORs only an input of exactly one character, with 111; any other input is returned as it
        // is.
        if (chars.length == 1) {
            chars[0] ^= 111;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Applies a five-key XOR cycle chosen by index mod 5 to the array in place, then interns
        // the result.
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];
            final int j = i % 5;
            final char c;
            switch (j) {
            case 0:
                c = 95;
                break;
            case 1:
                c = 117;
                break;
            case 2:
                c = 109;
                break;
            case 3:
                c = 19;
                break;
            default:
                c = 111;
                break;
            }
            chars[i] = (char)(aChar ^ c);
        }
        return new String(chars).intern();
    }
}
