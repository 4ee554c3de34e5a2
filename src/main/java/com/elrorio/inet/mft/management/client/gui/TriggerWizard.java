/*
 * Runs a three-step wizard for editing a Trigger: a trigger page, an expression page and a context
 * page. The expression and context pages both depend on the trigger's event class. When the user
 * leaves the first page after changing that class, those pages are reloaded and their contents
 * cleared. buildTrigger collects the pages' values into a new Trigger.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.Dimension;
import java.util.Collection;
import java.util.LinkedList;

final class TriggerWizard extends AbstractWizard {

    private static final String titleFormat = decodeString(toXorChars(""));

    /**
     * Size of wizard dialog.
     */
    private static final Dimension wizardSize = new Dimension(700, 530);

    /**
     * Holds the event class the expression and context pages were last loaded for, so nextItem can
     * tell whether the selection on the trigger page changed.
     */
    private Class eventClass;

    private final TriggerEditorPanel triggerPage;
    private final ExpressionEditorPanel expressionPage;
    private final TriggerContextPanel contextPage;
    private final Collection<ObjectProperty> properties;

    public TriggerWizard(EventContext context, Trigger trigger, Collection<ObjectProperty> properties) {
        // The empty title is replaced below, once the steps are added and the step count is known.
        super(null, "", context);
        this.properties = properties;
        eventClass = trigger.getEventClass();
        // create the panels
        triggerPage = new TriggerEditorPanel(this.context);
        triggerPage.populate(trigger);
        addStep(triggerPage);
        expressionPage = new ExpressionEditorPanel(this.context, this.properties);
        expressionPage.loadProperties(eventClass);
        expressionPage.setExpression(trigger.getExpression());
        addStep(expressionPage);
        contextPage = new TriggerContextPanel(this.context);
        // Only FileUploadEvent gets the property collection; every other event class gets an empty
        // list.
        contextPage.updateProperties(eventClass, eventClass == FileUploadEvent.class ? this.properties : new LinkedList());
        contextPage.setContexts(trigger.getContexts());
        addStep(contextPage);

        // Called after all three addStep calls, so the title counts 3 steps.
        setTitle(getTitle());
        // packed is cleared before setSize, so the dialog uses the fixed size rather than a packed
        // one.
        packed = false;
        setSize(wizardSize);
    }

    public String getTitle() {
        Object[] args = new Object[2];
        // currentItem is zero-based. On the first page with three steps, the arguments are 1 and
        // 3.
        args[0] = currentItem + 1;
        args[1] = steps.size();
        return new StringResource(context, titleFormat).toString(args);
    }

    public Trigger buildTrigger() {
        // The event class comes from the trigger page, not from the eventClass field, so it
        // reflects the page even before nextItem has run.
        Trigger trigger = new Trigger();
        trigger.setName(triggerPage.getTriggerName());
        trigger.setEventClass(triggerPage.getEventClass());
        trigger.setDescription(triggerPage.getDescription());
        trigger.setExpression(expressionPage.getExpression());
        trigger.setContexts(contextPage.getContexts());
        trigger.setAllowErrorEvent(triggerPage.isAllowErrorEvent());
        trigger.setEnabled(triggerPage.isTriggerEnabled());
        return trigger;
    }

    protected void nextItem() {
        // The dependent pages are reloaded only when leaving the trigger page. Other steps go
        // straight to the superclass.
        if (steps.get(currentItem) == triggerPage) {
            // If the event class is unchanged, the expression and contexts already entered are
            // kept.
            if (!triggerPage.getEventClass().equals(eventClass)) {
                eventClass = triggerPage.getEventClass();
                expressionPage.loadProperties(eventClass);
                expressionPage.resetExpression();
                contextPage.updateProperties(eventClass, eventClass == FileUploadEvent.class ? properties : new LinkedList());
                // Existing contexts are replaced with an empty array, since they were built for
                // the old event class.
                contextPage.setContexts(new ActionContext[0]);
            }
        }
        // The step advances only after the dependent pages are updated, so the next page shows
        // data for the new class.
        super.nextItem();
    }

    private static char[] toXorChars(final String str) {
        final char[] chs = str.toCharArray();
        if (chs.length == 1) {
            // A single-character input is XORed with 0x19 before decodeString runs.
            chs[0] = (char) (chs[0] ^ 0x19);
        }
        return chs;
    }

    private static String decodeString(final char[] chs) {
        for (int i = 0, len = chs.length; i < len; i++) {
            // The key index repeats every 5 chars. For example, i = 5 uses 0x13 again.
            chs[i] = (char) (chs[i] ^ ((i % 5) == 0 ? 0x13 : (i % 5) == 1 ? 0x57 : (i % 5) == 2 ? 0x0c : (i % 5) == 3 ? 0x31 : 0x19));
        }
        return new String(chs).intern();
    }

}
