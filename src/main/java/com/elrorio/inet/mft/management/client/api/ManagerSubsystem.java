/*
 * Client-side entry point for administering a managed server over one event context. Construction
 * sets up a fresh CommonEventContext, applies default SSL parameters, then has ClientLauncher load
 * or create the service on that context. Connection state is kept by handlers on the context:
 * connect and disconnect dispatch events to open or close the connection and then fire
 * ManagerConnectedEvent or ManagerDisconnectedEvent, and isConnected probes it with a
 * ConnectionRequestEvent. Nearly every management call builds one ManagerTask bound to the same
 * context and runs it through executeRequest, which turns a task error into a ManagerException;
 * getters read the task's result only after it has run.
 */
package com.elrorio.inet.mft.management.client.api;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NotifyEvent;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.inet.mft.management.WebConfigurationTask;
import com.elrorio.inet.mft.management.StoreAccountTask;
import com.elrorio.inet.mft.management.DeleteAccountTask;
import com.elrorio.inet.mft.management.KickUserTask;
import com.elrorio.inet.mft.management.StoreAccountTemplateTask;
import com.elrorio.inet.mft.management.DeleteAccountTemplateTask;
import com.elrorio.inet.mft.management.StoreDomainTask;
import com.elrorio.inet.mft.management.client.ClientLauncher;
import com.elrorio.inet.mft.management.client.ConnectionOpenedEvent;
import com.elrorio.inet.mft.management.client.ConfigurationRequestEvent;
import com.elrorio.inet.mft.management.client.ConnectionRequestEvent;
import com.elrorio.inet.mft.management.client.ConfigurationChangeEvent;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.DeleteDomainTask;
import com.elrorio.inet.mft.management.SetAccessRulesTask;
import com.elrorio.inet.mft.management.StoreGroupTask;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.DeleteGroupTask;
import com.elrorio.inet.mft.management.SetAuthenticationServiceTask;
import com.elrorio.inet.mft.management.StoreMonitorTask;
import com.elrorio.inet.mft.management.DeleteMonitorTask;
import com.elrorio.inet.mft.management.SetDatastoreServiceTask;
import com.elrorio.inet.mft.management.StoreReportTask;
import com.elrorio.inet.mft.management.DeleteReportTask;
import com.elrorio.inet.mft.management.StoreResourceTask;
import com.elrorio.inet.mft.management.DeleteResourceTask;
import com.elrorio.inet.mft.management.SetDomainParametersTask;
import com.elrorio.inet.mft.management.SetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.TestAuthenticationServiceTask;
import com.elrorio.inet.mft.management.GetAccessRulesTask;
import com.elrorio.inet.mft.management.SetEventServiceTask;
import com.elrorio.inet.mft.management.TestDatastoreServiceTask;
import com.elrorio.inet.mft.management.GetAccountsTask;
import com.elrorio.inet.mft.management.TestLogServiceTask;
import com.elrorio.inet.mft.management.SetKeystoreTask;
import com.elrorio.inet.mft.management.TestResourceTask;
import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.inet.mft.management.SetLogServiceTask;
import com.elrorio.inet.mft.management.GetDirectoryMonitorsTask;
import com.elrorio.inet.mft.management.SetManagerConfigurationTask;
import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.SetPasswordServiceTask;
import com.elrorio.inet.mft.management.GetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetRestrictionServicesTask;
import com.elrorio.inet.mft.management.GetGroupsTask;
import com.elrorio.inet.mft.management.GetKeystoreTask;
import com.elrorio.inet.mft.management.GetLicenseTask;
import com.elrorio.inet.mft.management.SetTransportServices;
import com.elrorio.inet.mft.management.GetLog;
import com.elrorio.inet.mft.management.SetWebConfiguration;
import com.elrorio.inet.mft.management.GetManagerConfiguration;
import com.elrorio.inet.mft.management.StartDomain;
import com.elrorio.inet.mft.management.GetReports;
import com.elrorio.inet.mft.management.StartDomains;
import com.elrorio.inet.mft.management.StopDomain;
import com.elrorio.inet.mft.management.GetStatistics;
import com.elrorio.inet.mft.management.StopDomains;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.File;
import java.util.Properties;

public final class ManagerSubsystem {

    /**
     * Shared by every event and task this class creates, so they all reach the same handlers and
     * connection; getContext exposes it.
     */
    private final CommonEventContext context;

