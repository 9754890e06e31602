/*
 * Adds loader and transcoder access to the component resolver interface.
 */
package app.resolve;

import loader.Loader;

public interface ExtendedResolver extends ComponentResolver
{
	public Loader getLoader();
	public transcode.Transcoder getTranscoder();
}
