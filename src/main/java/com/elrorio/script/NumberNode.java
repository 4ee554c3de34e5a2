package com.elrorio.script;

public class NumberNode extends ExecutorState {

	private String number;
	
	public NumberNode(int p1) {
		super(p1);
	}
	
	public NumberNode(Context c, int p2) {
		super(c, p2);
	}
	
	@Override
	public Object accept(CommandVisitor v, Object data)
			throws com.elrorio.script.ScriptException {
		return v.visit(this, data);
	}
	
	public String getNumber() {
		return number;
	}
	
	public void setNumber(String n) {
		number = n;
	}
}
