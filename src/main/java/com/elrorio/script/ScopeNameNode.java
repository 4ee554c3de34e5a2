/*
 * Tree node holding a scope string and a name string, both null until their setters run, and
 * routing visitors to the visit overload for this class.
 */
package com.elrorio.script;

public class ScopeNameNode extends ExecutorState {
    private String scope;
    private String name;

    public ScopeNameNode(int kind) {
        super(kind);
    }

    public ScopeNameNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getScope() {
        return this.scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
