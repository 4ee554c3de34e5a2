package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Locale;

/**
 * True for the locales whose language is none of the given languages.
 */
class NameNotExists extends UnaryPredicate<Locale> {

    private final TaggedProperties[] languages;

    NameNotExists(TaggedProperties[] languages) {
        Assert.notNull(languages);
        this.languages = languages;
    }

    public boolean evaluate(Locale locale) {
        for (TaggedProperties language : languages) {
            if (locale.getLanguage().equals(language.getTag())) {
                return false;
            }
        }
        return true;
    }
}
