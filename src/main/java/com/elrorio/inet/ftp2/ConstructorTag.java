/*
 * An empty marker type; the handshake classes take it as the parameter of their package-private
 * constructors.
 */
package com.elrorio.inet.ftp2;

class ConstructorTag { }
