/*
 * Asks TemplateListHandler handlers, through exportLogs, for a RecordSource covering a start and
 * end time. A handler answers by calling setResponse, which stores the source and also marks the
 * event handled, and that is what lets dispatch's assertHandled check pass.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.util.Date;

public class DateRangeEvent extends AbstractEvent {
    //region Fields
    private final Date startTime;
    private final Date endTime;
    /**
     * Stays null until a handler calls setResponse.
     */
    private RecordSource response;
    //endregion

    //region Constructors
    public DateRangeEvent(EventContext context, Date startTime, Date endTime) {
        super(context);
        // Neither bound is checked, so either may be null and the start may come after the end.
        this.startTime = startTime;
        this.endTime = endTime;
    }
    //endregion

    //region Accessors
    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public RecordSource getResponse() {
        return response;
    }

    public void setResponse(RecordSource response) {
        Assert.notNull(response);
        this.response = response;
        // Storing a response counts as handling, so a handler needs no separate setHandled call.
        this.setHandled();
    }
    //endregion

    //region Methods
    public DateRangeEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }
    //endregion

    //region Overrides of AbstractEvent
    @Override
    protected void accept(EventHandler handler) {
        ((TemplateListHandler) handler).exportLogs(this);
    }
    //endregion
}
