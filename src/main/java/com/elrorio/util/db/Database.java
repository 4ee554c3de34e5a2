package com.elrorio.util.db;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;
import javax.sql.DataSource;

/**
 * A data source of one database that holds resources (a connection pool, say) until closed.
 */
public interface Database extends DataSource {

    String getUrl();

    void close();

    /** No parent logger: the database logs through java.util.logging by its own name. */
    default Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

}
