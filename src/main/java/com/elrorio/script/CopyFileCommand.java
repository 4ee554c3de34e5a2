package com.elrorio.script;

public class CopyFileCommand extends ExecutorState {
	private String min;
	private String max;

	public CopyFileCommand(int i) {
		super(i);
	}

	public CopyFileCommand(Context c, int i) {
		super(c, i);
	}

	@Override
	public Object accept(CommandVisitor v, Object data)
			throws com.elrorio.script.ScriptException {
		return v.visit(this, data);
	}
	
	public String getMin() {
		return min;
	}
	
	public String getMax() {
		return max;
	}
	
	public void setMin(String m) {
		min = m;
	}
	
	public void setMax(String m) {
		max = m;
	}
}
