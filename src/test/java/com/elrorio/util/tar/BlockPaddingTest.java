package com.elrorio.util.tar;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;

/**
 * A tar entry's data is padded with zeros to the next 512-byte block, and no more (a zero block
 * where a header is due ends the archive for tar readers); reading an entry skips the same padding.
 */
public class BlockPaddingTest {

    private static int written(int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BlockOutputStream block = new BlockOutputStream(out, false, 512);
        block.write(new byte[length]);
        block.close();
        return out.size();
    }

    @Test
    public void padsToTheNextBlock() throws IOException {
        assertEquals(512, written(100));
        assertEquals(512, written(512));
        assertEquals(1536, written(1025));
        assertEquals(0, written(0));
    }

    @Test
    public void readingAnEntryStopsAtTheNextHeader() throws IOException {
        byte[] archive = new byte[512 + 512];
        archive[512] = 'n';
        InputStream in = new ByteArrayInputStream(archive);
        BlockInputStream entry = new BlockInputStream(in, 512, false, 512);
        entry.read(new byte[512], 0, 512);
        entry.close();
        assertEquals('n', in.read());
    }
}
