/*
 * Converts prepared text into a value of one target type.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public interface CreatorsValueFactory$Creator {
	Object create(String value);
}
