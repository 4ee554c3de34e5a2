package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.DomainService;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.event.EventContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a domain's account templates: finds one by name, stores and removes them,
 * and tells the domain when one was stored or removed.
 */
public final class TemplateManager extends DomainService implements SessionEventHandler2, ProfileEventHandler {

  private final Map<String, AccountTemplate> templates = new LinkedHashMap<String, AccountTemplate>();

  public TemplateManager(EventContext owner, AccountTemplatesProvider provider) {
    super(owner);
    AccountTemplate[] initial = provider.getTemplates();
    for (int i = 0; i < initial.length; i++) {
      templates.put(initial[i].getName(), initial[i]);
    }
    bindEvents();
  }

  public synchronized void fillDescriptor(AccountTemplatesSettable descriptor) {
    descriptor.setTemplates(templates.values().toArray(new AccountTemplate[templates.size()]));
  }

  public synchronized void onSessionEvent(AccountTemplateEvent event) {
    AccountTemplate template = templates.get(event.getName());
    if (template != null) {
      event.setTemplate(template);
    }
  }

  public void onProfileEvent(AccountTemplateEvent2 event) {
    AccountTemplate template = event.getTemplate();
    synchronized (this) {
      templates.put(template.getName(), template);
    }
    event.setHandled();
    new AccountTemplateEvent3(context, template).fire();
  }

  public void handle(RemoveTemplateEvent event) {
    AccountTemplate removed;
    synchronized (this) {
      removed = templates.remove(event.getName());
    }
    if (removed != null) {
      new AccountTemplateStateEvent(context, removed).fire();
    }
  }

  @Override
  protected synchronized void bindEvents() {
    super.bindEvents();
    context.bind(AccountTemplateEvent.class, this);
    context.bind(AccountTemplateEvent2.class, this);
    context.bind(RemoveTemplateEvent.class, this);
  }

  @Override
  protected synchronized void unbindEvents() {
    context.unbind(AccountTemplateEvent.class, this);
    context.unbind(AccountTemplateEvent2.class, this);
    context.unbind(RemoveTemplateEvent.class, this);
    super.unbindEvents();
  }
}
