package com.elrorio.script;

public class RemoteRenameCommand extends ExecutorState {
    private String source;
    private String target;

    public RemoteRenameCommand(int kind) {
        super(kind);
    }

    public RemoteRenameCommand(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return this.target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
