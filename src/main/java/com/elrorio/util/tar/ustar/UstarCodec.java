/*
 * Converts tar entries to and from ustar header blocks of 512 bytes, with file contents following
 * the header. Writing runs write, which stores the target stream in the shared field out and lets
 * the entry visit this codec. The matching handle method builds a Header, serializes it through
 * sixteen per-field codecs in a fixed order and, for files, copies the content after it. Reading
 * runs the reverse: readHeader parses one block in the same field order, verifyChecksum recomputes
 * the sum by re-encoding, and entryForHeader builds an entry whose content is read from the same
 * input stream. The field order in writeHeader and readHeader must stay identical.
 */
package com.elrorio.util.tar.ustar;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.Pair;
import com.elrorio.util.Visitable.VisitorException;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataWriter;
import com.elrorio.util.NullOutputStream;
import com.elrorio.util.tar.BlockInputStream;
import com.elrorio.util.tar.BlockOutputStream;
import com.elrorio.util.tar.Checksum;
import com.elrorio.util.tar.DirectoryEntry;
import com.elrorio.util.tar.Entry;
import com.elrorio.util.tar.FileEntry;
import com.elrorio.util.tar.codec.ChecksumCodec;
import com.elrorio.util.tar.codec.NumberCodec;
import com.elrorio.util.tar.codec.PathCodec;
import com.elrorio.util.tar.codec.SizeTimeCodec;
import com.elrorio.util.tar.codec.StringCodec;
import com.elrorio.util.tar.codec.TypeCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CheckedOutputStream;

/**
 * Acts as both the codec and the visitor for entries; the out field carries state from write into
 * the handle methods, so one instance writes one entry at a time.
 */
public class UstarCodec implements DataCodec<Entry>, FileEntry.Handler, DirectoryEntry.Handler {

    /**
     * Unit for header blocks, and the block size passed to every block stream here.
     */
    private static final int BLOCK_SIZE = 512;
    private static final String MAGIC = xorToString(xorToChars(""));
    private static final String VERSION = xorToString(xorToChars(""));
    private static final int NAME_LENGTH = 100;
    private static final int PREFIX_LENGTH = 155;
    /**
     * Longest path splitPath accepts: 100 name characters plus 155 prefix characters, 255 in all.
     */
    private static final int MAX_PATH_LENGTH = NAME_LENGTH + PREFIX_LENGTH;
    private static final char FILE_TYPE = '0';
    private static final char OLD_FILE_TYPE = '\0';
    private static final char HARD_LINK_TYPE = '1';
    private static final char SYMBOLIC_LINK_TYPE = '2';
    private static final char CHARACTER_SPECIAL_TYPE = '3';
	private static final char BLOCK_SPECIAL_TYPE = '4';
    private static final char DIRECTORY_TYPE = '5';
    private static final char FIFO_TYPE = '6';
    /**
     * Entry times are divided by this on write and multiplied on read, so any remainder is lost:
     * 1500 becomes 1 in the header and comes back as 1000.
     */
    private static final long TIME_FACTOR = 1000L;
    private final DataCodec<String> nameCodec;
    private final DataCodec<Number> modeCodec;
    private final DataCodec<Number> userIdCodec;
    private final DataCodec<Number> groupIdCodec;
    private final DataCodec<Number> sizeCodec;
    private final DataCodec<Number> modificationTimeCodec;
    private final DataCodec<Number> checksumCodec;
    private final DataCodec<Character> typeCodec;
    private final DataCodec<String> linkNameCodec;
    private final DataCodec<String> magicCodec;
    private final DataCodec<String> versionCodec;
    private final DataCodec<String> userNameCodec;
    private final DataCodec<String> groupNameCodec;
    private final DataCodec<Number> deviceMajorCodec;
    private final DataCodec<Number> deviceMinorCodec;
    private final DataCodec<String> prefixCodec;
    /**
     * Added to the checksum computed without the checksum field; see computeChecksum.
     */
    private final long blankChecksum;
	private final Logger logger;
	/**
	 * Target stream of the entry being written; set in write and read by the handle methods that
	 * the visit triggers.
	 */
	private OutputStream out;
    /**
     * Strings used for log messages, error formats, the logger name and the charset of the fixed
     * string fields, filled once in the static block.
     */
    private static final String[] decodedStrings;

