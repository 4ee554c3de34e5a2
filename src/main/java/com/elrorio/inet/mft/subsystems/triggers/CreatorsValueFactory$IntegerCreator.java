package com.elrorio.inet.mft.subsystems.triggers;

/**
 * Parses decimal text to an Integer; malformed text throws NumberFormatException.
 */
public class CreatorsValueFactory$IntegerCreator implements CreatorsValueFactory$Creator {
	public Object create(String value) {
		return new Integer(value);
	}
}
