/*
 * A syntax node with no state of its own; accept passes it to the CommandVisitor's visit overload
 * for this type.
 */
package com.elrorio.script;

public class EmptyValue extends ExecutorState {
    public EmptyValue(int id) {
        super(id);
    }

    public EmptyValue(Context context, int id) {
        super(context, id);
    }

    @Override
    public Object accept(CommandVisitor visitor, Object data)
            throws ScriptException {
        return visitor.visit(this, data);
    }
}
