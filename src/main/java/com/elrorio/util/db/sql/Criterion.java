package com.elrorio.util.db.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The condition of a statement: its text (by toString) has '?' for its values, which it sets.
 */
public interface Criterion {

    /** Sets the values of the condition's parameters, the first at the index. */
    void addTo(PreparedStatement statement, int index) throws SQLException;

}
