/*
 * Produces a StoreConfig by taking an Environment from the wrapped provider and passing it to
 * StoreConfigs.create, with the result going through Checks.checkNotNull.
 */
package transport;

import environment.Environment;

import factory.Checks;
import factory.Factory;

import provider.Provider;

import store.StoreConfig;

public final class ProviderFactory implements Factory {
    private final Provider provider;

    public ProviderFactory(Provider provider) {
        this.provider = provider;
    }

    public static StoreConfig get(Environment environment)  {
        return (StoreConfig) Checks.checkNotNull(StoreConfigs.create(environment));
    }

    public static ProviderFactory create(Provider provider)  {
        return new ProviderFactory(provider);
    }

    @Override
    public StoreConfig get()  {
        // Queries the provider again on every call.
        return get((Environment) this.provider.get());
    }
}