    /**
     * Computed once at class initialisation through xorToString and passed to
     * SSLContextTools.initDefaultParameters by the private constructor.
     */
    private static final String SSL_CONTEXT_DEFAULTS_FILE = xorToString(toXorChars(""));

    /**
     * Runs the private constructor first, then loads the service from the given file; any
     * exception, checked or not, is wrapped in a ManagerException. No connection is opened here;
     * call connect afterwards.
     */
    public ManagerSubsystem(String configLocation) throws ManagerException {
        this();
        try {
            ClientLauncher.loadService(context, new File(configLocation));
        } catch (Exception e) {
            throw new ManagerException(e);
        }
    }

    /**
     * Like the file-based constructor, but builds the service from an in-memory configuration
     * through ClientLauncher.createService; failures are likewise wrapped in a ManagerException.
     */
    public ManagerSubsystem(ManagerConfiguration configuration) throws ManagerException {
        this();
        try {
            ClientLauncher.createService(context, configuration);
        } catch (Exception e) {
            throw new ManagerException(e);
        }
    }

    /**
     * Both public constructors chain here before touching the context, so the context exists
     * before ClientLauncher uses it. The SSL defaults are applied on every construction, not once
     * per class.
     */
    private ManagerSubsystem() {
        this.context = new CommonEventContext();
        SSLContextTools.initDefaultParameters(SSL_CONTEXT_DEFAULTS_FILE);
    }

    /**
     * Answered by a handler on the context through a dispatched ConfigurationRequestEvent instead
     * of a ManagerTask, so no ManagerException is declared and handler failures surface as
     * whatever dispatch throws.
     */
    public synchronized ManagerConfiguration getConfiguration() {
        return new ConfigurationRequestEvent(context).dispatch().getConfiguration();
    }

    /**
     * Dispatches a ConfigurationChangeEvent with its third argument set to false; the change goes
     * to the context's handlers, unlike setManagerConfiguration, which sends a task.
     */
    public synchronized void setConfiguration(ManagerConfiguration configuration) {
        new ConfigurationChangeEvent(context, configuration, false).dispatch();
    }

    /**
     * Does nothing when a connection already exists. Otherwise the connection is opened first and
     * only then is ManagerConnectedEvent fired, so handlers may already use the connection. Any
     * Throwable from either step, including one thrown by a connected handler, is reported as a
     * ManagerException built from the fixed message s(0) alone.
     */
    public synchronized void connect() throws ManagerException {
        if (isConnected()) {
            return;
        }
        try {
            new ConnectionOpenedEvent(context).dispatch();
            new ManagerConnectedEvent(context, this).fire();
        } catch (Throwable e) {
            throw new ManagerException(s(0));
        }
    }

    /**
     * Does nothing when no connection exists. The steps run in order: fetch the connection, send
     * QuitMsg on it, close it, fire NotifyEvent, then fire ManagerDisconnectedEvent. A
     * HandleException at any step ends the method silently and skips the remaining steps; other
     * exceptions propagate.
     */
    public synchronized void disconnect() {
        if (!isConnected()) {
            return;
        }
        try {
            ConnectionRequestEvent connectionRequest = new ConnectionRequestEvent(context);
            ClientSessionContext connection = connectionRequest.dispatch().getConnection();
            QuitMsg.createOutgoing(connection).send();
            connection.disconnect();
            new NotifyEvent(context).fire();
            new ManagerDisconnectedEvent(context, this).fire();
        } catch (HandleException ignored) {
        }
    }

    /**
     * A dispatch that returns means some handler supplied a connection; a HandleException means
     * none did. The dispatched event is discarded, since only success or failure matters. connect
     * and disconnect call this while already holding the lock, which is allowed because Java
     * monitors are reentrant.
     */
    public synchronized boolean isConnected() {
        try {
            new ConnectionRequestEvent(context).dispatch();
            return true;
        } catch (HandleException e) {
            return false;
        }
    }

    public ManagerConfiguration getManagerConfiguration() throws ManagerException {
        GetManagerConfiguration task = new GetManagerConfiguration(context);
        // The task's result getter is read only after executeRequest returns, which means the task
        // ran and reported no error.
        executeRequest(task);
        return task.getConfiguration();
    }

    public void setManagerConfiguration(ManagerConfiguration config) throws ManagerException {
        executeRequest(new SetManagerConfigurationTask(context, config));
    }

    public WebConfiguration getWebConfiguration() throws ManagerException {
        WebConfigurationTask task = new WebConfigurationTask(context);
        executeRequest(task);
        return task.getConfiguration();
    }

