/*
 * Supplies a message body from a stream as characters, reporting end of data once every element of
 * TERMINATOR has matched in a row, and removing the stuffed second dot from lines that begin with
 * two dots. read() does all the work one char at a time. read(char[],int,int) is built on it, so
 * both share the match and line-start state held in the fields.
 */
package com.elrorio.inet.c;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DotTerminatedReader extends InputStreamReader
{
    private static final byte CR = 13;
    private static final byte LF = 10;
    private static final byte DOT = 46;
    private static final byte[] TERMINATOR = {};
    /**
     * Count of TERMINATOR elements matched in a row; once it equals TERMINATOR.length, every later
     * read() returns -1.
     */
    private int matchIndex;
    private int current;
    private int previous;
    private int beforePrevious;
    /**
     * Set when the last dot began a line (it came right after CR LF), so a dot directly after it
     * is the stuffed one to drop.
     */
    private boolean crlfSeen;

    public DotTerminatedReader(InputStream inputStream)
    {
        super(inputStream);
        matchIndex = 0;
        current = -1;
        previous = -1;
        beforePrevious = -1;
        crlfSeen = false;
    }

    @Override
    public int read(char cs[], int offset, int len)
        throws IOException
    {
        int guard = PopException.counter;
        int read = 0;
        int count = offset;
        // Fills cs from offset by one read() per char. It returns -1 only when the first call hits
        // end, and the count otherwise: len 5 with end after 3 chars returns 3, and the next call
        // returns -1. While PopException.counter is non-zero it stops after one char.
        for (int i = 0; i < len; i++)
        {
            current = read();
            if (current == -1)
            {
                return read == 0 ? -1 : read;
            }
            read++;
            cs[count++] = (char)current;
            if (guard != 0)
            {
                break;
            }
        }
        return read;
    }

    @Override
    public int read()
        throws IOException
    {
        int guard = PopException.counter;
        if (matchIndex == TERMINATOR.length)
        {
            return -1;
        }
        current = super.read();
        matched:
        {
            if (TERMINATOR[matchIndex] == current)
            {
                matchIndex++;
                if (guard == 0)
                {
                    break matched;
                }
            }
            // On a mismatch the index resets to 0 and the same char is tested again as a first
            // element, so a new match can start on it.
            if (matchIndex != 0)
            {
                matchIndex = 0;
            }
            if (TERMINATOR[matchIndex] == current)
            {
                matchIndex++;
            }
        }
        if (current == 46)
        {
            if (previous == 10 && beforePrevious == 13)
            {
                crlfSeen = true;
                if (guard == 0)
                {
                    beforePrevious = previous;
                    previous = current;
                    return current;
                }
            }
            if (previous == 46)
            {
                if (crlfSeen)
                {
                    crlfSeen = false;
                    // A dot right after a line-start dot is skipped: the next char is read
                    // recursively and returned in its place, so CR LF . . x comes out as CR LF .
                    // x.
                    current = read();
                    if (guard == 0)
                    {
                        beforePrevious = previous;
                        previous = current;
                        return current;
                    }
                }
                crlfSeen = false;
                if (guard == 0)
                {
                    beforePrevious = previous;
                    previous = current;
                    return current;
                }
            }
            crlfSeen = false;
            if (guard != 0)
            {
                crlfSeen = false;
            }
        } else
        {
            crlfSeen = false;
        }
        beforePrevious = previous;
        previous = current;
        return current;
    }

}
