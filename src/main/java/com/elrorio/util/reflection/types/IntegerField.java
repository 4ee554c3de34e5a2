package com.elrorio.util.reflection.types;

import com.elrorio.util.Assert;
import com.elrorio.util.reflection.FieldType;

/**
 * A whole number in a range, set in steps.
 */
public class IntegerField implements FieldType {

    private final int defaultValue;
    private final int minValue;
    private final int maxValue;
    private final int stepValue;

    /** A number of any (non-negative) size. */
    public IntegerField(int defaultValue) {
        this(defaultValue, 0, Integer.MAX_VALUE, 1);
    }

    public IntegerField(int defaultValue, int minValue, int maxValue, int stepValue) {
        Assert.isTrue(minValue <= defaultValue && defaultValue <= maxValue, "default value out of range");
        this.defaultValue = defaultValue;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.stepValue = stepValue;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getStepValue() {
        return stepValue;
    }

}
