/*
 * Builds the exception for a request whose response signals an error. A response of class
 * LocalizedMessage2 is turned into a coded exception by ErrorMapper. Any other response is wrapped
 * together with its request in a MessagePairException.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ErrorMapper;
import com.elrorio.inet.session.MessagePairException;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolMessage;

public class ErrorWrapper extends AttributesQuery {

    @Override
    protected MessagingException createError(ProtocolMessage request, ProtocolMessage response) {
        // Compares exact classes, so a subclass of LocalizedMessage2 takes the
        // MessagePairException path.
        if(response.getClass().equals(LocalizedMessage2.class)) {
            LocalizedMessage2 localizedMessage = (LocalizedMessage2)response;
            return ErrorMapper.createExceptionFromCode(localizedMessage, localizedMessage.getMessage());
        }
        return new MessagePairException(request, response);
    }

}
