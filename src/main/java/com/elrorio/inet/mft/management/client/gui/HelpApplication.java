/*
 * Standalone launcher that shows a JavaHelp help set in its own window and ends the JVM once that
 * window is hidden. The static block prepares the look-and-feel settings and the help-set name.
 * main builds the instance, whose constructor installs the look and feel before creating the
 * HelpBroker, and run then polls the broker until it stops being displayed. Any exception during
 * setup is printed after a prefix instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.net.URL;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

public final class HelpApplication
{
    public static final String defaultHelpSet;
    private static final String errorPrefix;
    private static final String lookAndFeelPropertyKey;
    private static final String lookAndFeelPropertyValue;
    private static final UIManager.LookAndFeelInfo lookAndFeelInfo;
    private final HelpBroker helpBroker;

    static {
        defaultHelpSet = decode(toXorChars(""));
        errorPrefix = decode(toXorChars(""));
        lookAndFeelPropertyKey = new String(new char[]{});
        lookAndFeelPropertyValue = new String(new char[]{});
        lookAndFeelInfo = new UIManager.LookAndFeelInfo(decode(toXorChars("")), decode(toXorChars("")));
    }

    public static void main(String args[]) {
        try {
            new HelpApplication(HelpApplication.defaultHelpSet).run();
        }
        catch (Exception e) {
            System.out.println(HelpApplication.errorPrefix + e);
        }
    }

    /**
     * initUI runs first so the look and feel is already installed when the help viewer's windows
     * are created.
     */
    public HelpApplication(String helpSetName) throws Exception
    {
        initUI();
        helpBroker = createHelpBroker(helpSetName);
    }

    public void run()
    {
        // The flag is read once; an interrupted sleep keeps polling when it is zero and otherwise
        // leaves the loop at once.
        int loopFlag = MainFrame.loopFlag;
        helpBroker.setDisplayed(true);
        // Checks every 500 ms whether the help window is still shown.
        while (helpBroker.isDisplayed())
        {
            try {
                Thread.sleep(500L);
                continue;
            }
            catch (InterruptedException ignore) {
                if (loopFlag == 0) continue;
            }
            break;
        }
        // Ends the whole JVM however the loop is left, so run never returns to main.
        System.exit(0);
    }

    private void initUI() throws Exception
    {
        AlloyLookAndFeel.setProperty(lookAndFeelPropertyKey, lookAndFeelPropertyValue);
        // The decoration defaults apply only to frames and dialogs created afterwards, which is
        // why this runs before createHelpBroker.
        JFrame.setDefaultLookAndFeelDecorated(true);
        JDialog.setDefaultLookAndFeelDecorated(true);
        UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
    }

    private HelpBroker createHelpBroker(String url) throws HelpSetException
    {
        // The same class loader both finds the help set and is handed to HelpSet, so the help
        // set's own resources resolve through it too.
        ClassLoader loader = HelpApplication.class.getClassLoader();
        URL hsURL = HelpSet.findHelpSet(loader, url);
        HelpSet helpSet = new HelpSet(loader, hsURL);
        return helpSet.createHelpBroker();
    }

    /**
     * Only a one-character input is changed, XORed with 'w'; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'w';
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5; position 5 wraps back to
     * the first key.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
