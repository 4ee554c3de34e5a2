/*
 * Wraps a ServiceDescriptorHolder that must also be a JPanel as the body of a ContextPanel2, puts
 * the title and description in the header, and forwards descriptor access, accepts, isCorrect and
 * toString to the wrapped panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;

import javax.swing.JPanel;

public class DelegatingServicePanel extends ContextPanel2 implements ServiceDescriptorHolder {

  public DelegatingServicePanel(EventContext context, String title, String description, ServiceDescriptorHolder panel) {
    super(context, (JPanel) panel);
    header.addContentLabel(title, description);
  }

  public boolean accepts(ServiceDescriptor descriptor) {
    return ((ServiceDescriptorHolder) body).accepts(descriptor);
  }

  public ServiceDescriptor getServiceDescriptor() {
    return ((ServiceDescriptorHolder) body).getServiceDescriptor();
  }

  public void setServiceDescriptor(ServiceDescriptor descriptor) {
    ((ServiceDescriptorHolder) body).setServiceDescriptor(descriptor);
  }

  /**
   * Does nothing; the wrapped panel is not told about destruction.
   */
  public void destroy() {
  }

  public boolean isCorrect() {
    return ((ServiceDescriptorHolder) body).isCorrect();
  }

  @Override
  public String toString() {
    return body.toString();
  }
}
