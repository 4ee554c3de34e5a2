/*
 * Pools idle resources per descriptor, so allocate can hand back one released earlier instead of
 * asking the factory for a new one. The shared state is the map from descriptor to a set of idle
 * resources: allocate takes from it, release adds to it, and clear closes and drops everything. A
 * daemon timer started in actualStart runs purge once per purge timeout. allocate fails until the
 * pool is started, release on a stopped pool just closes the resource, and actualStop cancels the
 * timer before clearing the map.
 */
package com.elrorio.util.resources;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.service.AbstractService;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class QuotedResourcePool extends AbstractService<QuotedResourcePool$Importer> implements ResourcePool {
    private static final String notStartedMessage = xorDecode(toXorChars(""));

    public static boolean flag;

    private final Map<ResourceDescriptor, Set<Resource>> resourceMap = CollectionTools.newMap();

    private Timer timer;

    public synchronized Resource allocate(ResourceDescriptor descriptor) throws ResourcePool$AllocationException {
        assertStarted();
        try {
            Resource pooledResource = getResource(descriptor);
            // Any failure while taking from the pool or creating through the factory, runtime ones
            // included, is wrapped in AllocationException. The started check runs before the try,
            // so its own exception is not wrapped a second time.
            return pooledResource != null ? pooledResource : context.getFactory().create(descriptor);
        } catch (Exception e) {
            throw new ResourcePool$AllocationException(e);
        }
    }

    public synchronized void release(Resource resource) {
        if (resource.isClosed()) return;
        if (!isStarted()) {
            resource.close();
            return;
        }
        ResourceDescriptor descriptor = resource.getDescriptor();
        Set<Resource> resources = resourceMap.get(descriptor);
        if (resources == null) {
            resources = CollectionTools.newSet();
            resourceMap.put(descriptor, resources);
        }
        // With a quota of 2 and two idle resources already held for this descriptor, the third
        // release closes its resource; with quota 0 every release closes. If the set already holds
        // this very resource, add returns false and it is closed, and getResource then skips it
        // because it takes only resources that are not closed.
        if (resources.size() >= context.getResourceQuota()) {
            resource.close();
        } else {
            if (!resources.add(resource)) {
                resource.close();
            }
        }
    }

    public synchronized void clear() {
        Algorithms.forEach(resourceMap.values(), new QuotedResourcePool$ResourcesCloser());
        resourceMap.clear();
    }

    @Override
    protected void actualStart() {
        boolean currentFlag = QuotedResourcePool.flag;
        // A daemon timer does not keep the JVM alive. The first purge runs one timeout after start
        // and then repeats once per timeout.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                purge();
            }
        }, context.getPurgeTimeout(), context.getPurgeTimeout());
        if (currentFlag) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    @Override
    protected void actualStop() {
        // The timer is cancelled before clear, so no further purge is scheduled once the pooled
        // resources are closed.
        timer.cancel();
        timer = null;
        clear();
    }

    private synchronized Resource getResource(ResourceDescriptor descriptor) {
        Collection<Resource> resources = resourceMap.get(descriptor);
        if (resources == null) return null;
        // Takes the first resource that is not closed and removes it from the set, so one pooled
        // resource is not handed to two callers.
        Resource result = Algorithms.find(resources, UnaryPredicate.not(new QuotedResourcePool$IsClosed()));
        if (result != null) {
            resources.remove(result);
        }
        return result;
    }

    private void purge() {
        // Applies a Purger built with a closed-or-expired test to each descriptor's set.
        Algorithms.forEach(resourceMap.values(), new QuotedResourcePool$Purger(new QuotedResourcePool$IsClosed()
                .or(new QuotedResourcePool$IsExpired())));
    }

    private void assertStarted() throws ResourcePool$AllocationException {
        if (!isStarted()) {
            throw new ResourcePool$AllocationException(notStartedMessage);
        }
    }

    // Decoding of the obfuscated string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
