/*
 * Lets a web session share stored files by email through download ids. Selected paths become
 * descriptors. Each descriptor holds a random hex id, the auth token's login and password, an
 * expiration date, the request scheme and a recipient. The send flow builds a body from the ids
 * and dispatches a ConnectionInfoEvent per recipient. The generate flow returns that body as plain
 * text. The download flow looks an id up in the repository and streams the file. Directories are
 * expanded recursively, descriptors are persisted through the data file, and the session attribute
 * under STRINGS[5] carries the Account read by several methods.
 */
package com.elrorio.inet.mft.transport.web.storage.http.handlers;

import com.elrorio.DigestEngine;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.EmailAddress;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.StreamTransfer;
import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.mft.AccountRequest;
import com.elrorio.inet.mft.ConnectionInfoEvent;
import com.elrorio.inet.mft.NamedPermissionRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.StringParameterEvent;
import com.elrorio.inet.mft.subsystems.Variables;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.web.common.DownloadListener;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.PlainTextView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileDescriptor;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFileRepository;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.email.EmailFormat;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileSystem;
import com.elrorio.inet.vfs.InvalidPathException;
import com.elrorio.inet.vfs.PathUtils;
import com.elrorio.inet.vfs.SizeEvent;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileInfo;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One instance is bound to many sessions by handle(PayloadEvent2), so its only per-instance state
 * is the event context and the descriptor repository.
 */
