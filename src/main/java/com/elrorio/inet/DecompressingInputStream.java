package com.elrorio.inet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;

public class DecompressingInputStream extends FilterInputStream {

    protected ZStream zStream = new ZStream();
    protected int bufferSize = 512;
    protected int flush = 0;
    protected byte[] inBuffer = new byte[bufferSize];
    protected byte[] singleByte = new byte[1];
    protected boolean nowrap;
    private InputStream source = null;
    private boolean eof = false;
    private static final String[] strings;

    static {
        strings = new String[]{
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars(""))
        };
    }

    public DecompressingInputStream(InputStream in) {
        super(in);
        this.source = in;

        zStream.initDeflateDefault();
        nowrap = false;

        zStream.inBuf = inBuffer;
        zStream.inPos = 0;
        zStream.inAvail = 0;
    }

    public DecompressingInputStream(InputStream in,int wbits) {
        super(in);
        this.source = in;

        zStream.initInflate(wbits);
        nowrap = true;

        zStream.inBuf = inBuffer;
        zStream.inPos = 0;
        zStream.inAvail = 0;
    }

    public int read() throws IOException {
        if (read(singleByte, 0, 1) == -1) {
            return -1;
        }
        return (singleByte[0]) & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int mainFlag = ZStream.sharedFlag;

        if (len == 0) {
            return 0;
        }

        int err;
        zStream.outBuf = b;
        zStream.outPos = off;
        zStream.outAvail = len;

        do {
            if ((zStream.inAvail == 0) && !eof) {
                zStream.inPos = 0;
                zStream.inAvail = source.read(inBuffer, 0, bufferSize);
                if (zStream.inAvail == -1) {
                    zStream.inAvail = 0;
                    eof = true;
                }
            }
            if(nowrap){
                err = zStream.inflate(flush);
                if(mainFlag != 0) {
                    err = zStream.deflate(flush);
                }
            }else{
                err = zStream.deflate(flush);
            }
            if (eof && err == -5) {
                return -1;
            }
            if (err != 0 && err != 1) {
                throw new ProtocolException(((nowrap) ? strings[1] : strings[2]) + strings[0] + zStream.msg);
            }
            if (eof && zStream.outAvail == len) {
                return -1;
            }
        } while (zStream.outAvail == len && err == 0);

        return len - zStream.outAvail;
    }
    public long skip(long n) throws IOException {
        byte[] foo = new byte[(n < 512) ? (int) n : 512];
        return read(foo);
    }

    public int getFlush() {
        return flush;
    }

    public void setFlush(int flush) {
        this.flush = flush;
    }

    public long getTotalIn() {
        return zStream.totalIn;
    }


    public long getTotalOut() {
        return zStream.totalOut;
    }


    public void close() throws IOException {
        source.close();
    }

    private static char[] decodeChars(String key) {
        char[] chars = key.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x2E;
        }

        return chars;
    }

    private static String decode(char[] chars) {
        char[] decodedChars = chars;
        for (int i = 0, l = decodedChars.length; l > i; i++) {
            char ch = decodedChars[i];

            int key;
            switch (i % 5) {
                case 0:
                    key = 0x14;
                    break;
                case 1:
                    key = 0x17;
                    break;
                case 2:
                    key = 0x51;
                    break;
                case 3:
                    key = 0x67;
                    break;
                default:
                    key = 0x2E;
                    break;
            }

            decodedChars[i] = (char) (ch ^ key);
        }

        return new String(decodedChars).intern();
    }
}
