/*
 * Mirrors the configuration and domain data reachable through the given event context into a
 * manager connection by turning local events into management tasks. The constructor opens a
 * ManagerClient on a private event context that every task is built on. startServices then pushes
 * a full snapshot through the ActionExecutor, and bindEvents creates a FailoverSyncListener that
 * carries later incremental changes. Global events are bound in bindEvents and per-domain events
 * in loadDomains, and dispose unbinds both before shutting down the queues and disconnecting. The
 * webEnabled flag decides whether domains are started on the manager side and whether HTTP and
 * HTTPS stay on in the loaded web configuration.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.AccountArrayEvent;
import com.elrorio.inet.mft.GroupArrayEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainsQueryEvent;
import com.elrorio.inet.mft.datastore.AccountDeletedEvent;
import com.elrorio.inet.mft.datastore.AccountUpdatedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupUpdatedEvent;
import com.elrorio.inet.mft.management.DeleteAccountTask;
import com.elrorio.inet.mft.management.DeleteDomainTask;
import com.elrorio.inet.mft.management.DeleteGroupTask;
import com.elrorio.inet.mft.management.DeleteMonitorTask;
import com.elrorio.inet.mft.management.DeleteResourceTask;
import com.elrorio.inet.mft.management.GetDomainsTask;
import com.elrorio.inet.mft.management.SetAccessRulesTask;
import com.elrorio.inet.mft.management.SetAuthenticationServiceTask;
import com.elrorio.inet.mft.management.SetDatabaseDriversTask;
import com.elrorio.inet.mft.management.SetDatastoreServiceTask;
import com.elrorio.inet.mft.management.SetEmailServiceConfigurationTask;
import com.elrorio.inet.mft.management.SetEventServiceTask;
import com.elrorio.inet.mft.management.SetKeystoreTask;
import com.elrorio.inet.mft.management.SetLogServiceTask;
import com.elrorio.inet.mft.management.SetPasswordServiceTask;
import com.elrorio.inet.mft.management.SetRestrictionServicesTask;
import com.elrorio.inet.mft.management.SetTransportServices;
import com.elrorio.inet.mft.management.SetWebConfiguration;
import com.elrorio.inet.mft.management.StartDomain;
import com.elrorio.inet.mft.management.StopDomain;
import com.elrorio.inet.mft.management.StoreAccountTask;
import com.elrorio.inet.mft.management.StoreDomainTask;
import com.elrorio.inet.mft.management.StoreGroupTask;
import com.elrorio.inet.mft.management.StoreMonitorTask;
import com.elrorio.inet.mft.management.StoreResourceTask;
import com.elrorio.inet.mft.management.client.ConnectionOpenedEvent;
import com.elrorio.inet.mft.management.client.ManagerClient;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent;
import com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.FtpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.ReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.SftpReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyDeletedEvent;
import com.elrorio.inet.mft.resources.WebDavReverseProxyUpdatedEvent;
import com.elrorio.inet.mft.security.IPAccessRulesUpdatedEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.Disposable;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.Service;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.elrorio.inet.mft.management.client.api.ManagerException;
/**
 * Implements one handler interface per event type it listens to, and the callbacks convert their
 * event into a task. Handlers that submit to eventDispatcher rely on bindEvents having run, since
 * that is the only place the field is assigned.
 */
class ManagerEventBridge implements Disposable, ServiceRequestHandler3, EmailConfigEventHandler, ClientEventHandler, StringArrayEventHandler, DomainEventHandler, ServiceEventHandler5, com.elrorio.inet.mft.common.DomainDestroyedHandler, com.elrorio.inet.mft.datastore.AccountUpdatedEventHandler, com.elrorio.inet.mft.datastore.AccountDeletedEventHandler, com.elrorio.inet.mft.datastore.GroupUpdatedEventHandler, com.elrorio.inet.mft.datastore.GroupDeletedEventHandler, com.elrorio.inet.mft.security.IPAccessRulesUpdatedHandler, ReverseProxyUpdatedEvent.Handler, ReverseProxyDeletedEvent.Handler, com.elrorio.inet.mft.monitor.DirectoryMonitorUpdatedEventHandler, com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEventHandler, LogConfigurationEventHandler, ServiceRequestHandler, DescriptorDomainEventHandler, ServicesEventHandler, ServiceDescriptorsEventHandler, ServiceDescriptorEvent5Handler, ResponseEventHandler {

