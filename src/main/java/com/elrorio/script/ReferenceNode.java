/*
 * Tree node storing one name string, null until setName is called, that routes visitors to the
 * visit overload for its own class.
 */
package com.elrorio.script;

public class ReferenceNode extends ExecutorState {
    private String name;

    public ReferenceNode(int kind) {
        super(kind);
    }

    public ReferenceNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
