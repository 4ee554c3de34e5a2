/*
 * Runs a three-step wizard that builds a workflow trigger. The steps are an event step, a
 * condition-expression step built from the given object properties, and a context step. When the
 * user leaves the event step with a different event class, the other two steps are reloaded for
 * that class and reset. buildTrigger gathers the name, event class, description, expression,
 * contexts and both flags from the steps into a new Trigger. The title shows the current step
 * number and the step count.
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

final class TriggerPickerDialog extends AbstractWizard {

	/**
	 * The event class the later steps were last loaded for. It is null until the first move off
	 * the event step, so that first move always reloads.
	 */
	private Class currentEventClass;

	public TriggerPickerDialog(EventContext context, Collection<ObjectProperty> objectProperties) {
		super(null, "", context);
		this.objectProperties = objectProperties;
		eventStep = new TriggerEditorPanel(this.context);
		addStep(eventStep);
		expressionStep = new ExpressionEditorPanel(this.context, objectProperties);
		addStep(expressionStep);
		contextStep = new TriggerContextPanel(this.context);
		addStep(contextStep);
		// Set after all steps are added, because getTitle reads steps.size().
		setTitle(getTitle());
		packed = false;
		setSize(wizardSize);
	}

	@Override
	public String getTitle() {
		// currentItem is zero-based, so on the first of three steps the arguments are 1 and 3.
		return new StringResource(context, titleKey).toString(new Object[] { Integer.valueOf(currentItem + 1),
			Integer.valueOf(steps.size()) });
	}

	public Trigger buildTrigger() {
		Trigger trigger = new Trigger();
		trigger.setName(eventStep.getTriggerName());
		trigger.setEventClass(eventStep.getEventClass());
		trigger.setDescription(eventStep.getDescription());
		trigger.setExpression(expressionStep.getExpression());
		trigger.setContexts(contextStep.getContexts());
		trigger.setAllowErrorEvent(eventStep.isAllowErrorEvent());
		trigger.setEnabled(eventStep.isTriggerEnabled());
		return trigger;
	}

	@Override
	protected void nextItem() {
		// A reload happens only when leaving the event step with a changed class. Going back and
		// forward with the same class keeps the user's expression and contexts.
		if (steps.get(currentItem) == eventStep && !eventStep.getEventClass().equals(currentEventClass)) {
			currentEventClass = eventStep.getEventClass();
			expressionStep.loadProperties(currentEventClass);
			expressionStep.resetExpression();
			// Only FileUploadEvent receives the supplied object properties for its contexts; every
			// other class gets an empty list. In both cases the chosen contexts are cleared next.
			contextStep.updateProperties(currentEventClass, currentEventClass == (FileUploadEvent.class) ?
				objectProperties :
				new LinkedList<ObjectProperty>());
			contextStep.setContexts(new ActionContext[0]);
		}
		// The reload runs before the superclass advances, so the next step already shows data for
		// the new event class.
		super.nextItem();
	}

	private static final String titleKey = decodeString(toXorChars(""));
	private static final Dimension wizardSize = new Dimension(700, 530);
	private final TriggerEditorPanel eventStep;
	private final ExpressionEditorPanel expressionStep;
	private final TriggerContextPanel contextStep;
	private final Collection<ObjectProperty> objectProperties;

	/**
	 * A one-character input is XORed with 27, then decodeString XORs every character with a key
	 * chosen by index modulo 5 and interns the resulting title key.
	 */
	private static char[] toXorChars(String stringToDecode) {
		char[] chars = stringToDecode.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 27;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			chars[i] ^=
				(i % 5 == 0 ? 'j' : i % 5 == 1 ? '\007' : i % 5 == 2 ? '-' : i % 5 == 3 ? 'I' : 27);
		}
		return new String(chars).intern();
	}

}
