/*
 * Tree node holding a name and a type string, each null until its setter runs, and routing
 * visitors to the visit overload for its own class.
 */
package com.elrorio.script;

public class MoveFileCommand extends ExecutorState {
    private String name;
    private String type;

    public MoveFileCommand(int kind) {
        super(kind);
    }

    public MoveFileCommand(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getType() {
        return this.type;
    }

    public String getName() {
        return this.name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }
}
