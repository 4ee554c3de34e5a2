package com.elrorio.script;

public class ExecCommand extends ExecutorState {
	private String id;

	public ExecCommand(int i) {
		super(i);
	}

	public ExecCommand(Context c, int i) {
		super(c, i);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public Object accept(CommandVisitor v, Object data) throws ScriptException {
		return v.visit(this, data);
	}
}
