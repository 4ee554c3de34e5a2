package com.elrorio.inet.mft.subsystems.authentication.pam;

import static org.junit.Assert.assertNull;

import com.elrorio.inet.mft.management.client.gui.AccountTemplatesEvent;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.gui.tools.GetStringRequest;

import org.junit.Test;

/**
 * A new sign-in service's form starts with "create accounts from a template" ticked; when the domain has no
 * templates, the service it builds names none.
 */
public class PamAuthenticationServicePanelTest implements GetStringRequest.Handler {

    @Test
    public void aNewServiceWithNoTemplatesNamesNone() {
        CommonEventContext window = new CommonEventContext();
        window.bind(GetStringRequest.class, this);
        PamAuthenticationServicePanel panel = new PamAuthenticationServicePanel(window, "sales");
        new AccountTemplatesEvent(window, "sales", new AccountTemplate[0]).dispatch();
        assertNull(((PamAuthenticationServiceDescriptor) panel.getServiceDescriptor()).getAccountTemplate());
    }

    public void handle(GetStringRequest request) {
        request.setValue("text");
    }
}
