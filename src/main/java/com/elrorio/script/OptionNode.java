package com.elrorio.script;

public class OptionNode extends ExecutorState {
	private String key;
	private String value;
	
	public OptionNode(int p1) {
		super(p1);
	}

	public OptionNode(Context c, int p2) {
		super(c, p2);
	}
	
	@Override
	public Object accept(CommandVisitor v, Object data)
			throws com.elrorio.script.ScriptException {
		return v.visit(this, data);
	}
	
	public String getKey() {
		return key;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setKey(String k) {
		key = k;
	}
	
	public void setValue(String v) {
		value = v;
	}
	
}
