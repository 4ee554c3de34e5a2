/*
 * Holds a client-side snapshot of the server's management settings and keeps it as an attribute on
 * the current connection. getInstance first looks for a snapshot under sessionKey through
 * loadFromSession. When that fails, loadFromServer runs nine fetch tasks in one TaskPerformer,
 * copies their results into a new instance and stores it on the connection. Callers read and
 * replace values through the getters and setters. applyToServer then pushes the editable parts
 * back with eight set tasks and stores the instance again. The static string keys are built at
 * class load by toXorChars followed by decodeXor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetDbDriversTask;
import com.elrorio.inet.mft.management.GetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.GetFailoverServiceConfigurationTask;
import com.elrorio.inet.mft.management.GetLicenseTask;
import com.elrorio.inet.mft.management.GetManagerConfiguration;
import com.elrorio.inet.mft.management.GetSearchingServiceConfiguration;
import com.elrorio.inet.mft.management.GetSecurityServiceConfiguration;
import com.elrorio.inet.mft.management.SetDatabaseDriversTask;
import com.elrorio.inet.mft.management.SetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetFailoverServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetManagerConfigurationTask;
import com.elrorio.inet.mft.management.SetSearchingServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetSecurityServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetWebConfiguration;
import com.elrorio.inet.mft.management.WebConfigurationTask;
import com.elrorio.inet.mft.management.client.ConnectionRequestEvent;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.licensing.LicenseRecord;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationRequest;
import com.elrorio.inet.mft.subsystems.docviewer.management.SetDocumentViewerConfigurationRequest;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.functor.adapters.Equals;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.net.NetworkInterfaceInfo;
import com.elrorio.util.task.AbstractTask;

import java.util.Properties;

public class ConfigurationCache {
    public static boolean loaded;
    /**
     * Context used for every later task, resource lookup and connection request; the constructor
     * requires it to be non-null.
     */
    private final EventContext context;
    private ManagerConfiguration managerConfiguration;
    private WebConfiguration webConfiguration;
    private DocumentViewerConfiguration documentViewerConfiguration;
    /**
     * Filled from webGet.getDefaultCiphers and has no setter; applyToServer never sends it back.
     */
    private String[] serverNames;
    private TaggedProperties[] taggedProperties;
    /**
     * Filled from webGet.getLogo and sent back as the last argument of SetWebConfiguration.
     */
    private byte[] keyBytes;
    /**
     * Filled from driverGet.getDrivers2 and sent back through SetDatabaseDriversTask.
     */
    private String[] aliases;
    private EmailServiceConfiguration emailConfiguration;
    private Properties properties;
    /**
     * license, classes, auditEnabled, secureMode and networkInterfaces all come from
     * GetLicenseTask, have no setters and are not sent by applyToServer. auditEnabled holds
     * isClientKeysAllowed and secureMode holds isAccountQuotaAllowed.
     */
    private LicenseRecord license;
    private Class[] classes;
    private boolean auditEnabled;
    private boolean secureMode;
    private NetworkInterfaceInfo[] networkInterfaces;
    private FailoverServiceConfiguration failoverConfiguration;
    private SearchingServiceConfiguration searchingConfiguration;
    private SecurityServiceConfiguration securityConfiguration;
    /**
     * Connection attribute name shared by loadFromSession and storeInSession; both must use this
     * same key, or a stored cache is never found again.
     */
    private static final String sessionKey = decodeXor(toXorChars(""));
    /**
     * Resource keys resolved through StringResource into the progress titles of the load and save
     * TaskPerformers.
     */
    private static final String loadingTitleKey = decodeXor(toXorChars(""));
    private static final String savingTitleKey = decodeXor(toXorChars(""));

    // Returns the configuration cached on the connection, loading it from the server when absent.
    public static ConfigurationCache getInstance(EventContext context) throws Throwable {
        // Any Exception from the session lookup leads to a full server load: a missing attribute,
        // a value of another type, or a failed connection request. Errors and other non-Exception
        // Throwables pass straight out.
        try {
            return loadFromSession(context);
        } catch (Exception e) {
            return loadFromServer(context);
        }
    }

    public static ConfigurationCache loadFromSession(EventContext ctx) throws Exception {
        // Dispatches a ConnectionRequestEvent to reach the current connection and reads the cached
        // instance from it; a value of another type fails the cast with ClassCastException.
        ConfigurationCache cache = (ConfigurationCache) new ConnectionRequestEvent(ctx).dispatch().getConnection().getAttribute(sessionKey);
        // Absence is signalled by throwing, which getInstance catches in order to fall back to
        // loadFromServer.
        if (cache == null)
            throw new Exception();
        return cache;
    }

    private static ConfigurationCache loadFromServer(EventContext ctx) throws Throwable {
        // The tasks are only created here and run together below, so their getters are read after
        // start returns.
        GetManagerConfiguration managerGet = new GetManagerConfiguration(ctx);
        WebConfigurationTask webGet = new WebConfigurationTask(ctx);
        GetDocumentViewerConfigurationRequest documentViewerGet = new GetDocumentViewerConfigurationRequest(ctx);
        GetDbDriversTask driverGet = new GetDbDriversTask(ctx);
        GetEmailServiceConfigurationTask emailGet = new GetEmailServiceConfigurationTask(ctx);
        GetLicenseTask licenseGet = new GetLicenseTask(ctx);
        GetFailoverServiceConfigurationTask failoverGet = new GetFailoverServiceConfigurationTask(ctx);
        GetSecurityServiceConfiguration securityGet = new GetSecurityServiceConfiguration(ctx);
        GetSearchingServiceConfiguration searchingGet = new GetSearchingServiceConfiguration(ctx);
        // One TaskPerformer runs the nine fetches as a batch; an exception from start ends the
        // load before any cache is built or stored.
        new TaskPerformer(new StringResource(ctx, loadingTitleKey).toString(),
                true, new AbstractTask[]{managerGet, webGet, documentViewerGet, driverGet, emailGet,
                licenseGet, failoverGet, securityGet, searchingGet}).start();

        // Results pass through the setters where one exists, so a null from any fetch that feeds
        // an asserting setter stops the load before storeInSession. serverNames, license, classes,
        // the two flags and networkInterfaces are assigned directly, without checks.
        ConfigurationCache cache = new ConfigurationCache(ctx);
        cache.setManagerConfiguration(managerGet.getConfiguration());
        cache.setWebConfiguration(webGet.getConfiguration());
        cache.setDocumentViewerConfiguration(documentViewerGet.getConfiguration());
        cache.serverNames = webGet.getDefaultCiphers();
        cache.setTaggedProperties(webGet.getLoginResources());
        cache.setKeyBytes(webGet.getLogo());
        cache.setAliases(driverGet.getDrivers2());
        cache.setEmailConfiguration(emailGet.getConfiguration());
        cache.setProperties(emailGet.getProperties());
        cache.license = licenseGet.getLicense();
        cache.classes = licenseGet.getAllowedDescriptors();
        cache.auditEnabled = licenseGet.isClientKeysAllowed();
        cache.secureMode = licenseGet.isAccountQuotaAllowed();
        cache.networkInterfaces = licenseGet.getNetworkInterfaces();
        cache.setFailoverConfiguration(failoverGet.getConfiguration2());
        cache.setSecurityConfiguration(securityGet.getConfiguration());
        cache.setSearchingConfiguration(searchingGet.getConfiguration());

        // Stored only after every field is populated, so the next getInstance on this connection
        // returns this object without fetching again.
        cache.storeInSession();
        return cache;
    }

    /**
     * Private, so instances come only from loadFromServer; this guarantees that context is set for
     * applyToServer and storeInSession.
     */
    private ConfigurationCache(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public ManagerConfiguration getManagerConfiguration() {
        return managerConfiguration;
    }

    /**
     * Like every setter here except setTaggedProperties, this rejects null through Assert.notNull.
     */
    public void setManagerConfiguration(ManagerConfiguration managerConfiguration) {
        Assert.notNull(managerConfiguration);
        this.managerConfiguration = managerConfiguration;
    }

    public WebConfiguration getWebConfiguration() {
        return webConfiguration;
    }

    public void setWebConfiguration(WebConfiguration webConfiguration) {
        Assert.notNull(webConfiguration);
        this.webConfiguration = webConfiguration;
    }

    public DocumentViewerConfiguration getDocumentViewerConfiguration() {
        return documentViewerConfiguration;
    }

    public void setDocumentViewerConfiguration(DocumentViewerConfiguration documentViewerConfiguration) {
        Assert.notNull(documentViewerConfiguration);
        this.documentViewerConfiguration = documentViewerConfiguration;
    }

    public String[] getServerNames() {
        return serverNames;
    }

    public TaggedProperties[] getTaggedProperties() {
        return taggedProperties;
    }

    public void setTaggedProperties(TaggedProperties[] taggedProperties) {
        this.taggedProperties = taggedProperties;
    }

    /**
     * Returns the stored array itself, so changes the caller makes show up in what applyToServer
     * sends.
     */
    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public void setKeyBytes(byte[] keyBytes) {
        Assert.notNull(keyBytes);
        this.keyBytes = keyBytes;
    }

    public String[] getAliases() {
        return aliases;
    }

    public void setAliases(String[] aliases) {
        Assert.notNull(aliases);
        this.aliases = aliases;
    }

    public EmailServiceConfiguration getEmailConfiguration() {
        return emailConfiguration;
    }

    public void setEmailConfiguration(EmailServiceConfiguration emailConfiguration) {
        Assert.notNull(emailConfiguration);
        this.emailConfiguration = emailConfiguration;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
    }

    public LicenseRecord getLicense() {
        return license;
    }

    public Class[] getClasses() {
        return classes;
    }

    /**
     * True when Algorithms.find locates an element equal to cls through the Equals functor; for
     * example, classes {A, B} gives true for B and false for C.
     */
    public boolean hasClass(Class cls) {
        return Algorithms.find(classes, new Equals(cls)) != null;
    }

    public boolean isAuditEnabled() {
        return auditEnabled;
    }

    public boolean isSecureMode() {
        return secureMode;
    }

    public NetworkInterfaceInfo[] getNetworkInterfaces() {
        return networkInterfaces;
    }

    public FailoverServiceConfiguration getFailoverConfiguration() {
        return failoverConfiguration;
    }

    public void setFailoverConfiguration(FailoverServiceConfiguration failoverConfiguration) {
        Assert.notNull(failoverConfiguration);
        this.failoverConfiguration = failoverConfiguration;
    }

    public SecurityServiceConfiguration getSecurityConfiguration() {
        return securityConfiguration;
    }

    public void setSecurityConfiguration(SecurityServiceConfiguration securityConfiguration) {
        Assert.notNull(securityConfiguration);
        this.securityConfiguration = securityConfiguration;
    }

    public SearchingServiceConfiguration getSearchingConfiguration() {
        return searchingConfiguration;
    }

    public void setSearchingConfiguration(SearchingServiceConfiguration searchingConfiguration) {
        Assert.notNull(searchingConfiguration);
        this.searchingConfiguration = searchingConfiguration;
    }

    /**
     * Pushes the eight editable configurations back in one batch; the license-derived fields and
     * serverNames are not sent. The session is updated only if start returns without throwing.
     */
    public void applyToServer() throws Throwable {
        new TaskPerformer(new StringResource(context, savingTitleKey).toString(),
                true,
                new AbstractTask[]{new SetManagerConfigurationTask(context, managerConfiguration),
                        new SetWebConfiguration(context,
                                webConfiguration,
                                taggedProperties,
                                keyBytes),
                        new SetDocumentViewerConfigurationRequest(context, documentViewerConfiguration),
                        new SetDatabaseDriversTask(context, aliases),
                        new SetEmailServiceConfigurationTask(context,
                                emailConfiguration,
                                properties),
                        new SetFailoverServiceConfigurationTask(context, failoverConfiguration),
                        new SetSecurityServiceConfigurationTask(context, securityConfiguration),
                        new SetSearchingServiceConfigurationTask(context, searchingConfiguration)}).start();
        // Re-binds this instance under sessionKey on the connection that is current at this call.
        storeInSession();
    }

    /**
     * Reaches the connection the same way loadFromSession does; a failing dispatch surfaces as
     * HandleException.
     */
    private void storeInSession() throws HandleException {
        new ConnectionRequestEvent(context).dispatch().getConnection().setAttribute(sessionKey, this);
    }

    private static char[] toXorChars(String s) {
        // toCharArray returns a new array, which decodeXor then changes in place. Only a
        // one-character input gets this extra XOR on its single char; empty and longer inputs pass
        // through unchanged.
        char[] cs = s.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 29;
        return cs;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeXor(char[] cs) {
        int i = 0;
        for (int size = cs.length; i < size; ++i)
            cs[i] ^= switch (i % 5) {
                case 0 -> 31;
                case 1 -> 54;
                case 2 -> 30;
                case 3 -> 64;
                default -> 29;
            };
        // intern returns the canonical String instance, so equal keys share one object.
        return new String(cs).intern();
    }
}
