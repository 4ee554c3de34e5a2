package com.elrorio.util.jar;

import java.util.Collection;

/**
 * Provides classes (of extensions, say).
 */
public interface ClassProvider {

    Collection<Class> getClasses() throws ClassProvider$ProviderException;

}
