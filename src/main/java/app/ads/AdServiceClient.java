/*
 * Abstract base that hands its context, looper, API version and both callbacks to ServiceClient,
 * passing null as the final argument.
 */
package app.ads;

import android.content.Context;
import android.os.Looper;

import client.ServiceClient;

public abstract class AdServiceClient extends ServiceClient {

    protected AdServiceClient(Context ctx, Looper looper, int apiVersion, ServiceClient.ConnectionCallbacks callbacks, ServiceClient.ConnectionFailedListener failedListener, String accountName) {
        super(ctx, looper, apiVersion, callbacks, failedListener, null);
    }
}