  /**
   * Context supplying the events this bridge listens to and the queries for domains, web, email,
   * keystore and driver data.
   */
  private final EventContext eventContext;
  /**
   * Runs tasks through process during the initial load and web re-enabling, where a failing task
   * raises ManagerException to startServices or setWebEnabled.
   */
  private final ActionExecutor commandQueue;
  /**
   * Private context the ManagerClient is created on; every task is built on it, and the
   * connection-opened and connection-request events are dispatched on it.
   */
  private final EventContext commonContext;
  /**
   * Applies the host given to the constructor to web configurations and service descriptors before
   * they are sent.
   */
  private final HostApplier configStore;
  private final Logger logger;

  /**
   * Null until bindEvents creates it; the event handlers and setWebEnabled submit to it, and
   * ServiceStateEvent reloads use it as the process target for loadDomain.
   */
  private FailoverSyncListener eventDispatcher;
  /**
   * Set by startServices and setWebEnabled; while false no StartDomain task is issued, and
   * loadWebConfiguration sends HTTP and HTTPS as off.
   */
  private boolean webEnabled;

  /**
   * Scrambled constants decoded once at class load: index 1 names the logger and index 0 is the
   * text logged when a domain reload fails.
   */
  private static final String[] messages = {scrambler.unscrambleString(scrambler.toScrambledChars("")),
      scrambler.unscrambleString(scrambler.toScrambledChars(""))};

  /**
   * Fails on a null context; the manager connection is opened here, so any exception from opening
   * it escapes the constructor and no bridge is returned.
   */
  public ManagerEventBridge(EventContext context, String login, String password, ManagerConfiguration configuration, String host) throws Exception {
    super();
    int val = AbstractServiceFactory.instanceCount;

    Assert.notNull(context);
    eventContext = context;
    commandQueue = new ActionExecutor();
    commonContext = new CommonEventContext();
    configStore = new HostApplier(host);
    logger = Logger.getLogger(messages[1]);

    connectClient(login, password, configuration);

    if (AbstractEvent.toggled) {
      val++;
      AbstractServiceFactory.instanceCount = val;
     }
   }

  /**
   * Unbinds first so no new events reach the handlers while the queues are disposed; the
   * dispatcher is null if bindEvents never ran, and disconnecting comes last, after both queues
   * are disposed.
   */
  public synchronized void dispose() {
    unbindEvents();

    commandQueue.dispose();
    if (eventDispatcher != null)
      eventDispatcher.dispose();

    disconnectClient();
   }

  /**
   * Performs the initial push through commandQueue in a fixed order: database drivers, keystore,
   * web configuration, email settings, then domains. Any exception is wrapped in ManagerException
   * and the remaining steps are skipped. Passing true also binds per-domain events, whose handlers
   * submit to the dispatcher that bindEvents() creates.
   */
  public synchronized void startServices(boolean webEnabled, boolean bindEvents) throws ManagerException {
    // Stored before loading because loadWebConfiguration and loadDomain read it to decide
    // HTTP/HTTPS enablement and whether to start domains.
    this.webEnabled = webEnabled;

    try {
      loadServiceNames();
      loadSettings();
      loadWebConfiguration();
      loadManagerInfo();
      loadDomains(commandQueue, bindEvents);
    }
    catch (Exception exception) {
      throw new ManagerException(exception);
     }
   }

  /**
   * Turning web off only records the flag, so later configuration handlers stop issuing
   * StartDomain; domains already started are not stopped here. Turning it on re-pushes the web
   * configuration through commandQueue and submits StartDomain for domains reported by the context
   * through eventDispatcher, so bindEvents must have run.
   */
  public synchronized void setWebEnabled(boolean webEnabled) throws ManagerException {
    int val = AbstractServiceFactory.instanceCount;

    this.webEnabled = webEnabled;

    if (!this.webEnabled)
      return;

    try {
      loadWebConfiguration();

      com.elrorio.inet.mft.common.Domain[] domains = new com.elrorio.inet.mft.common.DomainsQueryEvent(eventContext).dispatch().getDomains();
      for (Domain domain : domains) {
        eventDispatcher.submit(new StartDomain(commonContext, domain.getName()));
        if (val != 0)
          break;
       }
     }
    catch (Exception exception) {
      throw new ManagerException(exception);
     }
   }

