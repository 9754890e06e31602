/*
 * Exposes four codec components; an implementation may return null for any of them.
 */
package app.resolve;

public interface ComponentResolver
{
	codec.SourceEncoder getSourceEncoder();
	
	codec.Decoder getSecondaryDecoder();
	
	codec.Encoder getEncoder();
	
	codec.Decoder getPrimaryDecoder();
}
