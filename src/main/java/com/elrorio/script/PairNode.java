package com.elrorio.script;

public class PairNode extends ExecutorState {
	private String value;
	private String label;
	
	public PairNode(int i) {
		super(i);
	}

	public PairNode(Context c, int i) {
		super(c, i);
	}
	
	@Override
	public Object accept(CommandVisitor v, Object data)
			throws com.elrorio.script.ScriptException {
		return v.visit(this, data);
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setLabel(String l) {
		label = l;
	}
	
	public void setValue(String v) {
		value = v;
	}
	
}