  /**
   * Builds a new WebConfiguration from the event's one, applies the host, then turns HTTP and
   * HTTPS off regardless of webEnabled. Example: a configuration with HTTP on and webEnabled true
   * is sent with HTTP on by loadWebConfiguration but with HTTP off from here.
   */
  public synchronized void handle(WebConfigurationEvent2 event) {
    WebConfiguration configuration = new WebConfiguration(event.getConfiguration());
    configStore.applyHostToWeb(configuration);
    configuration.setHttpEnabled(false);
    configuration.setHttpsEnabled(false);
    eventDispatcher.submit(new SetWebConfiguration(commonContext, configuration, event.getProperties(), event.getData()));
   }

  public synchronized void handleEmailConfigEvent(EmailConfigEvent event) {
    eventDispatcher.submit(new SetEmailServiceConfigurationTask(commonContext, event.getConfiguration(), event.getProperties()));
   }

  public synchronized void handle(com.elrorio.inet.mft.management.server.KeystoreEvent event) {
    eventDispatcher.submit(new SetKeystoreTask(commonContext, event.getCertificates(), event.getPublicKeys(), event.getKeyPairs(), event.getPgpKeystore()));
   }

  public synchronized void handleStringArrayEvent(StringArrayEvent event) {
    eventDispatcher.submit(new SetDatabaseDriversTask(commonContext, event.getNames()));
   }

  /**
   * Only submits StopDomain for the payload's name; no StartDomain follows, whatever webEnabled
   * is.
   */
  public void handle(ServiceStateEvent2 event) {
    fireDomainEvent(event.getPayload().getName());
   }

  /**
   * Pushes the payload domain's snapshot (descriptor, groups, accounts and, when web is enabled,
   * StartDomain) through eventDispatcher. Exceptions are logged at WARNING rather than propagated,
   * and per-domain events are not bound for this domain here.
   */
  public synchronized void handle(com.elrorio.inet.mft.management.server.ServiceStateEvent event) {
    try {
      loadDomain(event.getPayload(), eventDispatcher);
     }
    catch (Exception exception) {
      logger.log(Level.WARNING, messages[0], exception);
     }
   }

  /**
   * Unbinds this bridge from the domain before queuing its deletion, so per-domain events raised
   * afterwards no longer produce store tasks that would follow the DeleteDomainTask.
   */
  public synchronized void handle(DomainDestroyedEvent event) {
    unbindDomainEvents(event.getDomain());
    eventDispatcher.submit(new DeleteDomainTask(commonContext, event.getDomain().getName()));
   }

  /**
   * The account, group, access-rule, reverse-proxy and monitor handlers forward the event's domain
   * name and payload as a single store or delete task, without stopping or restarting the domain.
   */
  public synchronized void handle(AccountUpdatedEvent event) {
    eventDispatcher.submit(new StoreAccountTask(commonContext, event.getDomainName(), event.getAccount()));
   }

  public synchronized void handle(AccountDeletedEvent event) {
    eventDispatcher.submit(new DeleteAccountTask(commonContext, event.getDomainName(), event.getLogin()));
   }

  public synchronized void handle(com.elrorio.inet.mft.datastore.GroupUpdatedEvent event) {
    eventDispatcher.submit(new StoreGroupTask(commonContext, event.getDomainName(), event.getGroup()));
   }

  public synchronized void handle(com.elrorio.inet.mft.datastore.GroupDeletedEvent event) {
    eventDispatcher.submit(new DeleteGroupTask(commonContext, event.getDomainName(), event.getGroupName()));
   }

  public synchronized void handle(IPAccessRulesUpdatedEvent event) {
    eventDispatcher.submit(new SetAccessRulesTask(commonContext, event.getDomainName(), event.getRules()));
   }

  /**
   * Bound in bindDomainEvents under the FTP, SFTP and WebDAV reverse-proxy updated-event classes
   * rather than under ReverseProxyUpdatedEvent itself.
   */
  public synchronized void handle(ReverseProxyUpdatedEvent event) {
    eventDispatcher.submit(new StoreResourceTask(commonContext, event.getDomainName(), event.getReverseProxy()));
   }

