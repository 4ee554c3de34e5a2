/*
 * Serves the browser HTML interface for one domain: it registers with the domain's event context
 * and with the shared front and image controllers, then acts only on web requests whose domain
 * name matches its own. A login request passes through checks on domain state, HTTP method and
 * scheme, builds a connection session carrying the configured UI options, authenticates by posting
 * requests through that session, and then either redirects or renders the login page again.
 * Download and email-generation commands run on a session that lasts only for that request. Any
 * other command is dispatched by looking up a message class that the session stores under the
 * command name. Configuration is read once from an importer, and EventContext calls are forwarded
 * to an inner CommonEventContext.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.inet.mft.EmptyRequest;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainDestroyedHandler;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedHandler;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.AutoLogoutTimeout;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
import com.elrorio.inet.mft.subsystems.transport.http.uploadforms.Form;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.web.common.GetAllowedWebUiRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.common.GetDomainResourcesRequest;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebConnection;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileDownloadMsg;
import com.elrorio.inet.mft.transport.web.storage.http.messages.EmailFileGenerateMsg;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.AutoLogoutToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Acts as an EventContext and as the handler for domain lifecycle events, web requests,
 * UI-permission queries, resource lookups and image lookups; the controller contexts it binds to
 * are static, so every instance receives every request and filters by domain name.
 */
