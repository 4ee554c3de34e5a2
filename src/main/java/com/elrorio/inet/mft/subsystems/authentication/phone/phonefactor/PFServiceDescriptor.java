/*
 * Mutable configuration for the phone service: a license directory, a password and whether
 * international calls are allowed. PFServiceFactory reads it to set up a PFAuth. equals and
 * hashCode use all three fields, while toString leaves the password out. The public static toggled
 * flag is read by PFService and PFServiceFactory.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public class PFServiceDescriptor implements ServiceDescriptor {
    private String licenseDirectory;
    private String password;
    private boolean internationalCallsAllowed;
    public static boolean toggled;
    private static final String[] toggles = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public PFServiceDescriptor(String licenseDirectory, String password, boolean internationalCallsAllowed) {
        setLicenseDirectory(licenseDirectory);
        setPassword(password);
        setInternationalCallsAllowed(internationalCallsAllowed);
    }

    /**
     * Leaves both strings null. Until the setters fill them, equals and hashCode throw
     * NullPointerException.
     */
    public PFServiceDescriptor() {
    }

    public String getLicenseDirectory() {
        return licenseDirectory;
    }

    public void setLicenseDirectory(String licenseDirectory) {
        this.licenseDirectory = licenseDirectory;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isInternationalCallsAllowed() {
        return internationalCallsAllowed;
    }

    public void setInternationalCallsAllowed(boolean internationalCallsAllowed) {
        this.internationalCallsAllowed = internationalCallsAllowed;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        PFServiceDescriptor that = (PFServiceDescriptor) obj;

        if (internationalCallsAllowed != that.internationalCallsAllowed) return false;
        // These calls dereference this object's fields, so a null field here throws. A null field
        // on the other object only makes equals return false.
        if (!licenseDirectory.equals(that.licenseDirectory)) return false;
        if (!password.equals(that.password)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination, where the last step adds 1 or 0. For example,
        // directory hash 7 and password hash 2 with calls allowed give 31*(31*7+2)+1 = 6790.
        int result = licenseDirectory.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + (internationalCallsAllowed ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The password never appears in the result, but the directory and the international-calls
        // flag do.
        return toggles[1] + licenseDirectory + '\'' + toggles[0] + toggles[2] + internationalCallsAllowed + '}';
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (0x71 ^ chars[0]);
        return chars;
    }
    
    // XORs each character with a five-byte repeating key
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x65 : i % 5 == 1 ? 0x2c : i % 5 == 2 ? 0x0a : i % 5 == 3 ? 0x53 : 0x71));
        return new String(chars).intern();
    }
}
