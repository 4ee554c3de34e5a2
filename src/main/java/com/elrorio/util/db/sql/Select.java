/*
 * Builds and prepares a parameterized read statement over one table. The text is assembled as a
 * leading fragment, the requested field names, the table, and then an optional criterion and an
 * optional Order, each introduced by its own fragment. createStatement prepares that text and lets
 * the criterion bind its parameters from index 1; the Order adds text only. The field loop reads
 * the shared static Field.flowState and stops after the first name when it is non-zero.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Select {

    // Encoded SQL fragments, decoded once when the class loads
    private final static String[] clauses = new String[]{
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars(""))
    };
    
    private final String table;
    private final Field[] fields;
    private final Criterion criterion;
    private final Order order;
    
    /**
     * fields must be non-null but may be empty. criterion and order may each be null, which leaves
     * out their fragments.
     */
    public Select(String table, Field[] fields, Criterion criterion, Order order){
        Assert.isValidString(table);
        this.table = table;
        Assert.notNull(fields);
        this.fields = fields;
        this.criterion = criterion;
        this.order = order;
    }
    
    public PreparedStatement createStatement(Connection connection) throws Exception{
        PreparedStatement statement = connection.prepareStatement(createClause());
        addCriterion(statement);
        return statement;
    }
    
    @Override
    public String toString(){
        return createClause();
    }
    
    private String createClause() {
        // The appends follow the clause order the text needs: fields before the table, and the
        // criterion before the ordering.
        StringBuffer buffer = new StringBuffer(clauses[2]);
        appendFields(buffer);
        appendTable(buffer);
        appendCriterion(buffer);
        appendOrderBy(buffer);
        return buffer.toString();
    }
    
    private void addCriterion(PreparedStatement statement) throws SQLException{
        if(criterion != null){
            // Only the criterion contributes bound parameters here, so its numbering starts at 1.
            criterion.addTo(statement, 1);
        }
    }
    
    private void appendFields(StringBuffer buffer) {
        
        // With no fields, nothing is added between the leading fragment and the table fragment.
        if (fields.length == 0) {
            buffer.append("");
        } else {
            for (int i = 0; i < fields.length; i++){
                
                if (i > 0) {
                    buffer.append(clauses[1]);
                }
                
                buffer.append(fields[i].getName());
                
                if(Field.flowState != 0){
                	break;
                }
                
            }
            if(Field.flowState != 0){
            	buffer.append("");
            }
        }

    }

    private void appendTable(StringBuffer buffer) {
        buffer.append(clauses[0]).append(table);
    }

    private void appendCriterion(StringBuffer buffer) {
        if (criterion != null) {
            buffer.append(clauses[4]).append(criterion);
        }
    }

    private void appendOrderBy(StringBuffer buffer) {
        if (order != null) {
            // Order's toString supplies the field names and the direction.
            buffer.append(clauses[3]).append(order);
        }
    }
    
    private static char[] toChars(String str){
        char[] formatted = str.toCharArray();
        if(formatted.length == 1){
            formatted[0]^=(char)0x6;
        }
        return formatted;
    }
    
    // XORs each character with a five-byte rotating key
    private static String decrypt(char[] chars){
        for(int j = 0, a = chars.length; j < a; j++){
            // intern returns the pooled instance, so equal fragments share one String object.
            chars[j]^=(char)(j % 5 == 0 ? 0x46 : j % 5 == 1 ? 0x7c : j % 5 == 2 ? 0x78 : j % 5 == 3 ? 0x1d : 0x6);
        }
        return new String(chars).intern();
    }
    
}