    public void setWebConfiguration(WebConfiguration configuration) throws ManagerException {
        // Sends the configuration with an empty TaggedProperties array and an empty byte array as
        // the remaining task arguments.
        executeRequest(new SetWebConfiguration(context, configuration, new TaggedProperties[]{}, new byte[]{}));
    }

    public EmailServiceConfiguration getEmailServiceConfiguration() throws ManagerException {
        GetEmailServiceConfigurationTask task = new GetEmailServiceConfigurationTask(context);
        executeRequest(task);
        return task.getConfiguration();
    }

    /**
     * extraProperties goes to the task unchanged, next to the configuration.
     */
    public void setEmailServiceConfiguration(EmailServiceConfiguration configuration, Properties extraProperties) throws ManagerException {
        executeRequest(new SetEmailServiceConfigurationTask(context, configuration, extraProperties));
    }

    public LicenseRecord getLicense() throws ManagerException {
        GetLicenseTask task = new GetLicenseTask(context);
        executeRequest(task);
        return task.getLicense();
    }

    public CertificateMap getCertificates() throws ManagerException {
        // Each keystore getter runs its own GetKeystoreTask, so fetching certificates, public keys
        // and key pairs costs three separate requests.
        GetKeystoreTask task = new GetKeystoreTask(context);
        executeRequest(task);
        return task.getCertificates();
    }

    public PublicKeyMap getPublicKeys() throws ManagerException {
        GetKeystoreTask task = new GetKeystoreTask(context);
        executeRequest(task);
        return task.getPublicKeys();
    }

    public KeyPairMap getPrivateKeys() throws ManagerException {
        GetKeystoreTask task = new GetKeystoreTask(context);
        executeRequest(task);
        return task.getKeyPairs();
    }

    /**
     * Stores all four keystores in one task, so the caller passes the full intended set in a
     * single call.
     */
    public void setKeys(CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, PgpKeystore keyStorePGP) throws ManagerException {
        executeRequest(new SetKeystoreTask(context, certificateMap, publicKeyMap, keyPairMap, keyStorePGP));
    }

    /**
     * Lists every domain known to the server in one request; per-domain calls below take one of
     * these domains' names as domainName.
     */
    public DomainDescriptor[] getAllDomains() throws ManagerException {
        GetDomainsTask task = new GetDomainsTask(context);
        executeRequest(task);
        return task.getDomains();
    }

    public void addDomain(DomainDescriptor domainDescriptor) throws ManagerException {
        executeRequest(new StoreDomainTask(context, domainDescriptor));
    }

    public void deleteDomain(String domainName) throws ManagerException {
        executeRequest(new DeleteDomainTask(context, domainName));
    }

    /**
     * Only the description is sent, through SetDomainParametersTask; other domain settings stay as
     * stored.
     */
    public void setDomainDescription(String domainName, String description) throws ManagerException {
        executeRequest(new SetDomainParametersTask(context, domainName, description));
    }

    public void setAuthenticationService(String domainName, AuthenticationServiceDescriptor descriptor) throws ManagerException {
        executeRequest(new SetAuthenticationServiceTask(context, domainName, descriptor));
    }

    /**
     * Tests a service descriptor with the given credentials without binding it to a domain; a
     * failed test reaches the caller as a ManagerException through executeRequest.
     */
    public void testAuthenticationService(ServiceDescriptor descriptor, String authLogin, String authPassword) throws ManagerException {
        executeRequest(new TestAuthenticationServiceTask(context, descriptor, authLogin, authPassword));
    }

    public void setDatastoreService(String domainName, DatastoreServiceDescriptor descriptor) throws ManagerException {
        executeRequest(new SetDatastoreServiceTask(context, domainName, descriptor));
    }

    public void testDatastoreService(ServiceDescriptor serviceDescriptor) throws ManagerException {
        executeRequest(new TestDatastoreServiceTask(context, serviceDescriptor));
    }

    /**
     * The log service descriptor and its LogConfiguration travel together in one task.
     */
    public void setLogService(String domainName, LogServiceDescriptor serviceDescriptor, LogConfiguration configuration) throws ManagerException {
        executeRequest(new SetLogServiceTask(context, domainName, serviceDescriptor, configuration));
    }

    public void setPasswordService(String domainName, PasswordServiceDescriptor passwordServiceDescriptor) throws ManagerException {
        executeRequest(new SetPasswordServiceTask(context, domainName, passwordServiceDescriptor));
    }

