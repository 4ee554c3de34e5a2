package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** Replaces the IP access rules of a domain. */
public class SetAccessRulesMsg extends ManagerMsg {

    private final String domainName;
    private final IPAccessRule[] rules;

    public static SetAccessRulesMsg createOutgoing(ClientSessionContext context, String domainName, IPAccessRule[] rules) {
        return new SetAccessRulesMsg(context, new GetIdRequest(context).fire().getId(), domainName, rules);
    }

    public SetAccessRulesMsg(ClientSessionContext context, long id, String domainName, IPAccessRule[] rules) {
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(rules);
        this.rules = rules;
    }

    public String getDomainName() {
        return domainName;
    }

    public IPAccessRule[] getRules() {
        return rules;
    }

    public String getName() {
        return "SetAccessRules";
    }

    public String getParametersString() {
        return "id=" + id;
    }

    protected void accept(EventHandler handler) {
        ((SetAccessRulesMsg$Handler) handler).handle(this);
    }
}
