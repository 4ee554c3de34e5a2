/*
 * Tree node pairing a name string with an integer index, both set after construction; the index
 * stays 0 until setIndex runs, and accept routes to the visit overload for this class.
 */
package com.elrorio.script;

public class IndexedNameNode extends ExecutorState {
    private String name;
    private int index;

    public IndexedNameNode(int kind) {
        super(kind);
    }

    public IndexedNameNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int i) {
        this.index = i;
    }
}
