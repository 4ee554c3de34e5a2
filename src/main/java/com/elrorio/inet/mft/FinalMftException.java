/*
 * Checked exception without a message, thrown by AccountTemplateEvent.fire when no template was
 * supplied.
 */
package com.elrorio.inet.mft;

public final class FinalMftException
  extends Exception {
}
