/*
 * Starts the desktop management client: it registers a cryptography provider, sets SSL defaults
 * and a Swing-backed event thread, builds report metrics and formatters from built-in lists plus
 * classes named in an extension jar's manifest, and merges built-in workflow action classes with
 * those loaded from an action jar. The constructor publishes the metrics and report formatter
 * through static DomainComponents fields, creates the collaborating components against this event
 * context, binds itself as handler for client-data and string requests, and fires an init request;
 * main then fires a start request. Constant strings are held as char arrays and restored at class
 * load by a position-keyed XOR.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.ReportCompletedEvent;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.LastUserLogon;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsSent;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopErrors;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalDownloads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopExternalUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopHosts;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUploads;
import com.elrorio.inet.mft.audit.reporting.metricses.TopUsers;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.common.ExternalFileDownloadEvent;
import com.elrorio.inet.mft.common.ExternalFileUploadEvent;
import com.elrorio.inet.mft.common.FailoverSynchronizationEvent;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.LogRotatedEvent;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.management.client.ClientDataEvent;
import com.elrorio.inet.mft.management.client.ClientEventListener;
import com.elrorio.inet.mft.management.client.ClientLauncher;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileAddedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileChangedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorFileDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorQuotaExceededEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.AccountDisabledEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.subsystems.authentication.phone.none.NoneServicePanelFactory;
import com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui.PFServicePanelFactory;
import com.elrorio.inet.mft.subsystems.reporting.FormatterEnvironment;
import com.elrorio.inet.mft.subsystems.reporting.MetricsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.TemplateReportFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.AbstractChartFormatter.ImageType;
import com.elrorio.inet.mft.subsystems.reporting.html.BarChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.ChartFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.DailyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.GeneralStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.HourlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.LastUserLogonFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.MonthlyStatisticsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TableFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsReceivedFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopAttachmentsSentFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopErrorsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalDownloadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopExternalUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopHostsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUploadsFormatter;
import com.elrorio.inet.mft.subsystems.reporting.html.TopUsersFormatter;
import com.elrorio.inet.mft.transport.events.CommandReceivedEvent;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;
import com.elrorio.inet.mft.transport.events.DirectoryCreateEvent;
import com.elrorio.inet.mft.transport.events.DirectoryDeleteEvent;
import com.elrorio.inet.mft.transport.events.EmailFileRetrievedEvent;
import com.elrorio.inet.mft.transport.events.EmailFileSentEvent;
import com.elrorio.inet.mft.transport.events.FileDeleteEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadEvent;
import com.elrorio.inet.mft.transport.events.FileDownloadStartedEvent;
import com.elrorio.inet.mft.transport.events.FileRenameEvent;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;
import com.elrorio.inet.mft.transport.events.FileUploadEvent;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;
import com.elrorio.inet.mft.transport.events.ReplySentEvent;
import com.elrorio.inet.mft.transport.events.ServiceStartEvent;
import com.elrorio.inet.mft.transport.events.ServiceStopEvent;
import com.elrorio.inet.mft.transport.events.UserConnectEvent;
import com.elrorio.inet.mft.transport.events.UserDisconnectEvent;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.mft.transport.events.UserLogoutEvent;
import com.elrorio.inet.mft.transport.events.UserPasswordChangedEvent;
import com.elrorio.inet.mft.workflow.TriggerErrorEvent;
import com.elrorio.inet.mft.workflow.actions.AppendFileAction;
import com.elrorio.inet.mft.workflow.actions.CheckEmailAction;
import com.elrorio.inet.mft.workflow.actions.ConvertFileAction;
import com.elrorio.inet.mft.workflow.actions.CopyDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.CopyFileAction;
import com.elrorio.inet.mft.workflow.actions.CopyRegexFileAction;
import com.elrorio.inet.mft.workflow.actions.CreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.DeleteAccountsAction;
import com.elrorio.inet.mft.workflow.actions.DeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.DeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.DeleteFilesAction;
import com.elrorio.inet.mft.workflow.actions.DirectoryDownloadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.DirectoryUploadSynchronizationAction;
import com.elrorio.inet.mft.workflow.actions.FileTransferScriptAction;
import com.elrorio.inet.mft.workflow.actions.FtpCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpsCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.FtpsRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.GunzipFileAction;
import com.elrorio.inet.mft.workflow.actions.GzipFileAction;
import com.elrorio.inet.mft.workflow.actions.HttpRequestAction;
import com.elrorio.inet.mft.workflow.actions.JudoScriptAction;
import com.elrorio.inet.mft.workflow.actions.MoveDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.MoveFileAction;
import com.elrorio.inet.mft.workflow.actions.MoveRegexFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPDecryptFileAction;
import com.elrorio.inet.mft.workflow.actions.PGPEncryptFileAction;
import com.elrorio.inet.mft.workflow.actions.RenameDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.RenameFileAction;
import com.elrorio.inet.mft.workflow.actions.RunProcessAction;
import com.elrorio.inet.mft.workflow.actions.RunReportAction;
import com.elrorio.inet.mft.workflow.actions.ScpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.ScpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SendEmailAction;
import com.elrorio.inet.mft.workflow.actions.SftpCreateDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.SftpDeleteDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.SftpDeleteFileAction;
import com.elrorio.inet.mft.workflow.actions.SftpDirDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpDirUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRegexFileDownloadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRegexFileUploadAction;
import com.elrorio.inet.mft.workflow.actions.SftpRenameFileAction;
import com.elrorio.inet.mft.workflow.actions.SqlQueryAction;
import com.elrorio.inet.mft.workflow.actions.SystemConfigurationBackupAction;
import com.elrorio.inet.mft.workflow.actions.SystemOutAction;
import com.elrorio.inet.mft.workflow.actions.TarDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.UnzipFileAction;
import com.elrorio.inet.mft.workflow.actions.ZipDirectoryAction;
import com.elrorio.inet.mft.workflow.actions.ZipFileAction;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.JarClassLoader;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.CollectionAppender;
import com.elrorio.util.collections.TransformIterator;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.functor.IsNull;
import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.gui.background.EDT;
import com.elrorio.util.gui.background.swing.SwingProvider;
import com.elrorio.util.gui.tools.GetStringRequest;
import com.elrorio.util.gui.tools.ThemeInfo;
import com.elrorio.util.jar.ManifestClassProvider;
import com.elrorio.util.net.ssl.SSLContextTools;
import com.elrorio.util.serialization.FileSource;

import java.io.File;
import java.security.Security;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Serves as the event context that every collaborator is constructed against, and itself answers
 * ClientDataEvent by handing over its fixed catalogues and GetStringRequest by resource-bundle
 * lookup.
 */
