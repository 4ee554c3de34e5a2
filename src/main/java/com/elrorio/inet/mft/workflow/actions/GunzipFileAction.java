package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.compression.GzipCompressor;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;
import com.elrorio.util.reflection.types.FileField;

import java.io.File;

public class GunzipFileAction extends AbstractAction {

	private static final String DESCRIPTION;
	private static final String[] STRINGS;
	private static final PropertyDescriptor[] DESCRIPTORS;
	static {

		DESCRIPTION = decode(prepare(""));
		STRINGS = new String[] { decode(prepare("")), decode(prepare("")) };
		DESCRIPTORS = new PropertyDescriptor[] {
				new PropertyDescriptor(decode(prepare("")), true,
						new FileField()),
				new PropertyDescriptor(decode(prepare("")),
						true, new DirectoryField()),
				new PropertyDescriptor(decode(prepare("")), false,
						new BooleanField(false)),
				LOG_ACTION_DESCRIPTOR };
	}

	private String file;
	private String destinationDirectory;
	private boolean deleteSource = false;

	/**
	 * Get the descriptors
	 *
	 * @return the set descriptors
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	/**
	 * Returns the description of the action
	 *
	 * @return the description for this action
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Returns whether or not this action removes source files
	 *
	 * @return true if this action removes source files, false otherwise
	 */
	public boolean getDeleteSource() {
		return deleteSource;
	}

	/**
	 * Sets whether or not this action removes the given file
	 *
	 * @param deleteSource
	 *            determines if this action removes the given file
	 */
	public void setDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
	}

	/**
	 * Sets the path for the file that this action will decompress
	 *
	 * @param file
	 *            the path of the file to decompress
	 */
	public void setFile(String file) {
		Assert.isValidString(file);
		this.file = file;
	}

	/**
	 * Gets the path for the file that this action will decompress
	 *
	 * @return the path to the file that this action will decompress
	 */
	public String getFile() {
		return file;
	}

	/**
	 * Sets the destination directory of this action
	 *
	 * @param destinationDirectory
	 *            destinationDirectory for the file
	 */
	public void setDestinationDirectory(String destinationDirectory) {
		Assert.isValidString(destinationDirectory);
		this.destinationDirectory = destinationDirectory;
	}

	/**
	 * Gets the destination directory of this action
	 *
	 * @return destinationDirectory for the file
	 */
	public String getDestinationDirectory() {
		return destinationDirectory;
	}

	@Override
	protected void execute() throws Exception {
		File source = new File(file);
		File destDir = new File(destinationDirectory);
		GzipCompressor compress = new GzipCompressor();

		compress.decompress(source, destDir);

		if (deleteSource)
			source.delete();

		resultMessage = STRINGS[1] + source.getAbsolutePath()
				+ STRINGS[0];
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x65;
		}
		return chars;
	}

	// reverses the XOR masking of the stored strings
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 74;
				break;
			case 1:
				key = 12;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 127;
				break;
			default:
				key = 101;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
