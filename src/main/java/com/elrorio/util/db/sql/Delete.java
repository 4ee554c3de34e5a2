/*
 * Builds the text of a parameterized statement for one table with an optional criterion, and
 * prepares it on a JDBC connection. createClause joins static fragments, the table name and the
 * criterion's string form. createStatement prepares that text and then has the criterion bind its
 * own parameters. toString returns the same text without touching a database. The fragments in
 * clauses are computed by decrypt when the class is initialized and are shared by every instance.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Delete {

    // Encoded SQL fragments, decoded once when the class loads
    private final static String[] clauses = new String[]{
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars(""))
    };

    private final String table;
    private final Criterion criterion;

    /**
     * The table name must pass Assert.isValidString. The criterion may be null, which drops both
     * its text and its parameter binding.
     */
    public Delete(String table, Criterion criterion) {
        Assert.isValidString(table);
        this.table = table;
        this.criterion = criterion;
    }

    public PreparedStatement createStatement(Connection connection) throws Exception {
        // The text is built before binding so the criterion's placeholders exist when addCriterion
        // runs; the caller owns the returned statement and must close it.
        PreparedStatement statement = connection.prepareStatement(createClause());
        addCriterion(statement);
        return statement;
    }

    @Override
    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer buffer = new StringBuffer(clauses[1]);
        appendTable(buffer);
        appendCriterion(buffer);
        return buffer.toString();
    }

    private void addCriterion(PreparedStatement statement) throws SQLException {
        if (criterion != null) {
            // JDBC parameters are 1-based, and nothing else in this text is bound, so the
            // criterion starts at index 1.
            criterion.addTo(statement, 1);
        }
    }

    private void appendTable(StringBuffer buffer) {
        buffer.append(clauses[2]).append(table);
    }

    private void appendCriterion(StringBuffer buffer) {
        if (criterion != null) {
            buffer.append(clauses[0]).append(criterion);
        }
    }
    
    private static char[] toChars(String str){
        char[] formatted = str.toCharArray();
        // A one-character input is XORed here with the key's last byte, and decrypt then XORs it
        // again with the first byte.
        if(formatted.length == 1){
            formatted[0]^=(char)0x4a;
        }
        return formatted;
    }
    
    // XORs each character with a five-byte rotating key
    private static String decrypt(char[] chars){
        for(int j = 0, a = chars.length; j < a; j++){
            chars[j]^=(char)(j % 5 == 0 ? 0x30 : j % 5 == 1 ? 0x57 : j % 5 == 2 ? 0x40 : j % 5 == 3 ? 0x27 : 0x4a);
        }
        return new String(chars).intern();
    }

}