public final class GuiClientApplication extends CommonEventContext implements ClientEventListener, GetStringRequest.Handler {
    /**
     * Passed to SSLContextTools.initDefaultParameters as the constructor's first step, before any
     * component exists, so connections opened later by those components see these defaults.
     */
    private static final String sslDefaultParameters = xorDecode(toXorChars(""));

    /**
     * Base name of the ResourceBundle that handle(GetStringRequest) reads from.
     */
    private static final String bundleBaseName = xorDecode(toXorChars(""));

    /**
     * Theme choices handed to the client through ClientDataEvent; each ThemeInfo is built from a
     * pair of decoded strings, so xorDecode and getMask run during static initialisation.
     */
    private static final ThemeInfo[] themes = new ThemeInfo[]{new ThemeInfo(xorDecode(toXorChars("")), xorDecode(toXorChars(""))),
            new ThemeInfo(xorDecode(toXorChars("")), xorDecode(toXorChars(""))),
            new ThemeInfo(xorDecode(toXorChars("")), xorDecode(toXorChars(""))),
            new ThemeInfo(xorDecode(toXorChars("")), xorDecode(toXorChars("")))}
            ;

    /**
     * English is the only supported locale listed, which matches the fixed Locale.ENGLISH used by
     * the string lookup below.
     */
    private static final Locale[] supportedLocales = new Locale[]{Locale.ENGLISH};

    /**
     * Every locale the running JVM reports, captured once at class load and passed unchanged to
     * each ClientDataEvent.
     */
    private static final Locale[] availableLocales = Locale.getAvailableLocales();

