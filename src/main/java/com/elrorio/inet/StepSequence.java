package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * A container for multiple steps. A "step" is just another (child) task
 * which can be included into the "parent" steps container.
 * <p/>
 * After each step completes, the parent task takes over its status message and error.
 */
public abstract class StepSequence extends ExchangeTask {

    //region Fields
    private static final long serialVersionUID = 0L;
    /**
     * The list of steps, or TransferTask objects, this task will run.
     */
    protected final List steps;

    /**
     * The delay in milliseconds between each step in the sequence.
     */
    protected long delay;

    //endregion

    //region Constructors

    /**
     * Creates a new StepSequence.
     */
    public StepSequence() {
        steps = new ArrayList();
        delay = 0;
    }

    protected StepSequence(StepSequence source) {
        super(source);

        steps = new ArrayList(source.steps);
        delay = source.delay;
    }

    //endregion

    //region Component Interface

    /**
     * Add a step to the end of the list of steps in this object.
     *
     * @param step the component (step) to add.
     */
    public void add(final TransferTask step) {
        Assert.notNull(step);

        steps.add(step);
    }

    /**
     * Set the step value at the specified index.
     *
     * @param step  the component (step) to set.
     * @param index the index to set.
     */
    public void setStep(final TransferTask step, final int index) {
        Assert.notNull(step);

        steps.set(index, step);
    }

    /**
     * Remove the specified step.
     *
     * @param step a TransferTask to remove.
     */
    public void remove(final TransferTask step) {
        steps.remove(step);
    }

    /**
     * Remove the step at the given index.
     *
     * @param index a task's index to remove.
     */
    public void removeAt(final int index) {
        steps.remove(index);
    }

    /**
     * Clear (erase) ALL steps in the sequence.
     */
    public void clear() {
        steps.clear();
    }

    /**
     * Get the delay in milliseconds between each step in the sequence.
     *
     * @return the delay in milliseconds between each step in the sequence.
     */
    public long getDelay() {
        return delay;
    }

    /**
     * Set the delay in milliseconds between each step in the sequence.
     * <p/>
     * Note: This value defaults to zero i.e. 0, so if you wish to add a delay, please set it explicitly!
     *
     * @param delay the delay in milliseconds between each step in the sequence.
     */
    public void setDelay(final long delay) {
        Assert.greaterOrEqual(delay, 0L, strings);

        this.delay = delay;
    }

    //endregion

    //region Component Operations

    /**
     * Runs the given step and takes over its status message and error.
     *
     * @param step a "step" to run.
     */
    protected void runStep(final TransferTask step) {
        // set defaults: request, listener, and label
        applyDefaults(step);

        step.run();

        if (step.getStatusMessage() != null && step.getStatusMessage().length() > 0) {
            errorText = step.getStatusMessage();
        }

        failure = step.getError();
    }

    protected void applyDefaults(final TransferTask step) {
        step.setRequest(connection);
        step.setListener2(channel);
        step.setLabel(target);
    }

    protected void sleepForDelay() {
        if (delay == 0) {
            return;
        }

        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // do nothing
        }
    }

    //endregion

    //region Strings
    private static final String strings = decodeToString(decodeToChars(""));
    //endregion

    //region Implementation
    private static char[] decodeToChars(final String raw) {
        final char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }

        return chars;
    }

    private static String decodeToString(final char[] chars) {
        final char[] c = chars;
        final int i0 = c.length;

        for (int i = 0; i < i0; i++) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 36 : (i % 5 == 1 ? 33 : (i % 5 == 2 ? 37 : (i % 5 == 3 ? 17 : 9)))));
        }

        return new String(c).intern();
    }
    //endregion
}
