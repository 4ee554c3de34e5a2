/*
 * Tree node with no data of its own beyond kind and context; accept routes visitors to the
 * overload for this class.
 */
package com.elrorio.script;

public class SelfNode extends ExecutorState {
    public SelfNode(int i) {
        super(i);
    }

    public SelfNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }
}
