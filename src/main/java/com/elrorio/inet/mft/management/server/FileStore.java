/*
 * Keeps one AuditLogFile per domain in one directory, named prefix + domain name + suffix. The
 * constructor creates the directory if missing, loads the existing files that match the filter
 * into the stores map, and binds to ServiceStateEvent. Each such event then binds the domain's
 * record, record-source and removal events back to this object. Records go to the domain's file,
 * which is created on first use. A record-source request hands out a reader and closes the file,
 * and a removal deletes the file and drops its entry. The event handlers are synchronized, so
 * after construction the map is used only under this object's lock.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.ExceptionRequest;
import com.elrorio.inet.mft.RecordEvent;
import com.elrorio.inet.mft.RecordEventHandler2;
import com.elrorio.inet.mft.RecordSourceEvent;
import com.elrorio.inet.mft.RecordSourceEventHandler;
import com.elrorio.inet.mft.TemplateUpdateHandler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileStore implements DomainEventHandler, RecordEventHandler2, RecordSourceEventHandler, TemplateUpdateHandler {

    
    /**
     * The path must be a directory or must not exist yet; a regular file there, or a failed
     * mkdirs, stops construction through Assert. isTransient is stored as readOnly, which decides
     * whether RecordEvents are bound.
     */
    public FileStore(CommonEventContext context, String baseName, boolean isTransient) {
        int flag = debugFlag;
        directory = new File(baseName);
        Assert.isTrue(directory.isDirectory() || !directory.exists(), decodedStrings[5]);
        if (!directory.exists()) {
            Assert.isTrue(directory.mkdirs(), decodedStrings[3]);
        }
        readOnly = isTransient;
        stores = new HashMap();
        logger = Logger.getLogger(decodedStrings[2]);
        // Existing files are loaded before the ServiceStateEvent binding, so the map is filled
        // before any domain can send events here.
        loadStores();
        logger.log(Level.INFO, decodedStrings[4]);
        context.bind(ServiceStateEvent.class, this);
        if (flag != 0)
            AbstractEvent.toggled = !AbstractEvent.toggled;
    }

    
    /**
     * Binds the domain's events to this store. RecordEvent is bound only when readOnly is true, so
     * with false this store never writes records, but existing files can still be read and
     * removed.
     */
    public void handle(ServiceStateEvent servicesStateEvent) {
        Domain domain = servicesStateEvent.getPayload();
        if (readOnly) {
            domain.bind(RecordEvent.class, this);
        }

        domain.bind(RecordSourceEvent.class, this);
        domain.bind(ExceptionRequest.class, this);
    }
    
    /**
     * The domain comes from the event's context. On the first record for an unknown domain, its
     * file is opened and cached. If that open or the write throws, the error is logged and the
     * event stays unhandled. A failed open leaves no map entry, so the next record tries again.
     */
    public synchronized void onRecordEvent(RecordEvent recordEvent) {
        String domainName = ((Domain) recordEvent.getContext()).getName();
        AuditLogFile store = (AuditLogFile) stores.get(domainName);
        try {
            if (store == null) {
                store = new AuditLogFile(new File(directory, prefix + domainName + suffix));
                stores.put(domainName, store);
            }
            store.write(recordEvent.getRecord());
            recordEvent.setHandled();
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, decodedStrings[1], throwable);
        }
    }

    
    /**
     * A domain with no file gets no record source set. Otherwise a reader is opened before the
     * store is closed, and the entry stays in the map.
     */
    public synchronized void onRecordSourceEvent(RecordSourceEvent recordSourceEvent) {
        Domain domain = (Domain) recordSourceEvent.getContext();
        AuditLogFile store = (AuditLogFile) stores.get(domain.getName());
        if (store != null) {
            recordSourceEvent.setRecordSource(store.openReader());
            store.close();
        }
    }

    
    /**
     * A domain with no file counts as handled. The entry is removed from the map before delete, so
     * if delete throws, the map has already forgotten it and the error is reported through
     * setError2.
     */
    public synchronized void handle(ExceptionRequest entryRemoveRequest) {
        Domain domain = (Domain) entryRemoveRequest.getContext();
        AuditLogFile store = (AuditLogFile) stores.remove(domain.getName());
        if (store == null) {
            entryRemoveRequest.setHandled();
            return;
        }
        try {
            store.delete();
            entryRemoveRequest.setHandled();
        } catch (Exception ex) {
            entryRemoveRequest.setError2(ex);
        }
    }

    /**
     * Recovers the domain name by cutting the prefix and suffix off each listed file name. For
     * example, with a 3-character prefix and a 4-character suffix, a 12-character name gives
     * substring(3, 8), a 5-character domain name.
     */
    private void loadStores() {
        int flag = debugFlag;
        String dataFileNames[] = directory.list(new PrefixSuffixFilter2());
        for (int i = 0; i < dataFileNames.length; i++) {
            String dataFileName = dataFileNames[i];
            String domainName = dataFileName.substring(prefix.length(), dataFileName.length() - suffix.length());
            loadStore(domainName, dataFileName);
            if (flag != 0)
                break;
        }
    }

    /**
     * A file that cannot be opened is logged and skipped, so the remaining files still load.
     */
    private void loadStore(String domainName, String fileName) {
        try {
            stores.put(domainName, new AuditLogFile(new File(directory, fileName)));
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, decodedStrings[0], throwable);
        }
    }

    /**
     * Only a single-character input gets an extra XOR with 0x2e before decoding.
     */
    private static char[] xorChars(String xor) {
        char[] chars = xor.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    /**
     * Same scheme as in the other classes, with this class's five keys: each character is XORed in
     * place with the key for its index modulo 5.
     */
    private static String decodeString(char[] characters) {
        int length = characters.length;
        char result[] = characters;
        for (int element = 0; length > element; element++) {
            int salt = 46;
            switch (element % 5) {
                case 0:
                    salt = 30;
                    break;
                case 1:
                    salt = 120;
                    break;
                case 2:
                    salt = 103;
                    break;
                case 3:
                    salt = 96;
                    break;
                default:
                    salt = 46;
                    break;
            }
            result[element] = (char) (result[element] ^ salt);
        }
        return new String(result).intern();
    }

    /**
     * Set once in the static initializer and used both to build file names in onRecordEvent and to
     * parse them in loadStores.
     */
    public static final String prefix;
    public static final String suffix;
    private final File directory;
    private final boolean readOnly;
    private final Map stores;
    private final Logger logger;

    static {
       // prefix and suffix are built first. decodedStrings is assigned from a local array only
       // after all six entries are filled.
       String[] strings = new String[6];
       prefix = decodeString(xorChars(""));
       suffix = decodeString(xorChars(""));
       strings[0] = decodeString(xorChars(""));
       strings[1] = decodeString(xorChars(""));
       strings[2] = decodeString(xorChars(""));
       strings[3] = decodeString(xorChars(""));
       strings[4] = decodeString(xorChars(""));
       strings[5] = decodeString(xorChars(""));
       decodedStrings = strings;
    }

    private static final String[] decodedStrings;
    public static int debugFlag;
    
}
