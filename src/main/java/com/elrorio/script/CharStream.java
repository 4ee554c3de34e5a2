package com.elrorio.script;

import com.elrorio.util.event.AbstractEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class CharStream {
    public static final boolean TRACE = false;

    int bufsize;
    int available;
    int tokenBegin;
    public int bufpos = -1;
    protected int bufline[];
    protected int bufcolumn[];

    protected int column = 0;
    protected int line = 1;

    protected boolean prevCharIsCR = false;
    protected boolean prevCharIsLF = false;

    protected Reader reader;
    protected char[] buffer;
    protected int maxNextCharInd = 0;
    protected int inBuf = 0;

    protected void expandBuffer(boolean first) {
        int ot = ExecutorState.loopGuard;
        char[] newbuffer = new char[bufsize + 2048];
        int newbufline[] = new int[bufsize + 2048];
        int newbufcolumn[] = new int[bufsize + 2048];

        try {
            if (first) {
                System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufsize - tokenBegin);
                System.arraycopy(buffer, 0, newbuffer, bufsize - tokenBegin, bufpos);
                buffer = newbuffer;

                System.arraycopy(bufline, tokenBegin, newbufline, 0, bufsize - tokenBegin);
                System.arraycopy(bufline, 0, newbufline, bufsize - tokenBegin, bufpos);
                bufline = newbufline;

                System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufsize - tokenBegin);
                System.arraycopy(bufcolumn, 0, newbufcolumn, bufsize - tokenBegin, bufpos);
                bufcolumn = newbufcolumn;
                bufpos += (bufsize - tokenBegin);
                maxNextCharInd = bufpos;
                if (ot != 0) AbstractEvent.toggled = !AbstractEvent.toggled;
            }
            if (!first || ot != 0) {
                System.arraycopy(buffer, tokenBegin, newbuffer, 0, bufsize - tokenBegin);
                buffer = newbuffer;

                System.arraycopy(bufline, tokenBegin, newbufline, 0, bufsize - tokenBegin);
                bufline = newbufline;

                System.arraycopy(bufcolumn, tokenBegin, newbufcolumn, 0, bufsize - tokenBegin);
                bufcolumn = newbufcolumn;
                bufpos -= tokenBegin;
                maxNextCharInd = bufpos;
            }
        } catch (Throwable t) {
            throw new Error(t.getMessage());
        }

        bufsize += 2048;
        available = bufsize;
        tokenBegin = 0;
    }

    protected void fillBuff()
            throws IOException {
        int i = ExecutorState.loopGuard;
        refill:
        if (maxNextCharInd == available) {
            if (available == bufsize) {
                if (tokenBegin > 2048) {
                    bufpos = maxNextCharInd = 0;
                    available = tokenBegin;
                    if (i == 0) break refill;
                }
                if (tokenBegin < 0) {
                    bufpos = maxNextCharInd = 0;
                    if (i == 0) break refill;
                }
                expandBuffer(false);
                if (i == 0) break refill;
            }
            if (available > tokenBegin) {
                available = bufsize;
                if (i == 0) break refill;
            }
            if ((tokenBegin - available) < 2048) {
                expandBuffer(true);
                if (i != 0)
                    available = tokenBegin;
            } else
                available = tokenBegin;
        }

        try {
            int charsRead;
            if ((charsRead = reader.read(buffer, maxNextCharInd, available - maxNextCharInd)) == -1) {
                reader.close();
                throw new IOException();
            } else
                maxNextCharInd += charsRead;
        } catch (IOException e) {
            --bufpos;
            backup(0);
            if (tokenBegin == -1)
                tokenBegin = bufpos;
            throw e;
        }
    }

    public char BeginToken()
            throws IOException {
        tokenBegin = -1;
        char c = readChar();
        tokenBegin = bufpos;

        return c;
    }

    protected void updateLineColumn(char c) {
        int i = ExecutorState.loopGuard;
        column++;

        lineCheck:
        {
            if (prevCharIsLF) {
                prevCharIsLF = false;
                column = 1;
                line++;
                if (i == 0) break lineCheck;
            }
            if (prevCharIsCR) {
                prevCharIsCR = false;
                if (c == '\n') {
                    prevCharIsLF = true;
                    if (i != 0) {
                        column = 1;
                        line++;
                    }
                } else {
                    column = 1;
                    line++;
                }
            }
        }

        switch (c) {
            case 13:
                prevCharIsCR = true;
                if (i == 0) break;
            case '\n':
                prevCharIsLF = true;
                if (i == 0) break;
            case '\t':
                column--;
                column += (8 - (column & 7));
                break;
            default:
                break;
        }

        bufline[bufpos] = line;
        bufcolumn[bufpos] = column;
    }

    public char readChar()
            throws IOException {
        if (inBuf > 0) {
            --inBuf;

            if (++bufpos == bufsize) {
                bufpos = 0;
            }

            return buffer[bufpos];
        }

        if (++bufpos >= maxNextCharInd) {
            fillBuff();
        }

        char c = buffer[bufpos];

        updateLineColumn(c);

        return c;
    }

    public int getEndColumn() {
        return bufcolumn[bufpos];
    }

    public int getEndLine() {
        return bufline[bufpos];
    }

    public int getCurrentColumn() {
        return bufcolumn[bufpos];
    }

    public int getCurrentLine() {
        return bufline[bufpos];
    }

    public int getBeginColumn() {
        return (bufcolumn[tokenBegin]);
    }

    public int getBeginLine() {
        return (bufline[tokenBegin]);
    }

    public void backup(int amount) {
        inBuf += amount;

        if ((bufpos -= amount) < 0)
            bufpos += bufsize;
    }

    public CharStream(Reader dstream,
                      int startline,
                      int startcolumn,
                      int buffersize) {
        this.reader = dstream;
        line = startline;
        column = startcolumn - 1;
        bufsize = buffersize;
        available = buffersize;
        buffer = new char[buffersize];
        bufline = new int[buffersize];
        bufcolumn = new int[buffersize];
    }

    public CharStream(Reader dstream,
                      int startline,
                      int startcolumn) {
        this(dstream, startline, startcolumn, 4096);
    }

    public CharStream(Reader dstream) {
        this(dstream, 1, 1, 4096);
    }

    public void reInit(Reader dstream,
                       int startline,
                       int startcolumn,
                       int buffersize) {
        this.reader = dstream;
        line = startline;
        column = startcolumn - 1;

        if ((buffer == null) || (buffersize != buffer.length)) {
            bufsize = buffersize;
            available = buffersize;
            buffer = new char[buffersize];
            bufline = new int[buffersize];
            bufcolumn = new int[buffersize];
        }
        prevCharIsLF = prevCharIsCR = false;
        maxNextCharInd = inBuf = tokenBegin = 0;
        bufpos = -1;
    }

    public void reInit(Reader dstream,
                       int startline,
                       int startcolumn) {
        reInit(dstream, startline, startcolumn, 4096);
    }

    public void reInit(Reader dstream) {
        reInit(dstream, 1, 1, 4096);
    }

    public CharStream(java.io.InputStream dstream,
                      int startline,
                      int startcolumn,
                      int buffersize) {
        this(new java.io.InputStreamReader(dstream), startline, startcolumn, 4096);
    }

    public CharStream(java.io.InputStream dstream,
                      int startline,
                      int startcolumn) {
        this(dstream, startline, startcolumn, 4096);
    }

    public CharStream(InputStream dstream) {
        this(dstream, 1, 1, 4096);
    }

    public void reInit(InputStream dstream,
                       int startline,
                       int startcolumn,
                       int buffersize) {
        reInit(new InputStreamReader(dstream), startline, startcolumn, 4096);
    }

    public void reInit(InputStream dstream,
                       int startline,
                       int startcolumn) {
        reInit(dstream, startline, startcolumn, 4096);
    }

    public void reInit(InputStream dstream) {
        reInit(dstream, 1, 1, 4096);
    }

    public String getImage() {
        if (bufpos >= tokenBegin)
            return new String(buffer, tokenBegin, bufpos - tokenBegin + 1);
        else
            return new String(buffer, tokenBegin, bufsize - tokenBegin) +
                    new String(buffer, 0, bufpos + 1);
    }

    public char[] getSuffix(int len) {
        char[] ret = new char[len];

        int i = ExecutorState.loopGuard;
        if ((bufpos + 1) >= len) {
            System.arraycopy(buffer, bufpos - len + 1, ret, 0, len);
            if (i == 0) return ret;
        }
        System.arraycopy(buffer, bufsize - (len - bufpos - 1), ret, 0,
                len - bufpos - 1);
        System.arraycopy(buffer, 0, ret, len - bufpos - 1, bufpos + 1);

        return ret;
    }

    public void done() {
        buffer = null;
        bufline = null;
        bufcolumn = null;
    }

    public void adjustBeginLineColumns(int newLine, int newCol) {
        int i = ExecutorState.loopGuard;
        int start = tokenBegin;
        int len;

        if (bufpos >= tokenBegin) {
            len = bufpos - tokenBegin + inBuf + 1;
            if (i != 0) {
                len = bufsize - tokenBegin + bufpos + 1 + inBuf;
            }
        } else
            len = bufsize - tokenBegin + bufpos + 1 + inBuf;

        int count = 0;
        int index = 0;
        int columnDiff = 0;

        // Shift positions of the leading chars that stay on the token's first line
        while (count < len) {
            int lineValue = bufline[index = start % bufsize];
            int nextIndex = ++start % bufsize;

            if (lineValue != bufline[nextIndex]) {
                break;
            }

            bufline[index] = newLine;
            int nextColDiff = columnDiff + bufcolumn[nextIndex] - bufcolumn[index];
            bufcolumn[index] = newCol + columnDiff;
            columnDiff = nextColDiff;
            count++;
            if (i != 0) break;
        }

        if (count < len) {
            bufline[index] = newLine++;
            bufcolumn[index] = newCol + columnDiff;

            while (count++ < len) {
                int lineValue = bufline[index = start % bufsize];

                if (lineValue != bufline[++start % bufsize]) {
                    bufline[index] = newLine++;
                    if (i == 0) continue;
                }
                bufline[index] = newLine;
                if (i != 0) break;
            }
        }

        line = bufline[index];
        column = bufcolumn[index];
    }
}
