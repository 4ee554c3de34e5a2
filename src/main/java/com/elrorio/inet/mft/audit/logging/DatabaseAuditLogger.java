/*
 * Stores audit entries in a database reached through a DataSource, writing them off the caller's
 * thread: publish queues one DatabaseLogTask per entry on the TaskExecutor, and the task performs
 * the insert. The logger also answers events bound on the domain's event context. An
 * IndexedStringEvent receives recent entries rendered as text, a DateRangeEvent receives a cursor
 * over records in a time range, and a FailureEvent is answered with a one-row query that serves as
 * a connectivity probe. The constructor starts the executor before binding handlers, and destroy
 * stops it. Static package accessors give the task access to the logger's connection source, table
 * description, event context and logger.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.DateRangeEvent;
import com.elrorio.inet.mft.FailureEvent;
import com.elrorio.inet.mft.IndexedStringEvent;
import com.elrorio.inet.mft.IndexedStringHandler;
import com.elrorio.inet.mft.ListingCodec;
import com.elrorio.inet.mft.LogRecordFormat;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.TaskEventHandler;
import com.elrorio.inet.mft.TemplateListHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.Assert;
import com.elrorio.util.DBTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class DatabaseAuditLogger extends AbstractAuditLogger implements IndexedStringHandler, TemplateListHandler, TaskEventHandler {

    /**
     * Shared by all instances and used only to render rows in onIndexedString.
     */
    private static final ListingCodec formatter = new LogRecordFormat();

    private final DataSource dataSource;
    /**
     * Table description handed to every query, inserter and cursor this logger or its tasks
     * create.
     */
    private final LogEntryTable dbContext;
    private final TaskExecutor taskExecutor;

    public static boolean debugBreak;

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] o) {
        for (int i = 0, j = o.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 103;
                    break;
            }
            o[i] ^= (char) key;
        }
        return new String(o).intern();
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x67;
        }
        return chars;
    }

    private static final String[] encodedStrings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
    };

    /**
     * Fields are assigned and the executor is started before bindEvents, so any handler invoked
     * once bound sees a fully built logger with a running executor.
     */
    public DatabaseAuditLogger(Domain domain, DataSource source, boolean enabled, TaskExecutor taskExecutor) throws Exception {
        super(domain, enabled);
        Assert.notNull(source);
        this.dataSource = source;
        LogEntryTable entry = new LogEntryTable();
        this.dbContext = entry;
        Assert.notNull(taskExecutor);
        this.taskExecutor = taskExecutor;
        this.taskExecutor.start();
        logger.log(Level.INFO, encodedStrings[1] + context);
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
     * Fetches up to event.getIndex() rows and formats each one, then stores the combined text on
     * the event. On any failure a warning is logged and the event's value is left unset. The
     * connection is closed in finally on both paths.
     */
    public void onIndexedString(IndexedStringEvent event) {
        boolean skipFurtherRender = debugBreak;
        Connection connection = null;
        try {
            connection = getConnection();
            LogEntryQuery query = new LogEntryQuery(dbContext).setMaxRows(event.getIndex());
            RemoteFileInfo[] logEntries = query.query(connection).getResults();
            StringBuffer buffer = new StringBuffer();
            for (int x = 0, y = logEntries.length; x < y; x++) {
                RemoteFileInfo logEntry = logEntries[x];
                String listing = formatter.formatListing(logEntry);
                // Prepending reverses the result order: rows returned as r1, r2, r3 produce the
                // text r3 r2 r1.
                buffer.insert(0, listing);
                if (skipFurtherRender) {
                    break;
                }
            }
            event.setValue(buffer.toString());
        } catch (Throwable e) {
            logger.log(Level.WARNING, encodedStrings[2], e);
        } finally {
            DBTools.close(connection);
        }
    }

    /**
     * The connection is handed to the cursor and is not closed here, so the cursor owns it from
     * then on. If opening fails, a warning is logged and no response is set.
     */
    public void exportLogs(DateRangeEvent event) {
        try {
            event.setResponse(new AuditRecordCursor(dbContext, event.getStartTime(), event.getEndTime(), getConnection()));
        } catch (Throwable e) {
            logger.log(Level.WARNING, encodedStrings[0], e);
        }
    }

    /**
     * Any Throwable from getting a connection or running the single-row query is recorded on the
     * event instead of being marked handled.
     */
    public void handle(FailureEvent failureEvent) {
        Connection connection = null;
        try {
            connection = getConnection();
            new LogEntryQuery(dbContext).setMaxRows(1).query(connection);
            failureEvent.setHandled();
        } catch (Throwable e) {
            failureEvent.setError(e);
        } finally {
            DBTools.close(connection);
        }
    }

    @Override
    public void destroy() {
        taskExecutor.stop();
        super.destroy();
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    /**
     * Reports the inherited logCommands flag, not whether the executor is running.
     */
    public boolean isActive() {
        return logCommands;
    }

    @Override
    public String toString() {
        return encodedStrings[3];
    }

    @Override
    protected synchronized void bindEvents() {
        super.bindEvents();
        context.bind(IndexedStringEvent.class, this);
        context.bind(DateRangeEvent.class, this);
        context.bind(FailureEvent.class, this);
    }

    @Override
    protected synchronized void unbindEvents() {
        context.unbind(IndexedStringEvent.class, this);
        context.unbind(DateRangeEvent.class, this);
        context.unbind(FailureEvent.class, this);
        super.unbindEvents();
    }

    @Override
    protected void publish(RemoteFileInfo logEntry) {
        taskExecutor.addTask(new DatabaseLogTask(this, logEntry));
    }

    /**
     * Calls are serialized on the DataSource monitor. A first SQLException is logged at FINE and
     * the call is retried once, and a second failure propagates to the caller.
     */
    private Connection getConnection() throws SQLException {
        synchronized (dataSource) {
            try {
                return dataSource.getConnection();
            } catch (SQLException e) {
                logger.log(Level.FINE, encodedStrings[4], e);
                return dataSource.getConnection();
            }
        }
    }

    /**
     * Static accessors used by DatabaseLogTask; getBindingContext and getEventBus return the same
     * context.
     */
    static Connection getConnectionFor(DatabaseAuditLogger logger) throws SQLException {
        return logger.getConnection();
    }

    static LogEntryTable getDbContext(DatabaseAuditLogger logger) {
        return logger.dbContext;
    }

    static EventContext getBindingContext(DatabaseAuditLogger logger) {
        return logger.context;
    }

    static Logger getLogger(DatabaseAuditLogger logger) {
        return logger.logger;
    }

    static EventContext getEventBus(DatabaseAuditLogger logger) {
        return logger.context;
    }
}
