/*
 * A tree node for one domain that builds two tabs in the inherited tabbedPane: an
 * AuthenticationServicePanel for the domain descriptor and a phone authentication panel. Building
 * the phone panel looks up the domain's phone service descriptor, if any, and dispatches a request
 * for all managed services. The node shows labels[0] as its text and a static icon, and its popup
 * menu is built empty.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.ItemSetRequest;
import com.elrorio.inet.mft.ManagedService;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPresenter;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.PFServiceDescriptor;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class DomainTreeNode extends NamedItem
{
    private static final Icon nodeIcon;
    private final AuthenticationServicePanel descriptorPanel;
    private final PhoneAuthenticationPanel phonePanel;
    private final static String[] labels;

    public DomainTreeNode( EventContext context, DomainDescriptor item )
    {
        super( context, item.getName() );
        // The saved value is taken before the panels are built. If AbstractEvent.toggled is set
        // afterwards, testMode becomes the opposite of this saved value, not of whatever the panel
        // constructor left.
        boolean oldTestMode = AuthenticationServicePanel.testMode;

        descriptorPanel = new AuthenticationServicePanel( context, item );
        phonePanel = createPhonePanel( context, item );

        addTabs();
        if ( AbstractEvent.toggled )
        {
            AuthenticationServicePanel.testMode = !oldTestMode;
        }
    }

    private PhoneAuthenticationPanel createPhonePanel( EventContext context, DomainDescriptor item )
    {
        // This is null when the domain has no phone service, and the panel receives the null as it
        // is.
        ServiceDescriptor descriptor = findPhoneServiceDescriptor( item );

        // Every node construction dispatches a fresh ItemSetRequest, and its items are handed
        // straight to the panel.
        ManagedService[] services = new ItemSetRequest( context ).dispatch().getItems();

        PhoneAuthenticationPresenter presenter = new PhoneAuthenticationPresenter( context, item.getName() );
        return new PhoneAuthenticationPanel( presenter, descriptor, services );
    }



    public void showMenu( Component owner, int x, int y )
    {
        // A new, empty menu is built on every call and shown at the given coordinates.
        JPopupMenu menu = new JPopupMenu();
        menu.show( owner, x, y );
    }

    public String getText()
    {
        return toString();
    }

    public Icon getIcon()
    {
        return nodeIcon;
    }

    @Override
    public String toString()
    {
        // This is the same label as the first tab title, so the node text and that tab read alike.
        return labels[ 0];
    }

    static
    {
        // The icon path is resolved with getResource relative to this class, and the icon gets an
        // empty description.
        nodeIcon = new ImageIcon(
                DomainTreeNode.class.getResource(
                        decodeString( toXorChars( "" ) ) ),
                "" );
        labels = new String[] {
                decodeString( toXorChars( "" ) ),
                decodeString( toXorChars( "" ) ) };
    }

    private void addTabs()
    {
        // The tab order puts the descriptor panel at index 0 and the phone panel at index 1.
        tabbedPane.addTab( labels[ 0], descriptorPanel );
        tabbedPane.addTab( labels[ 1], phonePanel );
    }


    private ServiceDescriptor findPhoneServiceDescriptor( DomainDescriptor domainDescriptor )
    {
        ServiceDescriptor[] serviceDescriptors = domainDescriptor.findServiceDescriptors( CollectionTools.array( new Class[] { PFServiceDescriptor.class } ) );
        // Only the first matching descriptor is used. An empty result gives null instead of an
        // exception.
        return serviceDescriptors.length > 0 ? serviceDescriptors[0] : null;
    }



    private static char[] toXorChars(final String text) {
        final char[] result = text.toCharArray();
        if (result.length == 1) result[0] ^= 0x75;
        return result;
    }

    /**
     * Each char is XORed with the key for its index modulo 5, and the string built from the
     * changed array is interned.
     */
    private static String decodeString(final char[] encoded) {
        final char[] result = encoded;
        for (int len = result.length, i = 0; len > i; i++) {
            switch (i % 5) {
                case 0 : result[i] ^= 0x60; break;
                case 1 : result[i] ^= 0x3a; break;
                case 2 : result[i] ^= 0x55; break;
                case 3 : result[i] ^= 0x4a; break;
                default : result[i] ^= 0x75;
            }
        }
        return new String(result).intern();
    }
}
