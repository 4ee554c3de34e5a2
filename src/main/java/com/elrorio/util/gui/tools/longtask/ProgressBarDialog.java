package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressBarDialog implements LongTaskView {

    private static final Dimension BAR_SIZE = new Dimension(300, 20);

    private final Resources resources;
    private final String progressMessageKey;

    private final JProgressBar bar;
    private final JDialog dialog;
    private VisualCallable.View.Listener listener;

    public ProgressBarDialog(Component parent, Resources resources, String progressMessageKey) {
        Assert.notNull(resources);
        this.resources = resources;

        Assert.isValidString(progressMessageKey);
        this.progressMessageKey = progressMessageKey;

        bar = createProgressBar();
        dialog = UITools.createDialog(parent);

        initComponents();
    }

    public void uiUpdated() {
        dialog.repaint();
    }

    public void localeUpdated(Locale locale) {
        resources.setLocale(locale);
        dialog.repaint();
    }

    public void setVisible(VisualCallable.View.Listener listener) {
        Assert.notNull(listener);
        this.listener=listener;
        dialog.setVisible(true);
    }

    public void setUnvisible() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                dialog.setVisible(false);
            }
        });
    }

    public boolean isVisible() {
        return dialog.isVisible();
    }

    public void setProgress(int progress) {
        String message = getDialogTitle(progress);
        SwingUtilities.invokeLater(new ProgressUpdater(message, progress));
    }

    public void setIndeterminate(boolean indeterminate) {
        SwingUtilities.invokeLater(new IndefiniteProgressUpdater(indeterminate));
    }

    private void windowClosing() {
        listener.onCancel(this);
    }

    private void initComponents() {
        dialog.setContentPane(createContentPanel());

        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                ProgressBarDialog.this.windowClosing();
            }
        });
        dialog.setResizable(false);
        dialog.setModal(true);
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getParent());
    }

    private JPanel createContentPanel() {
        JPanel content = new JPanel(new FlowLayout(FlowLayout.CENTER));
        content.add(bar);
        return content;
    }

    private JProgressBar createProgressBar() {
        JProgressBar bar = new JProgressBar();
        bar.setStringPainted(true);
        bar.setPreferredSize(BAR_SIZE);
        bar.setString("");
        return bar;
    }

    private String getDialogTitle(int progress) {
        String key = progressMessageKey + progress;
        String value = resources.getString(key);
        return !key.equals(value) ? value : dialog.getTitle();
    }

    private class ProgressUpdater implements Runnable {
        private final String message;
        private final int progress;

        private ProgressUpdater(String message, int progress) {
            this.message = message;
            this.progress = progress;
        }

        public void run() {
            dialog.setTitle(message);
            bar.setValue(progress);
        }
    }

    private class IndefiniteProgressUpdater implements Runnable {
        private final boolean indeterminate;

        private IndefiniteProgressUpdater(boolean indeterminate) {
            this.indeterminate = indeterminate;
        }

        public void run() {
            bar.setIndeterminate(indeterminate);
        }
    }
}
