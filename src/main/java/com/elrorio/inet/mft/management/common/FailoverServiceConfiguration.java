/*
 * Holds failover settings: a manager configuration, an optional substitution string, and enabled
 * and forceStart flags. equals compares enabled, substitution (null-aware) and the
 * managerConfiguration bindings through isSameBinding; forceStart is left out. toString prints all
 * four fields between labels.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class FailoverServiceConfiguration {

    private ManagerConfiguration managerConfiguration;
    private String substitution;
    private boolean enabled;
    private boolean forceStart;

    private static final String[] toStringLabels;

    static {
        toStringLabels = new String[]{
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
                decodeString(toCharBuffer("")),
        };
    }

    /**
     * setManagerConfiguration rejects null, so this constructor never leaves the manager
     * configuration unset.
     */
    public FailoverServiceConfiguration(ManagerConfiguration managerConfiguration, String substitution, boolean enabled, boolean forceStart) {
        setManagerConfiguration(managerConfiguration);
        setSubstitution(substitution);
        setEnabled(enabled);
        setForceStart(forceStart);
    }

    /**
     * Leaves managerConfiguration null until setManagerConfiguration is called.
     */
    public FailoverServiceConfiguration() {
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public String getSubstitution() {
        return substitution;
    }

    public void setSubstitution(String substitution) {
        this.substitution = substitution;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isForceStart() {
        return forceStart;
    }

    public void setForceStart(boolean forceStart) {
        this.forceStart = forceStart;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FailoverServiceConfiguration that = (FailoverServiceConfiguration) o;

        if (enabled != that.enabled) {
            return false;
        }
        // Two null substitutions count as equal; null against a non-null value does not.
        if (substitution != null ? !substitution.equals(that.substitution) : that.substitution != null) {
            return false;
        }

        // Uses isSameBinding rather than equals. Two objects that differ only in forceStart are
        // equal.
        return (managerConfiguration.isSameBinding(that.managerConfiguration));
    }

    @Override
    public String toString() {
        // Prints the manager configuration, substitution (followed by a quote), enabled and
        // forceStart, each after its label, and closes with a brace.
        return toStringLabels[3] + managerConfiguration + toStringLabels[2] + substitution + '\'' + toStringLabels[1] + enabled + toStringLabels[0] + forceStart + '}';
    }

    /**
     * A one-character input is XORed with 0x61 here and then with 0x40 in decodeString; other
     * lengths pass through unchanged.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index mod 5 (0x40, 0x3c, 0x17, 0x34, 0x61),
     * then interns the result.
     */
    private static String decodeString(char[] x) {
        int size = x.length;
        for (int i = 0; size > i; ++i) {
            switch (i % 5) {
                case 0: {
                    x[i] = (char) (x[i] ^ 0x40);
                    break;
                }
                case 1: {
                    x[i] = (char) (x[i] ^ 0x3c);
                    break;
                }
                case 2: {
                    x[i] = (char) (x[i] ^ 0x17);
                    break;
                }
                case 3: {
                    x[i] = (char) (x[i] ^ 0x34);
                    break;
                }
                default: {
                    x[i] = (char) (x[i] ^ 0x61);
                }
            }
        }
        return new String(x).intern();
    }
}
