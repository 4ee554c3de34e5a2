/*
 * A captioned panel that shows a virtual files group: a non-editable name field above a
 * VirtualFilesPanel of the group's resources. The given listing and the path variables feed the
 * files presenter. getGroup rebuilds a Group from the current field text and files, and isCorrect
 * accepts any state. Headings, captions and layout constraints all come from a static eight-entry
 * labels table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesPanel;
import com.elrorio.inet.mft.subsystems.gui.vfs.VirtualFilesViewPresenter;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class VirtualFilesGroupPanel extends CaptionedPanel
{
    private final JLabel titleLabel;
    private final JTextField nameField;
    private final VirtualFilesPanel filesPanel;
    private final static String[] labels;

    public VirtualFilesGroupPanel( EventContext context, Group group, String[] listing )
    {
        // The body is a fresh JPanel. The init steps below use the inherited header and body, so
        // they must run after the fields are assigned.
        super( context, new JPanel() );
        this.titleLabel = new JLabel();
        this.nameField = new JTextField();

        filesPanel = new VirtualFilesPanel( new VirtualFilesViewPresenter( listing, Variables.PATH_VARIABLES ) );

        // The order matters: the header reads toString and getHeading, the layout adds the
        // components, and only then is the group copied into them.
        initHeader();
        layoutComponents();
        populate( group );
    }

    @Override
    public String getHeading()
    {
        return new StringResource( context, labels[ 7]).toString();
    }

    public Group getGroup()
    {
        // Each call returns a new Group built from the current field text and the files panel's
        // contents.
        return new Group( nameField.getText(), filesPanel.getFiles() );
    }

    @Override
    public boolean isCorrect()
    {
        return true;
    }

    @Override
    public String toString()
    {
        return new StringResource( context, labels[ 6]).toString();
    }

    private void initHeader()
    {
        titleLabel.setText( new StringResource( context, labels[ 5]).toString() );
        // this.toString() resolves labels[6]; it is not the label text set just above.
        header.addContentLabel( this.toString(), getHeading() );
    }

    private void layoutComponents()
    {
        nameField.setEditable( false );
        body.setLayout( new BorderLayout( 0, 0 ) );

        // labels[4] and labels[2] are the MigLayout column and row constraints, and labels[3] is
        // the name field's cell constraint.
        JPanel p1 = new JPanel( new MigLayout( "", labels[ 4], labels[ 2] ) );
        p1.add( titleLabel );
        p1.add( nameField, labels[ 3] );
        // labels[1] and labels[0] give the BorderLayout positions for the header row and the files
        // panel.
        body.add( p1, labels[ 1] );

        filesPanel.setBorder( BorderFactory.createEmptyBorder() );
        body.add( filesPanel, labels[ 0] );
    }

    private void populate( Group group )
    {
        nameField.setText( group.getName() );
        filesPanel.setFiles( group.getResources() );
    }

    static
    {
        labels = new String[] {
                decodeString( toXorChars( "" ) ),
                decodeString( toXorChars( "" ) ),
                decodeString( toXorChars( "" ) ),
                decodeString( toXorChars( "" ) ),
                decodeString( toXorChars( "" ) ),
                decodeString( toXorChars( "" ) ),
                decodeString( toXorChars( "" ) ),
                decodeString( toXorChars( "" ) ) };
    }    private static char[] toXorChars(final String text) {
        final char[] result = text.toCharArray();
        if (result.length == 1) result[0] ^= 0x53;
        return result;
    }

    /**
     * Each char is XORed with the key picked by i % 5, in place, and the resulting string is
     * interned.
     */
    private static String decodeString(final char[] encoded) {
        final char[] result = encoded;
        for (int len = result.length, i = 0; len > i; i++) {
            switch (i % 5) {
                case 0 : result[i] ^= 0x38; break;
                case 1 : result[i] ^= 0x27; break;
                case 2 : result[i] ^= 0x15; break;
                case 3 : result[i] ^= 0xb; break;
                default : result[i] ^= 0x53;
            }
        }
        return new String(result).intern();
    }
}