    /**
     * Built-in report metrics; getMetricses places these first, in this order, ahead of any
     * extension metrics.
     */
    private static final Metrics[] defaultMetrics = new Metrics[]{
            new GeneralStatistics(),
            new TopUsers(),
            new TopHosts(),
            new TopErrors(),
            new TopUploads(),
            new TopExternalUploads(),
            new TopDownloads(),
            new TopExternalDownloads(),
            new TopAttachmentsSent(),
            new TopAttachmentsReceived(),
            new HourlyStatistics(),
            new DailyStatistics(),
            new MonthlyStatistics(),
            new LastUserLogon()
    };

    /**
     * Jar path that ManifestClassProvider reads for both extension metrics and extension
     * formatters, under different manifest keys.
     */
    private static final String extensionJarPath = xorDecode(toXorChars(""));

    private static final String tableTitle = xorDecode(toXorChars(""));

    /**
     * One table formatter instance shared by every default metrics formatter below.
     */
    private static final TableFormatter tableFormatter = new TableFormatter(null, tableTitle);

    /**
     * One PNG bar-chart formatter shared by every default metrics formatter below.
     */
    private static final ChartFormatter chartFormatter = new BarChartFormatter(ImageType.PNG);

    /**
     * Decoded constants chosen by index: 0 is the template source for the report formatter, 1 the
     * directory for the formatter environment, 2 and 4 the manifest keys for extension metrics and
     * extension formatters, and 3 the argument to ObjectCreatorFunction in both extension lookups.
     * Reordering this array changes all of those uses at once.
     */
    private static final String[] decodedStrings = new String[]{
           xorDecode(toXorChars("")),
           xorDecode(toXorChars("")),
           xorDecode(toXorChars("")),
           xorDecode(toXorChars("")),
           xorDecode(toXorChars(""))
    };

    private static final File reportOutputDir = new File(decodedStrings[1]);

    /**
     * Default formatters; their order differs from defaultMetrics, and getMetricsFormatters adds
     * them after the extension formatters rather than before.
     */
    private static final MetricsFormatter[] defaultMetricsFormatters = new MetricsFormatter[]{
            new GeneralStatisticsFormatter(chartFormatter, tableFormatter),
            new HourlyStatisticsFormatter(chartFormatter, tableFormatter),
            new DailyStatisticsFormatter(chartFormatter, tableFormatter),
            new MonthlyStatisticsFormatter(chartFormatter, tableFormatter),
            new TopUsersFormatter(chartFormatter, tableFormatter),
            new TopHostsFormatter(chartFormatter, tableFormatter),
            new TopUploadsFormatter(chartFormatter, tableFormatter),
            new TopExternalUploadsFormatter(chartFormatter, tableFormatter),
            new TopDownloadsFormatter(chartFormatter, tableFormatter),
            new TopExternalDownloadsFormatter(chartFormatter, tableFormatter),
            new TopAttachmentsSentFormatter(chartFormatter, tableFormatter),
            new TopAttachmentsReceivedFormatter(chartFormatter, tableFormatter),
            new TopErrorsFormatter(chartFormatter, tableFormatter),
            new LastUserLogonFormatter(chartFormatter, tableFormatter)
    };

