/*
 * Enforces and records per-account upload and download quotas for each domain and keeps them
 * across restarts. Starting restores an AccountQuotaService$Quotas from dataFile and only then
 * binds the top-level events. A ServiceStateEvent2 loads that domain's accounts and binds this
 * service to the domain's account and transfer events, and a SessionStateEvent undoes both. A
 * ResponseEvent is answered with the login-to-quota map. Transfer events either count data into
 * the account's quota or deny the operation once the quota is exceeded, and stopping unbinds and
 * writes the quotas back. All handle methods are synchronized on the service.
 */
package com.elrorio.inet.mft.subsystems.quota;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEventHandler;
import com.elrorio.inet.mft.datastore.AccountUpdatedEventHandler;
import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.mft.management.server.SessionStateEvent;
import com.elrorio.inet.mft.management.server.ServiceStateEvent2;
import com.elrorio.inet.mft.management.server.ResponseEvent;
import com.elrorio.inet.mft.management.server.ServiceDescriptorEvent;
import com.elrorio.inet.mft.management.server.QuotaEventHandler;
import com.elrorio.inet.mft.management.server.ServiceEventHandler5;
import com.elrorio.inet.mft.management.server.ResponseEventHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LengthEventHandler;
import com.elrorio.inet.vfs.ContentNode;
import com.elrorio.inet.vfs.SeekEvent;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.ChunkEvent;
import com.elrorio.inet.vfs.DownloadDenial;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.UploadDenial;
import com.elrorio.inet.vfs.WriteDeniedException;
import com.elrorio.inet.vfs.RenameDeniedException;
import com.elrorio.inet.vfs.ContentEventHandler;
import com.elrorio.inet.vfs.VirtualFileHandler;
import com.elrorio.inet.vfs.ResultHandler;
import com.elrorio.inet.vfs.InfoEventHandler;
import com.elrorio.inet.vfs.ErrorEventHandler;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountQuotaService extends AbstractService<EventContext> implements ServiceEventHandler5, QuotaEventHandler, ResponseEventHandler, AccountUpdatedEventHandler, AccountDeletedEventHandler, InfoEventHandler, VirtualFileHandler, LengthEventHandler, ResultHandler, ErrorEventHandler, ContentEventHandler {

    private final DataFile<Map> dataFile;
    private final Logger logger;
    /**
     * Null until actualStart; the handlers that use it are bound only after it is set.
     */
    private AccountQuotaService$Quotas quotas;
    public static boolean singleIteration;
    /**
     * Log texts and the logger name, looked up by index and built once when the class loads.
     */
    private static final String[] messages = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public AccountQuotaService(DataFile<Map> dataFile) {
        Assert.notNull(dataFile);

        this.dataFile = dataFile;
        logger = Logger.getLogger(messages[10]);
        // Runs while quotas is still null, so the CONFIG line, which includes toString, shows null
        // for the quotas part.
        logInstanceCreated();
    }

    public synchronized void handle(ServiceStateEvent2 event) {
        Domain domain = event.getPayload();
        try {
            // The accounts are fetched by firing AccountArrayEvent. Domain events are bound only
            // after quotas.add succeeds, so a domain whose setup threw is logged and gets no quota
            // checks.
            Account[] accounts = new AccountArrayEvent(domain).fire().getAccounts();

            quotas.add(domain.getName(), accounts);
            attachDomainEvents(domain);
        } catch (Exception e) {
            logErrorSetupDomainQuotas(e);
        }
    }

    public synchronized void handle(SessionStateEvent event) {
        quotas.remove(event.getPayload());

        detachDomainEvents(event.getPayload());
    }

    public synchronized void handle(ResponseEvent event) {
        // Answers with login keys; an unknown server name gives an empty map rather than null.
        event.setResults(quotas.getAccountsMap(event.getServer()));
    }

    /** Descriptor answers are not the quota service's: it answers ResponseEvent only. */
    public void onResponse(ServiceDescriptorEvent event) {
    }

    public synchronized void handle(AccountUpdatedEvent event) {
        EventContext domain = event.getDomain();
        // The full account list is fetched again on each update because the account's owner is
        // looked up among it.
        Account[] accounts = new AccountArrayEvent(domain).fire().getAccounts();

        quotas.add(domain.getName(), event.getAccount(), accounts);
    }

    public synchronized void handle(AccountDeletedEvent event) {
        quotas.remove(event.getDomain(), event.getAccount());
    }

    public synchronized void handle(ChunkEvent event) {
        AccountTransferQuota quota = quotas.findQuota(event.getContext().getName(), event.getAccount());
        // Only accounts with a quota entry are counted. The event's position and the context, cast
        // to Domain, are passed to the quota.
        if (quota != null) {
            quota.dataUploaded(event.getPosition(), (Domain) event.getContext());
        }
    }

    public synchronized void handle(OffsetEvent event) {
        AccountTransferQuota quota = quotas.findQuota(event.getContext().getName(), event.getAccount());

        // The upload checks (OffsetEvent here, LengthEvent below) deny with different denial
        // types, and SizeEvent and ContentNode do the same for download limits; each denies only
        // when the account has a quota entry.
        if (quota != null && quota.isUploadQuotaExceeded()) {
            event.setDenied(new UploadDenial());
        }
    }

    public synchronized void handle(LengthEvent event) {
        AccountTransferQuota quota = quotas.findQuota(event.getContext().getName(), event.getAccount());

        if (quota != null && quota.isUploadQuotaExceeded()) {
            event.setDenied(new RenameDeniedException());
        }
    }

    public synchronized void handle(SeekEvent event) {
        AccountTransferQuota quota = quotas.findQuota(event.getContext().getName(), event.getAccount());
        if (quota != null) {
            quota.dataDownloaded(event.getPosition(), (Domain) event.getContext());
        }
    }

    public synchronized void handle(SizeEvent event) {
        AccountTransferQuota quota = quotas.findQuota(event.getContext().getName(), event.getAccount());

        if (quota != null && quota.isDownloadQuotaExceeded()) {
            event.setDenied(new WriteDeniedException());
        }
    }

    public synchronized void handle(ContentNode event) {
        AccountTransferQuota quota = quotas.findQuota(event.getContext().getName(), event.getAccount());

        if (quota != null && quota.isDownloadQuotaExceeded()) {
            event.setDenied(new DownloadDenial());
        }
    }

    @Override
    public String toString() {
        // Prints null for quotas before the service is started.
        return messages[4] + this.dataFile + messages[5] + this.quotas + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // quotas is restored before attach so that the top-level handlers never see it null.
        quotas = restoreQuotas();

        logServiceStarted();

        attach();
    }

    @Override
    protected void actualStop() {
        // The top-level handlers are unbound before the snapshot is written, so these events add
        // or remove no domain while the quotas are saved.
        detach();

        storeQuotas();

        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    private AccountQuotaService$Quotas restoreQuotas() {
        // An unreadable file, or any Throwable while reading, falls back to empty quotas, so start
        // goes on and each account begins with a fresh quota.
        if (!dataFile.readAllowed()) {
            logQuotasFileNotAvailable();
            return new AccountQuotaService$Quotas();
        } else {
            try {
                Map map = dataFile.read();
                return new AccountQuotaService$Quotas(map);
            } catch (Throwable e) {
                logErrorRestoringQuotas(e);
                return new AccountQuotaService$Quotas();
            }
        }
    }

    private void storeQuotas() {
        try {
            // An Exception while writing is logged, not thrown, so the stop sequence still reaches
            // its final log line.
            dataFile.write(quotas.getData());
        } catch (Exception e) {
            logErrorStoringQuotas(e);
        }
    }

    private void attach() {
        context.bind(ServiceStateEvent2.class, this);
        context.bind(SessionStateEvent.class, this);
        context.bind(ResponseEvent.class, this);
    }

    private void detach() {
        context.unbind(ServiceStateEvent2.class, this);
        context.unbind(SessionStateEvent.class, this);
        context.unbind(ResponseEvent.class, this);
    }

    /**
     * Binds the eight per-domain events on the domain's own context, not the service context;
     * detachDomainEvents lists the same classes to undo this.
     */
    private void attachDomainEvents(EventContext context) {
        context.bind(AccountUpdatedEvent.class, this);
        context.bind(AccountDeletedEvent.class, this);
        context.bind(ChunkEvent.class, this);
        context.bind(SeekEvent.class, this);
        context.bind(LengthEvent.class, this);
        context.bind(OffsetEvent.class, this);
        context.bind(SizeEvent.class, this);
        context.bind(ContentNode.class, this);
    }

    private void detachDomainEvents(EventContext context) {
        context.unbind(AccountUpdatedEvent.class, this);
        context.unbind(AccountDeletedEvent.class, this);
        context.unbind(ChunkEvent.class, this);
        context.unbind(SeekEvent.class, this);
        context.unbind(LengthEvent.class, this);
        context.unbind(OffsetEvent.class, this);
        context.unbind(SizeEvent.class, this);
        context.unbind(ContentNode.class, this);
    }

    private void logInstanceCreated() {
        // In java.util.logging, CONFIG is finer than INFO, so returning here at INFO never hides a
        // CONFIG line that would otherwise be logged.
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, messages[2]);

        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }

        logger.log(Level.CONFIG, messages[1] + this);
    }

    private void logErrorSetupDomainQuotas(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }

        logger.log(Level.WARNING, messages[11], e);
    }

    private void logServiceStarted() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, messages[7]);

        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }

        logger.log(Level.CONFIG, messages[6] + this.quotas);
    }

    private void logServiceStopped() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, messages[3]);
    }

    private void logServiceDisposed() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, messages[0]);
    }

    /**
     * A file that is not readable is reported only at CONFIG, while read errors go to WARNING
     * together with the exception.
     */
    private void logQuotasFileNotAvailable() {
        if (!logger.isLoggable(Level.CONFIG)) {
            return;
        }

        logger.log(Level.CONFIG, messages[9]);
    }

    private void logErrorRestoringQuotas(Throwable e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }

        logger.log(Level.WARNING, messages[12], e);
    }

    private void logErrorStoringQuotas(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }

        logger.log(Level.WARNING, messages[8], e);
    }

    // First step of decoding an encoded string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets this extra XOR on top of the position key that xorDecode
        // applies.
        if (1 == chars.length) {
            chars[0] = (char) (chars[0] ^ 41);
        }
        return chars;
    }

    // Applies the rotating XOR key and interns the result.
    private static String xorDecode(char[] chars) {
        char[] decoded = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            decoded[i] = (char) (decoded[i] ^ switch (i % 5) {
                case 0 -> 13;
                case 1 -> 64;
                case 2 -> 127;
                case 3 -> 5;
                default -> 41;
            });
        }
        return new String(decoded).intern();
    }
}
