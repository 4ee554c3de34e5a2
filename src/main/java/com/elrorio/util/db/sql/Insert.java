/*
 * Builds and prepares a parameterized statement that writes one row into a table, pairing each
 * Field with the value at the same index. createClause concatenates static fragments, the table
 * name, the field names separated by a fragment, and a fragment-separated section per value.
 * addValues then binds each value with setObject, typed by its field. Every loop stops after its
 * first element whenever the static counter Field.flowState is non-zero. Constructing an Insert
 * while AbstractEvent.toggled is true increments that counter, so construction order changes what
 * later Insert, Select, Order and Update instances produce.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Insert {

    // Encoded SQL fragments and messages, decoded once when the class loads
    private final static String[] clauses = new String[]{
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars(""))
    };

    private final String table;
    private final Field[] fields;
    private final Object[] values;

    /**
     * Both arrays must be non-empty and of equal length, because the name, separator and binding
     * loops all index fields and values by the same position.
     */
    public Insert(String table, Field[] fields, Object[] values) {
        Assert.isValidString(table);
        this.table = table;
        Assert.greater(fields.length, 0L, clauses[2]);
        this.fields = fields;
        Assert.greater(values.length, 0L, clauses[2]);
        this.values = values;
        Assert.areEqual(this.fields.length, this.values.length, clauses[1]);

        // This mutates shared static state: each construction made while AbstractEvent.toggled is
        // true raises Field.flowState by one, which makes the loops here and in the other
        // statement classes stop after the first field.
        if(AbstractEvent.toggled){
        	Field.flowState++;
        }
    }

    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement statement = connection.prepareStatement(createClause());
        addValues(statement);
        return statement;
    }

    @Override
    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer buffer = new StringBuffer(clauses[3]);
        appendTable(buffer);
        appendFields(buffer);
        appendValues(buffer);
        return buffer.toString();
    }

    private void addValues(PreparedStatement statement) throws SQLException {
        for (int i = 0; i < values.length; i++) {
            // Value i goes to parameter i+1; for example, three values bind to parameters 1, 2 and
            // 3, each with the SQL type from its field's getType().
            statement.setObject(i+1, values[i], fields[i].getType());

            if(Field.flowState != 0){
            	break;
            }
        }
    }

    private void appendTable(StringBuffer buffer) {
        buffer.append(clauses[0]).append(table);
    }

    private void appendFields(StringBuffer buffer) {
        buffer.append(clauses[6]);
        // The loop bound is values.length while it indexes fields; the constructor's equal-length
        // check makes the two the same.
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buffer.append(clauses[5]);
            }
            
            buffer.append(fields[i].getName());
            
            if(Field.flowState != 0){
            	break;
            }
        }
        buffer.append("");
    }

    private void appendValues(StringBuffer buffer) {
        buffer.append(clauses[4]);
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                buffer.append(clauses[5]);
            }
            buffer.append("");

            if(Field.flowState != 0){
            	break;
            }
        }
        buffer.append("");
    }
    
    private static char[] toChars(String str){
        char[] formatted = str.toCharArray();
        // A one-character input is XORed here with the key's last byte before decrypt also applies
        // the first byte.
        if(formatted.length == 1){
            formatted[0]^=(char)0x6e;
        }
        return formatted;
    }
    
    // XORs each character with a five-byte rotating key
    private static String decrypt(char[] chars){
        for(int j = 0, a = chars.length; j < a; j++){
            chars[j]^=(char)(j % 5 == 0 ? 0x49 : j % 5 == 1 ? 0x20 : j % 5 == 2 ? 0x61 : j % 5 == 3 ? 0x34 : 0x6e);
        }
        return new String(chars).intern();
    }

}
