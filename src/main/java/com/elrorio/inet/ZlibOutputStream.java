package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream implementing the ZLIB stream compression and
 * decompression format.
 * It can compress data as well as decompress them.
 */

class ZlibOutputStream
		extends OutputStream {

	private OutputStream target;

	protected boolean deflating;
	protected CompressionStream zStream = new CompressionStream();
	protected int bufferSize = 512;
	protected int level = 0;
	protected byte[] outBuffer = new byte[this.bufferSize];
	protected byte[] singleByte = new byte[1];

	private static final String[] strings = {
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars(""))};

	/**
	 * Initializes a new instance of the
	 * <code>ZlibOutputStream</code> class with the specified
	 * <code>OutputStream</code>.
	 * <p/>
	 * The default mode is the decompression mode.
	 *
	 * @param target the OutputStream which will receive the compressed or
	 *               decompressed result of the <code>ZlibOutputStream</code>.
	 */
	public ZlibOutputStream(final OutputStream target) {
		super();

		this.target = target;
		this.zStream.inflateInit();
		this.deflating = false;
	}

	/**
	 * Initializes a new instance of the
	 * <code>ZlibOutputStream</code> class with the specified
	 * <code>OutputStream</code> in compression mode.
	 *
	 * @param target the OutputStream which will receive the compressed or
	 *               decompressed result of the <code>ZlibOutputStream</code>.
	 * @param level  the level of compression
	 */
	public ZlibOutputStream(final OutputStream target, final int level) {
		super();

		this.target = target;
		this.zStream.deflateInit(level);
		this.deflating = true;
	}

	public void write(final int b)
			throws IOException {
		this.singleByte[0] = (byte) b;
		this.write(this.singleByte, 0, 1);
	}

	/**
	 * Writes a sequence of bytes to the current <code>ZlibOutputStream</code>.
	 *
	 * @param b      data
	 * @param off    start offset in the data
	 * @param length number of bytes to write
	 */

	public void write(final byte[] b, final int off, final int length)
			throws IOException {
		int err;

		final boolean lastFlush = BufferFactory.allocationCount != 0;

		if (length == 0) {
			return;
		}

		this.zStream.inBuffer = b;
		this.zStream.inOffset = off;
		this.zStream.inAvail = length;

		do {
			this.zStream.outBuffer = this.outBuffer;
			this.zStream.outOffset = 0;
			this.zStream.outAvail = this.bufferSize;
			if (this.deflating) {
				err = this.zStream.deflate(this.level);
				if (lastFlush) {
					err = this.zStream.inflate(this.level);
				}
			} else {
				err = this.zStream.inflate(this.level);
			}
			if (err != 0) {
				throw new CompressionException(((this.deflating) ? strings[1] : strings[2]) +
				strings[0] +
				this.zStream.message);
			}
			this.target.write(this.outBuffer, 0, this.bufferSize -
							  this.zStream.outAvail);
		} while ((this.zStream.inAvail > 0) || (this.zStream.outAvail == 0));
	}

	/**
	 * Gets the flush mode passed to the compression stream on each write.
	 *
	 * @return the current level value
	 */
	public int getLevel() {
		return this.level;
	}

	/**
	 * Sets the flush mode passed to the compression stream on each write.
	 *
	 * @param value  the new level value
	 */
	public void setLevel(final int value) {
		this.level = value;
	}

	public void finish()
			throws IOException {
		int err;

		final CompressionStream ZStream = this.zStream;
		final boolean lastFlush = BufferFactory.allocationCount != 0;

		do {
			ZStream.outBuffer = this.outBuffer;
			ZStream.outOffset = 0;
			ZStream.outAvail = this.bufferSize;
			if (this.deflating) {
				err = ZStream.deflate(4);
				if (lastFlush) {
					err = ZStream.inflate(4);
				}
			} else {
				err = ZStream.inflate(4);
			}
			if ((err != 1) && (err != 0)) {
				throw new CompressionException(((this.deflating) ? strings[1] :
					strings[2]) +
				strings[0] +
				ZStream.message);
			}
			if ((this.bufferSize - ZStream.outAvail) > 0) {
				this.target.write(this.outBuffer, 0, this.bufferSize -
												ZStream.outAvail);
			}
		} while ((ZStream.inAvail > 0) || (ZStream.outAvail == 0));

		try {
			this.flush();
		} catch (IOException e) {}
	}

	/**
	 * Ends the compression or decompression and releases the stream.
	 */
	public void end() {
		if (this.deflating) {
			this.zStream.deflateEnd();
			if (BufferFactory.allocationCount != 0) {
				this.zStream.inflateEnd();
			}
		} else {
			this.zStream.inflateEnd();
		}
		this.zStream.release();
		this.zStream = null;
	}

	/**
	 * Finishes writing compressed data to the ZLIB stream.
	 * Closes the stream.
	 */
	public void close()
			throws IOException {
		try {
			this.finish();
		} catch (IOException e) {} finally {
			this.end();
			this.target.close();
			this.target = null;
		}
	}

	/**
	 * Total number of bytes input so far.
	 *
	 * @return the total count of bytes input so far.
	 */
	public long getTotalIn() {
		return this.zStream.totalIn;
	}

	/**
	 * Gets the total number of bytes output so far.
	 *
	 * @return the total count of bytes output so far
	 */
	public long getTotalOut() {
		return this.zStream.totalOut;
	}

	/**
	 * Flush the output buffer.
	 */
	public void flush()
			throws IOException {
		this.target.flush();
	}

	// XOR-decodes an obfuscated string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x56;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 119;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 86;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
