/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.elrorio.inet.mft.management.server;

class UnusedPlaceholder {

}
