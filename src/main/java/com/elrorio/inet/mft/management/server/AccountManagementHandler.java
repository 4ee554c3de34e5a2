/*
 * Serves management requests against a named domain: listing, storing and deleting accounts and
 * groups, and disconnecting a user. The constructor subscribes to service-state, domain-destroyed
 * and new-session events. Each new client session gets the seven request types bound to this
 * object and the message assemblers registered. Service-state events fill sessionsByDomain with
 * one UserSessionTracker per domain name, domain-destroyed events remove it, and the kick handler
 * reads it. Every request handler resolves the domain by name, turns the request into domain
 * events, replies OK, not-found or error on the request's session and id, and marks the message
 * handled in its finally block.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.GroupArrayEvent;
import com.elrorio.inet.mft.GroupEvent;
import com.elrorio.inet.mft.IndexEvent;
import com.elrorio.inet.mft.NameEvent;
import com.elrorio.inet.mft.TemplateLookupEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainDestroyedHandler;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class AccountManagementHandler
            extends ManagerService
            implements DomainEventHandler, DomainDestroyedHandler, ConnectionEventHandler3,
                       com.elrorio.inet.mft.management.messages.GetAccountsMsg$Handler,
                       com.elrorio.inet.mft.management.messages.StoreAccountMsg$Handler,
                       com.elrorio.inet.mft.management.messages.DeleteAccountMsg$Handler,
                       com.elrorio.inet.mft.management.messages.GetGroupsMsg$Handler,
                       com.elrorio.inet.mft.management.messages.StoreGroupMsg$Handler,
                       com.elrorio.inet.mft.management.messages.DeleteGroupMsg$Handler,
                       com.elrorio.inet.mft.management.messages.KickUserMsg$Handler
{

    /**
     * Shared by every session and registered on each one in handle(PayloadEvent2). It covers the
     * seven request messages plus AccountsMsg and GroupsMsg, the two replies this class sends
     * back.
     */
    protected static final ManagerMsgAssembler assemblers[] = {
            new com.elrorio.inet.mft.management.messages.GetAccountsMsg$Assembler(),
            new com.elrorio.inet.mft.management.messages.AccountsMsg$Assembler(),
            new com.elrorio.inet.mft.management.messages.StoreAccountMsg$Assembler(),
            new com.elrorio.inet.mft.management.messages.DeleteAccountMsg$Assembler(),
            new com.elrorio.inet.mft.management.messages.GetGroupsMsg$Assembler(),
            new com.elrorio.inet.mft.management.messages.GroupsMsg$Assembler(),
            new com.elrorio.inet.mft.management.messages.StoreGroupMsg$Assembler(),
            new com.elrorio.inet.mft.management.messages.DeleteGroupMsg$Assembler(),
            new com.elrorio.inet.mft.management.messages.KickUserMsg$Assembler()
    };

    /**
     * Maps a domain name to its UserSessionTracker. Service-state and domain-destroyed handlers
     * write it and the kick handler reads it. A second service-state event for the same name
     * replaces the earlier tracker, because put overwrites it.
     */
    private final Map sessionsByDomain = Collections.synchronizedMap(new HashMap());

    public AccountManagementHandler(EventContext context)
    {
        super(context);
        // The ss table is static, so it is already filled when the constructor logs from it.
        log.log(Level.INFO, ss[6]);
        this.context.bind(ServiceStateEvent.class, this);
        this.context.bind(DomainDestroyedEvent.class, this);
        this.context.bind(PayloadEvent2.class, this);
    }

    /**
     * Synchronized with the request handlers, so a tracker is never swapped while a kick request
     * is running.
     */
    public synchronized void handle(ServiceStateEvent ev)
    {
        Domain domain = ev.getPayload();
        sessionsByDomain.put(domain.getName(), new UserSessionTracker(domain));
    }

    /**
     * Drops the tracker keyed by the destroyed domain's name, so later kick requests for that name
     * find no entry.
     */
    public synchronized void handle(DomainDestroyedEvent ev)
    {
        sessionsByDomain.remove(ev.getDomain().getName());
    }

    /**
     * Runs once per new client session and is not synchronized. It wires only that session, so
     * requests arriving on the session reach the synchronized handlers below through these
     * bindings.
     */
    public void handle(PayloadEvent2 ev)
    {
        ClientSessionContext session = ev.getPayload();
        session.bind(com.elrorio.inet.mft.management.messages.GetAccountsMsg.class, this);
        session.bind(com.elrorio.inet.mft.management.messages.StoreAccountMsg.class, this);
        session.bind(com.elrorio.inet.mft.management.messages.DeleteAccountMsg.class, this);
        session.bind(com.elrorio.inet.mft.management.messages.GetGroupsMsg.class, this);
        session.bind(com.elrorio.inet.mft.management.messages.StoreGroupMsg.class, this);
        session.bind(com.elrorio.inet.mft.management.messages.DeleteGroupMsg.class, this);
        session.bind(com.elrorio.inet.mft.management.messages.KickUserMsg.class, this);
        registerAssemblers(session, assemblers);
    }

    /**
     * Any HandleException is logged at WARNING before the generic error reply. Exceptions of other
     * types are not caught here, but the finally block still marks the message handled.
     */
    public synchronized void handle(com.elrorio.inet.mft.management.messages.GetAccountsMsg msg)
    {
        try
        {
            Domain domain = getDomain(msg.getDomainName());
            // The account list and the results map from ResponseEvent are gathered separately and
            // sent together in one AccountsMsg reply.
            Account accounts[] = (new AccountArrayEvent(domain)).fire().getAccounts();
            Map results = (new ResponseEvent(context, domain)).dispatch().getResults();
            (new com.elrorio.inet.mft.management.messages.AccountsMsg(msg.getSession(), msg.getId(), accounts, results))
                        .send();
        }
        catch (DomainNotFoundException exc)
        {
            sendNotFound(msg.getSession(), msg.getId());
        }
        catch (HandleException e)
        {
            log.log(Level.WARNING, ss[4], e);
            sendError(msg.getSession(), msg.getId(), ss[3], "");
        }
        finally
        {
            msg.setHandled();
        }
    }

    public synchronized void handle(com.elrorio.inet.mft.management.messages.StoreAccountMsg msg)
    {
        try
        {
            Domain domain = getDomain(msg.getDomainName());
            // An account counts as new only when the lookup by login returns no account. Only new
            // accounts trigger the index lookup and the ConnectionLimitRequest before the account
            // is stored, while updates skip straight to the AccountEvent.
            boolean newUser = domain.post(new AccountRequest(msg.getAccount().getLogin())).getAccount() == null;
            if(newUser)
            {
                int index = new IndexEvent(domain)
                .fire()
                .getIndex();
                (new ConnectionLimitRequest(context, index)).submit();
            }

            (new AccountEvent(domain, msg.getAccount())).dispatch();
            sendOk(msg.getSession(), msg.getId());
        }
        catch(DomainNotFoundException exc)
        {
            sendNotFound(msg.getSession(), msg.getId());
        }
        catch(PermissionException e)
        {
            // This catch comes before the general Exception catch, so a permission failure gets
            // its own reply, whose text is built from the license record's email and a fixed
            // message.
            LicenseRecord record = (new LicenseEvent(context)).fire().getLicense();
            String msgStr = "" + record.getEmail() + "" + ss[1];
            sendError(msg.getSession(), msg.getId(), ss[0], msgStr);
        }
        catch(Exception e)
        {
            // Any other exception, including runtime ones, ends in a generic error reply rather
            // than propagating.
            sendError(msg.getSession(), msg.getId(), ss[2], "");
        }
        finally
        {
            msg.setHandled();
        }
    }

    /**
     * Fires a TemplateLookupEvent with the account name and replies OK once the event returns
     * without a HandleException.
     */
    public synchronized void handle(com.elrorio.inet.mft.management.messages.DeleteAccountMsg msg)
    {
        try
        {
            Domain domain = getDomain(msg.getDomainName());
            (new TemplateLookupEvent(domain, msg.getAccountName())).fire();
            sendOk(msg.getSession(), msg.getId());
        }
        catch (DomainNotFoundException exc)
        {
            sendNotFound(msg.getSession(), msg.getId());
        }
        catch (HandleException e)
        {
            sendError(msg.getSession(), msg.getId(), ss[5], "");
        }
        finally
        {
            msg.setHandled();
        }
    }

    public synchronized void handle(com.elrorio.inet.mft.management.messages.GetGroupsMsg msg)
    {
        try
        {
            Domain domain = getDomain(msg.getDomainName());
            // The group array from GroupArrayEvent is sent as-is in a GroupsMsg reply.
            Group groups[] = (new GroupArrayEvent(domain)).fire().getGroups();
            (new com.elrorio.inet.mft.management.messages.GroupsMsg(msg.getSession(), msg.getId(), groups)).send();
        }
        catch (DomainNotFoundException exc)
        {
            sendNotFound(msg.getSession(), msg.getId());
        }
        catch (HandleException e)
        {
            sendError(msg.getSession(), msg.getId(), ss[8], "");
        }
        finally
        {
            msg.setHandled();
        }
    }

    /**
     * Dispatches the group from the request in a GroupEvent; a HandleException becomes an error
     * reply.
     */
    public synchronized void handle(com.elrorio.inet.mft.management.messages.StoreGroupMsg msg)
    {
        try
        {
            Domain domain = getDomain(msg.getDomainName());
            (new GroupEvent(domain, msg.getGroup())).dispatch();
            sendOk(msg.getSession(), msg.getId());
        }
        catch (DomainNotFoundException exc)
        {
            sendNotFound(msg.getSession(), msg.getId());
        }
        catch (HandleException e)
        {
            sendError(msg.getSession(), msg.getId(), ss[9], "");
        }
        finally
        {
            msg.setHandled();
        }
    }

    /**
     * Fires a NameEvent with the group name; success and failure replies follow the same pattern
     * as the other handlers.
     */
    public synchronized void handle(com.elrorio.inet.mft.management.messages.DeleteGroupMsg msg)
    {
        try
        {
            Domain domain = getDomain(msg.getDomainName());
            (new NameEvent(domain, msg.getGroupName())).fire();
            sendOk(msg.getSession(), msg.getId());
        }
        catch (DomainNotFoundException exc)
        {
            sendNotFound(msg.getSession(), msg.getId());
        }
        catch (HandleException e)
        {
            sendError(msg.getSession(), msg.getId(), ss[7], "");
        }
        finally
        {
            msg.setHandled();
        }
    }

    /**
     * Catches Throwable, so any failure after the domain lookup, including runtime errors,
     * produces the error reply.
     */
    public synchronized void handle(com.elrorio.inet.mft.management.messages.KickUserMsg msg)
    {
        String domainName = msg.getDomainName();
        try
        {
            Domain domain = getDomain(domainName);
            Account account = domain.post(new AccountRequest(msg.getAccountName())).getAccount();
            // The account is disabled and stored before the tracker disconnects the login, so the
            // disconnect happens while the login is disabled.
            account.setEnabled(false);
            (new AccountEvent(domain, account)).dispatch();
            UserSessionTracker service = (UserSessionTracker) sessionsByDomain.get(domainName);
            service.disconnectUser(account.getLogin());
            // When the request does not ask for the account to stay disabled, the account is
            // re-enabled and stored again. Otherwise it stays disabled after the kick.
            if (!msg.getDisableAccount())
            {
                account.setEnabled(true);
                (new AccountEvent(domain, account)).dispatch();
            }
            sendOk(msg.getSession(), msg.getId());
        }
        catch (DomainNotFoundException e)
        {
            sendNotFound(msg.getSession(), msg.getId());
        }
        catch (Throwable th)
        {
            sendError(msg.getSession(), msg.getId(), ss[10], "");
        }
        finally
        {
            msg.setHandled();
        }
    }

    // Single-character strings get an extra XOR before decoding
    private static char[] ch(String s)
    {
        char c[] = s.toCharArray();
        if (c.length == 1)
            c[0] ^= '\u006F';
        return c;
    }

    // Decodes an obfuscated string by XOR with a five-character key
    private static String rs(char ac[])
    {
        // Works in place on the given array, so the caller's array is changed. The key value is
        // chosen by position modulo five; for example, position 7 uses the case 2 value.
        for (int i = 0, len = ac.length; i < len; i++)
        {
            char c0;
            switch (i % 5)
            {
                case 0:
            		c0 = (char) (ac[i] ^ '\u0078');
                    break;
                case 1:
            		c0 = (char) (ac[i] ^ '\u0054');
                    break;
                case 2:
            		c0 = (char) (ac[i] ^ '\u005B');
                    break;
                case 3:
            		c0 = (char) (ac[i] ^ '\u0073');
                    break;
                default:
            		c0 = (char) (ac[i] ^ '\u006F');
            }
            ac[i] = c0;
        }

        // Interning makes every table entry the canonical String instance for its text.
        return new String(ac).intern();
    }

    /**
     * Eleven message texts, each read in exactly one place: log lines in the constructor and
     * GetAccounts handler, and error texts in the request handlers.
     */
    private static final String ss[] = {
            rs(ch("")), rs(ch("")), rs(ch("")), rs(ch("")), rs(ch("")), rs(ch("")), rs(ch("")),
            rs(ch("")), rs(ch("")), rs(ch("")), rs(ch(""))
    };

}
