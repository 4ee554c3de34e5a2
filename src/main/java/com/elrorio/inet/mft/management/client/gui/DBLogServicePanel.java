/*
 * Swing form for editing a database log service: URL, user name, password with a confirmation
 * field, connection pool size and idle connection time. It converts between these fields and a
 * DBLogServiceDescriptor. setServiceDescriptor copies a descriptor into the fields, and
 * getServiceDescriptor builds a new one from them, turning spinner minutes into descriptor
 * milliseconds and back. isCorrect validates the fields on its own; getServiceDescriptor checks
 * nothing, and the confirmation field never reaches the descriptor. Shown text comes from decoded
 * constants resolved through StringResource against the event context given to the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.ComponentVerifier;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class DBLogServicePanel
    extends JPanel
    implements ServiceDescriptorHolder
{

	/**
	 * Converts between the idle-time spinner, which counts minutes, and the descriptor's idle
	 * connection TTL in milliseconds: 5 minutes becomes 5 * 60000 = 300000 ms.
	 */
	private final static long MILLIS_PER_MINUTE = 60 * 1000L;

	
    // Constants ////////////////////////////////////////////////////////////

    private static final String[] labelTexts =
        {decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
         decodeString(stringToChars("")),
        decodeString(stringToChars("")),
        };

    /**
     * Resource keys for the field captions; initLabels resolves each one through StringResource
     * with the event context rather than showing it directly.
     */
    private static final String urlLabelText =
        decodeString(stringToChars(""));
    private static final String usernameLabelText =
        decodeString(stringToChars(""));
    private static final String passwordLabelText =
        decodeString(stringToChars(""));
    private static final String confirmPasswordLabelText =
        decodeString(stringToChars(""));
    /**
     * Validation messages used by isCorrect; each is resolved through StringResource before
     * ComponentVerifier gets it.
     */
    private static final String urlRequiredMessage =
        decodeString(stringToChars(""));
    private static final String usernameRequiredMessage =
        decodeString(stringToChars(""));
    private static final String passwordMismatchMessage =
        decodeString(stringToChars(""));
    /**
     * Unlike the keys above, this title goes to Notification as it stands, without StringResource.
     */
    private static final String errorTitle =
        decodeString(stringToChars(""));


    // Instance Data ////////////////////////////////////////////////////////

    private final EventContext eventContext;

    // Form fields
    private final JLabel urlLabel;
    private final JTextField urlField;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    /**
     * Only compared with passwordField in isCorrect; getServiceDescriptor never reads it.
     */
    private final JPasswordField confirmField;

    private final JLabel poolSizeLabel;
    /**
     * Its value becomes the descriptor's pool size unchanged.
     */
    private final IntegerSpinner poolSizeSpinner;

    private final JLabel idleTimeLabel;
    /**
     * Holds minutes; idleUnitLabel beside it shows the unit caption.
     */
    private final IntegerSpinner idleTimeSpinner;
    private final JLabel idleUnitLabel;

    
    // Buttons
    protected final JButton testButton;


    // Constructor ////////////////////////////////////////////////////////////

    public DBLogServicePanel(EventContext eventContext)
    {
        super();
        boolean flag = TestConnectionAction.flag;

        // The context is checked before it is stored because initLabels, isCorrect and the test
        // action all depend on it.
        Assert.notNull(eventContext);
        this.eventContext = eventContext;

        // Create components
        urlLabel = new MarkedLabel();
        urlField = new JTextField();
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        confirmLabel = new JLabel();
        confirmField = new JPasswordField(20);
        poolSizeLabel = new JLabel();
        poolSizeSpinner = new IntegerSpinner(0L, 100L, 1L, 5L);
        idleTimeLabel = new JLabel();
        idleTimeSpinner = new IntegerSpinner(1L, 60L, 1L, 5L);
        idleUnitLabel = new JLabel();
        // The test action gets both the event context and this panel.
        testButton = new JButton(new TestConnectionAction(this.eventContext, this));
        
        // Setup components
        initLabels();
        layoutComponents();
        if (flag)
        {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public DBLogServicePanel(EventContext eventContext, DBLogServiceDescriptor descriptor)
    {
        // Delegating first builds and lays out every component, so setServiceDescriptor has
        // existing fields to fill.
        this(eventContext);
        setServiceDescriptor(descriptor);
    }


    // Operations ////////////////////////////////////////////////////////////

    public boolean accepts(ServiceDescriptor descriptor)
    {
        // setServiceDescriptor casts without checking, so accepts is the test to apply before
        // handing it a descriptor.
        return descriptor instanceof DBLogServiceDescriptor;
    }
    
    public ServiceDescriptor getServiceDescriptor()
    {
        // A new descriptor is built on each call from the current field contents; the password
        // char array is copied into a String, and idle minutes are multiplied out, so a spinner
        // value of 5 gives 300000.
        return new DBLogServiceDescriptor(urlField.getText(), 
            usernameField.getText(),
            new String(passwordField.getPassword()), 
            poolSizeSpinner.getIntValue(), 
            idleTimeSpinner.getLongValue() * MILLIS_PER_MINUTE);
    }


    public void setServiceDescriptor(ServiceDescriptor descriptor)
    {
        // Any descriptor of another type fails here with a ClassCastException.
        DBLogServiceDescriptor dbLogDescriptor = (DBLogServiceDescriptor)descriptor;
    	urlField.setText(dbLogDescriptor.getUrl());
    	usernameField.setText(dbLogDescriptor.getUsername());
        passwordField.setText(dbLogDescriptor.getPassword());
        // The confirmation gets the same password, so a freshly loaded descriptor passes the
        // mismatch check in isCorrect.
        confirmField.setText(dbLogDescriptor.getPassword());
        poolSizeSpinner.setIntValue(dbLogDescriptor.getPoolSize());
        // Integer division truncates: a TTL of 90000 ms shows as 1 minute, and anything under
        // 60000 ms becomes 0.
        idleTimeSpinner.setLongValue(dbLogDescriptor.getIdleConnectionTTL() / MILLIS_PER_MINUTE);
    }


    /**
     * The panel holds nothing that needs releasing.
     */
    public void destroy() {}


    public boolean isCorrect()
    {
        // Checks run in order URL, user name, password match; the first failure throws, so later
        // checks are skipped and only one message appears.
        try
        {
            ComponentVerifier.notEmpty(urlField, 
                new StringResource(eventContext, urlRequiredMessage).toString());
            ComponentVerifier.notEmpty(usernameField, 
                new StringResource(eventContext, usernameRequiredMessage).toString());
            // Arrays.equals compares the two char arrays element by element, so an empty password
            // with an empty confirmation passes.
            ComponentVerifier.isTrue(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                passwordField, 
                new StringResource(eventContext, passwordMismatchMessage).toString());
            return true;
        }
        catch (VerificationException e)
        {
            // The message comes from the failed check; focus then moves to the component that
            // check named, so the user lands on the offending field.
            new Notification(eventContext, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    @Override
    public String toString()
    {
        // Returns a fixed decoded entry; unlike the captions, it is not passed through
        // StringResource.
        return labelTexts[9];
    }


    // Implementation Details /////////////////////////////////////////////////

    private void initLabels()
    {
        urlLabel.setText(
            new StringResource(eventContext, urlLabelText).toString());
        usernameLabel.setText(
            new StringResource(eventContext, usernameLabelText).toString());
        passwordLabel.setText(
            new StringResource(eventContext, passwordLabelText).toString());
        confirmLabel.setText(
            new StringResource(eventContext, confirmPasswordLabelText).toString());
        poolSizeLabel.setText(
            new StringResource(eventContext, labelTexts[12]).toString());
        idleTimeLabel.setText(
                new StringResource(eventContext, labelTexts[10]).toString());
        idleUnitLabel.setText(
                new StringResource(eventContext, labelTexts[11]).toString());
    }

    private void layoutComponents()
    {
        // BorderLayout puts the scrollable form and the button row in the regions named by
        // labelTexts[8] and labelTexts[7].
        setLayout(new BorderLayout());
        JPanel formPanel = createFormPanel();
        JScrollPane scrollPane = new JScrollPane(formPanel);
        add(scrollPane, labelTexts[8]);
        JPanel buttonsPanel = createButtonPanel();
        add(buttonsPanel, labelTexts[7]);
    }

    private JPanel createFormPanel()
    {
        // MigLayout takes layout, column and row constraints in this order, here drawn from
        // labelTexts[1], [0] and [6].
        JPanel formPanel =
            new JPanel(new MigLayout(labelTexts[1], labelTexts[0], labelTexts[6]));
        // Components go in as caption/field pairs; the constraint strings given with the fields
        // decide how the rows wrap.
        formPanel.add(urlLabel);
        formPanel.add(urlField, labelTexts[5]);
        formPanel.add(usernameLabel);
        formPanel.add(usernameField, labelTexts[2]);
        formPanel.add(passwordLabel);
        formPanel.add(passwordField, labelTexts[2]);
        formPanel.add(confirmLabel);
        formPanel.add(confirmField, labelTexts[2]);
        formPanel.add(poolSizeLabel);
        formPanel.add(poolSizeSpinner, labelTexts[4]);
        formPanel.add(idleTimeLabel);
        formPanel.add(idleTimeSpinner, labelTexts[3]);
        formPanel.add(idleUnitLabel, labelTexts[4]);
        formPanel.setBorder(UITools.createRecommendedBorder());
        return formPanel;
    }

    private JPanel createButtonPanel()
    {
        JPanel pan =
            UITools.createButtonsPanel(new JButton[]{testButton},
            2);
        // A 12-pixel empty border above the buttons separates them from the form.
        pan.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
        return pan;
    }

    /**
     * Copies the string into a char array for decodeString; a string of exactly one character also
     * has it XORed with 5 first, so that character ends up XORed with both 5 and the position-0
     * key.
     */
    private static char[] stringToChars(String s)
    {
        final char[] chars = s.toCharArray();
        if (s.length() == 1) chars[0] ^= 5;
        return chars;
    }

    private static String decodeString(char[] data)
    {
        // Each character is XORed in place with a key chosen by its position modulo 5; positions 0
        // to 3 have their own keys and position 4 uses the default, so a 7-character input uses
        // the keys for positions 0, 1, 2, 3, 4, 0, 1. The result is interned, and an empty array
        // yields an empty string.
        int length = data.length;
        for (int i = 0; i < length; i++)
        {
            final int chunk = i % 5;
            int key = -1;
            switch (chunk)
            {
                case 0:
                    key = 0x0000006b;
                    break;

                case 1:
                    key = 0x00000011;
                    break;

                case 2:
                    key = 0x00000071;
                    break;

                case 3:
                    key = 0x00000016;
                    break;

                default:
                    key = 0x00000005;
                    break;
            }
            data[i] ^= key;
        }
        return new String(data).intern();
    }

}
