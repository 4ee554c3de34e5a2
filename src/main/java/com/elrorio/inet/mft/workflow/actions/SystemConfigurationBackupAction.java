/*
 * Packs selected configuration files from a server directory into a date-stamped zip archive in a
 * destination directory. execute makes sure the destination exists, builds the archive name from
 * the current date, gathers the files with getFilesToZip and hands them to ZipTool.createArchive.
 * Only entries directly inside the server directory are considered, filtered by three name
 * suffixes. One fixed file is always added, and one more is added only if it exists.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.archive.ZipTool;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class SystemConfigurationBackupAction extends AbstractAction {

	private static final String DESCRIPTION = decodeString(xorChars(""));
	private static final PropertyDescriptor[] DESCRIPTORS = new PropertyDescriptor[] {
			new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
			new PropertyDescriptor(decodeString(xorChars("")), true, new DirectoryField()),
			LOG_ACTION_DESCRIPTOR,
	};

	private String destinationDirectory;
	private String serverDirectory;
	private static final String[] strings = new String[] {
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")),
			decodeString(xorChars("")) };

	public String getDescription() {
		return DESCRIPTION;
	}

	public void setDestinationDirectory(String destinationDirectory) {
		this.destinationDirectory = destinationDirectory;
	}

	public String getServerDirectory() {
		return serverDirectory;
	}

	public void setServerDirectory(String serverDirectory) {
		this.serverDirectory = serverDirectory;
	}

	public String getDestinationDirectory() {
		return destinationDirectory;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	@Override
	public void execute() throws Exception {
		File destDir = new File(destinationDirectory);
		if (!destDir.exists()) {
			// mkdir creates only the last path element, so the parent of the destination must
			// already exist.
			destDir.mkdir();
		}
		File backupDir = new File(serverDirectory);
		File destFile = new File(destDir, getFileName());
		Vector entry = getFilesToZip(backupDir);
		ZipTool zip = new ZipTool();
		zip.createArchive(destFile, entry);
		resultMessage = strings[0] + destDir.getAbsolutePath();
	}

	private String getFileName() {
		// The current date is formatted with the pattern in strings[1], each '-' becomes '_', and
		// the result is wrapped by strings[2] and strings[3]; a formatted value a-b, for instance,
		// becomes a_b.
		SimpleDateFormat format = new SimpleDateFormat(strings[1]);
		String now = format.format(new Date());
		now = now.replace('-', '_');
		return strings[2] + now + strings[3];
	}

	private Vector getFilesToZip(File backupDir) {
		boolean controlFlag = AbstractRemoteAction.controlFlag;
		// listFiles is not recursive, so the contents of subdirectories are never included, though
		// a directory whose name matches a suffix is added as an entry.
		File[] backupFiles = backupDir.listFiles();
		Vector entry = new Vector();
		Vector fileArray = new Vector(Arrays.asList(backupFiles));
		
		int index = 0;
		while (index < fileArray.size()) {
			File file = (File)fileArray.get(index);
			String fileName = file.getName();
			if (fileName.endsWith(strings[6]) || fileName.endsWith(strings[7]) || fileName.endsWith(strings[5])) {
				entry.add(file);
			}
			index++;
			// With the shared controlFlag set, only the first listed entry is checked.
			if (controlFlag) {
				break;
			}
		}
		
		// Added without an existence check, unlike the file below, which is included only when
		// present.
		entry.add(new File(backupDir, strings[4]));
		File logFile = new File(backupDir, strings[8]);
		if (logFile.exists()) {
			entry.add(logFile);
		}
		return entry;
	}

	/**
	 * Alters only a one-character input, XORing it with 127; other inputs come back unchanged.
	 */
	private static char[] xorChars(String chars) {
		char[] charArray = chars.toCharArray();
		if (charArray.length == 1) {
			charArray[0] = (char)(charArray[0] ^ 127);
		}
		return charArray;
	}

	private static String decodeString(char[] decodedChars) {
		for (int charsLimit = decodedChars.length, i = 0; charsLimit > i; ++i) {
			// XOR each character with a key cycling over five values
			int key;
			switch (i % 5) {
				case 0:
					key = 71;
					break;
				case 1:
					key = 71;
					break;
				case 2:
					key = 59;
					break;
				case 3:
					key = 112;
					break;
				default:
					key = 127;
					break;
			}
			// Indexes 0 and 1 share key 71, and index 2 uses 59; the result is interned.
			decodedChars[i] = (char)(decodedChars[i] ^ key);
		}
		return new String(decodedChars).intern();
	}
}
