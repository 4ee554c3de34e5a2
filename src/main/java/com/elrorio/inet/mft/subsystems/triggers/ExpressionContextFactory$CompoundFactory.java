/*
 * Combines several ExpressionContextFactory instances into one. create runs each factory in
 * collection order on the same object and adds each resulting context into a single new context. A
 * CreationException from any factory stops the process and propagates to the caller.
 */
package com.elrorio.inet.mft.subsystems.triggers;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.workflow.ExpressionContext;

import java.util.Collection;

public class ExpressionContextFactory$CompoundFactory implements ExpressionContextFactory {
	private final Collection<ExpressionContextFactory> factories;

	public ExpressionContextFactory$CompoundFactory(Collection<ExpressionContextFactory> factories) {
		Assert.notNull(factories);
		// The given collection is stored by reference, so later changes to it affect create.
		this.factories = factories;
	}

	public ExpressionContextFactory$CompoundFactory(ExpressionContextFactory ... factories) {
		this(CollectionTools.list(factories));
	}

	public ExpressionContext create(Object o) throws ExpressionContextFactory$CreationException {
		boolean breakLoop = CreatorsValueFactory.loopBreak;
		ExpressionContext context = new ExpressionContext();

        for (ExpressionContextFactory factory : factories) {
            // When loopBreak is true, only the first factory contributes.
            context.add(factory.create(o));
            if (breakLoop)
                break;
        }

		return context;
	}

	public String toString() {
		// Prints the prefix, the collection's own toString and a closing brace.
		return toStringPrefix + factories + '}';
	}


	private static final String toStringPrefix = xorDecode(
            stringToChars(""));


	/**
	 * Only a one-character input is changed, by XOR with 119; longer input passes through
	 * unchanged.
	 */
	private static char[] stringToChars(String string) {
		char[] c = string.toCharArray();
		if (c.length == 1) {
			c[0] ^= 119;
		}
		return c;
	}

	/**
	 * XORs each char in place with a key picked by index modulo 5 (119, 15, 121, 55, 119); the
	 * result is interned.
	 */
	private static String xorDecode(char[] string) {
		int value;
		char[] input = string;
		int length = string.length;
		char[] chars = input;
		for (int i = 0; i < length; ++i) {
			char c = chars[i];
			switch (i % 5) {
				case 0: {
					value = 119;
					break;
				}
				case 1: {
					value = 15;
					break;
				}
				case 2: {
					value = 121;
					break;
				}
				case 3: {
					value = 55;
					break;
				}
				default: {
					value = 119;
				}
			}
			chars[i] = (char) (c ^ value);
		}
		return new String(chars).intern();
	}
}
