/*
 * Empty parameter type for package constructors that forward to private ones; callers pass null.
 */
package com.elrorio.inet.mft.monitor;

class PrivateAccessTag {}
