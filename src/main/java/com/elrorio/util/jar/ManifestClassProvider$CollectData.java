package com.elrorio.util.jar;

import com.elrorio.util.functor.UnaryFunction;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** Maps each jar to the class names a function reads from it. */
class ManifestClassProvider$CollectData extends UnaryFunction<File[], Map<File, String[]>> {

    private final UnaryFunction<File, String[]> names;

    ManifestClassProvider$CollectData(UnaryFunction<File, String[]> names) {
        this.names = names;
    }

    @Override
    public Map<File, String[]> evaluate(File[] jars) {
        Map<File, String[]> result = new LinkedHashMap<File, String[]>();
        for (int i = 0; i < jars.length; i++) {
            result.put(jars[i], names.evaluate(jars[i]));
        }
        return result;
    }

}
