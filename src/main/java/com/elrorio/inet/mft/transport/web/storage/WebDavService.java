/*
 * Serves one domain's applet web UI and its WebDAV traffic by registering on the static controller
 * event contexts and on the domain's own context, then ignoring requests addressed to other
 * domains. An applet-UI login checks the request method, scheme and settings, opens a client
 * session, stores it in the HTTP session and redirects; later commands on that HTTP session are
 * turned into events through a class stored under the command name. Each WebDAV request opens its
 * own session, dispatches one event named after the HTTP method and disconnects it in a finally
 * block. Applet login sessions stay in a synchronized list until their SessionEvent2 arrives, and
 * WebDAV checks that list by remote address. Domain start, stop and destroy events fire service
 * events or remove every binding.
 */
package com.elrorio.inet.mft.transport.web.storage;

import com.elrorio.inet.AccountRequest;
import com.elrorio.inet.ConnectionLimitException;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.MessageEvent;
import com.elrorio.inet.NamedEvent;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.RequestEventHandler2;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.inet.SessionEvent2;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainDestroyedHandler;
import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStartedHandler;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.DomainStoppedHandler;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.WebConfigurationEvent;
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
import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.controller.DomainImageController;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.servlet.controller.WebDavController;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * Also acts as an EventContext, forwarding naming, handler and attribute calls to impl, so other
 * code can treat the service as a context.
 */
public class WebDavService extends DomainService implements EventContext, DomainStartedHandler, DomainStoppedHandler, DomainDestroyedHandler, WebRequest.Handler, WebDavRequest.Handler, GetAllowedWebUiRequest.Handler, GetDomainResourcesRequest.Handler, GetDomainImageRequest.Handler, RequestEventHandler2 {

    /**
     * Constants compared with request schemes, command names and methods; each is produced once by
     * xorDecode when the class loads, before messages is filled.
     */
    private static final String HTTP_SCHEME = xorDecode(toXorChars(""));
    private static final String HTTPS_SCHEME = xorDecode(toXorChars(""));
    private static final String DEFAULT_URL = xorDecode(toXorChars(""));
    private static final String LOGIN_CMD = xorDecode(toXorChars(""));
    private static final String GET_METHOD = xorDecode(toXorChars(""));
    /**
     * Backing context that the EventContext methods below delegate to.
     */
    private final EventContext impl;
    private final boolean httpAllowed;
    private final boolean httpsAllowed;
    private final boolean appletAllowed;
    private final boolean showLoginInfo;
    private final boolean showAccountLink;
    private final boolean documentViewerEnabled;
    private final String redirectionUrl;
    private final Map<String, TaggedProperties> languages;
    private final Map<String, byte[]> icons;
    /**
     * Parent context of sessions created for applet-UI logins; WebDAV sessions use the service
     * itself as parent instead.
     */
    private final EventContext appletSessionContext;
    /**
     * Applet login sessions still live; hasCorrespondedWebSession reads it to decide whether a
     * WebDAV client needs the applet permission.
     */
    private final List<ClientSessionContext> sessions;

    /**
     * Copies all settings from the importer, binds domain events, then registers on four static
     * controller contexts; destroy removes exactly these four controller bindings.
     */
    public WebDavService(Domain domain, WebDavService$Importer importer) {
        super(domain);
        impl = new CommonEventContext("", context);
        httpAllowed = importer.getHttpAllowed();
        httpsAllowed = importer.getHttpsAllowed();
        appletAllowed = importer.getAppletAllowed();
        showLoginInfo = importer.getShowLoginInfo();
        showAccountLink = importer.getShowAccountLink();
        documentViewerEnabled = importer.getDocumentViewerEnabled();
        redirectionUrl = importer.getRedirectionUrl();
        languages = importer.getLanguages();
        icons = importer.getIcons();
        appletSessionContext = new CommonEventContext("", context);
        // Every access goes through this synchronized wrapper; iteration must also hold its lock,
        // as hasCorrespondedWebSession does.
        sessions = Collections.synchronizedList(new ArrayList());
        logger2.log(Level.INFO, messages[33] + context);
        bindEvents();
        FrontController.EVENT_CONTEXT.bind(WebRequest.class, this);
        WebDavController.EVENT_CONTEXT.bind(WebDavRequest.class, this);
        FrontController.EVENT_CONTEXT.bind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.bind(GetDomainImageRequest.class, this);
    }

