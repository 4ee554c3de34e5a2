/*
 * Syntax node that stores a string value set after construction and dispatches itself to
 * CommandVisitor through accept; until setValue runs, getValue returns null.
 */
package com.elrorio.script;

public class StringToken extends ExecutorState {
    private String value;

    public StringToken(int id) {
        super(id);
    }

    public StringToken(Context context, int id) {
        super(context, id);
    }

    @Override
    public Object accept(CommandVisitor visitor, Object data)
            throws ScriptException {
        return visitor.visit(this, data);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
