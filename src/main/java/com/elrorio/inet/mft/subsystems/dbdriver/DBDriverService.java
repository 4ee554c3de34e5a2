/*
 * Keeps the list of driver class names that management clients can read and replace, stores it
 * through a DataFile, and loads each named class with Class.forName. On start it reads the stored
 * list, using an empty list when reading fails, and loads the classes while only logging missing
 * ones. It then binds itself on the shared context for connection and string-array events. Each
 * new client session gets this service bound as the handler for the get and set messages, and the
 * session also gets the message assemblers. A set request loads, stores and swaps in the new list,
 * then fires a StringArrayEvent; if any step fails, it rewrites the list still in use and replies
 * with an error.
 */
package com.elrorio.inet.mft.subsystems.dbdriver;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DBDriversMsg;
import com.elrorio.inet.mft.management.messages.DBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetDBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetDBDriversMsg$Assembler;
import com.elrorio.inet.mft.management.server.ManagerService;
import com.elrorio.inet.mft.management.server.RequestEventHandler2;
import com.elrorio.inet.mft.management.server.StringArrayEvent;
import com.elrorio.inet.mft.management.server.StringArrayEvent2;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBDriverService extends AbstractService<EventContext> implements ConnectionEventHandler3, RequestEventHandler2, GetDBDriversMsg$Handler, SetDBDriversMsg$Handler {

    /**
     * Registered on every client session in handle(PayloadEvent2), one per message type this
     * service exchanges with clients.
     */
    private static final ManagerMsgAssembler[] ASSEMBLERS;

    static {
        ASSEMBLERS = new ManagerMsgAssembler[]{
                new GetDBDriversMsg$Assembler(),
                new DBDriversMsg$Assembler(),
                new SetDBDriversMsg$Assembler(),
        };
    }

    private final DataFile<Collection<String>> dataFile;
    private final Logger logger;

    /**
     * Null until actualStart assigns it, so the handlers that call drivers.toArray rely on start
     * having run. handle(SetDBDriversMsg) replaces it only after the new list has loaded and been
     * stored.
     */
    private Collection<String> drivers;

    /**
     * Only checks and keeps the DataFile and logs; nothing is read until actualStart.
     */
    public DBDriverService(DataFile<Collection<String>> dataFile) {
        super();
        int state = DriversFile.fuzzyState;

        Assert.notNull(dataFile);

        this.dataFile = dataFile;
        this.logger = Logger.getLogger(texts[3]);

        logger.log(Level.INFO, texts[2]);
        logger.log(Level.CONFIG, texts[1] + this);
        if (AbstractEvent.toggled) {
            state++;
            DriversFile.fuzzyState = state;
        }
    }

    /**
     * Runs for each connection event. It binds the get and set request types to this service on
     * that client session and registers ASSEMBLERS there through ManagerService.
     */
    public void handle(PayloadEvent2 payload) {
        ClientSessionContext session = payload.getPayload();
        session.bind(GetDBDriversMsg.class, this);
        session.bind(SetDBDriversMsg.class, this);

        ManagerService.registerAssemblers(session, ASSEMBLERS);
    }

    /**
     * Answers the event with an array snapshot of the current list.
     */
    public void handle(StringArrayEvent2 event) {
        event.setValues(drivers.toArray(new String[drivers.size()]));
    }

    /**
     * The reply reuses the request's session and id so the client can match it, then the request
     * is marked handled.
     */
    public void handle(GetDBDriversMsg msg) {
        new DBDriversMsg(msg.getSession(), msg.getId(), drivers.toArray(new String[drivers.size()])).send();
        msg.setHandled();
    }

    /**
     * Synchronized so concurrent set requests cannot interleave their load, store and swap steps
     * on the shared list.
     */
    public synchronized void handle(SetDBDriversMsg msg) {
        List list = CollectionTools.list(msg.getDrivers());
        try {
            // Strict loading: the first unknown class throws before anything is written or swapped
            // in.
            initDrivers(list, false);
            storeDrivers(list);
            // Assigned only after the write succeeded, so memory never holds a list the file
            // rejected.
            drivers = list;
            new StringArrayEvent(context, drivers.toArray(new String[drivers.size()])).fire();
            ManagerService.sendOk(msg.getSession(), msg.getId());
        } catch (Throwable e) {
            // Any failure, such as a missing class or a write error, rewrites the list still in
            // use so a partly written file is overwritten. Errors from this rewrite are only
            // logged, so the error reply below is still sent.
            safeStoreDrivers();
            ManagerService.sendError(msg.getSession(), msg.getId(), texts[5], e);
        } finally {
            // The request is marked handled on both success and failure.
            msg.setHandled();
        }
    }

    public String toString() {
        return texts[7] + dataFile + texts[8] + (drivers == null ? null : Arrays.asList(drivers)) + '}';
    }

    /**
     * Order matters: the list is restored and loaded before attach(), so no event reaches the
     * handlers while drivers is still null. Missing classes are only logged here.
     */
    protected void actualStart() throws Exception {
        int state = DriversFile.fuzzyState;
        drivers = restoreDrivers();
        initDrivers(drivers, true);

        logger.log(Level.INFO, texts[0]);
        logger.log(Level.CONFIG, texts[1] + this);

        attach();
        if (state != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    /**
     * Only the context bindings made in attach() are removed; session bindings stay where they
     * are.
     */
    protected void actualStop() {
        detach();

        logger.log(Level.INFO, texts[10]);
    }

    protected void actualDispose() {
        logger.log(Level.INFO, texts[9]);
    }

    /**
     * Any exception from read is logged as a warning and an empty linked list is returned, so the
     * service still starts with no drivers.
     */
    private Collection<String> restoreDrivers() {
        try {
            return dataFile.read();
        } catch (Exception e) {
            logger.log(Level.WARNING, texts[6], e);
        }
        return CollectionTools.newLinkedList();
    }

    private void storeDrivers(Collection<String> drivers) throws Exception {
        dataFile.write(drivers);
    }

    /**
     * Called on the failure path of handle(SetDBDriversMsg); exceptions are swallowed so the
     * caller can still send its error reply.
     */
    private void safeStoreDrivers() {
        try {
            storeDrivers(drivers);
        } catch (Exception e) {
            logger.log(Level.WARNING, texts[4], e);
        }
    }

    /**
     * When safe is true, a missing class is logged and the loop continues. When safe is false, the
     * first ClassNotFoundException is rethrown and later names are not tried. Other errors raised
     * while initializing a class are not caught in either mode.
     */
    private void initDrivers(Collection<String> drivers, boolean safe) throws ClassNotFoundException {
        int state = DriversFile.fuzzyState;
        for (String driver : drivers) {
            try {
                Class.forName(driver);
            } catch (ClassNotFoundException e) {
                logger.log(Level.WARNING, texts[11] + driver, e);
                if (!safe) {
                    throw e;
                }
            }
            if (state != 0) {
                break;
            }
        }
    }

    /**
     * Binds on the service's own context, not on a client session; detach() undoes exactly these
     * two bindings.
     */
    private void attach() {
        this.context.bind(PayloadEvent2.class, this);
        this.context.bind(StringArrayEvent2.class, this);
    }

    private void detach() {
        this.context.unbind(PayloadEvent2.class, this);
        this.context.unbind(StringArrayEvent2.class, this);
    }

    /**
     * Log and reply texts, built once when the class is initialized by passing each entry through
     * toXorChars and then xorDecode.
     */
    private static final String[] texts = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
            , xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Only a single-character input has its character XORed with a fixed value; other lengths pass
     * through unchanged. The returned array is then overwritten in place by xorDecode.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (0x5c ^ chars[0]);
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions.
    private static String xorDecode(char[] chars) {
        for (int i = 0, currentLength = chars.length; i < currentLength; i++) {
            chars[i] = (char) ((chars[i]) ^ ((i % 0x05 == 0x00) ? 0x22 : (i % 0x05 == 0x01) ? 0x09 : (i
                    % 0x05 == 0x02) ? 0x34 : (i % 0x05 == 0x03) ? 0x46 : 0x5c));
        }
        // Interned, so equal texts share one String instance.
        return new String(chars).intern();
    }

}
