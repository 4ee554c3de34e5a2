/*
 * Tree node storing one type string, null until setType is called, that routes visitors to the
 * visit overload for its own class.
 */
package com.elrorio.script;

public class TypeNode extends ExecutorState {
    private String type;

    public TypeNode(int kind) {
        super(kind);
    }

    public TypeNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
