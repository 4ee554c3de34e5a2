/*
 * Prepares the Swing client when an InitApplicationRequest is handled. It sets the look and feel
 * and window decoration, creates the service, authentication, resource and field handlers and the
 * workflow-action editor routes, installs localized UI strings, and builds the MainFrame with the
 * theme preferences. The constructor must run first, because it binds this object to the event
 * context as the request's handler. Any Exception raised during setup is stored on the request
 * instead of being thrown. The private helpers decode the constant keys, class names and theme
 * entries held in the static fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.elrorio.inet.mft.management.client.ClientPreferences;
import com.elrorio.inet.mft.subsystems.audit.syslog.gui.SyslogServicePanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.ntlm.NtlmServiceDescriptorPanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.pam.PamAuthenticationServicePanelFactory;
import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.ThemeInfo;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

class ApplicationInitializer implements InitApplicationRequest.Handler {


    private static final String lafPropertyKey = new String(new char[] {});
    private static final String lafPropertyValue = new String(new char[] {});
    private static final UIManager.LookAndFeelInfo lookAndFeelInfo = new UIManager.LookAndFeelInfo(toString(toXorChars("")), toString(toXorChars("")));
    private static final String themeName = toString(toXorChars(""));
    private static final ThemeInfo[] themes = new ThemeInfo[] {
        new ThemeInfo(toString(toXorChars("")), toString(toXorChars(""))),
        new ThemeInfo(toString(toXorChars("")), toString(toXorChars(""))),
        new ThemeInfo(toString(toXorChars("")), toString(toXorChars(""))),
        new ThemeInfo(toString(toXorChars("")), toString(toXorChars("")))
    };
    private static final String messageKey = toString(toXorChars(""));
    private static final String buttonKey = toString(toXorChars(""));
    private static final String labelKey = toString(toXorChars(""));
    private static final String tooltipKey = toString(toXorChars(""));
    private static final String[] decodedStrings = new String[] {
        toString(toXorChars("")),
        toString(toXorChars("")),
        toString(toXorChars("")),
        toString(toXorChars("")),
        toString(toXorChars(""))
    };

    /**
     * Shared with every handler, factory, router and frame built in handle, so they all work in
     * the same event context.
     */
    private final EventContext context;


    /**
     * Binds itself as the InitApplicationRequest handler, so nothing happens until that request is
     * dispatched in this context.
     */
    public ApplicationInitializer(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(InitApplicationRequest.class, this);
    }

    public void handle(InitApplicationRequest request) {
        try {
            // The decoration flags take effect only for frames and dialogs created afterwards, so
            // they must be set before MainFrame is built.
            AlloyLookAndFeel.setProperty(lafPropertyKey, lafPropertyValue);
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);

            // A look-and-feel failure becomes a RuntimeException, which the catch below records on
            // the request.
            applyLookAndFeel();

            // Handlers and editors are registered before the main frame exists, and the UI strings
            // are in UIManager before it is built, so its components can use them.
            registerPanelFactories();
            registerUiStrings();
            new MainFrame(
                context,
                new ClientPreferences(themeName, themes)
            );
        }
        catch (Exception e) {
            // The request carries the error back to its sender. A failure at any step skips all
            // later steps, including building the MainFrame.
            request.setError(e);
        }
    }

    @Override
    public String toString() {
        // Returns the fifth decoded constant instead of a description of the object's state.
        return decodedStrings[4];
    }

    private void applyLookAndFeel() {
        try {
            UIManager.setLookAndFeel(lookAndFeelInfo.getClassName());
        }
        catch (Exception e) {
            // Only the message of the original exception is kept. The cause is not attached to the
            // new RuntimeException.
            throw new RuntimeException(e.getMessage());
        }
    }

    private void registerPanelFactories() {
        // These objects are created only for the effects of their constructors, since no reference
        // to any of them is kept.
        new ServiceEventHandler(context);
        new ServiceEventHandler3(context);
        new ServiceEventHandler2(context);
        new WebDavServiceEventHandler(context);
        new LogServiceEventBinder(context);
        new LogServiceBinder(context);
        new SyslogServicePanelFactory(context);
        new Settings(context);
        new DBStoreServiceEventHandler(context);
        new AuthenticationServiceEventHandler2(context);

        new AuthenticationServiceProvider(context);
        new AuthenticationServiceHandler2(context);
        new AuthenticationServiceEventHandler(context);
        new AuthenticationServiceHandler3(context);
        new NtlmServiceDescriptorPanelFactory(context);
        new AuthenticationServiceHandler(context);
        new PamAuthenticationServicePanelFactory(context);
        new FtpResourceProcessor(context);

        new ResourceEventHandler2(context);
        new WebDavTransferHandler(context);


        new BooleanFieldHandler(context);
        new ChoiceFieldHandler(context);
        new DirectoryFieldDecorator(context);
        new FileFieldHandler(context);
        new PathFieldEventHandler(context);
        new IntegerFieldEditorBinder(context);
        new MemoFieldHandler(context);
        new PasswordFieldHandler(context);
        new StringFieldEditorFactory(context);
        // Maps each of the four workflow action classes to the editor class used for it. The
        // router itself is not kept after this method returns.
        EventClassRouter router = new EventClassRouter(context);
        router.registerHandler(PGPDecryptFileAction.class, PgpDecryptFileDialog.class);
        router.registerHandler(PGPEncryptFileAction.class, PGPEncryptFileActionEditor.class);
        router.registerHandler(CheckEmailAction.class, CheckEmailEditor.class);
        router.registerHandler(SendEmailAction.class, SendEmailEditor.class);
    }

    private void registerUiStrings() {
        // The UIManager keys are paired with the resource keys out of array order: entries 0, 3, 2
        // and 1 take the message, button, label and tooltip texts.
        UIManager.put(decodedStrings[0], new StringResource(context, messageKey).toString());
        UIManager.put(decodedStrings[3], new StringResource(context, buttonKey).toString());
        UIManager.put(decodedStrings[2], new StringResource(context, labelKey).toString());
        UIManager.put(decodedStrings[1], new StringResource(context, tooltipKey).toString());
    }

    // Values shorter than two characters get an extra XOR on their first character.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();

        if( chars.length == 1) {
            String converted = "" + ((char) (((int) chars[0]) ^ 0x3E));
            chars[0] = converted.toCharArray()[0];
        }
        return chars;
    }

    // Decodes the characters in place with a five-byte repeating XOR key.
    private static String toString(char[] encoded) {
        char[] chars = encoded;

        // The key index cycles with i % 5, so position 7 uses the third entry (7 % 5 = 2) and
        // position 10 uses the first.
        for (int i = 0, n = chars.length; (n = n) > i; i++) {
            int xor = 0;
            switch (i % 5) {
                case 0:
                    xor = 0x5a;
                    break;
                case 1:
                    xor = 0xf;
                    break;
                case 2:
                    xor = 0x6f;
                    break;
                case 3:
                    xor = 0x64;
                    break;
                default:
                    xor = 0x3e;
                    break;
            }
            chars[i] = ((char) (((int) chars[i]) ^ xor));
        }
        return new String(chars).intern();
    }
}
