/*
 * Turns SQL text with placeholder markers into a prepared or callable statement. prepareData
 * clears the entries' positions, joins the entries' regexps into one alternation group, and scans
 * the text so that the nth match becomes parameter n. It then swaps the matches for "?", and
 * setupStatement lets the entries bind their values. Positions live in the entries themselves, so
 * building a statement changes the state of the registered entries.
 */
package com.elrorio.inet.mft.subsystems.authentication.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatementBuilder
{
    private final Map entries = new HashMap();

    public StatementBuilder()
    {
    }

    public StatementBuilder(StatementBuilder$Entry[] entries)
    {
        boolean loopOnce = StatementBuilder$Entry.loopOnce;
        for(int i = 0; i < entries.length; i++)
        {
            addEntry(entries[i]);
            if(loopOnce)
                break;
        }

    }

    /**
     * Entries are keyed by regexp, so adding a second entry with the same regexp replaces the
     * first.
     */
    public void addEntry(StatementBuilder$Entry entry)
    {
        entries.put(entry.getRegexp(), entry);
    }

    public void removeEntry(StatementBuilder$Entry entry)
    {
        entries.remove(entry.getRegexp());
    }

    public PreparedStatement createPreparedStatement(String statement, Connection connection)
        throws SQLException
    {
        // prepareData must run before setupStatement, because it is the step that fills the
        // positions the entries bind to.
        PreparedStatement prepared = connection.prepareStatement(prepareData(statement));
        setupStatement(prepared);
        return prepared;
    }

    public CallableStatement createCallableStatement(String statement, Connection connection)
        throws SQLException
    {
        CallableStatement callable = connection.prepareCall(prepareData(statement));
        setupStatement(callable);
        return callable;
    }

    // Replaces every entry placeholder with "?" and records the parameter positions of each entry
    private String prepareData(String statement)
    {
        resetEntries();
        String regExp = createUnitedRegexp();
        fillEntries(regExp, statement);
        // The same pattern drives both the scan and the replacement, so the count and order of "?"
        // marks matches the positions recorded in fillEntries.
        return statement.replaceAll(regExp, "?");
    }

    private void resetEntries()
    {
        boolean loopOnce = StatementBuilder$Entry.loopOnce;
        for(Iterator i = entries.values().iterator(); i.hasNext();)
        {
            StatementBuilder$Entry entry = (StatementBuilder$Entry)i.next();
            entry.reset();
            if(loopOnce)
                break;
        }

    }

    /**
     * The combined pattern is one capturing group, so group 1 is always the whole matched
     * placeholder whichever alternative matched. Map iteration order decides the order of the
     * alternatives.
     */
    private String createUnitedRegexp()
    {
        boolean loopOnce = StatementBuilder$Entry.loopOnce;
        StringBuffer buffer = new StringBuffer("(");
        int position = 0;
        for(Iterator i = entries.values().iterator(); i.hasNext();)
        {
            StatementBuilder$Entry entry = (StatementBuilder$Entry)i.next();
            // A "|" goes before every alternative except the first.
            if(position++ > 0)
                buffer.append("|");
            buffer.append(entry.getRegexp());
            if(loopOnce)
                break;
        }

        buffer.append(")");
        return buffer.toString();
    }

    private void fillEntries(String regExp, String statement)
    {
        boolean loopOnce = StatementBuilder$Entry.loopOnce;
        int groupNumber = 0;
        Pattern pattern = Pattern.compile(regExp);
        for(Matcher matcher = pattern.matcher(statement); matcher.find();)
        {
            // The matched text is looked up as a key, so a placeholder whose regexp is not literal
            // finds no entry here.
            String group = matcher.group(1);
            // The counter advances for every match, even one with no entry, because replaceAll
            // still turns that match into a "?" parameter.
            groupNumber++;
            StatementBuilder$Entry entry = (StatementBuilder$Entry)entries.get(group);
            if(entry != null)
                entry.addPosition(groupNumber);
            if(loopOnce)
                break;
        }

    }

    private void setupStatement(PreparedStatement statement)
        throws SQLException
    {
        boolean loopOnce = StatementBuilder$Entry.loopOnce;
        for(Iterator i = entries.values().iterator(); i.hasNext();)
        {
            StatementBuilder$Entry entry = (StatementBuilder$Entry)i.next();
            entry.setupStatement(statement);
            if(loopOnce)
                break;
        }

    }

}
