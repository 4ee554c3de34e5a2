/*
 * Serves the document viewer. It registers itself for three message types on each client session,
 * renders the viewer page, converts a stored file into a viewable document and streams converted
 * documents back. Converted documents are cached per HTTP session in a Registry keyed by logical
 * name, so a convert request for a name already present skips conversion and a get request looks
 * the document up by that name. Each file access resolves the path through the session FileSystem,
 * fires a SizeEvent as a permission check and refuses secured files over an insecure request. Each
 * message handler runs DocumentValidator first.
 */
package com.elrorio.inet.mft.subsystems.docviewer.web;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.mft.DocumentConversionEvent;
import com.elrorio.inet.mft.subsystems.docviewer.ConvertionException;
import com.elrorio.inet.mft.subsystems.docviewer.Document;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.FileView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.LocalVirtualFile;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocumentViewerMessageHandler implements ConnectionEventHandler3, GetDocumentViewerMessage.Handler,
	ConvertDocumentMessage.Handler, GetDocumentMessage.Handler {

	/**
	 * Key for the per-session Registry that getRegistry creates; DocumentRegistryCleaner looks the
	 * registry up under its own decoded key when the session ends.
	 */
	public static final String REGISTRY_SESSION_ATTRIBUTE = decodeString(toXorChars(""));
	private static final String ROOT_DIR = decodeString(toXorChars(""));

	private static final String[] strings = {
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),
	decodeString(toXorChars("")),};

	private final Logger logger = Logger.getLogger(strings[3]);

	/**
	 * Runs for each client session: every message class is stored under a decoded attribute key
	 * and bound to this handler, so the framework dispatches those messages here through their
	 * Handler interfaces.
	 */
	public void handle(PayloadEvent2 payloadEvent2) {

		ClientSessionContext context = payloadEvent2.getPayload();

		context.setAttribute(strings[2], GetDocumentViewerMessage.class);
		context.bind(GetDocumentViewerMessage.class, this);

		context.setAttribute(strings[1], ConvertDocumentMessage.class);
		context.bind(ConvertDocumentMessage.class, this);

		context.setAttribute(strings[0], GetDocumentMessage.class);
		context.bind(GetDocumentMessage.class, this);
	}

	public void handle(GetDocumentViewerMessage message) {
		boolean enabled = GetDocumentViewerMessage.enabled;
		ResponseResult responseResult = message.getResult();
		new DocumentValidator().validate((WebMsg) message, responseResult);
		// The validation outcome chooses between the two JSP views; either way the view receives
		// the result and the requested filename.
		View view = new JstlView(responseResult.isSuccess() ?
								 strings[6]
								 : strings[5]);
		view.addObject(responseResult);
		view.addObject(strings[4], message.getFilename());
		view.render(message.getRequest(), message.getResponse());
		message.setHandled();
		if (enabled) {
			AbstractEvent.toggled = !AbstractEvent.toggled;
		}
	}

	/* (non-Javadoc)
	 * @see com.elrorio.inet.mft.subsystems.docviewer.web.ConvertDocumentMessage.Handler#handle(com.elrorio.inet.mft.subsystems.docviewer.web.ConvertDocumentMessage)
	 */
	public void handle(ConvertDocumentMessage message) {
		RequestContext requestContext = message.getRequestContext();
		ResponseResult responseResult = message.getResult();
		new DocumentValidator().validate((WebMsg) message, responseResult);
		// Every validation failure, a non-POST request included, is answered with a bare 404.
		if (responseResult.isError()) {
			sendError(HttpServletResponse.SC_NOT_FOUND, message.getResponse());
			message.setHandled();
			return;
		}

		String logicalName = message.getLogicalName();
		try {
			Registry registry = getRegistry(requestContext);
			// Conversion runs only when the registry has no document under this name, so repeated
			// convert requests reuse the first result; a null name is a legal HashMap key and is
			// looked up like any other.
			if (registry.get(logicalName) == null) {
				Document document = convert(message);
				registry.set(document);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, strings[10], e);
			logicalName = strings[8];
		}

		new PlainTextView(String.format(strings[9], logicalName)).
			render(message.getRequest(), message.getResponse());
		message.setHandled();
	}

	public void handle(GetDocumentMessage message) {
		ResponseResult responseResult = message.getResult();
		new DocumentValidator().validate((WebMsg) message, responseResult);
		if (responseResult.isError()) {
			sendError(HttpServletResponse.SC_NOT_FOUND, message.getResponse());
			message.setHandled();
			return;
		}

		try {
			Registry registry = getRegistry(message.getRequestContext());
			// Only documents converted earlier in this same HTTP session can be found, because the
			// registry lives in the session.
			Document document = registry.get(message.getLogicalName());
			if (document == null) {
				sendError(HttpServletResponse.SC_NOT_FOUND, message.getResponse());
				message.setHandled();
				return;
			}

			// The resolved file is discarded; the call repeats the permission and secure-transport
			// checks against the document's source path before its converted local file is sent. A
			// SecurityException from it is not caught here.
			resolveFile(document.getVirtualPath(), message.getSession(),
				message.getRequest().isSecure());
			new FileView(document.getLocalPath()).render(message.getRequest(),
				message.getResponse());

		} catch (PermissionException e) {
			sendError(HttpServletResponse.SC_FORBIDDEN, message.getResponse());
		} catch (InvalidPathException e) {
			sendError(HttpServletResponse.SC_NOT_FOUND, message.getResponse());
		}

		message.setHandled();
	}

	private Document convert(ConvertDocumentMessage message) throws
		InvalidPathException, PermissionException, ConvertionException {
		// The validator has already rejected RemoteFile, but any other VirtualFile type that is
		// not local fails this cast; the caller's catch turns that into the fallback answer.
		LocalVirtualFile vFile = (LocalVirtualFile) resolveFile(message.getFilename(),
			message.getSession(),
			message.getRequest().isSecure());
		String logicalName = message.getLogicalName();
		File file = new File(vFile.getRealPath());
		String fileName = file.getAbsolutePath();
		File targetDir = getTargetDir(message.getRequestContext());
		String targetDirPath = targetDir.getAbsolutePath();
		// The conversion is delegated to the dispatched event: it receives the domain, the
		// absolute source path, the per-user target directory and the logical name, and returns
		// the resulting Document.
		Document document = new DocumentConversionEvent(message.getDomain(), fileName,
			targetDirPath, logicalName).dispatch().getDocument();
		// The source's virtual path is kept so a later get request can check permissions against
		// the original file.
		document.setVirtualPath(vFile.getPath());
		return document;
	}

	private Registry getRegistry(RequestContext requestContext) {
		// The registry is created on first use in an HTTP session and stored there, so later
		// requests in that session share it.
		Registry registry = (Registry) requestContext.
			getHttpSessionAttribute(REGISTRY_SESSION_ATTRIBUTE);
		if (registry == null) {
			registry = new Registry();
			requestContext.setHttpSessionAttribute(REGISTRY_SESSION_ATTRIBUTE,
				registry);
		}
		return registry;
	}

	//filename is the path of the file in VFS
	private VirtualFile resolveFile(String filename, ClientSessionContext context,
		boolean secure) throws InvalidPathException, PermissionException {

		FileSystem manager = (FileSystem) context.getAttribute(strings[7]);
		VirtualFile vFile = manager.resolve(filename);
		// The PermissionException declared for checkOperationPermission can only come from firing
		// the SizeEvent, so a denied access stops here before checkSecurity runs.
		checkOperationPermission(context, vFile);
		checkSecurity(vFile, secure);
		return vFile;
	}

	private void checkOperationPermission(ClientSessionContext context,
		VirtualFile vFile) throws PermissionException {
		SizeEvent event = new SizeEvent(context, getAccount(context), vFile);
		event.fire();
	}

	private void checkSecurity(VirtualFile file, boolean secure) {
		// Secured files are served only over a secure request; otherwise an unchecked
		// SecurityException is thrown.
		if (file.isSecured() && !secure) {
			throw new SecurityException();
		}
	}

	private File getTargetDir(RequestContext requestContext) {
		AuthToken token = requestContext.getAuthentication();
		HttpServletRequest request = requestContext.getRequest();
		ServletContext servletContext = request.getSession().getServletContext();
		File tempDir = WebTools.getTempDirectory(servletContext);
		// For temp directory T, domain d and user u the result is T, then the ROOT_DIR prefix,
		// then d, then u, joined with the platform separator, which keeps converted files apart
		// per domain and user; the request must carry an authentication token.
		File targetDir = new File(tempDir,
			ROOT_DIR + File.separator + token.getDomain() +
			File.separator + token.getUsername());
		return targetDir;
	}

	private Account getAccount(ClientSessionContext context) {
		return (Account) context.getAttribute(strings[11]);
	}

	private void sendError(int code, HttpServletResponse response) {
		try {
			response.sendError(code);
		} catch (IOException e) {
			// If sendError fails with an IOException, the response is reset and only the status
			// code is set, with no error page.
			response.reset();
			response.setStatus(code);
		}
	}

	// First step of the XOR string decoding: single-character strings get an extra mask.
	private static char[] toXorChars(String xorString) {
		char[] chars = xorString.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7e;
		}
		return chars;
	}

	// XORs each character with a five-value rotating key.
	private static String decodeString(char[] i2TxtEncoded ) {
		for (int i = 0, len = i2TxtEncoded.length; i < len; i++) {
			i2TxtEncoded[i] = (char) (i2TxtEncoded[i] ^ 
				switch (i % 5) {
				case 0:
					yield 77;
				case 1:
					yield 45;
				case 2:
					yield 115;
				case 3:
					yield 53;
				default:
					yield 126;
				}
				);
		}
		return new String(i2TxtEncoded).intern();
	}

}
