/*
 * Default Target whose lifecycle and load callbacks do nothing and which only keeps the
 * LoadRequest set on it; subclasses supply getSize and onResourceReady.
 */
package app.target;

import android.graphics.drawable.Drawable;

import app.request.LoadRequest;

public abstract class BaseTarget
	implements Target
{

	private LoadRequest request;

	@Override
	public void onLoadFailed(Exception exception, Drawable drawable)
	{
	}

	@Override
	public void onLoadCleared(Drawable drawable)
	{
	}


	@Override
	public void onDestroy()
	{
	}

	@Override
	public LoadRequest getRequest()
	{
		return request;
	}

	@Override
	public void onLoadStarted(Drawable drawable)
	{
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void setRequest(LoadRequest request)
	{
		this.request = request;
	}
}
