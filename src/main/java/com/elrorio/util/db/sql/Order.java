/*
 * Renders an ordering clause: the names of the given fields separated by a static fragment,
 * followed by one of two static fragments chosen by the ascending flag. It produces text only and
 * binds no parameters; Select appends its toString after a fragment of its own. As in the other
 * statement classes, the name loop stops after the first field when Field.flowState is non-zero.
 */
package com.elrorio.util.db.sql;

import com.elrorio.util.Assert;

public class Order {
    
    // Encoded SQL fragments and messages, decoded once when the class loads
    private final static String[] clauses = new String[]{
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars("")),
    	decrypt(toChars(""))
    };
    
    private final Field[] fields;
    private final boolean ascending;
    
    /**
     * At least one field is required. The direction applies once to the whole list, not to each
     * field, because a single fragment is appended after all the names.
     */
    public Order(Field[] fields, boolean ascending){
        Assert.greater(fields.length, 0L, clauses[3]);
        this.fields = fields;
        this.ascending = ascending;
    }
    
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                buffer.append(clauses[2]);
            }
            buffer.append(fields[i].getName());
            
            if(Field.flowState != 0){
            	break;
            }
        }
        
        buffer.append(ascending ? clauses[0] : clauses[1]);
        
        return buffer.toString();
        
    }
    
    /**
     * A one-character input gets an extra XOR with the key's last byte before decrypt runs.
     */
    private static char[] toChars(String str){
        char[] formatted = str.toCharArray();
        if(formatted.length == 1){
            formatted[0]^=(char)0x58;
        }
        return formatted;
    }
    
    // XORs each character with a five-byte rotating key
    private static String decrypt(char[] chars){
        for(int j = 0, a = chars.length; j < a; j++){
            chars[j]^=(char)(j % 5 == 0 ? 0x6e : j % 5 == 1 ? 0x52 : j % 5 == 2 ? 0x7c : j % 5 == 3 ? 0x2 : 0x58);
        }
        return new String(chars).intern();
    }
    
}
