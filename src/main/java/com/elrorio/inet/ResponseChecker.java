package com.elrorio.inet;

import com.elrorio.inet.session.ErrorMapper;
import com.elrorio.inet.session.MessagePairException;
import com.elrorio.inet.session.MessagingException;
import com.elrorio.inet.session.ProtocolMessage;

/** Checks replies that are expected to be a {@link LocalizedMessage2}. */
public class ResponseChecker extends ReplyRequest {
	/** Returns true if the reply is a LocalizedMessage2 with code 0. */
	@Override
	protected boolean isSuccess(ProtocolMessage reply) {
		if (!reply.getClass().equals(LocalizedMessage2.class))
			return false;

		final LocalizedMessage2 mr = (LocalizedMessage2)reply;
		return mr.getCode() == 0;
	}

	/**
	 * Returns an exception that matches the operation result.
	 */
	@Override
	protected MessagingException createError(ProtocolMessage request, ProtocolMessage reply) {
		if (!reply.getClass().equals(LocalizedMessage2.class))
			return new MessagePairException(request, reply);
		final LocalizedMessage2 mr = (LocalizedMessage2)reply;
		return ErrorMapper.createExceptionFromCode(mr, mr.getMessage());
	}
}
