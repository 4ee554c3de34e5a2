package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.Verifiable;
import com.elrorio.util.gui.tools.WizardPanel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public abstract class ContextPanel2 extends ContextPanel implements Verifiable, WizardPanel {

    protected InfoPanel header;

    protected JPanel body;

    public static boolean validating;

    private static final String[] labels = {
            decodeString(
                    xorChars("")
            ),
            decodeString(
                    xorChars("")
            ),
    };

    public ContextPanel2(EventContext context, JPanel body) {
        super(context);

        setLayout(new BorderLayout(0,12));

        header = new InfoPanel();
        add(header, labels[0]);

        Assert.notNull(body);
        this.body = body;

        add(this.body, labels[1]);
        setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEtchedBorder(),
                        UITools.createRecommendedBorder()
                )
        );
    }

    public boolean allowsNext() {
        return isCorrect();
    }

    public boolean allowsPrevious() {
        return true;
    }

    private static char[] xorChars(String s) {
        char[] bytes = s.toCharArray();
        if (bytes.length == 1) {
            bytes[0] ^= 7;
        }
        return bytes;
    }

    private static String decodeString(char[] bytes) {
        char[] charArray;
        for(int length = (charArray = bytes).length, i = 0; i < length; ++i) {
            char aByte;
            bytes[i] = (char) ((aByte = charArray[i]) ^ "~H\u007f'\u0007".charAt(i % 5));
        }
        return new String(bytes).intern();
    }
}
