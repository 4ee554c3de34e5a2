/*
 * Source of settings that PasswordPolicy's constructor copies into final fields, so later changes
 * to the view do not affect a policy already built.
 */
package com.elrorio.inet.mft.security;

public interface PasswordPolicyView {

    Integer getMinPasswordLength();

    Long getMaxPasswordAge();

    Integer getPasswordExpirationNotificationDays();

    Integer getEqualPasswordsHistoryLength();

    boolean isUppercaseRequired();

    boolean isLowercaseRequired();

    boolean isNumericRequired();

    boolean isNonAlphaNumericRequired();

    /**
     * When true, logins whose password fails the length or character-class checks are refused.
     */
    boolean isNonCompliantPasswordLoginDenied();

}
