/*
 * Checked exception whose detail message is the static prefix strings followed by the given text,
 * while getReason returns that text alone. The prefix is computed once at class load using the
 * same single-character XOR and five-key cycling transform as the other classes, with this class's
 * own keys.
 */
package com.elrorio;

/**
 * Exception whose message is the given text behind a fixed prefix.
 */

public class FileException extends Exception {

	private String message;
	public static boolean verbose = false;

	public FileException(String msg) {
		// The prefix comes first, so getMessage and getReason differ only by it.
		super(strings + msg);
		message = msg;
	}

	public String getReason() {
		return message;
	}

	private static final String strings = decryptString(decryptChars(""));

	private static char[] decryptChars(String s) {
		
		char[] ac =
			s.toCharArray();
			
		if (ac.length != 1) 
			return ac;
		
		ac[0] ^= '\032';
		return ac;
		
	}

	private static String decryptString(char[] ac) {
	
		for (int i =0;ac.length >i;i++) {
			char c = ac[i];
			
			switch (i % 5) {
				case 0:
					c =(char) (c ^ '\001');
					break;
					
				case 1:
					c =(char) (c ^ 'i');
					break;
					
				case 2:
					c =(char) (c ^ '\030');
					break;
					
				case 3:
					c =(char) (c ^ '\006');
					break;
				
				default:
					c =(char) (c ^ '\032');
			}
			
			ac[i] =c;
			
		}
		
		return new String(ac).intern();
		
	}
}
