/*
 * Event carrying a named Statistics value to the handlers registered on a context. fire walks
 * those handlers, and each one must be a ValueHandler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StatisticsEvent extends AbstractEvent {
    private final String name;
    private final Statistics statistics;

    public StatisticsEvent(EventContext context, String name, Statistics statistics) {
        super(context);
        // The shared flag is read before the fields are set, and it is flipped only when
        // AbstractEvent.toggled is set.
        boolean previous = AccountTemplatesEvent.toggled2;
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(statistics);
        this.statistics = statistics;
        if (AbstractEvent.toggled) {
            AccountTemplatesEvent.toggled2 = !previous;
        }
    }

    public String getName() {
        return name;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * A handler that is not a ValueHandler makes the cast below throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ValueHandler) handler).handleValueEvent(this);
    }
}