    /**
     * Writes back only the three protocol and applet flags; the other imported settings are not
     * exported.
     */
    public void export(WebDavService$Exporter exporter) {
        exporter.setHttpAllowed(httpAllowed);
        exporter.setHttpsAllowed(httpsAllowed);
        exporter.setAppletAllowed(appletAllowed);
    }

    public String getName() {
        return impl.getName();
    }

    public EventContext getEnclosedContext() {
        return impl.getEnclosedContext();
    }

    public void setEnclosedContext(EventContext context) {
        impl.setEnclosedContext(context);
    }

    public <H extends Event.EventHandler> void attach(H h, Class<? extends Event<H>> aClass) {
    }

    public <H extends Event.EventHandler> void detach(H h, Class<? extends Event<H>> aClass) {
    }

    public <H extends Request.RequestHandler> void attach(H h, Class<? extends Request<H>> aClass) {
    }

    public <H extends Request.RequestHandler> void detach(H h, Class<? extends Request<H>> aClass) {
    }

    public <H extends Event.EventHandler, E extends Event<H>> E post(E e) {
        return null;
    }

    public <H extends Request.RequestHandler, R extends Request<H>> R post(R r) throws Request.RequestException {
        return null;
    }

    public void bind(Class aClass, EventHandler eventHandler) {
        impl.bind(aClass, eventHandler);
    }

    public void unbind(Class aClass, EventHandler eventHandler) {
        impl.unbind(aClass, eventHandler);
    }

    public <H> Collection<H> getHandlers(Class aClass) {
        return impl.getHandlers(aClass);
    }

    public void clearHandlers() {
        impl.clearHandlers();
    }

    public Iterator<Object> attributes() {
        return impl.attributes();
    }

    public Object getAttribute(Object o) {
        return impl.getAttribute(o);
    }

    /**
     * Returns the service rather than impl so chained calls stay on this object.
     */
    public EventContext setAttribute(Object o, Object o1) {
        impl.setAttribute(o, o1);
        return this;
    }

    public Object removeAttribute(Object o) {
        return impl.removeAttribute(o);
    }

    public void clearAttributes() {
        impl.clearAttributes();
    }

    public void handle(DomainStartedEvent domainStartedEvent) {
        // Announces the start under the service's display name from toString.
        new ServiceStartEvent(context, toString(), null, 0, true).fire();
    }

    public void bindAppletSessionEvent(Class aClass, EventHandler eventHandler) {
        appletSessionContext.bind(aClass, eventHandler);
    }

    public void unbindAppletSessionEvent(Class aClass, EventHandler eventHandler) {
        appletSessionContext.unbind(aClass, eventHandler);
    }

    public void handle(DomainStoppedEvent domainStoppedEvent) {
        // NotifyEvent is fired before ServiceStopEvent, so its listeners run while the service is
        // still reported as running.
        new NotifyEvent(this).fire();
        new ServiceStopEvent(context, toString(), null, 0).fire();
    }

    public void handle(DomainDestroyedEvent domainDestroyedEvent) {
        // The handler is bound on the enclosing context, so this identity check limits destruction
        // to this service's own domain.
        if (context == domainDestroyedEvent.getDomain()) {
            destroy();
        }
    }

    public void handle(WebRequest webRequest) {
        // Drops non-applet requests and requests for other domains, since every service bound on
        // FrontController's context receives each WebRequest.
        if (!webRequest.isAppletUi() || !context.getName().equals(webRequest.getDomain())) return;
        String commandName = webRequest.getRequestContext().getCommandName();
        if (LOGIN_CMD.equals(commandName)) {
            processLoginRequest(webRequest);
            return;
        }
        // Commands other than login run only on an HTTP session this service has already marked.
        if (isCommandRequest(webRequest)) {
            proccessSessionRequest(commandName, webRequest);
        }
    }

    /**
     * Any failure, from an unstarted domain through authentication to dispatch, ends as status
     * 503; the finally block disconnects the per-request session and marks the request handled on
     * every path.
     */
    public void handle(WebDavRequest webDavRequest) {
        if (!context.getName().equals(webDavRequest.getDomain())) return;
        ClientSessionContext session = null;
        try {
            assertDomainStarted();
            session = login(webDavRequest);
            RequestContext requestContext = new RequestContext(webDavRequest.getRequest());
            ResponseContext responseContext = new ResponseContext(webDavRequest.getResponse());
            // The HTTP method name is the command key that createMessage looks up among the
            // session attributes.
            createMessage(webDavRequest.getRequest().getMethod(), requestContext, responseContext).dispatch();
        } catch (Throwable e) {
            webDavRequest.getResponse().setStatus(503);
        } finally {
            if (session != null) session.disconnect();
            webDavRequest.setHandled();
        }
    }

