/*
 * Contract for an object that receives a load result: it holds its LoadRequest, reports its size
 * through a callback, and is told when a load starts, succeeds, fails or is cleared.
 */
package app.target;

import android.graphics.drawable.Drawable;

import app.network.WatcherLifecycle;
import app.request.LoadRequest;
import app.transition.ResourceTransition;

public interface Target extends WatcherLifecycle
{
    void setRequest(LoadRequest request);

    void getSize(SizeReadyCallback sizeReadyCallback);

    void onResourceReady(Object resource, ResourceTransition transition);

    void onLoadFailed(Exception e, Drawable drawable);

    void onLoadCleared(Drawable drawable);

    void onLoadStarted(Drawable drawable);

    LoadRequest getRequest();
}
