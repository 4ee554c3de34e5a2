/*
 * Answers file-information requests for a session. handle binds DataEvent6 to this object and
 * registers three message codecs; handleFileInfoRequest then resolves the requested text in the
 * session's virtual file system and replies with the file's attributes, status 2 when the file
 * does not exist, or status 4 on any failure. Each reply carries the event's timestamp as the
 * request id.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

public class FileInfoHandler extends AbstractAccountHandler implements FileInfoRequestListener {

	private static final MessageCodec5[] handlers = {new StreamDataCodec(),
			new SessionMessageCodec(), new SessionRecordCodec()
	};

	public void handle(PayloadEvent2 payloadEvent2) {
		ClientSessionContext context = payloadEvent2.getPayload();
		context.bind(DataEvent6.class, this);
		registerAll(context, handlers);
	}

	public void handleFileInfoRequest(DataEvent6 event) {
		ClientSessionContext context = event.getSession();
		try {

			VirtualFile file = getFileSystem(context).resolve(event.getText());
			if (file.exists()) {
				// send file info
				sendFileInfo(context, event.getTimestamp(), file);
			} else {
				// send error
				sendNotFound(context, event.getTimestamp());
			}
		} catch (Throwable e) {
			// Any Throwable, including a failure while resolving, leads to the status 4 reply; the
			// finally block still marks the event handled.
			sendError(context, event.getTimestamp());
		} finally {
			event.setHandled();
		}
	}

	protected void sendFileInfo(ClientSessionContext context, long requestId, VirtualFile file) {
		// The file's info is wrapped in FileAttributes for the payload reply.
		new PayloadCommand(context, requestId, new FileAttributes(file.asFileInfo())).fire();
	}

	protected void sendNotFound(ClientSessionContext context, long requestId) {
		new ProtocolEvent(context, requestId, 2).fire();
	}

	protected void sendError(ClientSessionContext context, long requestId) {
		new ProtocolEvent(context, requestId, 4).fire();
	}
}
