/*
 * Tree node holding a name string and a boolean flag, both set after construction; the flag is
 * false and the name null until their setters run, and visitors get the overload for this class.
 */
package com.elrorio.script;

public class FlaggedNameNode extends ExecutorState {
    private String name;
    private boolean flag;

    public FlaggedNameNode(int kind) {
        super(kind);
    }

    public FlaggedNameNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getName() {
        return this.name;
    }

    public boolean isFlag() {
        return this.flag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
