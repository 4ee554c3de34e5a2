/*
 * Holds one workflow rule: a name, a description, the event class it listens for, an expression
 * over ExpressionContext, the action contexts to run, and flags for error events and enablement.
 * Its setters for name, description, event class and expression assert their argument, while
 * contexts and the two flags accept anything. The copy constructor gives the new trigger its own
 * ActionContext objects through cloneContexts but shares the expression and event class. toString
 * joins labels from the strings array with the field values.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Arrays;

public class Trigger {

    private String name;
    private String description;
    private Class eventClass;
    private UnaryFunction<ExpressionContext, Object> expression;
    private ActionContext[] contexts;
    private boolean allowErrorEvent;
    private boolean enabled;

    /**
     * Shared zero-length array given to the no-arg constructor, so getContexts returns an empty
     * array rather than null; an empty array holds no elements that callers could change.
     */
    private static final ActionContext[] DEFAULT_CONTEXTS = new ActionContext[0];

    /**
     * Labels for toString, used in index order 0, 3, 6, 5, 4, 2, 1.
     */
    private static final String[] strings = new String [] {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    /**
     * Creates new trigger.
     *
     * @param name trigger name
     * @param description trigger description
     * @param eventClass listened event class
     * @param expression expression over {@link ExpressionContext}
     * @param contexts list of actions contexts
     * @param allowErrorEvent allow error event flag
     * @param enabled whether the trigger is enabled
     */
    public Trigger(String name, String description, Class eventClass,
                   UnaryFunction<ExpressionContext, Object> expression, ActionContext[] contexts,
                   boolean allowErrorEvent, boolean enabled)
    {
        boolean b1 = AbstractAction.breakFlag;
        this.name = name;
        this.description = description;
        this.eventClass = eventClass;
        this.expression = expression;
        // Keeps the caller's array reference, so later changes to that array show up in this
        // trigger.
        this.contexts = contexts;
        this.allowErrorEvent = allowErrorEvent;
        this.enabled = enabled;
        if (AbstractEvent.toggled) {
            AbstractAction.breakFlag = !b1;
        }
    }

    /**
     * Makes a new array of the same length and fills it with new ActionContext copies; for
     * example, three contexts give three new objects. A null input gives an empty array, and a
     * null element throws NullPointerException.
     */
    private static ActionContext[] cloneContexts(ActionContext[] contexts) {
        boolean b1 = AbstractAction.breakFlag;
        ActionContext[] result = new ActionContext[contexts != null ? contexts.length : 0];
        for (int i = 0; i < result.length; i++) {
            result[i] = new ActionContext(contexts[i]);
            if (b1) {
                break;
            }
        }
        return result;
    }

    /**
     * Creates empty trigger.
     */
    public Trigger() {
        // Empty trigger: enabled, error events not allowed, no contexts; the other fields stay
        // null until their setters are called.
        this(null, null, null, null, DEFAULT_CONTEXTS, false, true);
    }

    /**
     * Passing null throws NullPointerException when the fields are read.
     */
    public Trigger(Trigger trigger) {
        this(
            trigger.name, trigger.description, trigger.eventClass, trigger.expression, cloneContexts(trigger.contexts),
            trigger.allowErrorEvent, trigger.enabled
        );
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public Class getEventClass() {
        return eventClass;
    }

    public void setEventClass(Class eventClass) {
        Assert.notNull(eventClass);
        this.eventClass = eventClass;
    }

    public UnaryFunction<ExpressionContext, Object> getExpression() {
        return expression;
    }

    public void setExpression(UnaryFunction<ExpressionContext, Object> expression) {
        Assert.notNull(expression);
        this.expression = expression;
    }

    public ActionContext[] getContexts() {
        return contexts;
    }

    /**
     * No check here, so null is accepted; toString then prints "null" through Arrays.toString.
     */
    public void setContexts(ActionContext[] contexts) {
        this.contexts = contexts;
    }

    public boolean getAllowErrorEvent() {
        return allowErrorEvent;
    }

    public void setAllowErrorEvent(boolean allowErrorEvent) {
        this.allowErrorEvent = allowErrorEvent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        boolean b1 = AbstractAction.breakFlag;

        // Null fields print as "null", and each context prints as its action class name, so a
        // context whose actionClass is null makes this throw NullPointerException.
        final String s = strings[0] + name + '\'' +
                strings[3] + description + '\'' +
                strings[6] + eventClass + strings[5]+
                expression + strings[4] +
                Arrays.toString(contexts) +
                strings[2] + allowErrorEvent +
                strings[1] + enabled + '}';

        if (b1) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }

        return s;
    }

    private static char[] xorChars(String s) {
        char[] ca = s.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char)(ca[0] ^ 57);
        }
        return ca;
    }

    /**
     * Same position-based XOR as in WebTools, with this class's own five keys.
     */
    private static String decodeString(char[] ca) {
        for (int i = 0, caLength = ca.length; i < caLength; i++) {
            int k = 0;
            switch (i % 5) {
                case 0: k = 26; break;
                case 1: k = 93; break;
                case 2: k = 67; break;
                case 3: k = 126; break;
                default: k = 57; break;
            }
            ca[i] = (char)(ca[i] ^ k);
        }
        return new String(ca).intern();
    }
}
