package com.elrorio.inet.mft.subsystems.triggers;

/**
 * Parses decimal text to a Long; malformed text throws NumberFormatException.
 */
public class CreatorsValueFactory$LongCreator implements CreatorsValueFactory$Creator {
	public Object create(String value) {
		return new Long(value);
	}
}
