/*
 * Tree node holding a label and a value string, each null until its setter runs; accept routes
 * visitors to the visit overload declared for this class.
 */
package com.elrorio.script;

public class ReversedLabelValueNode extends ExecutorState {
    private String label;
    private String value;

    public ReversedLabelValueNode(int kind) {
        super(kind);
    }

    public ReversedLabelValueNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
