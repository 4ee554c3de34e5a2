package com.elrorio.script;

public class HostNode extends ExecutorState {
	private String host;
	
	public HostNode(int p1) {
		super(p1);
	}

	public HostNode(Context c, int p2) {
		super(c, p2);
	}

	@Override
	public Object accept(CommandVisitor v, Object data)
	throws com.elrorio.script.ScriptException  {
		return v.visit(this, data);
	}
	
	public String getHost() {
		return host;
	}
	
	public void setHost(String h) {
		host = h;	
	}
}
