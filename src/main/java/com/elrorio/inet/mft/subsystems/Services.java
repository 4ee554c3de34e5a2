/*
 * Keeps, for each EventContext, a map from ServiceDescriptor to Service, and saves that map's
 * descriptors to a DataFile named after the context. restore rebuilds a context's services from
 * that file through a ServiceFactory. add and remove change a copy of the map, write the file, and
 * only then put the copy in place. On a failed write, safeStoreDescriptors writes the file again
 * from the map still in memory. start and stop run over the stored services, and every public
 * method is synchronized on the instance, so the maps and files are changed one call at a time.
 */
package com.elrorio.inet.mft.subsystems;

import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.service.Service;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Services {
    private final String type;
    private final ServiceFileFactory fileFactory;
    /**
     * When true, the file holds one descriptor, the last key of the map, instead of an array of
     * all keys.
     */
    private final boolean singleEntryFile;
    /**
     * add and remove put a new inner map for a context rather than changing the one that is
     * stored.
     */
    private final Map<EventContext,Map<ServiceDescriptor,Service>> services;
    private final Logger logger;
    private static final String[] encodedStrings;
    
    static {
        // Filled once at class load. Entry 3 names the logger, entry 2 ends the INFO message in
        // restore, entries 1 and 0 surround the type in the warning, and entry 4 is the start
        // error message.
        final String[] strings = new String[5];
        strings[0] = decryptString(toKeyedChars(""));
        strings[1] = decryptString(toKeyedChars(""));
        strings[2] = decryptString(toKeyedChars(""));
        strings[3] = decryptString(toKeyedChars(""));
        strings[4] = decryptString(toKeyedChars(""));
        encodedStrings = strings;
    }
    
    public Services(final String type, final ServiceFileFactory fileFactory, final boolean singleEntryFile) {
        super();
        Assert.notNull(type);
        this.type = type;
        Assert.notNull(fileFactory);
        this.fileFactory = fileFactory;
        this.singleEntryFile = singleEntryFile;
        this.services = CollectionTools.newLinkedMap();
        // The logger name comes from the shared table, so all instances log to the same logger.
        this.logger = Logger.getLogger(Services.encodedStrings[3]);
    }
    
    public synchronized ServiceDescriptor find(final EventContext context, final Service service) {
        // The flag is read once per call; when it is set, the loop looks at only the first entry.
        final boolean b = Variables.stopAfterFirst;
        final Map<ServiceDescriptor, Service> map = this.services.get(context);
        if (map == null) {
            return null;
        }
        for (final Map.Entry<ServiceDescriptor, Service> entry : map.entrySet()) {
            // Compares by identity, not equals, so an equal but separate Service object does not
            // match; the first descriptor mapped to this exact instance is returned.
            if (entry.getValue() == service) {
                return entry.getKey();
            }
            if (b) {
                break;
            }
        }
        return null;
    }
    
    public synchronized Service find(final EventContext context, final ServiceDescriptor serviceDescriptor) {
        // Returns null both for an unknown context and for a descriptor that is not in the
        // context's map.
        return this.services.containsKey(context) ? this.services.get(context).get(serviceDescriptor) : null;
    }
    
    public synchronized Set<ServiceDescriptor> getDescriptors(final EventContext context) {
        // A known context gives the map's keySet view; an unknown context gives a new empty set
        // that is not linked to this object.
        return this.services.containsKey(context) ? this.services.get(context).keySet() : new HashSet<ServiceDescriptor>();
    }
    
    public synchronized Collection<Service> getServices(final EventContext context) {
        // As with getDescriptors, an unknown context gives a new empty list that is not linked to
        // this object.
        return this.services.containsKey(context) ? this.services.get(context).values() : new LinkedList<Service>();
    }
    
    public synchronized void restore(final EventContext context, final ServiceFactory serviceFactory, final Configuration configuration) throws Exception {
        final boolean b = Variables.stopAfterFirst;
        // The file is chosen by context.getName(), so two contexts with the same name share one
        // file.
        final DataFile create = this.fileFactory.create(context.getName());
        // An unreadable file is logged at INFO and leaves any stored map for this context
        // unchanged.
        if (!create.readAllowed()) {
            this.logger.log(Level.INFO, this.type + Services.encodedStrings[2]);
            return;
        }
        final Map<ServiceDescriptor, Service> instances = CollectionTools.newLinkedMap();
        if (this.singleEntryFile) {
            // The cast throws ClassCastException if the file holds something other than a single
            // descriptor.
            final ServiceDescriptor descriptor = (ServiceDescriptor)create.read();
            instances.put(descriptor, serviceFactory.create(context, descriptor, configuration));
            if (!b) {
                this.services.put(context, instances);
                return;
            }
        }
        // If serviceFactory.create throws for any descriptor, the exception propagates and nothing
        // is stored for the context, because the put comes after the loop.
        final ServiceDescriptor[] array = (ServiceDescriptor[])create.read();
        for (int length = array.length, i = 0; i < length; ++i) {
            final ServiceDescriptor descriptor2 = array[i];
            instances.put(descriptor2, serviceFactory.create(context, descriptor2, configuration));
            if (b) {
                break;
            }
        }
        // Replaces any map already stored for this context.
        this.services.put(context, instances);
    }
    
    public synchronized void add(final ServiceDescriptor serviceDescriptor, final Service service, final EventContext context) throws Exception {
        try {
            // Works on a copy so that a failed storeDescriptors leaves the stored map unchanged;
            // the put comes after the write, so memory changes only after the file is written.
            final Map<ServiceDescriptor, Service> copyLinked = CollectionTools.<ServiceDescriptor, Service>copyLinked(this.getEntries(context));
            copyLinked.put(serviceDescriptor, service);
            this.storeDescriptors(context, copyLinked);
            this.services.put(context, copyLinked);
        }
        catch (DataFileFactory.CreationException ex2) {
            throw ex2;
        }
        catch (Exception ex) {
            // Rewrites the file from the unchanged map in memory; any error there is only logged,
            // and the first exception is still thrown.
            this.safeStoreDescriptors(context);
            throw ex;
        }
    }
    
    public synchronized void remove(final EventContext context, final ServiceDescriptor key) throws Exception {
        try {
            final Map<ServiceDescriptor, Service> entries = this.getEntries(context);
            // An unknown context needs no change, so no file is written.
            if (entries == null) {
                return;
            }
            final Map<ServiceDescriptor, Service> copyLinked = CollectionTools.<ServiceDescriptor, Service>copyLinked(entries);
            // If this removes the last descriptor, storeDescriptors finds an empty map and deletes
            // the file.
            copyLinked.remove(key);
            this.storeDescriptors(context, copyLinked);
            this.services.put(context, copyLinked);
        }
        catch (DataFileFactory.CreationException ex2) {
            throw ex2;
        }
        catch (Exception ex) {
            this.safeStoreDescriptors(context);
            throw ex;
        }
    }
    
    public synchronized void remove(final EventContext context) {
        // After the removal getEntries returns null, so safeStoreDescriptors deletes the context's
        // file; a failure there is only logged.
        this.services.remove(context);
        this.safeStoreDescriptors(context);
    }
    
    public synchronized void start(final EventContext context) throws Service.ServiceException {
        final boolean b = Variables.stopAfterFirst;
        final Map<ServiceDescriptor, Service> entries = this.getEntries(context);
        if (entries == null) {
            return;
        }
        for (final Service service : entries.values()) {
            // A ServiceException from one service ends the loop: later services are not started,
            // and earlier ones stay running.
            service.start(context);
            if (b) {
                break;
            }
        }
    }
    
    public synchronized void start(final EventContext context, final ServiceDescriptor serviceDescriptor) throws Service.ServiceException {
        final Map<ServiceDescriptor, Service> entries = this.getEntries(context);
        // Unlike stop, an unknown context or descriptor is an error here.
        if (entries == null || !entries.containsKey(serviceDescriptor)) {
            throw new Service.ServiceException(Services.encodedStrings[4]);
        }
        entries.get(serviceDescriptor).start(context);
    }
    
    public synchronized void stop(final EventContext context) {
        final boolean b = Variables.stopAfterFirst;
        final Map<ServiceDescriptor, Service> entries = this.getEntries(context);
        if (entries == null) {
            return;
        }
        for (final Service service : entries.values()) {
            // No exception is declared here, unlike start.
            service.stop();
            if (b) {
                break;
            }
        }
    }
    
    public synchronized void stop(final EventContext context, final ServiceDescriptor serviceDescriptor) {
        final Map<ServiceDescriptor, Service> entries = this.getEntries(context);
        // An unknown context or descriptor is ignored without any error.
        if (entries == null || !entries.containsKey(serviceDescriptor)) {
            return;
        }
        entries.get(serviceDescriptor).stop();
    }
    
    private void storeDescriptors(final EventContext context, final Map<ServiceDescriptor, Service> map) throws Exception {
        // A null or empty map deletes the file instead of writing it; for example, removing a
        // context's only descriptor deletes the file.
        if (map != null && !map.isEmpty()) {
            final DataFile create = this.fileFactory.create(context.getName());
            if (this.singleEntryFile) {
                // Only the last key of the key set is written. When the flag is set, the method
                // goes on and also writes the full array.
                create.write(Algorithms.<ServiceDescriptor>lastElement(map.keySet()));
                if (!Variables.stopAfterFirst) {
                    return;
                }
            }
            final Collection<ServiceDescriptor> keySet = map.keySet();
            create.write(keySet.toArray(new ServiceDescriptor[keySet.size()]));
            return;
        }
        this.fileFactory.deleteServiceFile(context.getName());
    }
    
    private void safeStoreDescriptors(final EventContext context) {
        try {
            // getEntries may return null here, which makes storeDescriptors delete the file.
            this.storeDescriptors(context, this.getEntries(context));
        }
        catch (Exception ex) {
            // The message is built as table entry 1, then the type, then table entry 0, and the
            // exception is passed along.
            this.logger.log(Level.WARNING, Services.encodedStrings[1] + this.type + Services.encodedStrings[0], ex);
        }
    }
    
    private Map<ServiceDescriptor, Service> getEntries(final EventContext context) {
        return this.services.get(context);
    }
    
    // Single-character strings get an extra XOR on their first char before decoding.
    private static char[] toKeyedChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            // This extra key applies only when the text has length one.
            charArray[0] ^= '\f';
        }
        return charArray;
    }
    
    // XORs each char with a five-value repeating key.
    private static String decryptString(final char[] array) {
        for (int i = 0; i < array.length; ++i) {
            final int key;
            // The key cycles with the index: for example, i = 7 gives 7 % 5 = 2, so the key is 87.
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 12;
                    break;
            }
            array[i] ^= (char) key;
        }
        // intern makes equal decoded texts share one String instance.
        return new String(array).intern();
    }
}