    /**
     * Takes one codec per header field in ustar order; every codec must be non-null, while
     * blankChecksum is taken as given.
     */
    public UstarCodec(DataCodec<String> nameCodec, DataCodec<Number> modeCodec, DataCodec<Number> userIdCodec, DataCodec<Number> groupIdCodec, DataCodec<Number> sizeCodec,
                      DataCodec<Number> modificationTimeCodec, DataCodec<Number> checksumCodec, DataCodec<Character> typeCodec, DataCodec<String> linkNameCodec, DataCodec<String> magicCodec,
                      DataCodec<String> versionCodec, DataCodec<String> userNameCodec, DataCodec<String> groupNameCodec, DataCodec<Number> deviceMajorCodec,
                      DataCodec<Number> deviceMinorCodec, DataCodec<String> prefixCodec, long blankChecksum) {
        Assert.notNull(nameCodec);
        this.nameCodec = nameCodec;
        Assert.notNull(modeCodec);
        this.modeCodec = modeCodec;
        Assert.notNull(userIdCodec);
        this.userIdCodec = userIdCodec;
        Assert.notNull(groupIdCodec);
        this.groupIdCodec = groupIdCodec;
        Assert.notNull(sizeCodec);
        this.sizeCodec = sizeCodec;
        Assert.notNull(modificationTimeCodec);
        this.modificationTimeCodec = modificationTimeCodec;
        Assert.notNull(checksumCodec);
        this.checksumCodec = checksumCodec;
        Assert.notNull(typeCodec);
        this.typeCodec = typeCodec;
        Assert.notNull(linkNameCodec);
        this.linkNameCodec = linkNameCodec;
        Assert.notNull(magicCodec);
        this.magicCodec = magicCodec;
        Assert.notNull(versionCodec);
        this.versionCodec = versionCodec;
        Assert.notNull(userNameCodec);
        this.userNameCodec = userNameCodec;
        Assert.notNull(groupNameCodec);
        this.groupNameCodec = groupNameCodec;
        Assert.notNull(deviceMajorCodec);
        this.deviceMajorCodec = deviceMajorCodec;
        Assert.notNull(deviceMinorCodec);
        this.deviceMinorCodec = deviceMinorCodec;
        Assert.notNull(prefixCodec);
        this.prefixCodec = prefixCodec;
        this.blankChecksum = blankChecksum;
        this.logger = Logger.getLogger(decodedStrings[8]);
    }

    /**
     * Uses the ustar field widths: name and link name 100, mode, ids, checksum and device numbers
     * 8, size and time 12, magic 6, version 2, user and group names 32, prefix 155. With a
     * one-byte type that totals 500 bytes of the 512-byte block. The encoding applies only to
     * paths; the other string fields use a fixed charset from decodedStrings.
     */
    public UstarCodec(final String encoding) {
        this(new PathCodec(NAME_LENGTH, encoding), new NumberCodec(8), new NumberCodec(8), new NumberCodec(8), new SizeTimeCodec(12), new SizeTimeCodec(12), new ChecksumCodec(8),
                new TypeCodec(), new PathCodec(NAME_LENGTH, encoding), new StringCodec(6, decodedStrings[0]), new VersionCodec(2, decodedStrings[0]), new StringCodec(32, decodedStrings[0]),
                new StringCodec(32, decodedStrings[0]), new NumberCodec(8), new NumberCodec(8), new PathCodec(PREFIX_LENGTH, encoding), 256L);
    }

