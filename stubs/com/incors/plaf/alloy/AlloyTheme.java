/*
 * Stand-in for a commercial look and feel's theme (com.incors.plaf.alloy.AlloyTheme, not served by any
 * registry): a Metal theme.
 */
package com.incors.plaf.alloy;

import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * A colour theme of {@link AlloyLookAndFeel}.
 */
public class AlloyTheme extends DefaultMetalTheme {
}