    public void testLogService(ServiceDescriptor descriptor) throws ManagerException {
        executeRequest(new TestLogServiceTask(context, descriptor));
    }

    /**
     * Descriptors and configurations are passed as two separate arrays in one task.
     */
    public void setTransportServices(String domainName, TransportServiceDescriptor[] descriptors, Configuration[] configurations) throws ManagerException {
        executeRequest(new SetTransportServices(context, domainName, descriptors, configurations));
    }

    public void setRestrictionServices(String domainName, ServiceDescriptor[] descriptors) throws ManagerException {
        executeRequest(new SetRestrictionServicesTask(context, domainName, descriptors));
    }

    public void setEventService(String domainName, ServiceDescriptor serviceDescriptor) throws ManagerException {
        executeRequest(new SetEventServiceTask(context, domainName, serviceDescriptor));
    }

    public Statistics getStatistics(String locale) throws ManagerException {
        GetStatistics task = new GetStatistics(context, locale);
        executeRequest(task);
        return task.getStatistics();
    }

    /**
     * recentLastEntries is passed through to GetLog with locale; the log comes back as one String.
     */
    public String getLog(String locale, int recentLastEntries) throws ManagerException {
        GetLog task = new GetLog(context, locale, recentLastEntries);
        executeRequest(task);
        return task.getLog();
    }

    public IPAccessRule[] getAccessRules(String domainName) throws ManagerException {
        GetAccessRulesTask task = new GetAccessRulesTask(context, domainName);
        executeRequest(task);
        return task.getRules();
    }

    public void setAccessRules(String domainName, IPAccessRule[] rules) throws ManagerException {
        executeRequest(new SetAccessRulesTask(context, domainName, rules));
    }

    /**
     * Fetches the domain's full account list on every call and scans it in order; the first exact,
     * case-sensitive match on getLogin wins, and null means no match. For logins "a", "B", "b",
     * searching "b" returns the third account, while a null accountLogin never matches and yields
     * null.
     */
    public Account findAccount(String domainName, String accountLogin) throws ManagerException {
        Account[] accounts = getAccounts(domainName);
        for (int i = 0; i < accounts.length; i++) {
            if (accounts[i].getLogin().equals(accountLogin)) {
                return accounts[i];
            }
        }
        return null;
    }

    public Account[] getAccounts(String domainName) throws ManagerException {
        GetAccountsTask task = new GetAccountsTask(context, domainName);
        executeRequest(task);
        return task.getAccounts();
    }

    /**
     * Checks for a duplicate login with a full findAccount round trip before storing; a duplicate
     * raises a ManagerException whose message is s(1), the account's toString and s(2) joined.
     * setAccount sends the same StoreAccountTask without that check.
     */
    public void addAccount(String domainName, Account account) throws ManagerException {
        if (findAccount(domainName, account.getLogin()) != null) {
            throw new ManagerException(s(1) + account + s(2));
        }
        executeRequest(new StoreAccountTask(context, domainName, account));
    }

    public void setAccount(String domainName, Account account) throws ManagerException {
        executeRequest(new StoreAccountTask(context, domainName, account));
    }

    public void deleteAccount(String domainName, String login) throws ManagerException {
        executeRequest(new DeleteAccountTask(context, domainName, login));
    }

    public Group[] getGroups(String domainName) throws ManagerException {
        GetGroupsTask task = new GetGroupsTask(context, domainName);
        executeRequest(task);
        // Reads the task's getGroups2 result.
        return task.getGroups2();
    }

    public void addGroup(String domainName, Group group) throws ManagerException {
        executeRequest(new StoreGroupTask(context, domainName, group));
    }

    public void deleteGroup(String domainName, String groupName) throws ManagerException {
        executeRequest(new DeleteGroupTask(context, domainName, groupName));
    }

    public void setAccountTemplate(String domainName, AccountTemplate template) throws ManagerException {
        executeRequest(new StoreAccountTemplateTask(context, domainName, template));
    }

    public void deleteAccountTemplate(String domainName, String templateName) throws ManagerException {
        executeRequest(new DeleteAccountTemplateTask(context, domainName, templateName));
    }


    /**
     * The disconnect flag is forwarded to KickUserTask together with the domain and login.
     */
    public void kickUser(String domainName, String login, boolean disconnect) throws ManagerException {
        executeRequest(new KickUserTask(context, domainName, login, disconnect));
    }

