package com.elrorio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * A worker thread of a synchronization: takes entries from the pool of its
 * {@link TransferSubTask} and transfers each through its own session, trying
 * again after a failure as often as the logger allows, and reports each
 * transferred file to the logger. It listens to its session's events.
 */
public class TransferWorker extends TaskBase implements EventHandler2 {
    final int number;
    final TransferLogger listener;
    final int maxRetries;
    RemoteFileSystem session;
    volatile boolean done;
    private final TransferSubTask group;
    private final int transferMode;
    private final TransferSpec spec;
    private final File localDirectory;

    /**
     * @param transferMode 1 downloads, 0 uploads.
     */
    public TransferWorker(TransferSubTask group, int number, int transferMode, TransferLogger listener,
                          TransferSpec spec, File localDirectory) {
        super(group, group.getName() + number);
        this.group = group;
        this.number = number;
        this.transferMode = transferMode;
        this.listener = listener;
        this.spec = spec;
        this.localDirectory = localDirectory;
        this.maxRetries = listener.getMaxLogLevel();
    }

    public void run() {
        try {
            FileEntry3 entry = (FileEntry3) group.takeFromPool();
            while (entry != null) {
                checkStopped();
                transfer(entry);
                entry = (FileEntry3) group.takeFromPool();
            }
        } catch (Exception e) {
            group.uncaughtException(this, e);
        } finally {
            done = true;
            close();
        }
    }

    private void close() {
        try {
            session.cwdUp();
        } catch (SessionException e) {
            // the session is closed anyway
        }
    }

    private void transfer(FileEntry3 entry) throws TransferException {
        String remote = spec.getRemoteDir() + entry.getFullPath();
        File local = new File(localDirectory, entry.getFullPath());
        for (int attempt = 1; ; attempt++) {
            try {
                if (!session.isSecure()) {
                    session.connect();
                    applyTransferType();
                }
                if (transferMode == 1) {
                    local.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(local);
                    try {
                        session.download(out, remote);
                    } finally {
                        out.close();
                    }
                } else {
                    if (entry.getPath().length() > 0) {
                        session.createPath(spec.getRemoteDir() + entry.getPath());
                    }
                    session.uploadFileTo(local, remote);
                }
                listener.logTransfer(new FileEntry2(local.getName(), local.getPath(), FileEntry2.TYPE_FILE,
                        -1, -1, local.length(), local.length(), session));
                return;
            } catch (Exception e) {
                if (attempt >= maxRetries) {
                    throw new TransferException(e.getMessage(), e);
                }
                close();
            }
        }
    }

    /**
     * Selects on the session's client the transfer type the logger names: 0 by content type, 1 ASCII, 2 binary.
     */
    private void applyTransferType() throws Exception {
        int type = listener.getLogLevel();
        Object client = session.getSession();
        if (client instanceof com.elrorio.inet.ftp2.FtpClient) {
            com.elrorio.inet.ftp2.FtpClient ftp = (com.elrorio.inet.ftp2.FtpClient) client;
            if (type == 1) {
                ftp.connect();
            } else {
                ftp.setContentTransfer(type == 0);
            }
        } else if (client instanceof com.elrorio.inet.session.FtpClient) {
            com.elrorio.inet.session.FtpClient sftp = (com.elrorio.inet.session.FtpClient) client;
            if (type == 1) {
                sftp.setTextMode();
            } else if (type == 2) {
                sftp.setBinaryMode();
            } else {
                sftp.setSecureMode(true);
            }
        }
    }

    public void onUpdate(CompleteEvent event) {
    }

    public void onCreate(LabelEvent event) {
    }

    public void onMessage(MessageEvent event) {
    }

    public void onRename(FileSegmentEvent event) {
    }

    public void onDelete(FileEntryEvent event) {
    }

    public void onDisconnect(TextEvent event) {
    }

    public void onMove(NamedEvent event) {
    }

    public void onFile(FileEvent event) {
    }

    public void onLink(LinkEvent event) {
    }

    public void onCopy(FileLocationEvent event) {
    }

    public void onFolder(FolderEvent event) {
    }

    public void onConnect(FileMessageEvent event) {
    }
}
