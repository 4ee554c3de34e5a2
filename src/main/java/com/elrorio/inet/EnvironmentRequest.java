package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * The OPTS command: a command name and its options.
 */
public final class EnvironmentRequest extends Command {

    private final String variableName;
    private final String variableValue;

    public EnvironmentRequest(ClientSessionContext context, String variableName, String variableValue) {
        super(context);
        Assert.notNull(variableName);
        this.variableName = variableName;
        Assert.notNull(variableValue);
        this.variableValue = variableValue;
    }

    public String getVariableName() {
        return variableName;
    }

    public String getVariableValue() {
        return variableValue;
    }

    @Override
    public String getName() {
        return "OPTS";
    }

    @Override
    public String getParametersString() {
        return variableName + " " + variableValue;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ResponseEventHandler2) handler).onEnvironmentRequest(this);
    }
}