    /**
     * Event types the client is offered through ClientDataEvent, passed as the fifth catalogue to
     * populate.
     */
    private static final Class[] eventClasses = new Class[]{
            AccountUpdatedEvent.class,
            AccountDeletedEvent.class,
            CommandReceivedEvent.class,
            CurrentTimeEvent.class,
            DirectoryChangeEvent.class,
            DirectoryCreateEvent.class,
            DirectoryDeleteEvent.class,
            DirectoryMonitorUpdatedEvent.class,
            DirectoryMonitorDeletedEvent.class,
            DirectoryMonitorFileAddedEvent.class,
            DirectoryMonitorFileChangedEvent.class,
            DirectoryMonitorFileDeletedEvent.class,
            DirectoryMonitorQuotaExceededEvent.class,
            DomainStartedEvent.class,
            DomainStoppedEvent.class,
            FailoverSynchronizationEvent.class,
            FileDeleteEvent.class,
            FileDownloadAbortedEvent.class,
            FileDownloadEvent.class,
            FileDownloadQuotaExceededEvent.class,
            FileDownloadStartedEvent.class,
            FileRenameEvent.class,
            FileTransferQuotaExceededEvent.class,
            FileUploadAbortedEvent.class,
            FileUploadEvent.class,
            FileUploadQuotaExceededEvent.class,
            FileUploadStartedEvent.class,
            IPBlockedEvent.class,
            LogRotatedEvent.class,
            LogUpdatedEvent.class,
            ReplySentEvent.class,
            ReportCompletedEvent.class,
            ServiceStartEvent.class,
            ServiceStopEvent.class,
            TriggerErrorEvent.class,
            AccountDisabledEvent.class,
            UserConnectEvent.class,
            UserDisconnectEvent.class,
            UserLoginEvent.class,
            UserLogoutEvent.class,
            UserPasswordChangedEvent.class,
            ExternalFileDownloadEvent.class,
            ExternalFileUploadEvent.class,
            GroupDeletedEvent.class,
            GroupUpdatedEvent.class,
            IPAccessRulesUpdatedEvent.class,
            ReverseProxyUpdatedEvent.class,
            ReverseProxyDeletedEvent.class,
            EmailFileRetrievedEvent.class,
            EmailFileSentEvent.class
    };

    /**
     * Built-in workflow action types; getActionClasses copies this list, merges jar-loaded types
     * into the copy and sorts it, so the order written here does not reach the client.
     */
    private static final Class[] actionClasses = new Class[]{
            AppendFileAction.class,
            CheckEmailAction.class,
            ConvertFileAction.class,
            CopyDirectoryAction.class,
            CopyFileAction.class,
            CopyRegexFileAction.class,
            CreateDirectoryAction.class,
            DeleteAccountsAction.class,
            DeleteDirectoryAction.class,
            DeleteFileAction.class,
            DeleteFilesAction.class,
            DirectoryDownloadSynchronizationAction.class,
            DirectoryUploadSynchronizationAction.class,
            FileTransferScriptAction.class,
            FtpCreateDirectoryAction.class,
            FtpDeleteDirectoryAction.class,
            FtpDeleteFileAction.class,
            FtpRenameFileAction.class,
            FtpDirDownloadAction.class,
            FtpDirUploadAction.class,
            FtpFileDownloadAction.class,
            FtpFileUploadAction.class,
            FtpRegexFileDownloadAction.class,
            FtpRegexFileUploadAction.class,
            FtpsCreateDirectoryAction.class,
            FtpsDeleteDirectoryAction.class,
            FtpsDeleteFileAction.class,
            FtpsRenameFileAction.class,
            FtpsDirDownloadAction.class,
            FtpsDirUploadAction.class,
            FtpsFileDownloadAction.class,
            FtpsFileUploadAction.class,
            FtpsRegexFileDownloadAction.class,
            FtpsRegexFileUploadAction.class,
            GunzipFileAction.class,
            GzipFileAction.class,
            HttpRequestAction.class,
            JudoScriptAction.class,
            MoveDirectoryAction.class,
            MoveFileAction.class,
            MoveRegexFileAction.class,
            PGPDecryptFileAction.class,
            PGPEncryptFileAction.class,
            RenameDirectoryAction.class,
            RenameFileAction.class,
            RunProcessAction.class,
            RunReportAction.class,
            ScpFileDownloadAction.class,
            ScpFileUploadAction.class,
            SendEmailAction.class,
            SftpCreateDirectoryAction.class,
            SftpDeleteDirectoryAction.class,
            SftpDeleteFileAction.class,
            SftpRenameFileAction.class,
            SftpDirDownloadAction.class,
            SftpDirUploadAction.class,
            SftpFileDownloadAction.class,
            SftpFileUploadAction.class,
            SftpRegexFileDownloadAction.class,
            SftpRegexFileUploadAction.class,
            SqlQueryAction.class,
            SystemConfigurationBackupAction.class,
            SystemOutAction.class,
            TarDirectoryAction.class,
            UnzipFileAction.class,
            ZipFileAction.class,
            ZipDirectoryAction.class,
    };

