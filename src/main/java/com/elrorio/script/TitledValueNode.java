/*
 * Tree node holding a title string and a value string, both null until their setters run, and
 * routing visitors to the visit overload for this class.
 */
package com.elrorio.script;

public class TitledValueNode extends ExecutorState {
    private String title;
    private String value;

    public TitledValueNode(int kind) {
        super(kind);
    }

    public TitledValueNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getTitle() {
        return this.title;
    }

    public String getValue() {
        return this.value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
