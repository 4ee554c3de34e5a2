/*
 * Carries one audit entry from DatabaseAuditLogger.publish to the database, and runs on the
 * logger's executor thread. After a successful insert it fires a LogUpdatedEvent for the entry. On
 * any failure it logs a warning and dispatches a RecordEvent with the same entry on the same
 * context. It reaches the owner's connection, table, context and logger only through the owner's
 * static accessors.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.RecordEvent;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.util.DBTools;
import com.elrorio.util.task.AbstractTask;

import java.sql.Connection;
import java.util.logging.Level;

final class DatabaseLogTask extends AbstractTask {

    private final RemoteFileInfo logEntry;
    final DatabaseAuditLogger owner;

    // Decodes an obfuscated string constant.
    private static String decodeToString(char[] o) {
        for (int i = 0, j = o.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 68;
                    break;
            }
            o[i] ^= (char) key;
        }
        return new String(o).intern();
    }

    private static char[] decodeToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x44;
        }
        return chars;
    }

    private static final String encodedString = decodeToString(decodeToChars(""));

    public DatabaseLogTask(DatabaseAuditLogger logger, RemoteFileInfo logEntry) {
        this.owner = logger;
        this.logEntry = logEntry;
    }

    @Override
    protected void execute() throws Exception {
        Connection connection = null;
        try {
            connection = DatabaseAuditLogger.getConnectionFor(owner);
            new AuditRecordInserter(DatabaseAuditLogger.getDbContext(owner))
                    .setRecord(logEntry)
                    .insert(connection);
            new LogUpdatedEvent(DatabaseAuditLogger.getBindingContext(owner), logEntry).fire();
        } catch (Throwable e) {
            DatabaseAuditLogger.getLogger(owner).log(Level.WARNING, encodedString, e);
            new RecordEvent(DatabaseAuditLogger.getEventBus(owner), logEntry).dispatch();
        } finally {
            DBTools.close(connection);
        }
    }
}
