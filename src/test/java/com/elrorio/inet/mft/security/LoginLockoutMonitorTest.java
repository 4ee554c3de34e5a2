package com.elrorio.inet.mft.security;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.mft.AccountEvent;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.RecordEventHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Account lockout: too many failed logins to one account within the window disable it (the
 * domain hears of it) until the lock time is over. The account store here stands in for the
 * domain's file store, whose file names are hidden.
 */
public class LoginLockoutMonitorTest {

    private final Domain domain = new Domain(new CommonEventContext("server"), "sales", "Sales");
    private final Account joe = new Account("Joe", "joe", new byte[0], new VirtualFileDescriptor[0], null);
    private final List<String> heard = new ArrayList<String>();

    private class Store implements AccountRequestHandler, RecordEventHandler, AccountDisabledHandler {
        public boolean handleAccountRequest(AccountRequest request, EventContext context) {
            if (request.getName().equals(joe.getLogin())) request.setAccount(joe);
            return true;
        }
        public void onAccountEvent(AccountEvent event) {
            heard.add((event.getAccount().isEnabled() ? "enabled " : "disabled ") + event.getAccount().getLogin());
            event.setHandled();
        }
        public void handle(AccountDisabledEvent event) {
            heard.add("told");
        }
    }

    private void login(boolean success) {
        new UserLoginEvent(domain, new ConnectionContext(domain, new ConsoleConnection(), false), "joe", joe, success, "").fire();
    }

    @Test
    public void failedLoginsDisableTheAccountUntilItsLockTimeIsOver() throws Exception {
        Store store = new Store();
        domain.attach(store, AccountRequest.class);
        domain.bind(AccountEvent.class, store);
        domain.bind(AccountDisabledEvent.class, store);
        new LoginLockoutMonitor(domain, 2, 60000L, 30L);

        login(false);
        login(true);
        login(false);
        assertTrue(joe.isEnabled());

        login(false);
        assertFalse(joe.isEnabled());
        Thread.sleep(60);
        new CurrentTimeEvent(domain).fire();
        assertTrue(joe.isEnabled());
        assertEquals("[disabled joe, told, enabled joe]", heard.toString());
    }
}
