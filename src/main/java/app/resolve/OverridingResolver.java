/*
 * Wraps another ExtendedResolver and returns locally set components in place of the wrapped ones.
 * Each getter returns its own field when non-null and otherwise asks the base; the loader always
 * comes from the base. Only the source encoder and secondary decoder have setters, so in this
 * class the other fields stay null and always fall through.
 */
package app.resolve;

import loader.Loader;

public class OverridingResolver implements ExtendedResolver, Cloneable
{
	private final ExtendedResolver base;
	
	private codec.SourceEncoder sourceEncoder;
	
	private codec.Decoder secondaryDecoder;
	
	private codec.Encoder encoder;
	
	private transcode.Transcoder transcoder;
	
	private codec.Decoder primaryDecoder;
	
	public OverridingResolver(ExtendedResolver base)
	{
		this.base = base;
	}
	
	@Override
	public codec.SourceEncoder getSourceEncoder()
	{
		return sourceEncoder != null ? sourceEncoder : base.getSourceEncoder();
	}

	@Override
	public transcode.Transcoder getTranscoder()
	{
		return transcoder != null ? transcoder : base.getTranscoder();
	}

	@Override
	public codec.Encoder getEncoder()
	{
		return encoder != null ? encoder : base.getEncoder();
	}

	@Override
	public codec.Decoder getSecondaryDecoder()
	{
		return secondaryDecoder != null ? secondaryDecoder : base.getSecondaryDecoder();
	}

	@Override
	public codec.Decoder getPrimaryDecoder()
	{
		return primaryDecoder != null ? primaryDecoder : base.getPrimaryDecoder();
	}

	@Override
	public Loader getLoader()
	{
		return base.getLoader();
	}

	@Override
	public OverridingResolver clone()
	{
		try
		{
			// Field-by-field copy that shares base and the current overrides; setter calls on the
			// copy afterwards leave the original unchanged.
			OverridingResolver cl = (OverridingResolver)super.clone();
			return cl;
		}
		catch (CloneNotSupportedException e) { throw new RuntimeException(e); }
	}

	public void setSecondaryDecoder(codec.Decoder secondaryDecoder)
	{
		this.secondaryDecoder = secondaryDecoder;
	}

	public void setSourceEncoder(codec.SourceEncoder sourceEncoder)
	{
		this.sourceEncoder = sourceEncoder;
	}
}
