/*
 * An empty type whose only role is as the extra parameter of ActionException's package-visible
 * constructor.
 */
package com.elrorio.inet.mft.management.client.gui.panels2;

class ConstructorMarker {
}
