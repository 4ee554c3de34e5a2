/*
 * Abstract checked root exception; CredentialEvent stores its subclasses and rethrows them.
 */
package com.elrorio.inet.mft;

public abstract class BaseMftException
  extends Exception {
}
