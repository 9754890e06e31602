/*
 * Supplies DefaultScheduler instances from five raw providers, one for each constructor
 * dependency. get() queries every provider again on each call and builds a new scheduler, so
 * nothing is cached here; whether dependencies are shared depends on the providers themselves.
 */
package transport;

import backend.BackendRegistry;

import factory.Factory;

import guard.Guard;

import java.util.concurrent.Executor;

import persistence.EventWriter;

import provider.Provider;

import store.EventStore;

public final class DefaultSchedulerFactory implements Factory {
    /**
     * Each provider must return the type that get() casts it to (Executor, BackendRegistry,
     * EventStore, EventWriter, Guard), or get() throws ClassCastException.
     */
    private final Provider executorProvider;
    private final Provider backendRegistryProvider;
    private final Provider storeProvider;
    private final Provider writerProvider;
    private final Provider guardProvider;

    public DefaultSchedulerFactory(Provider executorProvider, Provider backendRegistryProvider, Provider storeProvider, Provider writerProvider, Provider guardProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.storeProvider = storeProvider;
        this.writerProvider = writerProvider;
        this.guardProvider = guardProvider;
    }

    public static DefaultSchedulerFactory create(Provider executorProvider, Provider backendRegistryProvider, Provider storeProvider, Provider writerProvider, Provider guardProvider)  {
        return new DefaultSchedulerFactory(executorProvider, backendRegistryProvider, storeProvider, writerProvider, guardProvider);
    }

    /**
     * Builds a scheduler directly from ready dependencies; get() delegates to this method.
     */
    public static DefaultScheduler create(Executor executor, BackendRegistry backendRegistry, EventStore eventStore,
			EventWriter writer, Guard guard)  {
                return new DefaultScheduler(executor, backendRegistry, eventStore, writer, guard);


    }

    @Override
    public DefaultScheduler get()  {
        return create((Executor) executorProvider.get(), (BackendRegistry) backendRegistryProvider.get(), (EventStore) storeProvider.get(), (EventWriter) writerProvider.get(), (Guard) guardProvider.get());
    }
}
