/*
 * Describes a file log service by a directory, a strategy name and a maximum file size. Unset
 * values fall back to defaults through the getters. Equality and hashing depend on the directory
 * alone.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class FileLogServiceDescriptor implements LogServiceDescriptor {
    private String directory;
    private String strategyName;
    private long fileSize;

	public static final String FILE_SIZE_STRATEGY;
	public static final String DEFAULT_STRATEGY;
	public static final String MONTHLY_STRATEGY;
	public static final String DAILY_STRATEGY;
	public static final String WEEKLY_STRATEGY;

	/**
	 * Index 0 is returned by toString. Index 1 is the message for the file size check in
	 * setFileSize.
	 */
	private static final String[] texts;

	static {
		String[] strings = new String[2];

		FILE_SIZE_STRATEGY = decode(prepareKey(""));
		DEFAULT_STRATEGY = decode(prepareKey(""));
		MONTHLY_STRATEGY = decode(prepareKey(""));
		DAILY_STRATEGY = decode(prepareKey(""));
		WEEKLY_STRATEGY = decode(prepareKey(""));
		strings[0] = decode(prepareKey(""));
		strings[1] = decode(prepareKey(""));
		texts = strings;
	}

	/**
	 * 100 * 1024 = 102400.
	 */
	public static final long DEFAULT_FILE_SIZE = 100 * 1024;
    /**
     * This initializer comes after the static block in the source, so the constants are already
     * set when the array is built. It holds four of the five strategy constants and leaves out
     * DAILY_STRATEGY.
     */
    public static final String[] ALL_STRATEGIES = {
        DEFAULT_STRATEGY,
        WEEKLY_STRATEGY,
        MONTHLY_STRATEGY,
        FILE_SIZE_STRATEGY};

    public FileLogServiceDescriptor(String directory, String strategyName, long fileSize) {
        setDirectory(directory);
        setStrategyName(strategyName);
        setFileSize(fileSize);
    }

    public FileLogServiceDescriptor() {
    }

    public FileLogServiceDescriptor(FileLogServiceDescriptor copy) {
        // Goes through the setters, so the source directory must pass Assert.isValidString.
        this(copy.directory, copy.strategyName, copy.fileSize);
    }

    public String getDirectory() {
        return directory != null ? directory : "";
    }

    public void setDirectory(String dir) {
        Assert.isValidString(dir);

        directory = dir;
    }

    public String getStrategyName() {
        // The setter accepts null, so setting null brings back DEFAULT_STRATEGY.
        return strategyName != null ? strategyName : DEFAULT_STRATEGY;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public long getFileSize() {
        // The setter allows 0, which reads back as the default. For example, setFileSize(0) makes
        // getFileSize() return 102400.
        return fileSize > 0 ? fileSize : DEFAULT_FILE_SIZE;
    }

    public void setFileSize(long fileSize) {
		Assert.greaterOrEqual(fileSize, 0L, texts[1]);

        this.fileSize = fileSize;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileLogServiceDescriptor that = (FileLogServiceDescriptor) o;

        return directory.equals(that.directory);

    }

    public int hashCode() {
        return directory.hashCode();
    }

    public String toString() {
        return texts[0];
    }

	// Decodes an obfuscated string constant.
	private static char[] prepareKey(String aKey) {
		char[] voidKey = aKey.toCharArray();
		if (voidKey.length == 1) {
			voidKey[0] ^= 0x31;
		}
		return voidKey;
	}

	/**
	 * XORs each char in place with a five-entry cycle and interns the result.
	 */
	private static String decode(char[] aString) {
		final char[] elements = aString;
		final int len = aString.length;
		for (int i = 0; i < len; i++) {
			elements[i] ^= new int[]{117, 103, 95, 27, 49}[i % 5];
		}
		return new String(elements).intern();
	}
}
