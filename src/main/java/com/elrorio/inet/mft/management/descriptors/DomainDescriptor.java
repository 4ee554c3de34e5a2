/*
 * Holds one named domain: its description, an options map, and ordered lists of service
 * descriptors and configurations. The full constructor creates every collection, while the
 * no-argument constructor leaves all fields null. In that case the getters return empty values,
 * and the add methods create a list when first needed. Class-based lookups filter these lists with
 * an Instance predicate. Equality, hashing and ordering all depend on the name alone.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.adapters.Instance;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainDescriptor implements Comparable {
    private String name;
    private String description;
    /**
     * Raw map. If it is null, getOptions hands back a fresh HashMap, so changes made to that
     * returned map never reach this descriptor.
     */
    private Map options;
    private Collection<ServiceDescriptor> serviceDescriptors;
    private Collection<Configuration> configurations;
    
    public static final String TRANSPORT_OPTIONS;
    public static final String LOG_OPTIONS;

    private static final String[] toStringParts;

	static {
		// Slots 0 to 4 are read by toString in the order 4, 3, 1, 2, 0, so any change to these
		// indexes must match that order.
		String[] strings = new String[5];
		LOG_OPTIONS = decode(prepareKey(""));
		TRANSPORT_OPTIONS = decode(prepareKey(""));
		strings[0] = decode(prepareKey(""));
		strings[1] = decode(prepareKey(""));
		strings[2] = decode(prepareKey(""));
		strings[3] = decode(prepareKey(""));
		strings[4] = decode(prepareKey(""));
		toStringParts = strings;
	}

    /**
     * The collections are created before the setters run, so an instance built here never needs
     * the null fallbacks in the getters. The setters reject a null name or description through
     * Assert.
     */
    public DomainDescriptor(String name, String description) {
        options = new HashMap();
        serviceDescriptors = CollectionTools.newLinkedList();
        configurations = CollectionTools.newLinkedList();
        setName(name);
        setDescription(description);
    }

    /**
     * Leaves every field null. The getters and add methods must cope with that state.
     */
    public DomainDescriptor() {
    }

    public String getName() {
        return name != null ? name : "";
    }

    public void setName(String name) {
        Assert.notNull(name);

        this.name = name;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public void setDescription(String description) {
        Assert.notNull(description);

        this.description = description;
    }

    public Map getOptions() {
        return options != null ? options : new HashMap();
    }

    public void setOptions(Map map) {
        Assert.notNull(map);

        options = CollectionTools.copy(map);
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        return serviceDescriptors != null
            ? serviceDescriptors.toArray(new ServiceDescriptor[serviceDescriptors.size()])
            : new ServiceDescriptor[0];
    }

    /**
     * Each class appends every descriptor that matches its Instance predicate, so a descriptor
     * matching two classes appears twice. For example, classes {A, B} and one descriptor matching
     * both give a two-element result. The result follows the order of the classes array, then list
     * order.
     */
    public ServiceDescriptor[] findServiceDescriptors(Class[] classes) {
        if (serviceDescriptors == null) {
            return new ServiceDescriptor[0];
        }
        List list = CollectionTools.newLinkedList();
        for (Class aClass : classes) {
            list.addAll(Algorithms.copyIf(serviceDescriptors, new Instance(aClass)));
        }
        return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);
    }

    public ServiceDescriptor findServiceDescriptor(Class aClass) {
        return Algorithms.find(serviceDescriptors, new Instance(aClass));
    }

    /**
     * Creates the list when needed, so a descriptor from the no-argument constructor can still
     * take additions.
     */
    public void addServiceDescriptor(ServiceDescriptor descriptor) {
        Assert.notNull(descriptor);

        if (serviceDescriptors == null) {
            serviceDescriptors = CollectionTools.newLinkedList();
        }
        serviceDescriptors.add(descriptor);
    }

    /**
     * Does nothing when no list exists yet.
     */
    public void removeServiceDescriptor(ServiceDescriptor descriptor) {
        if (serviceDescriptors != null) {
            serviceDescriptors.remove(descriptor);
        }
    }

    public void setServiceDescriptors(ServiceDescriptor[] descriptors) {
        serviceDescriptors = CollectionTools.list(descriptors);
    }



    public Configuration[] getConfigurations() {
        return configurations != null ? configurations.toArray(new Configuration[configurations.size()]) : new Configuration[0];
    }

    public void addConfiguration(Configuration configuration) {
        Assert.notNull(configuration);

        if (configurations == null) {
            configurations = CollectionTools.newLinkedList();
        }
        configurations.add(configuration);
    }

    public void removeConfiguration(Configuration configuration) {
        if (configurations != null) {
            configurations.remove(configuration);
        }
    }

    public void setConfigurations(Configuration[] configurations) {
        Assert.notNull(configurations);

        this.configurations = CollectionTools.list(configurations);
    }



    public Configuration findConfiguration(Class aClass) {
        return Algorithms.find(configurations, new Instance(aClass));
    }



    /**
     * Orders by name only. The cast throws ClassCastException for any argument that is not a
     * DomainDescriptor.
     */
    public int compareTo(Object o) {
        DomainDescriptor descriptor = (DomainDescriptor) o;
        return name.compareTo(descriptor.name);
    }

    /**
     * Requires the exact same class and an equal name, which matches hashCode and compareTo.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DomainDescriptor that = (DomainDescriptor) o;

        return name.equals(that.name);

    }

    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Each label is followed by a field. The quote after the name and the description, and the
     * closing brace, are added here.
     */
    public String toString() {
        return toStringParts[4] + name
            + '\'' + toStringParts[3] + description
            + '\'' + toStringParts[1] + options
            + toStringParts[2] + serviceDescriptors
            + toStringParts[0] + configurations
            + '}';
    }

	// Decodes an obfuscated string constant.
	private static char[] prepareKey(String aKey){
        // A one-character key is XORed with a fixed value before decoding. Longer or empty keys
        // pass through unchanged.
        char[] voidKey = aKey.toCharArray();
        if(voidKey.length == 1){
            voidKey[0] ^= 0x6b;
        }
        return voidKey;
    }

	/**
	 * XORs each char in place with a five-entry cycle. For example, index 7 uses entry 7 % 5 = 2.
	 * The result is interned.
	 */
	private static String decode(char[] aString) {
		final char[] elements = aString;
		final int len = aString.length;
		for (int i = 0; i < len; i++) {
			elements[i] ^= new int[]{105, 64, 117, 35, 107}[i % 5];
		}
		return new String(elements).intern();
	}
}
