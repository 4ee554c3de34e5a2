/*
 * Builds transfer tasks that share one MessageCodec, and for directory downloads one
 * HandlerRegistry, both created once when the class loads. The codec finds a packet codec by type
 * code when reading and by message class when writing, while the registry finds a processor by
 * message class. TransferClient keeps a single static factory and asks it for a new task on each
 * transfer.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.AbstractPacket;
import com.elrorio.inet.CommandHandler;
import com.elrorio.inet.DelegatingHandler;
import com.elrorio.inet.ErrorCodeHandler;
import com.elrorio.inet.FileDownloadHandler;
import com.elrorio.inet.FileTransferAction;
import com.elrorio.inet.LineMessageCodec;
import com.elrorio.inet.LineMessageCodec2;
import com.elrorio.inet.ListingCodec;
import com.elrorio.inet.NullMessageSerializer;
import com.elrorio.inet.RecordLineCodec;
import com.elrorio.inet.TimestampCodec;
import com.elrorio.inet.ErrorReplyHandler;
import com.elrorio.inet.TimeValueProcessor;
import com.elrorio.inet.TerminatorCodec;
import com.elrorio.inet.TypedProcessor;

/**
 * A factory for creating {@link TransferTask} instances configured for a given file transfer operation.
 */
public final class OperationFactory
{
    private static final AbstractPacket[] streamCodecs;
    private static final TypedProcessor[] messageHandlers;
    private static final MessageCodec codec;
    private static final HandlerRegistry handlerRegistry;

    static
    {
        // Array order does not affect lookup; MessageCodec keys these by type code and by packet
        // class, so if two codecs share a key, the later one replaces the earlier.
        streamCodecs = new AbstractPacket[] {
            new TerminatorCodec(),
            new ListingCodec(),
            new LineMessageCodec(),
            new LineMessageCodec2(),
            new RecordLineCodec(),
            new NullMessageSerializer(),
            new TimestampCodec()
        };

        // HandlerRegistry keys these by getType(), so a repeated type keeps only the last handler
        // listed.
        messageHandlers = new TypedProcessor[] {
            new FileTransferAction(),
            new CommandHandler(),
            new ErrorCodeHandler(),
            new ErrorReplyHandler(),
            new FileDownloadHandler(),
            new DelegatingHandler(),
            new TimeValueProcessor()
        };

        // Every task from every factory shares these two instances and their maps.
        codec = new MessageCodec(streamCodecs);
        handlerRegistry = new HandlerRegistry(messageHandlers);
    }

    public StreamDownloadTask createFetchToStream()
    {
        return new StreamDownloadTask(codec);
    }

    public DirectoryDownloadTask createFetchToDirectory()
    {
        // Only directory downloads receive the handler registry; the other tasks get the codec
        // alone.
        return new DirectoryDownloadTask(codec, handlerRegistry);
    }

    public StreamUploadTask createStoreFromStream()
    {
        return new StreamUploadTask(codec);
    }

    public FilesUploadTask createStoreDirectory()
    {
        return new FilesUploadTask(codec);
    }
}
