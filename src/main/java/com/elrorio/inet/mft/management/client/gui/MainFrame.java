/*
 * Main application window. It keeps an ordered list of domain names, a map from name to
 * components, and a ClientTreePane that shows those components. The add, insert and remove methods
 * update the list, the map and the tree together, then revalidate and repaint the tree. The
 * constructor loads the client configuration, builds the window, registers this frame as handler
 * for four request and event types on the EventContext, and applies the configured theme. Later
 * ClientEvents save and apply a changed configuration, and GetIdRequests take their ids from a
 * sequence.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.elrorio.inet.mft.management.client.ClientConfig;
import com.elrorio.inet.mft.management.client.ClientNodeSet;
import com.elrorio.inet.mft.management.client.ClientPreferences;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StatusLinePanel;
import com.elrorio.util.gui.tools.GetIdRequest;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public final class MainFrame extends JFrame implements ClientSession, StartApplicationRequest.Handler, Themeable, ResourceEventHandler3, GetIdRequest.Handler {
    public static int loopFlag;

    private static final String iconPath = decodeString(xorChars(""));
    private static final String titleKey = decodeString(xorChars(""));

    /**
     * Entries are used by index: 0 is the duplicate-domain assertion message, 1 the logger name, 2
     * and 3 warning messages, and 4 and 5 the BorderLayout positions of the status line and the
     * tree.
     */
    private static final String[] stringTable = new String[]{
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    /**
     * Initial window size in pixels, 880 wide by 680 high.
     */
    private static final Dimension windowSize = new Dimension(880, 680);

    private final EventContext context;
    /**
     * domainNames keeps the display order, and domainsByName maps the same names to their
     * components. getDomains reads the map, so its order follows HashMap iteration, not this list.
     */
    private final List domainNames;
    private final Map domainsByName;
    private final ClientTreePane domainPanel;
    /**
     * The sequence is created with bounds 0 and 2147483647, the largest int value.
     */
    private final Sequence idSequence;
    private final ClientPreferences clientManager;
    private ClientConfig currentConfig;
    private final Logger logger;
    public static int initBase;

    /**
     * Order matters here. The tree pane and currentConfig must exist before buildLayout adds the
     * pane and applyTheme reads the configured theme.
     */
    public MainFrame(EventContext context, ClientPreferences clientManager) throws IOException {
        Assert.notNull(context);
        this.context = context;
        domainNames = new ArrayList();
        domainsByName = new HashMap();
        domainPanel = new ClientTreePane(this.context, this);
        idSequence = new Sequence(0L, 2147483647L);
        Assert.notNull(clientManager);
        this.clientManager = clientManager;
        currentConfig = this.clientManager.load();
        logger = Logger.getLogger(stringTable[1]);
        configureWindow();
        buildLayout();
        bindEvents();
        applyTheme(currentConfig.getTheme());
    }

    public EventContext getContext() {
        return context;
    }

    public ClientNodeSet[] getDomains() {
        Collection values = domainsByName.values();
        return (ClientNodeSet[]) (ClientNodeSet[]) values.toArray(new ClientNodeSet[values.size()]);
    }

    /**
     * The name must not already exist, which is asserted. The components then go into the map, the
     * order list and the tree.
     */
    public ClientNodeSet addDomain(DomainDescriptor domainDescriptor) throws Throwable {
        String name = domainDescriptor.getName();
        Assert.isFalse(containsDomain(name), stringTable[0]);
        DomainComponents components = new DomainComponents(context, domainDescriptor, this);
        domainsByName.put(name, components);
        domainNames.add(name);
        domainPanel.addNodes(components);
        revalidateDomains();
        return components;
    }

    /**
     * A position at or beyond the current size appends the name: with 3 domains, position 5 lands
     * at index 3. A negative position makes List.add throw IndexOutOfBoundsException. Unlike
     * addDomain, this method rebuilds the tree through refreshDomainPanels instead of adding nodes
     * directly.
     */
    public ClientNodeSet insertDomain(int position, DomainDescriptor domainDescriptor) throws Throwable {
        String name = domainDescriptor.getName();
        Assert.isFalse(containsDomain(name), stringTable[0]);
        if (position < domainNames.size()) {
            domainNames.add(position, name);
            if (initBase != 0) {
                domainNames.add(name);
            }
        } else {
            domainNames.add(name);
        }

        DomainComponents components = new DomainComponents(context, domainDescriptor, this);
        domainsByName.put(name, components);
        refreshDomainPanels();
        return components;
    }

    /**
     * An unknown name is ignored. Otherwise the nodes leave the tree, the name leaves the order
     * list, and then destroy is called on the removed set.
     */
    public void removeDomain(String name) {
        ClientNodeSet info = (ClientNodeSet) domainsByName.remove(name);
        if (info == null) {
            return;
        }

        domainPanel.removeNodes(info);
        domainNames.remove(name);
        info.destroy();
        revalidateDomains();
    }

    public boolean containsDomain(String name) {
        return domainsByName.containsKey(name);
    }

    public int getDomainCount() {
        return domainNames.size();
    }

    public int indexOfDomain(String name) {
        return domainNames.indexOf(name);
    }

    public void removeAllDomains() {
        // Copies the names into an array first, because removeDomain changes domainNames while the
        // loop runs.
        String[] domainArray = (String[]) (String[]) domainNames.toArray(new String[domainNames.size()]);
        for (int i = 0, count = domainArray.length; i < count; i++) {
            removeDomain(domainArray[i]);
            if (initBase != 0) {
                break;
            }
        }
    }

    /**
     * Reloads the domains on the calling thread, then starts a non-daemon thread, so the JVM keeps
     * running while that thread is alive.
     */
    public void handle(StartApplicationRequest applicationRequest) {
        new ReloadDomainsAction(this).actionPerformed(null);
        Thread startThread = new Thread(new StartThreadTask(this));
        startThread.setDaemon(false);
        startThread.start();
    }

    public void applyClientConfig(ClientSelectionEvent selectionEvent) {
        selectionEvent.setSelection(currentConfig);
    }

    /**
     * An unchanged config returns at once. Otherwise the new config is saved before it becomes
     * current, so a failed save leaves currentConfig and the theme unchanged and logs a warning.
     * The finally block marks the event handled on every path.
     */
    public void handleEvent(ClientEvent clientEvent) {
        ClientConfig handledConfig = clientEvent.getClient();
        try {
            if (currentConfig.equals(handledConfig)) {
                return;
            }
            clientManager.save(handledConfig);
            currentConfig = handledConfig;
            applyTheme(currentConfig.getTheme());
        } catch (Throwable t) {
            logger.log(Level.WARNING, stringTable[3], t);
            return;
        }finally {
            clientEvent.setHandled();
        }

    }

    /**
     * Each request gets the next sequence value as a decimal string.
     */
    public void handle(GetIdRequest request) {
        request.setId(Long.toString(idSequence.nextValue()));
    }

    private void configureWindow() {
        // Closing the window does nothing on its own; what happens on close is left to
        // WindowClosingAdapter.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(this));
    }

    private void buildLayout() {
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(domainPanel, stringTable[5]);
        contentPane.add(new StatusLinePanel(context), stringTable[4]);
        setTitle(new StringResource(context, titleKey).toString());
        setContentPane(contentPane);
        setSize(windowSize);
        setIconImage(new ImageIcon(getClass().getClassLoader().getResource(iconPath), "").getImage());
        setJMenuBar(new MainMenuBar(this));
        // Passing null centers the frame on the screen. It comes after setSize, so the centering
        // uses the final size.
        setLocationRelativeTo(null);
    }

    private void bindEvents() {
        context.bind(StartApplicationRequest.class, this);
        context.bind(ClientSelectionEvent.class, this);
        context.bind(ClientEvent.class, this);
        context.bind(GetIdRequest.class, this);
    }

    /**
     * Creates the theme class by name through reflection and casts it to AlloyTheme. It is
     * applied, and the tree rebuilt, only when the current look and feel is Alloy. Any exception,
     * such as an unknown class or the wrong type, is logged as a warning and the previous theme
     * stays.
     */
    private void applyTheme(ThemeInfo themeInfo) {
        try {
            AlloyTheme alloyTheme = (AlloyTheme) Class.forName(themeInfo.getClassName()).newInstance();
            LookAndFeel laf = UIManager.getLookAndFeel();
            if (laf instanceof AlloyLookAndFeel) {
                ((AlloyLookAndFeel) laf).setTheme(alloyTheme, true);
                refreshDomainPanels();
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, stringTable[2], e);
        }
    }

    /**
     * Takes the domain node sets from the map, removes them from the tree, adds them back in map
     * order, then revalidates.
     */
    private void refreshDomainPanels() {

        ClientNodeSet[] destroyers = getDomains();
        for (int i = 0, count = destroyers.length; i < count; i++) {
            domainPanel.removeNodes(destroyers[i]);
            if (initBase != 0) {
                break;
            }
        }

        for (int i = 0, count = destroyers.length; i < count; i++) {
            domainPanel.addNodes(destroyers[i]);
            if (initBase != 0) {
                break;
            }
        }

        revalidateDomains();
    }

    private void revalidateDomains() {
        domainPanel.revalidate();
        domainPanel.repaint();
    }

    /**
     * Static accessor for the frame's event context.
     */
    static EventContext contextOf(MainFrame mainFrame) {
        return mainFrame.context;
    }

    /**
     * Only an input of exactly one char gets an extra XOR with 65 first.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 65);
        }
        return chars;
    }

    /**
     * XORs each char in place with keys that repeat every five indexes: 55, 11, 56, 91, 65. The
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 55 : i % 5 == 1 ? 11 : i % 5 == 2 ? 56 : i % 5 == 3 ? 91 : 65));
        }
        return new String(chars).intern();
    }

}
