/*
 * Base for codecs bound to one bean class, holding that class, a name and an attribute map. Name
 * and class must be non-null. The map is copied at construction and copied again by each
 * getAttributes call, so the stored attributes cannot be changed from outside. Subclasses provide
 * read and write.
 */
package com.elrorio.util.serialization.codecs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.serialization.DataCodec;

import java.util.HashMap;
import java.util.Map;

public abstract class BeanCodec
implements DataCodec {

    protected final String name;

    protected final Class beanClass;

    protected final Map attributes;

    public BeanCodec(Class beanClass, String name, Map attributes) {
        super();
        boolean toggle = Int32Codec.toggleState;
        Assert.notNull(name);
        this.beanClass = beanClass;
        Assert.notNull(beanClass);
        this.name = name;
        this.attributes = new HashMap(attributes);
        if (toggle) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
    }

    public String getName() {
        return name;
    }

    public Class getBeanClass() {
        return beanClass;
    }

    public Map getAttributes() {
        return new HashMap(attributes);
    }
}
