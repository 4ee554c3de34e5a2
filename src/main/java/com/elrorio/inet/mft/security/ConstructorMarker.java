/*
 * Empty marker type; ExpiringKey's package-level constructor takes one and ignores it.
 */
package com.elrorio.inet.mft.security;

class ConstructorMarker {
}
