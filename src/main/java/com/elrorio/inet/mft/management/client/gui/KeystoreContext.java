/*
 * Client-side holder for the server's key pairs, certificates, public keys and PGP keys, stored as
 * an attribute on the current connection. getInstance first looks for an instance already stored
 * there and, failing that, runs a GetKeystoreTask, fills a new instance from its results and
 * stores it. save sends all four stores back with a SetKeystoreTask and stores the instance again,
 * so later lookups on the same connection reuse it without another download.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetKeystoreTask;
import com.elrorio.inet.mft.management.SetKeystoreTask;
import com.elrorio.inet.mft.management.client.ConnectionRequestEvent;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.task.AbstractTask;

public class KeystoreContext
{
    private static final String attributeKey = decode(toXorChars(""));
    private static final String createTaskTitle = decode(toXorChars(""));
    private static final String updateTaskTitle = decode(toXorChars(""));

    /**
     * Any Exception from the lookup, whether a missing attribute or a failed connection request,
     * falls through to a fresh download; failures of the download itself propagate.
     */
    public static KeystoreContext getInstance(EventContext eventContext)
            throws Throwable
    {
        try
        {
            return loadFromSession(eventContext);
        }
        catch (Exception exception)
        {
            return createFromTasks(eventContext);
        }
    }

    private static KeystoreContext loadFromSession(EventContext eventContext)
            throws Exception
    {
        // The connection is found by dispatching a ConnectionRequestEvent; if the attribute holds
        // another type, the cast throws ClassCastException, which getInstance also catches.
        KeystoreContext context = (KeystoreContext) new ConnectionRequestEvent(eventContext).dispatch().getConnection().getAttribute(attributeKey);
        if (context == null)
        {
            // Turns a missing attribute into an exception so getInstance has a single path for the
            // case with nothing stored.
            throw new Exception();
        }
        return context;
    }

    private static KeystoreContext createFromTasks(EventContext eventContext)
            throws Throwable
    {
        GetKeystoreTask task = new GetKeystoreTask(eventContext);
        // The task's results are read right after start returns.
        new TaskPerformer(new StringResource(eventContext, createTaskTitle).toString(), true, new AbstractTask[]{task}).start();

        KeystoreContext context = new KeystoreContext(eventContext);
        // Each setter rejects null through Assert.notNull, so a store missing from the task's
        // results stops creation here, before anything is stored on the connection.
        context.setKeyPairMap(task.getKeyPairs());
        context.setCertificateMap(task.getCertificates());
        context.setPublicKeyMap(task.getPublicKeys());
        context.setPgpKeystore(task.getPgpKeys());
        // Stored on the connection only after all four stores are set.
        context.persist();

        return context;
    }

    /**
     * The four stores are unset only between construction and the setter calls in createFromTasks;
     * save passes them to SetKeystoreTask as they stand.
     */
    private final EventContext eventContext;
    private KeyPairMap keyPairMap;
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private PgpKeystore pgpKeystore;

    /**
     * Private, so instances come only from createFromTasks.
     */
    private KeystoreContext(EventContext eventContext)
    {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
    }

    public KeyPairMap getKeyPairMap()
    {
        return keyPairMap;
    }

    public void setKeyPairMap(KeyPairMap keyPairMap)
    {
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
    }

    public CertificateMap getCertificateMap()
    {
        return certificateMap;
    }

    public void setCertificateMap(CertificateMap certificateMap)
    {
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
    }

    public PublicKeyMap getPublicKeyMap()
    {
        return publicKeyMap;
    }

    public void setPublicKeyMap(PublicKeyMap publicKeyMap)
    {
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
    }

    public PgpKeystore getPgpKeystore()
    {
        return pgpKeystore;
    }

    public void setPgpKeystore(PgpKeystore pgpKeystore)
    {
        Assert.notNull(pgpKeystore);
        this.pgpKeystore = pgpKeystore;
    }

    public void save() throws Throwable
    {
        new TaskPerformer(
                new StringResource(eventContext, updateTaskTitle).toString(),
                true,
                new AbstractTask[] {
                        new SetKeystoreTask(eventContext, certificateMap, publicKeyMap, keyPairMap, pgpKeystore)
                }
        ).start();
        // If start throws, this line is skipped and the connection keeps its earlier attribute
        // value.
        persist();
    }

    private void persist() throws HandleException
    {
        // Overwrites whatever the connection held under attributeKey with this instance.
        new ConnectionRequestEvent(eventContext).dispatch().getConnection().setAttribute(attributeKey, this);
    }

    /**
     * Only a one-character input is changed, XORed with '7'; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= '7';
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its position modulo 5, then interns the result.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
