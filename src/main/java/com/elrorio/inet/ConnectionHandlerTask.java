/*
 * Accepts connections from a Connector and turns each one into a session: it wraps the connection
 * in a ConnectionContext tied to the shared event context, fires a PayloadEvent2 for it, then
 * queues a SessionTask for it on the task executor.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

public class ConnectionHandlerTask extends ConnectionTask {

    private final EventContext eventContext;
    private final TaskExecutor taskExecutor;

    public ConnectionHandlerTask(Connector connector, EventContext eventContext, TaskExecutor taskExecutor) {

        super(connector);
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(taskExecutor);
        this.taskExecutor = taskExecutor;
    }

    @Override
    public void cancel() {

        // The executor is stopped only after the connection task itself has been cancelled.
        super.cancel();
        taskExecutor.stop();
    }

    @Override
    protected void onConnection(Connection connection) {

        ConnectionContext connectionContext = new ConnectionContext(eventContext, connection, true);
        new PayloadEvent2(eventContext, connectionContext).fire();
        taskExecutor.addTask(new SessionTask(connectionContext));
    }
}
