/*
 * Represents one listing entry: a name and path, both passed through FileEntryTools.normalizePath,
 * a kind compared against TYPE_DIRECTORY, an offset and length, mutable start and end positions,
 * and an optional RemoteFileSystem. The full constructor reads the shared static instanceCount and
 * flips AbstractEvent.toggled when it is nonzero, while FileInfo2.toString raises instanceCount
 * while that flag is set, so the two classes influence each other through these statics. toString
 * builds its text from the strings table, which is filled once at class load by running each entry
 * through decryptChars and then decryptString.
 */
package com.elrorio;

import com.elrorio.util.event.AbstractEvent;

/**
 * A file entry with a name, a path and a kind, plus optional offset, length,
 * start, end and handler.
 */

public class FileEntry2 {
	
	/**
	 * Shared counter that the full constructor reads and FileInfo2.toString raises; nothing in
	 * this class increments it.
	 */
	public static int instanceCount = 0;
	
	private int offset;
	private int length;
	private String name;
	private String path;
	private int kind;
	private long start;
	private long end;
	
	public static final int TYPE_FILE = 0;
	public static final int TYPE_DIRECTORY = 1;

	private RemoteFileSystem handler;

	public FileEntry2(String name, String path, int kind) {
		// Offset and length become -1; start and end stay 0 and handler stays null, because only
		// the full constructor sets them.
		this(name, path, kind, -1, -1);
	}

	public FileEntry2(String name, String path, int kind, int offset,
			int length) {
		this.name = FileEntryTools.normalizePath(name);
		this.path = FileEntryTools.normalizePath(path);
		this.kind = kind;
		this.offset = offset;
		this.length = length;
	}

	public FileEntry2(String name, String path, int kind, int offset,
			int length, long start, long end, RemoteFileSystem handler) {

		// Snapshot taken before any field is set; when it is nonzero the toggle is inverted, so
		// two such constructions in a row leave it as it was.
		int count = instanceCount;
		this.name = FileEntryTools.normalizePath(name);
		this.path = FileEntryTools.normalizePath(path);
		this.kind = kind;
		this.offset = offset;
		this.length = length;
		this.start = start;
		this.end = end;
		this.handler = handler;
		
		if (count != 0)
			AbstractEvent.toggled = !AbstractEvent.toggled;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public RemoteFileSystem getHandler() {
		return handler;
	}

	public int getKind() {
		return kind;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public String toString() {
		
		StringBuffer b = new StringBuffer(strings[4]);
		b.append(name);
		b.append(strings[2]);
		b.append(path);
		b.append(strings[3]);
		// Only TYPE_DIRECTORY gets strings[1] with no offset; every other kind value appends
		// strings[0] followed by the offset, e.g. offset 12 appends strings[0] and then 12.
		b.append(kind == TYPE_DIRECTORY ? strings[1] : strings[0] + offset);

		return b.toString();

	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	/**
	 * Filled during static initialisation, so the transform runs once per class load; toString
	 * relies on this order, indexing entries 0 to 4.
	 */
	private static final String[] strings = { 
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars("")),
		decryptString(decryptChars(""))
	};

	private static char[] decryptChars(String s) {
		
		char[] ac =
				s.toCharArray();
				
		// Only a one-character input is changed, by XOR with '6'; input of any other length comes
		// back as it went in.
		if (ac.length != 1) 
			return ac;
		
		ac[0] ^= '6';
		return ac;
		
	}

	private static String decryptString(char[] ac) {
	
		for (int i =0;ac.length >i;i++) {
			char c = ac[i];
			
			// The key cycles with position modulo 5: positions 0, 5, 10 use '&', then 'Y',
			// backspace, 'b' and '6'. Because XOR is its own inverse, running this twice returns
			// the input.
			switch (i % 5) {
				case 0:
					c =(char) (c ^ '&');
					break;
					
				case 1:
					c =(char) (c ^ 'Y');
					break;
					
				case 2:
					c =(char) (c ^ '\b');
					break;
					
				case 3:
					c =(char) (c ^ 'b');
					break;
				
				default:
					c =(char) (c ^ '6');
			}
			
			ac[i] =c;
			
		}
		
		// Interned, so equal results share one String instance.
		return new String(ac).intern();
		
	}
}
