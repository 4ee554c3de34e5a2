package com.elrorio.inet.mft.subsystems.keys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ExchangeEventHandler;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ServiceEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.KeyPairEvent;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.messages.GetKeystoreMsg;
import com.elrorio.inet.mft.management.messages.KeystoreMsg;
import com.elrorio.inet.mft.management.messages.SetKeystoreMsg;
import com.elrorio.inet.mft.management.server.ServiceStateEvent;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The server's key store: an administrator replaces the keys over a management session, and the domains' services
 * (e.g. the web service looking for its TLS key) find the stored key pairs by alias.
 */
public class KeystoreServiceTest {

    private final List<NamedEvent> answers = new ArrayList<NamedEvent>();
    private boolean diskFull;

    private <T> DataFile<T> file() {
        return new DataFile<T>() {
            public boolean writeAllowed() { return true; }
            public boolean readAllowed() { return false; }
            public void write(T data) throws IOException { if (diskFull) throw new IOException("disk full"); }
            public T read() { throw new UnsupportedOperationException(); }
        };
    }

    @Test
    public void storedKeyPairsAreFoundByAliasInTheDomains() throws Exception {
        CommonEventContext server = new CommonEventContext("server");
        new KeystoreService(this.<CertificateMap>file(), this.<PublicKeyMap>file(), this.<KeyPairMap>file(),
            this.<PgpKeystore>file()).start(server);
        ClientSessionContext session = new ConnectionContext(server, new ConsoleConnection(), false);
        session.bind(ServiceEvent.class, new ExchangeEventHandler() {
            public void handle(ServiceEvent event) {
                answers.add(event.getTarget());
                event.setHandled();
            }
        });
        new PayloadEvent2(server, session).fire();
        Domain domain = new Domain(server, "main", "");
        new ServiceStateEvent(server, domain).dispatch();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        KeyPair web = generator.generateKeyPair();
        KeyPairMap keyPairs = new KeyPairMap();
        keyPairs.set("web", new KeyPairRecord(web));
        new SetKeystoreMsg(session, 1, new CertificateMap(), new PublicKeyMap(), keyPairs, new PgpKeystore()).dispatch();
        assertEquals(OkMsg.class, answers.get(0).getClass());
        assertSame(web, new KeyPairEvent(domain, "web").dispatch().getKeyPair());
        try {
            new KeyPairEvent(domain, "mail").dispatch();
            fail("no key pair 'mail'");
        } catch (HandleException expected) {
        }

        // keys that can't be stored are refused and the old ones stay in use
        diskFull = true;
        new SetKeystoreMsg(session, 2, new CertificateMap(), new PublicKeyMap(), new KeyPairMap(), new PgpKeystore()).dispatch();
        assertEquals(2, ((ErrorMsg) answers.get(1)).getId());
        new GetKeystoreMsg(session, 3).dispatch();
        assertSame(keyPairs, ((KeystoreMsg) answers.get(2)).getKeyPairs());
    }
}
