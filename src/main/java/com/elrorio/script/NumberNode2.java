/*
 * Tree node storing one int value, 0 until setValue is called, that routes visitors to the visit
 * overload for its own class.
 */
package com.elrorio.script;

public class NumberNode2 extends ExecutorState {
    private int value;

    public NumberNode2(int kind) {
        super(kind);
    }

    public NumberNode2(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int i) {
        this.value = i;
    }
}
