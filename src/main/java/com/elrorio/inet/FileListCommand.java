/*
 * Serves directory listings and single-entry details for a client session over a virtual file
 * system. handle() adds the pre-handler codecs and binds four request event types to this object.
 * Each of the three listing handlers resolves the target, fires a permission event, calls
 * checkRead, lists and sorts the entries, filters them by wildcard if needed, and streams the
 * formatted lines through a new transfer task. The three listing handlers differ in the entry
 * source field and the line format. handleStringParam instead replies inline about one entry.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.ReadyEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.FileInfoFormat;
import com.elrorio.util.NameFormat;
import com.elrorio.util.UnixFormat;
import com.elrorio.util.Wildcard;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.LineInputStream;

public class FileListCommand extends BaseHandler implements
        ConnectionEventHandler3,
        RequestEventHandler4,
        TextEventHandler,
        StringParamEventHandler,
        ResultEventHandler3 {

    /**
     * These formatters are static, so they are shared by every instance; unixFormat is also the
     * default for the no-argument constructor.
     */
    protected static final FileInfoFormat unixFormat = new UnixFormat();
    protected static final FileInfoFormat nameFormat = new NameFormat();
    protected static final FileInfoFormat detailFormat = new ListingFileInfoFormat();
    /**
     * Codecs that runPreHandlers adds to each session before the request events are bound.
     */
    protected static final CommandCodec[] preHandlers = new CommandCodec[] {
        new TextPairCodec(),
        new LengthCodec(),
        new TextFrameCodec(),
        new DateCodec(),
    };

    /**
     * This format is used only by handleRequest. The other listing handlers use the fixed detail
     * or name formats.
     */
    private final FileInfoFormat format;
    /**
     * Text constants built once at class load by passing each literal through decodeChars and then
     * decodeString. Indexes 2 and 0 are handed to every LineInputStream. Index 1 names the system
     * property read in formatEntries. Indexes 3 and 4 frame the single-entry reply.
     */
    private static final String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Assert.notNull rejects a null formatter before it is stored.
     */
    public FileListCommand(FileInfoFormat formatter) {
        Assert.notNull(formatter);
        this.format = formatter;
    }

    public FileListCommand() {
        this(unixFormat);
    }

    /**
     * Session setup: adds the pre-handler codecs first, then binds this object to StringPairEvent,
     * TextEvent, StringParamEvent and PairCommand for the session carried in the payload.
     */
    public void handle(PayloadEvent2 p) {
        ClientSessionContext sessionContext = p.getPayload();
        runPreHandlers(sessionContext);
        bindEvents(sessionContext);        
    }

    public void handleRequest(final StringPairEvent request) {
        ClientSessionContext sessionContext = request.getContext();
        // Error mapping shared by the listing handlers: ProtocolFailureException replies 530,
        // HandleException sends nothing from here, and any other Throwable replies 450. The
        // finally block marks the request handled on every path.
        try {
            FileSystem fs = getFileSystem(sessionContext);

            String path = request.getValue();
            boolean isWildcard = Wildcard.isWildcard(path);
            VirtualFile vf;

            // An empty path or a wildcard pattern lists the current directory. The pattern is
            // applied afterwards through WildcardFileFilter, so "a*" lists the current directory
            // and then filters it.
            if (path.length() > 0 && !isWildcard) {
                vf = fs.resolve(path);
            } else {
                vf = fs.getCurrent();
            }

            // Fires a ReadyEvent for the account and target; a PermissionException or
            // ProtocolFailureException from it stops the listing before anything is read.
            applyPermissions(sessionContext, vf);

            checkRead(sessionContext, vf);

            FileInfo[] entries = listEntries(fs, vf);

            // For a wildcard, the sorting processor is handed to WildcardFileFilter. Otherwise the
            // entries pass through SortedFileInfoProcessor alone.
            FileInfoFilter fip;
            if (isWildcard) {
                fip = new WildcardFileFilter(new Wildcard(path), new SortedFileInfoProcessor());
            } else {
                fip = new SortedFileInfoProcessor();
            }
            entries = fip.filter(entries);

            LineInputStream lis =
                    new LineInputStream(
                            new FileInfoLineReader(entries, format),
                            strings[2],
                            strings[0]
                    );

            // Each request gets its own task from newSession. The task reads the line stream and
            // reports to a TransferCompletionListener built from the session, account, target and
            // task.
            StreamTransferTask xTask = newSession(sessionContext);
            xTask.startReading(
                    lis,
                    new TransferCompletionListener(
                            sessionContext, getAccount(sessionContext), vf, xTask
                    )
            );
        } catch (ProtocolFailureException e) {
            sendMessage(sessionContext, 530);
        } catch (HandleException e) {
        } catch (Throwable t) {
            // unhandled exception
            sendMessage(sessionContext, 450);
        } finally {
            request.setHandled();
        }
    }


    /**
     * Same flow and error mapping as handleRequest, except that the path comes from the event text
     * and the lines always use detailFormat, whatever the constructor received.
     */
    public void handleListing(final TextEvent request) {
        ClientSessionContext sessionContext = request.getContext();
        try {
            FileSystem fs = getFileSystem(sessionContext);

            String path = request.getText();

            boolean isWildcard = Wildcard.isWildcard(path);
            VirtualFile vf;

            if (path.length() > 0 && !isWildcard) {
                vf = fs.resolve(path);
            } else {
                vf = fs.getCurrent();
            }

            applyPermissions(sessionContext, vf);
            checkRead(sessionContext, vf);

            FileInfo[] entries = listEntries(fs, vf);

            FileInfoFilter fip;
            if (isWildcard) {
                fip = new WildcardFileFilter(new Wildcard(path), new SortedFileInfoProcessor());
            } else {
                fip = new SortedFileInfoProcessor();
            }
            entries = fip.filter(entries);

            LineInputStream lis =
                    new LineInputStream(
                            new FileInfoLineReader(entries, detailFormat),
                            strings[2],
                            strings[0]
                    );
            StreamTransferTask xTask = newSession(sessionContext);
            xTask.startReading(
                    lis,
                    new TransferCompletionListener(
                            sessionContext, getAccount(sessionContext), vf, xTask
                    )
            );
        } catch (ProtocolFailureException e) {
            sendMessage(sessionContext, 530);
        } catch (HandleException e) {
        } catch (Throwable t) {
            // unhandled exception
            sendMessage(sessionContext, 450);
        } finally {
            request.setHandled();
        }
    }

    /**
     * Reports one entry inline instead of through a transfer. There is no wildcard handling, an
     * empty value means the current directory, and the reply is sent with code 250. A refused
     * subdirectory check throws SecurityException, which ends as a 450 reply, and HandleException
     * has no separate catch here.
     */
    public void handleStringParam(StringParamEvent param) {
        ClientSessionContext sessionContext = param.getContext();

        try {
            FileSystem fs = getFileSystem(sessionContext);

            String path = param.getValue();

            VirtualFile vf;

            if (path.length() > 0) {
                vf = fs.resolve(path);
            } else {
                vf = fs.getCurrent();
            }

            applyPermissions(sessionContext, vf);
            // The parent is resolved from the target's path so that the browsing rule of the
            // directory one level up decides access.
            checkSubdirectoryAccess(fs.resolve(PathUtils.parentOf(vf.getPath())), vf);

            // Only the first listed entry is used. An empty listing throws
            // ArrayIndexOutOfBoundsException here, which the Throwable catch answers with 450.
            FileInfo info = fs.listDirectory(vf.getPath())[0];

            // The reply is strings[3] plus the entry name, then strings[0], the detail line,
            // strings[0] and strings[4].
            StringBuffer result = new StringBuffer(strings[3]).append(info.getName());
            result.append(strings[0]).append(detailFormat.format(info));
            result.append(strings[0]).append(strings[4]);
            sendText(sessionContext, 250, result.toString());
        } catch (ProtocolFailureException e) {
            sendMessage(sessionContext, 530);
        } catch (Throwable t) {
            sendMessage(sessionContext, 450);
        } finally {
            param.setHandled();
        }
    }

    /**
     * Name-only variant: the path is the second element of the pair, and the lines use nameFormat.
     */
    public void handlePairCommand(PairCommand listRequest) {
        ClientSessionContext sessionContext = listRequest.getContext();

        try {
            FileSystem fs = getFileSystem(sessionContext);

            String path = listRequest.getSecond();
            boolean isWildcard = Wildcard.isWildcard(path);
            VirtualFile vf;

            if (path.length() > 0 && !isWildcard) {
                vf = fs.resolve(path);
            } else {
                vf = fs.getCurrent();
            }

            applyPermissions(sessionContext, vf);
            checkRead(sessionContext, vf);

            FileInfo[] entries = listEntries(fs, vf);

            FileInfoFilter fip;
            if (isWildcard) {
                fip = new WildcardFileFilter(new Wildcard(path), new SortedFileInfoProcessor());
            } else {
                fip = new SortedFileInfoProcessor();
            }
            entries = fip.filter(entries);

            LineInputStream lis =
                    new LineInputStream(
                            new FileInfoLineReader(entries, nameFormat),
                            strings[2],
                            strings[0]
                    );
            StreamTransferTask xTask = newSession(sessionContext);
            xTask.startReading(
                    lis,
                    new TransferCompletionListener(
                            sessionContext, getAccount(sessionContext), vf, xTask
                    )
            );
        } catch (ProtocolFailureException e) {
            sendMessage(sessionContext, 530);
        } catch (HandleException e) {
        } catch (Throwable t) {
            // unhandled exception
            sendMessage(sessionContext, 450);
        } finally {
            listRequest.setHandled();
        }
    }

    protected void runPreHandlers(ClientSessionContext sessionContext) {
        addAttributes(sessionContext, preHandlers);
    }

    protected void bindEvents(ClientSessionContext sessionContext) {
        sessionContext.bind(StringPairEvent.class, this);
        sessionContext.bind(TextEvent.class, this);
        sessionContext.bind(StringParamEvent.class, this);
        sessionContext.bind(PairCommand.class, this);
    }

    protected void applyPermissions(ClientSessionContext sessionContext, VirtualFile vf) throws PermissionException, ProtocolFailureException {
        ReadyEvent e = new ReadyEvent(sessionContext, getAccount(sessionContext), vf);
        e.fire();
    }

    /**
     * Access is allowed when there is no parent, when the parent resolves to the target's own
     * path, or when the parent permits subdirectory browsing. Otherwise the method throws an
     * unchecked SecurityException.
     */
    protected void checkSubdirectoryAccess(VirtualFile parentDirectory, VirtualFile directory) {
        if (parentDirectory == null ||
                parentDirectory.getPath().equals(directory.getPath()) ||
                parentDirectory.getAccessPermissions().isSubdirectoriesBrowsingAllowed()) {
            return;
        }

        throw new SecurityException();
    }

    /**
     * Applies the same three conditions as checkSubdirectoryAccess, but a refusal yields an empty
     * array instead of an exception. The listing therefore succeeds with no lines rather than
     * replying with an error.
     */
    protected FileInfo[] listEntries(FileSystem fs, VirtualFile vf) throws Exception {
        VirtualFile parentDirectory = fs.resolve(PathUtils.parentOf(vf.getPath()));
        FileInfo[] entries;

        if (parentDirectory == null ||
                parentDirectory.getPath().equals(vf.getPath()) ||
                parentDirectory.getAccessPermissions().isSubdirectoriesBrowsingAllowed() ) {
            entries = fs.listDirectory(vf.getPath());
        } else {
            entries = new FileInfo[0];
        }

        return entries;
    }

    /**
     * Joins the formatted entries and ends each with the separator from the system property named
     * by strings[1], falling back to strings[0] when that property is unset.
     */
    private String formatEntries(FileInfo[] entries, FileInfoFormat format) {
        StringBuffer buf = new StringBuffer();
        String eol = System.getProperty(strings[1]);
        if (eol == null) {
            eol = strings[0];
        }
        for (int i = 0; i < entries.length; i++) {
            buf.append(format.format(entries[i])).append(eol);
        }
        return buf.toString();
    }

    /**
     * Only a one-character input is changed here: its single char is XOR-ed with 38. Longer inputs
     * pass to decodeString unchanged.
     */
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            int b = 38;
            chars[0] ^= b;
        }
        return chars;
    }

    /**
     * XORs each char with a key picked by its index modulo 5, cycling 21, 26, 105, 41, 38 (index 7
     * uses 7 % 5 = 2, so 105). The result is interned so equal constants share one String
     * instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 21;
                    break;
                case 1:
                    b = 26;
                    break;
                case 2:
                    b = 105;
                    break;
                case 3:
                    b = 41;
                    break;
                default:
                    b = 38;
            }
            chars[i] ^= b;
        }
        return new String(chars).intern();
    }
}
