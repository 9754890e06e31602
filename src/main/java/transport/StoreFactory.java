/*
 * Produces an EventStore by pulling a Context, an EventWriter, a StoreConfig and an Environment
 * from four providers and passing them to EventStores.create, with the result going through
 * Checks.checkNotNull. Each get() call queries every provider again.
 */
package transport;

import android.content.Context;

import environment.Environment;

import factory.Checks;
import factory.Factory;

import persistence.EventWriter;

import provider.Provider;

import store.EventStore;
import store.StoreConfig;

public final class StoreFactory implements Factory {
    private final Provider contextProvider;

    private final Provider writerProvider;
    /**
     * Supplies the StoreConfig that get() passes to EventStores.create.
     */
    private final Provider backendProviderUnused;
    /**
     * Supplies an Environment, which get() casts and passes on.
     */
    private final Provider guardProvider;

    public StoreFactory(Provider contextProvider, Provider writerProvider, Provider backendProviderUnused, Provider guardProvider) {
        this.contextProvider = contextProvider;
        this.writerProvider = writerProvider;
        this.backendProviderUnused = backendProviderUnused;
        this.guardProvider = guardProvider;
    }

    public static StoreFactory create(Provider contextProvider, Provider writerProvider, Provider backendProvider, Provider guardProvider)  {
        return new StoreFactory(contextProvider, writerProvider, backendProvider, guardProvider);
    }

    /**
     * The parameters named backend and guard carry the StoreConfig and the Environment.
     */
    public static EventStore create(Context context, EventWriter writer, StoreConfig backend, Environment guard) {
						return (EventStore) Checks.checkNotNull(EventStores.create(context, writer, backend, guard));
				}

    @Override
    public EventStore get()  {
        return create((Context) contextProvider.get(), (EventWriter) writerProvider.get(), (StoreConfig) backendProviderUnused.get(), (Environment) guardProvider.get());
    }
}