  /**
   * Bound under the FTP, SFTP and WebDAV reverse-proxy deleted-event classes; only the proxy name
   * is sent.
   */
  public synchronized void handle(ReverseProxyDeletedEvent event) {
    eventDispatcher.submit(new DeleteResourceTask(commonContext, event.getDomainName(), event.getReverseProxyName()));
   }

  public synchronized void handle(DirectoryMonitorUpdatedEvent event) {
    eventDispatcher.submit(new StoreMonitorTask(commonContext, event.getDomainName(), event.getMonitor()));
   }

  public synchronized void handle(com.elrorio.inet.mft.monitor.DirectoryMonitorDeletedEvent event) {
    eventDispatcher.submit(new DeleteMonitorTask(commonContext, event.getDomainName(), event.getMonitorName()));
   }

  /**
   * StopDomain is submitted before the service change and StartDomain after it, and the restart
   * happens only when web is enabled, matching loadDomain. The authentication, datastore,
   * restriction and transport handlers use the same bracket. The event-service and
   * password-service handlers submit their task without it.
   */
  public synchronized void handle(LogConfigurationEvent event) {
    fireDomainEvent(event.getDomainName());
    eventDispatcher.submit(new SetLogServiceTask(commonContext, event.getDomainName(), event.getServiceDescriptor(), event.getLogConfiguration()));
    fireWebDomainEvent(event.getDomainName());
   }

  public synchronized void handleRequest(ServiceDescriptorEvent4 event) {
    fireDomainEvent(event.getDomainName());
    eventDispatcher.submit(new SetAuthenticationServiceTask(commonContext, event.getDomainName(), event.getDescriptor()));
    fireWebDomainEvent(event.getDomainName());
   }

  public synchronized void handleDescriptorDomainEvent(DescriptorDomainEvent event) {
    fireDomainEvent(event.getDomainName());
    eventDispatcher.submit(new SetDatastoreServiceTask(commonContext, event.getDomainName(), event.getDescriptor()));
    fireWebDomainEvent(event.getDomainName());
   }

  public synchronized void onConfigChange(ServiceDescriptorsEvent event) {
    fireDomainEvent(event.getDomainName());
    eventDispatcher.submit(new SetRestrictionServicesTask(commonContext, event.getDomainName(), event.getDescriptors()));
    fireWebDomainEvent(event.getDomainName());
   }

  /**
   * applyHostToAll works on the services array taken from the event, and that same array is what
   * the task receives.
   */
  public synchronized void handleDescriptorEvent(ServiceDescriptorsEvent2 event) {
    fireDomainEvent(event.getDomainName());
    ServiceDescriptor[] services = event.getServices();
    configStore.applyHostToAll(services);
    eventDispatcher.submit(new SetTransportServices(commonContext, event.getDomainName(), services, event.getConfigurations()));
    fireWebDomainEvent(event.getDomainName());
   }

  public synchronized void handle(ServiceDescriptorEvent5 event) {
    eventDispatcher.submit(new SetEventServiceTask(commonContext, event.getDomainName(), event.getDescriptor()));
   }

  public synchronized void onResponse(ServiceDescriptorEvent event) {
    eventDispatcher.submit(new SetPasswordServiceTask(commonContext, event.getDomainName(), event.getDescriptor()));
   }

  /** Quota results are not mirrored to the failover server: the bridge is not bound to ResponseEvent. */
  public void handle(ResponseEvent event) {
   }

  /**
   * Returns early while eventDispatcher is set, so repeated calls do not bind twice. The
   * dispatcher is created before any binding, so a bound handler never sees it null. Only global
   * events are bound here; per-domain events are bound by loadDomains when startServices gets
   * bindEvents true.
   */
  public synchronized void bindEvents() {
    if (eventDispatcher != null)
      return;

    eventDispatcher = new FailoverSyncListener(eventContext);

    eventContext.bind(WebConfigurationEvent2.class, this);
    eventContext.bind(EmailConfigEvent.class, this);
    eventContext.bind(com.elrorio.inet.mft.management.server.KeystoreEvent.class, this);
    eventContext.bind(StringArrayEvent.class, this);
    eventContext.bind(ServiceStateEvent2.class, this);
    eventContext.bind(com.elrorio.inet.mft.management.server.ServiceStateEvent.class, this);
    eventContext.bind(DomainDestroyedEvent.class, this);
   }

