package com.elrorio.script;

public class NameNode extends ExecutorState {
	private String name;
	
	public NameNode(int id) {
		super(id);
	}
	
	public NameNode(Context c, int id) {
		super(c, id);
	}
	
	@Override
	public Object accept(CommandVisitor v, Object data)
			throws com.elrorio.script.ScriptException {
		return v.visit(this, data);
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	
}
