package com.elrorio.util.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The admin window loads the action and panel classes that the extension jars of a folder name in
 * a manifest attribute (GuiClientApplication).
 */
public class ManifestClassProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void jar(String name, String classes) throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (classes != null) {
            manifest.getMainAttributes().putValue("Extension-Classes", classes);
        }
        new JarOutputStream(new FileOutputStream(new File(folder.getRoot(), name)), manifest).close();
    }

    @Test
    public void classesNamedByTheJarsOfTheFolderAreLoaded() throws Exception {
        jar("one.jar", " java.util.ArrayList,  java.util.LinkedList ");
        jar("plain.jar", null);
        Collection<Class> classes = new ManifestClassProvider(folder.getRoot().getPath(), "Extension-Classes").getClasses();
        List<String> names = new ArrayList<String>();
        for (Class type : classes) {
            names.add(type.getName());
        }
        Collections.sort(names);
        assertEquals("[java.util.ArrayList, java.util.LinkedList]", names.toString());
    }

    @Test
    public void unknownClassFails() throws Exception {
        jar("bad.jar", "no.such.Extension");
        try {
            new ManifestClassProvider(folder.getRoot().getPath(), "Extension-Classes").getClasses();
            fail("an unknown class must fail");
        } catch (ClassProvider$ProviderException expected) {
        }
    }
}
