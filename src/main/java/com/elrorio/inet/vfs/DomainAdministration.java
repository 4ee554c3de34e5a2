/*
 * Holds seven administration settings for an account as a plain mutable bean: a nullable count, a
 * directory string and five flags. It also has a copy constructor and a string form built from
 * stored label strings.
 */
package com.elrorio.inet.vfs;

public class DomainAdministration {

    /**
     * Nullable, so null leaves the count unset, unlike the primitive flags, which default to
     * false.
     */
    private Integer maxOwnedCount;
    private boolean manageNonOwned;
    private boolean allowGroupAssignment;
    private boolean allowResourceMapping;
    private String restrictDir;
    private boolean shareQuotas;
    private boolean allowSetPhoneAuth;

    public DomainAdministration() {
    }

    public DomainAdministration(DomainAdministration that) {
        // Copies field by field; the Integer and String values are immutable, so the copy shares
        // nothing that can change.
        this.maxOwnedCount = that.maxOwnedCount;
        this.manageNonOwned = that.manageNonOwned;
        this.allowGroupAssignment = that.allowGroupAssignment;
        this.allowResourceMapping = that.allowResourceMapping;
        this.restrictDir = that.restrictDir;
        this.shareQuotas = that.shareQuotas;
        this.allowSetPhoneAuth = that.allowSetPhoneAuth;
    }

    public Integer getMaxOwnedCount() {
        return maxOwnedCount;
    }

    public void setMaxOwnedCount(Integer maxOwnedCount) {
        this.maxOwnedCount = maxOwnedCount;
    }

    public boolean isManageNonOwned() {
        return manageNonOwned;
    }

    public void setManageNonOwned(boolean manageNonOwned) {
        this.manageNonOwned = manageNonOwned;
    }

    public boolean isAllowGroupAssignment() {
        return allowGroupAssignment;
    }

    public void setAllowGroupAssignment(boolean allowGroupAssignment) {
        this.allowGroupAssignment = allowGroupAssignment;
    }

    public boolean isAllowResourceMapping() {
        return allowResourceMapping;
    }

    public void setAllowResourceMapping(boolean allowResourceMapping) {
        this.allowResourceMapping = allowResourceMapping;
    }

    public String getRestrictDir() {
        return restrictDir;
    }

    public void setRestrictDir(String restrictDir) {
        this.restrictDir = restrictDir;
    }

    public boolean isShareQuotas() {
        return shareQuotas;
    }

    public void setShareQuotas(boolean shareQuotas) {
        this.shareQuotas = shareQuotas;
    }

    public boolean isAllowSetPhoneAuth() {
        return allowSetPhoneAuth;
    }

    public void setAllowSetPhoneAuth(boolean allowSetPhoneAuth) {
        this.allowSetPhoneAuth = allowSetPhoneAuth;
    }

    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    public String toString() {
        // Concatenates each field after a label taken from encodedStrings in a fixed,
        // non-sequential index order, adds a quote after restrictDir and closes with '}'. A null
        // count or directory prints as "null".
        return encodedStrings[6] + maxOwnedCount +
                encodedStrings[3] + manageNonOwned + encodedStrings[5] +
                allowGroupAssignment + encodedStrings[0] + allowResourceMapping + encodedStrings[4] +
                restrictDir + '\'' + encodedStrings[1] + shareQuotas + encodedStrings[2] +
                allowSetPhoneAuth + '}';
    }


    //xor-encoded string hiding implementation

    private static char[] toXorChars(String src) {
        // A single-character input is first XORed with '/', so that character receives both this
        // key and decodeString's first key.
        char[] result = src.toCharArray();
        if (result.length == 1) {
            result[0] ^= '/';
        }
        return result;
    }

    private static String decodeString(char[] src) {
        for (int i = 0, iMax = src.length; i < iMax; i++) {
            char c = src[i];
            int xorKey;
            // Picks the key by position modulo 5, so characters 0, 5, 10 and so on share a key;
            // XORing twice with the same key restores the input.
            switch (i % 5) {
                case 0:
                    xorKey = 'O';
                    break;
                case 1:
                    xorKey = 'T';
                    break;
                case 2:
                    xorKey = 't';
                    break;
                case 3:
                    xorKey = '}';
                    break;
                default:
                    xorKey = '/';
            }
            src[i] = (char) (c ^ xorKey);
        }
        // Interning returns the pooled canonical instance, so equal label strings share one
        // object.
        return new String(src).intern();
    }

}
