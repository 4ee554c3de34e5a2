package com.elrorio.inet.mft.transport.web.servlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a controller or message handler answers with: a model of named objects, rendered into
 * the response.
 */
public interface View {

    void render(HttpServletRequest request, HttpServletResponse response);

    View addObject(String key, Object value);

    /** Adds the object under its class's simple name, first letter in lower case. */
    View addObject(Object value);

    View addModel(Map<String, Object> model);
}
