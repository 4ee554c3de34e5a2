/*
 * Adapts a FileLogServiceDescriptor to the LogContext and LogConfigurable interfaces. getLogFile
 * reads the descriptor's strategy name and directory and builds the matching monthly, weekly,
 * daily or size-based LogFile. setLogFile works in reverse, writing the directory, the strategy
 * name and, for size-based files, the byte limit back into the same descriptor. Both directions
 * throw RuntimeException for an unknown strategy. setSettings and setEnabled do nothing, so
 * settings and enabled state come only from the constructor arguments.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.ListingCodec;
import com.elrorio.inet.mft.audit.logging.DailyLogFile;
import com.elrorio.inet.mft.audit.logging.LogConfigurable;
import com.elrorio.inet.mft.audit.logging.LogContext;
import com.elrorio.inet.mft.audit.logging.LogFile;
import com.elrorio.inet.mft.audit.logging.MonthlyLogFile;
import com.elrorio.inet.mft.audit.logging.SizeLogFile;
import com.elrorio.inet.mft.audit.logging.WeeklyLogFile;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;

import java.io.File;

/**
 * Maps a {@link FileLogServiceDescriptor} to and from a {@link LogFile} strategy
 */
final class FileLogAdapter implements LogContext, LogConfigurable {
    /**
     * Null when built by createDefault, so isEnabled on such an instance throws
     * NullPointerException.
     */
    private final LogConfiguration configuration;
    /**
     * Returned by getSettings; setSettings leaves it unchanged.
     */
    private final ListingCodec owner;
    /**
     * Held by reference: setLogFile writes into this object, so whoever passed it to create sees
     * the changes.
     */
    private final FileLogServiceDescriptor descriptor;

    /**
     * Index 0 is the unknown-strategy message. Indexes 1 to 4 are the daily, weekly, monthly and
     * size strategy names, as used by getLogFile and setLogFile.
     */
    private final static String strings[];

    static {
        strings = new String[]{
                decryptString(
                        toXorChars(
                                ""
                        )
                ),
                decryptString(
                        toXorChars(
                                ""
                        )
                ),
                decryptString(
                        toXorChars(
                                ""
                        )
                ),
                decryptString(
                        toXorChars(
                                ""
                        )
                ),
                decryptString(
                        toXorChars(
                                ""
                        )
                ),
        };
    }

    /**
     * Creates instance
     *
     * @param configuration log configuration
     * @return instance of this class
     */
    public static FileLogAdapter create(LogConfiguration configuration, ListingCodec owner, FileLogServiceDescriptor descriptor) {
        return new FileLogAdapter(configuration, owner, descriptor);
    }

    /**
     * Creates instance with a default descriptor and no configuration
     *
     * @return instance of this class
     */
    public static FileLogAdapter createDefault() {
        return new FileLogAdapter(null, null, new FileLogServiceDescriptor());
    }

    private FileLogAdapter(LogConfiguration configuration, ListingCodec owner, FileLogServiceDescriptor descriptor) {
        this.configuration = configuration;
        this.descriptor = descriptor;
        this.owner = owner;
    }

    public FileLogServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ListingCodec getSettings() {
        return owner;
    }

    public void setSettings(ListingCodec settings) {
    }

    /**
     * The directory is made absolute against the working directory, so a descriptor directory of
     * logs becomes the working directory plus /logs. Strategy names are matched case-sensitively
     * with equals. A null strategy name throws NullPointerException before the RuntimeException is
     * reached.
     */
    public LogFile getLogFile() {
        String strategy = descriptor.getStrategyName();
        String directory = new File(descriptor.getDirectory()).getAbsolutePath();
        if (strategy.equals(strings[3])) {
            return new MonthlyLogFile(directory);
        }
        if (strategy.equals(strings[2])) {
            return new WeeklyLogFile(directory);
        }
        if (strategy.equals(strings[1])) {
            return new DailyLogFile(directory);
        }
        if (strategy.equals(strings[4])) {
            return new SizeLogFile(directory, descriptor.getFileSize());
        }
        throw new RuntimeException(strings[0]);
    }

    /**
     * The directory is written before any type test, so an unsupported LogFile still changes the
     * descriptor's directory before the RuntimeException is thrown. Only SizeLogFile also copies
     * its maximum byte count into the file size.
     */
    public void setLogFile(LogFile logFile) {
        int flag = AbstractServiceFactory.instanceCount;
        descriptor.setDirectory(logFile.getDirectory());
        if (logFile instanceof MonthlyLogFile) {
            descriptor.setStrategyName(strings[3]);
            if (flag == 0) {
                return;
            }
        }
        if (logFile instanceof WeeklyLogFile) {
            descriptor.setStrategyName(strings[2]);
            if (flag == 0) {
                return;
            }
        }
        if (logFile instanceof DailyLogFile) {
            descriptor.setStrategyName(strings[1]);
            if (flag == 0) {
                return;
            }
        }
        if (logFile instanceof SizeLogFile) {
            descriptor.setStrategyName(strings[4]);
            descriptor.setFileSize(((SizeLogFile) logFile).getMaxBytes());
            if (flag == 0) {
                return;
            }
        }
        throw new RuntimeException(strings[0]);
    }

    /**
     * Enabled state is the configuration's verbose flag.
     */
    public boolean isEnabled() {
        return configuration.getVerbose();
    }

    public void setEnabled(boolean enable) {
    }


    /**
     * Only a one-character input has its character XORed with 125 here.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 125;
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 and interns the result.
     */
    private static String decryptString(char[] chars) {
        for (int i = 0, charsLength = chars.length; charsLength > i; i++) {
            final int c;
            switch (i % 5) {
                case 0:
                    c = 118;
                    break;
                case 1:
                    c = 5;
                    break;
                case 2:
                    c = 57;
                    break;
                case 3:
                    c = 120;
                    break;
                default:
                    c = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ c);
        }
        return new String(chars).intern();
    }

}
