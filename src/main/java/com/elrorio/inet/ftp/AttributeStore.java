/*
 * Sends commands and replies over a session connection and parses incoming lines back into events.
 * A command is written by the codec registered for its exact class and ends with CRLF; an incoming
 * command line is offered to each codec in registration order, and the first non-null result wins.
 * Replies are written and read as a three-digit code followed by either a one-line text or a
 * multi-line block marked with '-'. The two write methods share writeBuffer and writeStream under
 * one lock, and the two read methods share readBuffer and readStream under another, so reads and
 * writes on one instance are serialised separately.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.StringEvent;
import com.elrorio.inet.StringParameter;
import com.elrorio.inet.TokenIo;
import com.elrorio.util.Buffer;
import com.elrorio.util.BufferInputStream;
import com.elrorio.util.BufferOutputStream;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class AttributeStore
{

    private static final int BUFFER_SIZE = 20;
    /**
     * Upper bound passed to readSequence for the incoming command line.
     */
    private static final int MAX_LINE_LENGTH = 300;
    /**
     * Upper bound passed to readSequence for the first line of a reply.
     */
    private static final int MAX_REPLY_LENGTH = 65536;
    /**
     * Zero-length array, used both as the bound on the first read in readCommand and as the prefix
     * tested after it.
     */
    private static final byte EMPTY_PREFIX[];
    private static final int CODE_LENGTH = 3;
    /**
     * Skips the code and its separator on the closing line of a multi-line reply, so "211 End"
     * yields "End".
     */
    private static final int CONTINUATION_OFFSET = 4;
    /**
     * Character 45 is '-', which follows the code on the first line of a multi-line reply.
     */
    private static final char CONTINUATION_CHAR = 45;
    private final Buffer writeBuffer = new Buffer(20);
    /**
     * Wraps writeBuffer; whatever is written here is sent afterwards as one block taken from
     * writeBuffer.
     */
    private final BufferOutputStream writeStream;
    private final Buffer readBuffer;
    private final BufferInputStream readStream;
    /**
     * Exact command class to codec, used for writing; registering a second codec for the same
     * class replaces the entry here, while the list keeps both.
     */
    private final Map codecsByClass;
    /**
     * Registration order is the order in which codecs try to parse incoming lines.
     */
    private final List codecs;
    /**
     * Filled by the static initialiser; indices 1 and 4 are used as charset names, index 3 as
     * tokenizer delimiters, and indices 0 and 2 as exception messages.
     */
    private static final String MESSAGES[];

    public AttributeStore()
    {
        writeStream = new BufferOutputStream(writeBuffer);
        readBuffer = new Buffer(20);
        readStream = new BufferInputStream(readBuffer);
        codecsByClass = new HashMap();
        codecs = new ArrayList();
    }

    public void addCodec(CommandCodec codec)
    {
        // Removing by class later drops whichever codec is mapped to that class.
        codecsByClass.put(codec.getCommandClass(), codec);
        codecs.add(codec);
    }

    public void removeCodec(CommandCodec codec)
    {
        codecsByClass.remove(codec.getCommandClass());
        codecs.remove(codec);
    }

    public CommandCodec[] getCodecs()
    {
        // Returns a new array, so changing it does not alter the registry.
        return (CommandCodec[])codecs.toArray(new CommandCodec[codecs.size()]);
    }

    public void writeCommand(Command command)
        throws IOException
    {
        synchronized(writeBuffer)
        {
            // Clears bytes left over from the previous message before encoding this one.
            writeBuffer.reset();
            writeStream.reset();
            ClientSessionContext context = command.getSession();
            // Exact-class lookup, so a subclass of a registered command class finds no codec.
            CommandCodec codec = (CommandCodec)codecsByClass.get(command.getClass());
            if(codec == null)
                throw new IOException(MESSAGES[0]);
            codec.write(command, writeStream);
            writeStream.write(ProtocolConstants.CRLF);
            OutputStream outputstream = context.getConnection().getOutputStream();
            // The whole line goes out in one write, then it is flushed.
            outputstream.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
            outputstream.flush();
        }
    }

    public Command readCommand(ClientSessionContext context)
        throws IOException
    {
        synchronized(readBuffer)
        {
            readBuffer.reset();
            readStream.reset();
            InputStream inputstream = context.getConnection().getInputStream();
            // A -1 result means the stream ended and becomes EOFException.
            if(IOTools.readSequence(inputstream, readBuffer, ProtocolConstants.CRLF, false, EMPTY_PREFIX.length) == -1)
                throw new EOFException();
            if(readBuffer.startsWith(EMPTY_PREFIX))
                readBuffer.reset();
            // Reads the command line proper, bounded by MAX_LINE_LENGTH.
            if(IOTools.readSequence(inputstream, readBuffer, ProtocolConstants.CRLF, false, MAX_LINE_LENGTH) == -1)
                throw new EOFException();
            int size = codecs.size();
            for(int i = 0; i < size; i++)
            {
                CommandCodec codec = (CommandCodec)codecs.get(i);
                try
                {
                    // A codec returns null for a line it does not claim, and the loop moves on to
                    // the next codec.
                    Command command = codec.read(context, readStream);
                    // Rewinds the stream so the next codec, or the fallback below, sees the line
                    // from its start.
                    readStream.reset();
                    if(command == null)
                        continue;
                    return command;
                }
                catch(Throwable error)
                {
                    // the codec recognised the line but could not parse it
                    readStream.reset();
                    return new StringParameter(context, codec.getName(), TokenIo.readToken(readStream, true, MESSAGES[1]));
                }
            }

            // no codec accepted the line
            return new StringEvent(context, TokenIo.readToken(readStream, true, MESSAGES[1]));
        }
    }

    public void writeReply(ErrorReply reply)
        throws IOException
    {
        synchronized(writeBuffer)
        {
            writeBuffer.reset();
            writeStream.reset();
            // The numeric code always starts the reply, for example "226".
            writeStream.write(StringTools.encode(Integer.toString(reply.getCode()), MESSAGES[4]));
            // An empty text produces just the code and CRLF.
            if(reply.getParameters().length() != 0)
            {
                // Splitting with StringTokenizer drops empty tokens, so consecutive delimiters
                // give no blank lines.
                List lines = tokenize(reply.getParameters());
                if(lines.size() == 1)
                {
                    writeStream.write(ProtocolConstants.SPACE_BYTE);
                    writeStream.write(StringTools.encode(lines.get(0).toString(), MESSAGES[1]));
                } else
                {
                    // Multi-line form: for code 211 with lines A, B, C the output is "211-A", "
                    // B", "211 C", each ended by CRLF.
                    writeStream.write(CONTINUATION_CHAR);
                    writeStream.write(StringTools.encode(lines.get(0).toString(), MESSAGES[1]));
                    writeStream.write(ProtocolConstants.CRLF);
                    int i = 1;
                    for(int j = lines.size() - 1; i < j; i++)
                    {
                        writeStream.write(ProtocolConstants.SPACE_BYTE);
                        writeStream.write(StringTools.encode(lines.get(i).toString(), MESSAGES[1]));
                        writeStream.write(ProtocolConstants.CRLF);
                    }

                    writeStream.write(StringTools.encode(Integer.toString(reply.getCode()), MESSAGES[4]));
                    writeStream.write(ProtocolConstants.SPACE_BYTE);
                    writeStream.write(StringTools.encode(lines.get(lines.size() - 1).toString(), MESSAGES[1]));
                }
            }
            writeStream.write(ProtocolConstants.CRLF);
            OutputStream outputstream = reply.getSession().getConnection().getOutputStream();
            outputstream.write(writeBuffer.getBuffer(), 0, writeBuffer.getLength());
            outputstream.flush();
        }
    }

    public ErrorReply readReply(ClientSessionContext context)
        throws IOException
    {
        ErrorReply reply;
        synchronized(readBuffer)
        {
            readBuffer.reset();
            InputStream inputstream = context.getConnection().getInputStream();
            // Reads the first line, bounded by MAX_REPLY_LENGTH.
            if(IOTools.readSequence(inputstream, readBuffer, ProtocolConstants.CRLF, false, MAX_REPLY_LENGTH) == -1)
                throw new EOFException();
            // A line shorter than three bytes cannot hold a code.
            if(readBuffer.getLength() < CODE_LENGTH)
                throw new IOException(MESSAGES[2]);
            // Consumes the three code bytes, leaving only what follows in readBuffer.
            int code = readReplyCode();
            String text;
            if(readBuffer.getLength() == 0)
                text = "";
            else
            if(readBuffer.get(0) == 32)
            {
                readBuffer.delete(0, 1);
                // Drops the separating space; the text is decoded only when more than one byte
                // remains, and is empty otherwise.
                text = readBuffer.getLength() > 1 ? StringTools.decode(readBuffer.toByteArray(), MESSAGES[1]) : "";
            } else
            {
                // Any byte other than space or '-' after the code rejects the reply.
                if(readBuffer.get(0) != 45)
                    throw new IOException(MESSAGES[2]);
                readBuffer.delete(0, 1);
                // readBuffer still holds the rest of the first line, which readMultilineText takes
                // as its first line.
                text = readMultilineText(code, inputstream);
            }
            // The ErrorReply constructor also enforces the 100..999 range on the parsed code.
            reply = new ErrorReply(context, code, text);
        }
        return reply;
    }

    private List tokenize(String text)
    {
        List tokens = new ArrayList();
        // Splits on every character of MESSAGES[3]; empty text yields an empty list.
        StringTokenizer stringtokenizer = new StringTokenizer(text, MESSAGES[3]);
        do
        {
            if(!stringtokenizer.hasMoreTokens())
            {
                break;
            }
            tokens.add(stringtokenizer.nextToken());
        } while(true);
        return tokens;
    }

    private int readReplyCode()
        throws IOException
    {
        // Decodes exactly the first three bytes and deletes them before parsing, so they are
        // consumed even when parsing fails.
        String s = new String(readBuffer.getBuffer(), 0, CODE_LENGTH, MESSAGES[4]);
        readBuffer.delete(0, CODE_LENGTH);
        try
        {
            return Integer.parseInt(s);
        }
        catch(NumberFormatException numberformatexception)
        {
            // Non-numeric code bytes such as "ab1" become an IOException instead of a
            // NumberFormatException.
            throw new IOException(MESSAGES[2]);
        }
    }

    private String readMultilineText(int i, InputStream in)
        throws IOException
    {
        StringBuffer stringbuffer = new StringBuffer();
        // The closing line must start with the code and a space, for example "211 ".
        String s = i + " ";
        int j = 0;
        String s1;
        // collect lines until the one starting with the reply code and a space
        do
        {
            s1 = new String(readBuffer.toByteArray(), MESSAGES[1]);
            if(s1.startsWith(s))
                break;
            // Each line in between is trimmed and followed by the separator text; for "Status", "
            // B", "211 C" the result is "Status", then the separator, then "B", then the
            // separator, then "C".
            stringbuffer.append(s1.trim());
            stringbuffer.append(MESSAGES[3]);
            readBuffer.reset();
        } while((j = IOTools.readSequence(in, readBuffer, ProtocolConstants.CRLF, false)) != -1);
        // j is -1 only when the stream ended before the closing line.
        if(j == -1)
        {
            throw new EOFException();
        }
        stringbuffer.append(s1.substring(CONTINUATION_OFFSET));
        return stringbuffer.toString();
    }

    static 
    {
        MESSAGES = (new String[] {
            decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars("")), decodeChars(xorChars(""))
        });
        // Zero-length prefix used by readCommand.
        EMPTY_PREFIX = new byte[0];
    }

    /**
     * Changes only a one-character input, by XOR with 89; empty or longer inputs come back
     * unchanged.
     */
    private static char[] xorChars(String text)
    {
        char cs[] = text.toCharArray();
        if(cs.length == 1)
        {
            cs[0] ^= 89;
        }
        return cs;
    }

    private static String decodeChars(char cs[])
    {
        for(int i = 0, length = cs.length; i < length; i++)
        {
            // XORs each character in place with a five-character key that repeats, then interns
            // the result.
            cs[i] ^= "Z02yY".charAt(i % 5);
        }

        return (new String(cs)).intern();
    }
}
