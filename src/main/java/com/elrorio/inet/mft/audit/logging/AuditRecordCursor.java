package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.RecordSource;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.TransferIOException;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Order;
import com.elrorio.util.db.sql.Select;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * Reads the audit records of a time span from the log table, oldest first; it owns the
 * connection and closes it with itself. Its count is how far into the span it has read, in percent.
 */
class AuditRecordCursor extends AuditDataAccess implements RecordSource {

    private final Date start;
    private final Date end;
    private final Connection connection;
    private final PreparedStatement statement;
    private final ResultSet rows;
    private long position;
    private boolean done;

    public AuditRecordCursor(LogEntryTable table, Date start, Date end, Connection connection) throws Exception {
        super(table);
        this.start = start;
        this.end = end;
        this.connection = connection;
        statement = new Select(table.getName(), table.getFields(), null,
            new Order(new Field[] {LogEntryTable.timestamp}, true)).createStatement(connection);
        rows = statement.executeQuery();
    }

    public synchronized RemoteFileInfo getRecord() throws TransferIOException, IOException {
        try {
            while (!done && rows.next()) {
                RemoteFileInfo record = database.readEntry(rows);
                long time = record.getModified().getTime();
                if (start != null && time < start.getTime()) continue;
                if (end != null && time > end.getTime()) break;
                position = time;
                return record;
            }
            done = true;
            return null;
        } catch (SQLException e) {
            throw new IOException(e.toString());
        }
    }

    public synchronized int count() {
        if (done) return 100;
        if (start == null || end == null || end.getTime() <= start.getTime() || position == 0) return 0;
        return (int) ((position - start.getTime()) * 100 / (end.getTime() - start.getTime()));
    }

    public void close() {
        DBTools.close(rows, statement, connection);
    }
}
