package com.elrorio.inet;

import com.elrorio.inet.session.ErrorMapper;
import com.elrorio.inet.session.MessagePairException;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolMessage;

/**
 * Customized version of <code>UserAuthenticator</code>.
 * The <code>ExceptionResultFactory</code> overrides
 * createFailure() so that a {@link LocalizedMessage2} reply is
 * turned into an exception through {@link ErrorMapper}.
 *
 *
 * @see UserAuthenticator
 *
 */
public class ExceptionResultFactory extends UserAuthenticator {
    /**
     * Creates a failed exception object.
     *
     * @param from  the message that was not
     *              successful.
     * @param to  the message that was returned
     *            in response.
     *
     * @return the failure exception.
     */
    @Override
    protected MessagingException createFailure(ProtocolMessage from, ProtocolMessage to) {
        if (to.getClass().equals(LocalizedMessage2.class)) {
            LocalizedMessage2 fail = (LocalizedMessage2) to;

            return ErrorMapper.createExceptionFromCode(fail,
                                       fail.getMessage());
        } else
            return new MessagePairException(from, to);
    }
}