    /**
     * Jar from which JarClassLoader adds action classes in getActionClasses.
     */
    private static final File actionJarFile = new File(xorDecode(toXorChars("")));

    /**
     * Built-in plus extension metrics, computed once in the constructor; the same array is stored
     * in DomainComponents.metrics and given to every ClientDataEvent.
     */
    private final Metrics[] metrics;

    /**
     * Merged and sorted action types, assigned before the ClientDataEvent binding so the handler
     * never reads an unset field.
     */
    private final Class[] actionTypes;

    /**
     * Entry point; the two steps run in order, so initialisation finishes inside the constructor
     * before the start request is fired.
     */
    public static void main(String[] args) throws Exception {
        // Registered before construction so any cryptography used while the constructor fires its
        // init request can find this provider.
        Security.addProvider(new BouncyCastleProvider());
        new GuiClientApplication().start();
    }

    private GuiClientApplication() throws Exception {
        // Done first so that any SSL connection made by the components created below uses these
        // defaults.
        SSLContextTools.initDefaultParameters(sslDefaultParameters);
        // The event-thread provider must be set before components that schedule GUI work are
        // created or the init request runs.
        EDT.setProvider(new SwingProvider());
        metrics = getMetricses();
        // Published to a static field before the components below are built and before the init
        // request fires, so code that reads DomainComponents finds it already set.
        DomainComponents.metrics = metrics;
        // The formatter collection passed here holds extension formatters first and defaults
        // after; the template comes from decodedStrings[0].
        DomainComponents.reportFormatter = new TemplateReportFormatter(new FileSource(decodedStrings[0]), getMetricsFormatters());
        DomainComponents.formatterEnvironment = new FormatterEnvironment(new File(decodedStrings[1]));
        actionTypes = getActionClasses();
        // Each component registers with this context through its constructor; none is kept in a
        // field here.
        new ClientLauncher(this);
        new ApplicationInitializer(this);
        new ErrorEventNotifier(this);
        new NoneServicePanelFactory(this);
        new PFServicePanelFactory(this);
        // The hook is added before the init request, so dispose still runs at JVM shutdown if that
        // request throws and the constructor fails.
        setShutdownHook();
        // Both handlers are bound just before the init request so that requests raised during
        // initialisation reach them.
        bind(ClientDataEvent.class, this);
        bind(GetStringRequest.class, this);
        // Fired last, once SSL, the event thread, metrics, formatters, actions, components, the
        // shutdown hook and bindings are all in place.
        new InitApplicationRequest(this).fire();
    }

    /**
     * The event fills itself from six catalogues in a fixed order: metrics, themes, supported
     * locales, available locales, event types and action types.
     */
    public void handle(ClientDataEvent event) {
        event.populate(metrics, themes, supportedLocales, availableLocales, eventClasses, actionTypes);
    }

    public void handle(GetStringRequest request) {
        try {
            // The lookup always uses English whatever the user chose; a missing bundle or key
            // throws, and the empty catch then leaves the request's value as it was.
            request.setValue(ResourceBundle.getBundle(bundleBaseName, Locale.ENGLISH).getString(request.getCode()));
        } catch (Exception ignore){}
    }

    // Built-in actions plus those loaded from the action jar, sorted.
    private Class[] getActionClasses() {
        // Starts from a copy of the built-ins so the static array is never reordered by the sort
        // below.
        List actionTypeList = CollectionTools.list(actionClasses);
        // ClassFilter2 decides which classes in the action jar are returned.
        Class[] newActions = JarClassLoader.loadClasses(actionJarFile, new ClassFilter2());
        for (Class actionClass : newActions) {
            // Class equality is the test, so a jar class that matches a built-in, or one repeated
            // among the loaded classes, ends up in the list once.
            if(!actionTypeList.contains(actionClass)) {
                actionTypeList.add(actionClass);
            }
        }
        // Sorting after the merge lets jar actions interleave with built-ins by
        // SimpleNameComparator instead of trailing them.
        Collections.sort(actionTypeList, new SimpleNameComparator(this));
        return (Class[]) (Class[]) actionTypeList.toArray(new Class[actionTypeList.size()]);
    }