  /**
   * Unbinds the global events, then the per-domain events of the domains the context currently
   * reports. Destroyed domains were already unbound by the DomainDestroyedEvent handler.
   */
  private synchronized void unbindEvents() {
    int val = AbstractServiceFactory.instanceCount;

    eventContext.unbind(WebConfigurationEvent2.class, this);
    eventContext.unbind(EmailConfigEvent.class, this);
    eventContext.unbind(com.elrorio.inet.mft.management.server.KeystoreEvent.class, this);
    eventContext.unbind(StringArrayEvent.class, this);
    eventContext.unbind(ServiceStateEvent2.class, this);
    eventContext.unbind(com.elrorio.inet.mft.management.server.ServiceStateEvent.class, this);
    eventContext.unbind(DomainDestroyedEvent.class, this);

    for (com.elrorio.inet.mft.common.Domain domain : new DomainsQueryEvent(eventContext).dispatch().getDomains()) {
      unbindDomainEvents(domain);

      if (val != 0)
        break;
     }
   }

  /**
   * Must stay in step with unbindDomainEvents: a class bound here but not unbound there keeps this
   * bridge registered on the domain after dispose.
   */
  private void bindDomainEvents(com.elrorio.inet.mft.common.Domain domain) {
    domain.bind(AccountUpdatedEvent.class, this);
    domain.bind(AccountDeletedEvent.class, this);
    domain.bind(com.elrorio.inet.mft.datastore.GroupUpdatedEvent.class, this);
    domain.bind(com.elrorio.inet.mft.datastore.GroupDeletedEvent.class, this);
    domain.bind(IPAccessRulesUpdatedEvent.class, this);
    domain.bind(FtpReverseProxyUpdatedEvent.class, this);
    domain.bind(SftpReverseProxyUpdatedEvent.class, this);
    domain.bind(WebDavReverseProxyUpdatedEvent.class, this);
    domain.bind(FtpReverseProxyDeletedEvent.class, this);
    domain.bind(SftpReverseProxyDeletedEvent.class, this);
    domain.bind(WebDavReverseProxyDeletedEvent.class, this);
    domain.bind(DirectoryMonitorUpdatedEvent.class, this);
    domain.bind(DirectoryMonitorDeletedEvent.class, this);
    domain.bind(LogConfigurationEvent.class, this);
    domain.bind(ServiceDescriptorEvent4.class, this);
    domain.bind(DescriptorDomainEvent.class, this);
    domain.bind(ServiceDescriptorsEvent.class, this);
    domain.bind(ServiceDescriptorsEvent2.class, this);
    domain.bind(ServiceDescriptorEvent5.class, this);
    domain.bind(ServiceDescriptorEvent.class, this);
   }

  private void unbindDomainEvents(com.elrorio.inet.mft.common.Domain domain) {
    domain.unbind(AccountUpdatedEvent.class, this);
    domain.unbind(AccountDeletedEvent.class, this);
    domain.unbind(com.elrorio.inet.mft.datastore.GroupUpdatedEvent.class, this);
    domain.unbind(com.elrorio.inet.mft.datastore.GroupDeletedEvent.class, this);
    domain.unbind(IPAccessRulesUpdatedEvent.class, this);
    domain.unbind(FtpReverseProxyUpdatedEvent.class, this);
    domain.unbind(SftpReverseProxyUpdatedEvent.class, this);
    domain.unbind(WebDavReverseProxyUpdatedEvent.class, this);
    domain.unbind(FtpReverseProxyDeletedEvent.class, this);
    domain.unbind(SftpReverseProxyDeletedEvent.class, this);
    domain.unbind(WebDavReverseProxyDeletedEvent.class, this);
    domain.unbind(DirectoryMonitorUpdatedEvent.class, this);
    domain.unbind(DirectoryMonitorDeletedEvent.class, this);
    domain.unbind(LogConfigurationEvent.class, this);
    domain.unbind(ServiceDescriptorEvent4.class, this);
    domain.unbind(DescriptorDomainEvent.class, this);
    domain.unbind(ServiceDescriptorsEvent.class, this);
    domain.unbind(ServiceDescriptorsEvent2.class, this);
    domain.unbind(ServiceDescriptorEvent5.class, this);
    domain.unbind(ServiceDescriptorEvent.class, this);
   }

