package com.elrorio.script;

public class PathNode extends ExecutorState {

	private String path;
	
	public PathNode(int i) {
		super(i);
	}

	public PathNode(Context c, int i) {
		super(c, i);
	}
	
	@Override
	public Object accept(CommandVisitor v, Object data)
			throws com.elrorio.script.ScriptException {
		return v.visit(this, data);
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String p) {
		path = p;	
	}
}
