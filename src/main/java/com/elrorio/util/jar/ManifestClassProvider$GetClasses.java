package com.elrorio.util.jar;

import com.elrorio.util.functor.UnaryFunction;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/** Loads the named classes of the jars, through one class loader over all of them. */
class ManifestClassProvider$GetClasses extends UnaryFunction<Map<File, String[]>, Collection<Class>> {

    @Override
    public Collection<Class> evaluate(Map<File, String[]> classNames) {
        try {
            URL[] urls = new URL[classNames.size()];
            int i = 0;
            for (Iterator<File> jars = classNames.keySet().iterator(); jars.hasNext();) {
                urls[i++] = jars.next().toURI().toURL();
            }
            ClassLoader loader = new URLClassLoader(urls, getClass().getClassLoader());
            Collection<Class> classes = new ArrayList<Class>();
            for (Iterator<String[]> names = classNames.values().iterator(); names.hasNext();) {
                String[] jarNames = names.next();
                for (int j = 0; j < jarNames.length; j++) {
                    classes.add(Class.forName(jarNames[j], true, loader));
                }
            }
            return classes;
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