    /**
     * Synchronized because the visit passes the stream through the out field; out is cleared after
     * a successful visit, and any failure is rethrown as IOException via IOTools.ioException.
     */
    public synchronized DataWriter<Entry> write(final Entry entry, final OutputStream out) throws IOException {
        try {
			this.out = out;
            entry.accept(this);
			this.out = null;
            return this;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    /**
     * Parses from the current position of in, and the returned entry's content is read from that
     * same stream, so it must be consumed before calling again. An empty name ends with
     * EOFException, and a checksum mismatch throws before any entry is built.
     */
    public Entry read(final InputStream in) throws IOException {
        final Header header = readHeader(in);
		logReadHeader(header);
        verifyChecksum(header);
        return entryForHeader(header, in);
    }

    /**
     * Writes the header straight to out, then the file content through a block stream wrapped
     * around out.
     */
    public void handle(final FileEntry file) throws VisitorException {
    	final BlockOutputStream bos = new BlockOutputStream(out, false, BLOCK_SIZE);

		try {
            final Header header = createHeader(file);
			logWriteHeader(header);
            writeHeader(header, out, true);
			// Content goes through bos, built for BLOCK_SIZE blocks, while the header went to out
			// directly; both bos and the file's input stream are closed in finally, even when the
			// copy fails.
			IOTools.copy(file.getInputStream(), bos);
        } catch (Exception e) {
            throw new VisitorException(e);
        } finally {
			file.closeInputStream();
			IOTools.close(bos);
        }
    }

    /**
     * Directories have no content, so only the header block is written.
     */
    public void handle(final DirectoryEntry dir) throws VisitorException {
        try {
            final Header header = createHeader(dir);
			logWriteHeader(header);
            writeHeader(header, out, true);
        } catch (Exception e) {
            throw new VisitorException(e);
        }
    }

    /**
     * The checksum passed as 0 is a placeholder, since writeHeader computes the real one; link
     * name is empty and device numbers are 0 for these regular-file headers.
     */
    public Header createHeader(final FileEntry file) throws Exception {
        final Pair<String, String> path = splitPath(adjustFilePath(file.getPath()));
        return new Header(path.getFirst(), file.getMode(), file.getUserId(), file.getGroupId(), file.getSize(), file.getModificationTime() / TIME_FACTOR, 0, FILE_TYPE, "", MAGIC, VERSION, file.getUserName(),
                file.getGroupName(), 0, 0, path.getSecond());
    }

    /**
     * Same as the file header but with size 0 and the directory type; the path is adjusted and
     * split first, so paths over 255 characters throw here.
     */
    public Header createHeader(final DirectoryEntry dir) throws Exception {
        final Pair<String, String> path = splitPath(adjustDirectoryPath(dir.getPath()));
        return new Header(path.getFirst(), dir.getMode(), dir.getUserId(), dir.getGroupId(), 0, dir.getModificationTime() / TIME_FACTOR, 0, DIRECTORY_TYPE, "", MAGIC, VERSION, dir.getUserName(),
                dir.getGroupName(), 0, 0, path.getSecond());
    }

    /**
     * Encodes all fields in ustar order into a buffer that is written to out in one call. With
     * withChecksum false the checksum field is skipped entirely; computeChecksum uses that mode,
     * so the sum never includes its own bytes.
     */
    public void writeHeader(final Header header, final OutputStream out, final boolean withChecksum) throws IOException {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(BLOCK_SIZE);
		final BlockOutputStream bos = new BlockOutputStream(baos, false, BLOCK_SIZE);

        nameCodec.write(header.getName(), bos);
        modeCodec.write(header.getMode(), bos);
        userIdCodec.write(header.getUserId(), bos);
        groupIdCodec.write(header.getGroupId(), bos);
        sizeCodec.write(header.getSize(), bos);
        modificationTimeCodec.write(header.getModificationTime(), bos);

        if (withChecksum) {
            checksumCodec.write(computeChecksum(header), bos);
        }

        typeCodec.write(header.getType(), bos);
        linkNameCodec.write(header.getLinkName(), bos);
        magicCodec.write(header.getMagic(), bos);
        versionCodec.write(header.getVersion(), bos);
        userNameCodec.write(header.getUserName(), bos);
        groupNameCodec.write(header.getGroupName(), bos);
        deviceMajorCodec.write(header.getDeviceMajorNumber(), bos);
        deviceMinorCodec.write(header.getDeviceMinorNumber(), bos);
        prefixCodec.write(header.getPrefix(), bos);

        // Closing bos first lets it pass any remaining bytes to baos before the array is taken.
        IOTools.close(bos);
        byte[] block = baos.toByteArray();
		// Raw blocks are logged only for real writes, not for the checksum pass.
		if (withChecksum) {
			logWriteHeaderBlock(block);
		}
        out.write(block);
    }

    /**
     * Re-encodes the header without its checksum into a stream that discards bytes but feeds them
     * to Checksum. The skipped field is accounted for by blankChecksum; the default 256 equals
     * eight ASCII spaces of 32 each, which ustar counts in place of the checksum bytes.
     */
    public long computeChecksum(final Header header) throws IOException {
        final CheckedOutputStream cos = new CheckedOutputStream(new NullOutputStream(), new Checksum());
        writeHeader(header, cos, false);
        return cos.getChecksum().getValue() + blankChecksum;
    }

    /**
     * Reads one block from in, then decodes the fields from an in-memory copy, so the field codecs
     * never read from in directly.
     */
    public Header readHeader(final InputStream in) throws IOException {
        byte[] buffer = new byte[BLOCK_SIZE];
        IOTools.read(buffer, in);
		logReadHeaderBlock(buffer);

        ByteArrayInputStream input = new ByteArrayInputStream(buffer);

        String name = nameCodec.read(input);

        // An empty name marks the end of the archive; one more block is read, matching the two
        // blocks that close a ustar archive, before EOFException is thrown.
        if (name.length() == 0) {
			logAssumingEOF();
            IOTools.read(buffer, in);
            throw new EOFException();
        }

        return new Header(
                name,
                modeCodec.read(input).intValue(),
                userIdCodec.read(input).intValue(),
                groupIdCodec.read(input).intValue(),
                sizeCodec.read(input).longValue(),
                modificationTimeCodec.read(input).longValue(),
                checksumCodec.read(input).longValue(),
                typeCodec.read(input),
                linkNameCodec.read(input),
                magicCodec.read(input),
                versionCodec.read(input),
                userNameCodec.read(input),
                groupNameCodec.read(input),
                deviceMajorCodec.read(input).intValue(),
                deviceMinorCodec.read(input).intValue(),
                prefixCodec.read(input));
    }

    /**
     * Compares a sum recomputed from the parsed fields with the stored one and throws IOException
     * carrying both values when they differ.
     */
    public void verifyChecksum(Header header) throws IOException {
        long computed = computeChecksum(header);
        if (computed != header.getChecksum()) {
            throw new IOException(String.format(decodedStrings[5], computed, header.getChecksum()));
        }
    }

    /**
     * The directory type always gives a DirectoryEntry; link, device and other types that reach
     * the else branch are read as FileEntry.
     */
    public Entry entryForHeader(Header header, InputStream in) {
        Entry entry = null;

        char type = header.getType();
        String path = combinePath(header);
        if (type == DIRECTORY_TYPE || (path.endsWith("") && (type == OLD_FILE_TYPE || type == FIFO_TYPE))) {
            entry = createDirectoryEntry(header, path);
        } else {
            entry = createFileEntry(header, in, path);
        }

        return entry;
    }

    public Entry createDirectoryEntry(Header header, String path) {
        Entry entry;
        entry = new DirectoryEntry(path, header.getMode(), header.getUserId(), header.getUserName(), header.getGroupId(), header.getGroupName(), header.getModificationTime()
                * TIME_FACTOR);
        return entry;
    }

    /**
     * The content stream reads from in, limited to the header size, so reading the entry's content
     * advances the archive stream itself.
     */
    public Entry createFileEntry(Header header, InputStream in, String path) {
        Entry entry;
        entry = new FileEntry(path, header.getMode(), header.getUserId(), header.getUserName(), header.getGroupId(), header.getGroupName(), header.getModificationTime()
                * TIME_FACTOR, header.getSize(), new BlockInputStream(in, header.getSize(), false, BLOCK_SIZE));
        return entry;
    }

    /**
     * Paths shorter than 100 characters fit in the name field; longer ones keep their last 100
     * characters as name and put the rest in prefix. A 130-character path gives a name of
     * characters 30 to 129 and a prefix of characters 0 to 29; exactly 100 characters gives the
     * whole path as name and an empty prefix.
     */
    public Pair<String, String> splitPath(final String path) throws Exception {
        assertPathSupported(path);
        if (path.length() < NAME_LENGTH) {
            return Pair.pair(path, "");
        } else {
            return Pair.pair(path.substring(path.length() - NAME_LENGTH), path.substring(0, path.length() - NAME_LENGTH));
        }
    }

    /**
     * Reverses splitPath by plain concatenation, with no separator inserted between prefix and
     * name.
     */
    public String combinePath(Header header) {
        return header.getPrefix() + header.getName();
    }

    /**
     * Converts backslashes to forward slashes, so "a\b" is stored as "a/b".
     */
    public String adjustDirectoryPath(String path) {
        String slashed = path.replace('\\', '/');
        return slashed.endsWith("") ? slashed : slashed + '/';
    }

    /**
     * Applies the same backslash conversion as adjustDirectoryPath.
     */
    public String adjustFilePath(String path) {
        String slashed = path.replace('\\', '/');
        return slashed.endsWith("") ? slashed.substring(0, slashed.length() - 1) : slashed;
    }

    /**
     * Rejects paths longer than MAX_PATH_LENGTH, so a 256-character path throws while 255 passes;
     * only the length is checked.
     */
    protected void assertPathSupported(String path) throws Exception {
        if (path.length() > MAX_PATH_LENGTH) {
            throw new Exception(String.format(decodedStrings[7], MAX_PATH_LENGTH));
        }
    }

	/**
	 * The level check comes first so the header is not turned into a string when FINE is off.
	 */
	protected void logWriteHeader(final Header header) {
		if (!logger.isLoggable(Level.FINE)) {
			return;
		}
		logger.log(Level.FINE, decodedStrings[1] + header);
	}

	/**
	 * Raw blocks are logged at FINER, one level below the parsed headers, and formatted with
	 * Arrays.toString only when that level is enabled.
	 */
	protected void logWriteHeaderBlock(final byte[] block) {
		if (!logger.isLoggable(Level.FINER)) {
			return;
		}
		logger.log(Level.FINER, decodedStrings[3] + Arrays.toString(block));
	}

	protected void logReadHeaderBlock(final byte[] buffer) {
		if (!logger.isLoggable(Level.FINER)) {
			return;
		}
		logger.log(Level.FINER, decodedStrings[2] + Arrays.toString(buffer));
	}

	protected void logReadHeader(final Header header) {
		if (!logger.isLoggable(Level.FINE)) {
			return;
		}
		logger.log(Level.FINE, decodedStrings[4] + header);
	}

	protected void logAssumingEOF() {
		if (!logger.isLoggable(Level.FINE)) {
			return;
		}
		logger.log(Level.FINE, decodedStrings[6]);
	}

    static {
		// Each slot is filled independently, so the order of assignments does not matter; the
		// array reaches the static field only once it is complete.
		String[] decoded = new String[9];
        decoded[7] = xorToString(xorToChars(""));
        decoded[1] = xorToString(xorToChars(""));
        decoded[0] = xorToString(xorToChars(""));
        decoded[5] = xorToString(xorToChars(""));
        decoded[3] = xorToString(xorToChars(""));
        decoded[2] = xorToString(xorToChars(""));
        decoded[4] = xorToString(xorToChars(""));
        decoded[6] = xorToString(xorToChars(""));
        decoded[8] = xorToString(xorToChars(""));
		decodedStrings = decoded;
    }

	/**
	 * Only a string of exactly one character has its char XORed with 0x51; any other string is
	 * returned as its char array unchanged.
	 */
	private static char[] xorToChars(final String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x51;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a mask that repeats every five positions: 0x1c, 0x1b, 0x59,
	 * 0x2b, 0x51, so index 7 takes 7 % 5 = 2 and mask 0x59. The result is interned, so equal
	 * results share one String instance.
	 */
	private static String xorToString(final char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            char b = chars[i];
			int mask;
			switch (i % 5) {
				case 0:
					mask = 0x1c;
					break;
				case 1:
					mask = 0x1b;
					break;
				case 2:
					mask = 0x59;
					break;
				case 3:
					mask = 0x2b;
					break;
				default:
					mask = 0x51;
			}

			chars[i] = (char) (b ^ mask);
		}
        return new String(chars).intern();
    }
}
