/*
 * Stand-in for a phone sign-in service's SDK (net.phonefactor.pfsdk.PFAuth, not served by any
 * registry). The service is not rebuilt: this stand-in places no call and never confirms one.
 */
package net.phonefactor.pfsdk;

import java.io.File;

/**
 * Asks the phone sign-in service to call a user and confirm the sign-in.
 */
public class PFAuth {

    private String licenseDirectory;
    private boolean internationalCallsAllowed;

    /**
     * Reads the licence from its folder; the folder must exist.
     */
    public void initialize(String licenseDirectory, String password) throws Exception {
        if (!new File(licenseDirectory).isDirectory()) {
            throw new Exception("no licence folder: " + licenseDirectory);
        }
        this.licenseDirectory = licenseDirectory;
    }

    public void setAllowInternationalCalls(boolean allowed) {
        this.internationalCallsAllowed = allowed;
    }

    /**
     * Would call the user's phone; this stand-in reaches no service, so the sign-in is never confirmed.
     */
    public PFAuthResult authenticate(String login, String countryCode, String number, String extension, String pin) {
        return new PFAuthResult(false, 0, "no phone sign-in service in this build", "call not placed for " + login);
    }

    public String toString() {
        return "PFAuth{" + licenseDirectory + ", international=" + internationalCallsAllowed + "}";
    }
}
