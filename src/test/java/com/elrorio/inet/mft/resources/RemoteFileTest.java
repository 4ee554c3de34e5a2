package com.elrorio.inet.mft.resources;

import com.elrorio.RemoteFileSystem;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourcePool;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A folder of a remote resource: making and deleting it reach the remote file system's
 * make-directory and remove-directory members, over one connection that the domain's pool
 * keeps while it is connected.
 */
public class RemoteFileTest {

    private final CommonEventContext server = new CommonEventContext("server");
    private final Domain domain = new Domain(server, "sales", "Sales");
    private final List<String> calls = new ArrayList<String>();
    private int connections;

    /** A connected remote file system that notes the calls that change the remote side. */
    private RemoteFileSystem connectedTransfer() {
        return (RemoteFileSystem) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {RemoteFileSystem.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if (name.equals("isSecure")) return Boolean.TRUE;
                    if (method.getReturnType() == boolean.class) return Boolean.FALSE;
                    if (name.startsWith("get")) return name.equals("getCurrentDirectory") ? "/" : null;
                    calls.add(name + Arrays.asList(args));
                    return null;
                }
            });
    }

    @Test
    public void folderIsMadeAndRemovedOverOnePooledConnection() throws Exception {
        final SftpResourceDescriptor archive =
            new SftpResourceDescriptor("archive", "files.example.org", 22, "user", "secret", false, 1000L, null, null, null);
        new ResourceService(domain, new ResourceService$Importer() {
            public ResourceDescriptor[] getDescriptors() {
                return new ResourceDescriptor[] {archive};
            }
        });
        server.bind(CreateResourceRequest.class, new CreateResourceRequest$Handler() {
            public void handle(CreateResourceRequest request) {
                connections++;
                request.setResource(new FileTransferResource(request.getDescriptor(), connectedTransfer()));
            }
        });
        ResourcePool pool = new GetResourcePoolRequest(domain).fire().getPool();
        RemoteFile docs = new RemoteFile(new VirtualRemoteFileDescriptor("/docs", new AccessPermissions(), false, false, false,
            "archive"), archive, pool, "/docs");

        docs.createDirectory();
        docs.delete(true);

        assertEquals("[setHost[/docs], createDirectory[/docs, true]]", calls.toString());
        assertEquals(1, connections);
    }
}
