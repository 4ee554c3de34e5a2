/*
 * Shows a domain-details panel under a localized title and description and forwards every domain
 * accessor to it. One constructor builds the details panel from the context with a true flag, and
 * the other from an existing DomainDescriptor; both add the same header label afterwards. Getters
 * and setters cast the inherited body back to DomainDetailsPanel, so the body must stay that type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class AuthenticationServiceEditor extends ContextPanel2 {

    /**
     * Both constants are passed through StringResource on each construction, so the header text
     * follows the context's localization.
     */
    private static final String titleText = decodeString(xorChars(""));
    private static final String descriptionText = decodeString(xorChars(""));

    public AuthenticationServiceEditor(EventContext eventContext) {
        super(eventContext, new DomainDetailsPanel(eventContext, true));
        // The header is filled only after the super call, because header and context belong to the
        // superclass and exist only once it has run.
        this.header.addContentLabel(new StringResource(this.context, titleText).toString(),
                new StringResource(this.context, descriptionText).toString());
    }

    public AuthenticationServiceEditor(EventContext eventContext, DomainDescriptor domainDescriptor) {
        super(eventContext, new DomainDetailsPanel(eventContext, domainDescriptor));
        this.header.addContentLabel(new StringResource(this.context, titleText).toString(),
                new StringResource(this.context, descriptionText).toString());
    }

    public String getDomainName() {
        // The cast holds because both constructors pass a DomainDetailsPanel as the body;
        // replacing the body with another type would make every accessor here throw
        // ClassCastException.
        return ((DomainDetailsPanel)this.body).getDomainName();
    }

    public void setDomainName(String newDomainName) {
        ((DomainDetailsPanel)this.body).setDomainName(newDomainName);
    }

    public String getDescription() {
        return ((DomainDetailsPanel)this.body).getDescription();
    }

    public void setDescription(String newDescription) {
        ((DomainDetailsPanel)this.body).setDescription(newDescription);
    }

    public DomainDescriptor getDescriptor() {
        return ((DomainDetailsPanel)this.body).getDomainDescriptor();
    }

    /**
     * Validity is decided entirely by the details panel; callers should check this before calling
     * getDescriptor.
     */
    public boolean isCorrect() {
        return ((DomainDetailsPanel)this.body).isCorrect();
    }

    @Override
    public String toString() {
        // Delegates to the body so that lists or labels showing this editor display the details
        // panel's text.
        return this.body.toString();
    }

    /**
     * Only a single-character input is XORed with 50, the same key as the fifth slot of the
     * decoder; other lengths are returned as copied.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char)(chars[index] ^ 50);
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decodeString(char[] chars) {
        // Keys cycle 93, 120, 18, 23, 50 by index mod 5. For example, index 3 gives key 23 and
        // index 5 wraps to 93. The decoded text is interned.
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 93;
                    break;
                }
                case 1: {
                    key = 120;
                    break;
                }
                case 2: {
                    key = 18;
                    break;
                }
                case 3: {
                    key = 23;
                    break;
                }
                default: {
                    key = 50;
                }
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
