/*
 * Acts as a file chooser preview accessory that shows an image at its natural size inside a scroll
 * pane held in a 200×200 panel. The chooser embeds the panel from asJComponent and calls setFile
 * with each newly chosen path.
 */
package com.elrorio.util.gui.filechooser.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PreviewFileSelectionDialog$ImagePanel implements PreviewFileSelectionDialog$Preview {

    private final JPanel panel = new JPanel();
    private final JLabel viewLabel = new JLabel();
    /**
     * Decoded once at class load and used as the BorderLayout constraint for the scroll pane.
     */
    private static final String centerConstraint = decode(toChars(""));

    public PreviewFileSelectionDialog$ImagePanel() {
        init();
    }

    public JComponent asJComponent() {
        return panel;
    }

    public void setFile(String filePath) {
        // ImageIcon waits until the image has loaded, blocking the calling thread; a file that is
        // not an image yields an icon with nothing to paint.
        viewLabel.setIcon(new ImageIcon(filePath));
    }

    private void init() {
        panel.setLayout(new BorderLayout());
        // The fixed preferred size keeps the accessory from widening the chooser; larger images
        // are panned in the scroll pane.
        panel.setPreferredSize(new Dimension(200, 200));
        panel.add(new JScrollPane(viewLabel), centerConstraint);
    }

    private static char[] toChars(String decoded) {
        char[] chars = decoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 76);
        }
        return chars;
    }

    // XORs each character with a key that cycles every five positions.
    private static String decode(char[] encoded) {
        // Works in place on the array from toChars, then interns the result.
        char[] decrypted = encoded;
        char[] chars = decrypted;
        int length = decrypted.length;

        for (int i = 0; length > i; ++i) {
            char aChar = chars[i];
            int alternatingKeyChar = i % 5 == 0 ? 6 :
                    i % 5 == 1 ? 123 :
                    i % 5 == 2 ? 27 :
                    i % 5 == 3 ? 11 :
                    76;
            chars[i] = (char) (aChar ^ alternatingKeyChar);
        }

        return (new String(decrypted)).intern();
    }
}
