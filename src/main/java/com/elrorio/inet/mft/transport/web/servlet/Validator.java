package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * Checks the parameters of a web message, leaving an error key in the result for the first
 * wrong one.
 */
public interface Validator {

    void validate(WebMsg msg, ResponseResult result);
}
