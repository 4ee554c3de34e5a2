/*
 * Builds and prepares a parameterized statement that assigns values to the fields of one table,
 * optionally limited by a criterion. createClause emits a leading fragment, the table, an
 * assignment section, and then the criterion. createStatement binds the values from parameter 1
 * and passes the next free index to the criterion, so the criterion's parameters follow the
 * assignments. Constructing an Update while Field.flowState is non-zero flips
 * AbstractEvent.toggled. That flag decides whether constructing an Insert raises flowState, so
 * these two statics couple the classes.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Update {

    // Encoded SQL fragments and messages, decoded once when the class loads
    private final static String[] clauses = new String[]{
        decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    };

    private final String table;
    private final Field[] fields;
    private final Object[] values;
    private final Criterion criterion;

    /**
     * Both arrays must be non-empty and of equal length; all three checks report the same message
     * fragment.
     */
    public Update(String table, Field[] fields, Object[] values, Criterion criterion) {
        Assert.isValidString(table);
        this.table = table;
        Assert.greater(fields.length, 0L, clauses[5]);
        this.fields = fields;
        Assert.greater(values.length, 0L, clauses[5]);
        this.values = values;
        Assert.areEqual(this.fields.length, this.values.length, clauses[5]);
        this.criterion = criterion;
        
        if(Field.flowState != 0){
        	AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public PreparedStatement createStatement(Connection connection) throws Exception {
        PreparedStatement statement = connection.prepareStatement(createClause());
        // i is the first parameter index left for the criterion; with two values it is 3.
        int i = addValues(statement);
        addCriterion(statement, i);
        return statement;
    }

    @Override
    public String toString() {
        return createClause();
    }

    private String createClause() {
        StringBuffer buffer = new StringBuffer(clauses[3]);
        appendTable(buffer);
        appendValues(buffer);
        appendCriterion(buffer);
        return buffer.toString();
    }

    // Binds the values and returns the next free parameter index
    private int addValues(PreparedStatement statement) throws SQLException{
        // In the normal case the loop exits with i equal to values.length, so two values return 3.
        // When flowState is non-zero, only parameter 1 is bound, i is bumped to 1 before the
        // break, and the method returns 2. This matches appendValues, which also stops after the
        // first field.
        int i = 0;
        for (i = 0; i < values.length; i++) {
            statement.setObject(i+1, values[i], fields[i].getType());
            
            if(Field.flowState != 0){
            	i++;
            	break;
            }
        }
        return i+1;
    }
    
    private void addCriterion(PreparedStatement statement, int counter) throws SQLException{
        if(criterion != null){
            criterion.addTo(statement, counter);
        }
    }

    private void appendTable(StringBuffer buffer) {
        // Unlike the other statement classes, no fragment of this method's own precedes the table;
        // the leading fragment from createClause sits directly before it.
        buffer.append(table);
    }

    private void appendValues(StringBuffer buffer) {
        buffer.append(clauses[2]);
        // This loop runs over fields.length while addValues runs over values.length; the
        // constructor's equal-length check keeps the names in step with the bound values.
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                buffer.append(clauses[1]);
            }
            buffer.append(fields[i].getName()).append(clauses[0]);
            
            if(Field.flowState != 0){
            	break;
            }
        }
    }

    private void appendCriterion(StringBuffer buffer) {
        if (criterion != null) {
            buffer.append(clauses[4]).append(criterion);
        }
    }
    
    private static char[] toChars(String str){
        char[] formatted = str.toCharArray();
        // A one-character input is XORed here with the key's last byte, and decrypt then applies
        // the first byte.
        if(formatted.length == 1){
            formatted[0]^=(char)0x24;
        }
        return formatted;
    }
    
    // XORs each character with a five-byte rotating key
    private static String decrypt(char[] chars){
        for(int j = 0, a = chars.length; j < a; j++){
            chars[j]^=(char)(j % 5 == 0 ? 0x75 : j % 5 == 1 ? 0x1e : j % 5 == 2 ? 0x28 : j % 5 == 3 ? 0x2d : 0x24);
        }
        return new String(chars).intern();
    }

}
