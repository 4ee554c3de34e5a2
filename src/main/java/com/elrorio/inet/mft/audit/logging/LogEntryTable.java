/*
 * Maps audit log entries between a fixed thirteen-column table and RemoteFileInfo objects. Each
 * column is a static Field. readEntry pulls every column of a result set row by name into a
 * RemoteFileInfo property, and each write method returns the value for its column from such an
 * object. Checking, creating or dropping the table is not possible here, since those three
 * operations always fail.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.db.sql.Field;
import com.elrorio.util.db.sql.Table;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Defines DB representation of log entries.
 *
 */
class LogEntryTable implements Table {

    /**
     * Column definitions pairing a name with its java.sql.Types code. getFields lists them, and
     * each read method looks up its column by the Field name, so a renamed column only needs
     * changing here.
     */
    public static final Field entryId = new Field(xorDecode(toXorChars("")), java.sql.Types.INTEGER);
    public static final Field timestamp = new Field(xorDecode(toXorChars("")), java.sql.Types.TIMESTAMP);
    public static final Field category = new Field(xorDecode(toXorChars("")), java.sql.Types.VARCHAR);
    public static final Field level = new Field(xorDecode(toXorChars("")), java.sql.Types.INTEGER);
    public static final Field description = new Field(xorDecode(toXorChars("")), java.sql.Types.VARCHAR);
    public static final Field count = new Field(xorDecode(toXorChars("")), java.sql.Types.INTEGER);
    public static final Field sourceHost = new Field(xorDecode(toXorChars("")), java.sql.Types.VARCHAR);
    public static final Field sourceUser = new Field(xorDecode(toXorChars("")), java.sql.Types.VARCHAR);
    public static final Field targetHost = new Field(xorDecode(toXorChars("")), java.sql.Types.VARCHAR);
    public static final Field targetPath = new Field(xorDecode(toXorChars("")), java.sql.Types.VARCHAR);
    public static final Field action = new Field(xorDecode(toXorChars("")), java.sql.Types.VARCHAR);
    public static final Field sizeBytes = new Field(xorDecode(toXorChars("")), java.sql.Types.INTEGER);
    public static final Field durationMs = new Field(xorDecode(toXorChars("")), java.sql.Types.INTEGER);

    /**
     * Returns the class-level table name used by queries such as the select in LogEntryQuery.
     */
    public String getName() {
        return tableName;
    }

    /**
     * Builds a fresh array on each call, in the same order as the static fields, so callers may
     * change it without affecting the table definition.
     */
    public Field[] getFields() {
        return new Field[]{entryId, timestamp, category, level, description, count, sourceHost,
                sourceUser, targetHost, targetPath, action, sizeBytes, durationMs};
    }

