/*
 * Reads audit log rows from the database into RemoteFileInfo records. A caller may cap the row
 * count with setMaxRows, then calls query with an open connection. query selects every field of
 * the table with no filter, ordered by the timestamp field, converts each row through the table's
 * readEntry, and keeps the array for getResults.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Order;
import com.elrorio.util.db.sql.Select;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides query support for DB data access layer.
 *
 */
class LogEntryQuery
        extends AuditDataAccess {

    /**
     * Zero until setMaxRows is called, and JDBC treats a limit of 0 as no limit.
     */
    private int maxRows;
    private RemoteFileInfo[] results;

    public LogEntryQuery(LogEntryTable table) {
        super(table);
    }

    public int getMaxRows() {
        return maxRows;
    }

    /**
     * Values of 0 or less are checked by Assert.greater. Returns this so the call can be chained
     * before query.
     */
    public LogEntryQuery setMaxRows(int maxRows) {
        Assert.greater(maxRows, 0L, positiveMessage);
        this.maxRows = maxRows;
        return this;
    }

    public RemoteFileInfo[] getResults() {
        return results;
    }

    /**
     * Results are reset to null first, so if the query throws, getResults returns null instead of
     * a stale array. The statement is closed in the finally block, which under JDBC also closes
     * its result set. The connection stays open and remains the caller's to close.
     */
    public LogEntryQuery query(Connection connection) throws Exception {
        boolean gridSafe = DatabaseAuditLogger.debugBreak;
        results = null;
        Select select = new Select(database.getName(), database.getFields(), null,
                new Order(new Field[]{LogEntryTable.timestamp}, false));
        PreparedStatement statement = select.createStatement(connection);
        LogEntryQuery result;
        try {
            statement.setMaxRows(maxRows);
            List results = new LinkedList();
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                results.add(database.readEntry(rs));
                if (gridSafe) break;
            }
            this.results = (RemoteFileInfo[])
                    results.toArray(new RemoteFileInfo[results.size()]);
            result = this;
        } finally {
            DBTools.close(statement);
        }
        if (AbstractEvent.toggled)  DatabaseAuditLogger.debugBreak = !gridSafe;
        return result;
    }

    private static final String positiveMessage = xorDecode(
            toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 18);
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] = (char)(chars[i] ^ (char) (i%5 == 0? 75 : i%5 == 1? 99 : i%5 == 2? 117 : i%5 == 3? 116 : 18));
        }
        return new String(chars).intern();
    }
}
