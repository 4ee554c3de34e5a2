package com.elrorio.script;

public class SetOptionCommand extends ExecutorState {
    private String name;
    private String value;

    public SetOptionCommand(int kind) {
        super(kind);
    }

    public SetOptionCommand(Context context, int kind) {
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

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
