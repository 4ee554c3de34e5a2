package com.elrorio.inet.mft.subsystems.triggers;

/**
 * Parses text to a Short; values outside -32768..32767 throw NumberFormatException.
 */
public class CreatorsValueFactory$ShortCreator implements CreatorsValueFactory$Creator {
	public Object create(String value) {
		return new Short(value);
	}
}
