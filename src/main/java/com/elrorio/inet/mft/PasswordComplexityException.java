package com.elrorio.inet.mft;

/**
 * A new password that breaks the domain's password rules; it tells the rules.
 */
public class PasswordComplexityException
  extends BaseMftException {
  private final Integer minPasswordLength;
  private final boolean uppercaseRequired;
  private final boolean lowercaseRequired;
  private final boolean numericRequired;
  private final boolean nonAlphaNumericRequired;

  public PasswordComplexityException(Integer minPasswordLength, boolean uppercaseRequired,
                                     boolean lowercaseRequired, boolean numericRequired,
                                     boolean nonAlphaNumericRequired) {
    this.minPasswordLength = minPasswordLength;
    this.uppercaseRequired = uppercaseRequired;
    this.lowercaseRequired = lowercaseRequired;
    this.numericRequired = numericRequired;
    this.nonAlphaNumericRequired = nonAlphaNumericRequired;
  }

  /**
   * @return the minimum length, 0 where there is none
   */
  public int getMinPasswordLength() {
    return minPasswordLength != null ? minPasswordLength.intValue() : 0;
  }

  public boolean isUppercaseRequired() {
    return uppercaseRequired;
  }

  public boolean isLowercaseRequired() {
    return lowercaseRequired;
  }

  public boolean isNumericRequired() {
    return numericRequired;
  }

  public boolean isNonAlphaNumericRequired() {
    return nonAlphaNumericRequired;
  }
}
