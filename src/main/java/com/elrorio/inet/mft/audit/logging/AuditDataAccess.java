package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

/**
 * Base of the classes that read or write the audit log table.
 */
abstract class AuditDataAccess {

    protected final LogEntryTable database;

    protected AuditDataAccess(LogEntryTable database) {
        Assert.notNull(database);
        this.database = database;
    }
}
