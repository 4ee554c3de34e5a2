/*
 * Tree node with no data of its own beyond kind and context; accept routes to the matching visitor
 * overload.
 */
package com.elrorio.script;

public class NoopNode extends ExecutorState {
    public NoopNode(int kind) {
        super(kind);
    }

    public NoopNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }
}
