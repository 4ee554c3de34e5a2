package com.elrorio.inet;

import com.elrorio.util.Assert;

/**
 * Holds one string, rejected if null at construction.
 */
public final class TextValue2 implements Marker {
	private String value;

	public TextValue2(String value) {
		Assert.notNull(value);

		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