  /**
   * HTTP and HTTPS survive only when both the stored flag and webEnabled are true. Example: stored
   * HTTP on with webEnabled false is sent as off.
   */
  private void loadWebConfiguration() throws ManagerException {
    WebConfigurationEvent webEvent = new WebConfigurationEvent(eventContext).dispatch();
    WebConfiguration configuration = new WebConfiguration(webEvent.getConfiguration());
    configStore.applyHostToWeb(configuration);
    configuration.setHttpEnabled(configuration.getHttpEnabled() && webEnabled);
    configuration.setHttpsEnabled(configuration.getHttpsEnabled() && webEnabled);
    commandQueue.process(new SetWebConfiguration(commonContext, configuration, webEvent.getProperties(), webEvent.getData()));
   }

  private void loadManagerInfo() throws ManagerException {
    EmailConfigurationEvent emailEvent = new EmailConfigurationEvent(eventContext).dispatch();
    commandQueue.process(new SetEmailServiceConfigurationTask(commonContext, emailEvent.getEmailConfiguration(), emailEvent.getProperties()));
   }

  /**
   * Pushes the string values from StringArrayEvent2 as the database driver list.
   */
  private void loadServiceNames() throws ManagerException {
    String[] values = new StringArrayEvent2(eventContext).dispatch().getValues();
    commandQueue.process(new SetDatabaseDriversTask(commonContext, values));
   }

  /**
   * Pushes certificates, public keys, key pairs and the PGP keystore from KeystoreEvent2 in one
   * task.
   */
  private void loadSettings() throws ManagerException {
    KeystoreEvent2 keystoreEvent = new KeystoreEvent2(eventContext).fire();
    commandQueue.process(new SetKeystoreTask(commonContext, keystoreEvent.getCertificateMap(), keystoreEvent.getPublicKeyMap(), keystoreEvent.getKeyPairMap(), keystoreEvent.getPgpKeystore()));
   }

  /**
   * Clears the manager's domains first, so domains no longer reported locally do not remain there.
   * It then pushes the context's domains through target, binding per-domain events after a
   * domain's data is pushed when bindEvents is true.
   */
  private void loadDomains(ServiceDisposable target, boolean bindEvents) throws Exception {
    int val = AbstractServiceFactory.instanceCount;

    clearDomains();

    Domain[] domains = new DomainsQueryEvent(eventContext).dispatch().getDomains();
    for (Domain domain : domains) {
      loadDomain(domain, target);
      if (bindEvents)
        bindDomainEvents(domain);

      if (val != 0)
        break;
     }
   }

  /**
   * GetDomainsTask must be processed before task.getDomains() is read; the manager's domains are
   * then deleted by name through commandQueue.
   */
  private void clearDomains() throws Exception {
    int val = AbstractServiceFactory.instanceCount;

    GetDomainsTask task = new GetDomainsTask(commonContext);
    commandQueue.process(task);
    for (DomainDescriptor descriptor : task.getDomains()) {
      commandQueue.process(new DeleteDomainTask(commonContext, descriptor.getName()));

      if (val != 0)
        break;
     }
   }

  /**
   * Pushes in a fixed order: the domain descriptor (statistics, configurations and descriptors of
   * the services from dispatchRequired), then groups, then accounts, then StartDomain only when
   * web is enabled.
   */
  private void loadDomain(com.elrorio.inet.mft.common.Domain domain, ServiceDisposable target) throws Exception {
    DomainDescriptor descriptor = new DomainDescriptor(domain.getName(), domain.getStatistics());

    descriptor.setConfigurations(new ConfigurationEvent2(domain.getEnclosedContext(), domain).fire().getConfigurations());
    descriptor.setServiceDescriptors(createServiceDescriptors(domain, domain.dispatchRequired()));
    target.process(new StoreDomainTask(commonContext, descriptor));

    loadGroups(domain, target);
    loadAccounts(domain, target);

    if (webEnabled)
      target.process(new StartDomain(commonContext, domain.getName()));
   }

