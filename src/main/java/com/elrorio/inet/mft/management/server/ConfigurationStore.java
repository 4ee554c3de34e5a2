/*
 * Reads and writes objects as files in a single per-domain directory, asking a DataFileFactory to
 * create the data file for each path. open() gets the domain's base folder from a DomainFileEvent,
 * adds the property name as a subdirectory and can create it. The save and load pairs then store
 * one configuration, plus either one descriptor or an array of descriptors, under two fixed file
 * names. saveDescriptor and saveDescriptors share one file name, so the loader that is called must
 * match the form written last.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.File;
import java.io.IOException;

public class ConfigurationStore {

    /**
     * Fixed names of the files inside the directory, which getConfigurationFile and
     * getDescriptorFile join to it.
     */
    protected static final String configurationFileName = decodeString(xorChars(""));
    protected static final String descriptorFileName = decodeString(xorChars(""));
    private static final String mkdirFailedMessage = decodeString(xorChars(""));
    private final File directory;
    private final DataFileFactory dataFileFactory;

    /**
     * Every exception from this body is rewrapped as a new IOException that carries only the
     * original message. This includes the IOException thrown for a failed mkdir.
     */
    public static ConfigurationStore open(EventContext context, Domain owner, String propertyName, DataFileFactory dataFileFactory, boolean create) throws IOException {
        try {
            File parent = new DomainFileEvent(context, owner).dispatch().getFile();
            File file = new File(parent, propertyName);
            // The directory is created only when it is missing and create is true. mkdir makes a
            // single level, so the domain folder must already exist. With create false, a missing
            // directory is still accepted.
            if (!file.isDirectory() && create && !file.mkdir()) {
                throw new IOException(mkdirFailedMessage + file.getAbsolutePath());
            }
            return new ConfigurationStore(file, dataFileFactory);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    public ConfigurationStore(File directory, DataFileFactory dataFileFactory) {
        Assert.notNull(directory);
        this.directory = directory;
        Assert.notNull(dataFileFactory);
        this.dataFileFactory = dataFileFactory;
    }

    public File getDirectory() {
        return directory;
    }

    public File getDescriptorFile() {
        return new File(directory, descriptorFileName);
    }

    public File getConfigurationFile() {
        return new File(directory, configurationFileName);
    }

    /**
     * The target path is directory plus fileName. A factory CreationException becomes an
     * IOException that keeps the original as its cause.
     */
    public void writeObject(Object object, String fileName) throws IOException {
        try {
            dataFileFactory.create((new File(directory, fileName)).getPath()).write(object);
        } catch (DataFileFactory.CreationException e) {
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

    /**
     * When the file is missing and object is false, this returns null without calling the factory.
     * When object is true, a missing file still goes to the factory, so its read decides the
     * outcome. For example, loadConfiguration on a fresh directory returns null.
     */
    public Object readObject(String fileName, boolean object) throws IOException {
        File file = new File(directory, fileName);
        if (!file.exists() && !object)
            return null;
        try {
            return dataFileFactory.create(file.getPath()).read();
        } catch (DataFileFactory.CreationException e) {
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

    public void saveConfiguration(Configuration configuration) throws IOException {
        writeObject(configuration, configurationFileName);
    }

    public Configuration loadConfiguration() throws IOException {
        return (Configuration) readObject(configurationFileName, false);
    }

    public void saveDescriptor(ServiceDescriptor serviceDescriptor) throws IOException {
        writeObject(serviceDescriptor, descriptorFileName);
    }

    public ServiceDescriptor loadDescriptor() throws IOException {
        return (ServiceDescriptor) readObject(descriptorFileName, false);
    }

    public void saveDescriptors(ServiceDescriptor[] serviceDescriptors) throws IOException {
        writeObject(serviceDescriptors, descriptorFileName);
    }

    public ServiceDescriptor[] loadDescriptors() throws IOException {
        // The cast throws ClassCastException if the file holds a single descriptor written by
        // saveDescriptor instead of an array.
        ServiceDescriptor[] result = (ServiceDescriptor[]) readObject(descriptorFileName, false);
        return result;
    }

    /**
     * Removes the store's directory through FileTools. This object keeps the same directory path
     * afterwards.
     */
    public void deleteAll() {
        FileTools.delete(directory, true);
    }

    // First step of decoding an encoded string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x72;
        }
        return chars;
    }

    // Second step: XOR each character with a rotating five-value key.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
