/*
 * Tree node storing one text string; the field has package access, so classes in this package can
 * read or set it without the accessors.
 */
package com.elrorio.script;

public class LiteralNode extends ExecutorState {
    String text;

    public LiteralNode(int kind) {
        super(kind);
    }

    public LiteralNode(Context context, int kind) {
        super(context, kind);
    }

    @Override
    public Object accept(CommandVisitor commandVisitor, Object arg) throws ScriptException {
        return commandVisitor.visit(this, arg);
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
