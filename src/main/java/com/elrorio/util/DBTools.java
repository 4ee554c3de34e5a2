package com.elrorio.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

/**
 * This is a helper class that contains operations common to most database connection
 * implementations. The class is final and contains a private default constructor to
 * prevent an instance of the class from being created.
 */
public final class DBTools {
    /**
     * Log messages and the logger name.
     */
    private static final String[] messages = new String[] {
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),
            decodeString(seedChars("")),

    };

    public static void initDriver(String dbClass) {
        try {
            Class.forName(dbClass);
        } catch (Throwable t) {
            throw new IllegalArgumentException(t.getMessage());
        }
    }

    /**
     * Returns a database connection. The caller is responsible for managing
     * the new connection.
     *
     * @return Database connection.
     * @throws SQLException if there is a problem creating a database connection.
     */
    public static Connection getConnection(String dbUrl,
                                           String dbUsername,
                                           String dbPassword) throws SQLException {
        return DriverManager.getConnection(dbUrl, dbUsername, dbPassword);
    }

    /**
     * Closes the given connection, if the connection is not null.
     *
     * @param con Database connection.
     */
    public static void close(Connection con) {
        if (con == null) {
            return;
        }

        try {
            con.close();
        } catch (Throwable t) {
            logError(messages[3], t);
        }
    }

    /**
     * Closes the given statement, if the statement is not null.
     *
     * @param st Database statement.
     */
    public static void close(Statement st) {
        if (st == null) {
            return;
        }

        try {
            st.close();
        } catch (Throwable t) {
            logError(messages[0], t);
        }
    }

    /**
     * Closes the given result set, if the result set is not null.
     *
     * @param rs Database result set.
     */
    public static void close(ResultSet rs) {
        if (rs == null) {
            return;
        }

        try {
            rs.close();
        } catch (Throwable t) {
            logError(messages[2], t);
        }
    }

    /**
     * Rolls back a given connection, if the connection is not null.
     *
     * @param con Database connection.
     */
    public static void rollback(Connection con) {
        if (con == null) {
            return;
        }

        try {
            con.rollback();
        } catch (Throwable t) {
            logError(messages[1], t);
        }
    }

    /**
     * Closes the given result set, statment and connection.
     *
     * @param rs ResultSet.
     * @param st Statement.
     * @param con Connection.
     */
    public static void close(ResultSet rs,
                             Statement st,
                             Connection con) {
        close(rs);
        close(st);
        close(con);
    }

    /**
     * Logs an exception at the warning level.
     *
     * @param message Message describing the error.
     * @param cause   Exception to log.
     */
    private static void logError(String message,
                                 Throwable cause) {
        java.util.logging.Logger.getLogger(messages[4]).log(Level.WARNING, message, cause);
    }

    private DBTools() {
    }

    private static String decodeString(char[] source) {
        int counter;
        int key;

        for (counter = 0; source.length > counter; counter++) {
            switch (counter % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 78;
            }

            source[counter] ^= key;
        }

        return new String(source).intern();
    }

    private static char[] seedChars(String seed) {
        char[] source = seed.toCharArray();
        if (source.length == 1) {
            source[0] = (char) (source[0] ^ 78);
        }
        return source;
    }
}
