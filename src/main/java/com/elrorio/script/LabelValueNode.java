/*
 * Tree node holding a label string and a value string, both null until their setters run, and
 * routing visitors to the visit overload for this class.
 */
package com.elrorio.script;

public class LabelValueNode extends ExecutorState {
    private String label;
    private String value;

    public LabelValueNode(int kind) {
        super(kind);
    }

    public LabelValueNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
