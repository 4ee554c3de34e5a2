package com.elrorio.util.db.sql;

/**
 * A column of a table: its name and SQL type (see <tt>java.sql.Types</tt>).
 */
public class Field {

    public static int flowState;

    private final String name;
    private final int type;

    public Field(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String toString() {
        return name;
    }

}
