/*
 * Maps a pair of classes to a registered resolver and falls back to the shared EmptyResolver, so
 * resolve never returns null, even for a pair registered with a null resolver.
 */
package app.resolve;

import java.util.HashMap;
import java.util.Map;

import util.ClassPairKey;

public class ResolverCache
{
	private final Map resolvers = new HashMap();
	
	// shared key reused for lookups to avoid allocating one per call
	private static final ClassPairKey lookupKey = new ClassPairKey();
	
	public ComponentResolver resolve(Class componentType, Class deviceType)
	{
		ComponentResolver resolver;
		// The key is static and shared by every cache, so setting it and using it for the lookup
		// must both happen while holding its lock.
		synchronized (lookupKey)
		{
			lookupKey.set(componentType, deviceType);
			resolver = (ComponentResolver)resolvers.get(lookupKey);
		}
		return (resolver != null ? resolver : EmptyResolver.getShared());
	}
	public void register(Class componentType, Class deviceType, ComponentResolver resolver)
	{
		resolvers.put(new ClassPairKey(componentType, deviceType), resolver);
	}
}
