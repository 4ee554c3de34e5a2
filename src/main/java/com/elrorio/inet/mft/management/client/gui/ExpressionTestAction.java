/*
 * Provides an action that takes the expression currently built in an editor panel and opens a test
 * dialog evaluating it against a collection of object properties. The properties arrive through
 * setProperties, and until they are set the action does nothing when fired.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.triggers.gui.ExpressionTestDialog;
import com.elrorio.inet.mft.subsystems.triggers.gui.VisualExpressionTestPresenter;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;
import java.util.Collection;

final class ExpressionTestAction extends ContextAction {
    private static final String displayName = decodeString(stringToChars(""));
    private static final String tooltip = decodeString(stringToChars(""));
    /**
     * Asked for its expression at every firing, so the test always uses the latest edit.
     */
    private ExpressionEditorPanel expressionSource;
    /**
     * Null until setProperties is called. The collection is stored as given, and passing null
     * turns the action back into a no-op.
     */
    private Collection<ObjectProperty> properties;

    public ExpressionTestAction(EventContext context, ExpressionEditorPanel expressionSource) {
        super(context, displayName, tooltip);
        Assert.notNull(expressionSource);
        this.expressionSource = expressionSource;
    }

    public void setProperties(Collection<ObjectProperty> properties) {
        this.properties = properties;
    }

    public void actionPerformed(ActionEvent event) {
        // Without properties there is nothing to evaluate against, so the event is ignored with no
        // message.
        if (properties != null) {
            UnaryFunction expression = expressionSource.getExpression();
            (new VisualExpressionTestPresenter(new ExpressionTestDialog())).testExpression(expression, properties);
        }
    }

    // Decodes the obfuscated string constants
    private static char[] stringToChars(String str) {
        // A one-character input gets an extra XOR before decodeString.
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 79);
        }

        return chars;
    }

    /**
     * XORs each character with a key picked by its index modulo 5, in place, and returns the
     * interned string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; length > i; ++i) {
            char current = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 79;
            }

            chars[i] = (char)(current ^ key);
        }

        return (new String(chars)).intern();
    }
}
