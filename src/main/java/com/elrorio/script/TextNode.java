package com.elrorio.script;

public class TextNode extends ExecutorState {
    private String text;

    public TextNode(int id) {
        super(id);
    }

    public TextNode(Context c, int id) {
        super(c, id);
    }

    @Override
    public Object accept(CommandVisitor v, Object data)
            throws com.elrorio.script.ScriptException {
        return v.visit(this, data);
    }

    public String getText() {
        return text;
    }

    public void setText(String t) {
        text = t;
    }
}