    public Report[] getReports(String domainName) throws ManagerException {
        GetReports task = new GetReports(context, domainName);
        executeRequest(task);
        return task.getReports();
    }

    public void addReport(String domainName, Report report) throws ManagerException {
        executeRequest(new StoreReportTask(context, domainName, report));
    }

    public void deleteReport(String domainName, String reportName) throws ManagerException {
        executeRequest(new DeleteReportTask(context, domainName, reportName));
    }

    public void addResource(String domainName, ResourceDescriptor descriptor) throws ManagerException {
        executeRequest(new StoreResourceTask(context, domainName, descriptor));
    }

    public void deleteResource(String domainName, String resourceName) throws ManagerException {
        executeRequest(new DeleteResourceTask(context, domainName, resourceName));
    }

    public void testResource(ResourceDescriptor descriptor) throws ManagerException {
        executeRequest(new TestResourceTask(context, descriptor));
    }

    public void addDirectoryMonitor(String domainName, DirectoryMonitor monitor) throws ManagerException {
        executeRequest(new StoreMonitorTask(context, domainName, monitor));
    }

    public void deleteDirectoryMonitor(String domainName, String monitorName) throws ManagerException {
        executeRequest(new DeleteMonitorTask(context, domainName, monitorName));
    }

    public DirectoryMonitor[] getDirectoryMonitors(String domainName) throws ManagerException {
        GetDirectoryMonitorsTask task = new GetDirectoryMonitorsTask(context, domainName);
        executeRequest(task);
        // Reads the task's getMonitors2 result.
        return task.getMonitors2();
    }

    /**
     * Starts every domain through one StartDomains request instead of one request per domain.
     */
    public void startAllDomains() throws ManagerException {
        executeRequest(new StartDomains(context));
    }

    public void startDomain(String domainName) throws ManagerException {
        executeRequest(new StartDomain(context, domainName));
    }

    public void stopAllDomains() throws ManagerException {
        executeRequest(new StopDomains(context));
    }

    public void stopDomain(String domainName) throws ManagerException {
        executeRequest(new StopDomain(context, domainName));
    }

    /**
     * Synchronized on this instance, so tasks from one ManagerSubsystem run one at a time even
     * though the public callers above are not synchronized. Errors a task records are read through
     * getError after run and wrapped in a ManagerException; an exception thrown out of run itself
     * propagates unwrapped. Being public, it also runs any caller-built ManagerTask on the shared
     * context.
     */
    public synchronized void executeRequest(ManagerTask task) throws ManagerException {
        task.run();
        Throwable caught = task.getError();
        if (caught != null) {
            throw new ManagerException(caught);
        }
    }

    /**
     * Returns the live context rather than a copy, so handlers registered on it see every event
     * this instance creates.
     */
    public synchronized CommonEventContext getContext() {
        return context;
    }

    /**
     * Filled once at class initialisation, each entry passing through toXorChars and then
     * xorToString; s reads entries by index, and entries 0 to 2 serve as message parts for the
     * exceptions in connect and addAccount.
     */
    private static final String[] decodedStrings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };

    /**
     * toCharArray returns a new array, so the in-place changes here and in xorToString never touch
     * the argument string. Only an input of exactly one character is changed, its single character
     * XORed with 9 before xorToString applies its own key; any other length is returned as is, and
     * an empty input gives an empty array.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        int len = chars.length;
        if (len == 1) {
            len = 0;
            chars[len] = (char) (chars[len] ^ 9);
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String xorToString(char[] chars) {
        // Each position is XORed in place with the key picked by i % 5, so the same array that
        // came in is the one wrapped into the result. XOR is its own inverse, so applying this
        // twice restores the input.
        int len2 = chars.length;
        for (int i = 0; len2 > i; i++) {
            // Local aliases of the array and index; the update below goes through them and so
            // still mutates the caller's array.
            char[] charsLocal = chars;
            int iLocal = i;
            char sLocal;
            int num;
            switch (i % 5) {
                case 0:
                    num = 99;
                    break;
                case 1:
                    num = 17;
                    break;
                case 2:
                    num = 1;
                    break;
                case 3:
                    num = 57;
                    break;
                default:
                    num = 9;
                    break;
            }
            sLocal = charsLocal[iLocal];
            charsLocal[iLocal] = (char) (sLocal ^ num);
        }
        // intern returns the canonical String instance, so equal decoded values share one object.
        return new String(chars).intern();
    }

    /**
     * Valid indices are 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    private static String s(int i) {
        return decodedStrings[i];
    }
}
