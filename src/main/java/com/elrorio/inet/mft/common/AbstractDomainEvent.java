package com.elrorio.inet.mft.common;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractDomainEvent extends AbstractEvent {

    protected final Calendar calendar = Calendar.getInstance();
    protected final Map<String, Object> attributes = CollectionTools.newMap();
    public static boolean active;

    protected AbstractDomainEvent(EventContext context) {
        super(context);
    }

    public Domain getDomain() {
        return ((Domain) context);
    }

    public String getDomainName() {
        return getDomain().getName();
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    public int getMillisecond() {
        return calendar.get(Calendar.MILLISECOND);
    }

    public int getDayOfWeek() {
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return (day == 0 ? 7 : day);
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getDayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public int getWeekOfMonth() {
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    public int getWeekOfYear() {
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public Iterator<String> attributes() {
        return attributes.keySet().iterator();
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public AbstractDomainEvent setAttribute(String name, Object value) {
        attributes.put(name, value);
        return this;
    }

    public void fire() {
        iterateHandlers();
    }

    protected boolean isCustomAttributePresent() {
        return !attributes.isEmpty();
    }

}