    public void handle(GetAllowedWebUiRequest getAllowedWebUiRequest) {
        // Applet UI is offered only when the applet flag is on and the request scheme is an
        // enabled one; a scheme matching neither constant yields false.
        getAllowedWebUiRequest.setAppletUiAllowed(appletAllowed && isAllowedScheme(getAllowedWebUiRequest.getScheme()));
    }

    public void handle(GetDomainResourcesRequest getDomainResourcesRequest) {
        if (!getDomainResourcesRequest.isAppletUi() || !context.getName().equals(getDomainResourcesRequest.getDomain())) return;
        TaggedProperties properties = languages.get(getDomainResourcesRequest.getLocale().getLanguage());
        // Falls back to the default language table; if that is also absent, null is passed to
        // setResources.
        if (properties == null) {
            properties = languages.get("");
        }
        getDomainResourcesRequest.setResources(properties);
    }

    public void handle(GetDomainImageRequest getDomainImageRequest) {
        if (!context.getName().equals(getDomainImageRequest.getDomainName())) return;
        byte[] imageData = icons.get(getDomainImageRequest.getImageName());
        // An unknown image name leaves the request without image data.
        if (imageData != null) {
            getDomainImageRequest.setImageData(imageData);
        }
    }

    @Override
    public void destroy() {
        // Removes the four controller bindings made in the constructor before the base class tears
        // down the rest.
        FrontController.EVENT_CONTEXT.unbind(WebRequest.class, this);
        WebDavController.EVENT_CONTEXT.unbind(WebDavRequest.class, this);
        FrontController.EVENT_CONTEXT.unbind(GetDomainResourcesRequest.class, this);
        DomainImageController.EVENT_CONTEXT.unbind(GetDomainImageRequest.class, this);
        super.destroy();
    }

    public void handle(SessionEvent2 sessionEvent2) {
        // Only sessions from applet logins are bound to this event, so this keeps the list limited
        // to live applet sessions.
        sessions.remove(sessionEvent2.getSessionContext());
    }

