/*
 * Text packet codec for NamedSize values, with type code 'C'. write builds one line made of the
 * letter C, a fixed prefix, the size and the name, separated by spaces and ended by a newline, and
 * encodes it in the configured charset. read splits a line on spaces and rebuilds the NamedSize
 * from the second and third fields.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RecordLineCodec extends AbstractPacket {
    private static final byte TYPE_CODE = 'C';
    private static final String PREFIX;
    private static final String CHARSET;
    static {
      final char[] c_prfx = toCharArrayMasked("");
      PREFIX   = unmaskString(c_prfx);
      final char[] c_chst = toCharArrayMasked("");
      CHARSET  = unmaskString(c_chst);
    }

    @Override
    public byte getTypeCode() {
        return TYPE_CODE;
    }

    @Override
    public Class getPacketClass() {
        return NamedSize.class;
    }

    @Override
    public Marker read(final InputStream in) throws IOException {
        final String value = readLine(in);
        final String[] parts = StringTools.split(value, " ", false);
        // Index 1 is parsed as the size and index 2 is taken as the name, in the order write emits
        // them; a non-numeric size field throws NumberFormatException.
        return new NamedSize(parts[2], Long.parseLong(parts[1]));
    }

    @Override
    public void write(final Marker packet, final OutputStream out) throws IOException {
        final boolean traceFlag = AbstractPacket.verbose;
        checkType(packet);
        final StringBuffer s = new StringBuffer();
        s.append('C');
        s.append(PREFIX);
        s.append(" ");
        s.append(((NamedSize)packet).getSize());
        s.append(" ");
        s.append(((NamedSize)packet).getName());
        s.append('\n');
        // The whole line is encoded at once, so the charset decides how the name's characters
        // become bytes.
        out.write(s.toString().getBytes(CHARSET));
        if (AbstractEvent.toggled) {
            AbstractPacket.verbose = !traceFlag;
        }
    }
    private static char[] toCharArrayMasked(final String source) {
      final char[] chars = source.toCharArray();
      if (chars.length == 1) {
        chars[0] ^= 111;
      }
      return chars;
    }
    private static String unmaskString(final char[] chars) {
      for (int index = 0, total = chars.length; index < total; index++) {
        chars[index] ^= switch(index % 5) {
          case 0 -> 124;
          case 1 -> 43;
          case 2 -> 88;
          case 3 -> 49;
          default -> 111;
        };
      }
      return new String(chars).intern();
    }
}
