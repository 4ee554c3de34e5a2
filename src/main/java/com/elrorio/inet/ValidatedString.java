/*
 * Wraps a string that must pass Assert.isValidString when constructed, and exposes it only through
 * getValue.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class ValidatedString implements Marker {

  private String value;

  public ValidatedString(String value) {
    Assert.isValidString(value);
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
