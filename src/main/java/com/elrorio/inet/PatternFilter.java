/*
 * Keeps a regular expression, compiled once through Perl5RegexFactory, with a non-null replacement
 * string, and matches names against the compiled form.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.Regex;

/** Pairs a regular expression pattern with a replacement string. */
final class PatternFilter {
	private final String pattern;
	private final Regex regex;
	private final String replacement;

	public PatternFilter( String pattern, String replacement ) {
		try {
			this.pattern = pattern;
			regex = new Perl5RegexFactory().create(this.pattern);
			Assert.notNull(replacement);
			this.replacement = replacement;
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public String getPattern() {
		return pattern;
	}

	public String getReplacement() {
		return replacement;
	}

	public boolean matches( String className ) {
		return regex.matches(className);
	}

	@Override
	public boolean equals( Object o ) {
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;

		final PatternFilter that = (PatternFilter)o;
		// Equality compares only the pattern text and ignores the replacement.
		return pattern.equals(that.pattern);
	}

	@Override
	public int hashCode() {
		return pattern.hashCode();
	}
}
