/*
 * Binds a fixed, non-null string with setString at the parameter positions recorded for its
 * placeholder.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.util.Assert;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class StatementBuilder$StringEntry extends StatementBuilder$Entry
{

    public StatementBuilder$StringEntry(String regexp, String value)
    {
        super(regexp);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    protected void doSetup(PreparedStatement statement, int position)
        throws SQLException
    {
        statement.setString(position, value);
    }

    private final String value;
}
