/*
 * Tree node carrying only kind and context, with no value field; accept routes visitors to the
 * overload for this class.
 */
package com.elrorio.script;

public class NullLiteralNode extends ExecutorState {
    public NullLiteralNode(int kind) {
        super(kind);
    }

    public NullLiteralNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }
}
