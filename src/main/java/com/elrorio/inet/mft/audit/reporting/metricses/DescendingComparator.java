package com.elrorio.inet.mft.audit.reporting.metricses;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders named entries by value, the largest first.
 */
final class DescendingComparator implements Comparator<Map.Entry<String, NamedEntry>> {
    public int compare(Map.Entry<String, NamedEntry> first, Map.Entry<String, NamedEntry> second) {
        return second.getValue().compareTo(first.getValue());
    }
}
