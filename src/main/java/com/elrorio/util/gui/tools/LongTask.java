package com.elrorio.util.gui.tools;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A task that runs in a worker thread while a modal progress box (when asked for) keeps the user waiting;
 * {@link #start()} returns when it is done, with its failure, if any, in {@link #error}.
 */
public abstract class LongTask {

    private final String title;
    private final boolean showDialog;
    protected volatile Throwable error;
    private volatile boolean canceled;
    private volatile boolean done;

    /**
     * @param title      the title of the progress box
     * @param showDialog whether the progress box is shown
     */
    protected LongTask(String title, boolean showDialog) {
        this.title = title;
        this.showDialog = showDialog;
    }

    /** Does the work; runs in the worker thread. */
    protected abstract void execute() throws Exception;

    /** Called in the worker thread when the work is over, failed or not. */
    protected void onDone() {
    }

    /** Runs the task and waits for its end. */
    public void start() {
        error = null;
        done = false;
        if (!showDialog || GraphicsEnvironment.isHeadless()) {
            run();
            return;
        }
        final JDialog dialog = createDialog();
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    LongTask.this.run();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            dialog.dispose();
                        }
                    });
                }
            }
        }, title);
        worker.setDaemon(true);
        worker.start();
        dialog.setVisible(true);
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public Throwable getError() {
        return error;
    }

    /** @throws Throwable the failure of the task, if it failed */
    public void assertSuccess() throws Throwable {
        if (error != null) {
            throw error;
        }
    }

    private void run() {
        try {
            execute();
        } catch (Throwable e) {
            error = e;
        } finally {
            done = true;
            onDone();
        }
    }

    private JDialog createDialog() {
        final JDialog dialog = new JDialog(UITools.getActiveWindow(), title, Dialog.ModalityType.APPLICATION_MODAL);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(UITools.createRecommendedBorder());
        content.add(bar, BorderLayout.CENTER);
        dialog.setContentPane(content);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent event) {
                if (done) {
                    dialog.dispose();
                }
            }

            public void windowClosing(WindowEvent event) {
                cancel();
            }
        });
        dialog.setResizable(false);
        dialog.pack();
        dialog.setSize(Math.max(dialog.getWidth(), 300), dialog.getHeight());
        dialog.setLocationRelativeTo(dialog.getOwner());
        return dialog;
    }

}