public class HttpService extends DomainService
                         implements EventContext,
                                    DomainStartedHandler,
                                    DomainStoppedHandler,
                                    DomainDestroyedHandler,
                                    WebRequest.Handler,
                                    GetAllowedWebUiRequest.Handler,
                                    GetDomainResourcesRequest.Handler,
                                    GetDomainImageRequest.Handler {

    /**
     * These static constants initialize before encodedStrings, which is declared later, but
     * xorDecode depends only on its argument, so the order does not matter; they are matched
     * case-insensitively against the request method and scheme.
     */
    private static final String GET_METHOD         = xorDecode(toXorChars(""));
    private static final String POST_METHOD        = xorDecode(toXorChars(""));
    private static final String HTTP_SCHEME        = xorDecode(toXorChars(""));
    private static final String HTTPS_SCHEME       = xorDecode(toXorChars(""));

    /**
     * Command names are compared with equals in handle(WebRequest), so a null command name matches
     * none of them and falls through to the session-command path.
     */
    private static final String LOGIN_CMD          = xorDecode(toXorChars(""));
    private static final String DOWNLOAD_CMD       = xorDecode(toXorChars(""));
    private static final String GENERATE_EMAIL_CMD = xorDecode(toXorChars(""));

    /**
     * DEFAULT_URL is reused as the name of impl, as the redirect target when no usable continue
     * path exists, as the fallback key for languages and as the text of a successful login's
     * MessageEvent.
     */
    private static final String DEFAULT_URL = "";

    /**
     * Instance field initializers run after super(domain) returns, so impl receives whatever
     * context holds at that point.
     */
    private final EventContext impl = new CommonEventContext(DEFAULT_URL, context);

    /**
     * These two flags gate login by scheme in verifyCircumstances and decide the answer to
     * GetAllowedWebUiRequest; export writes them back out.
     */
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final String redirectionUrl;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean showButtonsShortcuts;
    private final boolean showTransferType;
    private final boolean showSearch;
    private final boolean documentViewerEnabled;
    private final boolean useFlashUploadComponent;
    private final long connectionTimeout;
    /**
     * languages is keyed by the language code of the request locale, and icons is keyed by image
     * name as sent in GetDomainImageRequest.
     */
    private final Map<String, TaggedProperties> languages;
    private final Map<String, byte[]> icons;
    /**
     * May be null, in which case setupHttpSession adds no auto-logout token to the HTTP session.
     */
    private final AutoLogoutTimeout autoLogoutTimeout;
    private final List<Form> uploadForms;

    /**
     * All configuration fields are assigned before any binding, so a handler that fires
     * immediately already sees complete settings. bindEvents covers the domain context, and the
     * three explicit binds register with the static controller contexts; destroy undoes those
     * three.
     */
    public HttpService(Domain domain, HttpService$Importer importer) {
        super(domain);
        httpAllowed = importer.getHttpAllowed();
        httpsAllowed = importer.getHttpsAllowed();
        redirectionUrl = importer.getRedirectionUrl();
        showLoginInfo = importer.getShowLoginInfo();
        showAccountLink = importer.getShowAccountLink();
        showButtonsShortcuts = importer.getShowButtonsShortcuts();
        showTransferType = importer.getShowTransferType();
        showSearch = importer.getShowSearch();
        documentViewerEnabled = importer.getDocumentViewerEnabled();
        useFlashUploadComponent = importer.getUseFlashUploadComponent();
        connectionTimeout = importer.getConnectionTimeout();
        languages = importer.getLanguages();
        icons = importer.getIcons();
        autoLogoutTimeout = importer.getAutoLogoutTimeout();
        uploadForms = importer.getUploadForms();
        logger2.log(Level.INFO, encodedStrings[30] + context);
        bindEvents();
        FrontController.EVENT_CONTEXT.bind(WebRequest.class, this);
        FrontController.EVENT_CONTEXT.bind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, this);
    }

    /**
     * Writes back only the two scheme flags; the other imported settings are not exported.
     */
    public void export(HttpService$Exporter exporter) {
        exporter.setHttpAllowed(httpAllowed);
        exporter.setHttpsAllowed(httpsAllowed);
    }

    /**
     * From here the EventContext accessors forward to impl, so handler bindings and attributes
     * live in the inner CommonEventContext rather than in this object.
     */
    public String getName() {
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }
    
    public void setEnclosedContext(EventContext context) {
        impl.setEnclosedContext(context);
    }
    
    public void bind(Class c, EventHandler eh) {
        impl.bind(c, eh);
    }
    
    public void unbind(Class c, EventHandler eh) {
        impl.unbind(c, eh);
    }

    public <H extends Event.EventHandler> void attach(H eventHandler, Class<? extends Event<H>> eventClass) {
    }

    public <H extends Event.EventHandler> void detach(H eventHandler, Class<? extends Event<H>> eventClass) {
    }
    
    public <H extends Request.RequestHandler> void attach(H handler, Class<? extends Request<H>> requestClass) {
    }

    public <H extends Request.RequestHandler> void detach(H handler, Class<? extends Request<H>> requestClass) {
    }
    
    public void clearHandlers() {
        impl.clearHandlers();
    }

    public <H> Collection<H> getHandlers(Class c) {
        return impl.getHandlers(c);
    }

    public <H extends Event.EventHandler, E extends Event<H>> E post(E event) {
        return null;
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R post(R request) throws Request.RequestException {
        return null;
    }

    public Iterator<Object> attributes() {
        return impl.attributes();
    }

    public Object getAttribute(Object key) {
        return impl.getAttribute(key);
    }

    /**
     * Stores the value in impl but returns this, so chained calls keep going through the service.
     */
    public EventContext setAttribute(Object key, Object value) {
        impl.setAttribute(key, value);
        return this;
    }

    public Object removeAttribute(Object key) {
        return impl.removeAttribute(key);
    }

    public void clearAttributes() {
        impl.clearAttributes();
    }

    /**
     * Announces the service as started on the domain context, naming it by toString().
     */
    public void handle(DomainStartedEvent domainStartedEvent) {
        new ServiceStartEvent(context, toString(), null, 0, true).fire();
    }

    /**
     * The NotifyEvent for this service fires before the ServiceStopEvent.
     */
    public void handle(DomainStoppedEvent domainStoppedEvent) {
        new NotifyEvent(this).fire();
        new ServiceStopEvent(context, toString(), null, 0).fire();
    }

    /**
     * This handler is bound on the parent context, which sibling domains share, so the reference
     * check makes sure only the service of the destroyed domain tears itself down.
     */
    public void handle(DomainDestroyedEvent domainDestroyedEvent) {
        if (context == domainDestroyedEvent.getDomain()) {
            destroy();
        }
    }

    /**
     * Applet UI requests and requests for other domains are ignored, which leaves them for other
     * bound services. Login, download and email generation are checked first, each returning at
     * once. Any other command is processed only when isCommandRequest passes; otherwise the
     * request is not marked handled.
     */
    public void handle(WebRequest webRequest) {
        if (!webRequest.isAppletUi() && context.getName().equals(webRequest.getDomain())) {
            String commandName = webRequest.getRequestContext().getCommandName();
            if (LOGIN_CMD.equals(commandName)) {
                processLoginRequest(webRequest);
                return;
            }
            if (DOWNLOAD_CMD.equals(commandName)) {
                proccessDownloadRequest(webRequest);
                return;
            }
            if (GENERATE_EMAIL_CMD.equals(commandName)) {
                proccessGenerateEmailRequest(webRequest);
                return;
            }
            if (isCommandRequest(webRequest)) {
                proccessSessionRequest(commandName, webRequest);
            }
        }
    }

    /**
     * The answer is true only for http with httpAllowed or https with httpsAllowed; any other
     * scheme, or null, gives false.
     */
    public void handle(GetAllowedWebUiRequest getAllowedWebUiRequest) {
        getAllowedWebUiRequest.setHtmlUiAllowed(isAllowedScheme(getAllowedWebUiRequest.getScheme()));
    }

    /**
     * Looks up resources by the locale's language and falls back to the DEFAULT_URL entry; if that
     * is missing too, setResources receives null.
     */
    public void handle(GetDomainResourcesRequest request) {
        if (!request.isAppletUi() && context.getName().equals(request.getDomain())) {
            TaggedProperties resources = languages.get(request.getLocale().getLanguage());
            if (resources == null) {
                resources = languages.get(DEFAULT_URL);
            }
            request.setResources(resources);
        }
    }

    /**
     * An unknown image name leaves the request untouched, so another handler may still supply the
     * data.
     */
    public void handle(GetDomainImageRequest getDomainImageRequest) {
        if (!context.getName().equals(getDomainImageRequest.getDomainName()))
            return;
        byte[] imageData = icons.get(getDomainImageRequest.getImageName());
        if (imageData != null)
            getDomainImageRequest.setImageData(imageData);
    }

    /**
     * The static controller bindings are removed before super.destroy(), so once teardown starts
     * no more web, resource or image requests reach this instance.
     */
    @Override
    public void destroy() {
        FrontController.EVENT_CONTEXT.unbind(WebRequest.class, this);
        FrontController.EVENT_CONTEXT.unbind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.unbind(GetDomainImageRequest.class, this);
        super.destroy();
    }

    @Override
    public String toString() {
        return encodedStrings[46];
    }

    /**
     * DomainDestroyedEvent is bound on the enclosing context because that is where the handler
     * listens for it; when there is no parent, that binding is skipped.
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(GetAllowedWebUiRequest.class, this);
        EventContext parent = context.getEnclosedContext();
        if (parent != null) {
            parent.bind(DomainDestroyedEvent.class, this);
        }
    }

    /**
     * Mirrors bindEvents, unbinding from the same contexts and calling super last, the reverse of
     * bindEvents, which calls super first.
     */
    @Override
    protected synchronized void unbindEvents() {
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(GetAllowedWebUiRequest.class, this);
        EventContext parent = context.getEnclosedContext();
        if (parent != null) {
            parent.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
    }

    /**
     * Turns a false condition into a ProcessException carrying the given reason and message, which
     * callers catch to produce a 403 or the login view.
     */
    private void assertIsTrue(boolean assertion, String reason, String message) throws ProcessException {
        if (!assertion) {
            throw new ProcessException(reason, message);
        }
    }

    /**
     * The check applies only when context is a Domain; any other context passes without a test.
     */
    private void assertDomainStarted() throws ProcessException {
        if (context instanceof Domain) {
            Domain domain = (Domain)context;
            assertIsTrue(domain.isStarted(), encodedStrings[0], encodedStrings[1]);
        }
    }

    /**
     * closeSession runs before any check, so a previous session is discarded even if this login
     * then fails. On success the browser is redirected to getContinueUrl. A ProcessException fills
     * the response result and renders the login view again. The finally block marks the request
     * handled on every path, including exceptions that propagate.
     */
    private void processLoginRequest(WebRequest webRequest) {
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(webRequest.getRequest());
            requestContext.closeSession();
            verifyRequestMethod(webRequest, requestContext);
            login(webRequest, requestContext);
            new RedirectView(getContinueUrl(webRequest)).render(webRequest.getRequest(), webRequest.getResponse());
        } catch (ProcessException e) {
            logger2.log(Level.INFO, encodedStrings[3], e);
            e.setupResult(webRequest.getResponseResult());
            View view = createLoginView(webRequest);
            view.render(webRequest.getRequest(), webRequest.getResponse());
        } finally {
            webRequest.setHandled();
        }
    }

    /**
     * Builds an absolute URL from the current request's scheme, host and port, using only the
     * path, query and fragment of the continue path, so a host named in the continue path is not
     * used. A blank path or a parse or encoding failure yields DEFAULT_URL.
     */
    private String getContinueUrl(WebRequest webRequest) {
        String continueUrl = webRequest.getContinuePath();
        if (!StringTools.isValidString(continueUrl)) {
            return DEFAULT_URL;
        }
        try {
            HttpServletRequest request = webRequest.getRequest();
            // The query is encoded only when at least one character follows '?'; for "/a?", i is 2
            // and the length is 3, so 3 < 3 fails and the string is left as it is.
            int i = continueUrl.indexOf('?');
            if (i != -1 && i + 1 < continueUrl.length()) {
                String queryStr = continueUrl.substring(i + 1);
                // The whole query, separators included, passes through URLEncoder before URI
                // parsing, so characters that are illegal in a URI do not raise
                // URISyntaxException.
                continueUrl = continueUrl.substring(0, i + 1) + URLEncoder.encode(queryStr, encodedStrings[27]);
            }
            URI url = new URI(continueUrl);
            return new URI(request.getScheme(), null, request.getServerName(),
                    request.getServerPort(), url.getPath(), url.getQuery(),
                    url.getFragment()).toASCIIString();
        } catch (URISyntaxException e) {
            return DEFAULT_URL;
        } catch (UnsupportedEncodingException e) {
            return DEFAULT_URL;
        }
    }

    /**
     * Any non-GET method passes; GET is accepted only when isAutoLogin holds.
     */
    private void verifyRequestMethod(WebRequest webRequest, RequestContext requestContext) throws ProcessException {
        assertIsTrue(!isGetMethod(requestContext) || isAutoLogin(webRequest), encodedStrings[4],
                null);
    }

    /**
     * A login must be present; plain http requires httpAllowed and https requires httpsAllowed,
     * while any other scheme passes both scheme checks.
     */
    private void verifyCircumstances(WebRequest webRequest, RequestContext requestContext) throws ProcessException {
        assertIsTrue(StringTools.isValidString(webRequest.getLogin()), encodedStrings[8], encodedStrings[7]);
        assertIsTrue(!isHttpScheme(requestContext) || httpAllowed, encodedStrings[6], encodedStrings[10]);
        assertIsTrue(!isHttpsScheme(requestContext) || httpsAllowed, encodedStrings[9], encodedStrings[5]);
    }

    /**
     * Uses the WebRequest's own RequestContext, not the one built in processLoginRequest; all
     * three conditions must hold.
     */
    private boolean isAutoLogin(WebRequest webRequest) {
        return isGetMethod(webRequest.getRequestContext()) && StringTools.isValidString(webRequest.getDomain()) && StringTools.isValidString(webRequest.getLogin());
    }

    /**
     * The local context shadows the field and refers to the web application context, so the
     * configuration comes from the application and not from this domain.
     */
    private View createLoginView(WebRequest webRequest) {
        EventContext context = WebTools.getWebAppContext(webRequest.getRequest()).getApplicationContext();
        WebConfiguration config = new WebConfigurationEvent(context).dispatch().getConfiguration();
        View view = new JstlView(encodedStrings[23]).addObject(webRequest.getResponseResult());
        view.addObject(encodedStrings[26], new UiSelectionRequest(context).fire().isDenied());
        view.addObject(encodedStrings[25], config.getLostPasswordEnabled());
        view.addObject(encodedStrings[24], config.getDomainVisible());
        view.addObject(encodedStrings[22], config.getDefaultDomain());
        return view;
    }

    /**
     * Scheme and login checks run before a session exists. Permission, authentication and the
     * secured-account test then run inside the try, so every failure disconnects the session and
     * is converted to a ProcessException. On success the session keeps the account, group and
     * folder and stays open, attached to the HTTP session.
     */
    private void login(WebRequest webRequest, RequestContext requestContext) throws ProcessException {
        verifyCircumstances(webRequest, requestContext);
        final ClientSessionContext session = createSession(webRequest.getRequest());
        try {
            verifyConnectionPermissions(session);
            final AccountRequest request = authenticate(session, webRequest.getLogin(), webRequest.getPassword());
            // A secured account reaching this point over plain http is refused by throwing
            // SecurityException, which the matching catch below handles.
            if (request.getAccount().isSecured() && isHttpScheme(webRequest.getRequestContext())) {
                throw new SecurityException();
            }
            session.setAttribute(encodedStrings[40], request.getAccount());
            session.setAttribute(encodedStrings[39], request.getGroup());
            session.setAttribute(encodedStrings[37], request.getFolder());
            setupHttpSession(webRequest, session);
            new MessageEvent(session, webRequest.getLogin(), true, DEFAULT_URL).fire();
        } catch (RequestFailure e) {
            session.setAttribute(encodedStrings[36], e.getMessage());
            session.disconnect();
            throw new ProcessException(encodedStrings[45], encodedStrings[41]);
        } catch (ConnectionLimitException e) {
            session.setAttribute(encodedStrings[36], e.getMessage());
            session.disconnect();
            throw new ProcessException(encodedStrings[42], encodedStrings[35]);
        } catch (Request.RequestException e) {
            session.disconnect();
            throw new ProcessException(encodedStrings[43], encodedStrings[38]);
        } catch (SecurityException e) {
            session.setAttribute(encodedStrings[36], encodedStrings[32]);
            session.disconnect();
            throw new ProcessException(encodedStrings[34], encodedStrings[33]);
        } catch (Exception e) {
            session.disconnect();
            throw new ProcessException(encodedStrings[44] + e, encodedStrings[31]);
        }
    }

    /**
     * Each call creates a new ConnectionContext owned by this service and copies the configuration
     * into it as session attributes before the two events fire, so their listeners already see the
     * settings.
     */
    private ClientSessionContext createSession(HttpServletRequest request) {
        final ClientSessionContext session = new ConnectionContext(this,
                new WebConnection(request, null, null), true);
        session.setAttribute(encodedStrings[12], redirectionUrl);
        session.setAttribute(encodedStrings[15], showLoginInfo);
        session.setAttribute(encodedStrings[13], showAccountLink);
        session.setAttribute(encodedStrings[18], showButtonsShortcuts);
        session.setAttribute(encodedStrings[11], connectionTimeout);
        session.setAttribute(encodedStrings[17], showTransferType);
        session.setAttribute(encodedStrings[19], documentViewerEnabled);
        session.setAttribute(encodedStrings[14], useFlashUploadComponent);
        session.setAttribute(encodedStrings[16], uploadForms);
        // && short-circuits, so the probe in searchingAllowed runs only when showSearch is true.
        session.setAttribute(encodedStrings[20], showSearch && searchingAllowed());
        new PayloadEvent2(this, session).fire();
        new HandlerEvent(session).dispatch();
        return session;
    }

    /**
     * Posts an EmptyRequest to the enclosing context and reports true if it returns. Any exception
     * gives false, including the one raised when there is no enclosing context.
     */
    private boolean searchingAllowed() {
        try {
            context.getEnclosedContext().post(new EmptyRequest());
            return true;
        } catch (Exception e) {
            logger2.log(Level.INFO, encodedStrings[2], e);
            return false;
        }
    }

    /**
     * Posts a ResourceRequest with the client's remote address and port through the session; a
     * refusal surfaces as an exception that login catches.
     */
    private void verifyConnectionPermissions(ClientSessionContext session) throws Request.RequestException {
        ResourceRequest permitRequest = new ResourceRequest(session.getConnection().getRemoteAddress(),
                session.getConnection().getRemotePort(), true);
        session.post(permitRequest);
    }

    /**
     * On failure, fires a MessageEvent marked unsuccessful, whose text is the exception's message
     * or, when that is null, toString(). It then rethrows the same exception so login can classify
     * it.
     */
    private AccountRequest authenticate(ClientSessionContext session, String login, String password) throws Exception {
        try {
            return session.post(new AccountRequest(login, password, session.getConnection().getRemoteAddress()));
        } catch (Exception e) {
            new MessageEvent(session, login, false, e.getMessage() != null ? e.getMessage() : e.toString()).fire();
            throw e;
        }
    }

    /**
     * The Boolean marker stored under this class's name is what isCommandRequest later looks for.
     * The UI token records the requested UI type, and the auth token keeps domain, login and
     * password. An auto-logout token is added only when a timeout is configured.
     */
    private void setupHttpSession(WebRequest webRequest, ClientSessionContext session) {
        RequestContext requestContext = webRequest.getRequestContext();
        requestContext.setSession(session);
        requestContext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestContext.setHttpSessionAttribute(UiToken.class.getName(), new UiToken(webRequest.getUiType()));
        requestContext.setAuthentication(new AuthToken(webRequest.getDomain(), webRequest.getLogin(), webRequest.getPassword()));
        if (autoLogoutTimeout != null) {
            requestContext.setHttpSessionAttribute(AutoLogoutToken.class.getName(),
                    new AutoLogoutToken(autoLogoutTimeout.getValue(), autoLogoutTimeout.getCancelTimeout()));
        }
    }

    /**
     * No login or method check is made; a temporary session is built and always disconnected in
     * finally. A ProcessException, raised when the domain is not started, gives 403, and any other
     * exception gives 500.
     */
    private void proccessDownloadRequest(WebRequest webRequest) {
        ClientSessionContext session = null;
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(webRequest.getRequest());
            ResponseContext responseContext = new ResponseContext(webRequest.getResponse());
            session = createSession(webRequest.getRequest());
            new EmailFileDownloadMsg(session, requestContext, responseContext, context).dispatch();
        } catch (ProcessException e) {
            logger2.log(Level.INFO, encodedStrings[21], e);
            sendError(webRequest.getResponse(), 403);
        } catch (Exception e) {
            logger2.log(Level.WARNING, encodedStrings[21], e);
            sendError(webRequest.getResponse(), 500);
        } finally {
            if (session != null)
                session.disconnect();
            webRequest.setHandled();
        }
    }

    /**
     * requestContext is created before the try so the finally block can close the session that
     * login attached. POST is required and full authentication runs first. A cast failure when
     * context is not a Domain lands in the general catch and gives 500.
     */
    private void proccessGenerateEmailRequest(WebRequest webRequest) {
        RequestContext requestContext = new RequestContext(webRequest.getRequest());
        ResponseContext responseContext = new ResponseContext(webRequest.getResponse());
        try {
            assertDomainStarted();
            assertIsTrue(isPostMethod(requestContext), encodedStrings[4], null);
            login(webRequest, requestContext);
            new EmailFileGenerateMsg(requestContext, responseContext, (Domain) context).dispatch();
        } catch (ProcessException e) {
            logger2.log(Level.INFO, encodedStrings[28], e);
            sendError(webRequest.getResponse(), 403);
        } catch (Exception e) {
            logger2.log(Level.WARNING, encodedStrings[28], e);
            sendError(webRequest.getResponse(), 500);
        } finally {
            requestContext.closeSession();
            webRequest.setHandled();
        }
    }

    /**
     * A ResponseResult already stored on the request is carried into the response context before
     * dispatch. A ProcessException shows the login view with its result; any other Throwable sets
     * a generic error key and shows the same view.
     */
    private void proccessSessionRequest(String commandName, WebRequest webRequest) {
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(webRequest.getRequest());
            ResponseContext responseContext = new ResponseContext(webRequest.getResponse());
            ResponseResult responseResult = WebTools.getResponseResult(webRequest.getRequest());
            if (responseResult != null)
                responseContext.setResult(responseResult);
            createMessage(commandName, requestContext, responseContext).dispatch();
        } catch (ProcessException e) {
            logger2.log(Level.INFO, encodedStrings[47] + commandName, e);
            e.setupResult(webRequest.getResponseResult());
            View view = createLoginView(webRequest);
            view.render(webRequest.getRequest(), webRequest.getResponse());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, encodedStrings[47] + commandName, e);
            webRequest.getResponseResult().setErrorKey(encodedStrings[31]);
            View view = createLoginView(webRequest);
            view.render(webRequest.getRequest(), webRequest.getResponse());
        } finally {
            webRequest.setHandled();
        }
    }

    /**
     * The session maps each command name to a WebMsg class with a public (RequestContext,
     * ResponseContext) constructor. A missing attribute or constructor throws here, and the caller
     * catches it as a Throwable.
     */
    private WebMsg createMessage(String commandName, RequestContext requestContext, ResponseContext responseContext) throws Exception {
        Class cls = (Class) requestContext.getSession().getAttribute(commandName);
        Constructor constructor = cls.getConstructor(RequestContext.class, ResponseContext.class);
        return (WebMsg) constructor.newInstance(requestContext, responseContext);
    }

    /**
     * Requires an HTTP session that carries the marker set by setupHttpSession, together with the
     * session-state check on the RequestContext.
     */
    private boolean isCommandRequest(WebRequest webRequest) {
        return webRequest.getRequest().getSession() != null
                && webRequest.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null
                && !webRequest.getRequestContext().getSession().isOpen();
    }

    /**
     * equalsIgnoreCase returns false for null, so a request without a method is neither GET nor
     * POST.
     */
    private boolean isGetMethod(RequestContext requestContext) {
        return GET_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isPostMethod(RequestContext requestContext) {
        return POST_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
    }

    private boolean isHttpScheme(RequestContext requestContext) {
        return isHttpScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpScheme(String scheme) {
        return HTTP_SCHEME.equalsIgnoreCase(scheme);
    }

    private boolean isHttpsScheme(RequestContext requestContext) {
        return isHttpsScheme(requestContext.getRequest().getScheme());
    }

    private boolean isHttpsScheme(String scheme) {
        return HTTPS_SCHEME.equalsIgnoreCase(scheme);
    }

    /**
     * && binds tighter than ||, so each scheme is paired with its own flag.
     */
    private boolean isAllowedScheme(String scheme) {
        return isHttpScheme(scheme) && httpAllowed || isHttpsScheme(scheme) && httpsAllowed;
    }

    /**
     * If sendError fails with IOException, the status is still set with setStatus, though no error
     * page is sent.
     */
    private void sendError(HttpServletResponse response, int status) {
        try {
            response.sendError(status);
        } catch (IOException e) {
            logger2.log(Level.WARNING, encodedStrings[29] + status, e);
            response.setStatus(status);
        }
    }

    // XOR Strings
    private static char[] toXorChars(String s) {
        // Only a one-character input gets an extra XOR with 0x26 before xorDecode applies the key
        // cycle; inputs of any other length are passed through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x26;
        }
        return chars;
    }

    /**
     * Modifies the passed array in place: character i is XORed with keys[i % 5], so the sixth
     * character, at index 5, reuses keys[0]. The result is interned, so equal results share one
     * instance.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        char[] keys = new char[]{1, 114, 12, 79, 38};
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (chars[i] ^ keys[i % 5]);
        }

        return new String(chars).intern();
    }

    /**
     * Holds 48 entries, indices 0 to 47, filled by the static block below; every use is in
     * instance code, which runs only after class initialization completes.
     */
    private static final String[] encodedStrings;

    static {
        encodedStrings = new String[]{
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
                xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
        };
    }

}
