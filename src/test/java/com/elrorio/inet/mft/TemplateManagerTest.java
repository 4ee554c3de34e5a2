package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * A domain's account templates: accounts are made from a template found by name; the manager
 * stores and removes templates and tells the domain, whose service factory then saves them.
 */
public class TemplateManagerTest {

    private final Domain domain = new Domain(new CommonEventContext("server"), "sales", "Sales");
    private final List<String> heard = new ArrayList<String>();

    private static AccountTemplate template(String name) {
        return new AccountTemplate(name, new VirtualFileDescriptor[0]);
    }

    @Test
    public void templatesAreFoundStoredAndRemoved() throws Exception {
        final AccountTemplate staff = template("staff");
        TemplateManager manager = new TemplateManager(domain, new AccountTemplatesProvider() {
            public AccountTemplate[] getTemplates() {
                return new AccountTemplate[] {staff};
            }
        });
        domain.bind(AccountTemplateEvent3.class, new ResultEventHandler() {
            public void onTemplateEvent(AccountTemplateEvent3 event) {
                heard.add("stored " + event.getTemplateName());
            }
        });
        domain.bind(AccountTemplateStateEvent.class, new SessionEventHandler() {
            public void onTemplateStateEvent(AccountTemplateStateEvent event) {
                heard.add("removed " + event.getTemplateName());
            }
        });

        assertSame(staff, new AccountTemplateEvent(domain, "staff").fire().getTemplate());

        new AccountTemplateEvent2(domain, template("guest")).notifyHandlers();
        new RemoveTemplateEvent(domain, "staff").fire();
        try {
            new AccountTemplateEvent(domain, "staff").fire();
            fail("a removed template was found");
        } catch (FinalMftException expected) {
        }

        final List<String> names = new ArrayList<String>();
        manager.fillDescriptor(new AccountTemplatesSettable() {
            public void setTemplates(AccountTemplate[] templates) {
                for (AccountTemplate t : templates) names.add(t.getName());
            }
        });
        assertEquals("[guest]", names.toString());
        assertEquals("[stored guest, removed staff]", heard.toString());
    }
}
