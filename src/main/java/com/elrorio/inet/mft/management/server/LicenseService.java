/*
 * Enforces license limits for the management server. actualStart loads and validates a license
 * record from the settings file, or falls back to the default license on any failure. It then
 * picks the ServiceTypeProvider mapped to the license email, restores the last check time and
 * binds this service to many request and event types. Each handler reads currentLicense,
 * currentProvider, lastCheckMillis or connectionCount to deny or fail a request, or to answer with
 * license data. Connection counts come from user events on each domain seen in
 * handle(ServiceStateEvent).
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.DataFileException;
import com.elrorio.IntegrityException;
import com.elrorio.Settings;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.RequestFailure;
import com.elrorio.inet.ResourceRequest;
import com.elrorio.inet.ResourceRequestHandler;
import com.elrorio.inet.ssl.SslProxyConnection;
import com.elrorio.inet.http.HttpClient;
import com.elrorio.inet.http.HttpException;
import com.elrorio.inet.mime.MessageException;
import com.elrorio.inet.mft.EmptyRequest;
import com.elrorio.inet.mft.EmptyRequestHandler;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainsQueryEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetLicenseMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LicenseMsg;
import com.elrorio.inet.mft.management.messages.LicenseMsg$Assembler;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest;
import com.elrorio.inet.mft.transport.web.common.EmailFileAllowedRequest$Handler;
import com.elrorio.inet.mft.transport.web.common.GetAppletLicenseKeyRequest;
import com.elrorio.inet.mft.transport.web.common.GetAppletLicenseKeyRequest$Handler;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.Request;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.service.AbstractService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseService extends AbstractService<EventContext> implements
        CurrentTimeHandler,
        TbRequestHandler,
        ConnectionEventHandler3,
        GetLicenseMsg$Handler,
        LifecycleHandler,
        ServiceEventHandler4,
        ManagementEventHandler2,
        DomainEventHandler,
        ResourceRequestHandler,
        UserConnectEvent.Handler,
        UserDisconnectEvent.Handler,
        ConnectionEventHandler,
        UiSelectionRequest.Handler,
        EmailFileAllowedRequest$Handler,
        EmptyRequestHandler,
        SessionEventHandler,
        GetAppletLicenseKeyRequest$Handler {

    /**
     * Registered on every client session in handle(PayloadEvent2), so that the license request and
     * reply messages can travel over that session.
     */
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
    	new GetLicenseMsg$Assembler(),
    	new LicenseMsg$Assembler()
    };
    /**
     * One hour, 60 * 60 * 1000 = 3,600,000 ms. handle(CurrentTimeEvent) uses it to decide which
     * check times are written to lastRunFile.
     */
    private static final long HOUR_MILLIS = 60 * 60 * 1000;

    private final DataFile<Settings> settingsFile;
    private final LicenseRecord defaultLicense;
    private final String name;
    private final String baseUrl;
    private final String expectedResponse;
    private final Map<String, ServiceTypeProvider> providersByEmail;
    private final ServiceTypeProvider defaultProvider;
    private final String appletLicenseKey;
    private final DataFile<Long> lastRunFile;

    private final Logger logger;

    /**
     * Stays null until actualStart runs, so none of the handlers may run before the service has
     * started.
     */
    private LicenseRecord currentLicense;
    /**
     * Chosen from the email of currentLicense, so it must be set after the license.
     */
    private ServiceTypeProvider currentProvider;
    /**
     * Seeded from lastRunFile at start, and only moves forward. It is the reference time passed to
     * every ValidityWindow check.
     */
    private long lastCheckMillis;
    /**
     * Rises and falls with user connect and disconnect events on bound domains. Both updates are
     * synchronized on this service. The SSL check in handle(ResourceRequest) uses it as its count.
     */
    private long connectionCount;
    
    static {
        // Builds the message table once, at class load. Each entry passes through toXorChars and
        // then xorDecode. Assigning strings here, before its declaration, is legal because it is a
        // simple-name assignment inside a static initializer.
        strings = new String[]{ 
        		/* 0 */ xorDecode(toXorChars("")),
        		/* 1 */ xorDecode(toXorChars("")),
        		/* 2 */ xorDecode(toXorChars("")),
        		/* 3 */ xorDecode(toXorChars("")),
        		/* 4 */ xorDecode(toXorChars("")),
        		/* 5 */ xorDecode(toXorChars("")),
        		/* 6 */ xorDecode(toXorChars("")),
        		/* 7 */ xorDecode(toXorChars("")),
        		/* 8 */ xorDecode(toXorChars("")),
        		/* 9 */ xorDecode(toXorChars("")),
        		/* 10 */ xorDecode(toXorChars("")),
        		/* 11 */ xorDecode(toXorChars("")),
        		/* 12 */ xorDecode(toXorChars("")),
        		/* 13 */ xorDecode(toXorChars("")),
        		/* 14 */ xorDecode(toXorChars("")),
        		/* 15 */ xorDecode(toXorChars("")),
        		/* 16 */ xorDecode(toXorChars("")),
        		/* 17 */ xorDecode(toXorChars("")),
        		/* 18 */ xorDecode(toXorChars("")),
        		/* 19 */ xorDecode(toXorChars("")),
        		/* 20 */ xorDecode(toXorChars("")),
        		/* 21 */ xorDecode(toXorChars("")),
        		/* 22 */ xorDecode(toXorChars("")),
        		/* 23 */ xorDecode(toXorChars("")),
        		/* 24 */ xorDecode(toXorChars("")),
        		/* 25 */ xorDecode(toXorChars("")),
        		/* 26 */ xorDecode(toXorChars("")),
        		/* 27 */ xorDecode(toXorChars("")),
        		/* 28 */ xorDecode(toXorChars("")),
        		/* 29 */ xorDecode(toXorChars("")),
        		/* 30 */ xorDecode(toXorChars("")),
        		/* 31 */ xorDecode(toXorChars("")),
        		/* 32 */ xorDecode(toXorChars("")),
        		/* 33 */ xorDecode(toXorChars("")),
        		/* 34 */ xorDecode(toXorChars("")),
        		/* 35 */ xorDecode(toXorChars("")),
        		/* 36 */ xorDecode(toXorChars("")),
        		/* 37 */ xorDecode(toXorChars("")),
        		/* 38 */ xorDecode(toXorChars("")),
        		/* 39 */ xorDecode(toXorChars("")),
        		/* 40 */ xorDecode(toXorChars(""))
        };
    }

    /**
     * Texts used by index across the class: log messages, denial messages, URL parts, toString
     * labels and the sanitize pattern. The logger name is entry 39.
     */
    private static final String[] strings;
    
    public LicenseService(DataFile<Settings> settings,
                          LicenseRecord defaultLicense,
                          String name,
                          String baseUrl,
                          String expectedResponse,
                          Map<String, ServiceTypeProvider> providersByEmail,
                          ServiceTypeProvider defaultProvider,
                          String appletLicenseKey,
                          DataFile<Long> lastRunFile) {
        // Every argument except appletLicenseKey goes through Assert.notNull. A null
        // appletLicenseKey is stored as it is, and a qualifying GetAppletLicenseKeyRequest would
        // then receive null.
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(baseUrl);
        this.baseUrl = baseUrl;
        Assert.notNull(settings);
        this.settingsFile = settings;
        Assert.notNull(providersByEmail);
        this.providersByEmail = providersByEmail;
        Assert.notNull(defaultLicense);
        this.defaultLicense = defaultLicense;
        Assert.notNull(defaultProvider);
        this.defaultProvider = defaultProvider;
        this.appletLicenseKey = appletLicenseKey;
        Assert.notNull(expectedResponse);
        this.expectedResponse = expectedResponse;
        Assert.notNull(lastRunFile);
        this.lastRunFile = lastRunFile;
        // Set before logCreated, which reads it.
        this.logger = Logger.getLogger(strings[39]);
        logCreated();
    }

    public synchronized void handle(CurrentTimeEvent event) {
        // Licenses without an expiry date never advance the clock or write lastRunFile.
        if (this.currentLicense.getExpiryDate() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // A system time earlier than the last seen time is ignored, so lastCheckMillis never moves
        // backward.
        if (now < lastCheckMillis) {
            return;
        }
        lastCheckMillis = now;
        // Persists only when the time is an exact multiple of HOUR_MILLIS: 7,200,000 is written,
        // 7,200,001 is not.
        if (lastCheckMillis % HOUR_MILLIS == 0) {
            persistLastRun();
        }
    }

    public void processRequest(ServiceClassRequest request, EventContext context) throws Request.RequestException {
        // Throws RequestException for any event class the current provider does not allow, which
        // stops the request.
        if (!currentProvider.isRequestClassAllowed(request.getEventClass())) {
            throw new Request.RequestException(request, strings[3]);
        }
    }

    public void handle(PayloadEvent2 event) {
        // Runs for each new client session: it routes GetLicenseMsg to this service and registers
        // the license message assemblers.
        ClientSessionContext session = event.getPayload();
        session.bind(GetLicenseMsg.class, this);
        ManagerService.registerAssemblers(session, assemblers);
    }

    public void handle(GetLicenseMsg msg) {
        // Replies on the same session with the same message id. loadInterfaces returns an empty
        // array on failure, so the reply is sent even when the interfaces can't be read.
        new LicenseMsg(msg.getSession(), msg.getId(), currentLicense,
                currentProvider.getAllowedDescriptorClasses(),
                currentProvider.isServicePermitted(),
                currentProvider.getLicenseOptions(),
                loadInterfaces()).send();
        msg.setHandled();
    }

    public synchronized void onLifecycle(ServiceStopPermissionRequest request) {
        // The running-service count is the number of domains returned by a DomainsQueryEvent. If
        // the provider's lifecycle checker reports isBefore for that count, the expiry date and
        // lastCheckMillis, the stop is denied.
        int servicesRunning = new DomainsQueryEvent(context).dispatch().getDomains().length;
        Date expiry = currentLicense.getExpiryDate();
        ValidityWindow checker = currentProvider.getLifecycleRequestChecker();
        if (checker.isBefore(servicesRunning, expiry, lastCheckMillis)) {
            // The denial text is built from the license email and the checker's value for the
            // expiry and the current check time.
            String msg = String.format(strings[7], currentLicense.getEmail(), checker.valueFor(expiry, lastCheckMillis));
            PermissionException denied = new PermissionException(msg);
            request.setDenied(denied);            
        }
    }

    public synchronized void handleEvent(ConnectionLimitRequest request) {
        int clientLimit = request.getLimit();
        Date expiry = currentLicense.getExpiryDate();
        ValidityWindow checker = currentProvider.getConnectionLimitChecker();
        // Same scheme as the stop check, but it tests the requested client limit with the
        // provider's connection-limit checker.
        if (checker.isBefore(clientLimit, expiry, lastCheckMillis)) {
            String msg = String.format(strings[6], currentLicense.getEmail(), checker.valueFor(expiry, lastCheckMillis));
            PermissionException denied = new PermissionException(msg);
            request.setDenied(denied);
        }
    }

    public void handle(ResourceRequest request, EventContext context) throws Request.RequestException {
        boolean secure = request.isSecure();
        // Only secure requests are checked; plain requests always pass. The SSL checker is given
        // the current connection count, and a RequestFailure is thrown when isBefore holds.
        if (secure) {
            ValidityWindow checker = currentProvider.getSslChecker();
            if (checker.isBefore(connectionCount, currentLicense.getExpiryDate(), lastCheckMillis)) {
                throw new RequestFailure(request, strings[18]);
            }
        }
    }

    public void handle(ServiceLookupRequest request) {
        // contains compares Class objects by equality, so only the descriptor's exact class
        // matches. A subclass of an allowed class is denied.
        if (!Arrays.asList(currentProvider.getAllowedDescriptorClasses()).contains(request.getDescriptor().getClass())) {
            PermissionException denied = new PermissionException(String.format(strings[20], request.getDescriptor()));
            request.setDenied(denied);
        }
    }

    public void handleConnection(ServicePermissionRequest request) {
        if (!currentProvider.isServicePermitted()) {
            request.setDenied(new PermissionException(strings[36]));
        }
    }

    public synchronized void handle(ServiceStateEvent event) {
        Domain domain = event.getPayload();
        // Hooks this service into each domain that reports a state event, so that the domain's
        // resource requests and user connect and disconnect events reach the handlers here.
        domain.attach(this, ResourceRequest.class);
        domain.bind(UserConnectEvent.class, this);
        domain.bind(UserDisconnectEvent.class, this);
    }

    public synchronized void handle(UserConnectEvent event) {
        // The counter only stays accurate if each connect on a bound domain is matched by a
        // disconnect.
        connectionCount++;
    }

    public synchronized void handle(UserDisconnectEvent event) {
        connectionCount--;
    }

    public void handle(UiSelectionRequest request) {
        if (!currentProvider.isUiSelectionAllowed()) {
            request.setDenied(new PermissionException(strings[38]));
        }
    }

    public void handle(EmailFileAllowedRequest request) {
        if (!currentProvider.isEmailFileAllowed()) {
            // Denies the request when the current provider forbids email file use.
            request.setDenied(new PermissionException(strings[3]));
        }
    }

    public boolean handle(EmptyRequest request, EventContext context) throws Request.RequestException {
        // Returns true only when the provider allows empty requests; otherwise it throws, and
        // nothing is returned.
        if (!currentProvider.isEmptyRequestAllowed()) {
            throw new Request.RequestException(request, strings[9]);
        }
        return true;
    }

    public void handleSession(LicenseEvent event) {
        // When loading failed, this hands out the default license.
        event.setLicense(currentLicense);
    }

    public void handle(GetAppletLicenseKeyRequest request) {
        // The key is given only for a license without an expiry date whose provider does not
        // restrict it. In every other case the request is left untouched.
        if (currentLicense.getExpiryDate() == null && !currentProvider.isAppletKeyRestricted()) {
            request.setLicenseKey(appletLicenseKey);
        }
    }

    // Sends the license details to baseUrl; fails when the reply equals expectedResponse.
    public void verifyLicense() throws Exception {
        try {
            // A null company or email makes sanitize throw NullPointerException, which the
            // RuntimeException catch logs.
            String company = sanitize(currentLicense.getCompany());
            // A license without a note uses a fixed text in its place. The note is not sanitized.
            String note = currentLicense.getNote() != null ? currentLicense.getNote() : strings[16];
            String email = sanitize(currentLicense.getEmail());
            // Joins baseUrl, company, note and email with a fixed separator text before each of
            // the three values.
            String licenseUrl = baseUrl + strings[15] + company + strings[14] + note + strings[12] + email;
            SslProxyConnection connection = new SslProxyConnection();
            // 10,000 ms.
            connection.setTimeout(10000);
            HttpClient httpClient = new HttpClient(connection);
            // The reply is trimmed and then compared with expectedResponse, ignoring case.
            String response = httpClient.get(licenseUrl).getText().trim();
            if (expectedResponse.equalsIgnoreCase(response)) {
                throw new Exception(strings[13]);
            }
        } catch (MessageException e) {
            logFailure(e);
        } catch (HttpException e) {
            logFailure(e);
        } catch (RuntimeException e) {
            logFailure(e);
        }
    }

    public String toString() {
        // Includes the whole configuration and the live state, appletLicenseKey and
        // expectedResponse among them, with each field preceded by a label from the table.
        return strings[24] + name + '\'' +
                strings[30] + baseUrl + '\'' +
                strings[22] + settingsFile +
                strings[27] + providersByEmail +
                strings[31] + defaultLicense +
                strings[28] + defaultProvider +
                strings[32] + appletLicenseKey + '\'' +
                strings[29] + expectedResponse + '\'' +
                strings[25] + currentLicense +
                strings[23] + currentProvider +
                strings[26] + connectionCount +
                '}';
    }

    protected void actualStart() throws Exception {
        // selectProvider reads currentLicense, so the license must be loaded first. Handlers are
        // registered last, after the license, provider and check time are all set.
        currentLicense = loadLicense();
        currentProvider = selectProvider();
        lastCheckMillis = readLastRunTime();
        logStarted();
        registerHandlers();
    }

    protected void actualStop() {
        // Removes the registrations made in registerHandlers, listed one by one in the same way.
        unregisterHandlers();
        logStopped();
    }

    protected void actualDispose() {
        logDisposed();
    }

    private void registerHandlers() {
        // attach is used for the types whose handler takes a context argument, and bind for the
        // rest. unregisterHandlers must keep mirroring this list.
        context.attach(this, ServiceClassRequest.class);
        context.attach(this, EmptyRequest.class);
        context.bind(CurrentTimeEvent.class, this);
        context.bind(ServiceStopPermissionRequest.class, this);
        context.bind(ConnectionLimitRequest.class, this);
        context.bind(PayloadEvent2.class, this);
        context.bind(ServiceStateEvent.class, this);
        context.bind(ServiceLookupRequest.class, this);
        context.bind(ServicePermissionRequest.class, this);
        context.bind(LicenseEvent.class, this);
        context.bind(EmailFileAllowedRequest.class, this);
        context.bind(GetAppletLicenseKeyRequest.class, this);
        context.bind(UiSelectionRequest.class, this);
    }

    private void unregisterHandlers() {
        context.detach(this, ServiceClassRequest.class);
        context.detach(this, EmptyRequest.class);
        context.unbind(CurrentTimeEvent.class, this);
        context.unbind(ServiceStopPermissionRequest.class, this);
        context.unbind(ConnectionLimitRequest.class, this);
        context.unbind(PayloadEvent2.class, this);
        context.unbind(ServiceStateEvent.class, this);
        context.unbind(ServiceLookupRequest.class, this);
        context.unbind(ServicePermissionRequest.class, this);
        context.unbind(LicenseEvent.class, this);
        context.unbind(EmailFileAllowedRequest.class, this);
        context.unbind(GetAppletLicenseKeyRequest.class, this);
        context.unbind(UiSelectionRequest.class, this);
    }

    private long readLastRunTime() {
        try {
            return lastRunFile.read();
        } catch (Exception e) {
            logReadError(e);
            // A file that can't be read starts the check clock at startup time.
            return System.currentTimeMillis();
        }
    }

    private void persistLastRun() {
        try {
            // A failed write is logged at FINE and ignored; the time kept in memory is not
            // affected.
            lastRunFile.write(lastCheckMillis);
        } catch (Exception e) {
            logWriteError(e);
        }
    }

    private NetworkInterfaceInfo[] loadInterfaces() {
        try {
            return NetworkInterfaceInfo.getSystemInterfaces();
        } catch (Exception e) {
            logInterfaceError(e);
            return new NetworkInterfaceInfo[0];
        }
    }

    private LicenseRecord loadLicense() {
        try {
            // Any read or validation failure yields defaultLicense. DataFileException and
            // IntegrityException are logged as a missing license, IOException as an I/O error, and
            // any other exception as unexpected. The catch for Exception must stay last.
            LicenseRecord result = new LicenseRecord(settingsFile.read());
            validate(result);
            return result;
        } catch (DataFileException ignore) {
            logLicenseMissing();
            return defaultLicense;
        } catch (IntegrityException ignore) {
            logLicenseMissing();
            return defaultLicense;
        } catch (IOException ignore) {
            logLicenseIoError();
            return defaultLicense;
        } catch (Exception ignore) {
            logUnexpectedError();
            return defaultLicense;
        }
    }

    private void validate(LicenseRecord license) throws Exception {
        // Each check throws on failure, and loadLicense turns that into the default license.
        checkLicensee(license);
        checkHostAddress(license);
    }

    private void checkLicensee(LicenseRecord license) throws Exception {
        // The name in the license must equal this service's name exactly, including case.
        if (!name.equals(license.getName())) {
            throw new Exception(strings[4]);
        }
    }

    // Passes only when a local interface has one of the addresses the license host resolves to.
    private void checkHostAddress(LicenseRecord license) throws Exception {
        // The license note holds the host name. A license without a note skips this check.
        String host = license.getNote();
        if (host == null) {
            return;
        }
        // An unresolvable host throws UnknownHostException, a subclass of IOException, so
        // loadLicense logs it as an I/O error. InetAddress equality compares addresses, not host
        // names.
        List allowed = Arrays.asList(InetAddress.getAllByName(host));
        Enumeration en1 = NetworkInterface.getNetworkInterfaces();
        while (en1.hasMoreElements()) {
            NetworkInterface iface = (NetworkInterface) en1.nextElement();
            Enumeration en2 = iface.getInetAddresses();
            while (en2.hasMoreElements()) {
                InetAddress addr = (InetAddress) en2.nextElement();
                if (allowed.contains(addr)) {
                    return;
                }
            }
        }
        // Reached only when no address on any local interface is in the resolved list.
        throw new Exception(strings[1]);
    }

    private String sanitize(String str) {
        // Replaces every match of the regular expression in entry 35 with entry 34, using
        // String.replaceAll.
        return str.replaceAll(strings[35], strings[34]);
    }

    private ServiceTypeProvider selectProvider() throws Exception {
        // The license email is looked up as it stands. An email with no entry in the map falls
        // back to defaultProvider, and the fallback is logged at INFO.
        ServiceTypeProvider provider = providersByEmail.get(currentLicense.getEmail());
        if (provider != null) {
            return provider;
        } else {
            logProviderFallback();
            return defaultProvider;
        }
    }

    private void logCreated() {
        // Returns before logging when FINER is disabled. The same early-return pattern guards
        // every log helper below.
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[37]);
    }

    private void logStarted() {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[21]);
    }

    private void logStopped() {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[19]);
    }

    private void logDisposed() {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, strings[0]);
    }

    private void logFailure(Exception e) {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[40], e);
    }

    private void logProviderFallback() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        // The level check above skips building this concatenated message when INFO is off.
        logger.log(Level.INFO, strings[2] + currentLicense.getEmail());
    }

    private void logReadError(Exception e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[17], e);
    }

    private void logWriteError(Exception e) {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, strings[11], e);
    }

    private void logInterfaceError(Exception e) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        logger.log(Level.WARNING, strings[8], e);
    }

    private void logLicenseMissing() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[10]);
    }

    private void logLicenseIoError() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[5]);
    }

    private void logUnexpectedError() {
        if (!logger.isLoggable(Level.INFO)) {
            return;
        }
        logger.log(Level.INFO, strings[33]);
    }
    
    private static char[] toXorChars( String s ) {
    	char[] cs = s.toCharArray();
    	// Only a one-character input is changed here, XORed with 69, before xorDecode. Inputs of
    	// any other length are returned as they are.
    	if ( cs.length == 1 ) {
    		cs[0] ^= 69;
    	}
    	return cs;
    }
    
    private static String xorDecode( char[] cs ) {
    	// XORs each character in place with one of five constants chosen by its index modulo 5;
    	// for example, index 7 uses the constant of case 2. The result is interned, so equal texts
    	// share one String instance.
    	for ( int i = 0, len = cs.length; i < len; i++ ) {
    		int x;
    		switch ( i % 5 ) {
    		case 0:
    			x = 42;
    			break;
    		case 1:
    			x = 22;
    			break;
    		case 2:
    			x = 48;
    			break;
    		case 3:
    			x = 3;
    			break;
    		default:
    			x = 69;
    			break;
    		}
    		cs[i] ^= x;
    	}
    	return new String(cs).intern();
    }
}