  /**
   * Asks the enclosing context of context for a descriptor of services[i] via
   * ServiceDescriptorEvent2, which handlers such as MaxFileUploadSizeHandler fill in, then applies
   * the host. The result is positionally aligned with services, and an empty input yields an empty
   * array.
   */
  private ServiceDescriptor[] createServiceDescriptors(EventContext context, Service[] services) throws HandleException {
    int val = AbstractServiceFactory.instanceCount;

    ServiceDescriptor[] descriptors = new ServiceDescriptor[services.length];
    for (int i = 0; i < services.length; i++) {
      descriptors[i] = new ServiceDescriptorEvent2(context.getEnclosedContext(), context, services[i]).dispatch().getDescriptor();
      configStore.applyHost(descriptors[i]);
      if (val != 0)
        break;
     }

    return descriptors;
   }

  /**
   * Accounts returned by AccountArrayEvent are sent as StoreAccountTask under the domain's name;
   * loadDomain calls this after loadGroups.
   */
  private void loadAccounts(com.elrorio.inet.mft.common.Domain domain, ServiceDisposable target) throws Exception {
    int val = AbstractServiceFactory.instanceCount;

    Account[] accounts = new AccountArrayEvent(domain).fire().getAccounts();
    for (Account account : accounts) {
      target.process(new StoreAccountTask(commonContext, domain.getName(), account));
      if (val != 0)
        break;
     }
   }

  /**
   * Groups returned by GroupArrayEvent are sent as StoreGroupTask under the domain's name.
   */
  private void loadGroups(com.elrorio.inet.mft.common.Domain domain, ServiceDisposable target) throws Exception {
    int val = AbstractServiceFactory.instanceCount;

    Group[] groups = new GroupArrayEvent(domain).fire().getGroups();
    for (Group group : groups) {
      target.process(new StoreGroupTask(commonContext, domain.getName(), group));
      if (val != 0)
        break;
     }
   }

  /**
   * The ManagerClient is not kept in a field; disconnectClient later reaches the connection
   * through a ConnectionRequestEvent on the same commonContext.
   */
  private void connectClient(String login, String password, ManagerConfiguration configuration) throws Exception {
    new ManagerClient(commonContext, login, password, configuration);
    new ConnectionOpenedEvent(commonContext).dispatch();
   }

  /**
   * Any exception is swallowed so dispose completes even when the connection request or the
   * disconnect fails.
   */
  private void disconnectClient() {
    try {
      new com.elrorio.inet.mft.management.client.ConnectionRequestEvent(commonContext).dispatch().getConnection().disconnect();
     }
    catch (Exception ignore) {
    }
   }

  /**
   * Submits StopDomain for the named domain through eventDispatcher; callers pair it with
   * fireWebDomainEvent.
   */
  private void fireDomainEvent(String domainName) {
    eventDispatcher.submit(new StopDomain(commonContext, domainName));
   }

  private void fireWebDomainEvent(String domainName) {
    if (webEnabled)
      eventDispatcher.submit(new StartDomain(commonContext, domainName));
   }

  // Decodes the class's scrambled string constants.
  private static class scrambler {
    /**
     * Turns the string into a char array; a one-character input also has that char XORed with a
     * fixed key.
     */
    private static char[] toScrambledChars(String string) {
      char[] scrambled = string.toCharArray();
      if (scrambled.length == 1)
        scrambled[0] ^= 0x28;
      return scrambled;
     }

    /**
     * XORs the array in place with a key chosen by index modulo 5, so the passed array is
     * modified, and returns the interned string.
     */
    private static String unscrambleString(char[] chars) {
      char[] unscrambled = chars;
      for (int i = 0, length = unscrambled.length; i < length;) {
        switch (i % 5) {
          case 0 -> unscrambled[i] ^= 0x38;
          case 1 -> unscrambled[i] ^= 0x14;
          case 2 -> unscrambled[i] ^= 0x6D;
          case 3 -> unscrambled[i] ^= 0x6E;
          case 4 -> unscrambled[i] ^= 0x28;
         }

        ++i;
       }

      return new String(unscrambled).intern();
     }
   }

}
