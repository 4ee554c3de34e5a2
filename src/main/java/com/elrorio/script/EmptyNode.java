package com.elrorio.script;

public class EmptyNode extends ExecutorState {

    public EmptyNode(int id) {
        super(id);
    }

    public EmptyNode(Context c, int id) {
        super(c, id);
    }

    @Override
    public Object accept(CommandVisitor v, Object data)
            throws com.elrorio.script.ScriptException {
        return v.visit(this, data);
    }
}
