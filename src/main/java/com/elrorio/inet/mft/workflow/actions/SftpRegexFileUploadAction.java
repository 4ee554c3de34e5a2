/*
 * Uploads every file in a local directory whose name matches a regular expression to one remote
 * directory through an SFTP client, retrying the whole connection on failure. The matching files
 * are listed once, before any connection is made. execute then works through that shared list and
 * removes each file only after uploadFile returns, so a retry resumes with the files still left.
 * Attempts after the first ask uploadFile to resume partial transfers. The client's log stream is
 * closed after all attempts end, whether they succeed or fail.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.session.FtpClient;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.util.IOTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.ChoiceField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;
import com.elrorio.util.reflection.types.IntegerField;
import com.elrorio.util.reflection.types.PasswordField;
import com.elrorio.util.regex.FileRegexFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SftpRegexFileUploadAction extends AbstractSshAction {

	private static final String DESCRIPTION = decodeString(toXorChars(""));
	/**
	 * Each editable property has a required flag and an optional field type. The second is an
	 * integer that defaults to 22 within 1 to 65535, one offers the choices 0 to 9, and
	 * LOG_ACTION_DESCRIPTOR comes last.
	 */
	private static final PropertyDescriptor[] DESCRIPTORS = {
			new PropertyDescriptor(decodeString(toXorChars("")), true),
			new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(22, 1, 65535, 1)),
			new PropertyDescriptor(decodeString(toXorChars("")), true),
			new PropertyDescriptor(decodeString(toXorChars("")), false,
					new PasswordField()),
			new PropertyDescriptor(decodeString(toXorChars("")), false,
					new FileField()),
			new PropertyDescriptor(decodeString(toXorChars("")), false,
					new PasswordField()),
			new PropertyDescriptor(decodeString(toXorChars("")), true),
			new PropertyDescriptor(decodeString(toXorChars("")), true,
					new DirectoryField()),
			new PropertyDescriptor(decodeString(toXorChars("")), true),
			new PropertyDescriptor(decodeString(toXorChars("")), false,
					new ChoiceField(new String[] {
							decodeString(toXorChars("")), decodeString(toXorChars("")),
							decodeString(toXorChars("")) })),
			new PropertyDescriptor(decodeString(toXorChars("")), true,
					ChoiceField.createRangeChoice(0, 9)),
			new PropertyDescriptor(decodeString(toXorChars("")), true, new IntegerField(60)),
			new PropertyDescriptor(decodeString(toXorChars("")), false,
					new FileField()),
			LOG_ACTION_DESCRIPTOR
	};
	private String localDirectory;
	private String regularExpression;
	private String remoteDirectory;
	/**
	 * Number of extra attempts after the first: 0 means one attempt, and 2 means up to three.
	 */
	private int retryLimit;
	private static final String[] strings = new String[] {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")) };

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setLocalDirectory(String localDirectory) {
		this.localDirectory = localDirectory;
	}

	public String getLocalDirectory() {
		return localDirectory;
	}

	public void setRegularExpression(String regularExpression) {
		this.regularExpression = regularExpression;
	}

	public String getRegularExpression() {
		return regularExpression;
	}

	public void setRemoteDirectory(String remoteDirectory) {
		this.remoteDirectory = remoteDirectory;
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	public int getRetryLimit() {
		return retryLimit;
	}

	@Override
	protected void execute() throws Exception {
		boolean controlFlag = AbstractRemoteAction.controlFlag;
		FtpClient client = createSftp();
		List files = listFiles();
		try {
			// The bound is inclusive, so attempts run from 0 through retryLimit.
			for (int attempt = 0; attempt <= retryLimit; attempt++) {
				try {
					client.connect();
					initTransferMode(client);
					client.changeDirectory(remoteDirectory);

					// Files are taken from the end, and each is removed only after a successful
					// upload, so a failure leaves the failing file in place for the next attempt.
					while (!files.isEmpty()) {
						uploadFile(client, (File)files.get(files.size() - 1), attempt);
						files.remove(files.size() - 1);
						// When the shared controlFlag is set, only the last file in the list is
						// uploaded before the result is set and execute returns.
						if (controlFlag) {
							break;
						}
					}

					resultMessage = strings[0] + regularExpression + strings[1];
					// Returning here still runs the finally block, so the client is disconnected
					// before execute returns.
					return;
				} catch (Exception e) {
					// On the last attempt the exception escapes. Earlier attempts wait
					// retryInterval seconds, so 30 becomes 30000 ms, and an interrupted sleep just
					// retries sooner.
					if(attempt >= retryLimit) {
						throw e;
					}
					try {
						Thread.sleep(retryInterval * 1000);
					} catch (InterruptedException ex) {
						// Ignore
					}
				} finally {
					// Runs after every attempt, successful or not, so each retry starts with a
					// fresh connect.
					client.disconnect();
				}
				if (controlFlag) {
					break;
				}
			}
		} finally{
			// Runs once after all attempts, including when the last exception is rethrown.
			IOTools.close(client.getLogStream());
		}
	}

	/**
	 * Throws FileNotFoundException naming the directory when it does not exist. The matches are
	 * copied into an ArrayList because Arrays.asList is fixed-size and execute removes entries.
	 */
	private List listFiles() throws Exception {
		File localDir = new File(localDirectory);
		if (!localDir.exists())
			throw new FileNotFoundException(localDirectory);
		File[] fs = localDir.listFiles(new FileRegexFilter(createRegex(regularExpression)));
		return new ArrayList(Arrays.asList(fs));
	}

	/**
	 * The first attempt uses a plain upload. Retries use a resumable upload starting at the value
	 * client.getLongAttribute returns for the file name, and fall back to a full upload if that
	 * throws. The uploaded event, carrying path, name and length, fires only when no exception
	 * escapes.
	 */
	private void uploadFile(FtpClient client, File file, int attempt) throws MessagingException {
		uploaded: {
			if (attempt > 0) {
				// On a retry, try to continue from what already reached the server
				try {
					client.uploadFileResumable(file, client.getLongAttribute(file.getName()));
					break uploaded;
				} catch (Exception e) {
					client.uploadEntry(file);
					// With controlFlag set, control falls through to the second full upload below.
					if (!AbstractRemoteAction.controlFlag) {
						break uploaded;
					}
				}
			}
			client.uploadEntry(file);
		}
		fireExternalFileUploaded(file.getAbsolutePath(), file.getName(), file.length());
	}

	/**
	 * Only a one-character input is changed, XORed with 57; empty and longer inputs come back as
	 * their plain characters.
	 */
	private static char[] toXorChars(String chars) {
		char[] charArray = chars.toCharArray();
		if (charArray.length == 1) {
			charArray[0] = (char)(charArray[0] ^ 57);
		}
		return charArray;
	}

	private static String decodeString(char[] decodedChars) {
		for (int charsLimit = decodedChars.length, i = 0; charsLimit > i; ++i) {
			// XOR each character with a key cycling over five values
			int key;
			switch (i % 5) {
				case 0:
					key = 64;
					break;
				case 1:
					key = 71;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 57;
					break;
			}
			// Rewrites the array in place; the character at index 7, for example, uses key 104
			// because 7 % 5 is 2. The result is interned.
			decodedChars[i] = (char)(decodedChars[i] ^ key);
		}
		return new String(decodedChars).intern();
	}
}
