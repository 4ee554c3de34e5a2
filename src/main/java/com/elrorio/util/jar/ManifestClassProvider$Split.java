package com.elrorio.util.jar;

import com.elrorio.util.functor.UnaryFunction;

/** Splits a list of names apart by commas or white space. */
class ManifestClassProvider$Split extends UnaryFunction<String, String[]> {

    @Override
    public String[] evaluate(String text) {
        return text.split("[,\\s]+");
    }

}
