package com.elrorio.inet.mft.subsystems.reporting.html;

import com.elrorio.util.ByteFormat;

/**
 * Helpers of the metrics formatters.
 */
class FormatterTools {

    /**
     * Brings byte counts to one measurement unit, the one of the largest value: each value is divided
     * by the unit's factor in place.
     */
    static ByteFormat.Measurement equalize(double[]... series) {
        double max = 0;
        for (double[] values : series) {
            for (double value : values) {
                max = Math.max(max, value);
            }
        }
        ByteFormat.Measurement measurement = ByteFormat.Measurement.valueOf(max);
        for (double[] values : series) {
            for (int i = 0; i < values.length; i++) {
                values[i] /= measurement.factor;
            }
        }
        return measurement;
    }
}
