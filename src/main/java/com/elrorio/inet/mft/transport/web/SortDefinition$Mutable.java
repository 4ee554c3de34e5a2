/*
 * Holds a mutable sort setting made of a property name, a case-insensitivity flag and a direction
 * flag, which PropertyComparator reads on each comparison. The constructor routes through the
 * setters, so the same normalisation applies whether values are given at construction or changed
 * later.
 */
package com.elrorio.inet.mft.transport.web;

import com.elrorio.util.event.AbstractEvent;

public class SortDefinition$Mutable implements SortDefinition {

        private String property;
        private boolean ignoreCase;
        private boolean ascending;
        public static boolean aroundCallNesting;

        public boolean isIgnoreCase() {
            return ignoreCase;
        }

        public boolean isAscending() {
            return ascending;
        }

        public SortDefinition$Mutable(String property, boolean ignoreCase, boolean ascending) {

            boolean shouldProceed = aroundCallNesting;
            // Going through the setter means a null property passed to the constructor is replaced
            // just as it would be by a later setProperty call.
            setProperty(property);
            setIgnoreCase(ignoreCase);
            setAscending(ascending);
            if (AbstractEvent.toggled) {
                aroundCallNesting = !shouldProceed;
            }
        }

        public String getProperty() {
            return property;
        }

        public void setProperty(String property) {
            // A null argument is replaced, so getProperty never returns null.
            this.property = property != null ? property : "";
        }

        public void setIgnoreCase(boolean ignoreCase) {
            this.ignoreCase = ignoreCase;
        }


        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }
    }
