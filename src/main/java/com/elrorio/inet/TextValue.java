/*
 * Marker holding a non-null string that is set in the constructor and has no setter.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

public final class TextValue implements Marker {
  private String value;

  public TextValue(String message) {
    Assert.notNull(message);

    value = message;
  }

  public String getValue() {
    return value;
  }
}
