package com.elrorio.script;

public class UrlNode extends ExecutorState {
	private String url;
	
	public UrlNode(int p1) {
		super(p1);
	}

	public UrlNode(Context c, int p2) {
		super(c, p2);
	}

	@Override
	public Object accept(CommandVisitor v, Object data)
	throws com.elrorio.script.ScriptException  {
		return v.visit(this, data);
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String u) {
		url = u;
	}
}
