package com.elrorio.inet;

import com.elrorio.inet.vfs.VirtualFile;

public class FileInfoHandler extends AbstractAccountHandler implements FileInfoRequestListener {

	private static final MessageCodec5[] handlers = {new StreamDataCodec(),
			new CreateAction(), new SessionRecordCodec()
	};

	public void handle(PayloadEvent2 payloadEvent2) {
		ClientSessionContext context = payloadEvent2.getSessionContext();
		context.bind(DataEvent6.class, this);
		registerAll(context, handlers);
	}

	public void handleFileInfoRequest(DataEvent6 event) {
		ClientSessionContext context = event.getSessionContext();
		try {

			VirtualFile file = getFileSystem(context).getFile(event.getPath());
			if (file.exists()) {
				// send file info
				sendFileInfo(context, event.getRequestId(), file);
			} else {
				// send error
				sendNotFound(context, event.getRequestId());
			}
		} catch (Throwable e) {
			sendError(context, event.getRequestId());
		} finally {
			event.setHandled();
		}
	}

	protected void sendFileInfo(ClientSessionContext context, long requestId, VirtualFile file) {
		new PayloadCommand(context, requestId, new FileAttributes(file.asFileInfo())).execute();
	}

	protected void sendNotFound(ClientSessionContext context, long requestId) {
		new ProtocolEvent(context, requestId, 2).execute();
	}

	protected void sendError(ClientSessionContext context, long requestId) {
		new ProtocolEvent(context, requestId, 4).execute();
	}
}
