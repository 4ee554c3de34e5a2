/*
 * Connects once to an FTPS server, changes to remoteDirectory, and calls the client's authenticate
 * with remoteFile and destinationFile. It then builds a result message from remoteFile and
 * remoteDirectory. There is no retry: any failure propagates to the caller. The finally block
 * closes the session and then the log stream whatever happened. Each setter checks its value with
 * Assert.isValidString before storing it.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.ftp2.FtpClient;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;

public class FtpsRenameFileAction extends AbstractFtpsAction {

	private static final String DESCRIPTION;
	private static final String[] STRINGS;
	private static final PropertyDescriptor[] DESCRIPTORS;
	static {

		DESCRIPTION = decode(prepare(""));
		// The three parts are interleaved with the file name and directory name in the result
		// message.
		STRINGS = new String[] { decode(prepare("")), decode(prepare("")),
				decode(prepare("")) };
		DESCRIPTORS = new PropertyDescriptor[] {
				new PropertyDescriptor(decode(prepare("")), true),
				new PropertyDescriptor(decode(prepare("")),
						true, new IntegerField(21, 1, 65535, 1)),
				new PropertyDescriptor(decode(prepare("")), true),
				new PropertyDescriptor(decode(prepare("")), true,
						new PasswordField()),
				new PropertyDescriptor(
						decode(prepare("")),
						true, new BooleanField(true)),
				new PropertyDescriptor(decode(prepare("")),
						true, new ChoiceField(new String[] {
								decode(prepare("")), decode(prepare("")),
								decode(prepare("")) })),
				new PropertyDescriptor(decode(prepare("")), true),
				new PropertyDescriptor(decode(prepare("")), true),
				new PropertyDescriptor(decode(prepare("")), true),
				LOG_ACTION_DESCRIPTOR };
	}

	/**
	 * These three values are set through setters that check them with Assert.isValidString first.
	 */
	private String remoteDirectory;
	private String remoteFile;
	private String destinationFile;

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public void setRemoteDirectory(String remoteDirectory) {
		Assert.isValidString(remoteDirectory);
		this.remoteDirectory = remoteDirectory;
	}

	public String getRemoteFile() {
		return remoteFile;
	}

	public void setRemoteFile(String remoteFile) {
		Assert.isValidString(remoteFile);
		this.remoteFile = remoteFile;
	}

	public String getDestinationFile() {
		return destinationFile;
	}

	public void setDestinationFile(String destinationFile) {
		Assert.isValidString(destinationFile);
		this.destinationFile = destinationFile;
	}

	@Override
	protected void execute() throws Exception {
		FtpClient ftps = createFtps();
		try {
			ftps.openSession(true);
			ftps.changeDirectory(remoteDirectory);
			// Runs after changeDirectory, so it operates within remoteDirectory.
			ftps.authenticate(remoteFile, destinationFile);
			// destinationFile is not part of the message; only the source file and directory
			// appear.
			resultMessage = STRINGS[0] + this.remoteFile
					+ STRINGS[1] + this.remoteDirectory
					+ STRINGS[2];
		} finally {
			// Runs on success and on failure alike, closing the session before the log stream.
			ftps.closeSession();
			IOTools.close(ftps.getLogStream());
		}
	}

	/**
	 * Only a one-character input has its character XORed with 0x5a here; other inputs pass to
	 * decode unchanged.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5a;
		}
		return chars;
	}

	// reverses the XOR masking of the stored strings
	private static String decode(char[] chars) {
		// The key is picked by position modulo 5; for example, index 6 gives 6 % 5 = 1 and uses
		// the second key.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 8;
				break;
			case 1:
				key = 23;
				break;
			case 2:
				key = 74;
				break;
			case 3:
				key = 104;
				break;
			default:
				key = 90;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
