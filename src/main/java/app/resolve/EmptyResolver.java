/*
 * Resolver that supplies nothing: every getter returns null. Its one shared instance is what
 * ResolverCache returns when no resolver is registered for a pair.
 */
package app.resolve;

public class EmptyResolver implements ComponentResolver
{
	private static final ComponentResolver SHARED = new EmptyResolver();
	
	public EmptyResolver() { }
	
	public static ComponentResolver getShared()
	{
		return SHARED;
	}
	
	@Override
	public codec.SourceEncoder getSourceEncoder()
	{
		return null;
	}
	@Override
	public codec.Encoder getEncoder()
	{
		return null;
	}
	@Override
	public codec.Decoder getSecondaryDecoder()
	{
		return null;
	}
	@Override
	public codec.Decoder getPrimaryDecoder()
	{
		return null;
	}
}
