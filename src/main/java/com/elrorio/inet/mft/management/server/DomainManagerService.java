/*
 * Manages domains kept on disk for a management server. On application init it rebuilds domains
 * from a domains file when one exists, and otherwise from one subdirectory per domain under a root
 * directory; it starts all domains on application start and stops them on disposal. Each client
 * session gets this service bound as the handler for the domain messages, plus the assembler
 * table. Clients can then list, create, delete, relabel, start and stop domains, and install,
 * replace or remove services inside a named domain. Each domain directory holds a descriptor file
 * whose text becomes the domain's description on reload. Every handler except the session-binding
 * one is synchronized on this instance, so they run one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.mft.ServiceDescriptorRequest;
import com.elrorio.inet.mft.ServiceDescriptorStateRequest;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainLookupEvent;
import com.elrorio.inet.mft.common.ServicesEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.DefaultConfigurationsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage$Handler;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage$Assembler;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetDefaultConfigurationsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage$Handler;
import com.elrorio.inet.mft.management.messages.ReplaceServiceMessage$Assembler;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetAuthenticationServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetDatastoreServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetDomainParametersMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetEventServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg;
import com.elrorio.inet.mft.management.messages.StartDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.StartDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg$Handler;
import com.elrorio.inet.mft.management.messages.StartDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg;
import com.elrorio.inet.mft.management.messages.StopDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.StopDomainMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg$Handler;
import com.elrorio.inet.mft.management.messages.StopDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg$Handler;
import com.elrorio.inet.mft.management.messages.StoreDomainMsg$Assembler;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogService;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.FileTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.application.ApplicationDisposedEvent;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.application.StartApplicationRequest;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.regex.DirectoryRegexFilter;
import com.elrorio.util.service.Service;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import com.elrorio.inet.mft.common.DomainsQueryEvent;
/**
 * Handles three application lifecycle events, the domain-file event and the session payload event,
 * all bound on the context by bindEvents, plus nineteen client message types that are bound per
 * session in handle(PayloadEvent2).
 */
