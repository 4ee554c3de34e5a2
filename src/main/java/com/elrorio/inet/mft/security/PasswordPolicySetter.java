/*
 * Receiver for a policy's settings: PasswordPolicy.applyPolicyTo calls each of these setters once
 * with its current values.
 */
package com.elrorio.inet.mft.security;

public interface PasswordPolicySetter {

    /**
     * Wrapper types allow null; in PasswordPolicy a null length, age or history length turns the
     * matching check off.
     */
    void setMinPasswordLength(Integer minPasswordLength);

    /**
     * Treated as milliseconds: PasswordPolicy adds it to the password date to get the expiry date.
     */
    void setMaxPasswordAge(Long maxPasswordAge);

    void setPasswordExpirationNotificationDays(Integer passwordExpirationNotificationDays);

    void setEqualPasswordsHistoryLength(Integer equalPasswordsHistoryLength);

    void setUppercaseRequired(boolean uppercaseRequired);

    void setLowercaseRequired(boolean lowercaseRequired);

    void setNumericRequired(boolean numericRequired);

    void setNonAlphaNumericRequired(boolean nonAlphaNumericRequired);

    void setNonCompliantPasswordLoginDenied(boolean nonCompliantPasswordLoginDenied);

}
