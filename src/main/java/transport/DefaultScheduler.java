/*
 * Schedules an event on the executor. It looks up the backend named in the transport context, lets
 * that backend decorate the event, then writes the event and registers it with the event store
 * inside one guarded critical section. The callback receives null on success or the exception that
 * stopped the work.
 */
package transport;

import backend.Backend;
import backend.BackendRegistry;

import callback.ScheduleCallback;

import event.Event;
import event.Transport;
import event.TransportContext;

import guard.Guard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import persistence.EventWriter;

import store.EventStore;

public class DefaultScheduler implements Scheduler {
     private static final Logger logger = Logger.getLogger(Transport.class.getName());

     private final Executor executor;

     private final BackendRegistry backendRegistry;
     private final EventStore eventStore;
     private final EventWriter writer;
     private final Guard guard;
    
    public DefaultScheduler(Executor executor, BackendRegistry backendRegistry, EventStore eventStore,
			EventWriter writer, Guard guard) {

	this.executor = executor;
	this.backendRegistry = backendRegistry;
	this.eventStore = eventStore;
	this.writer = writer;
	this.guard = guard;
}

	@Override
	public void schedule(TransportContext transportContext, Event event, ScheduleCallback callback) {
		executor.execute(() -> { 
			try {
				Backend backend = backendRegistry.get(transportContext.getBackendName());
				// An unknown backend name is reported through the callback as
				// IllegalArgumentException, and nothing is written or scheduled.
				if (backend == null) {
					String message =
							String.format(
									"Transport backend '%s' is not registered", transportContext.getBackendName());
					logger.warning(message);
					callback.onComplete(new IllegalArgumentException(message));
					return;
				}
				Event transportEvent =
						backend.decorate(event);

				// The write and the store update run together under the guard; an exception from
				// either one reaches the catch below.
				guard.runCritical(() -> {
					writer.write(transportContext, transportEvent);
					eventStore.schedule(transportContext, 1);
					return null;
				});
				callback.onComplete(null);
			} catch (Exception ex) {
				logger.warning("Error scheduling event " + ex.getMessage());
				callback.onComplete(ex);
			}
		});
	}
}
