package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.functor.UnaryFunction;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Gathers the parts of a domain's mail (address, subject, body) and the link it carries;
 * the subject and body come from the domain's text settings, else from their defaults.
 */
public final class UriBuilder {

    private final Domain domain;
    private String path = "";
    private String host = "";
    private String userInfo = "";
    private String fragment = "";

    public UriBuilder(Domain domain) {
        Assert.notNull(domain);
        this.domain = domain;
    }

    public EventContext getContext() {
        return domain;
    }

    public URI buildUri(String scheme, String host, int port, String path, String query)
        throws URISyntaxException {
        return new URI(scheme, null, host, port, path, query, null);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUserInfo() {
        return userInfo;
    }

    /** Sets the subject: the domain's text setting of that name, else the default. */
    public void setUserInfo(String name, String defaultValue) {
        userInfo = parameter(name, defaultValue);
    }

    public String getFragment() {
        return fragment;
    }

    /** Sets the body: the domain's text setting of that name, else the default, through the filter. */
    public void setFragment(String name, String defaultValue, UnaryFunction<String, String> filter) {
        fragment = filter.evaluate(parameter(name, defaultValue));
    }

    private String parameter(String name, String defaultValue) {
        return new StringParameterEvent(domain, name).dispatch().getValueOrDefault(defaultValue);
    }
}
