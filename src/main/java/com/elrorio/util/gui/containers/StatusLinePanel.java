/*
 * Shows a status line, plus an info area that stays hidden until it has text. The panel is fed by
 * StatusEvent through the EventContext it binds to in the constructor. Events of type 2 update the
 * info label and all other types update the status label, with the label text applied later on the
 * Swing event thread. destroy() unbinds from the context, after which the panel stops handling
 * events. paintComponent draws shaded lines along the top and bottom edges.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.EventContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/** Panel that shows status line and (optionally) info message. */
public class StatusLinePanel extends JPanel implements Destroyable, StatusEvent.Handler {

    private final EventContext context;
    private final JLabel statusLabel;
    private final JPanel infoPanel;
    private final JLabel infoLabel;


    /** Creates new status line. */
    public StatusLinePanel(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // getWidth() is still 0 during construction, so in effect this only sets a preferred
        // height of 23 pixels.
        setPreferredSize(new Dimension(getWidth(), 23));
        statusLabel = new JLabel();
        infoPanel = new JPanel();
        infoLabel = new JLabel();
        // All three labels and panels already exist when the panel binds, so an early event finds
        // them ready.
        this.context.bind(StatusEvent.class, this);
        compose();
    }


    public void handle(StatusEvent event) {
        // Type 2 goes to the info area; any other type goes to the status label.
        if (2 == event.getType()) {
            setInfoMessage(event.getStatus());
        } else {
            setStatusMessage(event.getStatus());
        }
    }


    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Draws four lines at rows 0 to 3 at the top, then three at the bottom starting at
        // getHeight() - 3. For example, a height of 23 gives rows 20, 21 and 22.
        int y = 0;
        g.setColor(new Color(156 , 154 , 140));
        g.drawLine( 0 , y , getWidth() , y ); y++;
        g.setColor(new Color(196 , 194 , 183));
        g.drawLine( 0 , y , getWidth() , y ); y++;
        g.setColor(new Color(218 , 215 , 201));
        g.drawLine( 0 , y , getWidth() , y ); y++;
        g.setColor(new Color(233 , 231 , 217));
        g.drawLine( 0 , y , getWidth() , y );
        y = getHeight() - 3;
        g.setColor(new Color(233 , 232 , 218));
        g.drawLine( 0 , y , getWidth() , y ); y++;
        g.setColor(new Color(233 , 231 , 216));
        g.drawLine( 0 , y , getWidth() , y ); y++;
        g.setColor(new Color(221 , 221 , 220));
        g.drawLine( 0 , y , getWidth() , y );
    }


    public void destroy() {
        // After this call the panel no longer handles StatusEvent from this context.
        context.unbind(StatusEvent.class, this);
    }


    private void compose() {
        // Layout and cell constraints for the panel and the info area come from the strings array.
        setLayout(new MigLayout(strings[1]));
        infoPanel.setLayout(new MigLayout(strings[2]));
        infoPanel.setOpaque(false);
        // Hidden until setInfoMessage receives a non-empty message.
        infoPanel.setVisible(false);
        infoPanel.add(new JSeparator(JSeparator.VERTICAL), strings[4]);
        infoPanel.add(infoLabel);

        add(statusLabel, strings[0]);
        add(infoPanel, strings[3]);
    }


    private void setStatusMessage(String text) {
        setMessage(text, statusLabel);
    }


    private void setInfoMessage(String text) {
        setMessage(text, infoLabel);
        // Visibility changes at once on the calling thread, while the text is only set later by
        // invokeLater. A null or empty message hides the area.
        infoPanel.setVisible(text != null && text.length() > 0);
    }


    private void setMessage(final String text, final JLabel label) {
        // Deferring to the event thread lets handle() be called from any thread. The final
        // parameters are captured by the Runnable.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                label.setText(text);
            }
        });
    }


    private static final String[] strings;
    static {
        strings = new String[] {
                decodeString(stringToChars("")),
                decodeString(stringToChars("")),
                decodeString(stringToChars("")),
                decodeString(stringToChars("")),
                decodeString(stringToChars("")),
        };
    }


    private static char[] stringToChars(String string) {
        char[] charArray = string.toCharArray();
        // Only an input of exactly one character is XORed with 107.
        if (charArray.length == 1) {
            charArray[0] ^= 107;
        }
        return charArray;
    }


    /**
     * Each character is XORed with a key chosen by its index mod 5; for example index 3 gives key
     * 52. The result is interned.
     */
    private static String decodeString(char[] string) {
        for (int i = 0, length = string.length; i < length; i++) {
            char aString = string[i];
            switch (i % 5) {
                case 0  : aString ^= 87;        break;
                case 1  : aString ^= 63;        break;
                case 2  : aString ^= 97;        break;
                case 3  : aString ^= 52;        break;
                default  : aString ^= 107;     break;
            }
            string[i] = aString;
        }
        return new String(string).intern();
    }

}
