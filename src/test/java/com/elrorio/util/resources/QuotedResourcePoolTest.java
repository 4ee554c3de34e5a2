package com.elrorio.util.resources;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.util.service.Service;

import org.junit.Test;

/**
 * Remote connections are pooled by descriptor: a released one is handed out again, unless it is
 * closed or over the quota; a pool that is not started hands out none.
 */
public class QuotedResourcePoolTest {

    static class Connection implements Resource {
        final ResourceDescriptor descriptor;
        boolean closed;
        volatile boolean expired;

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
            return expired;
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
        return start(quota, 60000L);
    }

    private QuotedResourcePool start(int quota, long purgeTimeout) throws Exception {
        QuotedResourcePool pool = new QuotedResourcePool();
        pool.start(new QuotedResourcePool$Importer(new ResourceFactory() {
            public Resource create(ResourceDescriptor descriptor) {
                return new Connection(descriptor);
            }
        }, quota, purgeTimeout));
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

    @Test
    public void purgeClosesTheExpiredResourcesOfTheRunningPool() throws Exception {
        QuotedResourcePool pool = start(2, 20L);
        Connection expired = (Connection) pool.allocate(server);
        Connection fresh = (Connection) pool.allocate(server);
        pool.release(expired);
        pool.release(fresh);
        expired.expired = true;
        for (int i = 0; i < 250 && !expired.closed; i++) {
            Thread.sleep(20L);
        }
        assertTrue(expired.closed);
        assertSame(fresh, pool.allocate(server));
        pool.dispose();
    }

    @Test
    public void serviceStartsOnceAndNotAfterDisposal() throws Exception {
        QuotedResourcePool pool = start(1);
        try {
            pool.start(new QuotedResourcePool$Importer(new ResourceFactory() {
                public Resource create(ResourceDescriptor descriptor) {
                    return null;
                }
            }, 1, 1000L));
            fail("a started service must not start again");
        } catch (Service.ServiceException expected) {
        }
        assertTrue(pool.allocate(server) instanceof Connection);
        pool.dispose();
        assertTrue(!pool.isStarted());
        try {
            pool.start(null);
            fail("a disposed service must not start");
        } catch (Service.ServiceException expected) {
        }
    }
}
