/*
 * Two-step wizard that collects key settings in a KeyGenerationPanel and further options in a
 * KeyPairOptionsPanel. It exposes the first step's values through getters and wraps the second
 * step in a SelfSignedCertificateGenerator. The window title carries the current step number and
 * the step count.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.KeyPairOptionsPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

final class KeyImportWizard extends AbstractWizard {
    private static final String titleKey = decodeString(toXorChars(""));

    /**
     * Field initializers run after the superclass constructor, so the context set up by
     * AbstractWizard is already available here.
     */
    private final KeyGenerationPanel firstStep = new KeyGenerationPanel(context);
    private final KeyPairOptionsPanel secondStep;

    public KeyImportWizard(EventContext context) {
        super(null, "", context);
        addStep(firstStep);
        secondStep = new KeyPairOptionsPanel(this.context);
        addStep(secondStep);
        // The title is formatted once, after both steps are added, so steps.size() is 2 at this
        // point.
        setTitle(getTitle());
    }

    @Override
    public String getTitle() {
        // The +1 turns the index currentItem into a one-based step number; index 0 with two steps
        // gives the values 1 and 2.
        Object[] values = new Object[]{new Integer(currentItem + 1), new Integer(steps.size())};
        return new StringResource(context, titleKey).toString(values);
    }

    public String getKeyAlias() {
        return firstStep.getKeyName();
    }

    public String getKeyPassword() {
        return firstStep.getType();
    }

    public int getKeySize() {
        return firstStep.getKeySize();
    }

    public CertificateGenerator createPanelStep() {
        return new SelfSignedCertificateGenerator(secondStep);
    }

    // Decodes the obfuscated resource keys.
    private static char[] toXorChars(String value) {
        // A one-character input has that character XORed with 0x33 before decodeString runs.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x33);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // Each character is XORed with the key value at index i mod 5, and the result is
            // interned.
            chars[i] = (char) (chars[i] ^ new int[] {77, 125, 76, 42, 51}[i % 5]);
        }
        return new String(chars).intern();
    }
}
