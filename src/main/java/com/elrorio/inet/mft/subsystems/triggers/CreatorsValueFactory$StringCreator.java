package com.elrorio.inet.mft.subsystems.triggers;

/**
 * Returns the prepared text unchanged, for String-typed targets.
 */
public class CreatorsValueFactory$StringCreator implements CreatorsValueFactory$Creator {
	public Object create(String value) {
		return value;
	}
}
