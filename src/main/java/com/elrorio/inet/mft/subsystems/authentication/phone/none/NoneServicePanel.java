/*
 * Swing panel that acts as the view for the no-service phone authentication option. It delegates
 * init and submit to a NoneServiceView$Listener and supplies a progress dialog for long
 * operations. The resources, dialog title and component name come from a static string table
 * filled at class load. The constructor also flips the shared AbstractEvent.toggled flag when
 * NoneServicePresenter.counter is non-zero.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.MftException;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.authentication.phone.gui.PhoneAuthenticationPanel$JComponentSubview;
import com.elrorio.util.Assert;
import com.elrorio.util.Resources;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.longtask.LongTaskView;
import com.elrorio.util.gui.tools.longtask.ProgressBarDialog;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class NoneServicePanel extends JPanel implements NoneServiceView, PhoneAuthenticationPanel$JComponentSubview {
    private final NoneServiceView$Listener listener;
    private final Resources resources;
    private final LongTaskView operationView;
    /**
     * Each entry is built once at class initialisation by running its literal through toXorChars
     * and then xorDecode. Index 2 is passed to Resources, 0 to the dialog, 1 to setName, and 3 is
     * the key for the submit title.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    public NoneServicePanel(NoneServiceView$Listener listener) {
        int count = NoneServicePresenter.counter;
        Assert.notNull(listener);
        this.listener = listener;
        resources = new Resources(strings[2]);
        // The dialog is parented to this panel and shares its Resources, so it has to be created
        // after resources is assigned.
        operationView = new ProgressBarDialog(this, resources, strings[0]);
        setName(strings[1]);
        if (count != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public String getSubmitTaskTitle() {
        return resources.getString(strings[3]);
    }

    public LongTaskView operationView() {
        return operationView;
    }

    public boolean init(ServiceDescriptor descriptor) {
        return listener.onInit(this, descriptor);
    }

    /**
     * Any exception from the listener, checked or unchecked, is wrapped in MftException, so
     * callers handle only that one type.
     */
    public ServiceDescriptor submit(EventContext eventContext, String name, ServiceDescriptor descriptor) throws MftException {
        try {
            return listener.onSubmit(this, eventContext, name, descriptor);
        } catch (Exception e) {
            throw new MftException(e);
        }
    }

    public JComponent asJComponent() {
        return this;
    }

    /**
     * Only a one-character string is changed here, by XOR with 0x6f. xorDecode then XORs index 0
     * with 0x5a, so a single character is XORed with 0x6f and then 0x5a. Longer strings pass
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (0x6f ^ chars[0]);
        return chars;
    }
    
    // XORs each character with a five-byte repeating key
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x5a : i % 5 == 1 ? 0x16 : i % 5 == 2 ? 0x04 : i % 5 == 3 ? 0x5c : 0x6f));
        // intern() makes equal table entries share one String instance.
        return new String(chars).intern();
    }
}
