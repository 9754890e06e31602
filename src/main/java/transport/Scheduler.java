package transport;

import callback.ScheduleCallback;

import event.Event;
import event.TransportContext;

/** Schedules an {@link Event} for its {@link TransportContext}. */
public interface Scheduler {

  /** 
   * Schedules the given {@link Event} with the given {@link TransportContext}.
   */
  void schedule(TransportContext transportContext, Event event, ScheduleCallback callback);
}
