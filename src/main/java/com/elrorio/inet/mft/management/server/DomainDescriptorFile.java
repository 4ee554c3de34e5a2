/*
 * Saves an array of domain descriptors to one XML file and loads it back. Before writing, each
 * service descriptor whose exact class has a registered converter is replaced by that converter's
 * prepareForStorage result. After reading, the same lookup applies prepareForUse. The converter
 * map is filled once at class load, which also registers the PortRange write delegate with
 * XMLDataWriter. A Blowfish StringCrypter is kept for package code through getCrypter.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.PortRange;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;
import com.elrorio.util.serialization.xml.XMLDataReader;
import com.elrorio.util.serialization.xml.XMLDataWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DomainDescriptorFile {

    /**
     * One crypter shared by the whole class and handed out through getCrypter.
     */
    private static final StringCrypter crypter = StringCrypter.createBlowfishCrypter(new byte[] {});
    /**
     * Keyed by exact descriptor class, because lookups use getClass(); a subclass gets no
     * conversion. The map is raw, so values are cast to ServiceDescriptorConverter when read.
     */
    private static final Map converters = new HashMap();
    private final File file;

    static {
        // Each of these six descriptor classes gets its own converter.
        converters.put(DBAuthenticationServiceDescriptor.class, new DBAuthenticationDescriptorCipher());
        converters.put(DBLogServiceDescriptor.class, new DescriptorPasswordCipher());
        converters.put(DBStoreServiceDescriptor.class, new DbStorePasswordCipher());
        converters.put(LDAPAuthenticationServiceDescriptor.class, new LdapDescriptorEncryptor());
        converters.put(ResourceServiceDescriptor.class, new ResourcePasswordCipher());
        converters.put(EventServiceDescriptor.class, new EventParameterCipher());
        // This registration is global to XMLDataWriter and lets PortRange values inside
        // descriptors be written out.
        XMLDataWriter.registerDelegate(PortRange.class, new PortRange.Delegate());
    }


    /**
     * The target file is required and fixed for the object's lifetime.
     */
    public DomainDescriptorFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Conversion runs before the stream is opened, so an exception from a converter leaves the
     * file unopened. The stream is closed in finally even when writing throws.
     */
    public void save(DomainDescriptor[] descriptors) throws IOException {
        encodeServices(descriptors);
        FileOutputStream fos = new FileOutputStream(this.file);
        try {
            XMLDataWriter writer = new XMLDataWriter();
            writer.write(descriptors, fos);
        }
        finally {
            IOTools.close(fos);
        }
    }

    /**
     * The cast assumes the file holds a DomainDescriptor[]. Decoding runs before returning, so
     * callers receive descriptors ready for use. The stream is closed even if reading or decoding
     * throws.
     */
    public DomainDescriptor[] load() throws IOException {
        FileInputStream fis = new FileInputStream(this.file);
        try {
            XMLDataReader fileReader = new XMLDataReader();
            DomainDescriptor[] descriptors = (DomainDescriptor[])fileReader.read(fis);
            decodeServices(descriptors);
            return descriptors;
        }
        finally {
            IOTools.close(fis);
        }
    }

    /**
     * Visits every service descriptor of every domain and replaces an entry only when a converter
     * exists for its class; all others stay as they are.
     */
    private void encodeServices(DomainDescriptor[] items) {
        int count = items.length;

        for(int index = 0; index < count; ++index) {
            DomainDescriptor item = items[index];
            ServiceDescriptor[] serviceDescriptors = item.getServiceDescriptors();

            for(int i = 0; i < serviceDescriptors.length; ++i) {
                ServiceDescriptor descriptor = serviceDescriptors[i];
                ServiceDescriptorConverter converter = (ServiceDescriptorConverter)converters.get(descriptor.getClass());
                if(converter != null) {
                    serviceDescriptors[i] = converter.prepareForStorage(descriptor);
                }
            }
        }

    }

    /**
     * Mirror of encodeServices, using prepareForUse instead of prepareForStorage.
     */
    private void decodeServices(DomainDescriptor[] items) {
        int count = items.length;

        for(int index = 0; index < count; ++index) {
            DomainDescriptor item = items[index];
            ServiceDescriptor[] serviceDescriptors = item.getServiceDescriptors();

            for(int i = 0; i < serviceDescriptors.length; ++i) {
                ServiceDescriptor descriptor = serviceDescriptors[i];
                ServiceDescriptorConverter converter = (ServiceDescriptorConverter)converters.get(descriptor.getClass());
                if(converter != null) {
                    serviceDescriptors[i] = converter.prepareForUse(descriptor);
                }
            }
        }

    }

    /**
     * Package-private, so only classes in this package reach the shared crypter.
     */
    static StringCrypter getCrypter() {
        return crypter;
    }
}
