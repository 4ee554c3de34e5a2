package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * The disconnect message: a reason code, a description and a language tag.
 */
public class EnvironmentVariable extends LimitedRequest {

    private static final String CHARSET = "UTF-8";

    private final int code;
    private final byte[] key;
    private final byte[] value;

    public EnvironmentVariable(ClientSessionContext context, int code, byte[] key, byte[] value) {
        super(context);
        this.code = code;
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(value);
        this.value = value;
    }

    public EnvironmentVariable(ClientSessionContext context, int code, String description, String language) {
        this(context, code, StringTools.encode(description, CHARSET), StringTools.encode(language, CHARSET));
    }

    public int getCode() {
        return code;
    }

    /** Returns the description. */
    public byte[] getKey() {
        return key;
    }

    /** Returns the language tag. */
    public byte[] getValue() {
        return value;
    }

    @Override
    public String getName() {
        return "disconnect";
    }

    @Override
    public String getParametersString() {
        return code + " " + StringTools.decode(key, CHARSET);
    }

    @Override
    protected void accept(EventHandler handler) {
        ((EnvironmentHandler2) handler).onResult(this);
    }
}
