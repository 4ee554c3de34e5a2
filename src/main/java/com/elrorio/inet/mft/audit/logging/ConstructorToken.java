package com.elrorio.inet.mft.audit.logging;

/**
 * Marker parameter type for the package-visible LogFileFilter constructor.
 *
 */
class ConstructorToken { }
