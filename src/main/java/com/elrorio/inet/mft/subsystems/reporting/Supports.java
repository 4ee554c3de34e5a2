package com.elrorio.inet.mft.subsystems.reporting;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryPredicate;

/**
 * True for the formatters that support the given metrics.
 */
class Supports<T extends MetricsFormatter> extends UnaryPredicate<T> {

    private final Metrics metrics;

    Supports(Metrics metrics) {
        Assert.notNull(metrics);
        this.metrics = metrics;
    }

    public boolean evaluate(T formatter) {
        return formatter.supports(metrics);
    }
}
