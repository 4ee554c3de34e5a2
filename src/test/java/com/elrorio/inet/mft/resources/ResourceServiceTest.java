package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.resources.ResourceDescriptor;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * A domain's remote resources (reverse proxies): the resource service finds, adds and deletes them,
 * and tells the domain of each change so that the audit log and the manager hear of it.
 */
public class ResourceServiceTest {

    private final Domain domain = new Domain(new CommonEventContext("server"), "sales", "Sales");
    private final List<String> heard = new ArrayList<String>();

    private static SftpResourceDescriptor sftp(String name) {
        return new SftpResourceDescriptor(name, "files.example.org", 22, "user", "secret", false, 1000L, null, null, null);
    }

    private ResourceService service(ResourceDescriptor... initial) throws Exception {
        final ResourceDescriptor[] descriptors = initial;
        return new ResourceService(domain, new ResourceService$Importer() {
            public ResourceDescriptor[] getDescriptors() {
                return descriptors;
            }
        });
    }

    @Test
    public void resourcesAreFoundAddedAndDeletedWithNotice() throws Exception {
        SftpResourceDescriptor archive = sftp("archive");
        service(archive);
        domain.bind(SftpReverseProxyUpdatedEvent.class, new ReverseProxyUpdatedEvent.Handler() {
            public void handle(ReverseProxyUpdatedEvent event) {
                heard.add("updated " + event.getReverseProxyName() + "@" + event.getHost() + ":" + event.getPort());
            }
        });
        domain.bind(SftpReverseProxyDeletedEvent.class, new ReverseProxyDeletedEvent.Handler() {
            public void handle(ReverseProxyDeletedEvent event) {
                heard.add("deleted " + event.getReverseProxyName());
            }
        });

        assertSame(archive, new FindResourceRequest(domain, "archive").fire().getResourceDescriptor());

        new AddResourceRequest(domain, sftp("backup")).fire();
        assertEquals(2, new GetResourcesRequest(domain).fire().getDescriptors().length);

        new DeleteResourceRequest(domain, "archive").fire();
        assertNull(new FindResourceRequest(domain, "archive").fire().getResourceDescriptor());
        assertEquals("[updated backup@files.example.org:22, deleted archive]", heard.toString());
    }
}
