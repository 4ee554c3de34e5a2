/*
 * Builds the application's menu bar from a MainFrame. The constructor creates one action object
 * per menu entry, all sharing the frame's event context. It then assembles a first menu of grouped
 * entries split by separators and a second menu of two entries. Menu titles and mnemonics are
 * resource keys resolved through StringResource, and every menu and item is switched to a plain
 * font. Each item is built from an Action, so its text and enabled state follow that action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

final class MainMenuBar extends JMenuBar {

    /**
     * All four constants are resource keys, not display text; StringResource turns each into text
     * when the menus are built.
     */
    private static final String firstMenuTitle = decode(prepare(""));
    private static final String firstMenuMnemonic;
    private static final String secondMenuTitle;
    private static final String secondMenuMnemonic = decode(prepare(""));

    /**
     * Each action object lives as long as the bar. The first eight declared fields go into the
     * first menu and the last two into the second.
     */
    private final AddDomainAction  newAction;
    private final OpenDomainAction openAction;
    private final InitializeAction connectAction;
    private final ConnectAllAction refreshAction;
    private final ReloadDomainsAction helpAction;
    private final SaveSettingsAction editAction;
    private final ManagerConfigurationEditAction deleteAction;
    private final QuitAction exitAction;
    private final OpenDialogAction aboutAction;
    private final HelpAction optionsAction;

    static {
        firstMenuMnemonic = decode(prepare(""));
        secondMenuTitle = decode(prepare(""));
    }

    public MainMenuBar(MainFrame frame) {
        super();
        // Every action must exist before the create methods run, because those methods wrap these
        // fields in JMenuItems.
        newAction = new AddDomainAction(frame.getContext(), frame);
        openAction = new OpenDomainAction(frame.getContext(), frame);
        // frame is passed where InitializeAction and ConnectAllAction take a client session, so
        // MainFrame must be usable as a ClientSession.
        connectAction = new InitializeAction(frame.getContext(), frame);
        refreshAction = new ConnectAllAction(frame.getContext(), frame);
        helpAction = new ReloadDomainsAction(frame);
        editAction = new SaveSettingsAction(frame.getContext(), frame);
        deleteAction = new ManagerConfigurationEditAction(frame);
        exitAction = new QuitAction(frame.getContext());
        aboutAction = new OpenDialogAction(frame.getContext());
        optionsAction = new HelpAction(frame.getContext());
        // Menus appear left to right in the order they are added.
        add(createFileMenu(frame.getContext()));
        add(createOptionsMenu(frame.getContext()));
    }

    private JMenu createFileMenu(EventContext context) {
        JMenu fileMenu = new JMenu(new StringResource(context, firstMenuTitle).toString());
        // The mnemonic is the first character of the resolved text; an empty resource string would
        // throw StringIndexOutOfBoundsException here.
        fileMenu.setMnemonic(new StringResource(context, firstMenuMnemonic).toString().charAt(0));
        // deriveFont(Font.PLAIN) keeps the current family and size and only clears bold or italic.
        fileMenu.setFont(fileMenu.getFont().deriveFont(Font.PLAIN));
        JMenuItem addHostItem = new JMenuItem(newAction);
        addHostItem.setFont(addHostItem.getFont().deriveFont(Font.PLAIN));
        fileMenu.add(addHostItem);
        // Separators split this menu into five groups: newAction; openAction, connectAction and
        // refreshAction; helpAction; editAction and deleteAction; exitAction.
        fileMenu.addSeparator();
        JMenuItem openHostItem = new JMenuItem(openAction);
        openHostItem.setFont(openHostItem.getFont().deriveFont(Font.PLAIN));
        fileMenu.add(openHostItem);
        JMenuItem connectAllHostItem = new JMenuItem(connectAction);
        connectAllHostItem.setFont(connectAllHostItem.getFont().deriveFont(Font.PLAIN));
        fileMenu.add(connectAllHostItem);
        JMenuItem reconnAllHostsHostItem = new JMenuItem(refreshAction);
        reconnAllHostsHostItem.setFont(reconnAllHostsHostItem.getFont().deriveFont(Font.PLAIN));
        fileMenu.add(reconnAllHostsHostItem);
        fileMenu.addSeparator();
        JMenuItem reloadDomainsItem = new JMenuItem(helpAction);
        reloadDomainsItem.setFont(reloadDomainsItem.getFont().deriveFont(Font.PLAIN));
        fileMenu.add(reloadDomainsItem);
        fileMenu.addSeparator();
        JMenuItem editHostItem = new JMenuItem(editAction);
        editHostItem.setFont(editHostItem.getFont().deriveFont(Font.PLAIN));
        fileMenu.add(editHostItem);
        JMenuItem deleteHostItem = new JMenuItem(deleteAction);
        deleteHostItem.setFont(deleteHostItem.getFont().deriveFont(Font.PLAIN));
        fileMenu.add(deleteHostItem);
        fileMenu.addSeparator();
        JMenuItem exitItem = new JMenuItem(exitAction);
        exitItem.setFont(exitItem.getFont().deriveFont(Font.PLAIN));
        fileMenu.add(exitItem);
        return fileMenu;
    }

    private JMenu createOptionsMenu(EventContext context) {
        JMenu optionsMenu = new JMenu(new StringResource(context, secondMenuTitle).toString());
        // The same rule holds here: the resolved mnemonic text must not be empty.
        optionsMenu.setMnemonic(new StringResource(context, secondMenuMnemonic).toString().charAt(0));
        optionsMenu.setFont(optionsMenu.getFont().deriveFont(Font.PLAIN));
        // optionsAction is listed above aboutAction, which is the reverse of their field order.
        JMenuItem preferencesItem = new JMenuItem(optionsAction);
        preferencesItem.setFont(preferencesItem.getFont().deriveFont(Font.PLAIN));
        optionsMenu.add(preferencesItem);
        JMenuItem aboutItem = new JMenuItem(aboutAction);
        aboutItem.setFont(aboutItem.getFont().deriveFont(Font.PLAIN));
        optionsMenu.add(aboutItem);
        return optionsMenu;
    }

    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        // Only a one-character string gets this extra XOR before decode runs.
        if (cs.length == 1) {
            cs[0] ^= 0x27;
        }
        return cs;
    }

    // Unmasks a scrambled string constant.
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            // The key cycles through five values, selected by position mod 5.
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 39;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }

}
