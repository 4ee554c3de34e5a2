package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.View;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles a request and gives the view to render.
 */
public interface Controller {

    View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
