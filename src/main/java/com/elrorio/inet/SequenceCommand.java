/*
 * Step sequence that runs its steps in order and stops at the first one that leaves failure null;
 * clone uses the copy constructor.
 */
package com.elrorio.inet;

public class SequenceCommand extends StepSequence {

    public SequenceCommand() {
    }

    public SequenceCommand(SequenceCommand other) {
        super(other);
    }

    @Override
    public Object clone() {
        return new SequenceCommand(this);
    }

    @Override
    protected void execute() throws Exception {
        int size = steps.size();
        for (int i = 0; i < size; ++i) {
            if (i > 0) {
                // Clearing failure means each later step is judged only on its own outcome, and if
                // every step fails, the last failure remains.
                failure = null;
                sleepForDelay();
            }
            runStep((TransferTask)steps.get(i));
            if (failure == null) {
                return;
            }
        }
    }
}
