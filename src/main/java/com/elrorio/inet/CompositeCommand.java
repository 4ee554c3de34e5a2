/*
 * Runs its steps in list order and calls sleepForDelay between consecutive steps, never before the
 * first or after the last. For three steps the order is run, sleep, run, sleep, run. clone builds
 * a new instance through the copy constructor.
 */
package com.elrorio.inet;

public class CompositeCommand extends StepSequence
{
    public CompositeCommand() {
    }

    public CompositeCommand(final CompositeCommand other) {
        super(other);
    }

    @Override
    public Object clone() {
        return new CompositeCommand(this);
    }

    @Override
    protected void execute() throws Exception {
        final int stepCount = this.steps.size();
        for (int i = 0; i < stepCount; ++i) {
            if (i > 0) {
                this.sleepForDelay();
            }
            // Each step must be a TransferTask; any other element type throws ClassCastException.
            final TransferTask task = (TransferTask) this.steps.get(i);
            this.runStep(task);
        }
    }
}