    /**
     * Called by main only after the constructor has fired its init request.
     */
    private void start() throws Exception {
        new StartApplicationRequest(this).fire();
    }

    /**
     * ApplicationDisposeTask runs on its own thread when the JVM shuts down.
     */
    private void setShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new ApplicationDisposeTask(this)));
    }

    /**
     * Result holds the defaults in their array order followed by the extension metrics; for
     * example, with the fourteen defaults and two extensions the array has sixteen entries,
     * defaults at 0 to 13 and extensions at 14 and 15.
     */
    public Metrics[] getMetricses() throws Exception {
        List<Metrics> metrics = CollectionTools.list(defaultMetrics);
        metrics.addAll(getExtendedMetrics());
        return (Metrics[]) metrics.toArray(new Metrics[metrics.size()]);
    }

    private Collection<Metrics> getExtendedMetrics() throws Exception {
        // ManifestClassProvider lists the classes named under key decodedStrings[2] in the
        // extension jar, TransformIterator maps each through ObjectCreatorFunction, forEach feeds
        // the results into CollectionAppender.setAppender(), and copyIf keeps only non-null
        // results, so a class the creator maps to null is dropped instead of entering the metrics
        // array.
        return Algorithms.copyIf(Algorithms.forEach(TransformIterator.iterator(new ManifestClassProvider(extensionJarPath, decodedStrings[2]).getClasses(), new ObjectCreatorFunction(decodedStrings[3])), CollectionAppender.setAppender()).getCollection(), UnaryPredicate.not(new IsNull()));
    }

    private Collection<MetricsFormatter> getMetricsFormatters() throws Exception {
        Collection<MetricsFormatter> metricsFormatters = getExtendedMetricsFormatters();
        // The collection returned by the extension lookup is the one extended here, so extension
        // formatters come before the defaults in the result.
        metricsFormatters.addAll(CollectionTools.list(defaultMetricsFormatters));
        return metricsFormatters;
    }

    public Collection<MetricsFormatter> getExtendedMetricsFormatters() throws Exception {
        // Same pipeline as getExtendedMetrics but keyed by decodedStrings[4]; the
        // ObjectCreatorFunction argument decodedStrings[3] is shared with the metrics lookup.
        return Algorithms.copyIf(Algorithms.forEach(TransformIterator.iterator(new ManifestClassProvider(extensionJarPath, decodedStrings[4]).getClasses(), new ObjectCreatorFunction(decodedStrings[3])), CollectionAppender.setAppender()).getCollection(), UnaryPredicate.not(new IsNull()));
    }
    /**
     * Returns the characters unchanged except when the input has exactly one character, which is
     * XORed with 37; xorDecode then applies mask 113 at index 0, so that single character's net
     * XOR is 113 ^ 37 = 84.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();

        // Inputs of any other length skip this step and are handled only by xorDecode.
        if (chars.length == 1) {
            chars[0] ^= 37;
        }

        return chars;
    }

    // Undoes the repeating five-value XOR applied to the embedded strings.
    private static String xorDecode(char[] input) {
        // Each character is XORed in place with the mask for its position; for example index 7
        // gives 7 % 5 = 2 and mask 73. XOR undoes itself, so applying the same masks twice
        // restores the input.
        for (int i = 0, length = input.length; i < length; i++) {
            input[i] ^= getMask(i);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(input).intern();
    }

    /**
     * The mask depends only on position and cycles with period five: indices 0 to 4 get 113, 70,
     * 73, 35 and 37, and index 5 starts again at 113.
     */
    private static int getMask(int i) {
        // The caller counts up from zero, so i % 5 is always 0 to 4 and the default branch covers
        // index remainder 4 only.
        switch (i % 5) {
            case 0:
                return 113;
            case 1:
                return 70;
            case 2:
                return 73;
            case 3:
                return 35;
            default:
                return 37;
        }
    }
}
