/*
 * A wizard whose constructor adds four steps: a domain step backed by an
 * AuthenticationServiceEditor, then one ServicePanel each for transport, log and datastore. Each
 * ServicePanel receives localized title, subtitle and hint strings. It also gets the handlers
 * collected by dispatching a TypedNamedEvent for its descriptor class. The getters read the
 * current descriptor from each step. The window title shows the current step number against the
 * step count.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.AbstractWizard;

public final class DomainServiceWizard
        extends AbstractWizard {

    /**
     * Resource format that getTitle fills with the one-based step position and the number of
     * steps.
     */
    private static final String titleFormat = decode(unmask(""));

    private static final String transportTitle = decode(unmask(""));
    private static final String transportSubtitle = decode(unmask(""));
    private static final String transportHint = decode(unmask(""));

    private static final String logTitle = decode(unmask(""));
    private static final String logSubtitle = decode(unmask(""));
    private static final String logHint = decode(unmask(""));

    private static final String datastoreTitle = decode(unmask(""));
    private static final String datastoreSubtitle = decode(unmask(""));
    private static final String datastoreHint = decode(unmask(""));

    /**
     * Field initializers run after the superclass constructor returns, so this editor sees the
     * context field as the superclass left it.
     */
    private final AuthenticationServiceEditor domainStep = new AuthenticationServiceEditor(context);
    private final ServicePanel transportStep;
    private final ServicePanel logStep;
    private final ServicePanel datastoreStep;

    public DomainServiceWizard(EventContext context) {
        super(null, "", context);
        // Steps are added in this order: domain first, then transport, log and datastore.
        addStep(domainStep);
        // The panel gets the handlers collected by dispatching an event typed with
        // TransportServiceDescriptor; the log and datastore panels below follow the same pattern
        // with their own descriptor classes.
        transportStep = new ServicePanel(this.context,
                new StringResource(this.context, transportTitle).toString(),
                new StringResource(this.context, transportSubtitle).toString(),
                new StringResource(this.context, transportHint).toString(),
                new TypedNamedEvent(this.context, "", TransportServiceDescriptor.class).dispatch().getHandlers(),
                true);
        addStep(transportStep);
        logStep = new ServicePanel(this.context,
                new StringResource(this.context, logTitle).toString(),
                new StringResource(this.context, logSubtitle).toString(),
                new StringResource(this.context, logHint).toString(),
                new TypedNamedEvent(this.context, "", LogServiceDescriptor.class).dispatch().getHandlers(),
                true);
        addStep(logStep);
        datastoreStep = new ServicePanel(this.context,
                new StringResource(this.context, datastoreTitle).toString(),
                new StringResource(this.context, datastoreSubtitle).toString(),
                new StringResource(this.context, datastoreHint).toString(),
                new TypedNamedEvent(this.context, "", DatastoreServiceDescriptor.class).dispatch().getHandlers(),
                true);
        addStep(datastoreStep);
        // The title is set only after every addStep call, so steps.size() already counts all added
        // steps; set earlier, the count would be too small.
        setTitle(getTitle());
    }

    @Override
    public String getTitle() {
        // With currentItem 0 and four steps, the format receives 1 and 4; the +1 turns the
        // zero-based index into a one-based step number.
        return new StringResource(context, titleFormat).toString(new Object[]{
                new Integer(currentItem + 1),
                new Integer(steps.size())
        });
    }

    public DomainDescriptor getDomainDescriptor() {
        return domainStep.getDescriptor();
    }

    public ServiceDescriptor getTransportDescriptor() {
        return transportStep.getServiceDescriptor();
    }

    public ServiceDescriptor getLogDescriptor() {
        return logStep.getServiceDescriptor();
    }

    public ServiceDescriptor getDatastoreDescriptor() {
        return datastoreStep.getServiceDescriptor();
    }

    // Prepares an encoded string constant for decoding.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Single-character inputs get this extra XOR; others are returned unchanged.
            chars[0] ^= 0x54;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value key.
    private static String decode(char[] chars) {
        // The key repeats with period five, so position i shares its key with position i + 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