    /**
     * exists, create and delete all throw SQLException with the same message, so the table's
     * existence has to be handled outside this class.
     */
    public boolean exists(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    public void create(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    public void delete(Connection connection) throws SQLException {
        throw new SQLException(unsupportedMessage);
    }

    /**
     * Columns land in RemoteFileInfo properties whose names differ from the columns: entry id to
     * size, category to name, level to flags, description to owner, count to retries, source host
     * to label, source user to path, target host to alias, target path to checksum, action to mime
     * type, size bytes to start offset and duration to end offset. Each write method reads the
     * same property back, so a read followed by a write keeps every value in its column.
     */
    public RemoteFileInfo readEntry(ResultSet rs) throws SQLException {
        boolean safe = DatabaseAuditLogger.debugBreak;
        RemoteFileInfo entry = new RemoteFileInfo();
        entry.setSize(readEntryId(rs));
        entry.setModified(readTimestamp(rs));
        entry.setName(readCategory(rs));
        entry.setFlags(readLevel(rs));
        entry.setOwner(readDescription(rs));
        entry.setRetries(readCount(rs));
        entry.setLabel(readSourceHost(rs));
        entry.setPath(readSourceUser(rs));
        entry.setAlias(readTargetHost(rs));
        entry.setChecksum(readTargetPath(rs));
        entry.setMimeType(readAction(rs));
        entry.setStartOffset(readSizeBytes(rs));
        entry.setEndOffset(readDurationMs(rs));
        if (safe) AbstractEvent.toggled = !AbstractEvent.toggled;
        return entry;
    }

    /**
     * getLong returns 0 for an SQL NULL, so a missing id reads as zero.
     */
    public long readEntryId(ResultSet rs) throws SQLException {
        return rs.getLong(entryId.getName());
    }

    public Object writeEntryId(RemoteFileInfo file) {
        return new Long(file.getSize());
    }

    /**
     * Requires a non-NULL column, since getTimestamp yields null for SQL NULL and the following
     * getTime call needs an object.
     */
    public Date readTimestamp(ResultSet rs) throws SQLException {
        return new Date(rs.getTimestamp(timestamp.getName()).getTime());
    }

    /**
     * Converts to java.sql.Timestamp so the value matches the TIMESTAMP column. The entry's
     * modified date must not be null.
     */
    public Object writeTimestamp(RemoteFileInfo file) {
        return new Timestamp(file.getModified().getTime());
    }

    public String readCategory(ResultSet rs) throws SQLException {
        return rs.getString(category.getName());
    }

    public String writeCategory(RemoteFileInfo file) {
        return file.getName();
    }

    /**
     * getInt returns 0 for SQL NULL, so a missing level reads as 0. The same holds for count.
     */
    public int readLevel(ResultSet rs) throws SQLException {
        return rs.getInt(level.getName());
    }

    public Integer writeLevel(RemoteFileInfo file) {
        return new Integer(file.getFlags());
    }

    public String readDescription(ResultSet rs) throws SQLException {
        return rs.getString(description.getName());
    }

    public String writeDescription(RemoteFileInfo file) {
        return file.getOwner();
    }

    public int readCount(ResultSet rs) throws SQLException {
        return rs.getInt(count.getName());
    }

    public Integer writeCount(RemoteFileInfo file) {
        return new Integer(file.getRetries());
    }

    public String readSourceHost(ResultSet rs) throws SQLException {
        return rs.getString(sourceHost.getName());
    }

    public String writeSourceHost(RemoteFileInfo file) {
        return file.getLabel();
    }

    public String readSourceUser(ResultSet rs) throws SQLException {
        return rs.getString(sourceUser.getName());
    }

    public String writeSourceUser(RemoteFileInfo file) {
        return file.getPath();
    }

    public String readTargetHost(ResultSet rs) throws SQLException {
        return rs.getString(targetHost.getName());
    }

    public String writeTargetHost(RemoteFileInfo file) {
        return file.getAlias();
    }

    public String readTargetPath(ResultSet rs) throws SQLException {
        return rs.getString(targetPath.getName());
    }

    public String writeTargetPath(RemoteFileInfo file) {
        return file.getChecksum();
    }

    public String readAction(ResultSet rs) throws SQLException {
        return rs.getString(action.getName());
    }

    public String writeAction(RemoteFileInfo file) {
        return file.getMimeType();
    }

    /**
     * Read with getLong so the value fills the long start offset property directly. Duration is
     * read the same way for the end offset.
     */
    public long readSizeBytes(ResultSet rs) throws SQLException {
        return rs.getLong(sizeBytes.getName());
    }

    public Long writeSizeBytes(RemoteFileInfo file) {
        return new Long(file.getStartOffset());
    }

    public long readDurationMs(ResultSet rs) throws SQLException {
        return rs.getLong(durationMs.getName());
    }

    public Long writeDurationMs(RemoteFileInfo file) {
        return new Long(file.getEndOffset());
    }

    /**
     * The message and the table name are each built once at class load by the two helpers below.
     */
    private static final String unsupportedMessage = xorDecode(
            toXorChars(""));

    private static final String tableName = xorDecode(
            toXorChars(""));

    /**
     * Only a one-character input has its character XORed with a fixed key here. Other inputs pass
     * through unchanged to xorDecode.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 88);
        }
        return chars;
    }

    /**
     * Each character is XORed with one of five keys picked by its position modulo 5, so positions
     * 0, 5 and 10 share a key. The result is interned so that equal strings share one instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; ++i) {
            chars[i] = (char)(chars[i] ^ (char) (i%5 == 0? 68 : i%5 == 1? 14 : i%5 == 2? 60 : i%5 == 3? 86 : 88));
        }
        return new String(chars).intern();
    }
}