    @Override
    public String toString() {
        return messages[30];
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Domain-level events are bound on the service's own context, while destruction is
        // listened for on the enclosing context, skipped when there is none.
        context.bind(DomainStartedEvent.class, this);
        context.bind(DomainStoppedEvent.class, this);
        context.bind(GetAllowedWebUiRequest.class, this);
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.bind(DomainDestroyedEvent.class, this);
        }
    }

    @Override
    protected synchronized void unbindEvents() {
        // Mirrors bindEvents exactly, then lets the base class remove its own bindings.
        context.unbind(DomainStartedEvent.class, this);
        context.unbind(DomainStoppedEvent.class, this);
        context.unbind(GetAllowedWebUiRequest.class, this);
        EventContext enclosedContext = context.getEnclosedContext();
        if (enclosedContext != null) {
            enclosedContext.unbind(DomainDestroyedEvent.class, this);
        }
        super.unbindEvents();
    }

    /**
     * Turns a false condition into a ProcessException carrying a log text and a response key for
     * the error view.
     */
    private void assertIsTrue(boolean condition, String message, String responseKey) throws ProcessException {
        if (!condition) {
            throw new ProcessException(message, responseKey);
        }
    }

    private void assertDomainStarted() throws ProcessException {
        // The started check applies only when the context is a Domain; any other context passes.
        if (context instanceof Domain) {
            assertIsTrue(((Domain) context).isStarted(), messages[31], messages[32]);
        }
    }

    private void processLoginRequest(WebRequest webRequest) {
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(webRequest.getRequest());
            // Any earlier client session tied to this HTTP session is closed before a new login is
            // attempted.
            requestContext.closeSession();
            verifyCircumstances(webRequest, requestContext);
            login(webRequest);
            // On success the browser is redirected to DEFAULT_URL; only ProcessException is
            // caught, so other exceptions propagate after the finally block marks the request
            // handled.
            new RedirectView(DEFAULT_URL).render(webRequest.getRequest(), webRequest.getResponse());
        } catch (ProcessException e) {
            logger2.log(Level.INFO, messages[0], e);
            e.setupResult(webRequest.getResponseResult());
            createLoginView(webRequest).render(webRequest.getRequest(), webRequest.getResponse());
        } finally {
            webRequest.setHandled();
        }
    }

    /**
     * Checks run in order and the first failure decides the error shown. Example: a GET carrying
     * domain and login passes the first check, while a GET without a domain fails it with null
     * text and key; then the login must be a valid string, the scheme must be enabled and applets
     * allowed.
     */
    private void verifyCircumstances(WebRequest webRequest, RequestContext requestContext) throws ProcessException {
        assertIsTrue(!isGetMethod(requestContext) || isAutoLogin(webRequest), null, null);
        assertIsTrue(StringTools.isValidString(webRequest.getLogin()), messages[18], messages[24]);
        assertIsTrue(!isHttpScheme(requestContext) || httpAllowed, messages[23], messages[19]);
        assertIsTrue(!isHttpsScheme(requestContext) || httpsAllowed, messages[21], messages[17]);
        assertIsTrue(appletAllowed, messages[22], messages[20]);
    }

    private View createLoginView(WebRequest webRequest) {
        // Login page flags come from the web configuration and a UI-selection request on the web
        // application's context.
        EventContext applicationContext = WebTools.getWebAppContext(webRequest.getRequest()).getApplicationContext();
        WebConfiguration configuration = new WebConfigurationEvent(applicationContext).dispatch().getConfiguration();
        View view = new JstlView(messages[29]).addObject(webRequest.getResponseResult());
        view.addObject(messages[26], Boolean.valueOf(new UiSelectionRequest(applicationContext).fire().isDenied()));
        view.addObject(messages[28], Boolean.valueOf(configuration.getLostPasswordEnabled()));
        view.addObject(messages[25], Boolean.valueOf(configuration.getDomainVisible()));
        view.addObject(messages[27], configuration.getDefaultDomain());
        return view;
    }

    private boolean isAutoLogin(WebRequest webRequest) {
        // Auto-login means a GET that already carries both a valid domain and a valid login.
        return isGetMethod(webRequest.getRequestContext()) && StringTools.isValidString(webRequest.getDomain()) && StringTools.isValidString(webRequest.getLogin());
    }

    /**
     * The session is bound and listed before any check runs. A secured account is refused over a
     * scheme matching HTTP_SCHEME: a secured account over HTTPS is accepted, over plain HTTP a
     * SecurityException is thrown and caught below.
     */
    private void login(WebRequest webRequest) throws ProcessException {
        ClientSessionContext session = createSession(webRequest.getRequest(), appletSessionContext);
        session.bind(SessionEvent2.class, this);
        sessions.add(session);
        try {
            verifyConnectionPermissions(session, true);
            AccountRequest accountRequest = authenticate(session, webRequest.getLogin(), webRequest.getPassword());
            if ((!accountRequest.getAccount().isSecured()) || (!isHttpScheme(webRequest.getRequest().getScheme()))) {
                // Account, group and folder are stored as session attributes for the command
                // events dispatched later on this session.
                session.setAttribute(messages[16], accountRequest.getAccount());
                session.setAttribute(messages[14], accountRequest.getGroup());
                session.setAttribute(messages[8], accountRequest.getFolder());
                setupHttpSession(webRequest, session);
                new MessageEvent(session, webRequest.getLogin(), true, "").fire();
                return;
            } else throw new SecurityException();
        } catch (RequestFailure e) {
            session.setAttribute(messages[7], e.getMessage());
            session.disconnect();
            throw new ProcessException(messages[4], messages[6]);
        } catch (ConnectionLimitException e) {
            session.setAttribute(messages[7], e.getMessage());
            session.disconnect();
            throw new ProcessException(messages[12], messages[11]);
        } catch (Request.RequestException e) {
            session.disconnect();
            throw new ProcessException(messages[3], messages[9]);
        } catch (SecurityException e) {
            session.setAttribute(messages[7], messages[10]);
            session.disconnect();
            throw new ProcessException(messages[13], messages[5]);
        } catch (Exception e) {
            session.disconnect();
            throw new ProcessException(messages[15] + e, messages[2]);
        }
    }

    private ClientSessionContext createSession(HttpServletRequest request, EventContext appletContext) {
        // Settings are copied onto the session before the events fire, so listeners of
        // PayloadEvent2 and HandlerEvent already see them.
        ClientSessionContext session = new ConnectionContext(appletContext, new WebConnection(request, null, null), true);
        session.setAttribute(messages[37], redirectionUrl);
        session.setAttribute(messages[35], showLoginInfo);
        session.setAttribute(messages[34], showAccountLink);
        session.setAttribute(messages[36], documentViewerEnabled);
        // The new session is announced on the parent context, then HandlerEvent is dispatched on
        // the session itself.
        new PayloadEvent2(appletContext, session).fire();
        new HandlerEvent(session).dispatch();
        return session;
    }

    private void verifyConnectionPermissions(ClientSessionContext session, boolean appletRequired) throws Request.RequestException {
        // Asks the session's handlers to admit the remote address and port; a refusal surfaces as
        // a RequestException to the caller.
        session.post(new ResourceRequest(session.getConnection().getRemoteAddress(), session.getConnection().getRemotePort(), appletRequired));
    }

    private AccountRequest authenticate(ClientSessionContext session, String alias, String password) throws Exception {
        try {
            return session.post(new AccountRequest(alias, password, session.getConnection().getRemoteAddress()));
        } catch (Exception e) {
            // Every failed authentication is reported before rethrowing, using the exception's
            // message or, when that is null, its toString.
            new MessageEvent(session, alias, false, e.getMessage() != null ? e.getMessage() : e.toString()).fire();
            throw e;
        }
    }

    private void setupHttpSession(WebRequest webRequest, ClientSessionContext session) {
        RequestContext requestContext = webRequest.getRequestContext();
        // Binds the client session to the HTTP session; the marker attribute under this class's
        // name is what isCommandRequest later looks for.
        requestContext.setSession(session);
        requestContext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestContext.setHttpSessionAttribute(UiToken.class.getName(), new UiToken(webRequest.getUiType()));
        requestContext.setAuthentication(new AuthToken(webRequest.getDomain(), webRequest.getLogin(), webRequest.getPassword()));
    }

    private void proccessSessionRequest(String commandName, WebRequest webRequest) {
        try {
            assertDomainStarted();
            RequestContext requestContext = new RequestContext(webRequest.getRequest());
            ResponseContext responseContext = new ResponseContext(webRequest.getResponse());
            // A response result left by an earlier request is carried into this response.
            ResponseResult responseResult = WebTools.getResponseResult(webRequest.getRequest());
            if (responseResult != null) {
                responseContext.setResult(responseResult);
            }
            createMessage(commandName, requestContext, responseContext).dispatch();
        } catch (ProcessException e) {
            logger2.log(Level.INFO, messages[1] + commandName, e);
            e.setupResult(webRequest.getResponseResult());
            createLoginView(webRequest).render(webRequest.getRequest(), webRequest.getResponse());
        } catch (Throwable e) {
            logger2.log(Level.WARNING, messages[1] + commandName, e);
            webRequest.getResponseResult().setErrorKey(messages[2]);
            createLoginView(webRequest).render(webRequest.getRequest(), webRequest.getResponse());
        } finally {
            webRequest.setHandled();
        }
    }

    /**
     * The command name is a session attribute key whose value is an event class with a public
     * constructor taking RequestContext and ResponseContext; if the attribute is null, the cast
     * gives null and getConstructor throws NullPointerException, which both callers catch.
     */
    private NamedEvent createMessage(String commandName, RequestContext requestContext, ResponseContext responseContext) throws Exception {
        Class eventClass = (Class) requestContext.getSession().getAttribute(commandName);
        Constructor constructor = eventClass.getConstructor(RequestContext.class, ResponseContext.class);
        return (NamedEvent) constructor.newInstance(new Object[]{requestContext, responseContext});
    }

    private ClientSessionContext login(WebDavRequest webRequest) throws Exception {
        // Parented by the service, not by appletSessionContext, and never added to sessions, so
        // WebDAV sessions do not affect hasCorrespondedWebSession.
        ClientSessionContext session = createSession(webRequest.getRequest(), this);
        // The applet permission is required only when no applet session exists from the same
        // remote address; an address with an earlier applet login posts the check with false.
        verifyConnectionPermissions(session, !hasCorrespondedWebSession(session));
        AccountRequest accountRequest = authenticate(session, webRequest.getLogin(), webRequest.getPassword());
        // Same secured-account rule as the applet login, but failures propagate to handle, which
        // answers 503.
        if ((!accountRequest.getAccount().isSecured()) || (!isHttpScheme(webRequest.getRequest().getScheme()))) {
            session.setAttribute(messages[16], accountRequest.getAccount());
            session.setAttribute(messages[14], accountRequest.getGroup());
            session.setAttribute(messages[8], accountRequest.getFolder());
            setupHttpSession(webRequest, session);
            return session;
        } else throw new SecurityException();
    }

    private boolean hasCorrespondedWebSession(ClientSessionContext session) {
        // The lock is required because iterating a synchronized list is not itself synchronized;
        // matching is by exact remote address string.
        synchronized (sessions) {
            String sessionAddress = session.getConnection().getRemoteAddress();
            Iterator iterator = sessions.iterator();
            while (iterator.hasNext()) {
                ClientSessionContext sessionElement = (ClientSessionContext) iterator.next();
                if (sessionElement.getConnection().getRemoteAddress().equals(sessionAddress)) return true;
            }
            return false;
        }
    }

    private void setupHttpSession(WebDavRequest webRequest, ClientSessionContext session) {
        // Unlike the applet variant, this builds its own RequestContext from the raw request and
        // always records the applet UI token.
        RequestContext requestContext = new RequestContext(webRequest.getRequest());
        requestContext.setSession(session);
        requestContext.setHttpSessionAttribute(getClass().getName(), Boolean.TRUE);
        requestContext.setHttpSessionAttribute(UiToken.class.getName(), UiToken.APPLET);
        requestContext.setAuthentication(new AuthToken(webRequest.getDomain(), webRequest.getLogin(), webRequest.getPassword()));
    }

    private boolean isCommandRequest(WebRequest webRequest) {
        // Conditions are evaluated left to right, so the marker and session lookups run only after
        // the HTTP session check passes.
        return webRequest.getRequest().getSession() != null && webRequest.getRequestContext().getHttpSessionAttribute(getClass().getName()) != null && !webRequest.getRequestContext().getSession().isOpen();
    }

    private boolean isGetMethod(RequestContext requestContext) {
        return GET_METHOD.equalsIgnoreCase(requestContext.getRequest().getMethod());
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

    private boolean isAllowedScheme(String scheme) {
        // A scheme counts only if it matches a constant and that protocol is enabled; for example
        // an HTTPS request with httpsAllowed false is refused even when httpAllowed is true.
        return (isHttpScheme(scheme) && httpAllowed) || (isHttpsScheme(scheme) && httpsAllowed);
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed mask; longer inputs are returned
     * unchanged as a fresh array.
     */
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x6f);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, so positions 0 and
     * 5 use the same key, then interns the resulting string.
     */
    private static String xorDecode(char[] chars) {
        int index = 0;
        for (int i = 0, n = chars.length; i < n; i++) {
            chars[i] = (char) (chars[i] ^ (
                    index == 0 ? 0x6a :
                            index == 1 ? 0x2d :
                                    index == 2 ? 0x14 :
                                            index == 3 ? 0x3a : 0x6f
            )
            );
            index = (index + 1) % 5;
        }
        return new String(chars).intern();
    }

    /**
     * Texts used by index throughout for log lines, session attribute names, view names and
     * response keys.
     */
    private static final String[] messages;

    static {
        // All 38 slots are filled once here, after the constants above are initialized in textual
        // order.
        String[] strings = new String[38];
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        strings[14] = xorDecode(toXorChars(""));
        strings[15] = xorDecode(toXorChars(""));
        strings[16] = xorDecode(toXorChars(""));
        strings[17] = xorDecode(toXorChars(""));
        strings[18] = xorDecode(toXorChars(""));
        strings[19] = xorDecode(toXorChars(""));
        strings[20] = xorDecode(toXorChars(""));
        strings[21] = xorDecode(toXorChars(""));
        strings[22] = xorDecode(toXorChars(""));
        strings[23] = xorDecode(toXorChars(""));
        strings[24] = xorDecode(toXorChars(""));
        strings[25] = xorDecode(toXorChars(""));
        strings[26] = xorDecode(toXorChars(""));
        strings[27] = xorDecode(toXorChars(""));
        strings[28] = xorDecode(toXorChars(""));
        strings[29] = xorDecode(toXorChars(""));
        strings[30] = xorDecode(toXorChars(""));
        strings[31] = xorDecode(toXorChars(""));
        strings[32] = xorDecode(toXorChars(""));
        strings[33] = xorDecode(toXorChars(""));
        strings[34] = xorDecode(toXorChars(""));
        strings[35] = xorDecode(toXorChars(""));
        strings[36] = xorDecode(toXorChars(""));
        strings[37] = xorDecode(toXorChars(""));
        messages = strings;
    }
}
