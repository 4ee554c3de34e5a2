package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Has the panels of a domain (its accounts and groups) reload their lists from the server. */
final class DomainRefreshTask implements Runnable {

    private final EventContext context;
    private final String domainName;

    public DomainRefreshTask(EventContext context, String domainName) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void run() {
        new TextEvent(context, domainName).fire();
    }
}
