package com.elrorio.util.gui.tools;

import com.elrorio.util.event.EventContext;
import java.text.MessageFormat;

/**
 * The text of a resource code, asked from the context by a {@link GetStringRequest} when shown;
 * a code that no handler knows (or a null context) shows as itself. Arguments fill the text's
 * <tt>{0}</tt>, <tt>{1}</tt>... as <tt>MessageFormat</tt> does.
 */
public class StringResource {

    private final EventContext context;
    private final String code;
    private final Object[] arguments;

    public StringResource(EventContext context, String code, Object... arguments) {
        this.context = context;
        this.code = code;
        this.arguments = arguments;
    }

    public String getCode() {
        return code;
    }

    public String toString() {
        return toString(arguments);
    }

    /** @return the text filled with the given arguments */
    public String toString(Object... arguments) {
        String text = null;
        if (context != null && code != null) {
            text = new GetStringRequest(context, code).fire().getValue();
        }
        if (text == null) {
            text = code;
        }
        return (arguments == null || arguments.length == 0 || text == null)
            ? text : MessageFormat.format(text, arguments);
    }

}
