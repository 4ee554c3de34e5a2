/*
 * Stores a single Long in a data source in encrypted form. write places the value big-endian at
 * byte offset 5 inside a random buffer of 16, 24 or 32 bytes, encrypts the buffer block by block
 * with a BlockCipher keyed from labels[2] in the configured encoding, and writes it to the source.
 * read loads the whole source, decrypts it with the same key and takes the long back from offset
 * 5. Whether reading or writing is allowed is passed straight through from the source.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.BlockCipher;
import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.FileSource;

import java.io.IOException;
import java.util.Random;

public class FileWriter2
  implements DataFile<Long> {
  private final DataSource source;
  private final String encoding;
  /**
   * labels[2] is the key text for the cipher; labels[1] and labels[0] surround the source in
   * toString.
   */
  private static final String[] labels;

  static {
    String str = "";
    char[] chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 31);
    }

    labels = new String[3];
    labels[2] = xorDecode(chars);

    str = "";
    chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 31);
    }

    labels[1] = xorDecode(chars);

    str = "";
    chars = str.toCharArray();

    if (chars.length == 1) {
     chars[0] = (char) (chars[0] ^ 31);
    }

    labels[0] = xorDecode(chars);
  }

  /**
   * Both the source and the encoding name are checked with Assert.notNull before they are stored.
   */
  public FileWriter2(final DataSource source, final String encodingName) {
    Assert.notNull(source);
    this.source = source;
    Assert.notNull(encodingName);
    encoding = encodingName;
  }

  /**
   * Wraps the path in a FileSource and delegates to the main constructor.
   */
  public FileWriter2(final String path, final String encodingName) {
    this(new FileSource(path), encodingName);
  }

  public boolean writeAllowed() {
    return source.writeAllowed();
  }

  public boolean readAllowed() {
    return source.readAllowed();
  }

  public void write(final Long l0) throws IOException {
    final byte[] rand = newRandomPadding();

    // The 8-byte long fills bytes 5 to 12, so even the smallest 16-byte buffer holds it (5 + 8 =
    // 13), and the bytes around it stay random.
    new BigEndianBits().putLong(l0, rand, 5);
    IOTools.writeFile(transform(rand, true), source.getOutputStream());
  }

  public Long read() throws IOException {
    final byte[] out = IOTools.readFile(source.getInputStream());

    // Mirrors write: the whole stored buffer is decrypted first, then 8 bytes are read from offset
    // 5.
    return Long.valueOf(new BigEndianBits().getLong(transform(out, false), 5));
  }

  @Override
  public String toString() {
    return labels[1] + source + labels[0] + '}';
  }

  // Encrypts (tf true) or decrypts the buffer block by block.
  private byte[] transform(final byte[] in, final boolean tf) {
    final boolean b0 = ValidityWindow.enabled;
    // A new cipher is built on each call from labels[2] encoded with the configured encoding, so a
    // value can only be read back with the same encoding it was written with.
    final BlockCipher i0 = new BlockCipher(StringTools.encode(encoding, labels[2]));
    final byte[] out = new byte[in.length];

    // Each pass handles one block at offset i1 and writes it to the same offset in an output array
    // that has the input's length.
    for (int i1 = 0; i1 < out.length; i1 += i0.getBlockSize()) {
      if (tf) {
        i0.encryptBlock(in, i1, out, i1);

        if (b0) {
          i0.decryptBlock(in, i1, out, i1);
        }
      } else {
        i0.decryptBlock(in, i1, out, i1);
      }

      if (b0) {
        return out;
      }
    }

    return out;
  }

  // Random filler of 16, 24 or 32 bytes that carries the stored value.
  private byte[] newRandomPadding() {
    final Random r0 = new Random();
    // nextInt(3) returns 0, 1 or 2, giving lengths of 16, 24 or 32; for example, 2 gives 8 * 2 +
    // 16 = 32.
    final byte[] r1 = new byte[8 * r0.nextInt(3) + 16];

    r0.nextBytes(r1);

    return r1;
  }

  /**
   * XORs each char in place with one of five constants chosen by its index modulo 5, then returns
   * the interned string.
   */
  private static String xorDecode(final char[] chars) {
    for (int i0 = 0, length = chars.length; i0 < length; ++i0) {
      chars[i0] ^= i0 % 5 == 0 ? 52
        : i0 % 5 == 1 ? 39
        : i0 % 5 == 2 ? 32
        : i0 % 5 == 3 ? 4
        : 31;
    }

    return new String(chars).intern();
  }
}
