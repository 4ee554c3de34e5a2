package com.elrorio.inet;

import com.elrorio.inet.ftp.CommandCodec;
import com.elrorio.inet.vfs.CloseEvent;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.RenameEvent;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Handles the file transfer commands of a client session.
 */
public class FileTransferHandler extends BaseHandler implements ConnectionEventHandler3, RequestEventHandler3,
	DelayRequestHandler, ReplyEventVisitor, TransferCommandHandler, MessageEventHandler, NoArgEventListener {


	protected static final  String OFFSET_ATTRIBUTE = decodeString(decodeChars(""));

	protected static final CommandCodec[] DEFAULT_HANDLERS = new CommandCodec[] {
		new PathCodec2(),
		new NumericFrameCodec(),
		new ReplyStringCodec(),
		new PairCodec(),
		new NameCodec()
	};


	/**
	 * Registers the default command codecs and binds to the following
	 * events:
	 * <ul>
	 * <li>{@link ExecRequest}
	 * <li>{@link DelayRequest}
	 * <li>{@link DirectoryEvent}
	 * <li>{@link AppendEvent}
	 * <li>{@link NameMessage}
	 * <li>{@link NoArgEvent}
	 * </ul>
	 */
	public void handle(PayloadEvent2 event) {
		ClientSessionContext sessionContext = event.getPayload();
		registerHandlers(sessionContext);
		bindEvents(sessionContext);
	}

	/**
	 * Initiates a transfer that appends to the end of a file.
	 */
	public void handle8(ExecRequest request) {
		ClientSessionContext sessionContext = request.getContext();

		try {
			VirtualFile file = getFileSystem(sessionContext).resolve(request.getCommand());
			checkWriteAccess(sessionContext, file);
			checkRead(sessionContext, file);

			OutputStream outStream = file.getOutputStream(file.getLength());
			StreamTransferTask task = newSession(sessionContext);

			new RenameEvent(
				sessionContext, getAccount(sessionContext), file
			).fire();

			// initiate transfer
			task.startWriting(
				outStream, new TransferReplyListener(
					sessionContext, getAccount(sessionContext), file, task, false
				)
			);
		} catch (ProtocolFailureException ex) {
			sendMessage(sessionContext, 530);
		} catch (PermissionException ex) {
			sendMessage(sessionContext, 552);
		} catch (HandleException ex) {
			// nothing more to do
		} catch (Throwable ex) {
			sendMessage(sessionContext, 450);
		} finally {
			sessionContext.removeAttribute(OFFSET_ATTRIBUTE);
			request.setHandled();
		}
	}

	/**
	 * Sets the offset for an upcoming transfer.
	 */
	public void handleDelayRequest(DelayRequest event) {
		ClientSessionContext session = event.getContext();

		try {
			getFileSystem(session);
			session.setAttribute(OFFSET_ATTRIBUTE, new Long(event.getDelay()));
			sendMessage(session, 350);
		} catch (ProtocolFailureException ex) {
			sendMessage(session, 530);
		} finally {
			event.setHandled();
		}
	}

	/**
	 * Initiates a transfer of a file to the client, starting at the
	 * stored offset.
	 */
	public void visit(DirectoryEvent event) {
		ClientSessionContext sessionContext = event.getContext();

		try {
			VirtualFile file = getFileSystem(sessionContext).resolve(
				event.getFolder()
			);
			checkReadAccess(sessionContext, file);
			checkRead(sessionContext, file);

			Long offsetValue = (Long) sessionContext.getAttribute(OFFSET_ATTRIBUTE);
			InputStream inStream = file.getInputStream(
				offsetValue != null ? offsetValue.longValue() : 0
			);
			StreamTransferTask task = newSession(sessionContext);

			new CloseEvent(
				sessionContext, getAccount(sessionContext), file
			).fire();

			// initiate transfer
			task.startReading(
				inStream, new VfsTransferListener(
					sessionContext, getAccount(sessionContext), file, task
				)
			);
		} catch (ProtocolFailureException ex) {
			sendMessage(sessionContext, 530);
		} catch (PermissionException ex) {
			sendMessage(sessionContext, 552);
		} catch (HandleException ex) {
			// nothing more to do
		} catch (Throwable ex) {
			sendMessage(sessionContext, 450);
		} finally {
			sessionContext.removeAttribute(OFFSET_ATTRIBUTE);
			event.setHandled();
		}
	}

	/**
	 * Initiates a transfer into a file, starting at the stored offset.
	 */
	public void handleAppend(AppendEvent event) {
		ClientSessionContext sessionContext = event.getContext();

		try {
			VirtualFile file = getFileSystem(sessionContext).resolve(
				event.getText()
			);
			checkWriteAccess(sessionContext, file);
			checkRead(sessionContext, file);

			Long offsetValue = (Long) sessionContext.getAttribute(OFFSET_ATTRIBUTE);
			OutputStream outStream = file.getOutputStream(
				offsetValue != null ? offsetValue.longValue() : 0
			);
			StreamTransferTask task = newSession(sessionContext);

			new RenameEvent(
				sessionContext, getAccount(sessionContext), file
			).fire();

			// initiate transfer
			task.startWriting(
				outStream, new TransferReplyListener(
					sessionContext, getAccount(sessionContext), file, task, false
				)
			);
		} catch (ProtocolFailureException ex) {
			sendMessage(sessionContext, 530);
		} catch (PermissionException ex) {
			sendMessage(sessionContext, 552);
		} catch (HandleException ex) {
			// nothing more to do
		} catch (Throwable ex) {
			sendMessage(sessionContext, 450);
		} finally {
			sessionContext.removeAttribute(OFFSET_ATTRIBUTE);
			event.setHandled();
		}
	}

	/**
	 * Initiates a transfer into a newly created unique file.
	 */
	public void handleMessage(NameMessage message) {
		ClientSessionContext sessionContext = message.getContext();

		try {
			VirtualFile file = getFileSystem(sessionContext).getCurrent().createUniqueFile(
				message.getName()
			);
			checkWriteAccess(sessionContext, file);
			checkRead(sessionContext, file);

			OutputStream outStream = file.getOutputStream(0);
			StreamTransferTask task = newSession(sessionContext);

			new RenameEvent(
				sessionContext, getAccount(sessionContext), file
			).fire();

			// initiate transfer
			task.startWriting(
				outStream, new TransferReplyListener(
					sessionContext, getAccount(sessionContext), file, task, true
				)
			);
		} catch (ProtocolFailureException ex) {
			sendMessage(sessionContext, 530);
		} catch (PermissionException ex) {
			sendMessage(sessionContext, 552);
		} catch (HandleException ex) {
			// nothing more to do
		} catch (Throwable ex) {
			sendMessage(sessionContext, 450);
		} finally {
			sessionContext.removeAttribute(OFFSET_ATTRIBUTE);
			message.setHandled();
		}
	}

	/**
	 * Clears the stored transfer offset.
	 */
	public void onReinitialize(NoArgEvent event) {
		event.getContext().removeAttribute(OFFSET_ATTRIBUTE);
	}

	/**
	 * Registers the default command codecs.
	 */
	protected void registerHandlers(ClientSessionContext sessionContext) {
		addAttributes(sessionContext, DEFAULT_HANDLERS);
	}

	/**
	 * Binds this handler to the following events:
	 * <ul>
	 * <li>{@link ExecRequest}
	 * <li>{@link DelayRequest}
	 * <li>{@link DirectoryEvent}
	 * <li>{@link AppendEvent}
	 * <li>{@link NameMessage}
	 * <li>{@link NoArgEvent}
	 * </ul>
	 *
	 * @param sessionContext the session
	 */
	protected void bindEvents(ClientSessionContext sessionContext) {
		sessionContext.bind(ExecRequest.class, this);
		sessionContext.bind(DelayRequest.class, this);
		sessionContext.bind(DirectoryEvent.class, this);
		sessionContext.bind(AppendEvent.class, this);
		sessionContext.bind(NameMessage.class, this);
		sessionContext.bind(NoArgEvent.class, this);
	}

	/**
	 * Checks that the file may be read.
	 *
	 * @param sessionContext the session
	 * @param file the vfile
	 */
	protected void checkReadAccess(ClientSessionContext sessionContext, VirtualFile file)
			throws PermissionException, ProtocolFailureException {
		new SizeEvent(
			sessionContext, getAccount(sessionContext), file
		).fire();
	}

	/**
	 * Checks that the file may be written.
	 *
	 * @param sessionContext the session
	 * @param file the vfile
	 */
	protected void checkWriteAccess(ClientSessionContext sessionContext, VirtualFile file)
			throws PermissionException, ProtocolFailureException {
		new LengthEvent(
			sessionContext, getAccount(sessionContext), file
		).fire();
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {

			int i = 0;
			chars[i] = (char) (chars[i] ^ 2);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		int l = chars.length;
		char[] out = chars;
		for (int i = 0; i < l; i++) {
			out[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? 44 : i % 5 == 1 ? 98 : i % 5 == 2 ? 89 : i % 5 == 3 ? 1
					: 2));
		}
		return new String(out).intern();
	}
}
