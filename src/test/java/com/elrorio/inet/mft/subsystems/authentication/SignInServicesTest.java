package com.elrorio.inet.mft.subsystems.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.mft.AccountPasswordRequest;
import com.elrorio.inet.mft.AccountRequestHandler;
import com.elrorio.inet.mft.GroupRequest;
import com.elrorio.inet.mft.GroupRequestHandler;
import com.elrorio.inet.mft.PasswordRequestHandler;
import com.elrorio.inet.mft.authentication.Authentication;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.server.ServiceRequestEvent;
import com.elrorio.inet.mft.subsystems.authentication.account.AccountAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.custom.CustomAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.db.DBAccessAuthenticationServiceFactory;
import com.elrorio.inet.mft.subsystems.authentication.ldap.LDAPTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * The sign-in services as the server makes them: each factory builds its service from the domain's descriptor
 * (as the admin's "test" of a sign-in service does), and the service checks the credentials its own way.
 */
public class SignInServicesTest {

    /** A custom sign-in class, named in the descriptor. */
    public static class Checker implements Authentication {
        public boolean perform(String login, String password) {
            return "alice".equals(login) && "right".equals(password);
        }
    }

    /** A custom class that is an AuthenticationService itself. */
    public static class Delegate implements AuthenticationService {
        public void authenticate(Credentials credentials) throws AuthenticationException {
            if (!"10.0.0.1".equals(credentials.getClientIp())) throw new InvalidCredentialsException();
        }
    }

    /** A database that lets in its user "alice" with "right". */
    public static class Database implements Driver {
        public Connection connect(String url, Properties info) throws SQLException {
            if (!acceptsURL(url)) return null;
            if (!"alice".equals(info.getProperty("user")) || !"right".equals(info.getProperty("password"))) {
                throw new SQLException("access denied");
            }
            return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Connection.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
        }
        public boolean acceptsURL(String url) { return url.startsWith("jdbc:signin-test:"); }
        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
        public int getMajorVersion() { return 1; }
        public int getMinorVersion() { return 0; }
        public boolean jdbcCompliant() { return false; }
        public Logger getParentLogger() { return Logger.getLogger("signin-test"); }
    }

    private final CommonEventContext server = new CommonEventContext("server");
    private final Domain domain = new Domain(server, "main", "");
    private final DataFileFactory files = new DataFileFactory() {
        public DataFile create(Object key) {
            throw new UnsupportedOperationException();
        }
    };

    private AuthenticationService serviceFor(ServiceDescriptor descriptor) throws Exception {
        return (AuthenticationService) new ServiceRequestEvent(server, domain, descriptor, new Configuration[0], false)
            .complete().getService();
    }

    private static void assertRefused(AuthenticationService service, Credentials credentials, boolean invalid) {
        try {
            service.authenticate(credentials);
            fail("signed in: " + credentials);
        } catch (AuthenticationException e) {
            assertEquals(invalid, e instanceof InvalidCredentialsException);
        }
    }

    @Test
    public void theCustomServiceAsksTheClassItsDescriptorNames() throws Exception {
        new CustomAuthenticationServiceFactory(server, "custom", files);

        AuthenticationService checker = serviceFor(new CustomAuthenticationServiceDescriptor(Checker.class.getName(), null));
        checker.authenticate(new Credentials("alice", "right", "10.0.0.1", "main"));
        assertRefused(checker, new Credentials("alice", "wrong", "10.0.0.1", "main"), true);

        AuthenticationService delegate = serviceFor(new CustomAuthenticationServiceDescriptor(Delegate.class.getName(), null));
        delegate.authenticate(new Credentials("bob", "", "10.0.0.1", "main"));
        assertRefused(delegate, new Credentials("bob", "", "10.0.0.2", "main"), true);

        // a class that is no sign-in check at all is an error, not a wrong password
        assertRefused(serviceFor(new CustomAuthenticationServiceDescriptor(StringBuilder.class.getName(), null)),
            new Credentials("alice", "right", "10.0.0.1", "main"), false);
    }

    @Test
    public void theDatabaseAccessServiceSignsInToTheDatabaseWithTheUsersCredentials() throws Exception {
        Driver database = new Database();
        DriverManager.registerDriver(database);
        try {
            new DBAccessAuthenticationServiceFactory(server, "dbaccess", files);
            AuthenticationService service = serviceFor(new DBAccessAuthenticationServiceDescriptor("jdbc:signin-test:users", null));
            service.authenticate(new Credentials("alice", "right", "10.0.0.1", "main"));
            assertRefused(service, new Credentials("alice", "wrong", "10.0.0.1", "main"), true);
        } finally {
            DriverManager.deregisterDriver(database);
        }
    }

    @Test
    public void theAccountServiceChecksTheAccountBeforeThePolicyAndGroup() throws Exception {
        final Account bob = new Account("bob", "bob", new char[0], new VirtualFileDescriptor[0], null);
        final Account carol = new Account("carol", "carol", new char[0], new VirtualFileDescriptor[0], null);
        carol.setEnabled(false);
        final List<String> asked = new ArrayList<String>();
        domain.attach(new AccountRequestHandler() {
            public boolean handleAccountRequest(com.elrorio.inet.mft.AccountRequest request, EventContext context) {
                if ("bob".equals(request.getName())) request.setAccount(bob);
                if ("carol".equals(request.getName())) request.setAccount(carol);
                return true;
            }
        }, com.elrorio.inet.mft.AccountRequest.class);
        domain.attach(new PasswordRequestHandler() {
            public boolean onPasswordRequest(AccountPasswordRequest request, EventContext context) {
                asked.add("policy");
                return true;
            }
        }, AccountPasswordRequest.class);
        domain.attach(new GroupRequestHandler() {
            public boolean handleGroupRequest(GroupRequest request, EventContext context) {
                asked.add("group");
                return true;
            }
        }, GroupRequest.class);
        new AccountAuthenticationServiceFactory(server, "accounts", files);
        AuthenticationService service = serviceFor(new AccountAuthenticationServiceDescriptor());

        // a password-less account takes any password; an unknown login is refused
        service.authenticate(new Credentials("bob", "any", "10.0.0.1", "main"));
        assertRefused(service, new Credentials("eve", "any", "10.0.0.1", "main"), true);

        // a session's sign-in reaches the service through the domain: an unknown or disabled account is
        // refused before the password policy and the group are asked
        signIn("eve");
        signIn("carol");
        assertEquals("[]", asked.toString());
        signIn("bob");
        assertEquals("[policy, group]", asked.toString());
    }

    private void signIn(String login) {
        com.elrorio.inet.AccountRequest request = new com.elrorio.inet.AccountRequest(login, "any", "10.0.0.1");
        try {
            domain.post(request);
        } catch (Request.RequestException e) {
            // bob too: the file system's variable names (subsystems.Variables) are hidden, empty constants
        }
        assertEquals(null, request.getAccount());
    }

    @Test
    public void distinguishedNamesEscapeTheirLeadingAndTrailingBlanks() {
        assertEquals("\\ bob\\ ", LDAPTools.escapeDN(" bob "));
        assertEquals("\\#staff", LDAPTools.escapeDN("#staff"));
        assertEquals("bob", LDAPTools.escapeDN("bob"));
    }
}
