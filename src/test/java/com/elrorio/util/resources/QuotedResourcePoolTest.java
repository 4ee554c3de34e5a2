package com.elrorio.util.resources;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Remote connections are pooled by descriptor: a released one is handed out again, unless it is
 * closed or over the quota; a pool that is not started hands out none.
 */
public class QuotedResourcePoolTest {

    static class Connection implements Resource {
        final ResourceDescriptor descriptor;
        boolean closed;

        Connection(ResourceDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public ResourceDescriptor getDescriptor() {
            return descriptor;
        }

        public void close() {
            closed = true;
        }

        public boolean isClosed() {
            return closed;
        }

        public boolean isExpired() {
            return false;
        }
    }

    private final ResourceDescriptor server = new ResourceDescriptor() {
        public String getName() {
            return "ftp";
        }

        public Long getTimeToLive() {
            return null;
        }
    };

    private QuotedResourcePool start(int quota) throws Exception {
        QuotedResourcePool pool = new QuotedResourcePool();
        pool.start(new QuotedResourcePool$Importer(new ResourceFactory() {
            public Resource create(ResourceDescriptor descriptor) {
                return new Connection(descriptor);
            }
        }, quota, 60000L));
        return pool;
    }

    @Test
    public void releasedResourceIsReused() throws Exception {
        QuotedResourcePool pool = start(1);
        Resource first = pool.allocate(server);
        pool.release(first);
        assertSame(first, pool.allocate(server));
        pool.release(first);
        pool.dispose();
        assertTrue(((Connection) first).closed);
    }

    @Test
    public void overQuotaResourceIsClosed() throws Exception {
        QuotedResourcePool pool = start(0);
        Connection first = (Connection) pool.allocate(server);
        pool.release(first);
        assertTrue(first.closed);
        assertNotSame(first, pool.allocate(server));
        pool.dispose();
    }

    @Test(expected = ResourcePool$AllocationException.class)
    public void stoppedPoolHandsOutNothing() throws Exception {
        new QuotedResourcePool().allocate(server);
    }
}
