package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Insert;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Writes one audit record into the log table.
 */
class AuditRecordInserter extends AuditDataAccess {

    private RemoteFileInfo record;

    public AuditRecordInserter(LogEntryTable table) {
        super(table);
    }

    public AuditRecordInserter setRecord(RemoteFileInfo record) {
        Assert.notNull(record);
        this.record = record;
        return this;
    }

    public void insert(Connection connection) throws Exception {
        Object[] values = new Object[] {
            database.writeEntryId(record), database.writeTimestamp(record), database.writeCategory(record),
            database.writeLevel(record), database.writeDescription(record), database.writeCount(record),
            database.writeSourceHost(record), database.writeSourceUser(record), database.writeTargetHost(record),
            database.writeTargetPath(record), database.writeAction(record), database.writeSizeBytes(record),
            database.writeDurationMs(record)
        };
        PreparedStatement statement = new Insert(database.getName(), database.getFields(), values)
            .createStatement(connection);
        try {
            statement.executeUpdate();
        } finally {
            DBTools.close(statement);
        }
    }
}
