package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;
import com.elrorio.util.serialization.ComponentCodec;
import com.elrorio.util.serialization.ComponentFile;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataFileFactory;
import com.elrorio.util.serialization.DataSourceFactory;

/**
 * Makes the XML data files (see {@link XMLDataWriter}) of the sources that a source factory makes of names.
 */
public class XMLFileFactory implements DataFileFactory<Object, String> {

    private final DataSourceFactory<String> sourceFactory;

    public XMLFileFactory(DataSourceFactory<String> sourceFactory) {
        Assert.notNull(sourceFactory);
        this.sourceFactory = sourceFactory;
    }

    public DataFile<Object> create(String name) throws CreationException {
        try {
            return new ComponentFile<Object>(sourceFactory.create(name),
                new ComponentCodec<Object>(new XMLDataReader<Object>(), new XMLDataWriter<Object>()));
        } catch (DataSourceFactory.CreationException e) {
            throw new CreationException(e);
        }
    }

}
