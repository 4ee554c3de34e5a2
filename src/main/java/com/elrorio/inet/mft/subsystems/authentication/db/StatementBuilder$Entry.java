/*
 * Base for a named SQL parameter: an entry keeps the regular expression that marks its
 * placeholder, collects the parameter positions where that placeholder was found, and binds its
 * value there through the subclass hook doSetup. The builder calls reset, then addPosition for
 * matches, then setupStatement.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import com.elrorio.util.Assert;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class StatementBuilder$Entry
{

    /**
     * The regexp is also the map key in StatementBuilder and is compared with the matched text, so
     * it only gets positions if it matches its own text literally.
     */
    public String getRegexp()
    {
        return regexp;
    }

    public void addPosition(int position)
    {
        positions.add(new Integer(position));
    }

    public void setupStatement(PreparedStatement statement)
        throws SQLException
    {
        boolean loopOnce = StatementBuilder$Entry.loopOnce;
        int i = 0;
        int size = positions.size();
        while ( i < size)
        {
            doSetup(statement, ((Integer)positions.get(i)).intValue());

            i++;
            if(loopOnce)break; 
        }

    }

    /**
     * Positions build up across statements until this is called, so they must be cleared before a
     * new scan.
     */
    public void reset()
    {
        positions.clear();
    }

    protected abstract void doSetup(PreparedStatement statement, int position)
        throws SQLException;

    protected final String regexp;
    protected final List positions;
    public static boolean loopOnce;

    public StatementBuilder$Entry(String regexp)
    {
        // Null or invalid regexps are rejected here, since the regexp is the entry's identity.
        Assert.isValidString(regexp);
        this.regexp = regexp;
        positions = new ArrayList();
    }
}
