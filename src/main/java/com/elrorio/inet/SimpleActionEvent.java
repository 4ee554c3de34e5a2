package com.elrorio.inet;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * An event without parameters.
 *
 * @see     com.elrorio.inet.SimpleActionEventHandler
 */
public class SimpleActionEvent extends AbstractEvent {

  /**
   * Constructor.
   *
   * @param context the event context
   */
  public SimpleActionEvent(EventContext context) {
    super(context);
  }

  @Override
  public void setHandled() {
    super.setHandled();
  }

  /**
   * Dispatches this event to registered listeners.
   *
   * @return  this event
   */
  public SimpleActionEvent dispatch() {
    iterateHandlers();
    return this;
  }

  /**
   * Accepts a visitor.
   *
   * @param   handler the visitor
   */
  @Override
  protected void accept(EventHandler handler) {
    ((SimpleActionEventHandler) handler).onSimpleAction(this);
  }
}
