/*
 * Value object describing a file by name, path, modification time, size and an integer type; name
 * and path are normalized only when non-null, so a null stays null. toString joins name, path,
 * time and size with separators from the strings table, and type is not printed. While
 * AbstractEvent.toggled is set, each toString call raises FileEntry2.instanceCount by one, and
 * FileEntry2's full constructor reads that counter.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

/**
 * Describes a file: name, path, modification time, size and type.
 */

public class FileInfo2 {

	private String name;
	private String path;
	private long lastModified;
	private long size;
	private int type;
	
	public FileInfo2(String name, String path, long lastModified, long size,
			int type) {

		// A null argument leaves the field null instead of being handed to normalizePath.
		if (name != null)
			this.name = FileEntryTools.normalizePath(name);
		if (path != null)
			this.path = FileEntryTools.normalizePath(path);

		this.lastModified = lastModified;
		this.size = size;
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPath() {
		return path;
	}

	public String toString() {
		
		// Read before formatting and written back only when the toggle is set, e.g. a count of 2
		// becomes 3 after one toggled call.
		int count = FileEntry2.instanceCount;
		
		StringBuffer b1 = new StringBuffer(strings[0]);

		b1.append(name);
		b1.append(strings[3]);
		b1.append(path);
		b1.append(strings[1]);
		b1.append(lastModified);
		b1.append(strings[4]);
		b1.append(size);
		b1.append(strings[2]);

		// This branch is the method's only side effect; with the toggle clear, toString just
		// formats.
		if (AbstractEvent.toggled == true) {
			count++;
			FileEntry2.instanceCount = count;
		}
		
		return b1.toString();

	}

	public long getLastModified() {
		return lastModified;
	}

	public long getSize() {
		return size;
	}

	public int getType() {
		return type;
	}

	private static final String[] strings = 
	{
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars(""))
	};

	private static char[] decryptChars(String s) {

		char[] ac =
				s.toCharArray();
				
		// Only a one-character input is changed, by XOR with 'j'.
		if (ac.length != 1) 
			return ac;
		
		ac[0] ^= 'j';
		return ac;
		
	}

	private static String decryptString(char[] ac) {
	
		for (int i =0;ac.length >i;i++) {
			char c = ac[i];
			
			// Same five-position key cycle as the other classes, using this file's own constants.
			switch (i%5) {
				case 0:
					c =(char) (c ^ '8');
					break;
					
				case 1:
					c =(char) (c ^ '3');
					break;
					
				case 2:
					c =(char) (c ^ 'j');
					break;
					
				case 3:
					c =(char) (c ^ 's');
					break;
				
				default:
					c =(char) (c ^ 'j');
			}
			
			ac[i] =c;
			
		}
		
		return new String(ac).intern();
		
	}
	
}
