/*
 * Tree node holding a name and a type string, each null until its setter runs, and routing
 * visitors to the visit overload for this class.
 */
package com.elrorio.script;

public class NameTypeNode extends ExecutorState {
    private String name;
    private String type;

    public NameTypeNode(int kind) {
        super(kind);
    }

    public NameTypeNode(Context context, int kind) {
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

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