public class DomainManagerService extends ManagerService implements InitApplicationRequest.Handler,
    StartApplicationRequest.Handler, ApplicationDisposedEvent.Handler, ActionEventHandler,
    ConnectionEventHandler3, GetDomainsMsg$Handler, StoreDomainMsg$Handler, DeleteDomainMsg$Handler,
    SetDomainParametersMsg$Handler, StartDomainMsg$Handler, StopDomainMsg$Handler,
    StartDomainsMsg$Handler, StopDomainsMsg$Handler, SetAuthenticationServiceMsg$Handler,
    SetDatastoreServiceMsg$Handler, SetLogServiceMsg$Handler, SetSyslogServiceMsg$Handler,
    SetTransportServicesMsg$Handler, SetRestrictionServicesMsg$Handler,
    SetEventServiceMsg$Handler, SetPasswordServiceMsg$Handler, DeleteServiceMessage$Handler,
    ReplaceServiceMessage$Handler, GetDefaultConfigurationsMsg$Handler {

  /**
   * Eighteen text constants, filled by the static block at the end of the class and read by fixed
   * index in log lines, error replies and exception messages.
   */
  private static final String[] encodedStrings = new String[18];
  /**
   * Character encoding passed to IOTools for both writing and reading every domain's descriptor
   * file, so the text written is the text read back.
   */
  private static final String fileEncoding = xorDecode(toXorChars(""));
  private static final int ENCODED_STRINGS_4 = 4;
  /**
   * Name of the descriptor file inside each domain directory; writeDescriptorFile and
   * readDescriptorFile both resolve it against the directory they are given.
   */
  private static final String descriptorFileName = xorDecode(toXorChars(""));

  /**
   * Twenty-one assemblers registered on every session: the nineteen request types bound in
   * handle(PayloadEvent2), plus the DomainsMsg and DefaultConfigurationsMsg replies this service
   * sends.
   */
  private static final ManagerMsgAssembler[] messageAssemblers = {new GetDomainsMsg$Assembler(),
      new DomainsMsg$Assembler(), new StoreDomainMsg$Assembler(), new DeleteDomainMsg$Assembler(),
      new SetDomainParametersMsg$Assembler(), new SetAuthenticationServiceMsg$Assembler(),
      new SetDatastoreServiceMsg$Assembler(), new SetLogServiceMsg$Assembler(),
      new SetSyslogServiceMsg$Assembler(), new SetTransportServicesMsg$Assembler(),
      new SetRestrictionServicesMsg$Assembler(), new SetEventServiceMsg$Assembler(),
      new SetPasswordServiceMsg$Assembler(), new DeleteServiceMessage$Assembler(),
      new ReplaceServiceMessage$Assembler(), new StartDomainMsg$Assembler(),
      new StopDomainMsg$Assembler(), new StartDomainsMsg$Assembler(),
      new StopDomainsMsg$Assembler(), new GetDefaultConfigurationsMsg$Assembler(),
      new DefaultConfigurationsMsg$Assembler()};

  /**
   * Defaults that withDefaultServices appends when the lookup finds no match for their class; the
   * same static instances are appended for every domain that lacks them.
   */
  private static final ServiceDescriptor[] defaultServiceDescriptors = { new StatisticsServiceDescriptor(),
      new PasswordServiceDescriptor(), new AccountTemplateServiceDescriptor()};

  /**
   * Parent of every domain directory; domainDirectory refuses any domain name that would resolve
   * outside it or to it.
   */
  private final File rootDirectory;
  /**
   * Read at most once, on init; restoreFromDomainsFile renames it afterwards whether or not
   * loading succeeded.
   */
  private final File domainsFile;

  public DomainManagerService(EventContext context, String rootDir, String domainsFilepath)
      throws IOException {
    // The root directory is made before bindEvents, so no bound event can arrive while it is
    // missing; if ensureRootDirectory throws, construction fails with nothing bound.
    super(context);

    rootDirectory = new File(rootDir);
    domainsFile = new File(domainsFilepath);

    ensureRootDirectory();

    log.log(Level.INFO, encodedStrings[9]);

    bindEvents();
  }

  /**
   * Restoring from the domains file takes precedence; the directory scan runs only when that file
   * is absent or loading it throws.
   */
  public synchronized void handle(InitApplicationRequest aiInitApplicationRequest) {
    if (!restoreFromDomainsFile())
      loadAllDomains();
  }

  public synchronized void handle(StartApplicationRequest aiStartApplicationRequest) {
    startAllDomains();
  }

  public synchronized void handle(ApplicationDisposedEvent aiApplicationDisposedEvent) {
    stopAllDomains();
  }

  /**
   * Supplies the event's domain directory, creating it if missing; an invalid name or failed mkdir
   * is logged and the event's file stays unset.
   */
  public synchronized void handle(DomainFileEvent aiDomainFileEvent) {
    Domain domain = aiDomainFileEvent.getDomain();

    try {
      aiDomainFileEvent.setFile(domainDirectory(domain.getName()));
    } catch (Throwable e) {
      log.log(Level.WARNING, encodedStrings[5], e);
    }
  }

  /**
   * Not synchronized: it touches no domain state and only wires this service into the new session,
   * so each message type below reaches the matching handle method.
   */
  public void handle(PayloadEvent2 payloadEvent) {
    ClientSessionContext session = payloadEvent.getPayload();

    session.bind(GetDomainsMsg.class, this);
    session.bind(StoreDomainMsg.class, this);
    session.bind(DeleteDomainMsg.class, this);
    session.bind(SetDomainParametersMsg.class, this);
    session.bind(StartDomainMsg.class, this);
    session.bind(StopDomainMsg.class, this);
    session.bind(StartDomainsMsg.class, this);
    session.bind(StopDomainsMsg.class, this);
    session.bind(SetAuthenticationServiceMsg.class, this);
    session.bind(SetDatastoreServiceMsg.class, this);
    session.bind(SetLogServiceMsg.class, this);
    session.bind(SetSyslogServiceMsg.class, this);
    session.bind(SetTransportServicesMsg.class, this);
    session.bind(SetRestrictionServicesMsg.class, this);
    session.bind(SetEventServiceMsg.class, this);
    session.bind(SetPasswordServiceMsg.class, this);
    session.bind(DeleteServiceMessage.class, this);
    session.bind(ReplaceServiceMessage.class, this);
    session.bind(GetDefaultConfigurationsMsg.class, this);

    registerAssemblers(session, messageAssemblers);
  }

  /**
   * Builds one DomainDescriptor per queried domain, in query order, carrying the name, the
   * getStatistics text, the configurations gathered by ConfigurationEvent2 and descriptors of the
   * domain's current services. A failure on any domain discards the whole array; the error is
   * logged and an error reply is sent instead of a partial list.
   */
  public synchronized void handle(GetDomainsMsg getDomainsMsg) {
    try {
      Domain[] domains = new DomainsQueryEvent(context).dispatch().getDomains();
      DomainDescriptor[] domainDescriptors = new DomainDescriptor[domains.length];

      for (int i = 0; i < domains.length; i++) {
        Domain domain = domains[i];

        domainDescriptors[i] = new DomainDescriptor(domain.getName(), domain.getStatistics());

        Configuration[] configurations =
            new ConfigurationEvent2(context, domain).fire().getConfigurations();

        domainDescriptors[i].setConfigurations(configurations);

        // The domain is passed as the EventContext of the services being described.
        ServiceDescriptor[] serviceDescriptors = describeServices(domain, new ServicesEvent(domain)
            .dispatch().getServices());

        domainDescriptors[i].setServiceDescriptors(serviceDescriptors);
      }

      new DomainsMsg(getDomainsMsg.getSession(), getDomainsMsg.getId(), domainDescriptors).send();
    } catch (Throwable e) {
      log.log(Level.WARNING, encodedStrings[3], e);
      sendError(getDomainsMsg.getSession(), getDomainsMsg.getId(), "", e);
    } finally {
      getDomainsMsg.setHandled();
    }
  }

  /**
   * A name that already resolves to a domain gets an error reply and nothing changes. Otherwise
   * storeDomain runs with defaultAware false, so client-created domains receive only the services
   * in their descriptor. Failures are replied as errors without logging; storeDomain has already
   * destroyed the half-built domain.
   */
  public synchronized void handle(StoreDomainMsg storeDomainMsg) {
    try {
      DomainDescriptor descriptor = storeDomainMsg.getDescriptor();

      if (new DomainLookupEvent(context, descriptor.getName()).dispatch().getDomain() != null) {
        sendError(storeDomainMsg.getSession(), storeDomainMsg.getId(), encodedStrings[12], "");

        return;
      }

      storeDomain(descriptor, false);
      
      sendOk(storeDomainMsg.getSession(), storeDomainMsg.getId());
    } catch (Throwable e) {
      sendError(storeDomainMsg.getSession(), storeDomainMsg.getId(), encodedStrings[11], e);
    } finally {
      storeDomainMsg.setHandled();
    }
  }

  /**
   * An unknown name is answered OK, so deleting the same domain twice succeeds both times.
   */
  public synchronized void handle(DeleteDomainMsg deleteDomainMsg) {
    try {
      Domain domain = getDomain(deleteDomainMsg.getDomainName());

      // The domain is destroyed before its files are removed. If destroy or the delete throws, the
      // reply is an error and SessionStateEvent is never dispatched.
      domain.destroy();

      //
      // Recursively delete domain's directory.
      //
      synchronized (domain) {
        // domainDirectory recreates a missing directory just before the recursive delete removes
        // it. Holding the domain's monitor excludes other code synchronized on the same Domain
        // object during the delete.
        FileTools.delete(domainDirectory(domain.getName()), true);
      }

      // Dispatched only once both destroy and the directory removal have completed.
      new SessionStateEvent(context, domain).dispatch();

      sendOk(deleteDomainMsg.getSession(), deleteDomainMsg.getId());
    } catch (DomainNotFoundException e) {
      sendOk(deleteDomainMsg.getSession(), deleteDomainMsg.getId());
    } catch (Exception e) {
      log.log(Level.WARNING, encodedStrings[8], e);
      sendError(deleteDomainMsg.getSession(), deleteDomainMsg.getId(), encodedStrings[7], e);
    } finally {
      deleteDomainMsg.setHandled();
    }
  }

  /**
   * Only the label changes. The descriptor file is then rewritten from getStatistics, and that
   * text is what loadDomain passes back as the description on the next directory scan.
   */
  public synchronized void handle(SetDomainParametersMsg setDomainParametersMsg) {
    try {
      Domain domain = getDomain(setDomainParametersMsg.getDomainName());

      domain.setLabel(setDomainParametersMsg.getNewDescription());

      //
      // Create domain's directory if needed, write current domain
      // description into file.
      //
      writeDescriptorFile(domain.getStatistics(), domainDirectory(domain.getName()));

      sendOk(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId());
    } catch (Exception e) {
      sendError(setDomainParametersMsg.getSession(), setDomainParametersMsg.getId(), encodedStrings[11],
          e);
    } finally {
      setDomainParametersMsg.setHandled();
    }
  }

  /**
   * Only DomainNotFoundException becomes a reply; any other exception from start propagates to the
   * caller, with the message still marked handled by finally.
   */
  public synchronized void handle(StartDomainMsg startDomainMsg) {
    try {
      getDomain(startDomainMsg.getDomainName()).start();

      sendOk(startDomainMsg.getSession(), startDomainMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(startDomainMsg.getSession(), startDomainMsg.getId());
    } finally {
      startDomainMsg.setHandled();
    }
  }

  /**
   * Mirrors the start handler: unknown names get not-found, and other exceptions from stop
   * propagate after setHandled.
   */
  public synchronized void handle(StopDomainMsg stopDomainMsg) {
    try {
      getDomain(stopDomainMsg.getDomainName()).stop();

      sendOk(stopDomainMsg.getSession(), stopDomainMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(stopDomainMsg.getSession(), stopDomainMsg.getId());
    } finally {
      stopDomainMsg.setHandled();
    }
  }

  /**
   * There is no try block, so an exception from any domain's start skips both the OK reply and
   * setHandled.
   */
  public synchronized void handle(StartDomainsMsg startDomainsMsg) {
    startAllDomains();

    sendOk(startDomainsMsg.getSession(), startDomainsMsg.getId());
    startDomainsMsg.setHandled();
  }

  /**
   * Like the start-all handler, an exception from any stop skips the reply and setHandled.
   */
  public synchronized void handle(StopDomainsMsg stopDomainsMsg) {
    stopAllDomains();

    sendOk(stopDomainsMsg.getSession(), stopDomainsMsg.getId());
    stopDomainsMsg.setHandled();
  }

  /**
   * Flow shared by the single-service setters: resolve the domain (unknown names get not-found),
   * obtain candidate classes by dispatching an event, start the one descriptor through a
   * ServiceGroupManager limited to those classes, then fire a descriptor event. The event fires
   * only when startServices returns normally; any other throwable becomes an error reply using
   * string index 0.
   */
  public synchronized void handle(SetAuthenticationServiceMsg setAuthenticationServiceMsg) {
    try {
      Domain domain = getDomain(setAuthenticationServiceMsg.getDomainName());

      Class[] classes = new ClassListEvent(context).dispatch().getClasses();

      ServiceDescriptor[] descriptors =
          new ServiceDescriptor[] { setAuthenticationServiceMsg.getDescriptor()};

      new ServiceGroupManager(context, domain, classes).startServices(descriptors);

      new ServiceDescriptorEvent4(domain, setAuthenticationServiceMsg.getDescriptor()).fire();

      sendOk(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId());
    } catch (Throwable e) {
      sendError(setAuthenticationServiceMsg.getSession(), setAuthenticationServiceMsg.getId(),
          encodedStrings[0], e);
    } finally {
      setAuthenticationServiceMsg.setHandled();
    }
  }

  /**
   * Same flow as the authentication setter, with classes from ResourceDescriptorSource and
   * DescriptorDomainEvent fired after a successful start.
   */
  public synchronized void handle(SetDatastoreServiceMsg setDatastoreServiceMsg) {
    try {
      Domain domain = getDomain(setDatastoreServiceMsg.getDomainName());

      Class[] classes = new ResourceDescriptorSource(context).dispatch().getClasses();

      ServiceDescriptor[] descriptors =
          new ServiceDescriptor[] { setDatastoreServiceMsg.getDescriptor()};

      new ServiceGroupManager(context, domain, classes).startServices(descriptors);

      new DescriptorDomainEvent(domain, setDatastoreServiceMsg.getDescriptor()).fire();

      sendOk(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId());
    } catch (Throwable e) {
      sendError(setDatastoreServiceMsg.getSession(), setDatastoreServiceMsg.getId(), encodedStrings[0], e);
    } finally {
      setDatastoreServiceMsg.setHandled();
    }
  }

  /**
   * Uses startConfiguredServices with one-element descriptor and configuration arrays paired at
   * index 0; the same configuration also goes to LogConfigurationEvent.
   */
  public synchronized void handle(SetLogServiceMsg setLogServiceMsg) {
    try {
      Domain domain = getDomain(setLogServiceMsg.getDomainName());

      Class[] classes = new ClassListEvent2(context).dispatch().getClasses();

      ServiceDescriptor[] descriptors =
          new ServiceDescriptor[] { setLogServiceMsg.getDescriptor()};
      Configuration[] configurations =
          new Configuration[] { setLogServiceMsg.getConfiguration()};

      new ServiceGroupManager(context, domain, classes).startConfiguredServices(descriptors,
          configurations);

      new LogConfigurationEvent(domain, setLogServiceMsg.getDescriptor(),
          setLogServiceMsg.getConfiguration()).fire();

      sendOk(setLogServiceMsg.getSession(), setLogServiceMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(setLogServiceMsg.getSession(), setLogServiceMsg.getId());
    } catch (Throwable e) {
      sendError(setLogServiceMsg.getSession(), setLogServiceMsg.getId(), encodedStrings[0], e);
    } finally {
      setLogServiceMsg.setHandled();
    }
  }

  /**
   * Limits the candidate classes to SyslogService alone and fires no descriptor event after
   * starting.
   */
  public synchronized void handle(SetSyslogServiceMsg setSyslogServiceMsg) {
    try {
      Domain domain = getDomain(setSyslogServiceMsg.getDomainName());

      Class[] classes = { SyslogService.class};
      ServiceDescriptor[] descriptors =
          new ServiceDescriptor[] { setSyslogServiceMsg.getDescriptor()};

      new ServiceGroupManager(context, domain, classes).startServices(descriptors);

      sendOk(setSyslogServiceMsg.getSession(), setSyslogServiceMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(setSyslogServiceMsg.getSession(), setSyslogServiceMsg.getId());
    } catch (Throwable e) {
      sendError(setSyslogServiceMsg.getSession(), setSyslogServiceMsg.getId(), encodedStrings[0], e);
    } finally {
      setSyslogServiceMsg.setHandled();
    }
  }

  /**
   * Every descriptor passes checkDescriptorPermissions before any class lookup or start. The first
   * refusal throws PermissionException, which the Throwable branch turns into an error reply with
   * nothing started. The message's descriptor and configuration arrays go unchanged to both
   * startConfiguredServices and ServiceDescriptorsEvent2.
   */
  public synchronized void handle(SetTransportServicesMsg setTransportServicesMsg) {
    try {
      Domain domain = getDomain(setTransportServicesMsg.getDomainName());

      checkDescriptorPermissions(setTransportServicesMsg.getDescriptors());

      Class[] classes = new ClassSetEvent(context).dispatch().getClasses();

      new ServiceGroupManager(context, domain, classes).startConfiguredServices(
          setTransportServicesMsg.getDescriptors(),
          setTransportServicesMsg.getConfigurations());

      new ServiceDescriptorsEvent2(domain, setTransportServicesMsg.getDescriptors(),
          setTransportServicesMsg.getConfigurations()).fire();

      sendOk(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId());
    } catch (Throwable e) {
      sendError(setTransportServicesMsg.getSession(), setTransportServicesMsg.getId(), encodedStrings[0],
          e);
    } finally {
      setTransportServicesMsg.setHandled();
    }
  }

  /**
   * Unlike the single-descriptor setters, the whole descriptor array from the message is started
   * in one ServiceGroupManager call before ServiceDescriptorsEvent is fired.
   */
  public synchronized void handle(SetRestrictionServicesMsg setRestrictionServicesMsg) {
    try {
      Domain domain = getDomain(setRestrictionServicesMsg.getDomainName());

      Class[] classes = new ClassRegistrationEvent(context).dispatch().getClasses();

      new ServiceGroupManager(context, domain, classes).startServices(setRestrictionServicesMsg
          .getDescriptors());

      new ServiceDescriptorsEvent(domain, setRestrictionServicesMsg.getDescriptors()).fire();

      sendOk(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId());
    } catch (Throwable e) {
      sendError(setRestrictionServicesMsg.getSession(), setRestrictionServicesMsg.getId(),
          encodedStrings[0], e);
    } finally {
      setRestrictionServicesMsg.setHandled();
    }
  }

  /**
   * Candidate classes come from HandlerClassesEvent through fire rather than dispatch; the rest
   * follows the single-descriptor flow, ending in ServiceDescriptorEvent5.
   */
  public synchronized void handle(SetEventServiceMsg setEventServiceMsg) {
    try {
      Domain domain = getDomain(setEventServiceMsg.getDomainName());

      Class[] classes = new HandlerClassesEvent(context).fire().getClasses();
      ServiceDescriptor[] descriptors =
          new ServiceDescriptor[] { setEventServiceMsg.getDescriptor()};

      new ServiceGroupManager(context, domain, classes).startServices(descriptors);

      new ServiceDescriptorEvent5(domain, setEventServiceMsg.getDescriptor()).fire();

      sendOk(setEventServiceMsg.getSession(), setEventServiceMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(setEventServiceMsg.getSession(), setEventServiceMsg.getId());
    } catch (Throwable e) {
      sendError(setEventServiceMsg.getSession(), setEventServiceMsg.getId(), encodedStrings[0], e);
    } finally {
      setEventServiceMsg.setHandled();
    }
  }

  /**
   * Same single-descriptor flow, with classes from ServiceClassesEvent and ServiceDescriptorEvent
   * fired once startServices returns.
   */
  public synchronized void handle(SetPasswordServiceMsg setPasswordServiceMsg) {
    try {
      Domain domain = getDomain(setPasswordServiceMsg.getDomainName());

      Class[] classes = new ServiceClassesEvent(context).dispatch().getClasses();

      ServiceDescriptor[] descriptors =
          new ServiceDescriptor[] { setPasswordServiceMsg.getDescriptor()};

      new ServiceGroupManager(context, domain, classes).startServices(descriptors);
      new ServiceDescriptorEvent(domain, setPasswordServiceMsg.getDescriptor()).fire();

      sendOk(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId());
    } catch (Throwable e) {
      sendError(setPasswordServiceMsg.getSession(), setPasswordServiceMsg.getId(), encodedStrings[0], e);
    } finally {
      setPasswordServiceMsg.setHandled();
    }
  }

  /**
   * A null descriptor is answered OK as soon as the domain exists, with no service events. For a
   * non-null descriptor, ServiceDescriptorStateRequest is dispatched before ServiceLoadEvent for
   * the same descriptor. Failures are logged and replied as errors.
   */
  public synchronized void handle(DeleteServiceMessage deleteServiceMessage) {
    ServiceDescriptor descriptor = deleteServiceMessage.getDescriptor();

    try {
      Domain domain = getDomain(deleteServiceMessage.getDomainName());

      if (descriptor != null) {
        new ServiceDescriptorStateRequest(domain, descriptor).dispatch();
        new ServiceLoadEvent(context, domain, descriptor).dispatch();
      }

      sendOk(deleteServiceMessage.getSession(), deleteServiceMessage.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(deleteServiceMessage.getSession(), deleteServiceMessage.getId());
    } catch (Throwable e) {
      log.log(Level.WARNING, encodedStrings[6], e);
      sendError(deleteServiceMessage.getSession(), deleteServiceMessage.getId(), encodedStrings[0], e);
    } finally {
      deleteServiceMessage.setHandled();
    }
  }

  /**
   * Equal descriptors short-circuit to OK without touching any service. Otherwise the new service
   * is requested, with no configurations and the last flag false, before the old descriptor's
   * ServiceLoadEvent, so a failed request leaves the old descriptor without that event and
   * produces an error reply. A null old descriptor skips both old-descriptor steps. A null new
   * descriptor throws at equals, which becomes an error reply.
   */
  public synchronized void handle(ReplaceServiceMessage replaceServiceMessage) {
    ServiceDescriptor oldDescriptor = replaceServiceMessage.getOldDescriptor();
    ServiceDescriptor newDescriptor = replaceServiceMessage.getNewDescriptor();

    try {
      Domain domain = getDomain(replaceServiceMessage.getDomainName());

      if (newDescriptor.equals(oldDescriptor)) {
        sendOk(replaceServiceMessage.getSession(), replaceServiceMessage.getId());

        return;
      }

      if (oldDescriptor != null)
        new ServiceDescriptorStateRequest(domain, oldDescriptor).dispatch();

      //
      // Create and complete service request.
      //
      new ServiceRequestEvent(context, domain, newDescriptor, new Configuration[0],
          false).complete();

      //
      // Destroy old service instance.
      //
      if (oldDescriptor != null)
        new ServiceLoadEvent(context, domain, oldDescriptor).dispatch();

      // Only a started domain gets ServiceDescriptorRequest for the new descriptor. If checkResult
      // throws, the reply is an error even though the old descriptor's load event has already been
      // dispatched.
      if (domain.isStarted())
        new ServiceDescriptorRequest(domain, newDescriptor).checkResult();
      
      sendOk(replaceServiceMessage.getSession(), replaceServiceMessage.getId());
    } catch (DomainNotFoundException e) {
      sendNotFound(replaceServiceMessage.getSession(), replaceServiceMessage.getId());
    } catch (Throwable e) {
      log.log(Level.WARNING, encodedStrings[1], e);
      sendError(replaceServiceMessage.getSession(), replaceServiceMessage.getId(), encodedStrings[0], e);
    } finally {
      replaceServiceMessage.setHandled();
    }
  }

  /**
   * Forwards the configurations gathered by ConfigurationEvent3 unchanged. With no try block,
   * setHandled runs only when both dispatch and send complete.
   */
  public synchronized void handle(GetDefaultConfigurationsMsg getDefaultConfigurationsMessage) {
    ConfigurationEvent3 defaultConfigurationsEvent =
        new ConfigurationEvent3(context).dispatch();

    new DefaultConfigurationsMsg(
        getDefaultConfigurationsMessage.getSession(), getDefaultConfigurationsMessage.getId(),
        defaultConfigurationsEvent.getConfigurations()).send();

    getDefaultConfigurationsMessage.setHandled();
  }

  @Override
  public String toString() {
    return encodedStrings[2];
  }

  /**
   * An existing directory is accepted as is. Otherwise mkdirs creates it with any missing parents,
   * and a false result, such as when a plain file sits at that path, becomes an IOException naming
   * the absolute path.
   */
  private void ensureRootDirectory() throws IOException {
    if (rootDirectory.isDirectory())
      return;

    if (!rootDirectory.mkdirs())
      throw new IOException(encodedStrings[15] + rootDirectory.getAbsolutePath());
  }

  /**
   * Five context-level bindings; PayloadEvent2 is the hook through which each new session then
   * gets its message bindings.
   */
  private void bindEvents() {
    context.bind(InitApplicationRequest.class, this);
    context.bind(StartApplicationRequest.class, this);
    context.bind(ApplicationDisposedEvent.class, this);
    context.bind(DomainFileEvent.class, this);
    context.bind(PayloadEvent2.class, this);
  }

  /**
   * Maps a name to root/name and throws for any name whose normalized absolute path leaves the
   * root or equals it: "../x" normalizes outside the root and "." to the root itself. A name such
   * as "a/b" passes the check, but mkdir creates only one level, so it fails with IOException when
   * root/a does not exist. An existing directory is returned without changes.
   */
  private File domainDirectory(String domainName) throws IOException {
    File result = new File(rootDirectory, domainName);

    Path rootPath = rootDirectory.toPath().toAbsolutePath().normalize();
    Path resultPath = result.toPath().toAbsolutePath().normalize();

    if (!resultPath.startsWith(rootPath) || resultPath.equals(rootPath))
      throw new IOException("Invalid domain name: " + domainName);

    if (result.isDirectory())
      return result;

    if (!result.mkdir())
      throw new IOException(encodedStrings[ENCODED_STRINGS_4]);

    return result;
  }

  /**
   * Returns false when the file is absent, or when loading it or storing any descriptor throws,
   * which sends init into the directory scan. Domains stored before the failure stay stored.
   */
  private boolean restoreFromDomainsFile() {
    if (!domainsFile.exists())
      return false;

    DomainDescriptorFile domainDescriptors = new DomainDescriptorFile(domainsFile);

    try {
      DomainDescriptor[] descriptors = domainDescriptors.load();

      // defaultAware is true, so domains restored from the file also get any missing default
      // services.
      for (int i = 0; i < descriptors.length; i++)
        storeDomain(descriptors[i], true);
    } catch (Throwable e) {
      log.log(Level.WARNING, encodedStrings[14], e);

      return false;
    } finally {
      // Runs whenever the file existed, appending a fixed suffix, so after a successful rename
      // later inits skip this path and scan directories instead.
      domainsFile.renameTo(new File(domainsFile.getAbsolutePath() + encodedStrings[13]));
    }

    return true;
  }

  /**
   * One loadDomain call per directory accepted by DirectoryRegexFilter; a failure in one domain is
   * logged inside loadDomain and does not stop the rest.
   */
  private void loadAllDomains() {
    File[] domainDirectories = listDomainDirectories();

    for (int i = 0; i < domainDirectories.length; i++)
      loadDomain(domainDirectories[i]);
  }

  /**
   * An exception while listing is logged and replaced by an empty array, so init continues with no
   * domains loaded.
   */
  private File[] listDomainDirectories() {
    try {
      return rootDirectory.listFiles(new DirectoryRegexFilter());
    } catch (Exception e) {
      log.log(Level.WARNING, encodedStrings[10], e);
    }

    return new File[0];
  }

  /**
   * The directory name becomes the domain name and the descriptor file text becomes its
   * description. An unreadable file throws before any Domain exists, so nothing needs destroying
   * in that case.
   */
  private void loadDomain(File domainDirectory) {
    Domain domain = null;

    try {
      String description = readDescriptorFile(domainDirectory);

      domain = new Domain(context, domainDirectory.getName(), description);

      new ServiceStateEvent(context, domain).dispatch();
      // The stop-permission check comes after the ServiceStateEvent for the new domain; if it
      // throws, the catch below destroys that domain.
      new ServiceStopPermissionRequest(context).checkPermission();

      ServiceDiscoveryEvent discoveryEvent = new ServiceDiscoveryEvent(context, domain);

      ServiceDescriptor[] serviceDescriptors = withDefaultServices(discoveryEvent
          .completeHandling().getDescriptors());
      Configuration[] configurations =
          new ConfigurationEvent2(context, domain).fire().getConfigurations();

      for (int i = 0; i < serviceDescriptors.length; i++) {
        ServiceDescriptor descriptor = serviceDescriptors[i];

        try {
          // Every descriptor, including appended defaults, receives the domain's full
          // configuration array and the last flag true. An AccessDeniedResponse skips just that
          // descriptor with an INFO entry, and the loop continues.
          new ServiceRequestEvent(context, domain, descriptor, configurations, true).complete();
        } catch (AccessDeniedResponse ex) {
          log.log(Level.INFO, encodedStrings[17] + descriptor);
        }
      }

      // Reached only when every request either succeeded or was denied; any other exception goes
      // to the catch below, which logs it and destroys the domain.
      new ServiceStateEvent2(context, domain).fire();
    } catch (Exception ex) {
      log.log(Level.WARNING, encodedStrings[16], ex);

      if (domain != null)
        domain.destroy();
    }
  }

  /**
   * Keeps the input order and appends each default, in array order, whose class lookup returns
   * null. For example, a list of [X, password] where the lookup finds the password entry becomes
   * [X, password, statistics, account template].
   */
  private ServiceDescriptor[] withDefaultServices(final ServiceDescriptor[] serviceDescriptors) {
    final List list = CollectionTools.list(serviceDescriptors);

    for (ServiceDescriptor defaultDescriptor : defaultServiceDescriptors) {
      if (
          Algorithms.find(list,
              new Instance(defaultDescriptor.getClass())) == null
      ) {
        list.add(defaultDescriptor);
      }
    }
    // The raw list needs the cast; the array passed in is sized exactly to the list.
    return (ServiceDescriptor[]) list.toArray(new ServiceDescriptor[list.size()]);
  }

  /**
   * Used both for client creation and for file restore. Order: build the domain, dispatch
   * ServiceStateEvent, check stop permission, create the directory and write the descriptor file,
   * start services with the descriptor's configurations, complete ConfigurationEvent, then fire
   * ServiceStateEvent2. Any exception after construction, such as an invalid name like ".."
   * rejected by domainDirectory, destroys the domain and is rethrown for the caller to report.
   */
  private void storeDomain(DomainDescriptor descriptor, boolean defaultAware)
      throws Exception {
    Domain domain = new Domain(context, descriptor.getName(), descriptor.getDescription());

    new ServiceStateEvent(context, domain).dispatch();

    try {
      new ServiceStopPermissionRequest(context).checkPermission();

      File domainDirectory = domainDirectory(domain.getName());

      writeDescriptorFile(domain.getStatistics(), domainDirectory);

      ServiceDescriptor[] serviceDescriptors = descriptor.getServiceDescriptors();
      
      if (defaultAware) {
        serviceDescriptors = withDefaultServices(serviceDescriptors);
      }

      new ServiceStarter(context, domain).startServices(serviceDescriptors,
          descriptor.getConfigurations());
      new ConfigurationEvent(context, domain, descriptor.getConfigurations()).complete();

      new ServiceStateEvent2(context, domain).fire();
    } catch (Exception e) {
      domain.destroy();

      throw e;
    }
  }

  /**
   * Overwrites the descriptor file in the given directory; every caller passes the domain's
   * getStatistics text.
   */
  private void writeDescriptorFile(String serializedString, File domainDirectory)
      throws IOException {
    IOTools.writeFile(serializedString, new File(domainDirectory, descriptorFileName),
        fileEncoding);
  }

  private String readDescriptorFile(File domainDirectory) throws IOException {
    return IOTools.readFile(new File(domainDirectory, descriptorFileName), fileEncoding);
  }

  /**
   * Queries the domain set afresh on each call, so domains created after init are included; an
   * exception from one domain's start stops the loop there.
   */
  private void startAllDomains() {
    Domain[] domains = new DomainsQueryEvent(context).dispatch().getDomains();

    for (int i = 0; i < domains.length; i++)
      domains[i].start();
  }

  /**
   * Same fresh query as startAllDomains; domains after one whose stop throws are not stopped.
   */
  private void stopAllDomains() {
    Domain[] domains = new DomainsQueryEvent(context).dispatch().getDomains();

    for (int i = 0; i < domains.length; i++)
      domains[i].stop();
  }

  /**
   * Checks descriptors in array order and stops at the first one refused; an empty array passes.
   */
  private void checkDescriptorPermissions(ServiceDescriptor[] descriptors)
      throws PermissionException {
    for (int i = 0; i < descriptors.length; i++)
      new DescriptorPermissionRequest(context, descriptors[i]).dispatchOrThrow();
  }

  /**
   * Returns an array parallel to services: entry i is the descriptor that ServiceDescriptorEvent2
   * reports for services[i], built from both this service's context and the given serviceContext.
   * An exception for any single service aborts the whole call.
   */
  private ServiceDescriptor[] describeServices(EventContext serviceContext,
      Service[] services) throws HandleException {
    ServiceDescriptor[] serviceDescriptors = new ServiceDescriptor[services.length];

    for (int i = 0; i < services.length; i++) {
      Service service = services[i];

      serviceDescriptors[i] =
          new ServiceDescriptorEvent2(this.context, serviceContext, service).dispatch()
              .getDescriptor();
    }

    return serviceDescriptors;
  }

  static {
    // Fills all eighteen slots during class initialization. This block runs after the field
    // initializers above, which do not read this table.
    encodedStrings[0] = xorDecode(toXorChars(""));
    encodedStrings[1] = xorDecode(toXorChars(""));
    encodedStrings[2] = xorDecode(toXorChars(""));
    encodedStrings[3] = xorDecode(toXorChars(""));
    encodedStrings[4] = xorDecode(toXorChars(""));
    encodedStrings[5] = xorDecode(toXorChars(""));
    encodedStrings[6] = xorDecode(toXorChars(""));
    encodedStrings[7] = xorDecode(toXorChars(""));
    encodedStrings[8] = xorDecode(toXorChars(""));
    encodedStrings[9] = xorDecode(toXorChars(""));
    encodedStrings[10] = xorDecode(toXorChars(""));
    encodedStrings[11] = xorDecode(toXorChars(""));
    encodedStrings[12] = xorDecode(toXorChars(""));
    encodedStrings[13] = xorDecode(toXorChars(""));
    encodedStrings[14] = xorDecode(toXorChars(""));
    encodedStrings[15] = xorDecode(toXorChars(""));
    encodedStrings[16] = xorDecode(toXorChars(""));
    encodedStrings[17] = xorDecode(toXorChars(""));
  }

  /**
   * A one-character input is XORed with 12 here and then with 103 at index 0 in xorDecode, a net
   * XOR of 107; longer inputs pass through unchanged. toCharArray returns a new array, so the
   * in-place changes never touch the literal.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();

    if (chars.length == 1)
      chars[0] ^= 12;

    return chars;
  }

  // Decodes an encoded string constant with a repeating five-key XOR.
  private static String xorDecode(char[] chars) {
    // The key cycles by index mod 5 as 103, 7, 77, 52, 12; index 7, for example, gives 7 % 5 = 2
    // and so uses 77. The result is interned, so equal results share one String instance.
    for (int i = 0, length = chars.length; i < length; i++)
      chars[i] ^= i % 5 == 0 ? 103 : i % 5 == 1 ? 7 : i % 5 == 2
          ? 77
          : i % 5 == 3 ? 52 : 12;

    return new String(chars).intern();
  }
}
