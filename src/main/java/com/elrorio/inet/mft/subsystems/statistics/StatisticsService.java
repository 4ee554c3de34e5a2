/*
 * Keeps a running Statistics record for one domain by subscribing to domain lifecycle, session,
 * login and file transfer events on the shared context. The constructor calls bindEvents, so
 * handlers are registered as soon as the object exists. Each transport handler updates the single
 * statistics field, and most of them count only events that report success. A StatisticsEvent is
 * filled with a new Statistics built from the current one. DomainStartedEvent swaps in a fresh
 * record, and DomainStoppedEvent calls stop on the current one.
 */
package com.elrorio.inet.mft.subsystems.statistics;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainEventHandler;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedHandler;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.common.StatisticsEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.util.event.AbstractEvent;

import java.util.logging.Level;

public final class StatisticsService extends DomainService implements DomainEventHandler, DomainStartedHandler, DomainStoppedHandler, UserConnectEvent.Handler, UserDisconnectEvent.Handler, UserLoginEvent.Handler, UserLogoutEvent.Handler, FileUploadEvent.Handler, FileDownloadEvent.Handler, FileDeleteEvent.Handler, EmailFileRetrievedEvent.Handler {
    /**
     * Replaced rather than reset when the domain starts; every handler reads this field at call
     * time, so it acts on whichever instance is current.
     */
    private Statistics statistics = new Statistics();

    public static StatisticsService create(Domain domain) {
        return new StatisticsService(domain);
    }

    /**
     * Binding comes last in construction, after the start date is set and the log line is written,
     * so handlers may run as soon as the constructor returns.
     */
    public StatisticsService(Domain domain) {
        super(domain);
        statistics.setStartDate(null);
        logger2.log(Level.INFO, texts[1] + context);
        bindEvents();
    }

    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public void dispose() {
    }

    /**
     * The caller fires the event and reads getStatistics back; the factory's GetStatisticsMsg
     * handler does this to build its reply.
     */
    public void handle(StatisticsEvent evt) {
        evt.setStatistics(new Statistics(statistics));
    }

    /**
     * Counters from any earlier run are discarded by creating a new record instead of clearing the
     * old one.
     */
    public void handle(DomainStartedEvent evt) {
        statistics = new Statistics();
    }

    public void handle(DomainStoppedEvent evt) {
        statistics.stop();
    }

    public void handle(UserConnectEvent evt) {
        statistics.sessionStarted();
    }

    public void handle(UserDisconnectEvent evt) {
        statistics.sessionClosed();
    }

    /**
     * Failed logins are not counted, while logout has no success check, so every logout event
     * reaches userLogout.
     */
    public void handle(UserLoginEvent evt) {
        if (evt.isSuccess()) statistics.userLogin(evt.getUsername());
    }

    public void handle(UserLogoutEvent evt) {
        statistics.userLogout(evt.getUsername());
    }

    /**
     * Only successful uploads add their byte count, through fileUploaded, which is separate from
     * the download path.
     */
    public void handle(FileUploadEvent evt) {
        if (evt.isSuccess()) statistics.fileUploaded(evt.getBytes());
    }

    public void handle(FileDownloadEvent evt) {
        if (evt.isSuccess()) statistics.fileDownloaded(evt.getBytes());
    }

    public void handle(FileDeleteEvent evt) {
        if (evt.isSuccess()) statistics.fileDeleted();
    }

    /**
     * Email retrievals are counted as downloads, using the same fileDownloaded call and byte count
     * as FileDownloadEvent.
     */
    public void handle(EmailFileRetrievedEvent evt) {
        if (evt.isSuccess()) statistics.fileDownloaded(evt.getBytes());
    }

    @Override
    protected synchronized void bindEvents() {
        final boolean flag = StatisticsServiceFactory.bindToggle;
        super.bindEvents();
        context.bind(StatisticsEvent.class, this);
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(UserConnectEvent.class, this);
        context.bind(UserDisconnectEvent.class, this);
        context.bind(UserLoginEvent.class, this);
        context.bind(UserLogoutEvent.class, this);
        context.bind(FileUploadEvent.class, this);
        context.bind(FileDownloadEvent.class, this);
        context.bind(FileDeleteEvent.class, this);
        context.bind(EmailFileRetrievedEvent.class, this);
        if (AbstractEvent.toggled) StatisticsServiceFactory.bindToggle = !flag;
    }

    @Override
    protected synchronized void unbindEvents() {
        final boolean flag = StatisticsServiceFactory.bindToggle;
        context.unbind(StatisticsEvent.class, this);
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(UserConnectEvent.class, this);
        context.unbind(UserDisconnectEvent.class, this);
        context.unbind(UserLoginEvent.class, this);
        context.unbind(UserLogoutEvent.class, this);
        context.unbind(FileUploadEvent.class, this);
        context.unbind(FileDownloadEvent.class, this);
        context.unbind(FileDeleteEvent.class, this);
        context.unbind(EmailFileRetrievedEvent.class, this);
        super.unbindEvents();
        if (flag) AbstractEvent.toggled = !AbstractEvent.toggled;
    }


    private static final String[] texts;
    // Decodes the encoded string table once at class initialization.
    static {
        String[] parts = {
                "",
                ""
        };
        // Each entry is rewritten in place by toXorChars and then xorDecode; toString returns
        // entry 0, and the constructor logs entry 1 followed by the context.
        for(int i = 0; i < parts.length; i++) {
            char[] chars = toXorChars(parts[i]);
            String key = xorDecode(chars);
            parts[i] = key;
        }
        texts = parts;
    }

    @Override
    public String toString() {
        return texts[0];
    }

    private static char[] toXorChars(String text) {
        char[] data = text.toCharArray();
        // Only a one-character string gets this extra XOR before xorDecode; empty and longer
        // strings pass through unchanged.
        if (data.length == 1) {
            data[0] ^= 99;
        }
        return data;
    }

    private static String xorDecode(char[] buffer) {
        int size = buffer.length;
        for (int i = 0; i < size; i++) {
            final char c = buffer[i];
            int key;
            // The key is chosen by position modulo 5, so the five keys repeat every five
            // characters; for example, position 7 uses the key for case 2.
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 99;
                    break;
            }
            buffer[i] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }
}
