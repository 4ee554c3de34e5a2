package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** Replaces the list of database driver classes. */
public class SetDBDriversMsg extends ManagerMsg {

    private final String[] drivers;

    public static SetDBDriversMsg createOutgoing(ClientSessionContext context, String[] drivers) {
        return new SetDBDriversMsg(context, new GetIdRequest(context).fire().getId(), drivers);
    }

    public SetDBDriversMsg(ClientSessionContext context, long id, String[] drivers) {
        super(context, id);
        Assert.notNull(drivers);
        this.drivers = drivers;
    }

    public String[] getDrivers() {
        return drivers;
    }

    public String getName() {
        return "SetDBDrivers";
    }

    public String getParametersString() {
        return "id=" + id;
    }

    protected void accept(EventHandler handler) {
        ((SetDBDriversMsg$Handler) handler).handle(this);
    }
}
