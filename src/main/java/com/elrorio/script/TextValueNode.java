/*
 * Tree node holding a text string and a value string, both null until their setters run, and
 * routing visitors to the visit overload for this class.
 */
package com.elrorio.script;

public class TextValueNode extends ExecutorState {
    private String text;
    private String value;

    public TextValueNode(int kind) {
        super(kind);
    }

    public TextValueNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getText() {
        return this.text;
    }

    public String getValue() {
        return this.value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
