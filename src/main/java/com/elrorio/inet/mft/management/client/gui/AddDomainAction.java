/*
 * Creates a new domain through a wizard that is shown again and again until the user cancels it or
 * one pass succeeds. Each pass takes the domain and its transport, datastore and log services from
 * the wizard. It checks those services for permission and against the allowed service classes,
 * then appends the allowed default services and the loaded configurations. The creation task runs
 * next, and the created domain is read back from the domain list, registered with the client
 * session and handed to a ToggleServiceAction. A failed pass is reported as an error event, and
 * the same wizard object opens again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientNodeSet;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AccountTemplateServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.DirectoryMonitorServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.PasswordServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ReportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpConfiguration;
import com.elrorio.inet.mft.management.descriptors.StatisticsServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.functor.adapters.Instance;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

final class AddDomainAction extends ContextAction {

  private static final String titleKey = decode(decode(""));
  private static final String descriptionKey = decode(decode(""));
  private static final String errorTitleKey = decode(decode(""));
  private static final String duplicateTitleKey = decode(decode(""));
  private static final String conflictKey = decode(decode(""));
  private static final String serviceErrorKey = decode(decode(""));
  private static final String serviceTitleKey = decode(decode(""));
  /**
   * texts[0] becomes the SFTP software version in applyConfigurations, and texts[2] and texts[1]
   * go before and after the domain name in findDomain's error message.
   */
  private static final String[] texts = {decode(decode("")), decode(decode("")), decode(decode(""))};
  /**
   * One instance of each optional service, built once when the class loads; addDefaultServices
   * passes these same objects to every domain built here, keeping only those whose class is
   * allowed.
   */
  private static final ServiceDescriptor[] defaultServices = new ServiceDescriptor[]{
    new StatisticsServiceDescriptor(),
    new ReportServiceDescriptor(),
    new ResourceServiceDescriptor(),
    new EventServiceDescriptor(),
    new AccountAuthenticationServiceDescriptor(),
    new IPAccessServiceDescriptor(),
    new DirectoryMonitorServiceDescriptor(),
    new PasswordServiceDescriptor(),
    new AccountTemplateServiceDescriptor(),
  };

  private final ClientSession clientManager;
  /**
   * Set while actionPerformed runs, so a second call that reaches the method during a pass returns
   * at once; synchronized is reentrant for the same thread, so this flag is what blocks a nested
   * call from that thread.
   */
  private boolean running;

  public AddDomainAction(EventContext context, ClientSession clientManager) {
    super(context, titleKey, descriptionKey);

    // Ctrl+N triggers the action.
    setAccelerator(KeyEvent.VK_N, KeyEvent.CTRL_MASK);

     Assert.notNull(clientManager);
     this.clientManager = clientManager;
  }

  public synchronized void actionPerformed(ActionEvent e) {
    if (running) {
      return;
    }
    running = true;
    
    try {
      ConfigurationCache cache = ConfigurationCache.getInstance(context);
      DomainServiceWizard wizard = new DomainServiceWizard(context);

      // The allowed service classes, used both to reject wizard-chosen services and to filter the
      // defaults.
      List allowedServices = Arrays.asList(cache.getClasses());
      // runWizard returns true on cancel, so the loop ends when the user cancels and repeats after
      // a failed pass; the break below ends it after success.
      while (!runWizard(wizard)) {
        try {
          DomainDescriptor domainDescriptor = collectDomain(wizard, allowedServices, cache.getLicense().getName());
          new DomainOperationTask(context, domainDescriptor).execute4();
          // Replaces the locally built descriptor with the matching entry from a fresh domain list
          // before it is registered with the session.
          domainDescriptor = findDomain(domainDescriptor.getName());
          ClientNodeSet domain = clientManager.addDomain(domainDescriptor);
          ToggleServiceAction toggle = new ToggleServiceAction(context, domain.getDomainName());
          // A new ToggleServiceAction starts with active false, so this call runs
          // ServiceStartTask.startAndAwait and then ShowStatisticsAction with a null event.
          toggle.actionPerformed(null);
          break;
        } catch (Throwable ex) {
          // Also catches the bare Exception that collectDomain throws after its own notification;
          // the loop then shows the wizard again.
          new ErrorEvent(context, ex, true).fire();
        }
      }
    } catch (Throwable t) {
      // Failures before the loop, such as loading the cache or building the wizard, end the action
      // after being reported.
      new ErrorEvent(context, t, true).fire();
    } finally {
      // Cleared on every exit path so the action can run again after an error.
      running = false;
    }
  }

  /**
   * Matches by exact name in the list from a newly started DomainListTask; when nothing matches,
   * the Exception message is texts[2] + name + texts[1].
   */
  private DomainDescriptor findDomain(String domainName) throws Throwable {
    DomainListTask task = new DomainListTask(context).startAndCheck();
    DomainDescriptor[] domains = task.getDomains();
    for (int i = 0; i < domains.length; i++) {
      if (domainName.equals(domains[i].getName())) {
        return domains[i];
      }
    }
    throw new Exception(texts[2] + domainName + texts[1]);
  }

  /**
   * The cancel flag is read after dispose, so it reflects how the user closed the wizard.
   */
  private boolean runWizard(final DomainServiceWizard wizard) {
    wizard.setVisible(true);
    wizard.dispose();
    return wizard.isCanceled();
  }

  /**
   * A duplicate name is rejected before any service is added. Only the three wizard-chosen
   * services are validated; the defaults are added afterwards without a permission request.
   * Failures throw an Exception with no message, since the notification has already been shown.
   */
  private DomainDescriptor collectDomain(DomainServiceWizard wizard, List allowedServices, final String key) throws Throwable {
    DomainDescriptor domainDescriptor = wizard.getDomainDescriptor();
    if (clientManager.containsDomain(domainDescriptor.getName())) {
      showDuplicateError(domainDescriptor.getName());
      throw new Exception();
    }

    ServiceDescriptor transportService = wizard.getTransportDescriptor();
    domainDescriptor.addServiceDescriptor(transportService);

    ServiceDescriptor datastore = wizard.getDatastoreDescriptor();
    domainDescriptor.addServiceDescriptor(datastore);

    ServiceDescriptor logging = wizard.getLogDescriptor();
    domainDescriptor.addServiceDescriptor(logging);

    if (!validateServices(domainDescriptor.getServiceDescriptors(), allowedServices, key)) {
      throw new Exception();
    }

    addDefaultServices(domainDescriptor, allowedServices);

    applyConfigurations(domainDescriptor);

    return domainDescriptor;
  }

  private void showDuplicateError(String domain) {
    new Notification(context, errorTitleKey, duplicateTitleKey).show(domain);
  }

  /**
   * Checks in array order and stops at the first failure, showing one notification; an empty array
   * returns true. A PermissionException from the permission request gives the conflict message;
   * otherwise the service's runtime class must be in allowedServices, or the message receives the
   * service text and key.
   */
  private boolean validateServices(ServiceDescriptor[] services, List allowedServices, String key) {
    for (int i = 0; i < services.length; i++) {
      ServiceDescriptor service = services[i];

      ServicePermissionRequest request;
      try {
        request = new ServicePermissionRequest(context, service, null);
        request.fire();
        if (!allowedServices.contains(service.getClass())) {
          String prefix = service.toString();
          new Notification(context, errorTitleKey, serviceErrorKey).show(new Object[]{prefix, key});
          return false;
        }
      } catch (PermissionException e) {
        new Notification(context, errorTitleKey, conflictKey).show(service);
        return false;
      }
    }

    return true;
  }

  /**
   * Appends defaults in array order, skipping any whose class is not in allowedServices.
   */
  private void addDefaultServices(DomainDescriptor domainDescriptor, List allowedServices) {
    for (int i = 0; i < defaultServices.length; i++) {
      ServiceDescriptor service = defaultServices[i];
      if (allowedServices.contains(service.getClass())) {
        domainDescriptor.addServiceDescriptor(service);
      }
    }
  }

  private void applyConfigurations(DomainDescriptor domainDescriptor) throws Throwable {
    ConfigurationLoader loader = new ConfigurationLoader(context);
    Configuration[] configs = loader.load().getConfigurations();
    // A missing SftpConfiguration is tolerated; all loaded configurations, changed or not, go onto
    // the descriptor.
    SftpConfiguration sftpConfiguration = (SftpConfiguration) Algorithms.find(configs, new Instance(SftpConfiguration.class));
    if (sftpConfiguration != null) {
      sftpConfiguration.setSoftwareVersion(texts[0]);
    }
    domainDescriptor.setConfigurations(configs);
  }

  // XOR-masked string constants
  private static char[] decode(String s) {
    // Only a one-character input has its char XORed with 0x54 here; other inputs pass through
    // unchanged.
    char[] cs = s.toCharArray();
    if (cs.length == 1) {
      cs[0] ^= 0x54;
    }
    return cs;
  }

  private static String decode(char[] cs) {
    // Each char is XORed with a key chosen by its index mod 5, so index 7 (7 % 5 = 2) takes key 5;
    // the passed array is changed in place and the result is interned.
    for (int i = 0; i < cs.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 123;
          break;
        case 1:
          key = 127;
          break;
        case 2:
          key = 5;
          break;
        case 3:
          key = 61;
          break;
        default:
          key = 84;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs).intern();
  }
}
