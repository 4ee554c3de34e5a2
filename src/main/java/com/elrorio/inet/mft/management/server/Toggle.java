/*
 * Minimal contract for objects that expose an on/off state through isEnabled.
 */
package com.elrorio.inet.mft.management.server;

interface Toggle {

    boolean isEnabled();

}