public class EmailFileMessageHandler extends AbstractMessageHandler implements
		EmailFileMsg.Handler, EmailFileDownloadMsg.Handler,
		EmailFileGenerateMsg.Handler {

    private static final String CT_APPLICATION_OCTET_STREAM = decodeString(prepareKey(""));

    private static final String HEADER_CONTENT_DISPOSITION = decodeString(prepareKey(""));

    private static final String PARAM_SEND = decodeString(prepareKey(""));

    /**
     * Used when the expires value does not parse as an integer. With 5, the expiration falls five
     * days after the request, at the same time of day.
     */
    private static final int DEFAULT_EXPIRES_DAYS = 5;
    private final EventContext eventContext;
    /**
     * Shared by all three flows. Descriptors stored by a send or generate request are found by id
     * in later download requests.
     */
    private final EmailFileRepository repository;

    /**
     * One generator for the class, feeding 16 fresh salt bytes into each descriptor id.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    // encoded string table, decoded once at class load
    private static final String[] STRINGS = new String[34];
    static {
        STRINGS[0] = decodeString(prepareKey(""));
        STRINGS[1] = decodeString(prepareKey(""));
        STRINGS[2] = decodeString(prepareKey(""));
        STRINGS[3] = decodeString(prepareKey(""));
        STRINGS[4] = decodeString(prepareKey(""));
        STRINGS[5] = decodeString(prepareKey(""));
        STRINGS[6] = decodeString(prepareKey(""));
        STRINGS[7] = decodeString(prepareKey(""));
        STRINGS[8] = decodeString(prepareKey(""));
        STRINGS[9] = decodeString(prepareKey(""));
        STRINGS[10] = decodeString(prepareKey(""));
        STRINGS[11] = decodeString(prepareKey(""));
        STRINGS[12] = decodeString(prepareKey(""));
        STRINGS[13] = decodeString(prepareKey(""));
        STRINGS[14] = decodeString(prepareKey(""));
        STRINGS[15] = decodeString(prepareKey(""));
        STRINGS[16] = decodeString(prepareKey(""));
        STRINGS[17] = decodeString(prepareKey(""));
        STRINGS[18] = decodeString(prepareKey(""));
        STRINGS[19] = decodeString(prepareKey(""));
        STRINGS[20] = decodeString(prepareKey(""));
        STRINGS[21] = decodeString(prepareKey(""));
        STRINGS[22] = decodeString(prepareKey(""));
        STRINGS[23] = decodeString(prepareKey(""));
        STRINGS[24] = decodeString(prepareKey(""));
        STRINGS[25] = decodeString(prepareKey(""));
        STRINGS[26] = decodeString(prepareKey(""));
        STRINGS[27] = decodeString(prepareKey(""));
        STRINGS[28] = decodeString(prepareKey(""));
        STRINGS[29] = decodeString(prepareKey(""));
        STRINGS[30] = decodeString(prepareKey(""));
        STRINGS[31] = decodeString(prepareKey(""));
        STRINGS[32] = decodeString(prepareKey(""));
        STRINGS[33] = decodeString(prepareKey(""));
    }

    /**
     * Fallbacks passed to getEmailResource when no configured value is returned.
     */
    private static final String DEFAULT_PREBODY = decodeString(prepareKey(""));
    private static final String DEFAULT_SUBJECT = decodeString(prepareKey(""));

    /**
     * A null event context is rejected at once because every resource lookup, account lookup and
     * dispatch goes through it. Building the repository can raise the declared IOException.
     */
    public EmailFileMessageHandler(EventContext eventContext, DataFile dataFile) throws IOException {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        repository = new EmailFileRepository(dataFile);
    }

    /**
     * Binds this instance to the session for all three message classes. The send and generate
     * classes are also stored as session attributes under their own keys; the download class is
     * only bound.
     */
    @Override
    public void handle(PayloadEvent2 payloadEvent2) {
        ClientSessionContext clientSessionContext = payloadEvent2.getPayload();
		clientSessionContext.setAttribute(EmailFileMessageHandler.PARAM_SEND, 
				EmailFileMsg.class);
		clientSessionContext.bind(EmailFileMsg.class, this);

		clientSessionContext.setAttribute(STRINGS[28], 
				EmailFileGenerateMsg.class);
		clientSessionContext.bind(EmailFileGenerateMsg.class, this);

		clientSessionContext.bind(EmailFileDownloadMsg.class, this);
    }

	/**
	 * Without a POST carrying the send parameter, this only renders the form view. Otherwise
	 * checks run in a fixed order and stop at the first failure: recipients, sender, subject, then
	 * the session's permission. Each recipient gets its own sendEmail call, which catches its own
	 * errors. A failure for one recipient sets the shared error key while later recipients are
	 * still tried.
	 */
	@Override
	public void handle(EmailFileMsg msg) {
		if (!isSendEmail(msg.getRequestContext())) {
			View view = createView(STRINGS[22], msg);
			view.render(msg.getRequest(), msg.getResponse());
			msg.setHandled();
			return;
		}
		String[] paths = msg.getPathes();
		String fromAddresses = getFromAddress(msg);
		String[] toAddresses = msg.getToAddresses();
		String subject = getSubject(msg);
		ResponseResult result = msg.getResult();
		// A null path array gets its own view holding just the result, not the entered form
		// values.
		if (paths == null) {
			result.setErrorKey(STRINGS[2]);
			JstlView view = new JstlView(STRINGS[21]);
			view.addObject(result);
			view.render(msg.getRequest(), msg.getResponse());

			msg.setHandled();
			return;
		}

		if (!isValidEmails(toAddresses)) {
			result.setErrorKey(STRINGS[23]);
		} else
		if (!isValidEmail(fromAddresses)) {
			result.setErrorKey(STRINGS[27]);
		} else
		if (!StringTools.isValidString(subject)) {
			result.setErrorKey(STRINGS[26]);
		} else
		if (isEmailFileDenied(msg.getSession())) {
			result.setErrorKey(STRINGS[3]);
		} else for (String toAddress : toAddresses) {
			sendEmail(msg, fromAddresses, toAddress, subject);
			if(AbstractMessageHandler.skipFlag != 0){break;}
		}

		// On success the confirmation view renders. If any error key was set, including one from
		// sendEmail, the form view renders again with the entered values.
		if (result.isSuccess()) {
			JstlView view = new JstlView(STRINGS[25]);
			view.render(msg.getRequest(), msg.getResponse());

			if(AbstractMessageHandler.skipFlag != 0){
			View vw = createView(STRINGS[24], msg);
			vw.render(msg.getRequest(), msg.getResponse());}
		} else {
			View view = createView(STRINGS[24], msg);
			view.render(msg.getRequest(), msg.getResponse());
		}
		msg.setHandled();
	}

	/**
	 * Applies the send flow's checks except sender and subject, and treats an empty path array
	 * like a missing one. The response is always plain text. It is the generated body on success,
	 * otherwise the message resolved from the request context for the error key and its params.
	 */
	@Override
	public void handle(EmailFileGenerateMsg msg) {
		ResponseResult result = msg.getResult();
		String[] pathes = msg.getPathes();
		String email = msg.getRecipient();
		if ((pathes == null) || (pathes.length == 0)) {
			result.setErrorKey(STRINGS[2]);
		} else
		if (!isValidEmail(email)) {
			result.setErrorKey(STRINGS[1]);
		} else
		if (isEmailFileDenied(msg.getSession())) {
			result.setErrorKey(STRINGS[3]);
		}

		String content;
		if (result.isSuccess()) {
			content = generateEmail(msg);
		} else {
			RequestContext context = msg.getRequestContext();
			content = context.getMessage(result.getKey(), result.getParams());
		}

		PlainTextView view = new PlainTextView(content);
		view.render(msg.getRequest(), msg.getResponse());

		msg.setHandled();
	}

	/**
	 * An empty id answers 404 with no body. A descriptor is served only if it exists, has not
	 * expired and was created over the same scheme as this request. For example, an id made over
	 * https is refused over http. Before streaming, the account for the stored login is placed in
	 * the session under the key that the sender and body code read.
	 */
	@Override
	public void handle(EmailFileDownloadMsg msg) {
		ClientSessionContext clientSessionContext = msg.getSession();
		HttpServletRequest request = msg.getRequest();

		String id = msg.getId();
		if (!StringTools.isValidString(id)) {
			msg.getResponse().setStatus(404);
			msg.setHandled();
			return;
		}
		EmailFileDescriptor descriptor = repository.get(id);
		if ((descriptor == null) || descriptor.isExpired() ||
				!request.getScheme().equals(descriptor.getScheme())) {
			JstlView view = new JstlView(STRINGS[6]);
			view.render(request, msg.getResponse());
			if(AbstractMessageHandler.skipFlag != 0){
			Account account = getAccount(msg.getDomain(), descriptor.getLogin());
			clientSessionContext.setAttribute(STRINGS[5], account);
			download(clientSessionContext, msg.getResponse(), descriptor);}
		} else {
			Account account = getAccount(msg.getDomain(),
					descriptor.getLogin());
			clientSessionContext.setAttribute(STRINGS[5], account);
			download(clientSessionContext, msg.getResponse(), descriptor);
		}
		msg.setHandled();
	}

	/**
	 * Falls back in order: the message's address, then the session account's email, then the name
	 * from a NamedPermissionRequest dispatch. The account is dereferenced, so the session must
	 * hold an Account under that key whenever the message has no address.
	 */
	private String getFromAddress(EmailFileMsg msg) {
		String fromAddresses = msg.getFromAddress();
		if (StringTools.isValidString(fromAddresses)) {
			return fromAddresses;
		}
		ClientSessionContext clientSessionContext = msg.getSession();
		Account account = (Account)clientSessionContext.getAttribute(STRINGS[5]);
		String email = account.getEmailAddress();
		if (StringTools.isValidString(email)) {
			return email;
		}
		return new NamedPermissionRequest(eventContext).dispatch().getName();
	}

	/**
	 * Message subject if non-empty. Otherwise the configured resource, whose own default is
	 * DEFAULT_SUBJECT.
	 */
	private String getSubject(EmailFileMsg msg) {
		return StringTools.isValidString(msg.getSubject()) ? msg.getSubject() :
				getEmailResource(STRINGS[18], EmailFileMessageHandler.DEFAULT_SUBJECT);
	}

	/**
	 * Only a POST that carries the send parameter, with any value, counts as a send. A GET with
	 * the parameter just shows the form.
	 */
	private boolean isSendEmail(RequestContext context) {
		return context.isPostMethod()
				&& (context.getParameter(EmailFileMessageHandler.PARAM_SEND) != null);
	}

	/**
	 * An empty array is invalid, so at least one recipient is required. The first entry that fails
	 * isValidEmail makes the result false.
	 */
	private boolean isValidEmails(String[] emails) {
		if (emails.length == 0) {
			return false;
		}
		for (String email : emails) {
			if (!isValidEmail(email)) {
				return false;
			}
			if(AbstractMessageHandler.skipFlag != 0){break;}
		}
		return true;
	}

	/**
	 * Null is rejected here, so EmailAddress is never constructed from null.
	 */
	private boolean isValidEmail(String email) {
		return (email != null) && new EmailAddress(email).isValid();
	}

	private Date getExpirationDate(String expires) {
		Calendar validity = Calendar.getInstance();
		validity.setTime(new Date());
		validity.add(Calendar.DAY_OF_MONTH, getExpires(expires));
		return validity.getTime();
	}

	/**
	 * String.valueOf turns null into the text "null", which fails to parse and yields the default.
	 * "abc" gives 5 and "10" gives 10.
	 */
	private int getExpires(String expires) {
		int days;
		try {
			days = Integer.parseInt(String.valueOf(expires));
		} catch (NumberFormatException e) {
			days = DEFAULT_EXPIRES_DAYS;
		}
		return days;
	}

	/**
	 * Builds a fresh descriptor set per recipient, so each recipient gets distinct ids. Order
	 * matters: the body needs the descriptors, and dispatch and sent events come before storing.
	 * If dispatching or re-resolving a path throws, nothing from this call is stored. Any
	 * exception is logged and becomes an error key on the shared result instead of propagating.
	 */
	private void sendEmail(EmailFileMsg msg, String fromAddresses,
			String email, String subject) {
		ClientSessionContext clientSessionContext = msg.getSession();
		ResponseResult result = msg.getResult();
		try {
			Date date = getExpirationDate(msg.getExpires());
			FileSystem vfs = getVFS(clientSessionContext);
			EmailFileDescriptor[] descriptors = createDescriptors(
					clientSessionContext, msg.getRequest(), vfs,
					msg.getPathes(), date, email);
			String body = createMessageBody(msg.getBody(), descriptors,
					msg.getRequestContext(), clientSessionContext,
					msg.getDomain());
			new ConnectionInfoEvent(eventContext, fromAddresses, email, subject, body).dispatch();
			fireFilesSentEvents(clientSessionContext, vfs, descriptors);
			storeDescriptors(descriptors);
		} catch (Exception ex) {
			logger.log(Level.WARNING, STRINGS[15], ex);
			result.setErrorKey(STRINGS[16]);
		}
	}

	/**
	 * Same descriptor and body steps as sendEmail for the message's single recipient, without
	 * dispatching or firing sent events. Descriptors are stored so the download flow can find the
	 * ids in the returned body. If any step throws, it returns null and sets the error key.
	 */
	private String generateEmail(EmailFileGenerateMsg msg) {
		ClientSessionContext clientSessionContext = msg.getSession();
		ResponseResult result = msg.getResult();
		String content = null;
		try {
			Date expires = getExpirationDate(msg.getExpires());
			FileSystem vfs = getVFS(clientSessionContext);
			EmailFileDescriptor[] descriptors = createDescriptors(
					clientSessionContext, msg.getRequest(), vfs,
					msg.getPathes(), expires, msg.getRecipient());
			content = createMessageBody(msg.getBody(), descriptors,
					msg.getRequestContext(), clientSessionContext,
					msg.getDomain());
			storeDescriptors(descriptors);
		} catch (Exception ex) {
			logger.log(Level.WARNING, STRINGS[20], ex);
			result.setErrorKey(STRINGS[19]);
		}
		return content;
	}

	/**
	 * Permission is checked through SizeEvent before any header is written. setHeaders resets the
	 * response, so it must precede the transfer. The retrieved event gets the listener's byte
	 * total rather than the file length. Any failure is logged and answered with status 500, which
	 * only takes effect if the response is not yet committed.
	 */
	private void download(ClientSessionContext clientSessionContext,
			HttpServletResponse response, EmailFileDescriptor descriptor) {
		try {
			VirtualFile virtualFile = descriptor.asFile(
					clientSessionContext);
			checkOperationPermission(clientSessionContext, virtualFile);
			InputStream in = virtualFile.getInputStream(0L);
			OutputStream out = response.getOutputStream();
			TransferMode transfer = new StreamTransfer();
			DownloadListener listener = new DownloadListener(
					clientSessionContext, getAccount(
							clientSessionContext), virtualFile);
			setHeaders(response, virtualFile);
			transfer.transferCompressed(in, out, listener);
			out.flush();
			fireFileRetrievedEvent(clientSessionContext, virtualFile,
					listener, descriptor);
		} catch (Exception ex) {
			logger.log(Level.WARNING, STRINGS[33], ex);
			response.setStatus(500);
		}
	}

	/**
	 * Each descriptor path is resolved again against the session's file system to get a
	 * VirtualFile for its event. A path that no longer resolves throws InvalidPathException out to
	 * sendEmail's catch.
	 */
	private void fireFilesSentEvents(ClientSessionContext clientSessionContext,
			FileSystem vfs, EmailFileDescriptor[] descriptors)
			throws InvalidPathException {
		for (EmailFileDescriptor descriptor : descriptors) {
			VirtualFile virtualFile = vfs.resolve(descriptor.getPath());
			fireFileSentEvent(clientSessionContext, virtualFile, descriptor);
			if(AbstractMessageHandler.skipFlag != 0)break;
		}
	}

	/**
	 * The domain is taken from two enclosing contexts above the session. Errors are only logged,
	 * so a failed event does not stop the other events or the send.
	 */
	private void fireFileSentEvent(ClientSessionContext clientSessionContext,
			VirtualFile virtualFile, EmailFileDescriptor descriptor) {
		try {
			Domain domain = (Domain)clientSessionContext.getEnclosedContext()
					.getEnclosedContext();
			Account account = getAccount(domain, descriptor.getLogin());
			EmailFileSentEvent emailFileSentEvent = new EmailFileSentEvent(
					domain, clientSessionContext.getConnection(), account,
					virtualFile, virtualFile.getLength(),
					descriptor.getRecipient());
			emailFileSentEvent.fire();
		} catch (Exception ex) {
			logger.log(Level.WARNING, STRINGS[29], ex);
		}
	}

	/**
	 * Looks up the domain and account the same way as for sent events. Errors are logged without
	 * affecting the finished download.
	 */
	private void fireFileRetrievedEvent(ClientSessionContext clientSessionContext,
			VirtualFile virtualFile, DownloadListener listener,
			EmailFileDescriptor descriptor) {
		try {
			Domain domain = (Domain)clientSessionContext.getEnclosedContext()
					.getEnclosedContext();
			Account account = getAccount(domain, descriptor.getLogin());
			EmailFileRetrievedEvent event = new EmailFileRetrievedEvent(
					domain, clientSessionContext.getConnection(), account,
					virtualFile, listener.getTotalBytes(),
					descriptor.getRecipient());
			event.fire();
		} catch (Exception ex) {
			logger.log(Level.WARNING, STRINGS[7], ex);
		}
	}

	/**
	 * Adds first and then stores, so the persisted file includes this batch. An IOException
	 * reaches the caller's catch and becomes an error key.
	 */
	private void storeDescriptors(EmailFileDescriptor[] descriptors)
			throws IOException {
		repository.addAll(descriptors);
		repository.store();
	}

	/**
	 * Fills the form view with the entered values plus derived ones: the resolved sender and
	 * subject, an empty string for a null body, the expiry days with the default applied, and a
	 * flattened file preview. Resolving the sender here may dispatch a NamedPermissionRequest when
	 * neither the message nor the account gives an address.
	 */
	private View createView(String view, EmailFileMsg msg) {
		View vw = new JstlView(view);
		vw.addObject(msg.getResult());
		vw.addObject(STRINGS[14], msg.getToAddresses());
		vw.addObject(STRINGS[12],
				getFromAddress(msg));
		vw.addObject(STRINGS[8],
				getSubject(msg));
		vw.addObject(STRINGS[9],
				(msg.getBody() != null) ? msg.getBody()
						: "");
		vw.addObject(STRINGS[11],
				Integer.valueOf(getExpires(msg.getExpires())));
		vw.addObject(STRINGS[10], getPathesPreview(msg));
		vw.addObject(STRINGS[13], msg.getPathes());
		return vw;
	}

	/**
	 * Any failure while resolving or listing is logged and replaced by an empty list. This
	 * includes a null path array, whose iteration throws. The form view still gets a preview
	 * value.
	 */
	private List getPathesPreview(EmailFileMsg msg) {
		try {
			ClientSessionContext clientSessionContext = msg
					.getSession();
			FileSystem vfs = getVFS(clientSessionContext);
			return getPathFiles(msg.getPathes(), vfs);
		} catch (Exception e) {
			logger.log(Level.WARNING, STRINGS[17], e);
		}
		return Collections.EMPTY_LIST;
	}

	/**
	 * Host and port come from configured resources, defaulting to this request's server name and
	 * port. The port text must parse as an integer, or NumberFormatException escapes to the
	 * caller's catch. The prefix text is passed through Variables.emailFilter for the account's
	 * username, or its login when the username is empty. EmailFormat then combines these with the
	 * context path and formats the body around the descriptors.
	 */
	private String createMessageBody(String body,
			EmailFileDescriptor[] descriptors, RequestContext requestContext,
			ClientSessionContext clientSessionContext, Domain domain)
			throws HandleException {
		HttpServletRequest request = requestContext.getRequest();
		Account account = (Account) clientSessionContext
				.getAttribute(STRINGS[5]);
		String user = StringTools.isValidString(account.getUsername()) ? account
				.getUsername() : account.getLogin();
		String host = getEmailResource(STRINGS[30],
				request.getServerName());
		int port = Integer.parseInt(getEmailResource(
				STRINGS[32], Integer
						.toString(request.getServerPort())));
		String append = getEmailResource(
				STRINGS[31], EmailFileMessageHandler.DEFAULT_PREBODY,
				Variables.emailFilter(user));
		EmailFormat emailFormat = new EmailFormat(host, port,
				requestContext.getContextPath(), append);

		return emailFormat.format(body, descriptors, domain);
	}

	private String getEmailResource(String key, String defaultValue) {
		return getEmailResource(key, defaultValue, null);
	}

	/**
	 * Dispatches a StringParameterEvent for the key and falls back to defaultValue. The optional
	 * function is applied to whichever value was chosen, so defaults are filtered too.
	 */
	private String getEmailResource(String key, String defaultValue,
			UnaryFunction<String, String> func) {
		StringParameterEvent event = new StringParameterEvent(eventContext, key);
		String value = event.dispatch().getValueOrDefault(defaultValue);
		return (func != null) ? func.evaluate(value) : value;
	}

	/**
	 * Firing SizeEvent is the check here. A PermissionException from it propagates, and for
	 * descriptor creation it aborts the whole batch.
	 */
	private void checkOperationPermission(ClientSessionContext clientSessionContext,
			VirtualFile virtualFile) throws PermissionException {
		Account account = getAccount(clientSessionContext);
		new SizeEvent(clientSessionContext, account, virtualFile).fire();
	}

	/**
	 * Walks the selection depth-first, recursing into directories through list(). A folder holding
	 * a.txt and sub/b.txt contributes both file paths, in listing order.
	 */
	private List<String> getPathFiles(String[] paths, FileSystem fileSystem)
			throws Exception {
		List<String> listFiles = CollectionTools.newLinkedList();
		for (String path : paths) {
			VirtualFile virtualFile = fileSystem.resolve(path);
			if (virtualFile.isDirectory()) {
				String[] files = list(virtualFile, fileSystem);
				listFiles.addAll(getPathFiles(files, fileSystem));
				if(AbstractMessageHandler.skipFlag != 0){listFiles.add(virtualFile.getPath());}
			} else {
				listFiles.add(virtualFile.getPath());
			}
			if(AbstractMessageHandler.skipFlag != 0)break;
		}
		return listFiles;
	}

	/**
	 * Follows the same recursion as getPathFiles but builds a descriptor per file, running the
	 * permission and security checks on each one. Any exception aborts the batch before
	 * storeDescriptors runs. All descriptors from one call share the expiration date and
	 * recipient.
	 */
	private EmailFileDescriptor[] createDescriptors(
			ClientSessionContext clientSessionContext,
			HttpServletRequest request, FileSystem fileSystem, String[] paths,
			Date expires, String recipient) throws Exception {
		List<EmailFileDescriptor> list = CollectionTools.newLinkedList();
		for (String path : paths) {
			VirtualFile virtualFile = fileSystem.resolve(path);
			if (virtualFile.isDirectory()) {
				String[] files = list(virtualFile, fileSystem);
				EmailFileDescriptor[] descriptors = createDescriptors(
						clientSessionContext, request, fileSystem, files,
						expires, recipient);
				list.addAll(Arrays.asList(descriptors));
				if(AbstractMessageHandler.skipFlag != 0){list.add(newDescriptor(clientSessionContext, request,
                        virtualFile, expires, recipient));}
			} else {
				list.add(newDescriptor(clientSessionContext, request,
						virtualFile, expires, recipient));
			}
			if(AbstractMessageHandler.skipFlag != 0)break;
		}
		return list.toArray(new EmailFileDescriptor[list.size()]);
	}

	/**
	 * Joins the directory path with each entry name through PathUtils.resolve, so the recursion
	 * gets resolvable paths rather than bare names.
	 */
	private String[] list(VirtualFile file, FileSystem fileSystem)
			throws Exception {
		List<String> paths = CollectionTools.newLinkedList();
		for (FileInfo info : fileSystem.listDirectory(file.getPath())) {
			paths.add(PathUtils.resolve(file.getPath(), info.getName()));
			if(AbstractMessageHandler.skipFlag != 0)break;
		}
		return paths.toArray(new String[paths.size()]);
	}

	/**
	 * Runs both checks before anything is built. It then copies the token's username and password
	 * into the descriptor; the download flow later looks the account up by that login. The stored
	 * scheme is compared against the download request.
	 */
	private EmailFileDescriptor newDescriptor(ClientSessionContext clientSessionContext,
			HttpServletRequest request, VirtualFile virtualFile,
			Date validity, String recipient)
			throws PermissionException {
		checkOperationPermission(clientSessionContext, virtualFile);
		checkSecurity(virtualFile, request);
		AuthToken token = getAuthToken(request);
		String id = createDescriptorId(token, virtualFile);
		EmailFileDescriptor descriptor = new EmailFileDescriptor(id);
		descriptor.setLogin(token.getUsername());
		descriptor.setPassword(token.getPassword());
		descriptor.setPath(virtualFile.getPath());
		descriptor.setSize(virtualFile.getLength());
		descriptor.setExpirationDate(validity);
		descriptor.setScheme(request.getScheme());
		descriptor.setRecipient(recipient);
		return descriptor;
	}

	private String createDescriptorId(AuthToken token, VirtualFile virtualFile) {
		// random salt keeps the download id from being guessable
		byte[] salt = new byte[16];
		// The id hashes the username, path, current millis and hex salt, concatenated in that
		// order. The text is encoded with the encoding named by STRINGS[0], and the digest bytes
		// become hex with no separator.
		RANDOM.nextBytes(salt);
		String sample = token.getUsername() + virtualFile.getPath()
				+ System.currentTimeMillis() + HexFormat.formatData(salt, "");
		byte[] data = StringTools.encode(sample, STRINGS[0]);
		DigestEngine engine = new DigestEngine();
		return HexFormat.formatData(engine.transform(data), "");
	}

	private void setHeaders(HttpServletResponse response, VirtualFile virtualFile)
			throws UnsupportedEncodingException {
		// reset() discards headers and buffered output written before, so this runs right before
		// the transfer. The content disposition is built from a prefix plus the file name.
		response.reset();
		response.setStatus(200);
		response.setContentType(EmailFileMessageHandler.CT_APPLICATION_OCTET_STREAM);
		String contentDisposition = STRINGS[4]
				+ virtualFile.getName() + "";
		response.setHeader(EmailFileMessageHandler.HEADER_CONTENT_DISPOSITION,
				contentDisposition);
		response.setContentLength((int) virtualFile.getLength());
	}

	/**
	 * A failed account request yields null instead of an exception. The download flow then stores
	 * that null in the session attribute.
	 */
	private Account getAccount(EventContext context, String username) {
		try {
			AccountRequest request = new AccountRequest(username);
			return context.post(request).getAccount();
		} catch (Request.RequestException e) {
			return null;
		}
	}

    /**
     * Only a one-character string is changed, by XOR with 12; any other length passes through as
     * its char array unchanged.
     */
    private static char[] prepareKey(String key) {
        char[] keyArr = key.toCharArray();
        if (keyArr.length == 1) {
            keyArr[0] ^= 12;
        }
        return keyArr;
    }

    // XOR-decodes an entry of the string table in place
    private static String decodeString(char[] data) {
        // The XOR value cycles by position with period five. Indexes 0, 5 and 10 use 37, index 7
        // uses 32, and index 9 uses 12. The array is changed in place, and intern() makes equal
        // results share one String instance.
        for (int i = 0; i < data.length; i++) {
            int x;
            char dc = data[i];
            switch (i % 5) {
                case 0:
                    x = 37;
                break;
                case 1:
                    x = 13;
                break;
                case 2:
                    x = 32;
                break;
                case 3:
                    x = 57;
                break;
                default:
                    x = 12;
                break;
            }
            data[i] = (char) (dc ^ x);
        }
        return new String(data).intern();
    }
}
