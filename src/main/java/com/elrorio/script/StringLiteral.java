/*
 * Syntax node holding one string value, set after construction; accept hands it to the
 * CommandVisitor overload for this type, and the value stays null until setValue is called.
 */
package com.elrorio.script;

public class StringLiteral extends ExecutorState {
    private String value;

    public StringLiteral(int id) {
        super(id);
    }

    public StringLiteral(Context context, int id) {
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
