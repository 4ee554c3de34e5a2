package com.elrorio.util.gui.background.swing;

import com.elrorio.util.gui.background.BackgroundTaskView;
import com.elrorio.util.gui.tools.UITools;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A modal box with a message and a progress bar; closing it cancels the task.
 */
public class ProgressBarDialog implements BackgroundTaskView {

    private final JDialog dialog;
    private final JLabel messageLabel = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar();
    private int shows;
    private int hides;
    private BackgroundTaskView.Listener listener;

    public ProgressBarDialog(Component parent) {
        dialog = UITools.createDialog(parent);
        JPanel content = new JPanel(new BorderLayout(0, 5));
        content.setBorder(UITools.createRecommendedBorder());
        content.add(messageLabel, BorderLayout.NORTH);
        content.add(bar, BorderLayout.CENTER);
        dialog.setContentPane(content);
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent event) {
                if (isHidden()) {
                    dialog.dispose();
                }
            }

            public void windowClosing(WindowEvent event) {
                listener.onCancel(ProgressBarDialog.this);
            }
        });
    }

    public void show(BackgroundTaskView.Listener listener) {
        this.listener = listener;
        synchronized (this) {
            if (++shows <= hides) {
                return;
            }
        }
        dialog.pack();
        dialog.setSize(Math.max(dialog.getWidth(), 300), dialog.getHeight());
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    /** Hides the view; a hide that comes before its show keeps that show from showing. */
    public void hide() {
        synchronized (this) {
            hides++;
        }
        dialog.dispose();
    }

    private synchronized boolean isHidden() {
        return hides >= shows;
    }

    public void setMessage(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                messageLabel.setText(message);
                dialog.pack();
            }
        });
    }

    public void setIndeterminate(final boolean indeterminate) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                bar.setIndeterminate(indeterminate);
            }
        });
    }

}
