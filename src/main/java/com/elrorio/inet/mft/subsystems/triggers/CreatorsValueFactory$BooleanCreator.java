/*
 * Parses text as a Boolean; anything but "true" (case-insensitive) gives false.
 */
package com.elrorio.inet.mft.subsystems.triggers;

public class CreatorsValueFactory$BooleanCreator implements CreatorsValueFactory$Creator {
	public Object create(String value) {
		return Boolean.valueOf(value);
	}
}
