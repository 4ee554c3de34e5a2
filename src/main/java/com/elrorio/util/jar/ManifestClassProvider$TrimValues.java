package com.elrorio.util.jar;

import com.elrorio.util.functor.UnaryFunction;
import java.util.ArrayList;
import java.util.List;

/** Trims the values and drops the empty ones. */
class ManifestClassProvider$TrimValues extends UnaryFunction<String[], String[]> {

    @Override
    public String[] evaluate(String[] values) {
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < values.length; i++) {
            if (values[i].trim().length() > 0) {
                result.add(values[i].trim());
            }
        }
        return result.toArray(new String[result.size()]);
    }

}
