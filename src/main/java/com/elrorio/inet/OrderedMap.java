package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map that keeps its keys in insertion order and returns them as an ordered array.
 */
public class OrderedMap {
	private final Map map = new HashMap();
	private final List keyOrder = new ArrayList();

	/**
	 * Returns the number of key-value pairs in this map.
	 *
	 * @return the number of key-value pairs in this map
	 */
	public int size() {
		return map.size();
	}

	/**
	 * Empties this map.
	 */
	public void clear() {
		map.clear();
		keyOrder.clear();
	}

	/**
	 * Tests if this map is empty.
	 *
	 * @return <code>true</code> if this map is empty, <code>false</code> otherwise
	 */
	public boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * Tests if this map contains a key.
	 *
	 * @param key a key
	 * @return <code>true</code> if this map contains the key, <code>false</code> otherwise
	 */
	public boolean containsKey( String key ) {
		return map.containsKey(key);
	}

	/**
	 * Tests if this map contains a value.
	 *
	 * @param value a value
	 * @return <code>true</code> if this map contains the value, <code>false</code> otherwise
	 */
	public boolean containsValue( Object value ) {
		return map.containsValue(value);
	}

	/**
	 * Returns the keys array of this map.
	 *
	 * @return the keys array of this map
	 */
	public String[] keys() {
		return (String[])keyOrder.toArray(new String[keyOrder.size()]);
	}

	/**
	 * Reorders the keys array accordingly.
	 *
	 * @param keys the keys array
	 */
	public void setOrder( String[] keys ) {
		for (int i = 0; i < keys.length; i++)
			Assert.isTrue(map.containsKey(keys[i]), strings);

		keyOrder.clear();
		keyOrder.addAll(Arrays.asList(keys));
	}

	/**
	 * Returns values of this map.
	 *
	 * @return values of this map
	 */
	public Collection values() {
		return map.values();
	}

	/**
	 * Returns the value to which the map maps the specified key. Returns <code>null</code> if the map
	 * contains no mapping for this key.
	 *
	 * @param key a key
	 * @return the value to which the map maps the specified key, or <code>null</code> if the map
	 * contains no mapping for this key
	 */
	public Object get( String key ) {
		return map.get(key);
	}

	/**
	 * Associates the specified value with the specified key in this map.
	 *
	 * @param key a key
	 * @param value a non-null value
	 */
	public Object put( String key, Object value ) {
		Assert.notNull(key);
		Assert.notNull(value);

		if (!keyOrder.contains(key))
			keyOrder.add(key);

		return map.put(key, value);
	}

	/**
	 * Removes the key (and its corresponding value) from this map. Returns the value to which the key
	 * had been mapped in this map, or <code>null</code> if the key did not have a mapping.
	 *
	 * @param key a key
	 * @return the value to which the key had been mapped in this map, or <code>null</code> if the key
	 * did not have a mapping
	 */
	public Object remove( String key ) {
		keyOrder.remove(key);
		return map.remove(key);
	}

	private static final String strings = unpackString(
		toCharsXor("")
	);

	/***************************
	* STRING DECODING
	***************************/

	private static char[] toCharsXor( String s )
	{
		char[] result = s.toCharArray();
		if ( result.length == 1 ) 
			result[0] ^= 0x72;
		return result;
	}
	
	private static String unpackString( char[] s )
	{
		char[] results = s;
		int len = s.length;
		for (int i=0; i<len; i++)
		{
			char c = s[i];
			char b;
			switch (i%5)
			{
				case 0 : b=44; break;
				case 1 : b=119; break;
				case 2 : b=73; break;
				case 3 : b=5; break;
				default : b=114; break;
			}
			s[i] = (char)(c^b);
		}
		return new String(results).intern();
	}
}
