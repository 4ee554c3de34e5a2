/*
 * Checked BaseMftException that carries an integer code fixed at construction.
 */
package com.elrorio.inet.mft;

public class CodedMftException
  extends BaseMftException {
  private final int code;

  public CodedMftException(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
