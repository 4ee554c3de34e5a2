package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Settings holder.
 */
public class Settings {

	protected final Map<String, Serializable> values;

	public static int loopGuard;

	private static final String prefix = decode(xorChars(""));

	/**
	 * Default constructor.
	 */
	public Settings() {
		this.values = CollectionTools.newLinkedMap();
	}

	/**
	 * Copy constructor.
	 *
	 * @param copyFrom the settings to copy, not null.
	 */
	public Settings(Settings copyFrom) {
		this();
		values.putAll(copyFrom.values);
	}

	/**
	 * Get the value for the key.
	 *
	 * @param key     the setting key.
	 * @param <T>     should define a more specifc type, <code>Serializable</code> is a safe choice.
	 * @return the value.
	 */
	@SuppressWarnings({"unchecked"})
	public <T extends Serializable> T getValue(String key) {
		return (T) values.get(key);
	}

	/**
	 * Set the value for the key.
	 *
	 * @param key     the setting key, not null or invalid.
	 * @param <T>     should define a more specifc type, <code>Serializable</code> is a safe choice.
	 */
	public <T extends Serializable> void setValue(String key, T value) {
		Assert.isValidString(key);
		Assert.notNull(value);
		values.put(key, value);
	}

	/**
	 * Clear the value.
	 *
	 * @param key     the setting key.
	 */
	public void removeValue(String key) {
		values.remove(key);
	}

	/**
	 * Return the settings keys.
	 * @return the keys.
	 */
	public Set<String> getKeys() {
		return new TreeSet<String>(values.keySet());
	}

	/**
	 * Return a copy of the values.
	 * @return a copy the values, not null.
	 */
	public Map<String, Serializable> copyValues() {
		return CollectionTools.copyLinked(values);
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Settings settings = (Settings) o;

		return values.equals(settings.values);

	}

	public int hashCode() {
		return values.hashCode();
	}

	public String toString() {
		return prefix + values + '}';
	}

	static private char[] xorChars(String text) {
		char[] cs = text.toCharArray();
		if (cs.length == 1) cs[0] ^= 'u';
		return cs;
	}

	static private String decode(char[] cs) {
		char[] cs2 = cs;
		int length;
		for (int n = 0; (length = cs2.length) > n; ++n) {
			cs2[n] ^= (n % 5 == 0 ? 66 : (n % 5 == 1 ? 82 : (n % 5 == 2 ? 111 : (n % 5 == 3 ? 75 : 117))));
		}
		return new String(cs2).intern();
	}
}
