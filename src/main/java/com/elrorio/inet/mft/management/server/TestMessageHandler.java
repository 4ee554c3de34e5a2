/*
 * Answers management test requests by building the described component in a throwaway Domain and
 * sending success or an error back on the requesting session. Each PayloadEvent2 wires a new
 * client connection: it binds the four test message types to this object and registers their
 * assemblers. Authentication, datastore and log tests create the service through
 * ServiceRequestEvent with no configurations, while resource tests go through
 * CreateResourceRequest. Every handler marks its message handled in finally, and the domain-based
 * handlers destroy their domain there too.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.ThrowableEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg$Handler;
import com.elrorio.inet.mft.management.messages.TestResourceMsg$Assembler;
import com.elrorio.inet.mft.resources.CreateResourceRequest;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

import com.elrorio.inet.mft.resources.CreateResourceRequest$CreationException;
public class TestMessageHandler extends ManagerService implements ConnectionEventHandler3, TestAuthenticationServiceMsg$Handler, TestDatastoreServiceMsg$Handler, TestLogServiceMsg$Handler, TestResourceMsg$Handler {

    /**
     * Shared by all connections, with one assembler for each of the four test message types.
     */
    protected static final ManagerMsgAssembler[] assemblers = {
        new TestAuthenticationServiceMsg$Assembler(),
        new TestDatastoreServiceMsg$Assembler(),
        new TestLogServiceMsg$Assembler(),
        new TestResourceMsg$Assembler()
    };
    /**
     * Index 4 is the startup log line and index 1 the warning log message. Indexes 0, 2, 3 and 5
     * are error texts sent back to clients.
     */
    private static final String[] decodedStrings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
    };


    /**
     * Binding PayloadEvent2 means every later connection gets wired by handle(PayloadEvent2).
     */
    public TestMessageHandler(EventContext eventContext) {
        super(eventContext);
        log.log(Level.INFO, decodedStrings[4]);
        context.bind(PayloadEvent2.class, this);
    }


    public void handle(PayloadEvent2 payloadEvent) {
        ClientSessionContext connection = payloadEvent.getPayload();

        connection.bind(TestAuthenticationServiceMsg.class, this);
        connection.bind(TestDatastoreServiceMsg.class, this);
        connection.bind(TestLogServiceMsg.class, this);
        connection.bind(TestResourceMsg.class, this);

        registerAssemblers(connection, assemblers);
    }


    /**
     * The inner catch covers building credentials, authenticating and sending OK. Such failures
     * are reported with message 5 and not logged. The outer catch covers creating the service,
     * which is logged as a warning and reported with message 0. The credentials combine login,
     * password, the connection's remote address and the throwaway domain's name.
     */
    public void handle(TestAuthenticationServiceMsg testAuthenticationServiceMsg) {
        Domain domain = new Domain("", "");

        try {
            AuthenticationService authService = (AuthenticationService) createService(domain, testAuthenticationServiceMsg.getDescriptor());
            try {
                Credentials credentials = new Credentials(testAuthenticationServiceMsg.getLogin(), testAuthenticationServiceMsg.getPassword(), testAuthenticationServiceMsg.getSession().getConnection().getRemoteAddress(), domain.getName());
                authService.authenticate(credentials);
                sendOk(testAuthenticationServiceMsg.getSession(), testAuthenticationServiceMsg.getId());
            } catch (Exception e) {
                sendError(testAuthenticationServiceMsg.getSession(), testAuthenticationServiceMsg.getId(), decodedStrings[5], e);
            }
        } catch (Throwable th) {
            log.log(Level.WARNING, decodedStrings[1], th);
            sendError(testAuthenticationServiceMsg.getSession(), testAuthenticationServiceMsg.getId(), decodedStrings[0], th);
        } finally {
            domain.destroy();
            testAuthenticationServiceMsg.setHandled();
        }
    }


    /**
     * The service is created before the domain starts, and the ThrowableEvent check runs
     * afterwards. A HandleException from these steps is reported with message 3 and not logged.
     * Any other throwable is logged and reported with message 0.
     */
    public void handle(TestDatastoreServiceMsg testDatastoreServiceMsg) {
        Domain domain = new Domain("", "");

        try {
            createService(domain, testDatastoreServiceMsg.getDescriptor());
            domain.start();
            ThrowableEvent throwableEvent = new ThrowableEvent(domain);
            throwableEvent.checkError();
            sendOk(testDatastoreServiceMsg.getSession(), testDatastoreServiceMsg.getId());
        } catch (HandleException e) {
            sendError(testDatastoreServiceMsg.getSession(), testDatastoreServiceMsg.getId(), decodedStrings[3], e);
        } catch (Throwable th) {
            log.log(Level.WARNING, decodedStrings[1], th);
            sendError(testDatastoreServiceMsg.getSession(), testDatastoreServiceMsg.getId(), decodedStrings[0], th);
        } finally {
            domain.destroy();
            testDatastoreServiceMsg.setHandled();
        }
    }


    /**
     * Unlike the datastore test, the domain starts before the service is created. logService.stop
     * runs only after OK has been sent; on any exception, only domain.destroy in finally runs. A
     * HandleException is reported with message 2.
     */
    public void handle(TestLogServiceMsg testLogServiceMsg) {
        Domain domain = new Domain("", "");

        try {
            domain.start();
            Service logService = createService(domain, testLogServiceMsg.getDescriptor());
            com.elrorio.inet.mft.FailureEvent logCheckEvent = new com.elrorio.inet.mft.FailureEvent(domain);
            logCheckEvent.checkError();
            sendOk(testLogServiceMsg.getSession(), testLogServiceMsg.getId());
            logService.stop();
        } catch (HandleException e) {
            sendError(testLogServiceMsg.getSession(), testLogServiceMsg.getId(), decodedStrings[2], e);
        } catch (Throwable th) {
            log.log(Level.WARNING, decodedStrings[1], th);
            sendError(testLogServiceMsg.getSession(), testLogServiceMsg.getId(), decodedStrings[0], th);
        } finally {
            domain.destroy();

            testLogServiceMsg.setHandled();
        }
    }


    /**
     * The resource is created and closed at once, just to prove it can be opened. Only
     * CreationException is turned into an error reply. Any other exception propagates, although
     * finally still marks the message handled.
     */
    public void handle(TestResourceMsg testResourceMsg) {
        try {
            new CreateResourceRequest(context, testResourceMsg.getDescriptor()).fire().getResource().close();
            sendOk(testResourceMsg.getSession(), testResourceMsg.getId());
        } catch (CreateResourceRequest$CreationException e) {
            sendError(testResourceMsg.getSession(), testResourceMsg.getId(), decodedStrings[0], e);
        } finally {
            testResourceMsg.setHandled();
        }
    }

    /**
     * Requests the service with an empty configuration array and the enabled flag false, unlike
     * ServiceStarter which passes true. A failure surfaces as ErrorResponse from complete.
     */
    private Service createService(Domain domain, ServiceDescriptor descriptor) throws ErrorResponse {
        return new ServiceRequestEvent(context, domain, descriptor, new Configuration[0], false).complete().getService();
    }

    /**
     * Only a single-character input gets an extra XOR with 21 before decoding.
     */
    private static char[] toXorChars(String xor) {
        char[] chars = xor.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 21;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index modulo 5 and returns the
     * interned result. The default branch covers index modulo 5 equal to 4.
     */
    private static String decodeString(char[] buffer) {
        int length = buffer.length;
        char result[] = buffer;
        for (int element = 0; length > element; element++) {
            int salt = 21;
            switch (element % 5) {
                case 0:
                    salt = 58;
                    break;
                case 1:
                    salt = 88;
                    break;
                case 2:
                    salt = 28;
                    break;
                case 3:
                    salt = 88;
                    break;
                default:
                    salt = 21;
                    break;
            }
            result[element] = (char) (result[element] ^ salt);
        }
        return new String(result).intern();
    }
}
